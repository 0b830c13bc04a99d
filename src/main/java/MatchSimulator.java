// Plays a round's matches that the user does not play, from the clubs' player stats
public final class MatchSimulator extends GameUtils {

  public static void computeMatch(int teamA, int teamB, ObjectRegistry home, ObjectRegistry away) {
    // The home side plays with ten points more strength than the starters' stats give it.
    int strengthA = strength(teamA) + 10;
    int strengthB = strength(teamB);
    home.goals = goals(strengthA, strengthB);
    away.goals = goals(strengthB, strengthA);
  }

  // the starters' summed stats
  private static int strength(int team) {
    Layout club = GameScreen2.game.clubs[team];
    int sum = 0;
    for (int i = 0; i < 11; i++) {
      sum += club.getMember(i).skillTotal();
    }
    return sum;
  }

  // six chances, each scored with the attack's share of the two strengths
  private static int goals(int attack, int defence) {
    int goals = 0;
    for (int i = 0; i < 6; i++) {
      // The percent per chance is the attack's share of 40, truncated. Equal strengths give 20, so
      // six chances average 1.2 goals.
      if (randomChance(attack * 40 / (attack + defence), 100)) {
        ++goals;
      }
    }
    return goals;
  }
}
