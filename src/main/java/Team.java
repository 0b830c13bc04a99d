// A club's record in the league table
public final class Team {
  int points;
  int wins;
  int losses;
  int goalsFor;
  int goalsAgainst;
  int slot;
  int count;

  // higher ranks first: points, then goal difference, then goals scored
  public final int rank() {
    return points * 1000000 + (goalsFor - goalsAgainst + 1000) * 1000 + goalsFor;
  }
}
