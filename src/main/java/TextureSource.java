/*
 * Builds M3G textures from runs of TileSheet frames and caches them by key. getTexture renders
 * frames from to to inclusive with the sheet loaded in the constructor, lays them left to right on
 * one image as tall as the tallest frame, and wraps it in a Texture2D; later calls with that key
 * return the cached one, ignoring from and to.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Texture2D;

// The pitch's textures: frames of a TileSheet (numbered from firstFrame) laid side by side, kept by key
public final class TextureSource extends GameUtils {
  private TileSheet sheet;
  private Image tiles;
  private int firstFrame;
  private Hashtable textures = new Hashtable();

  public TextureSource(TileSheet sheet, Image tiles, int firstFrame) {
    this.sheet = sheet;
    this.tiles = tiles;
    this.firstFrame = firstFrame;
    sheet.load();
  }

  public final Texture2D getTexture(int key, int from, int to) {
    Integer id = new Integer(key);
    Texture2D texture = (Texture2D)textures.get(id);
    if (texture == null) {
      Image[] frames = new Image[to - from + 1];
      int width = 0, height = 0;
      for (int i = 0; i < frames.length; i++) {
        // Frame numbers are shifted by firstFrame: with firstFrame 10, frame 12 is sheet index 2.
        frames[i] = sheet.render(from + i - firstFrame, tiles);
        width += frames[i].getWidth();
        height = Math.max(height, frames[i].getHeight());
      }
      Image image = Image.createImage(width, height);
      Graphics g = image.getGraphics();
      for (int i = 0, x = 0; i < frames.length; x += frames[i++].getWidth()) {
        g.drawImage(frames[i], x, 0, Graphics.TOP | Graphics.LEFT);
      }
      texture = new Texture2D(image);
      textures.put(id, texture);
    }
    return texture;
  }
}
