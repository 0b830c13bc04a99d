import java.io.IOException;

import javax.microedition.lcdui.Image;

// The large frames, scaled when prepared
public final class Meshes extends Sprites {
  private float scale;

  public static void load(int slot, String file, float scale) throws IOException {
    Meshes meshes = new Meshes();
    meshes.read(file);
    meshes.scale = scale;
    assets[slot] = meshes;
  }

  public static void prepare() {
    // Only the frames in slot 5 are ever scaled.
    Meshes meshes = (Meshes)assets[5];
    // A scale of 1 means the frames are already prepared, so a second call does nothing.
    if (meshes.scale != 1.0F) {
      int count = meshes.strip.getWidth() / meshes.frameWidth;
      int width = (int)(meshes.frameWidth * meshes.scale);
      int height = (int)(meshes.frameHeight * meshes.scale);
      int[] source = new int[meshes.strip.getWidth() * meshes.frameHeight];
      meshes.strip.getRGB(source, 0, meshes.strip.getWidth(), 0, 0, meshes.strip.getWidth(), meshes.frameHeight);
      int[] scaled = new int[width * count * height];
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width * count; x++) {
          // Nearest-pixel sampling stays within each frame. With frameWidth 16 and scale 2, output
          // x 40 is frame 1, column 4 of the source.
          scaled[y * width * count + x] = source[(int)(y / meshes.scale) * meshes.strip.getWidth() + (x / width) * meshes.frameWidth + (int)(x % width / meshes.scale)];
        }
      }
      meshes.strip = Image.createRGBImage(scaled, width * count, height, true);
      meshes.frameWidth = width;
      meshes.frameHeight = height;
      meshes.scale = 1.0F;
    }
  }
}
