/*
 * Runs one football match. The constructor loads sprite and match data, adds the ball, pitch
 * lines, pitch meshes and nets to the global node list, lines up both sides and sets a kick-off.
 * tick is called once a frame. While a restart counts down, only the nets animate. Otherwise tick
 * advances the clock, moves the user's player, updates both sides and their 11 tokens each, moves
 * the ball, and turns the ball's event into a goal or a restart. The GameTimer holds the half, the
 * clock and the pending restart shared by these steps.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A match: two sides, the ball, the clock and the restarts; the user moves the selected player of his side
public final class GameModel extends GameUtils {
  // frames of a half: 45 match minutes
  static final int halfFrames = 1800;
  static int dialogY;
  EntityList layerList;
  SensorState ball;
  Player[] players;
  int mode;
  int minute;
  GameTimer state;
  GameScreen screen;
  Layout layout;
  Skeleton[] nets = new Skeleton[2];
  /**
   * Frames that fire has been held with the ball; -1 when no shot is being charged.
   */
  private int fireFrames = -1;
  // the HUD pages shown in turn: scorers, the map, the selected player
  private static final int[] pages = {0, 1, 4};

  public GameModel(Layout home, Layout away, int userSide, Image[] icons, Image[] extraImages) {
    Player.model = this;
    layout = home;
    try {
      Sprites.load(0, "sprites.bin");
      loadLevelData(new DataInputStream(openResource("match.bin")));
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
    layerList = GameScreen2.createSession();
    ball = new SensorState();
    ball.layer = 1;
    ControlNode.allNodes.addElement(ball);
    markPitch();
    buildScene();
    players = new Player[] {new Player(0, home, userSide == 0), new Player(1, away, userSide == 1)};
    players[0].partner = players[1];
    players[1].partner = players[0];
    // When both clubs have the same home kit, the away side takes state 1, which makes it line up
    // in its away kit.
    if (home.homeKit == away.homeKit) {
      players[1].state = 1;
    }
    state = GameScreen2.createTimer();
    // A negative userSide leaves no user, so moveUser does nothing and no side takes key input.
    if (userSide >= 0) {
      state.user = players[userSide];
    }
    screen = new GameScreen(this, icons, extraImages);
    screen.hasNote = true;
    players[0].lineUp(home.homeKit);
    players[1].lineUp(players[1].state == 1 ? away.awayKit : away.homeKit);
    kickOff(0, 33);
  }

  // a frame of the match; false once it is over
  public final boolean tick() {
    if (state.finished) {
      return false;
    }
    nets[0].animate();
    nets[1].animate();
    // While a restart is pending, the clock stands still. Once the count drops below zero, the
    // ball is put back in play, or after a goal a new kick-off with its own countdown is set up.
    if (state.restartTicks >= 0) {
      if (--state.restartTicks < 0) {
        if (state.restart == GameTimer.GOAL) {
          kickOff(state.restartSide, 32);
        } else {
          ball.setState(1);
        }
      }
      return true;
    }
    // The match minute is derived from the half and the frame count. For example, 900 frames into
    // the second half gives 45 + 900*45/1800 = 67.
    minute = (state.half - 1) * 45 + ++state.ticks * 45 / halfFrames;
    // Every 200 frames the HUD turns to the next page, unless a shot is being charged; at frame
    // 400 it shows pages[2].
    if (state.ticks % 200 == 0 && fireFrames < 0) {
      screen.setPage(pages[state.ticks / 200 % pages.length]);
    }
    // After 1800 frames the first half ends with a kick-off for side 1, and the second half ends
    // the match.
    if (state.ticks >= halfFrames) {
      // the whistle at half time, the final music at full time
      playSound(state.half == 2 ? 3 : 11);
      if (state.half == 2) {
        screen.start(35, 4, 2);
        state.finished = true;
        return false;
      }
      state.half = 2;
      state.ticks = 0;
      kickOff(1, 34);
      return true;
    }
    moveUser();
    players[0].update();
    players[1].update();
    for (int side = 0; side < 2; side++) {
      for (int i = 0; i < 11; i++) {
        players[side].tokens[i].tick();
      }
    }
    // The ball's last toucher before this frame's move decides whose goal, throw-in or corner it
    // is.
    Token kicker = ball.lastToucher;
    ball.tick();
    switch (ball.event) {
      case SensorState.GOAL:
        goal(kicker);
        break;
      case SensorState.POST:
        playSound(8);
        break;
      case SensorState.TOUCH_LINE:
        // The throw-in goes to the side that did not put the ball out.
        restart(GameTimer.THROW_IN, 1 - kicker.side.index, 39);
        break;
      case SensorState.GOAL_LINE:
        // The side whose facingSign matches the ball's end scores at that end, and the other side
        // defends it. If a defender put the ball out, the attackers get a corner; otherwise the
        // defenders get a goal kick.
        Player defending = players[0].facingSign == ball.end ? players[1] : players[0];
        if (kicker.side == defending) {
          ++defending.partner.registry.corners;
          restart(GameTimer.CORNER, defending.partner.index, 41);
        } else {
          playSound(13);
          restart(GameTimer.GOAL_KICK, defending.index, 40);
        }
        break;
    }
    maybePlayEvent();
    return true;
  }

  // the user's player: nearest to the ball unless he has it; arrows run, fire passes, a held fire shoots
  private void moveUser() {
    Player user = state.user;
    if (user == null) {
      return;
    }
    Token selected = state.selectedToken;
    // A new player is chosen when none is selected, or every 10th frame while the selected one
    // lacks the ball, so the holder stays selected.
    if (selected == null || ball.holder != selected && frameCounter % 10 == 0) {
      Token nearest = user.nearestTo(ball.posX, ball.posZ);
      if (nearest != selected) {
        state.selectedToken = selected = nearest;
        screen.setFirstLabel(selected);
      }
    }
    selected.prepare();
    float dx = 0.0F, dz = 0.0F;
    // Key directions are scaled by the side's facingSign, so their pitch direction flips with it.
    // Down overrides up and right overrides left when both are held.
    if (KeyState.up) {
      dz = user.facingSign;
    }
    if (KeyState.down) {
      dz = -user.facingSign;
    }
    if (KeyState.left) {
      dx = user.facingSign;
    }
    if (KeyState.right) {
      dx = -user.facingSign;
    }
    selected.setThrottle(dx != 0.0F || dz != 0.0F ? 1.0F : 0.0F);
    // The target is 300 units off in the key direction. With no key held, it is the player's own
    // spot and the throttle is 0.
    selected.targetX = selected.posX + dx * 300.0F;
    selected.targetZ = selected.posZ + dz * 300.0F;
    if (ball.holder == selected) {
      // Holding fire with the ball starts a charge on the first frame and counts frames. Releasing
      // it passes if fire was held under 6 frames, and shoots otherwise.
      if (KeyState.fire) {
        if (fireFrames < 0) {
          fireFrames = 0;
          screen.reset(100.0F, 6.0F);
          screen.showBanner(0, 0.0F, 100.0F);
          screen.setPage(2);
        }
        ++fireFrames;
      } else if (fireFrames >= 0) {
        screen.stop();
        // Curl from the bar: 50 gives none, and each point away adds 6. For example, 70 gives 120
        // times facingSign.
        selected.curl = (screen.progressPercent - 50.0F) * 6.0F * user.facingSign;
        screen.hideBanner();
        if (fireFrames < 6) {
          selected.aimTarget = user.pickTarget(selected, 1.0F);
          selected.startAction(0);
        } else {
          // The slider value is scaled by 2.56, so 100 gives a charge of 256.
          selected.charge = (int)(screen.sliderValue * 2.56F);
          selected.startAction(1);
        }
        fireFrames = -1;
        screen.setPage(1);
      }
    } else {
      if (fireFrames >= 0) {
        // the ball was lost while the shot was being charged
        screen.stop();
        screen.hideBanner();
        fireFrames = -1;
      }
      if (KeyState.fire) {
        // Fire is cleared, so one press makes one engage, at tacklePower plus 6.
        KeyState.fire = false;
        selected.engage(selected.tacklePower + 6, 0, 0);
      } else {
        selected.collect();
      }
    }
  }

  private void goal(Token kicker) {
    // The side whose facingSign matches the ball's end scores. It is an own goal when the kicker
    // belongs to the other side.
    Player scoring = players[0].facingSign == ball.end ? players[0] : players[1];
    nets[ball.end > 0 ? 0 : 1].startPose(ball, 0, randomChance(1, 2));
    boolean ownGoal = kicker.side != scoring;
    if (ball.shot) {
      ++kicker.side.registry.onTarget;
    }
    ++scoring.registry.goals;
    // Each goal adds three elements to goalList: the kicker's index, the minute, and whether it
    // was an own goal.
    scoring.registry.goalList.addElement(new Integer(kicker.index));
    scoring.registry.goalList.addElement(new Integer(minute));
    scoring.registry.goalList.addElement(new Boolean(ownGoal));
    screen.addGoal(kicker, ownGoal);
    screen.showMessage(appendText(46, kicker.header.name), 5, 1);
    maybePlayGoal();
    vibrate();
    // The ball is held still; 40 frames later, tick calls kickOff for the side that conceded.
    ball.velX = ball.velY = ball.velZ = 0.0F;
    ball.setState(0);
    state.restart = GameTimer.GOAL;
    state.restartSide = 1 - scoring.index;
    state.restartTicks = 40;
    screen.start(42, 4, 2);
  }

  public final void foul(Token by, Token victim) {
    ++by.side.registry.fouls;
    playSound(11);
    // The free kick is taken where the victim stands, by the victim's side.
    ball.posX = victim.posX;
    ball.posZ = victim.posZ;
    restart(GameTimer.FREE_KICK, victim.side.index, 36);
  }

  private void kickOff(int side, int banner) {
    for (int i = 0; i < 2; i++) {
      for (int k = 0; k < 11; k++) {
        players[i].tokens[k].reset();
      }
    }
    ball.reset();
    restart(GameTimer.KICK_OFF, side, banner);
  }

  // the ball dead until the side's nearest player stands at it and holds it
  private void restart(int kind, int side, int banner) {
    Player taker = players[side];
    ball.velX = ball.velY = ball.velZ = 0.0F;
    ball.setState(0);
    switch (kind) {
      case GameTimer.THROW_IN:
        // Throw-ins and corners go to the touch line on the side the ball left, at x of plus or
        // minus 2500.
        ball.posX = ball.posX > 0.0F ? 2500.0F : -2500.0F;
        break;
      case GameTimer.GOAL_KICK:
        ball.posX = 0.0F;
        // A goal kick goes to the centre line of the goal area on the ball's end, and is always
        // taken by token 0.
        ball.posZ = ball.end * 3800.0F;
        break;
      case GameTimer.CORNER:
        ball.posX = ball.posX > 0.0F ? 2500.0F : -2500.0F;
        ball.posZ = ball.end * 4000.0F;
        break;
    }
    Token token = kind == GameTimer.GOAL_KICK ? taker.tokens[0] : taker.nearestTo(ball.posX, ball.posZ);
    token.posX = token.targetX = ball.posX;
    token.posZ = token.targetZ = ball.posZ;
    ball.take(token);
    // When the user's side takes the restart, the taker becomes the selected player.
    if (taker == state.user) {
      state.selectedToken = token;
    }
    token.aimTarget = taker.pickTarget(token, 1.0F);
    state.restart = kind;
    state.restartSide = side;
    state.restartTicks = 40;
    screen.start(banner, 4, 0);
  }

  // the pitch mesh under its texture, and the two goal nets
  private void buildScene() {
    try {
      TileModel.initStates();
      DataInputStream input = new DataInputStream(openResource("pitch.bin"));
      TextureSource texture = new TextureSource(new TileSheet((byte[])readTyped(0, 0, input)), getImage(30), 208);
      short[] coords = (short[])readTyped(0, 1, input);
      short[] texCoords = (short[])readTyped(0, 1, input);
      int[] strips = (int[])readTyped(0, 2, input);
      input.close();
      // Runs twice, with flags 0 and then 0x10001, building two pitch meshes from the same data.
      for (int flags = 0; flags <= 0x10001; flags += 0x10001) {
        TileModel pitch = new TileModel(coords, texCoords, strips, flags, texture);
        pitch.updateVertices();
        ControlNode.allNodes.addElement(pitch);
      }
      input = new DataInputStream(openResource("net.bin"));
      // net.bin holds the shared joint tables first, then each net's data in side order, so these
      // reads must keep this order.
      Skeleton.legJoints = (int[][])readTyped(2, 2, input);
      Skeleton.segmentLinks = (int[][])readTyped(2, 2, input);
      for (int side = 0; side < 2; side++) {
        nets[side] = new Skeleton(side, input);
        // The nets sit at z of plus or minus 4138, just past the goal lines at 4016 laid down in
        // markPitch.
        nets[side].posZ = side == 0 ? 4138.0F : -4138.0F;
        ControlNode.allNodes.addElement(nets[side]);
      }
      input.close();
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
  }

  // the pitch's white lines, drawn behind the players
  private static void markPitch() {
    // Each array is a list of x, y, z triples: the outline, the halfway line and the two boxes.
    // Only the outline, and later the centre circle, pass true to Segment.
    short[][] lines = {{-2516, 0, -4016, 2516, 0, -4016, 2516, 0, 4016, -2516, 0, 4016}, {-2516, 0, 0, 2516, 0, 0},
        {-1300, 0, -4016, -1300, 0, -2900, 1300, 0, -2900, 1300, 0, -4016}, {-1300, 0, 4016, -1300, 0, 2900, 1300, 0, 2900, 1300, 0, 4016}};
    for (int i = 0; i < lines.length; i++) {
      Segment line = new Segment(lines[i], i == 0, 0xffffff);
      line.layer = 2;
      ControlNode.allNodes.addElement(line);
    }
    short[] circle = new short[48];
    // 16 points, 22.5 degrees apart, on a circle of radius 600; y stays 0.
    for (int i = 0; i < 16; i++) {
      circle[i * 3] = (short)(Math.cos(i * Math.PI / 8) * 600);
      circle[i * 3 + 2] = (short)(Math.sin(i * Math.PI / 8) * 600);
    }
    Segment centre = new Segment(circle, true, 0xffffff);
    centre.layer = 2;
    ControlNode.allNodes.addElement(centre);
  }

  // the selected player's level, as that many bars
  public static void drawHud(int level, int x, int y, Graphics g) {
    resetClip(g);
    // Five bars, each 5 px further right and 2 px taller than the last, all sharing a bottom edge
    // at y+4. The first level bars are gold and the rest grey.
    for (int i = 0; i < 5; i++) {
      g.setColor(i < level ? 0xffd020 : 0x404040);
      g.fillRect(x + i * 5, y - i * 2, 4, 4 + i * 2);
    }
  }
}
