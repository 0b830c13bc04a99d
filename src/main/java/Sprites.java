import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// A strip of frames, frameWidth x frameHeight pixels each, one per club
public class Sprites extends Model {
  Image strip;

  public static void load(int slot, String file) throws IOException {
    Sprites sprites = new Sprites();
    sprites.read(file);
    assets[slot] = sprites;
  }

  final void read(String file) throws IOException {
    DataInputStream input = new DataInputStream(openResource(file));
    // Frame width and height are single unsigned bytes, from 0 to 255.
    frameWidth = input.readUnsignedByte();
    frameHeight = input.readUnsignedByte();
    byte[] png = (byte[])readTyped(0, 0, 2, input);
    input.close();
    strip = Image.createImage(png, 0, png.length);
  }

  public final Image getFrame(int index) {
    // The frame index is not checked against the strip's width.
    return cropImage(strip, index * frameWidth, 0, frameWidth, frameHeight);
  }
}
