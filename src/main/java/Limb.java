// A net panel between four corners (x, y, z each; corners 0-1 and 2-3 are opposite edges), drawn as a grid
public final class Limb extends BoundedMesh {
  private int color;
  private int spans;
  private int spanOffset;
  /**
   * Scratch for one grid line: start x, y, z at 0-2, end at 3-5.
   */
  private short[] line = new short[6];

  public Limb(short[] corners, int color, int spans, int spanOffset) {
    super(corners);
    this.color = color;
    this.spans = spans;
    this.spanOffset = spanOffset;
    this.layer = 1;
  }

  public final void step() {
    // Runs spans+1 times so both edges are drawn; spans (and spanOffset below) must not be 0, as
    // lerp divides by it.
    for (int i = 0; i <= spans; i++) {
      lerp(0, 3, i, spans, 0);
      lerp(6, 9, i, spans, 3);
      Segment.drawPolyline(line, 0, 2, 3, false, color);
    }
    for (int i = 0; i <= spanOffset; i++) {
      lerp(0, 6, i, spanOffset, 0);
      lerp(3, 9, i, spanOffset, 3);
      Segment.drawPolyline(line, 0, 2, 3, false, color);
    }
  }

  private void lerp(int from, int to, int step, int steps, int into) {
    for (int k = 0; k < 3; k++) {
      // Multiplies before dividing: 0 to 100 with steps 4 gives 25 at step 1.
      line[into + k] = (short)(coords[from + k] + (coords[to + k] - coords[from + k]) * step / steps);
    }
  }
}
