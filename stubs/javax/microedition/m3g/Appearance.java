// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

/**
 * Unlike M3G, where Appearance extends Object3D, this stub has no superclass.
 */
public class Appearance {
  private Texture2D[] textures = new Texture2D[2];
  private PolygonMode polygonMode;
  private CompositingMode compositingMode;

  public void setTexture(int unit, Texture2D texture) {
    textures[unit] = texture;
  }

  public void setPolygonMode(PolygonMode mode) {
    polygonMode = mode;
  }

  public void setCompositingMode(CompositingMode mode) {
    compositingMode = mode;
  }
}
