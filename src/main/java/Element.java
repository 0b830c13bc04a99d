/**
 * Abstract base for elements owned by a GameScreen2: subclasses supply tick and draw, and each
 * instance carries a slot, visibility and dirty flags, and its own ClipRect.
 */
public abstract class Element extends GameUtils {

    GameScreen2 parent;

    int slot;
    boolean visible;
    boolean dirty;
    ClipRect clip;

    public abstract int tick();

    public abstract void draw();

    public Element(GameScreen2 screen, int slot) {
        this.clip = new ClipRect();
        this.parent = screen;
        this.slot = slot;
        this.visible = true;
        this.dirty = true;
    }

    public void detach() {
        parent.entries.removeElement(this);
    }

    public void markDirty() {
        dirty = true;
    }

    public void flush() {
        GameScreen2.drawClipped(clip);
    }
}
