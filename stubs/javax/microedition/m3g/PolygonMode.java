// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

public class PolygonMode {
  public static final int CULL_BACK = 160;
  public static final int CULL_NONE = 162;
  private int culling = CULL_BACK;
  private boolean perspectiveCorrection;
  private boolean twoSidedLighting;

  public void setCulling(int mode) {
    culling = mode;
  }

  public void setPerspectiveCorrectionEnable(boolean enable) {
    perspectiveCorrection = enable;
  }

  public void setTwoSidedLightingEnable(boolean enable) {
    twoSidedLighting = enable;
  }
}
