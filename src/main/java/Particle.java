// The particle pool of a match session, kept in static arrays
public final class Particle {
  static boolean[] alive;
  static float[] speeds;
  static float[] xs;
  static float[] ys;
  static float[] zs;
  static float[] vx;
  static float[] vy;
  static float[] vz;
  static float[] life;
  static boolean[] flags;
  static int count;
  static Particle[] pool;
  static int poolCount;
}
