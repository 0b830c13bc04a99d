/*
 * Checks the game's drawing helpers against the running emulator: angles from vector components,
 * bitmap text drawn into an offscreen canvas, clip rectangle arithmetic, width-limited text
 * wrapping, sprite frames built from a resource, and trail movement and drawing. All tests except
 * the clip test call Emulator.start first, so the game's fonts, texts and resources are loaded.
 * The tests read and write GameUtils' static state, and the trail test swaps screenGraphics only
 * for its own draw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawingTest {

  @Test
  public void anglesComeFromTheTableInEveryQuadrant() throws Exception {
    Emulator.start();
    // Each case is {x, y, expected degrees}, with negative y pointing up: (1, -1) gives 45 and (0,
    // 1) gives 270. The last case, (2, 1), expects 360 - 26.57 = 333.43. The 0.1 tolerance allows
    // for an approximated angle.
    float[][] cases = {{1, 0, 0}, {1, -1, 45}, {0, -1, 90}, {-1, -1, 135}, {-1, 0, 180}, {-1, 1, 225}, {0, 1, 270}, {2, 1, 333.43F}};
    for (int i = 0; i < cases.length; i++) {
      assertEquals(cases[i][2], GameUtils.normalizeAngle(GameUtils.angleOf(cases[i][0], cases[i][1])), 0.1F);
    }
  }

  @Test
  public void textDrawnIntoAPainterComesOutWhole() throws Exception {
    Emulator.start();
    OffscreenCanvas canvas = OffscreenCanvas.create(60, 24);
    Painter painter = canvas.getPainter();
    painter.resetAndSetClip(0, 0, 60, 24);
    // Two rows of five glyphs, the second starting at y 12; the rows differ only in the boolean
    // argument.
    GameUtils.mainFont.drawWithImage("MMMMM".getBytes(), 0, 0, 20, true, painter, 0);
    GameUtils.mainFont.drawWithImage("WWWWW".getBytes(), 0, 12, 20, false, painter, 0);
    // Each glyph is checked in a 7x12 cell: glyph g of row r spans x 7g..7g+6 and y 12r..12r+11,
    // and must have more than 10 non-zero pixels.
    for (int row = 0; row < 2; row++) {
      for (int glyph = 0; glyph < 5; glyph++) {
        int inked = 0;
        for (int y = row * 12; y < row * 12 + 12; y++) {
          for (int x = glyph * 7; x < glyph * 7 + 7; x++) {
            inked += canvas.pixels[y * 60 + x] != 0 ? 1 : 0;
          }
        }
        assertTrue("glyph " + glyph + " of row " + row + " is drawn", inked > 10);
      }
    }
    // Pixel 59 is the top-right corner of the first row, well past the 35 pixels the five glyphs
    // take.
    assertEquals("nothing past the text", 0, canvas.pixels[59]);
    // The sheet starts at 'a' with widths 2, 3, 4, 5, so "abc" measures 2 + 3 + 4 = 9. That only
    // holds if bytes are offset by the first character.
    BitmapFont lower = new BitmapFont(new Image[] {Image.createImage(12, 12)}, 'a', new byte[] {2, 3, 4, 5}, 12, 7.0F);
    assertEquals("glyphs counted from the sheet's own first character", 9, lower.getWidth("abc".getBytes()));
  }

  @Test
  public void clipRectsGrowIntersectAndEmpty() {
    ClipRect rect = new ClipRect();
    rect.reset();
    // Arguments are left, top, right, bottom, and add forms the union: (10,10,20,20) plus
    // (0,15,5,30) gives left 0, bottom 30.
    rect.add(10, 10, 20, 20);
    rect.add(0, 15, 5, 30);
    assertEquals(0, rect.left);
    assertEquals(30, rect.bottom);
    rect.intersect(new ClipRect(15, 0, 40, 12));
    assertEquals(15, rect.left);
    assertEquals(12, rect.bottom);
    // The region lies wholly outside the rectangle, and the result must collapse to zero width and
    // height rather than go negative.
    rect.clipTo(100, 100, 120, 120);
    assertTrue(rect.right - rect.left == 0 && rect.bottom - rect.top == 0);
  }

  @Test
  public void helpTextsWrapToTheirWidth() throws Exception {
    Emulator.start();
    // Joining the lines with single spaces must give back text 128 exactly, so wrapping may only
    // break at spaces and must drop the breaking space.
    byte[][] lines = GameUtils.wrapTextById(128, GameUtils.mainFont, 170);
    assertTrue(lines.length > 1);
    StringBuffer joined = new StringBuffer();
    for (int i = 0; i < lines.length; i++) {
      assertTrue(GameUtils.mainFont.getWidth(lines[i]) <= 170);
      joined.append(i > 0 ? " " : "").append(new String(lines[i]));
    }
    assertEquals(new String(GameUtils.getText(128)), joined.toString());
    // Command {1, 128} wraps text 128 at the given width 100; drain()[0] holds the lines, and the
    // narrower width must need more of them.
    RichText.runCommands(new short[] {1, 128}, 100);
    byte[][] narrow = (byte[][])RichText.drain()[0];
    assertTrue(narrow.length > lines.length);
    for (int i = 0; i < narrow.length; i++) {
      assertTrue(GameUtils.mainFont.getWidth(narrow[i]) <= 100);
    }
  }

  @Test
  public void loadingFramesAreBuiltFromThePackedPngData() throws Exception {
    Emulator.start();
    DataInputStream input = new DataInputStream(GameUtils.openResource("loading.bin"));
    // The leading unsigned short is skipped before the typed data and level data are read in
    // order.
    input.readUnsignedShort();
    GameUtils.readTyped(0, 0, input);
    GameUtils.loadLevelData(input);
    int[] centre = new int[GameUtils.levelCount], corner = new int[1];
    for (int i = 0; i < centre.length; i++) {
      Image frame = GameUtils.getSpriteImage(0, i);
      int[] pixel = new int[1];
      frame.getRGB(pixel, 0, 1, 5, 5, 1, 1);
      // The green channel of pixel (5, 5) is recorded per frame, so the frames can be compared
      // once all are read.
      centre[i] = pixel[0] & 0xff00;
      frame.getRGB(corner, 0, 1, 0, 0, 1, 1);
      assertEquals("transparent around the dot", 0, corner[0] >>> 24);
    }
    GameUtils.clearLevelData();
    // Green at the centre must rise from the first frame to the last.
    assertTrue(centre.length > 1 && centre[0] < centre[centre.length - 1]);
  }

  @Test
  public void trailMovesWithItsScene() throws Exception {
    Emulator.start();
    Scene scene = new Scene();
    TrailRenderer trail = new TrailRenderer(scene);
    trail.setPosition(0, 0, 0, 0);
    // With a time step of 0.5 and a speed of 0.25, one update is expected to put X at 50, midway
    // to 100, and Z at 0.5.
    trail.startMove(0, 100, 0, 0, -200, 1);
    scene.timeStep = 0.5F;
    scene.speed = 0.25F;
    scene.running = true;
    trail.update();
    assertEquals(50.0F, trail.posX, 0.5F);
    assertEquals(0.0F, trail.posY, 0.5F);
    assertEquals(0.5F, trail.posZ, 0.01F);
    Image image = Image.createImage(240, 320);
    // draw() paints through GameUtils.screenGraphics, so an image's Graphics is swapped in to make
    // the result readable. The old value goes back afterwards for the other tests.
    Graphics screen = GameUtils.screenGraphics;
    GameUtils.screenGraphics = image.getGraphics();
    // A black background means any blue found later can only come from the trail.
    GameUtils.screenGraphics.setColor(0);
    GameUtils.screenGraphics.fillRect(0, 0, 240, 320);
    trail.vertical = true;
    trail.setPosition(101, 60, 0, 200);
    trail.setTouch(100, 150);
    trail.draw();
    GameUtils.screenGraphics = screen;
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, 100, 124, 1, 1);
    // Row 124 lies between the trail's start at y 60 and the touch at y 150.
    assertTrue("a touched vertical trail is drawn down to the touch", (pixel[0] & 0xff) > 0);
  }
}
