// The shot effect: rings around a point whose value swings between from and to; it drives the effect bar
public final class Font extends Listener {
  boolean active = true;
  float value;
  float from;
  float to;
  private int radius;
  private int frames;
  private int rings;
  private int[] colors;
  private int frame;

  public Font(float x, float y, float z, int radius, int frames, int rings, int color1, int color2, int color3, float from, float to) {
    this.posX = x;
    this.posY = y;
    this.posZ = z;
    this.radius = radius;
    this.frames = frames;
    this.rings = rings;
    this.colors = new int[] {color1, color2, color3};
    this.from = from;
    this.to = to;
    this.value = from;
  }

  // the value swings from from to to and back, a step a frame
  public final void update() {
    int phase = frame++ % (frames << 1);
    value = from + (to - from) * (phase < frames ? phase : (frames << 1) - phase) / frames;
  }

  public final void step() {
    if (active && project(posX, posY, posZ)) {
      for (int i = 0; i < rings; i++) {
        int r = (int)((radius * (i + 1) / rings) * projScale * (value - from) / (to - from));
        screenGraphics.setColor(colors[i % colors.length]);
        screenGraphics.drawArc(projX - r, projY - r, r << 1, r << 1, 0, 360);
      }
    }
  }
}
