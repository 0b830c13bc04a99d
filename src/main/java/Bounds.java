// Where a camera rotation ends: pitch, yaw and the camera's offset from its target
public class Bounds {
  float targetPitch;
  float targetYaw;
  float targetTravelY;
  float targetTravelX;
  float targetTravelZ;
  boolean direct = true;

  public Bounds(float targetPitch, float targetYaw, float targetTravelY, float targetTravelX, float targetTravelZ) {
    this.targetPitch = targetPitch;
    this.targetYaw = targetYaw;
    this.targetTravelY = targetTravelY;
    this.targetTravelX = targetTravelX;
    this.targetTravelZ = targetTravelZ;
  }
}
