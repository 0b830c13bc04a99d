// The state of a match: the clock of the half, the restart being waited for and the user's selected player
public final class GameTimer {
  // GOAL: the ball rests in the net before the kick-off
  static final int KICK_OFF = 0, THROW_IN = 1, GOAL_KICK = 2, CORNER = 3, FREE_KICK = 4, GOAL = 5;
  Token selectedToken;
  // the user's side, whose players' levels the HUD shows
  Player user;
  int half = 1;
  int ticks;
  int restart = KICK_OFF;
  // frames until the restart is taken; -1 while the ball is in play
  int restartTicks = 40;
  // which side takes the restart
  int restartSide;
  boolean finished;
}
