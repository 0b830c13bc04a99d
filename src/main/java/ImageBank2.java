/*
 * Image source that renders each frame on demand from stored per-index sprite data; load and
 * unload do nothing.
 */
import javax.microedition.lcdui.Image;

public final class ImageBank2 extends ImageSource {
    private int[] ids;
    private byte[][][] frameData;

    public ImageBank2(int[] ids, byte[][][] frameData) {
        this.ids = ids;
        this.frameData = frameData;
    }

    public final void load() {
    }

    public final void unload() {
    }

    /**
     * Entry index holds the sprite bytes first and an optional palette second, passed with
     * ids[index] to buildSpriteImage.
     */
    public final Image render(int index, Image into) {
        byte[] palette = null;
        if (this.frameData[index].length > 1) {
            palette = this.frameData[index][1];
        }

        return buildSpriteImage(this.ids[index], this.frameData[index][0], palette);
    }
}
