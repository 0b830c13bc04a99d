/*
 * Keeps an axis-aligned rectangle by its four edges. It can be grown to cover other rectangles,
 * narrowed to an intersection, or set as the clip of a Graphics. When growing, a rectangle whose
 * left is not less than its right, or whose top is not less than its bottom, counts as empty.
 */
import javax.microedition.lcdui.Graphics;

public final class ClipRect {
  int left;
  int top;
  int right;
  int bottom;

  public ClipRect() {
  }

  public ClipRect(int left, int top, int right, int bottom) {
    set(left, top, right, bottom);
  }

  public final void set(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public final void setBounds(int left, int top, int right, int bottom) {
    set(left, top, right, bottom);
  }

  // grows the rectangle to take in the given one; an empty rectangle takes it whole
  public final void add(int left, int top, int right, int bottom) {
    if (this.left >= this.right || this.top >= this.bottom) {
      set(left, top, right, bottom);
    } else {
      set(Math.min(this.left, left), Math.min(this.top, top), Math.max(this.right, right), Math.max(this.bottom, bottom));
    }
  }

  public final void reset() {
    set(0, 0, 0, 0);
  }

  public final void clipTo(int left, int top, int right, int bottom) {
    set(Math.max(this.left, left), Math.max(this.top, top), Math.min(this.right, right), Math.min(this.bottom, bottom));
    // This is an intersection. Where the two rectangles don't overlap, the far edge is pulled back
    // to the near one, so the width comes out as zero and never negative. For example, 0..10
    // clipped to 20..30 gives left 20 and right 10, which becomes 20.
    if (this.right < this.left) {
      this.right = this.left;
    }
    if (this.bottom < this.top) {
      this.bottom = this.top;
    }
  }

  public final void intersect(ClipRect other) {
    clipTo(other.left, other.top, other.right, other.bottom);
  }

  public final void apply(Graphics graphics) {
    // Graphics takes a width and a height, so they are derived from the edges.
    graphics.setClip(left, top, right - left, bottom - top);
  }

  public final void applyTo(Graphics graphics) {
    apply(graphics);
  }
}
