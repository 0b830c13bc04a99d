/**
 * Base for ring-shaped nodes that position a Brush and keep a size scaled from radius plus offset.
 * halfStep and step split 180 and 360 by the segment count, so 6 segments give 30 and 60. draw
 * places the brush and, when drawFirst is set, makes xStep the negative of xBase.
 */
public abstract class RingShape extends ControlNode implements Updatable {
    int segmentCount;
    int rowCount;
    float step;
    float halfStep;
    float scaledValue;
    float valueA;
    float valueB;
    float radius;
    float offsetValue;
    Brush brush;

    public RingShape(int segments, float radius, float offset) {
        this.brush = Brush.defaultBrush;
        this.segmentCount = segments;
        this.radius = radius;
        this.offsetValue = offset;
        this.halfStep = 180.0F / this.segmentCount;
        this.step = this.halfStep + this.halfStep;
    }

    protected float computeScaled(float factor) {
        return (this.radius + this.offsetValue) * factor;
    }

    public final void applyScale(float factor) {
        this.scaledValue = this.computeScaled(factor);
    }

    protected final void draw(int x, int y, int horizontalFlip, boolean drawFirst) {
        this.brush.set(x, y, Brush.fromFlags(horizontalFlip));
        this.brush.reset();
        if (drawFirst) {
            this.brush.xStep = -this.brush.xBase;
        }

    }
}
