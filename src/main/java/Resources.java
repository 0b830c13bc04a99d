// Frees what a match session loaded
public final class Resources {

  public static void releaseAll() {
    Model.assets[0] = null;
    Model.assets[1] = null;
    Particle.pool = null;
    Layer.layers = new Layer[Layer.count];
    System.gc();
  }
}
