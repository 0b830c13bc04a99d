// A filled quad (four x, y, z corners) of a goal frame
public final class Patch extends BoundedMesh {
  private int color;

  public Patch(short[] quad, int color) {
    super(quad);
    this.color = color;
    this.layer = 1;
  }

  public final void step() {
    int[] xs = new int[4], ys = new int[4];
    for (int i = 0; i < 4; i++) {
      // If any corner is behind or too near the camera, the whole quad is skipped rather than
      // clipped.
      if (!project(coords[i * 3], coords[i * 3 + 1], coords[i * 3 + 2])) {
        return;
      }
      xs[i] = projX;
      ys[i] = projY;
    }
    screenGraphics.setColor(color);
    // Splits the quad on diagonal 0-2 into triangles 0-1-2 and 0-2-3, so corners must run in order
    // round the edge.
    screenGraphics.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
    screenGraphics.fillTriangle(xs[0], ys[0], xs[2], ys[2], xs[3], ys[3]);
  }
}
