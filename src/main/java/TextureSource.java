import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Texture2D;

// Builds the pitch textures from the level's sprites
public final class TextureSource extends GameUtils {

  public final Texture2D getTexture(int frameIndex, int from, int to) {
    Image image = Image.createImage(to - from + 1, frameIndex);
    return new Texture2D(image);
  }
}
