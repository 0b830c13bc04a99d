// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

public class VertexArray {
  private short[] values;
  private int componentCount;

  public VertexArray(int vertexCount, int componentCount, int componentSize) {
    this.componentCount = componentCount;
    values = new short[vertexCount * componentCount];
  }

  public void set(int firstVertex, int numVertices, short[] source) {
    System.arraycopy(source, 0, values, firstVertex * componentCount, numVertices * componentCount);
  }
}
