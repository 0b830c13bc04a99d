// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

public class VertexBuffer {
  private VertexArray positions, normals;
  private VertexArray[] texCoords = new VertexArray[2];

  public void setNormals(VertexArray normals) {
    this.normals = normals;
  }

  public void setTexCoords(int unit, VertexArray texCoords, float scale, float[] bias) {
    this.texCoords[unit] = texCoords;
  }

  public void setPositions(VertexArray positions, float scale, float[] bias) {
    this.positions = positions;
  }
}
