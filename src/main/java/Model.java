// The loaded image assets, by slot
public abstract class Model extends GameUtils {
  /**
   * These are six slots addressed by fixed indices, such as slot 5 for the large frames.
   */
  static Model[] assets = new Model[6];
  int frameWidth;
  int frameHeight;
}
