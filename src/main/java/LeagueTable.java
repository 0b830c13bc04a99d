/*
 * Holds a league's home-and-away schedule, the results of each club and the goal totals of the
 * user club's players, and turns them into byte-string tables. set loads names, codes and the
 * first half of the fixtures from a resource and allocates every array, so it must run before
 * readAllBytes, computeRound or any build method. computeRound scores one schedule entry: it uses
 * the two ObjectRegistry results for the user's match and MatchSimulator for the rest, adds to
 * each Team's totals and re-sorts order. readAllBytes and writeTo handle the same fields in the
 * same order, and sortTeams rebuilds order after loading.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

final public class LeagueTable extends Persistable {

	Stage game;

	byte[] names; // Team names.
	byte[] codes; // Team codes.

	/**
	 * pairCount is the number of schedule entries, (clubCount - 1) * 2, and roundCount the number
	 * of fixtures in each, clubCount / 2; with 8 clubs they are 14 and 4.
	 */
	int pairCount, roundCount;
	byte[][][] pairings; // 0 : Home team, 1 : Away team, 2 : Home score, 3 : 
						 // Away score.
	private byte[] order; // Team sorted order, by rank.
	/**
	 * round indexes the pairings entry that computeRound plays; tiebreakA and tiebreakB are only
	 * loaded and saved here.
	 */
	int round, tiebreakA, tiebreakB;

	/**
	 * Indexed by club index; each Team's slot is its position in order.
	 */
	Team[] teams;
	/**
	 * Indexed by the values in game.userClub.lineUp, with squadSize entries.
	 */
	private short[] scores; // Goals scored by players

	public LeagueTable (Stage game) {
		this.game = game;
	}

	public final void set (String resource, String mode) throws IOException {
		// Initialize.
		super.set (resource, mode);

		round = 0;
		// Load teams.
		DataInputStream input = new DataInputStream (openResource (key));
		// Load team names.
		names = readPrefixedBytes (input);
		// Load team codes.
		codes = readPrefixedBytes (input);
		pairCount = (game.clubCount - 1) << 1;
		roundCount = game.clubCount >> 1;
		pairings = new byte[pairCount][roundCount][4];

		// The second half of the schedule mirrors the first with home and away swapped.
		byte half = (byte)(pairCount >> 1);
		// Only half the schedule is stored, two bytes per fixture; with 8 clubs that is 7 * 4 * 2
		// = 56 bytes.
		for (int i = 0; i < half; ++i) {
			for (int j = 0; j < roundCount; ++j) {
				// The chained assignment makes entry i's home team the away team of entry i +
				// half, and the next line does the reverse.
				pairings [i][j][0] = pairings [i + half][j][1] = input.readByte();
				pairings [i][j][1] = pairings [i + half][j][0] = input.readByte();
			}
		}

		// Initialize each team.
		teams = new Team[(order = new byte[game.clubCount])
		                 .length];
		// order starts as the identity, so until the first sort team i sits in slot i.
		for (byte i = 0; i < teams.length; ++i) {
			Team team = teams [i] = new Team ();
			team.slot = (order [i] = i);
		}

		scores = new short[game.squadSize];
		// Close the stream.
		input.close ();
	}

	public final void readAllBytes (DataInputStream input) throws IOException {
		// Load table.
		round = input.readByte ();
		tiebreakA = input.readByte ();
		tiebreakB = input.readByte ();
		for (int i = 0; i < game.clubCount; ++i) {
			Team team = teams [i];
			team.points = input.readByte ();
			team.wins = input.readByte ();
			team.losses = input.readByte ();
			team.goalsFor = input.readShort ();
			team.goalsAgainst = input.readShort ();
		}

		for (int i = 0; i < game.squadSize; ++i) {
			scores [i] = input.readShort ();
		}

		// Only the score bytes are saved; team indices come from the resource through set.
		for (int i = 0; i < pairCount; ++i) {
			for (int j = 0; j < roundCount; ++j) {
				pairings [i][j][2] = input.readByte ();
				pairings [i][j][3] = input.readByte ();
			}
		}

		// order is not saved, so it is rebuilt from the loaded results.
		sortTeams ();
	}

	public final void writeTo (DataOutputStream output) throws IOException {
		output.writeByte (round);
		output.writeByte (tiebreakA);
		output.writeByte (tiebreakB);

		for (int i = 0; i < game.clubCount; ++i) {
			Team team = teams [i];
			output.writeByte (team.points);
			output.writeByte (team.wins);
			output.writeByte (team.losses);
			output.writeShort (team.goalsFor);
			output.writeShort (team.goalsAgainst);
		}

		for (int i = 0; i < game.squadSize; ++i) {
			output.writeShort (scores [i]);
		}

		for (int i = 0; i < pairCount; ++i) {
			for (int j = 0; j < roundCount; ++j) {
				// write emits the low 8 bits, which readByte reads back on load.
				output.write (pairings [i][j][2]);
				output.write (pairings [i][j][3]);
			}
		}

	}

	/**
	 * Selection sort from the end: each pass moves the lowest rank() among positions 0..i to
	 * position i, so order ends with the highest rank first. Example: ranks 5, 9, 7 for teams 0,
	 * 1, 2 give order 1, 2, 0. Only a strictly lower rank changes the pick.
	 */
	private void sortTeams () {
		// Selection sort by rank.
		for (byte i = (byte)(game.clubCount - 1); i > 0; --i) {
			byte index = i;
			int p = teams [order [index]].rank ();
			for (byte j = (byte)(i - 1); j >= 0; --j) {
				int p0;
				if ((p0 = teams [order [j]].rank ()) < p) {
					index = j;
					p = p0;
				}
			}
			byte t = order [i];
			order [i] = order [index];
			order [index] = t;

			teams [order [i]].slot = i;
		}
		// The loop stops at position 1, so the slot of position 0 is set here.
		teams [order [0]].slot = 0;
	}

	public final void computeRound (ObjectRegistry lineup, ObjectRegistry candidates) {
		ObjectRegistry home = new ObjectRegistry ();
		ObjectRegistry away = new ObjectRegistry ();
		byte[][] rr = pairings [round];
		// Compute all games.
		for (int i = 0; i < roundCount; ++i) {
			byte teamA = rr [i][0];
			byte teamB = rr [i][1];
			// score is 0 when the user's club plays at home, 1 when it plays away, and -1 for a
			// simulated match.
			int score = -1;

			int scoreA, scoreB;
			if (teamA == game.userClubIndex) {
				score = 0;
				scoreA = lineup.goals;
				scoreB = candidates.goals;
			} else if (teamB == game.userClubIndex) {
				score = 1;
				scoreA = lineup.goals;
				scoreB = candidates.goals;
			} else {
				MatchSimulator.computeMatch (teamA, teamB, home, away);
				scoreA = home.goals;
				scoreB = away.goals;
			}

			if (score != -1) {
				// goalList holds triples: an Integer line-up index at j and a Boolean at j + 2
				// that, when true, keeps that goal out of the tally.
				Vector array = score == 0 ? lineup.goalList : candidates.goalList;
				for (int j = 0; j < array.size (); j += 3) {
					if ((Boolean) array.elementAt (j + 2)) {
						continue;
					}

					// Increment a scorer's goals.
					++scores [game.userClub.lineUp [((Integer) array.elementAt (j))
					                                           .intValue ()]];
				}
			}

			// Store the scores.
			rr [i][2] = (byte)scoreA;
			rr [i][3] = (byte)scoreB;

			Team a = teams [teamA];
			Team b = teams [teamB];
			// A win gives 3 points and a draw 1 point to each side; draws are not stored and
			// buildStandings derives them.
			if (scoreA > scoreB) {
				a.points += 3;
				++(a.wins);
				++(b.losses);
			} else if (scoreA == scoreB) {
				++(a.points);
				++(b.points);
			} else {
				b.points += 3;
				++(b.wins);
				++(a.losses);
			}
			a.goalsFor += scoreA;
			a.goalsAgainst += scoreB;

			b.goalsFor += scoreB;
			b.goalsAgainst += scoreA;
		}
		sortTeams ();
	}

	// Find the fixture of a team in a round.
	public final int findOpponentIndex (int index, byte team) {
		byte[][] rr = pairings [index];
		int i = 0;
		for (; i < roundCount; ++i) {
			if (rr [i][0] == team
					|| rr [i][1] == team) {
				break;
			}
		}

		return i;
	}

	/**
	 * For each schedule entry, column 0 holds the 1-based entry number and column 1 reads "Home -
	 * Away" for the user's fixture; past entries are included.
	 */
	public final byte[][][] buildPairingLabels () {
		byte[][][] labels = new byte[pairCount][2][];

		// Store all fixtures (including the past ones.)
		byte team = (byte)game.userClubIndex;
		for (int i = 0; i < pairCount; ++i) {
			// Matchup label
			int index = findOpponentIndex (i, team);
			labels [i][0] = stringToBytes ("" + (i + 1));
			labels [i][1] = stringToBytes (
				bytesToString (game.clubs [pairings [i][index][0]].label)
				+ " - " + bytesToString (game.clubs [pairings [i][index][1]].label)
			);
		}

		return labels;
	}

	public final byte[][][] getPairingNames (int index) {
		// Get team names.
		byte[][][] names = new byte[roundCount][2][];

		byte[][] rr = pairings[index];
		for (int i = 0; i < roundCount; ++i) {
			names [i][0] = game.clubs [rr [i][0]].label;
			names [i][1] = game.clubs [rr [i][1]].label;
		}

		return names;
	}

	/**
	 * Rows follow order, so row 0 is the top team. Draws are derived: after round 5 with 3 wins
	 * and 1 loss, column 5 shows 1.
	 */
	public final byte[][][] buildStandings () {
		// Get standings labels.
		byte[][][] items = new byte[game.clubCount][9][];

		for (int i = 0; i < game.clubCount; ++i) {
			byte team = order [i];
			Team data = teams [team];

			items [i][1] = game.clubs [team].label;
			items [i][0] = stringToBytes ("" + (i + 1));
			items [i][2] = stringToBytes ("" + data.points);
			items [i][3] = stringToBytes ("" + round);
			items [i][4] = stringToBytes ("" + data.wins);
			items [i][5] = stringToBytes ("" + (round - data.wins - data.losses));
			items [i][6] = stringToBytes ("" + data.losses);
			items [i][7] = stringToBytes ("" + data.goalsFor);
			items [i][8] = stringToBytes ("" + data.goalsAgainst);
		}

		return items;
	}

	/**
	 * Reads entry round - 1, so round must be at least 1. The columns are home label, home score,
	 * away score, away label.
	 */
	public final byte[][][] buildPreviousRound () {
		byte[][][] rounds = new byte[roundCount][4][];
		byte[][] r = pairings [round - 1];
		for (int j = 0; j < roundCount; ++j) {
			rounds [j][0] = game.clubs [r [j][0]].label;
			rounds [j][3] = game.clubs [r [j][1]].label;
			rounds [j][1] = stringToBytes ("" + r [j][2]);
			rounds [j][2] = stringToBytes ("" + r [j][3]);
		}

		return rounds;
	}

	/**
	 * Ranks the user club's squad by goals with the same selection sort as sortTeams, highest
	 * first; index holds squad positions, and scores is read through lineUp.
	 */
	public final byte[][][] buildScorers () {
		// Get summary labels and store player headers.
		byte[][][] items = new byte[game.squadSize][5][];
		// Sort scores.
		int count = game.squadSize;

		int[] index = new int[count];
		for (int i = 0; i < count; ++i) {
			index [i] = i;
		}

		// Selection sort for individual sorted order among players.
		byte[] teamIndex = game.userClub.lineUp;
		for (int i = count - 1; i > 0; --i) {
			int j = i;
			short s = scores [teamIndex [index [j]]];
			for (int k = i - 1; k >= 0; --k) {
				short t;
				if ((t = scores [teamIndex [index [k]]]) < s) {
					j = k;
					s = t;
				}
			}

			int t = index [i];
			index [i] = index [j];
			index [j] = t;
		}

		// Get summary labels and store player headers.
		for (int i = 0; i < count; ++i) {
			Header header = game.userClub.getMember (index [i]);
			items [i][2] = header.name;
			items [i][0] = stringToBytes ("" + (i + 1));
			items [i][1] = stringToBytes ("" + header.number);
			items [i][3] = stringToBytes ("" + scores [teamIndex [index [i]]]);
			// The position name is text 30 plus the header's position.
			items [i][4] = getText (30 + header.position);
		}

		return items;
	}

}
