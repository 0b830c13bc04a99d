/**
 * Extends Bounds with per-axis scale factors and clamp flags, passing the pitch, yaw and three
 * travel targets on to the superclass unchanged.
 */
public final class BoundedTarget extends Bounds {
  float scaleX;
  float scaleY;
  boolean clampX;
  boolean clampY;

  public BoundedTarget(float targetPitch, float targetYaw, float targetTravelY, float targetTravelX, float targetTravelZ, float scaleX, float scaleY, boolean clampX, boolean clampY) {
    super(targetPitch, targetYaw, targetTravelY, targetTravelX, targetTravelZ);
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.clampX = clampX;
    this.clampY = clampY;
  }
}
