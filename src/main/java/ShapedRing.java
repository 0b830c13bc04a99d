import javax.microedition.lcdui.Graphics;

public abstract class ShapedRing extends RingShape {
    Sprites shape;

    public ShapedRing(int id, float offset) {
        // Radius 0 with one segment, so the scaled value is the offset times the factor.
        super(1, 0.0F, offset);
        this.layer = 1;
        this.shape = (Sprites)Sprites.assets[id];
    }

    // the ring's shadow on the ground where the brush stands, and the shape's frame lift pixels above it
    protected final void drawShape(int frame, int lift) {
        // The radius is at least 1, so a zero scale still draws a dot.
        int r = Math.max((int)this.scaledValue, 1);
        screenGraphics.setColor(0x104010);
        screenGraphics.fillArc(this.brush.x - r, this.brush.y - (r >> 1), r << 1, r, 0, 360);
        // The bottom of the frame is centred lift pixels above the brush point.
        screenGraphics.drawRegion(this.shape.strip, frame * this.shape.frameWidth, 0, this.shape.frameWidth, this.shape.frameHeight, this.brush.transform, this.brush.x, this.brush.y - lift, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
