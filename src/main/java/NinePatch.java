/**
 * Prerenders a framed panel, a two-color gradient with an optional centered caption and underline,
 * into offscreen canvases. One constructor renders the whole panel into a single canvas. The other
 * leaves out a rectangular hole and splits the rest into up to four strips. Each strip gets its
 * own canvas, and its source offset and size are kept in the parallel srcX, srcY, regionW and
 * regionH arrays, with regionCount saying how many are filled.
 */
public final class NinePatch extends GameUtils {
int x;
int y;
int width;
int height;
int regionCount;
OffscreenCanvas[] surfaces;
int[] srcX;
int[] srcY;
private int[] regionW;
private int[] regionH;

public static void drawFrame(int x, int y, int width, int height, byte[] caption, int captionWidth, int colorTop, int colorBottom, Object target)
{
 int centerX = x + (width >> 1);

 drawGradient(target, x, y, width, height, new int[]{ colorTop, colorBottom }, new int[]{ 1, 1 }, new int[]{ 600, 1024 }, true);
 if (caption != null)
 {
  thirdFont.drawWithImage(caption, centerX, y + 8, 17, false, target, 0);
  // The underline sits 30 pixels below the top, spans captionWidth and is centered on centerX.
  drawDefaultGradient(target, centerX - (captionWidth >> 1), y + 30, captionWidth, 1);
 }
}

public NinePatch(int panelWidth, int panelHeight, byte[] title, int titleWidth, int bgColor, int borderColor)
{
regionCount = 1;
surfaces = new OffscreenCanvas[4];
this.srcX = new int[4];
this.srcY = new int[4];
this.regionW = new int[4];
this.regionH = new int[4];
  x = 0;
  y = 0;
  srcX[0] = 0;
  srcY[0] = 0;
  regionW[0] = panelWidth;
  width = panelWidth;
  regionH[0] = panelHeight;
  height = panelHeight;
  surfaces[0] = OffscreenCanvas.create(width, height);
  drawFrame(0, 0, width, height, title, titleWidth, bgColor, borderColor, surfaces[0].getGraphics());
}

public NinePatch(int x, int y, int panelWidth, int panelHeight, byte[] title, int titleWidth, int bgColor, int borderColor,
          int holeX, int holeY, int holeWidth, int holeHeight)
{
surfaces = new OffscreenCanvas[4];
this.srcX = new int[4];
this.srcY = new int[4];
this.regionW = new int[4];
this.regionH = new int[4];
this.x = x;
this.y = y;
this.width = panelWidth;
this.height = panelHeight;
regionCount = 0;
// After these subtractions, panelHeight is the space below the hole and panelWidth the space to
// its right; zero or less means no strip there.
int middleY = (holeY + holeHeight);
panelHeight -= middleY;
int middleWidth = (holeX + holeWidth);
panelWidth -= middleWidth;
// Example: a 100x80 panel with a 50x40 hole at 20,10 gives top 0,0 100x10, bottom 0,50 100x30,
// left 0,10 20x40 and right 70,10 30x40.
if (holeY > 0)
{
 int regionIndex = regionCount;
 srcX[regionIndex] = 0;
 srcY[regionIndex] = 0;
 regionW[regionIndex] = width;
 regionH[regionCount++] = holeY;
}
if (panelHeight > 0)
{
 int regionIndex = regionCount;
 srcX[regionIndex] = 0;
 srcY[regionIndex] = middleY;
 regionW[regionIndex] = width;
 regionH[regionCount++] = panelHeight;
}
if (holeX > 0)
{
 int regionIndex = regionCount;
 srcX[regionIndex] = 0;
 srcY[regionIndex] = holeY;
 regionW[regionIndex] = holeX;
 regionH[regionCount++] = holeHeight;
}
if (panelWidth > 0)
{
 int regionIndex = regionCount;
 srcX[regionIndex] = middleWidth;
 srcY[regionIndex] = holeY;
 regionW[regionIndex] = panelWidth;
 regionH[regionCount++] = holeHeight;
}
for (int i = 0; i < regionCount; i++)
{
 surfaces[i] = OffscreenCanvas.create(regionW[i], regionH[i]);
 // Shifting the whole frame by the region's source offset leaves each canvas holding just its
 // slice of the panel.
 drawFrame(-srcX[i], -srcY[i], width, height, title, titleWidth, bgColor, borderColor, surfaces[i].getGraphics());
}
}
}
