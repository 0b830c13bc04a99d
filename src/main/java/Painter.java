/*
 * Software renderer that blends images and a solid colour into an OffscreenCanvas pixel array
 * through blendColors, limited to a clip rectangle. The clip starts as the whole buffer and
 * setClip narrows it with clipTo; drawImage and fillRect intersect their target rectangle with it
 * before touching any pixel.
 */
import javax.microedition.lcdui.Image;

public final class Painter extends GameUtils {
    private OffscreenCanvas buffer;
    ClipRect clip = new ClipRect();
    int width;
    int height;
    int color = 0;

    public Painter(OffscreenCanvas buffer) {
        this.buffer = buffer;
        this.resetClipToBuffer();
    }

    private void resetClipToBuffer() {
        this.width = this.buffer.width;
        this.height = this.buffer.height;
        this.clip.set(0, 0, this.width, this.height);
    }

    public final void resetAndSetClip(int x, int y, int w, int h) {
        this.resetClipToBuffer();
        this.setClip(x, y, w, h);
    }

    /**
     * Afterwards width and height track the clip's size, not the buffer's.
     */
    public final void setClip(int x, int y, int w, int h) {
        this.clip.clipTo(x, y, x + w, y + h);
        this.width = this.clip.right - this.clip.left;
        this.height = this.clip.bottom - this.clip.top;
    }

    /**
     * Anchor bits follow MIDP Graphics: 32 bottom, 2 vertical centre, 8 right, 1 horizontal
     * centre; so anchor 3 centres a 20x10 image placed at 50,50 on the rectangle 40,45 to 60,55.
     */
    public final void drawImage(Image src, int dx, int dy, int anchor) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        if ((anchor & 32) != 0) {
            dy -= srcH;
        } else if ((anchor & 2) != 0) {
            dy -= srcH >> 1;
        }

        if ((anchor & 8) != 0) {
            dx -= srcW;
        } else if ((anchor & 1) != 0) {
            dx -= srcW >> 1;
        }

        // Only the visible part of the source is read: an image at dx -5 with the clip starting at
        // 0 gives offsetX 5, so getRGB skips its first five columns.
        ClipRect drawClip = new ClipRect(dx, dy, dx + srcW, dy + srcH);
        drawClip.intersect(this.clip);
        int drawW = drawClip.right - drawClip.left;
        int drawH = drawClip.bottom - drawClip.top;
        if (drawW > 0 && drawH > 0) {
            int offsetX = drawClip.left - dx;
            int offsetY = drawClip.top - dy;
            int[] srcPixels = new int[drawW * drawH];
            src.getRGB(srcPixels, 0, drawW, offsetX, offsetY, drawW, drawH);
            int[] dstPixels = this.buffer.pixels;
            int srcIdx = 0;
            int dstIdx = drawClip.top * this.buffer.width + drawClip.left;
            // dstSkip jumps from the end of one drawn row to the start of the next row in the
            // buffer.
            int dstSkip = this.buffer.width - drawW;
            int totalPixels = drawH * drawW;

            while (srcIdx < totalPixels) {
                int nextRow = srcIdx + drawW;

                while (srcIdx < nextRow) {
                    dstPixels[dstIdx] = blendColors(srcPixels[srcIdx], dstPixels[dstIdx]);
                    srcIdx++;
                    dstIdx++;
                }

                dstIdx += dstSkip;
            }

        }
    }

    /**
     * Blends the current color into each pixel of the clipped rectangle rather than overwriting
     * it.
     */
    public final void fillRect(int x, int y, int w, int h) {
        ClipRect fillClip = new ClipRect(x, y, x + w, y + h);
        fillClip.intersect(this.clip);
        int drawW = fillClip.right - fillClip.left;
        int drawH = fillClip.bottom - fillClip.top;
        if (drawW > 0 && drawH > 0) {
            int[] pixels = this.buffer.pixels;
            int stride = this.buffer.width;
            int skip = stride - drawW;
            int dst = fillClip.top * stride + fillClip.left;
            int total = dst + drawH * stride;

            // the inner loop advances dst across the row, the outer step skips to the next row
            for (; dst < total; dst += skip) {
                int rowEnd = dst + drawW;

                for (; dst < rowEnd; dst++) {
                    pixels[dst] = blendColors(this.color, pixels[dst]);
                }
            }

        }
    }
}
