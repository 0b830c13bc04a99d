// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

public class Camera {
  private float fovy, aspectRatio, near, far;

  public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    this.fovy = fovy;
    this.aspectRatio = aspectRatio;
    this.near = near;
    this.far = far;
  }
}
