import javax.microedition.lcdui.Image;

// One entry of a ScrollMenu; a cell with options cycles them with left and right
public final class MenuCell extends Element {
  private ScrollMenu menu;
  private byte[] text;
  private byte[][] options;
  int state;
  int width;
  int height;
  boolean enabled = true;
  Image[] arrowImages;
  int leftArrowX;
  int rightArrowX;
  MenuArrow leftArrow;
  MenuArrow rightArrow;

  public MenuCell(GameScreen2 parent, int slot, ScrollMenu menu, byte[] text, byte[][] options) {
    super(parent, slot);
    this.menu = menu;
    this.text = text;
    this.options = options;
    this.height = menu.cellHeight;
    if (options == null) {
      this.width = menu.font.getWidth(text);
    } else {
      // The width fits the longest text-and-option pair, so the cell keeps its size as the options
      // cycle.
      for (int i = 0; i < options.length; i++) {
        this.width = Math.max(this.width, menu.font.getWidth(concatBytes(text, options[i])));
      }
      // room for the two arrows inside the cell
      this.width += 28;
      // The left arrow sits 8 pixels left of the cell and the right one at its right edge.
      this.leftArrowX = -8;
      this.rightArrowX = this.width;
      this.arrowImages = new Image[] {getImage(28), getImage(10)};
    }
  }

  public final void setState(int delta) {
    // Adding the length keeps the result non-negative for any delta down to minus the option
    // count. With 3 options, state 0 and delta -1 give 2. Call this only on a cell with options.
    this.state = (this.state + delta + this.options.length) % this.options.length;
  }

  public final void setFocus(boolean focus) {
    // The shift binds looser than the addition, so this is the midpoint of left and right.
    int centerX = this.clip.left + this.clip.right >> 1;
    this.clip.apply(screenGraphics);
    if (focus) {
      // Anchor 17 is HCENTER | TOP, so the focus image is centred over the cell.
      screenGraphics.drawImage(this.menu.image, centerX, this.clip.top, 17);
    }
    byte[] label = this.options == null ? this.text : concatBytes(this.text, this.options[this.state]);
    this.menu.font.drawWithImage(label, centerX, this.clip.top + this.clip.bottom >> 1, 3, true, screenGraphics, focus ? 1 : 0);
    // Only the left arrow is checked; the right one is taken to be set together with it.
    if (this.leftArrow != null && this.leftArrow.visible) {
      this.leftArrow.draw();
      this.rightArrow.draw();
    }
  }

  public final int tick() {
    return -1;
  }

  public final void draw() {
    setFocus(false);
  }
}
