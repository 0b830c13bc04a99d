public abstract class ShapedRing extends RingShape {
    Sprites shape;

    public ShapedRing(int id, float offset) {
        super(1, 0.0F, offset);
        this.layer = 1;
        this.shape = (Sprites)Sprites.assets[id];
    }
}
