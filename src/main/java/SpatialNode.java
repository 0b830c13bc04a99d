// A point of the 3D scene; the camera's values are shared by every node
public class SpatialNode extends Point3D {
  static float lastX;
  static float lastY;
  static float lastZ;
  static float sinPitch;
  static float cosPitch = 1.0F;
  static float sinYaw;
  static float cosYaw = 1.0F;
  static float centerX;
  static float centerY;
  static float viewDistance;
  static float viewHeight = 120.0F;
  static float screenWidth = 240.0F;
  static float screenHeight = 240.0F;
  static SpatialNode rootNode;
  static EntityList entityList;
  static int projX;
  static int projY;
  static float projScale;

  // screen position of a world point seen from the camera; false when it is behind the camera
  static boolean project(float x, float y, float z) {
    float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
    float x1 = dx * cosYaw + dz * sinYaw;
    float z1 = -dx * sinYaw + dz * cosYaw;
    float y2 = dy * cosPitch - z1 * sinPitch;
    float z2 = -(dy * sinPitch + z1 * cosPitch);
    if (z2 < 1.0F) {
      return false;
    }
    projScale = viewDistance / z2;
    projX = (int)(centerX + x1 * projScale);
    projY = (int)(centerY - y2 * projScale);
    return true;
  }
}
