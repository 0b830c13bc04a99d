// A footballer on the pitch (x across, z along, y up). The match moves him towards a target at his
// throttle; the AiController picks targets and actions for every player the user does not move.
public abstract class Token extends ShapedRing {
  // kit colours: entry 0 is the outline, then six parts (shirt, sleeves, shorts, socks, trim, shoes) a kit
  static int[] offsets = {0x000000,
      0xd01010, 0xd01010, 0xffffff, 0xd01010, 0xffffff, 0x202020,
      0x1040c0, 0x1040c0, 0x1040c0, 0xffffff, 0xffffff, 0x202020,
      0xf0f0f0, 0xf0f0f0, 0x202020, 0xf0f0f0, 0x202020, 0x202020,
      0x20a040, 0xffffff, 0x20a040, 0x20a040, 0xffffff, 0x202020,
      0xf0d020, 0xf0d020, 0x202060, 0xf0d020, 0x202060, 0x202020,
      0x202020, 0xf08020, 0x202020, 0x202020, 0xf08020, 0x202020,
      0x8020a0, 0x8020a0, 0xffffff, 0x8020a0, 0xffffff, 0x202020,
      0x40c0f0, 0x40c0f0, 0xffffff, 0x40c0f0, 0xffffff, 0x202020};
  // pressing behaviour by tier, how far up the side is and how long the duel lasts: 0 goal side, 1-2 press, 3 close in (as it drags on)
  static byte[][][] bandTable = {
      {{3, 3, 0, 0, 3, 3, 0, 3}, {3, 0, 0, 3, 3, 0, 0, 3}, {0, 0, 3, 3, 0, 0, 3, 3}, {0, 3, 3, 0, 0, 3, 3, 3}},
      {{3, 1, 1, 0, 3, 1, 1, 3}, {1, 1, 0, 3, 1, 1, 0, 3}, {1, 0, 3, 1, 1, 0, 3, 3}, {0, 3, 1, 1, 0, 3, 1, 3}},
      {{1, 1, 2, 0, 1, 1, 2, 3}, {1, 2, 2, 0, 1, 2, 2, 3}, {2, 2, 1, 0, 2, 2, 1, 3}, {2, 1, 0, 2, 2, 1, 0, 3}},
      {{2, 2, 1, 1, 2, 2, 3, 3}, {2, 2, 2, 1, 2, 2, 2, 3}, {2, 3, 2, 2, 2, 3, 2, 3}, {3, 2, 2, 2, 3, 2, 2, 3}},
      {{2, 2, 2, 2, 3, 2, 2, 3}, {2, 2, 2, 3, 2, 2, 2, 3}, {2, 2, 3, 2, 2, 3, 2, 3}, {2, 3, 2, 2, 3, 2, 2, 3}}};
  static float[] tackleScale = {0.6F, 0.8F, 1.0F, 1.2F, 1.4F};
  // by stance (0 standing, 1 running or on the ball) and sixteenth of the pitch ahead: may a defender go for the ball
  static boolean[][] laneTable = {
      {false, false, false, false, false, false, false, false, false, false, false, false, true, true, true, true},
      {false, false, false, false, false, false, false, false, false, false, true, true, true, true, true, true}};
  // by role level: frames on the ball before a decision, and the distance to goal that tempts a decision
  static int[] limitTable = {20, 40, 30, 20};
  static float[] minRangeTable = {0.0F, 1200.0F, 1800.0F, 2600.0F};
  /**
   * This is the base run per frame at full throttle, before pace is applied.
   */
  static final float maxSpeed = 30.0F;

  Player side;
  Player opponents;
  SensorState ball;
  GameScreen hud;
  Header header;
  Role profile;
  int index;
  int kit;
  float homeX;
  float homeZ;
  float targetX;
  float targetZ;
  float throttle;
  float speed;
  float heading;
  float distance;
  float dangerDist = 1400.0F;
  // how open his first touch leaves the ball, frames that wear off
  float looseTouch;
  // 1 running or on the ball, 0 standing without it
  int stance;
  int mode;
  int subState;
  int aiState;
  int stunTicks;
  int tickCount;
  int charge;
  // sideways aim the user gives a shot with the effect bar
  float curl;
  int now;
  int tacklePower;
  private int cooldownUntil;
  private int nextTackle;
  boolean firing;
  Token aimTarget;
  Token chaseTarget;

  public Token(Header member, int modelIndex, int kit, Player side, Player opponents, int index) {
    super(modelIndex, 60.0F);
    this.header = member;
    this.kit = kit;
    this.side = side;
    this.opponents = opponents;
    this.index = index;
    // The low two bits of the position pick one of the four roles.
    this.profile = Role.roles[member.position & 3];
    // This is 4 plus a quarter of the shooting stat, so 80 gives 24.
    this.tacklePower = 4 + (member.shooting >> 2);
    this.ball = Player.model.ball;
    this.hud = Player.model.screen;
  }

  public abstract void updateAttack();

  public abstract void updateEngage();

  public abstract void updateRetreat();

  public abstract void updateEvade();

  public abstract void updateTarget();

  public abstract void updateIdle();

  public abstract void updatePatrol();

  // the physics of a frame: run towards the target at the throttle, the ball at the feet of its holder
  public final void tick() {
    // A stunned player neither moves nor carries the ball until the count runs out.
    if (stunTicks > 0) {
      --stunTicks;
      speed = 0.0F;
      stance = 0;
      return;
    }
    float dx = targetX - posX, dz = targetZ - posZ;
    float gap = (float)Math.sqrt(dx * dx + dz * dz);
    // Capping at the gap stops him on the target without overshooting. Pace 50 at full throttle
    // gives 39 per frame.
    float wanted = Math.min(throttle * maxSpeed * (0.8F + header.pace * 0.01F), gap);
    // He speeds up by at most 3 and slows by at most 6 per frame.
    speed += Math.max(Math.min(wanted - speed, 3.0F), -6.0F);
    if (gap > 1.0F && speed > 0.0F) {
      heading = angleOf(dx, -dz);
      posX += dx / gap * speed;
      posZ += dz / gap * speed;
    }
    stance = speed > 4.0F || ball.holder == this ? 1 : 0;
    looseTouch = Math.max(looseTouch - 1.0F, 0.0F);
    if (ball.holder == this) {
      // This converts degrees to radians; the ball sits 40 units ahead of him.
      float rad = heading * 0.017453292F;
      ball.posX = posX + (float)Math.cos(rad) * 40.0F;
      ball.posZ = posZ + (float)Math.sin(rad) * 40.0F;
      if (Math.abs(ball.posX) > 2516.0F || Math.abs(ball.posZ) > 4016.0F) {
        // carried over a line: it goes out of play
        ball.release(this);
      }
    }
  }

  public final void reset() {
    posX = targetX = homeX;
    posZ = targetZ = homeZ;
    heading = side.facingSign > 0 ? 90.0F : 270.0F;
    speed = throttle = 0.0F;
    stunTicks = 0;
    firing = false;
    aimTarget = chaseTarget = null;
  }

  public final boolean isFinished() {
    float dx = targetX - posX, dz = targetZ - posZ;
    // He counts as arrived within 20 units of his target.
    return dx * dx + dz * dz < 400.0F;
  }

  public final void setState(int s) {
    mode = s;
  }

  final void setThrottle(float value) {
    throttle = value;
  }

  final void setCooldown(int millis) {
    // Milliseconds become frames at 50 each, so 1000 means 20 frames from now.
    cooldownUntil = now + millis / 50;
  }

  // the state of a frame: the distance to the ball, who holds it and how long this one has had it
  final void prepare() {
    now = frameCounter;
    float dx = ball.posX - posX, dz = ball.posZ - posZ;
    distance = (float)Math.sqrt(dx * dx + dz * dz);
    if (ball.holder == this) {
      subState = 1;
    } else {
      subState = stunTicks > 0 ? 2 : 0;
      // The count restarts whenever he lacks the ball, so it holds his unbroken frames on it.
      tickCount = 0;
    }
  }

  final void finishTick() {
    ++tickCount;
  }

  final void exitState() {
    chaseTarget = null;
    firing = false;
  }

  // settles on the ball: slows down and faces it
  final void updateBody() {
    targetX = ball.posX;
    targetZ = ball.posZ;
    throttle = Math.min(throttle, 0.5F);
    collect();
  }

  // takes the loose ball at his feet
  final void collect() {
    if (distance < 60.0F && canTake()) {
      ball.take(this);
    }
  }

  // a loose ball low enough, and not one he has just struck
  final boolean canTake() {
    // The height limit and the lastToucher test stop a player from catching his own fresh kick.
    return ball.holder == null && ball.altitude < 80.0F && stunTicks == 0 && (ball.lastToucher != this || ball.speed < 20.0F);
  }

  final float getHeading() {
    return heading;
  }

  // the angle to the centre of the goal this side attacks
  final float getTargetAngle() {
    return angleOf(-posX, -(side.facingSign * 4016 - posZ));
  }

  final float distanceSquared() {
    Token t = ball.holder;
    if (t == null) {
      // A loose ball counts as infinitely far, so comparisons treat nobody as near a holder.
      return Float.MAX_VALUE;
    }
    float dx = t.posX - posX, dz = t.posZ - posZ;
    return dx * dx + dz * dz;
  }

  final int pickOffset() {
    return (int)side.randomRange(-50, 50);
  }

  final byte[] messageFor(int textId, int id) {
    return appendText(textId + id * 4, header.name);
  }

  // back to the place in the side's shape, moved up behind the ball
  final void cruise(float value, int offset) {
    setThrottle(value);
    targetX = homeX + (ball.posX - homeX) * 0.25F;
    // With facingSign 1, home z -1500, ball z 2000 and offset 600, the target is -400. The clamp
    // keeps it inside the goal lines.
    targetZ = homeZ + (ball.posZ - side.facingSign * 1000) * 0.5F + offset * side.facingSign;
    targetZ = Math.max(Math.min(targetZ, 3900.0F), -3900.0F);
  }

  final void runTo(float value, float x, float z, boolean slow, boolean watch, int offset) {
    setThrottle(slow ? value * 0.7F : value);
    targetX = x + offset;
    targetZ = z;
    if (watch) {
      collect();
    }
  }

  // runs with the ball at the goal
  final void advance(float value) {
    setThrottle(value);
    // Each step aims him 20 percent closer to the middle.
    targetX = posX * 0.8F;
    targetZ = side.facingSign * 4016;
  }

  // runs with the ball at the given angle off the way to goal; the distance to goal, or -1 when an enemy blocks the way
  final float turnToward(float value, int angle) {
    setThrottle(value);
    // The angle is halved and mirrored by which flank he is on.
    float rad = (getTargetAngle() + (posX * side.facingSign > 0 ? angle : -angle) * 0.5F) * 0.017453292F;
    // The target x is kept 216 units inside the touch lines.
    targetX = Math.max(Math.min(posX + (float)Math.cos(rad) * 400.0F, 2300.0F), -2300.0F);
    targetZ = posZ + (float)Math.sin(rad) * 400.0F;
    float toGoal = Math.abs(side.facingSign * 4016 - posZ);
    return enemyWithin(300.0F, true) != null ? -1.0F : toGoal;
  }

  final boolean hasOpening() {
    return enemyWithin(700.0F, true) == null;
  }

  final boolean isFlanked() {
    return enemyWithin(250.0F, false) != null;
  }

  final boolean inStrikeZone() {
    return Math.abs(side.facingSign * 4016 - posZ) < 2000.0F && Math.abs(posX) < 1500.0F;
  }

  final boolean isCloseRange() {
    return distance < 150.0F;
  }

  final boolean inRange() {
    return distance < 900.0F;
  }

  // no enemy stands near the line from the ball to the goal
  final boolean hasClearShot() {
    float goalZ = side.facingSign * 4016;
    Token[] enemies = opponents.tokens;
    for (int i = 0; i < opponents.count; i++) {
      Token t = enemies[i];
      // This is the fraction of the way to the goal line. posX*(1-along) tracks the line from him
      // to the goal's centre.
      float along = (t.posZ - posZ) / (goalZ - posZ);
      if (along > 0.0F && along < 1.0F && Math.abs(t.posX - posX * (1.0F - along)) < 150.0F) {
        return false;
      }
    }
    return true;
  }

  // the nearest enemy within range, only those ahead towards the goal if ahead is set
  final Token enemyWithin(float range, boolean ahead) {
    Token found = null;
    float best = range * range;
    Token[] enemies = opponents.tokens;
    for (int i = 0; i < opponents.count; i++) {
      Token t = enemies[i];
      float dx = t.posX - posX, dz = t.posZ - posZ;
      float d = dx * dx + dz * dz;
      // Only enemies strictly inside the range are found. With ahead set, only those towards the
      // goal count.
      if (d < best && (!ahead || dz * side.facingSign > 0.0F)) {
        best = d;
        found = t;
      }
    }
    return found;
  }

  // goes for a loose ball near him
  final boolean canPursue() {
    if (ball.holder == null && distance < 300.0F && now >= cooldownUntil) {
      chaseTarget = null;
      runTo(1.0F, ball.posX, ball.posZ, false, true, 0);
      return true;
    }
    // An opposing holder is chased whatever his distance.
    if (ball.holder != null && ball.holder.side != side) {
      chaseTarget = ball.holder;
      runTo(1.0F, chaseTarget.posX, chaseTarget.posZ, false, false, 0);
      return true;
    }
    return false;
  }

  // wins the ball if it is loose at his feet, or tackles its holder
  final void engage(int power, int offsetX, int offsetZ) {
    runTo(1.0F, ball.posX + offsetX, ball.posZ + offsetZ, false, false, 0);
    if (ball.holder == null) {
      if (isCloseRange() && canTake()) {
        ball.take(this);
      }
    } else if (ball.holder.side != side && isCloseRange()) {
      tackle(power);
    }
  }

  // a tackle on the ball's holder: the stronger it is the likelier it wins the ball; a bad one is a foul
  final void tackle(int power) {
    Token holder = ball.holder;
    if (holder == null || now < nextTackle) {
      return;
    }
    // Only one tackle attempt is allowed every 20 frames.
    nextTackle = now + 20;
    // running with the ball protects it
    int defence = power + header.tackling / 2, control = holder.header.pace + (int)(holder.speed * 2.0F);
    // Power 20 and tackling 60 give a defence of 50. Against pace 50 at speed 10, a control of 70,
    // that is 50 chances in 120.
    if (randomChance(defence, defence + control)) {
      ball.release(this);
      ball.velX = (float)Math.cos(heading * 0.017453292F) * 12.0F;
      ball.velZ = (float)Math.sin(heading * 0.017453292F) * 12.0F;
      holder.stunTicks = 10;
      playSoundAlt(4);
    } else if (randomChance(power, 100)) {
      holder.stunTicks = 20;
      Player.model.foul(this, holder);
    }
  }

  // clears the ball up the pitch
  final void clearBall() {
    if (distance < 150.0F && (ball.holder == null || ball.holder == this)) {
      ball.kickTowards(this, posX * 0.5F, posZ + side.facingSign * 3000, 0.5F, 70.0F);
    }
  }

  // the holder's next move when he is not already striking the ball
  final boolean tryFire() {
    if (ball.holder != this) {
      return false;
    }
    // Firing set means the strike is already made, so it is consumed here.
    if (firing) {
      firing = false;
      return true;
    }
    // Each frame gives 80 plus charge in 1000 to shoot. A charge over 128 shoots past blockers.
    if (inStrikeZone() && (hasClearShot() || charge > 128) && randomChance(80 + charge, 1000)) {
      return startAction(1);
    }
    // He passes only after his role's frames on the ball.
    if (aimTarget != null && tickCount > limitTable[profile.level] && randomChance(60, 1000)) {
      boolean passed = startAction(0);
      releaseTarget();
      return passed;
    }
    advance(0.8F);
    return false;
  }

  // the user's side: the selected player is moved by the user; the others run into space
  final boolean tryPlayerAction() {
    if (Player.model.state.selectedToken == this) {
      return true;
    }
    // Teammates of the holder run 600 ahead of their shape.
    if (subState == 0 && ball.holder != null && ball.holder.side == side) {
      cruise(0.8F, 600);
    }
    return false;
  }

  // 0 passes to the aimed teammate, 1 shoots, 2 plays a long ball forward
  final boolean startAction(int action) {
    if (ball.holder != this) {
      return false;
    }
    switch (action) {
      case 0:
        if (aimTarget == null) {
          return false;
        }
        // The pass leads the receiver by six frames of his speed, and power 0 rolls it to arrive.
        ball.kickTowards(this, aimTarget.posX, aimTarget.posZ + aimTarget.speed * 6.0F * side.facingSign, 0.0F, 0.0F);
        ++side.registry.passes;
        break;
      case 1:
        // The spread scales with missing shooting: 100 is dead centre, 50 is ±300 and 0 is ±600. A
        // charge of 100 gives a loft of 0.13 and a power of 65.
        ball.kickTowards(this, side.randomRange(-300, 300) * (100 - header.shooting) / 50 + curl, side.facingSign * 4016, 0.05F + charge * 0.0008F, 55.0F + charge * 0.1F);
        ball.shot = true;
        ++side.registry.shots;
        playSoundAlt(4);
        break;
      default:
        ball.kickTowards(this, side.randomRange(-1500, 1500), posZ + side.facingSign * 2500, 0.4F, 60.0F);
        ++side.registry.longBalls;
        break;
    }
    // Any action spends the charge and the curl.
    charge = 0;
    curl = 0.0F;
    return true;
  }

  final void releaseTarget() {
    aimTarget = null;
  }

  // the player in his kit's frame, turned the way he runs, on his shadow; the selected one framed
  public final void step() {
    if (project(posX, 0.0F, posZ)) {
      applyScale(projScale);
      // Headings between 90 and 270 use the mirrored frame.
      draw(projX, projY, heading > 90.0F && heading < 270.0F ? 1 : 0, false);
      drawShape(kit, 0);
      if (Player.model.state.selectedToken == this) {
        screenGraphics.setColor(0xffff00);
        // The yellow frame spans twice the frame width, centred on him.
        screenGraphics.drawRect(projX - shape.frameWidth, projY - shape.frameHeight - 2, shape.frameWidth << 1, shape.frameHeight + 4);
      }
    }
  }
}
