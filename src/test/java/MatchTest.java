/*
 * Exercises the match engine both through the emulator's screens and directly. match() builds a
 * model of clubs 0 and 1 with the ball in play. strike() sets the ball loose with a position and
 * velocity, and model.tick() or one side's update() then resolves a single frame. The tests check
 * goals and own goals, which restart follows the ball going out, ball bounce, roll and post
 * physics, the end of halves and shot statistics. Strikes start near Z 4000 with positive Z
 * velocity, so one tick carries the ball over that line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MatchTest {
  /**
   * Key codes passed to the canvas' keyPressed and keyReleased.
   */
  static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7;

  // a match of the first two clubs outside the screens, the ball in play
  static GameModel match() throws Exception {
    Emulator.start();
    Emulator.show(0);
    GameUtils.setClipRect(0, 0, 240, 240);
    Sprites small = (Sprites)Model.assets[4];
    // Frames 0 and 1 of asset 4 serve as the icons for both sides.
    Image[] icons = {small.getFrame(0), small.getFrame(1)};
    GameModel model = new GameModel(GameScreen2.game.clubs[0], GameScreen2.game.clubs[1], -1, icons, icons);
    model.state.restartTicks = -1;
    return model;
  }

  // the ball struck by the token from the given point with the given velocity
  static void strike(GameModel model, Token kicker, float x, float y, float z, float velX, float velZ) {
    SensorState ball = model.ball;
    // Releasing with the kicker keeps him as the last toucher; that decides who a goal counts for
    // and whether it is an own goal.
    ball.release(kicker);
    ball.posX = x;
    ball.posY = y;
    ball.posZ = z;
    ball.velX = velX;
    ball.velY = 0.0F;
    ball.velZ = velZ;
  }

  @Test
  public void friendlyKicksOffAndTheUserRunsAndShoots() throws Exception {
    KeyState canvas = Emulator.start();
    Emulator.show(0);
    Emulator.choose(((MainMenu)canvas.screens[0]).menu, 0);
    Emulator.show(4);
    FriendlyScreen friendly = (FriendlyScreen)canvas.screens[4];
    Emulator.press(DOWN);
    // cells[1] is the away club; RIGHT advances it modulo clubCount, so the last club wraps to 0.
    int away = friendly.menu.cells[1].state;
    Emulator.press(RIGHT);
    assertEquals("right picks the next club", (away + 1) % GameScreen2.game.clubCount, friendly.menu.cells[1].state);
    Emulator.press(DOWN);
    Emulator.press(FIRE);
    Emulator.show(6);
    final MatchScreen screen = (MatchScreen)canvas.screens[6];
    // Three FIRE presses pass the pre-match panel and the two line-ups.
    for (int i = 0; i < 3; i++) {
      assertNotNull("the pre-match panel and the line-ups", screen.dialog);
      Emulator.press(FIRE);
    }
    assertNull(screen.dialog);
    final GameModel model = screen.model;
    // Waits for the kick-off pause to end before steering.
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return model.state.restartTicks < 0;
      }
    });
    final Token user = model.state.selectedToken;
    assertTrue("the user kicks off", model.ball.holder == user);
    final float start = user.posZ;
    // Holding UP moves the selected token towards higher Z; the wait ends once it has run 100
    // units.
    canvas.keyPressed(UP);
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return user.posZ > start + 100;
      }
    });
    canvas.keyReleased(UP);
    // Holding FIRE raises the slider, and releasing it above 40 makes a shot; the 200 ms sleep
    // lets the game loop record it.
    canvas.keyPressed(FIRE);
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return model.screen.sliderValue > 40;
      }
    });
    canvas.keyReleased(FIRE);
    Thread.sleep(200);
    assertEquals("a shot", 1, model.players[0].registry.shots);
    // The first BACK pauses the match, the second leaves for the friendly screen, and the third
    // returns to the main menu that other tests expect.
    Emulator.press(BACK);
    assertNotNull("paused", screen.dialog);
    Emulator.press(BACK);
    Emulator.show(4);
    Emulator.press(BACK);
    Emulator.show(0);
  }

  @Test
  public void goalsCountForTheScorerAndOwnGoalsForTheOtherSide() throws Exception {
    GameModel model = match();
    Token striker = model.players[0].tokens[9];
    // From Z 3990 at 40 per tick, the ball passes 4000 at X 0 and height 50, inside the goal.
    strike(model, striker, 0, 50, 3990, 0, 40);
    model.tick();
    assertEquals(1, model.players[0].counter.count);
    assertEquals(1, model.players[0].registry.goals);
    assertEquals(new Integer(9), model.players[0].registry.goalList.elementAt(0));
    assertEquals(Boolean.FALSE, model.players[0].registry.goalList.elementAt(2));
    assertEquals("1", new String(model.screen.labelBytes[0]));
    assertTrue(new String(model.screen.pageData[0][0]).startsWith(new String(striker.header.name)));
    // restartSide 1 is the side that conceded.
    assertEquals("kick-off to the side that conceded", 1, model.state.restartSide);
    Token defender = model.players[1].tokens[2];
    model.state.restartTicks = -1;
    // Side 1's defender sends the ball into his own goal, so the goal goes to side 0 and its
    // second triple ends at index 5 with TRUE.
    strike(model, defender, 100, 0, 3990, 0, 30);
    model.tick();
    assertEquals("an own goal counts for the other side", 2, model.players[0].counter.count);
    assertEquals(Boolean.TRUE, model.players[0].registry.goalList.elementAt(5));
    assertTrue(new String(model.screen.pageData[0][1]).endsWith(new String(GameUtils.getText(34))));
  }

  @Test
  public void ballOutRestartsWithTheRightSide() throws Exception {
    GameModel model = match();
    // Out over the touchline at X 2500 after side 0's touch: a throw-in for side 1, taken at the
    // line.
    strike(model, model.players[0].tokens[5], 2500, 0, 0, 30, 0);
    model.tick();
    assertEquals(GameTimer.THROW_IN, model.state.restart);
    assertEquals(1, model.state.restartSide);
    assertTrue(model.ball.holder.side == model.players[1] && Math.abs(model.ball.posX) == 2500);
    model.state.restartTicks = -1;
    // Over the goal line at X 1000, beside the goal: the attacker's touch gives a goal kick to
    // side 1's keeper, token 0.
    strike(model, model.players[0].tokens[9], 1000, 0, 4000, 0, 30);
    model.tick();
    assertEquals("an attacker's ball over the line", GameTimer.GOAL_KICK, model.state.restart);
    assertTrue(model.ball.holder == model.players[1].tokens[0]);
    model.state.restartTicks = -1;
    // The same line touched last by side 1 gives side 0 a corner, counted in its registry.
    strike(model, model.players[1].tokens[3], -1000, 0, 4000, 0, 30);
    model.tick();
    assertEquals("a defender's ball over the line", GameTimer.CORNER, model.state.restart);
    assertEquals(0, model.state.restartSide);
    assertEquals(1, model.players[0].registry.corners);
  }

  @Test
  public void ballBouncesRollsAndComesOffThePost() {
    SensorState ball = new SensorState();
    ball.posY = 10;
    // Falling 20 from height 10 passes the ground in one tick, so the vertical velocity must turn
    // upward.
    ball.velY = -20;
    ball.velZ = 10;
    ball.tick();
    assertTrue("it bounces", ball.velY > 0);
    ball.posY = 0;
    ball.velY = 0;
    ball.tick();
    // On the ground with no vertical speed, friction takes the Z speed from 10 to between 9 and
    // 10.
    assertTrue("it rolls slower", ball.velZ < 10 && ball.velZ > 9);
    // X 366 at height 100 on the goal line is taken as the post: the event is POST and the ball
    // rebounds with negative Z velocity.
    ball.posX = 366;
    ball.posY = 100;
    ball.posZ = 4000;
    ball.velY = 0;
    ball.velZ = 30;
    ball.tick();
    assertEquals(SensorState.POST, ball.event);
    assertTrue(ball.posZ < 4016 && ball.velZ < 0);
  }

  @Test
  public void halvesEndAndTheMatchFinishes() throws Exception {
    GameModel model = match();
    // One tick before halfFrames, the next tick ends the half. tick returns true while the match
    // goes on and false once the second half ends, with the minute at 90.
    model.state.ticks = GameModel.halfFrames - 1;
    assertTrue(model.tick());
    assertEquals(2, model.state.half);
    assertEquals("the second half kicks off", 1, model.state.restartSide);
    model.state.restartTicks = -1;
    model.state.ticks = GameModel.halfFrames - 1;
    assertTrue(!model.tick() && model.state.finished);
    assertEquals(90, model.minute);
  }

  @Test
  public void onTargetCountsTheShotsThatGoInOrAreSavedAndNeverExceedsShots() throws Exception {
    GameModel model = match();
    Player attack = model.players[0];
    Token keeper = model.players[1].tokens[0], striker = attack.tokens[9], defender = model.players[1].tokens[2];
    // Ball 60 units in front of the keeper, rolling slowly towards him: he collects it, but it is
    // a pass, not a save.
    strike(model, striker, keeper.posX, 0, keeper.posZ - 60, 0, 5);
    model.players[1].update();
    assertTrue("the keeper holds a ball near him", model.ball.holder == keeper);
    assertEquals("a pass he takes is no save", 0, attack.registry.onTarget);
    // An own goal counts as no shot on target for the side that scored it.
    strike(model, defender, 100, 0, 3990, 0, 30);
    model.tick();
    assertEquals("an own goal is no shot", 0, model.players[1].registry.onTarget);
    model.state.restartTicks = -1;
    model.ball.posX = keeper.posX;
    model.ball.posZ = keeper.posZ - 60;
    model.ball.take(striker);
    // Action 1 is the shot; the keeper's save must count as one shot and one on target.
    assertTrue(striker.startAction(1));
    model.players[1].update();
    assertTrue("the keeper saves the shot", model.ball.holder == keeper);
    assertEquals(1, attack.registry.shots);
    assertEquals(1, attack.registry.onTarget);
  }
}
