// A side in a match: its club, its eleven on the pitch, its goals and stats, and how its AI plays
public final class Player extends GameUtils {
  // players in each outfield line, by formation (the order of GameScreen2.setupFormation)
  private static final byte[][] formations = {{4, 3, 3}, {4, 5, 1}, {3, 4, 3}, {3, 5, 2}, {5, 4, 1}, {5, 2, 3}, {4, 2, 4}, {5, 3, 2}, {4, 4, 2}};
  static GameModel model;
  int index;
  Player partner;
  Layout team;
  Layout layout;
  int state;
  Team counter = new Team();
  ObjectRegistry registry = new ObjectRegistry();
  Token[] tokens;
  int count;
  int[] levels;
  int tier;
  boolean hasInput;
  int zone;
  int passesLeft;
  int facingSign;
  int roleId;

  public Player(int index, Layout club, boolean hasInput) {
    this.index = index;
    this.team = this.layout = club;
    this.hasInput = hasInput;
    this.tier = club.tier;
    // Side 0 attacks towards positive z and the other side towards negative z.
    this.facingSign = index == 0 ? 1 : -1;
    this.count = 11;
    this.tokens = new Token[count];
    this.levels = new int[count];
  }

  // the eleven of the line-up on the pitch
  final void lineUp(int kit) {
    for (int i = 0; i < count; i++) {
      Header header = team.getMember(i);
      tokens[i] = new AiController(header, 0, kit, this, partner, i);
      ControlNode.allNodes.addElement(tokens[i]);
      // The level is 1 plus one for every 60 skill points, so a skill total of 130 gives level 3.
      levels[i] = 1 + header.skillTotal() / 60;
    }
    placeHomes();
  }

  // each player's place in the club's formation, in the own half
  final void placeHomes() {
    // There is one x, y pair for each of the eleven.
    short[] places = new short[22];
    computeLayout(count, layout.formation, 3, places, 1.0F);
    for (int i = 0; i < count; i++) {
      tokens[i].homeX = places[i << 1] * 30 * facingSign;
      // Layout y maps to depth, so goal-side y 100 gives 3600 and the three lines at 30, -20 and
      // -70 give 2410, 1560 and 710. All of them fall in the own half.
      tokens[i].homeZ = -facingSign * (200 + (places[(i << 1) + 1] + 100) * 17);
    }
  }

  public final float randomRange(float from, float to) {
    // The masked value runs from 0 to 65535, so both ends of the range can come out.
    return from + (to - from) * (random.nextInt() & 0xffff) / 65535.0F;
  }

  // the best teammate to pass to: far up the pitch and free; turn allows passes backwards too
  public final Token pickTarget(Token token, float turn) {
    Token best = null;
    float bestScore = 0.0F;
    // The loop starts at 1 to skip the goalkeeper.
    for (int i = 1; i < count; i++) {
      Token mate = tokens[i];
      float ahead = (mate.posZ - token.posZ) * facingSign;
      Token marker = mate.enemyWithin(400.0F, false);
      if (mate != token && (ahead > 0.0F || turn > 0.0F) && marker == null) {
        // The 3000 lifts backward passes above the initial zero. A mate more than about 3000
        // behind is never picked, and the result is null when no one is free.
        float score = ahead + 3000.0F + randomRange(0, 300);
        if (score > bestScore) {
          bestScore = score;
          best = mate;
        }
      }
    }
    return best;
  }

  // places count players (goalkeeper first, then the formation's lines) around (0, 0): x across, y down to the own goal
  public static void computeLayout(int count, int formation, int lines, short[] places, float scale) {
    byte[] rows = formations[formation];
    places[0] = 0;
    places[1] = (short)(100 * scale);
    int k = 2;
    for (int line = 0; line < lines; line++) {
      int inLine = rows[line];
      // Lines are evenly spaced down from the goal. With three lines y is 30, -20 and -70.
      int y = 100 - (line + 1) * 200 / (lines + 1) - 20;
      // Placing stops after count players, whatever the formation's line sizes add up to.
      for (int i = 0; i < inLine && k < count << 1; i++) {
        // A line of four gets x values of -53, -18, 17 and 52, after integer division.
        places[k++] = (short)((-70 + 140 * (2 * i + 1) / (2 * inLine)) * scale);
        places[k++] = (short)(y * scale);
      }
    }
  }

  // who does what this frame, by where the ball is and who has it
  final void update() {
    SensorState ball = model.ball;
    Token holder = ball.holder;
    boolean ours = holder != null && holder.side == this;
    // This must run before roleId is overwritten below, while it still holds last frame's value. A
    // 1 there means the ball has just been won back.
    if (ours && roleId == 1) {
      // the ball won back: the passes to play before going forward
      passesLeft = 1 + (tier >> 1);
    }
    roleId = holder != null && !ours ? 1 : 0;
    // The zone is 0 at the own goal line and about 401 at the far one.
    zone = (int)((ball.posZ * facingSign + 4016) / 20);
    Token nearest = nearestTo(ball.posX, ball.posZ);
    for (int i = 0; i < count; i++) {
      Token token = tokens[i];
      if (token == model.state.selectedToken) {
        continue;
      }
      token.prepare();
      // The order sets priority: stunned first, then the goalkeeper, the holder, support runs and
      // the man nearest the ball.
      if (token.stunTicks > 0) {
        token.updateEvade();
      } else if (i == 0) {
        keepGoal(token, ball);
      } else if (token == holder) {
        token.updateTarget();
        token.updateEngage();
      } else if (ours) {
        token.updateAttack();
      } else if (token == nearest && holder != null) {
        token.targetX = holder.posX;
        token.targetZ = holder.posZ;
        token.updateEngage();
      } else if (token == nearest) {
        token.updateRetreat();
      } else if (holder != null) {
        token.updatePatrol();
      } else {
        token.updateIdle();
      }
    }
  }

  // the goalkeeper stays on his line between the ball and the goal, holds what comes near him and then plays it out
  private void keepGoal(Token keeper, SensorState ball) {
    if (ball.holder == keeper) {
      keeper.finishTick();
      // The keeper holds the ball for 30 frames, then passes if he has a target and otherwise
      // plays a long ball.
      if (keeper.tickCount > 30) {
        keeper.startAction(keeper.aimTarget != null ? 0 : 2);
      }
      return;
    }
    // His line is 66 units inside the goal line at 4016.
    float goalZ = -facingSign * 3950;
    // He shifts 15 percent of the ball's x and steps out a tenth of its distance, each capped at
    // 300.
    keeper.runTo(1.0F, Math.max(Math.min(ball.posX * 0.15F, 300.0F), -300.0F), goalZ + facingSign * Math.min(Math.abs(ball.posZ - goalZ) * 0.1F, 300.0F), false, false, 0);
    // His reach grows 10 per tier. He ignores a ball he just struck unless it has slowed below 20.
    if (keeper.distance < 120.0F + tier * 10 && ball.altitude < 260.0F && ball.holder == null && (ball.lastToucher != keeper || ball.speed < 20.0F)) {
      if (ball.shot && ball.lastToucher.side != this) {
        // A saved shot counts as on target for the shooting side.
        ++partner.registry.onTarget;
        playSoundAlt(6);
      }
      ball.take(keeper);
      keeper.aimTarget = pickTarget(keeper, 1.0F);
      keeper.firing = false;
    }
  }

  final Token nearestTo(float x, float z) {
    Token best = null;
    float bestDistance = Float.MAX_VALUE;
    // The goalkeeper is skipped. The result is null when every outfield player is stunned or is
    // the one who just struck a fast ball.
    for (int i = 1; i < count; i++) {
      Token t = tokens[i];
      float dx = t.posX - x, dz = t.posZ - z;
      float d = dx * dx + dz * dz;
      if (d < bestDistance && t.stunTicks == 0 && (t != model.ball.lastToucher || model.ball.speed < 20.0F)) {
        bestDistance = d;
        best = t;
      }
    }
    return best;
  }
}
