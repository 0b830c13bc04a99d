/*
 * Static toolkit shared by the game's screens. It loads resources: cached PNG images, typed arrays
 * from length-prefixed binary files, and sprites that are assembled into in-memory PNG files from
 * packed level data. It also handles the frame clock and its blink phases, angle maths backed by a
 * lookup table, text lookup, wrapping and placeholder filling, colour blending and gradients,
 * saving to the record store, clip state and sound cues. `init` must run after `canvas` is set,
 * because `openResource` resolves files through it. `loadLevelData` must run before any sprite
 * image is built.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameUtils {

  public static Graphics screenGraphics = null;
  public static DirectGraphics directGraphics;
  public static Graphics3D graphics3D;
  public static KeyState canvas;
  public static BitmapFont mainFont;
  public static BitmapFont secondFont;
  public static BitmapFont thirdFont;
  /**
   * File stems without the ".png" suffix; a position in this array is the index used by getImage,
   * releaseImage and the range methods, and it sizes imageCache.
   */
  private static String[] imageNames = {"logo1", "logo2", "splash", "lfontw", "lfontb", "sk_ex", "sk_bk", "sk_fw", "sk_del",
      "menubar", "indi0", "campo", "point", "esq1", "esq2", "tel", "tef", "tv1", "tv1_2", "tpv1", "tpv1_2",
      "tpv2", "tpv2_2", "tp1", "tp1_2", "tp2", "tp2_2", "tp3", "indi1", "indi2", "scan", "scanball", "tprep",
      "tf1", "tf2", "tfin", "tfalta", "tfjuego", "tpenalti", "tsbanda", "tspuerta", "tcorner", "tgol", "tta",
      "ttr", "balone", "efect", "fuerza", "mfuerza", "mfondo", "mfondob", "bmarc", "mgoles"};
  public static final String[] soundFiles = {"splash.amr", "menu.mid", "prev.amr", "final.mid", "tiro1.amr", "tiro2.amr",
      "parada1.amr", "parada2.amr", "poste.amr", "gente1.amr", "gente2.amr", "silbato.amr", "gol.amr",
      "fallo.amr"};
  public static int frameCounter = 1;
  public static int fastBlink;
  public static int slowBlink;
  private static int prevFastBlink;
  public static int prevSlowBlink;
  /**
   * Holds the five frame-clock values pushed by pushState; they come back off in reverse order, so
   * every pushState needs exactly one popState.
   */
  public static Stack stateStack;
  public static Random random = new Random();
  private static Image[] imageCache;
  /**
   * Length-prefix width used by the three-argument readTyped; 1 means an unsigned 16-bit count
   * (see readCount).
   */
  private static int defaultMode = 1;
  static int levelCount;
  /**
   * spriteX, spriteY, spriteFrames and spriteOffsets are parallel arrays indexed by sprite;
   * spriteOffsets needs one more entry than there are sprites, because sprite i's data length is
   * offsets[i+1] - offsets[i].
   */
  private static short[] spriteX;
  private static short[] spriteY;
  private static byte[] spriteFrames;
  private static byte[] spriteData;
  private static int[] spriteOffsets;
  /**
   * One entry per group: row 0 is passed as the palette bytes and the optional row 1 as the
   * transparency bytes.
   */
  static byte[][][] spriteGroups;
  private static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
  private static byte[] pngFooter = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
  static final byte[] zeroByte = {0};
  private static int[] crcTable = null;
  private static float[] arcsinTable;
  private static int arcsinScale;
  private static byte[][] textTable;
  public static byte[][] levelTexts;
  private static byte separatorChar = 64;
  public static final byte[] pixelOrder = {0, 2, 1, 3};
  public static int clipX;
  public static int clipY;
  public static int clipWidth;
  public static int clipHeight;
  public static int clipRight;
  public static int clipBottom;
  public static float clipXf;
  public static float clipYf;
  public static float clipWidthf;
  public static float clipHeightf;
  public static float clipRightf;
  public static float clipBottomf;
  private static int nextGoalTick;
  private static int nextEventTick;
  private static int lastEventTick;

  static {
    int[] offsets = {0, 8192, 16384, 24576};
  }

  /**
   * The clip defaults to a 240x320 screen. The arcsin table is read with width 4, which readCount
   * maps to -1, so every float up to the end of the file is taken. Scale is length-1, so a ratio
   * of 1.0 lands on the last entry.
   */
  public static void init() throws IOException {
    stateStack = new Stack();
    setClipRect(0, 0, 240, 320);
    Layer.count = 9;
    Layer.layers = new Layer[9];
    Slider.screenWidth = 240.0F;
    Slider.screenHeight = 300.0F;
    imageCache = new Image[imageNames.length];
    arcsinTable = (float[])readTyped(0, 3, 4, new DataInputStream(openResource("arcsin.bin")));
    arcsinScale = arcsinTable.length - 1;
    DataInputStream stream = new DataInputStream(openResource("texts0.bin"));
    textTable = (byte[][])readTyped(2, 0, stream);
    stream.close();
  }

  /**
   * Both blink flags derive from frameCounter bits: fastBlink flips every 4 frames and slowBlink
   * every 8; for example, frames 8 to 11 give fast 0 and slow 1. The previous values are kept so
   * callers can detect a flip.
   */
  public static void advanceFrame() {
    ++frameCounter;
    prevFastBlink = fastBlink;
    prevSlowBlink = slowBlink;
    fastBlink = frameCounter >> 2 & 1;
    slowBlink = frameCounter >> 3 & 1;
  }

  public static void pushState() {
    stateStack.push(new Integer(frameCounter));
    stateStack.push(new Integer(fastBlink));
    stateStack.push(new Integer(slowBlink));
    stateStack.push(new Integer(prevFastBlink));
    stateStack.push(new Integer(prevSlowBlink));
  }

  public static void popState() {
    prevSlowBlink = ((Integer)stateStack.pop()).intValue();
    prevFastBlink = ((Integer)stateStack.pop()).intValue();
    slowBlink = ((Integer)stateStack.pop()).intValue();
    fastBlink = ((Integer)stateStack.pop()).intValue();
    frameCounter = ((Integer)stateStack.pop()).intValue();
  }

  /**
   * Returns a value from 0 to limit-1, or 0 when limit is zero or negative.
   */
  public static int randomInt(int limit) {
    return limit > 0 ? Math.abs(random.nextInt()) % limit : 0;
  }

  /**
   * True with probability chance/range; randomChance(250, 1000) succeeds about one time in four.
   */
  public static boolean randomChance(int chance, int range) {
    return randomInt(range) < chance;
  }

  /**
   * Loads lazily and caches by index. Two attempts are made and any exception is swallowed, so the
   * result is null if both fail; a null slot is retried on the next call.
   */
  public static Image getImage(int index) {
    if (imageCache[index] == null) {
      boolean loaded = false;

      for(int attempt = 0; !loaded && attempt < 2; ++attempt) {
        try {
          imageCache[index] = createImage(imageNames[index] + ".png");
          loaded = true;
        } catch (Exception e) {
        }
      }
    }

    return imageCache[index];
  }

  public static Image createImage(String path) throws IOException {
    return Image.createImage("/" + path);
  }

  public static void releaseImage(int index) {
    imageCache[index] = null;
  }

  /**
   * Both bounds are inclusive. The slots are cleared before System.gc() so the collector can
   * reclaim the images.
   */
  public static void releaseImages(int from, int to) {
    for(int i = from; i <= to; ++i) {
      imageCache[i] = null;
    }

    System.gc();
  }

  public static void preloadImages(int from, int to) {
    for(int i = from; i <= to; ++i) {
      getImage(i);
    }
  }

  /**
   * Resolves the name from the jar root via the canvas class, so canvas must be assigned first.
   */
  public static InputStream openResource(String name) {
    return canvas.getClass().getResourceAsStream("/" + name);
  }

  public static Object readTyped(int kind, int type, DataInputStream stream) throws IOException {
    return readTyped(kind, type, defaultMode, stream);
  }

  // kind: 0 = single array, 1 = fixed-size table, 2 = array of arrays;
  // type: 0 = byte, 1 = short, 2 = int, 3 = float
  public static Object readTyped(int kind, int type, int lenType, DataInputStream stream) throws IOException {
    // A count of 0 yields null for every kind. A negative count, from lenType 4 or higher, means
    // "read to end of stream" for kind 0. In that case readAllBytes or readFloatList also closes
    // the stream, so nothing may follow it.
    int count = readCount(lenType, stream);
    if (count == 0) {
      return null;
    } else {
      switch (kind) {
        case 0: {
          Object result = null;
          switch (type) {
            case 0:
              if (count > 0) {
                result = readBytesOfLength(stream, count);
              } else {
                result = readAllBytes(stream);
              }
              break;
            case 1:
              if (count > 0) {
                short[] shorts = new short[count];

                for(int i = 0; i < count; ++i) {
                  shorts[i] = stream.readShort();
                }

                result = shorts;
              } else {
                byte[] bytes = readAllBytes(stream);
                // Pairs of bytes are joined big-endian to match DataInputStream.readShort; an odd
                // trailing byte is dropped.
                int n = bytes.length >> 1;
                short[] shorts = new short[n];

                for(int i = 0; i < n; ++i) {
                  int pos = i + i;
                  shorts[i] = (short)((bytes[pos++] & 255) << 8 | bytes[pos] & 255);
                }

                result = shorts;
              }
              break;
            case 2:
              if (count > 0) {
                int[] ints = new int[count];

                for(int i = 0; i < count; ++i) {
                  ints[i] = stream.readInt();
                }

                result = ints;
              } else {
                byte[] bytes = readAllBytes(stream);
                // Groups of four bytes are joined big-endian; for example, bytes 0,0,1,2 give 258.
                // Up to three trailing bytes are ignored.
                int n = bytes.length >> 2;
                int[] ints = new int[n];

                for(int i = 0; i < n; ++i) {
                  int pos = i << 2;
                  ints[i] = (bytes[pos++] & 255) << 24 | (bytes[pos++] & 255) << 16 | (bytes[pos++] & 255) << 8 | bytes[pos] & 255;
                }

                result = ints;
              }
              break;
            case 3:
              if (count > 0) {
                float[] floats = new float[count];

                for(int i = 0; i < count; ++i) {
                  floats[i] = stream.readFloat();
                }

                result = floats;
              } else {
                result = readFloatList(stream);
              }
              break;
          }

          return result;
        }
        case 1: {
          // The table width is a second prefix of the same width as the row count, so the layout
          // is count, width, then count*width values row by row.
          int width = readCount(lenType, stream);
          switch (type) {
            case 0: {
              byte[][] byteX = new byte[count][width];

              for(int i = 0; i < count; ++i) {
                byteX[i] = readBytesOfLength(stream, width);
              }

              return byteX;
            }
            case 1: {
              short[][] shortX = new short[count][width];

              for(int i = 0; i < count; ++i) {
                for(int k = 0; k < width; ++k) {
                  shortX[i][k] = stream.readShort();
                }
              }

              return shortX;
            }
            case 2: {
              int[][] intX = new int[count][width];

              for(int i = 0; i < count; ++i) {
                for(int k = 0; k < width; ++k) {
                  intX[i][k] = stream.readInt();
                }
              }

              return intX;
            }
            case 3: {
              float[][] floatX = new float[count][width];

              for(int i = 0; i < count; ++i) {
                for(int k = 0; k < width; ++k) {
                  floatX[i][k] = stream.readFloat();
                }
              }

              return floatX;
            }
          }
          break;
        }
        case 2:
          switch (type) {
            case 0: {
              byte[][] bytes = new byte[count][];

              for(int i = 0; i < count; ++i) {
                // Each row carries its own length prefix. A row whose prefix is 0 becomes a null
                // entry, so consumers must handle null rows.
                bytes[i] = (byte[])readTyped(0, type, lenType, stream);
              }

              return bytes;
            }
            case 1: {
              short[][] shorts = new short[count][];

              for(int i = 0; i < count; ++i) {
                shorts[i] = (short[])readTyped(0, type, lenType, stream);
              }

              return shorts;
            }
            case 2: {
              int[][] ints = new int[count][];

              for(int i = 0; i < count; ++i) {
                ints[i] = (int[])readTyped(0, type, lenType, stream);
              }

              return ints;
            }
            case 3: {
              float[][] floats = new float[count][];

              for(int i = 0; i < count; ++i) {
                floats[i] = (float[])readTyped(0, type, lenType, stream);
              }

              return floats;
            }
          }
          break;
      }

      return null;
    }
  }

  public static byte[] readResourceBytes(String name) throws IOException {
    // Width 4 makes readCount return -1, so the whole resource is read and the stream is closed.
    return (byte[])readTyped(0, 0, 4, new DataInputStream(openResource(name)));
  }

  private static byte[] readAllBytes(DataInputStream stream) throws IOException {
    ByteArrayOutputStream arrayStream = new ByteArrayOutputStream(1024);
    byte[] buf = new byte[512];

    try {
      int n;
      // Reads in 512-byte chunks until read returns 0 or -1. The stream is closed whether or not
      // an exception occurs.
      while ((n = stream.read(buf)) > 0) {
        arrayStream.write(buf, 0, n);
      }
      return arrayStream.toByteArray();
    } finally {
      try {
        arrayStream.close();
      } catch (Exception e) {
      }

      try {
        stream.close();
      } catch (Exception e) {
      }
    }
  }

  // Reads floats until the stream runs out
  private static float[] readFloatList(DataInputStream stream) {
    // The loop ends only when readFloat throws, usually EOFException at end of data; the values
    // gathered up to that point are kept.
    Vector vector = new Vector(1024);

    try {
      while (true) {
        vector.addElement(new Float(stream.readFloat()));
      }
    } catch (Throwable e) {
      try {
        stream.close();
      } catch (Exception e1) {
      }
    }

    float[] arr = new float[vector.size()];

    for(int i = 0; i < arr.length; ++i) {
      arr[i] = ((Float) vector.elementAt(i)).floatValue();
    }

    return arr;
  }

  private static byte[] readBytesOfLength(DataInputStream stream, int length) throws IOException {
    byte[] result = new byte[length];
    int total = 0;
    int read;

    do {
      // Repeats partial reads until the buffer is full or the stream reports -1. A short stream
      // leaves the tail of the array as zeros.
      read = stream.read(result, total, result.length - total);
      total += read;
    } while (!(read == -1 | total >= result.length));

    return result;
  }

  /**
   * Widths 0, 1 and 2 read an unsigned byte (0-255), an unsigned short (0-65535) and a signed int;
   * any other width returns -1, the read-to-end marker.
   */
  private static int readCount(int lenType, DataInputStream stream) throws IOException {
    switch (lenType) {
      case 0:
        return stream.readUnsignedByte();
      case 1:
        return stream.readUnsignedShort();
      case 2:
        return stream.readInt();
      default:
        return -1;
    }
  }

  /**
   * Fields are read in a fixed order that must match the file layout. Sprite data uses a 32-bit
   * count because it can exceed 65535 bytes. Each group after that is a list of byte rows; when
   * levelCount is 0, spriteGroups keeps its earlier value.
   */
  public static void loadLevelData(DataInputStream stream) throws IOException {
    spriteFrames = (byte[])readTyped(0, 0, stream);
    spriteX = (short[])readTyped(0, 1, stream);
    spriteY = (short[])readTyped(0, 1, stream);
    spriteOffsets = (int[])readTyped(0, 2, stream);
    spriteData = (byte[])readTyped(0, 0, 2, stream);
    levelCount = stream.readUnsignedShort();
    if (levelCount > 0) {
      spriteGroups = new byte[levelCount][][];

      for(int i = 0; i < levelCount; ++i) {
        spriteGroups[i] = (byte[][])readTyped(2, 0, stream);
      }
    }

  }

  public static void clearLevelData() {
    spriteData = null;
    spriteGroups = null;
    spriteX = null;
    spriteY = null;
    spriteFrames = null;
    spriteOffsets = null;
  }

  /**
   * Row 1 of a group is optional; with a single row the PNG is built without a transparency chunk.
   */
  public static Image getSpriteImage(int index, int group) {
    byte[] palette = null;
    if (spriteGroups[group].length > 1) {
      palette = spriteGroups[group][1];
    }

    return buildSpriteImage(index, spriteGroups[group][0], palette);
  }

  public static Image buildSpriteImage(int index, byte[] palette, byte[] overlay) {
    // The per-sprite spriteFrames byte is passed as the bit depth, and colour type 3 is used. The
    // data slice is spriteData from this sprite's offset up to the next sprite's offset.
    return createPngImage(spriteX[index], spriteY[index], spriteFrames[index], (byte)3, palette, overlay, spriteData, spriteOffsets[index], spriteOffsets[index + 1] - spriteOffsets[index]);
  }

  // Assembles a PNG in memory from IHDR values, optional PLTE and tRNS chunks and raw IDAT data
  public static Image createPngImage(int width, int height, byte bitDepth, byte colorType, byte[] palette, byte[] transparency, byte[] data, int offset, int length) {
    // Layout: 16 header bytes, IHDR fields at 16-28, IHDR CRC at 29, so the first optional chunk
    // starts at 33. Example with a 48-byte palette, 16-byte transparency and an L-byte slice:
    // paletteEnd 89, transStart 97, transEnd 117, idatStart 125, total L+141.
    int paletteEnd = 0;
    int transStart = 0;
    int transEnd = 0;
    int totalLength = length + 41 + pngFooter.length;
    int idatStart;
    if (palette != null) {
      totalLength += 12 + palette.length;
      paletteEnd = 37 + palette.length + 4;
      if (transparency != null) {
        totalLength += 12 + transparency.length;
        transStart = paletteEnd + 8;
        transEnd = transStart + transparency.length + 4;
        idatStart = transEnd + 8;
      } else {
        idatStart = paletteEnd + 8;
      }
    } else {
      idatStart = 37;
    }

    int idatEnd = idatStart + length;
    byte[] png = new byte[totalLength];

    System.arraycopy(pngHeader, 0, png, 0, pngHeader.length);

    // Width and height are written big-endian. Bytes 26-28 stay zero in the new array, giving
    // compression, filter and interlace values of 0.
    writeInt(png, 16, width);
    writeInt(png, 20, height);
    png[24] = bitDepth;
    png[25] = colorType;

    // Each chunk CRC covers its type and data, which is why it starts at 12 (the IHDR type) rather
    // than 8, and is written just past the covered range.
    writeCrc(png, 12, 29);
    if (palette != null) {

      writeInt(png, 33, palette.length);
      writeInt(png, 37, 1347179589);
      System.arraycopy(palette, 0, png, 41, palette.length);
      writeCrc(png, 37, paletteEnd);

      if (transparency != null) {
        writeInt(png, transStart - 4, transparency.length);
        writeInt(png, transStart, 1951551059);
        System.arraycopy(transparency, 0, png, transStart + 4, transparency.length);
        writeCrc(png, transStart, transEnd);
      }
    }

    // The declared chunk length is length-4 and no CRC is computed here. The slice's last four
    // bytes therefore land in the chunk's CRC position, so the stored data must already end with
    // its own CRC.
    writeInt(png, idatStart - 4, length - 4);
    writeInt(png, idatStart, 1229209940);
    System.arraycopy(data, offset, png, idatStart + 4, length);
    System.arraycopy(pngFooter, 0, png, idatEnd + 4, pngFooter.length);
    Image image = null;
    boolean created = false;

    // Two decode attempts; any exception is swallowed and null is returned if both fail.
    for(int attempt = 0; !created && attempt < 2; ++attempt) {
      try {
        image = Image.createImage(png, 0, png.length);
        if (image != null) {
          created = true;
        }
      } catch (Exception e) {
      }
    }

    return image;
  }

  private static void writeCrc(byte[] buffer, int start, int end) {
    int crc = -1;

    // The 256-entry lookup table is built once on first use and shared afterwards. Each entry is
    // the result of eight shift-and-xor steps, as in the reflected CRC-32 used by PNG.
    if (crcTable == null) {
      crcTable = new int[256];

      for(int i = 0; i < 256; ++i) {
        int x = i;

        for(int k = 0; k < 8; ++k) {
          if ((x & 1) == 1) {
            x = -306674912 ^ x >>> 1;
          } else {
            x >>>= 1;
          }
        }

        crcTable[i] = x;
      }
    }

    while(start < end) {
      // Processes one byte per step, starting from all ones; the final value is inverted before
      // being stored big-endian at end.
      crc = crcTable[(crc ^ buffer[start++]) & 255] ^ crc >>> 8;
    }

    writeInt(buffer, end, ~crc);
  }

  /**
   * Stores value big-endian in four bytes; the caller must leave room for offset+3.
   */
  private static void writeInt(byte[] buffer, int offset, int value) {
    buffer[offset++] = (byte)(value >> 24);
    buffer[offset++] = (byte)(value >>> 16);
    buffer[offset++] = (byte)(value >>> 8);
    buffer[offset] = (byte)value;

   }

  public static int indexOfInt(int[] arr, int target) {
    for(int i = 0; i < arr.length; ++i) {
      if (arr[i] == target) {
        return i;
      }
    }

    return -1;
  }

  public static void swapInts(int[] arr, int first, int second) {
    if (first != second) {
      int tmp = arr[first];
      arr[first] = arr[second];
      arr[second] = tmp;
    }
  }

  /**
   * Folds the vector into the first octant. Bit 1 marks negative dx, bit 4 marks negative dy and
   * bit 2 marks a swap, which makes dx/dy fall in 0..1 for the table lookup. Example: (3,-4) gives
   * octant code 4, index 0.75*scale and result 90 minus the table value. A zero vector returns 0.
   */
  public static float angleOf(float dx, float dy) {
    byte quadrant = 0;
    if (dx < 0.0F) {
      dx = -dx;
      ++quadrant;
    }

    if (dy < 0.0F) {
      dy = -dy;
      quadrant = (byte)(quadrant + 4);
    }

    if (dx > dy) {
      float tmp = dx;
      dx = dy;
      dy = tmp;
      quadrant = (byte)(quadrant + 2);
    }

    if (dy != 0.0F) {

      float base = arcsinTable[(int)(dx / dy * arcsinScale)];

      switch(quadrant) {
        case 0:
          return base + 270.0F;
        case 1:
          return 270.0F - base;
        case 2:
          return 360.0F - base;
        case 3:
          return base + 180.0F;
        case 4:
          return 90.0F - base;
        case 5:
          return base + 90.0F;
        case 6:
        default:
          return base;
        case 7:
          return 180.0F - base;
      }

    } else {
      return 0.0F;
    }
  }

  /**
   * Unsigned shortest gap from 0 to 180; for 350 and 10 the raw difference 340 becomes 20.
   */
  public static float angleDistance(float a1, float a2) {
    float diff = Math.abs(normalizeAngle(a1) - normalizeAngle(a2));
    return diff > 180.0F ? 360.0F - diff : diff;
  }

  /**
   * Signed shortest turn from a1 to a2: (10, 20) gives 10, (10, 350) gives -20, and (350, 10)
   * gives 20.
   */
  public static float angleDelta(float a1, float a2) {
    float diff = normalizeAngle(a1) - normalizeAngle(a2);

    return diff > 180.0F ? 360.0F - diff : (diff < -180.0F ? -360.0F - diff : -diff);
  }

  /**
   * When the two angles straddle zero the plain mean is moved half a turn; for 350 and 10 that
   * gives 180+180 = 360. The result is not wrapped again, so 300 and 100 give 380.
   */
  public static float averageAngle(float a1, float a2) {
    a1 = normalizeAngle(a1);
    a2 = normalizeAngle(a2);
    return Math.abs(a1 - a2) > 180.0F ? (a1 + a2) / 2.0F + 180.0F : (a1 + a2) / 2.0F;
  }

  /**
   * Moves from aFrom toward aTo the short way, scaled by t. For 350 to 10 at t = 0.5 the gap is 20
   * and the result is 360. The output is not normalised and can fall outside 0..360.
   */
  public static float interpolateAngle(float aFrom, float aTo, float t) {
    aFrom = normalizeAngle(aFrom);
    aTo = normalizeAngle(aTo);
    float diff = Math.abs(aFrom - aTo);

    return diff > 180.0F ? (aFrom < aTo ? aFrom - (360.0F - diff) * t : aFrom + (360.0F - diff) * t) : (aFrom > aTo ? aFrom - diff * t : aFrom + diff * t);
  }

  /**
   * The Java % operator keeps the sign of the dividend, so negative remainders are shifted up; -30
   * becomes 330.
   */
  public static float normalizeAngle(float a) {
    a %= 360.0F;
    if (a < 0.0F) {
      a += 360.0F;
    }

    return a;
  }

  /**
   * Replaces levelTexts with the rows of texts<index>.bin; ids from 35 upwards then refer to the
   * new set.
   */
  public static void loadTexts(int index) throws IOException {
    DataInputStream stream = new DataInputStream(openResource("texts" + index + ".bin"));
    levelTexts = (byte[][])readTyped(2, 0, stream);
    stream.close();
  }

  public static byte[] getText(int index) {
    // Ids 0-34 come from the table loaded by init; larger ids are offsets into the current
    // levelTexts.
    return index < 35 ? textTable[index] : levelTexts[index - 35];
  }

  public static byte[][] wrapTextById(int textIndex, BitmapFont font, int maxWidth) {
    return wrapText(getText(textIndex), font, maxWidth);
  }

  public static byte[][] wrapText(byte[] textBytes, BitmapFont font, int maxWidth) {
    if (textBytes == null) {
      return null;
    } else {
      // The width is turned into a character count by dividing by the font's scale, so wrapping
      // counts positions rather than measuring glyphs.
      int chars = (int)(maxWidth / font.scale);
      String text = bytesToString(textBytes);
      Vector lines = new Vector();
      int index = 0;
      // The trailing space guarantees that the last word ends at a space.
      String padded = text + " ";

      int length;
      int pos = length = padded.length();

      do {
        // Breaks at the last space within the limit. If none is found, as with a word longer than
        // a line, it breaks at the next space, or at the end. Example: "AB CD EF" with 4 chars
        // gives AB, CD, EF.
        if ((pos = padded.lastIndexOf(32, index + chars)) < index && (pos = padded.indexOf(32, index)) < 0) {
          pos = length;
        }

        lines.addElement(stringToBytes(padded.substring(index, pos)));
      } while((index = pos + 1) < length);

      byte[][] result = new byte[lines.size()][];
      lines.copyInto(result);
      return result;
    }
  }

  public static byte[] joinTexts(int leftId, int rightId) {
    return insertBytes(getText(leftId), getText(rightId));
  }

  public static byte[] appendText(int textId, byte[] newText) {
    return insertBytes(getText(textId), newText);
  }

  // Replaces the first separator byte in base with the insertion
  public static byte[] insertBytes(byte[] base, byte[] insertion) {
    // Only the first separator byte is replaced. For example, a 10-byte base with the separator at
    // 3 and a 4-byte insertion gives 13 bytes, with the insertion at 3-6 and the rest of the base
    // at 7-12. Without a separator the base is returned unchanged.
    if (insertion == null) {
      return base;
    } else {
      int i = base.length;
      int iTmp = 0;

      while(iTmp < i && base[iTmp] != separatorChar) {
        ++iTmp;
      }

      if (iTmp < i) {
        int i1 = insertion.length;
        byte[] result = new byte[i + i1 - 1];

        System.arraycopy(base, 0, result, 0, iTmp);

        System.arraycopy(insertion, 0, result, iTmp, i1);

        System.arraycopy(base, iTmp + 1, result, iTmp + i1, i - iTmp - 1);

        return result;
      } else {
        return base;
      }
    }
  }

  /**
   * When one side is null the other array itself is returned, not a copy.
   */
  public static byte[] concatBytes(byte[] a, byte[] b) {
    if (a == null) {
      return b;
    } else if (b == null) {
      return a;
    } else {
      int aLen = a.length;
      int bLen = b.length;
      byte[] result = new byte[aLen + bLen];

      System.arraycopy(a, 0, result, 0, aLen);

      System.arraycopy(b, 0, result, aLen, bLen);

      return result;
    }
  }

  public static byte[] readPrefixedBytes(DataInputStream stream) throws IOException {
    // The length prefix is one unsigned byte, so at most 255 bytes are read.
    int length = stream.readUnsignedByte();
    return readBytesOfLength(stream, length);
  }

  /**
   * Uses the platform default encoding in both directions.
   */
  public static String bytesToString(byte[] bytes) {
    return bytes != null ? new String(bytes) : null;
  }

  public static byte[] stringToBytes(String text) {
    return text != null ? text.getBytes() : null;
  }

  public static int colorDistance(int c1, int c2) {
    // Weights each channel difference by 20 and the brightness difference by 30; black against
    // white scores 255*60 + 255*30 = 22950.
    int lum1 = ((c1 >> 16 & 255) + (c1 >> 8 & 255) + (c1 & 255)) / 3;
    int lum2 = ((c2 >> 16 & 255) + (c2 >> 8 & 255) + (c2 & 255)) / 3;

    return Math.abs((c2 >> 16 & 255) - (c1 >> 16 & 255)) * 20 + Math.abs((c2 >> 8 & 255) - (c1 >> 8 & 255)) * 20 + Math.abs((c2 & 255) - (c1 & 255)) * 20 + Math.abs(lum2 - lum1) * 30;
  }

  public static int averageColor(int[] colors) {
    int r = 0;
    int g = 0;
    int b = 0;
    // Alpha is discarded in the result. An empty array throws ArithmeticException from the integer
    // division.
    int count = colors.length;

    for(int i = 0; i < count; ++i) {
      int c = colors[i];
      r += c >> 16 & 255;
      g += c >> 8 & 255;
      b += c & 255;
    }

    return r / count << 16 | g / count << 8 | b / count;
  }

  public static int blendColors(int src, int dst) {
    // Switches on the top alpha byte: a fully opaque source wins, and a fully transparent source
    // returns the destination.
    switch(src & -16777216) {
      case -16777216:
        return src;
      case 0:
        return dst;
      default:
        switch(dst & -16777216) {
          case -16777216: {
            int a1 = src >>> 24;
            int a2 = 255 - a1;
            // Red and blue are blended together in one multiply, kept apart by the zero byte
            // between them; green is blended separately. Both are masked and then shifted down by
            // 8.
            return -16777216 | ((src & 16711935) * a1 + (dst & 16711935) * a2 & -16711936 | ((src & '\uff00') * a1 + (dst & '\uff00') * a2 & 16711680)) >> 8;
          }
          case 0:
            return src;
          default: {
            int a1 = src >>> 24;
            // The destination alpha is reduced by what the source covers; the colour channels are
            // weighted by each side's share of the combined alpha.
            int a2 = (dst >>> 24) * (255 - a1) >> 8;
            int total = a1 + a2;
            return total << 24 | ((src >>> 16 & 255) * a1 + (dst >>> 16 & 255) * a2) / total << 16 | ((src & '\uff00') * a1 + (dst & '\uff00') * a2) / total & '\uff00' | ((src & 255) * a1 + (dst & 255) * a2) / total;
          }
        }
    }
  }

  /**
   * Draws a line of pixels for each step of the span, with stops given by the colors, modes and
   * positions arrays. A Graphics target is drawn through a reusable row buffer with alpha
   * processing; any other target must be a Painter and is filled one pixel-wide rectangle at a
   * time.
   */
  public static void drawGradient(Object target, int x, int y, int w, int h, int[] colors, int[] modes, int[] positions, boolean vertical) {
    int pos = 0;
    boolean isGraphics = target instanceof Graphics;
    Graphics gfx = null;
    Painter iface = null;
    int[] buf = null;
    int span;
    int lineLength;
    if (vertical) {
      span = h;
      lineLength = w;
    } else {
      span = w;
      lineLength = h;
    }

    if (isGraphics) {
      gfx = (Graphics)target;
      resetClip(gfx);
      buf = new int[lineLength];
    } else {
      iface = (Painter)target;
      iface.resetAndSetClip(x, y, w, h);
    }

    // Starting from colors[0] means a first stop at position 0 only sets the starting colour. A
    // stop at or before the current position draws nothing but still becomes the colour the next
    // band starts from.
    int lastColor = colors[0];

    for(int k = 0; k < colors.length; ++k) {
      int color = colors[k];
      int endPos = positions[k];
      if (modes[k] == 1) {
        // position given in 1/1024ths of the gradient span
        endPos = positions[k] * span + 512 >> 10;
      }

      int steps;
      if ((steps = endPos - pos) > 0) {
        // Channels are held in 10-bit fixed point, with 512 added so that shifting back rounds to
        // nearest. Steps are precomputed per band, so colours change linearly across it.
        int highA = lastColor >>> 24 << 10;
        int alphaStep = ((color >>> 24 << 10) - highA) / steps;
        highA += 512;
        int lastR = (lastColor >>> 16 & 255) << 10;
        int lastG = (lastColor >>> 8 & 255) << 10;
        int lastB = (lastColor & 255) << 10;
        int nextR = (color >>> 16 & 255) << 10;
        int nextG = (color >>> 8 & 255) << 10;
        int nextB = (color & 255) << 10;
        int redStep = (nextR - lastR) / steps;
        int greenStep = (nextG - lastG) / steps;
        int blueStep = (nextB - lastB) / steps;
        lastR += 512;
        lastG += 512;
        lastB += 512;

        for(; pos < endPos; ++pos) {
          int finalColor = highA >> 10 << 24 | lastR >> 10 << 16 | lastG >> 10 << 8 | lastB >> 10;
          highA += alphaStep;
          lastR += redStep;
          lastG += greenStep;
          lastB += blueStep;
          if (isGraphics) {
            fillInts(finalColor, buf, 0, lineLength);
            if (vertical) {
              gfx.drawRGB(buf, 0, w, x, y + pos, w, 1, true);
            } else {
              gfx.drawRGB(buf, 0, 1, x + pos, y, 1, h, true);
            }
          } else {
            iface.color = finalColor;
            if (vertical) {
              iface.fillRect(x, y + pos, w, 1);
            } else {
              iface.fillRect(x + pos, y, 1, h);
            }
          }
        }
      }

      pos = endPos;
      lastColor = color;
    }

  }

  public static void drawDefaultGradient(Object target, int x, int y, int w, int h) {
    // The first and last colours have a zero alpha byte and the middle two are opaque, so the band
    // fades in over the first quarter, stays flat, and fades out over the last quarter. Across 200
    // pixels the stops fall at 0, 50, 150 and 200.
    int[] colors = new int[]{15724527, -1052689, -1052689, 15724527};
    int[] modes = new int[]{1, 1, 1, 1};
    int[] positions = new int[]{0, 256, 768, 1024};
    drawGradient(target, x, y, w, h, colors, modes, positions, false);
  }

  public static void fillInts(int value, int[] arr, int offset, int length) {
    // Fills at most the first 8 entries directly, then doubles the filled prefix with arraycopy.
    // For length 20 that goes 8, 16, then copies the remaining 4. The copies always start at index
    // 0, so callers pass offset 0.
    int oldLen = length < 8 ? length : 8;

    for(int i = offset; i < oldLen; ++i) {
      arr[i] = value;
    }

    if (length > oldLen) {
      while(oldLen + oldLen <= length) {
        System.arraycopy(arr, 0, arr, oldLen, oldLen);
        oldLen += oldLen;
      }

      int remaining;
      if ((remaining = length - oldLen) > 0) {
        System.arraycopy(arr, 0, arr, oldLen, remaining);
      }
    }

  }

  public static DataInputStream openRecordData(String recordName) {
    RecordStore store = null;
    ByteArrayInputStream bais = null;
    DataInputStream dis = null;

    try {
      // Opens the store, creating it if absent, and reads only the first enumerated record into
      // memory. A missing store, an empty store or any failure returns null.
      store = RecordStore.openRecordStore(recordName, true);
      if (store.getNumRecords() > 0) {
        RecordEnumeration rs;
        if ((rs = store.enumerateRecords(null, null, false)).hasNextElement()) {
          int recordId = rs.nextRecordId();
          byte[] data = store.getRecord(recordId);
          bais = new ByteArrayInputStream(data);
          dis = new DataInputStream(bais);
        }
      }
    } catch (Throwable e) {
      dis = null;
    } finally {
      // Closing a ByteArrayInputStream has no effect, so the returned stream still reads the
      // copied record after the store is closed.
      if (bais != null) {
        try {
          bais.close();
        } catch (IOException e) {
        }
      }

      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
      }

    }

    return dis;
  }

  public static boolean saveRecordData(String recordName, byte[] data) {
    RecordStore store = null;

    boolean success = true;

    try {
      RecordEnumeration rs;
      // Keeps a single record: an empty store gets a new one, otherwise the first enumerated
      // record is overwritten. Any Throwable, including a null data array, makes the result false.
      if ((store = RecordStore.openRecordStore(recordName, true)).getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else if ((rs = store.enumerateRecords(null, null, false)).hasNextElement()) {
        int recordId = rs.nextRecordId();
        store.setRecord(recordId, data, 0, data.length);
      }
    } catch (Throwable e) {
      success = false;
    } finally {
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
      }

    }

    return success;
  }

  /**
   * Copies the region into an ARGB buffer and keeps its alpha. The region must lie inside the
   * source, or getRGB throws.
   */
  public static Image cropImage(Image source, int x, int y, int width, int height) {
    int[] pixels = new int[width * height];

    source.getRGB(pixels, 0, width, x, y, width, height);
    return Image.createRGBImage(pixels, width, height, true);
  }

  /**
   * Caches the rectangle as ints and floats; right and bottom are exclusive, so (0,0,240,320)
   * gives right 240 and bottom 320.
   */
  public static void setClipRect(int x, int y, int w, int h) {
    clipX = x;
    clipY = y;
    clipWidth = w;
    clipHeight = h;
    clipRight = clipX + clipWidth;
    clipBottom = clipY + clipHeight;
    clipXf = clipX;
    clipYf = clipY;
    clipWidthf = clipWidth;
    clipHeightf = clipHeight;
    clipRightf = clipRight;
    clipBottomf = clipBottom;
  }

  public static void setClipRect(ClipRect rect) {
    // The rect's edges are converted to a width and height, so right must not be less than left.
    setClipRect(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
  }

  public static void applyClip() {
    screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public static void resetClip(Graphics graphics) {
    graphics.setClip(0, 0, 240, 320);
  }

  /**
   * Does nothing while KeyState.current is null. Each played cue records the current frame in
   * lastEventTick, which maybePlayEvent uses as a quiet-period check.
   */
  public static void playSound(int soundId) {
    if (KeyState.current != null) {
      KeyState.current.press(soundId, 1);
      lastEventTick = frameCounter;
    }

  }

  public static void playSoundWithVolume(int soundId, int volume) {
    if (KeyState.current != null) {
      KeyState.current.holdKey(soundId, 1, volume);
      lastEventTick = frameCounter;
    }

  }

  public static void playSoundAlt(int soundId) {
    if (KeyState.current != null) {
      // Frame parity picks soundId or soundId+1, so calls on alternate frames use the two
      // neighbouring ids.
      KeyState.current.press(soundId + (frameCounter & 1), 1);
      lastEventTick = frameCounter;
    }

  }

  /**
   * Limits cue 12 to once every 80 frames, however often it is called.
   */
  public static void maybePlayGoal() {
    if (frameCounter >= nextGoalTick) {
      nextGoalTick = frameCounter + 80;
      playSound(12);
    }

  }

  public static void maybePlayEvent() {
    // All three conditions must hold: at least 70 frames since the last event, more than 40 frames
    // since any cue, and a one-in-four roll.
    if (frameCounter >= nextEventTick && frameCounter - lastEventTick > 40 && randomChance(250, 1000)) {
      nextEventTick = frameCounter + 70;
      playSoundAlt(9);
    }

  }

  public static void vibrate() {
    try {
      // Vibrates for 80 milliseconds; failures, for example when canvas is unset, are ignored.
      Display.getDisplay(canvas.midlet).vibrate(80);
    } catch (Exception e) {
    }

  }

  /**
   * Drops the cached graphics references so they are obtained again before the next draw.
   */
  public static void releaseAll() {
    screenGraphics = null;
    directGraphics = null;
    graphics3D = null;
    TileModel.releaseStates();
  }
}
