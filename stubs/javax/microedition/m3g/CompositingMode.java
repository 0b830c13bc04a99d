// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

public class CompositingMode {
  public static final int ALPHA = 64;
  public static final int REPLACE = 68;
  private int blending = REPLACE;
  private float alphaThreshold;
  private boolean colorWrite = true, alphaWrite = true;

  public void setAlphaThreshold(float threshold) {
    alphaThreshold = threshold;
  }

  public void setBlending(int mode) {
    blending = mode;
  }

  public void setColorWriteEnable(boolean enable) {
    colorWrite = enable;
  }

  public void setAlphaWriteEnable(boolean enable) {
    alphaWrite = enable;
  }
}
