/*
 * Creates a width-by-height int pixel buffer that Painter objects are built over; getPainter,
 * createPainter and getGraphics each return a new Painter on it, and toImage turns the pixels into
 * an alpha-processed Image.
 */
import javax.microedition.lcdui.Image;

// an ARGB pixel buffer that Painters draw into
public final class OffscreenCanvas {
  int width;
  int height;
  int[] pixels;

  public static OffscreenCanvas create(int width, int height) {
    OffscreenCanvas canvas = new OffscreenCanvas();
    canvas.width = width;
    canvas.height = height;
    canvas.pixels = new int[width * height];
    return canvas;
  }

  public final Painter getPainter() {
    return new Painter(this);
  }

  public final Painter createPainter() {
    return getPainter();
  }

  public final Painter getGraphics() {
    return getPainter();
  }

  public final Image toImage() {
    return Image.createRGBImage(pixels, width, height, true);
  }
}
