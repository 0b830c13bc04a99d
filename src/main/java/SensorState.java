// The ball: at the feet of its holder or flying, bouncing and rolling
public final class SensorState extends ShapedRing {
  static final int NONE = 0, GOAL = 1, TOUCH_LINE = 2, GOAL_LINE = 3, POST = 4;
  // what the last frame of flight did: NONE, GOAL, TOUCH_LINE, GOAL_LINE or POST
  int event;
  float speed;
  float altitude;
  boolean inPlay;
  Token lastToucher;
  Token holder;
  // struck at goal by a shot, until it is next released
  boolean shot;
  // the end of the pitch (+1 or -1) the ball last left or went in at
  int end;

  public SensorState() {
    super(0, 22.0F);
  }

  // the ball at rest on the centre spot
  public final void reset() {
    holder = null;
    posX = posY = posZ = altitude = 0.0F;
    velX = velY = velZ = 0.0F;
  }

  public final boolean isFinished() {
    // The ball is finished when it is loose, on the ground and moving slower than 1 per frame
    // across.
    return holder == null && velX * velX + velZ * velZ < 1.0F && posY == 0.0F;
  }

  public final void setState(int state) {
    inPlay = state != 0;
  }

  public final void tick() {
    event = update();
  }

  public final void take(Token token) {
    // a first touch leaves the ball open to a tackle for a moment
    token.looseTouch = 10.0F;
    holder = token;
    lastToucher = token;
    velX = velY = velZ = 0.0F;
    posY = altitude = 0.0F;
  }

  public final void release(Token token) {
    holder = null;
    lastToucher = token;
    // Every release ends a shot, so the shot flag only lives from the strike to the next touch.
    shot = false;
  }

  // strikes the ball from the token's feet towards (x, z); loft lifts it, power 0 rolls it to arrive there
  public final void kickTowards(Token token, float x, float z, float loft, float power) {
    release(token);
    float dx = x - posX, dz = z - posZ;
    // The floor of 1 avoids dividing by zero when the target is at the ball.
    float d = Math.max((float)Math.sqrt(dx * dx + dz * dz), 1.0F);
    // A rolled ball gets a speed of a fortieth of the distance, kept between 12 and 50. A target
    // 1000 away gives 25.
    float v = power > 0.0F ? power : Math.min(Math.max(d / 40.0F, 12.0F), 50.0F);
    velX = dx / d * v;
    velZ = dz / d * v;
    velY = loft * v;
    token.firing = false;
  }

  private int update() {
    if (holder != null) {
      return NONE;
    }
    posX += velX;
    posY += velY;
    posZ += velZ;
    if (posY > 0.0F) {
      // Gravity takes 1.6 per frame while the ball is in the air.
      velY -= 1.6F;
    } else {
      posY = 0.0F;
      // A landing faster than 3 bounces at half speed. Otherwise the ball rolls and loses 2.5
      // percent per frame.
      if (velY < -3.0F) {
        velY = -velY * 0.5F;
      } else {
        velY = 0.0F;
        velX *= 0.975F;
        velZ *= 0.975F;
      }
    }
    altitude = posY;
    // Speed is doubled; the thresholds of 20 elsewhere are on this scale.
    speed = (float)Math.sqrt(velX * velX + velY * velY + velZ * velZ) * 2.0F;
    if (Math.abs(posZ) >= 4016.0F) {
      end = posZ > 0.0F ? 1 : -1;
      float ax = Math.abs(posX);
      // The posts stand at |x| 346 to 386 up to a height of 264, and the bar spans 234 to 264.
      // This is tested before the goal, so touching the frame never counts as a goal.
      if (ax > 346.0F && ax < 386.0F && posY < 264.0F || ax < 366.0F && posY > 234.0F && posY < 264.0F) {
        // off the post or the bar, back into play
        posZ = end * 4015.0F;
        velZ = -velZ * 0.6F;
        return POST;
      }
      if (ax < 366.0F && posY < 244.0F) {
        return GOAL;
      }
      return GOAL_LINE;
    }
    if (Math.abs(posX) > 2516.0F) {
      return TOUCH_LINE;
    }
    return NONE;
  }

  // the ball's shadow on the grass and the ball as high above it as it flies
  public final void step() {
    if (project(posX, 0.0F, posZ)) {
      applyScale(projScale);
      draw(projX, projY, 0, false);
      drawShape(8, project(posX, posY, posZ) ? brush.y - projY : 0);
    }
  }
}
