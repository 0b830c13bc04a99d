import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A blinking scroll arrow; direction 0 left, 1 right, 2 up, 3 down
public final class MenuArrow extends Element {
  /**
   * This is indexed by direction. Left and right share image 28, with right mirrored; up uses
   * image 29 as drawn and down turns it by 180 degrees.
   */
  private static final int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_NONE, Sprite.TRANS_ROT180};
  private int direction;

  public MenuArrow(GameScreen2 parent, int x, int y, int direction) {
    super(parent, -1);
    this.direction = direction;
    // The arrow occupies a 12 by 12 box with its top left corner at (x, y).
    this.clip.set(x, y, x + 12, y + 12);
  }

  public final int tick() {
    return -1;
  }

  public final void draw() {
    if (this.visible) {
      this.clip.apply(screenGraphics);
      // While slowBlink is nonzero, image 10 replaces the arrow.
      Image image = getImage(slowBlink != 0 ? 10 : (this.direction < 2 ? 28 : 29));
      screenGraphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transforms[this.direction], this.clip.left, this.clip.top, Graphics.TOP | Graphics.LEFT);
    }
  }
}
