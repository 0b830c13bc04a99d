// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

public class Transform {
  private float[] matrix = new float[16];

  public Transform() {
    setIdentity();
  }

  public void setIdentity() {
    for (int i = 0; i < 16; i++) {
      matrix[i] = (i % 5 == 0) ? 1.0F : 0.0F;
    }
  }

  public void postTranslate(float tx, float ty, float tz) {
    for (int row = 0; row < 4; row++) {
      matrix[row * 4 + 3] += matrix[row * 4] * tx + matrix[row * 4 + 1] * ty + matrix[row * 4 + 2] * tz;
    }
  }

  public void postRotate(float angle, float ax, float ay, float az) {
    float length = (float)Math.sqrt(ax * ax + ay * ay + az * az);
    // A zero axis is silently ignored here, while M3G's Transform throws IllegalArgumentException
    // when the axis is zero and the angle nonzero.
    if (length == 0.0F) {
      return;
    }
    ax /= length;
    ay /= length;
    az /= length;
    double radians = Math.toRadians(angle);
    float c = (float)Math.cos(radians), s = (float)Math.sin(radians), t = 1.0F - c;
    float[] r = {t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay,
        t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax,
        t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c};
    for (int row = 0; row < 4; row++) {
      float m0 = matrix[row * 4], m1 = matrix[row * 4 + 1], m2 = matrix[row * 4 + 2];
      for (int col = 0; col < 3; col++) {
        matrix[row * 4 + col] = m0 * r[col] + m1 * r[3 + col] + m2 * r[6 + col];
      }
    }
  }
}
