import javax.microedition.lcdui.game.Sprite;

// The pen a RingShape draws its sprite with: a screen position, a transform and a horizontal step
public final class Brush {
  static Brush defaultBrush = new Brush();
  int x;
  int y;
  int transform;
  int xBase = 1;
  int xStep = 1;

  public static int fromFlags(int flags) {
    return (flags & 1) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
  }

  public final void set(int x, int y, int transform) {
    this.x = x;
    this.y = y;
    this.transform = transform;
    this.xBase = transform == Sprite.TRANS_NONE ? 1 : -1;
  }

  public final void reset() {
    this.xStep = this.xBase;
  }
}
