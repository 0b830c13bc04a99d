// The layers of the scene, kept statically
public final class Layer {
  static int count;
  static Layer[] layers;
}
