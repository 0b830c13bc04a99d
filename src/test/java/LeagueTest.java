/*
 * Drives the league mode through the shared emulator and checks a season's bookkeeping. openLeague
 * goes from main menu entry 1 to the league screen at index 5. The first test starts a season and
 * feeds the user's club a 2-1 win with two goals by member 9, then checks points, goal totals, the
 * results, standings and scorers tables. It then imitates a fresh start and continues the saved
 * season. The second test runs the simulator for the other matches repeatedly and bounds its
 * scores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeagueTest {
  /**
   * The key code the game treats as back.
   */
  static final int BACK = -7;

  private static LeagueScreen openLeague(KeyState canvas) throws Exception {
    Emulator.show(0);
    Emulator.choose(((MainMenu)canvas.screens[0]).menu, 1);
    Emulator.show(5);
    return (LeagueScreen)canvas.screens[5];
  }

  private static String text(byte[][][] rows, int row, int column) {
    return new String(rows[row][column]);
  }

  @Test
  public void seasonPlaysARoundAndContinuesFromItsSave() throws Exception {
    KeyState canvas = Emulator.start();
    ((LeagueScreen)canvas.screens[5]).table = null;
    LeagueScreen league = openLeague(canvas);
    Emulator.choose(league.menu, 1);
    LeagueTable table = league.table;
    assertNotNull("a new season", table);
    byte user = (byte)GameScreen2.game.userClubIndex;
    for (int i = 0; i < table.teams.length; i++) {
      assertEquals(0, table.teams[i].points);
    }
    // pairings[0] holds the first round's fixtures, and findOpponentIndex gives the row of the
    // user's match; fixture[0] is the home club.
    byte[] fixture = table.pairings[0][table.findOpponentIndex(0, user)];
    ObjectRegistry home = new ObjectRegistry(), away = new ObjectRegistry();
    ObjectRegistry ours = fixture[0] == user ? home : away;
    ours.goals = 2;
    // Runs for minutes 10 and 50, adding one triple per goal: scorer 9, minute, and FALSE for not
    // an own goal. That matches goals = 2.
    for (int minute = 10; minute <= 50; minute += 40) {
      ours.goalList.addElement(new Integer(9));
      ours.goalList.addElement(new Integer(minute));
      ours.goalList.addElement(Boolean.FALSE);
    }
    (ours == home ? away : home).goals = 1;
    league.finishRound(home, away);
    assertEquals(1, table.round);
    int points = 0, goalsFor = 0, goalsAgainst = 0, draws = 0;
    for (int i = 0; i < table.teams.length; i++) {
      Team team = table.teams[i];
      // After one round every team has at most one win or loss; draws are counted as what is left
      // over.
      assertTrue("one match played", team.wins + team.losses <= 1);
      draws += 1 - team.wins - team.losses;
      points += team.points;
      goalsFor += team.goalsFor;
      goalsAgainst += team.goalsAgainst;
    }
    // Decided matches give 3 points per pair of teams, draws 1 per team: 8 teams with 2 drawing
    // give 3*6/2 + 2 = 11.
    assertEquals(3 * (table.teams.length - draws) / 2 + draws, points);
    // Every goal scored is conceded by someone.
    assertEquals(goalsFor, goalsAgainst);
    assertEquals(3, table.teams[user].points);
    byte[][][] results = table.buildPreviousRound();
    int row = table.findOpponentIndex(0, user);
    // Column 1 of a result row is the home side's score.
    assertEquals(fixture[0] == user ? "2" : "1", text(results, row, 1));
    byte[][][] standings = table.buildStandings();
    // Column 2 of the standings is points, and the first row may not have fewer than the last.
    assertTrue("ranked by points", Integer.parseInt(text(standings, 0, 2)) >= Integer.parseInt(text(standings, standings.length - 1, 2)));
    byte[][][] scorers = table.buildScorers();
    // Member 9's two goals put him first; column 3 is the goal count and column 2 the player's
    // name.
    assertEquals("2", text(scorers, 0, 3));
    assertEquals(new String(GameScreen2.game.userClub.getMember(9).name), text(scorers, 0, 2));
    Emulator.press(BACK);
    Emulator.show(0);
    // a new start of the game: nothing but the record store is kept
    league.table = null;
    // Switching the user club as well means continuing must restore the club from the save, not
    // keep the current one.
    GameScreen2.game.setUserClub((user + 1) % GameScreen2.game.clubCount);
    openLeague(canvas);
    // Entry 2 continues the saved season.
    Emulator.choose(league.menu, 2);
    assertNotNull("continued", league.table);
    assertEquals(1, league.table.round);
    assertEquals(user, GameScreen2.game.userClubIndex);
    byte[][][] again = league.table.buildStandings();
    // Cell-by-cell equality shows the whole table came back from the save.
    for (int i = 0; i < again.length; i++) {
      for (int k = 0; k < again[i].length; k++) {
        assertEquals(text(standings, i, k), text(again, i, k));
      }
    }
    Emulator.press(BACK);
    Emulator.show(0);
  }

  @Test
  public void otherMatchesScoreFromTheClubsStrength() throws Exception {
    Emulator.start();
    ObjectRegistry home = new ObjectRegistry(), away = new ObjectRegistry();
    int total = 0;
    for (int i = 0; i < 50; i++) {
      // Plays club 0 against club 1 without the engine, filling each registry's goals.
      MatchSimulator.computeMatch(0, 1, home, away);
      assertTrue(home.goals >= 0 && home.goals <= 6 && away.goals >= 0 && away.goals <= 6);
      total += home.goals + away.goals;
    }
    assertTrue("goals are scored", total > 0);
  }
}
