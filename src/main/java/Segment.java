// A line through points (x, y, z triples) of a goal net
public final class Segment extends BoundedMesh {
  private boolean closed;
  private int color;

  public Segment(short[] coords, boolean closed, int color) {
    super(coords);
    this.closed = closed;
    this.color = color;
    this.layer = 1;
  }

  public final void step() {
    drawPolyline(coords, 0, triangleCount, 3, closed, color);
  }

  // joins count points read every stride shorts from start
  static void drawPolyline(short[] points, int start, int count, int stride, boolean closed, int color) {
    screenGraphics.setColor(color);
    int firstX = 0, firstY = 0, lastX = 0, lastY = 0;
    boolean first = false, last = false;
    for (int i = 0; i < count; i++) {
      int p = start + i * stride;
      // project leaves the screen point in projX and projY. A stretch is drawn only when both of
      // its ends are seen.
      boolean seen = project(points[p], points[p + 1], points[p + 2]);
      if (seen && last) {
        screenGraphics.drawLine(lastX, lastY, projX, projY);
      }
      if (i == 0) {
        firstX = projX;
        firstY = projY;
        first = seen;
      }
      last = seen;
      lastX = projX;
      lastY = projY;
    }
    // The closing stretch needs both the first and the last point to be seen.
    if (closed && first && last) {
      screenGraphics.drawLine(lastX, lastY, firstX, firstY);
    }
  }
}
