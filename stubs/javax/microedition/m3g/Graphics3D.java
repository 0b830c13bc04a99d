// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

public class Graphics3D {
  private static Graphics3D instance;
  private Object target;
  private int viewportX, viewportY, viewportWidth, viewportHeight;
  private Camera camera;
  private Transform cameraTransform;

  public static Graphics3D getInstance() {
    if (instance == null) {
      instance = new Graphics3D();
    }
    return instance;
  }

  public void setViewport(int x, int y, int width, int height) {
    viewportX = x;
    viewportY = y;
    viewportWidth = width;
    viewportHeight = height;
  }

  public void bindTarget(Object target, boolean depthBuffer, int hints) {
    this.target = target;
  }

  public void releaseTarget() {
    target = null;
  }

  public void setCamera(Camera camera, Transform transform) {
    this.camera = camera;
    this.cameraTransform = transform;
  }

  public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
  }
}
