/*
 * Runs a league season from a menu. With no table, the menu offers a club to manage, a new season,
 * or loading the saved one. Once a season exists, it lists the next round, the table views and the
 * squad. The next round plays the user's fixture on the match screen and sets playing. When this
 * screen resumes afterwards, a finished match is counted into the table and the game is saved.
 * Each view replaces the menu with a panel of rows. Back returns from a view to the menu, or from
 * the menu saves and leaves.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Screen 5: the league season: start one or continue the saved one, play its rounds and look at its tables
public final class LeagueScreen extends GameScreen2 {
  static final String leagueFile = "en_league.bin", record = "season";
  // the entries of a running season, and the view each opens
  private static final int[] seasonTexts = {22, 36, 48, 49, 50, 2};
  /**
   * The first six match the positions in seasonTexts; ROUND is a single round's pairings, opened
   * from FIXTURES.
   */
  private static final int NEXT_ROUND = 0, STANDINGS = 1, FIXTURES = 2, RESULTS = 3, SCORERS = 4, SQUAD = 5, ROUND = 6;
  ScrollMenu menu;
  LeagueTable table;
  int view = -1;
  // the season entry last chosen
  int entry;
  // set while the user's match of the round is being played
  boolean playing;

  public final void resume() {
    super.resume();
    // A match left before its end is not counted, but the flag is still cleared.
    if (this.playing) {
      this.playing = false;
      GameModel match = ((MatchScreen)canvas.screens[6]).model;
      if (match.state.finished) {
        finishRound(match.players[0].registry, match.players[1].registry);
      }
    }
    showMenu();
    // When every round has been played, the standings open straight away.
    if (this.table != null && this.table.round == this.table.pairCount) {
      showView(STANDINGS, 0);
    }
  }

  public final void pause() {
    super.pause();
    closeView();
  }

  private void showMenu() {
    closeView();
    byte[][] items;
    byte[][][] options = null;
    if (this.table == null) {
      items = new byte[][] {getText(61), getText(20), getText(21)};
      byte[][] names = new byte[game.clubCount][];
      for (int i = 0; i < names.length; i++) {
        names[i] = game.clubs[i].nameBytes;
      }
      options = new byte[][][] {names, null, null};
    } else {
      items = new byte[seasonTexts.length][];
      for (int i = 0; i < items.length; i++) {
        items[i] = getText(seasonTexts[i]);
      }
      // After the last round, the next-round entry shows another text, and showView then does
      // nothing for it.
      if (this.table.round == this.table.pairCount) {
        items[NEXT_ROUND] = getText(59);
      }
    }
    this.menu = new ScrollMenu(this, items, options, getImage(9));
    if (this.table == null) {
      this.menu.cells[0].state = game.userClubIndex;
    } else {
      this.menu.selected = this.entry;
    }
    this.menu.layout(120, 160, 3);
    this.menu.addArrows();
    this.view = -1;
    this.pending = -1;
  }

  private void closeView() {
    // Marks the canvas for a full redraw, then drops the panel and the menu.
    canvas.dirty = true;
    releasePanel();
    if (this.menu != null) {
      this.menu.detach();
      this.menu = null;
    }
  }

  public final void refresh() {
    // The pending choice is taken and cleared first, so it acts once even when back is handled
    // instead.
    int chosen = this.pending;
    this.pending = -1;
    if (KeyState.back) {
      KeyState.back = false;
      if (this.view >= 0) {
        showMenu();
      } else {
        save();
        canvas.showScreen(0);
      }
    } else if (chosen < 0) {
      return;
    } else if (this.table == null) {
      // Entry 1 starts a new season for the club chosen in entry 0 and saves it. If reading the
      // league data fails, no table is set and the start menu shows again.
      if (chosen == 1) {
        try {
          game.setUserClub(this.menu.cells[0].state);
          game.createCompetition(leagueFile, "en_RMF2010_1D_LEAGUE");
          this.table = (LeagueTable)game.competition;
          save();
        } catch (IOException e) {
          this.table = null;
        }
        showMenu();
      } else if (chosen == 2 && load()) {
        showMenu();
      }
    } else if (this.view == FIXTURES) {
      // In the fixtures view, a chosen row opens that round's pairings.
      showView(ROUND, chosen);
    } else if (this.view < 0) {
      this.entry = chosen;
      showView(chosen, this.table.round - 1);
    }
  }

  private void showView(int view, int round) {
    // Squad and next round open no panel.
    if (view == SQUAD) {
      canvas.showScreen(2);
      return;
    }
    if (view == NEXT_ROUND) {
      if (this.table.round < this.table.pairCount) {
        playRound();
      }
      return;
    }
    closeView();
    this.view = view;
    setArea(0, 0, 240, 320);
    createPanel(24);
    byte[][][] rows;
    int[] headers, widths, alignments;
    switch (view) {
      case STANDINGS:
        rows = this.table.buildStandings();
        headers = new int[] {70, 71, 72, 73, 74, 75, 76, 77, 78};
        widths = new int[] {2, 6, 2, 2, 2, 2, 2, 2, 2};
        alignments = new int[] {24, 20, 24, 24, 24, 24, 24, 24, 24};
        break;
      case FIXTURES:
        rows = this.table.buildPairingLabels();
        headers = new int[] {79, 80};
        widths = new int[] {2, 14};
        alignments = new int[] {24, 20};
        break;
      case ROUND:
        rows = this.table.getPairingNames(round);
        headers = new int[] {81, 82};
        widths = new int[] {8, 8};
        alignments = new int[] {20, 20};
        break;
      case RESULTS:
        // Before the first round there are no results, so the menu stays.
        if (this.table.round == 0) {
          showMenu();
          return;
        }
        rows = this.table.buildPreviousRound();
        headers = new int[] {81, 83, 83, 82};
        widths = new int[] {6, 2, 2, 6};
        alignments = new int[] {20, 24, 20, 24};
        break;
      default:
        rows = this.table.buildScorers();
        headers = new int[] {85, 23, 24, 84, 25};
        widths = new int[] {2, 2, 6, 2, 2};
        alignments = new int[] {24, 24, 20, 24, 20};
        break;
    }
    byte[][] labels = new byte[headers.length][];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = getText(headers[i]);
    }
    int[] states = ReelView.newFilledArray(0, rows.length);
    this.panel.load(rows, labels, widths, alignments, null, states);
    this.panel.resetLayout();
    if (view == FIXTURES) {
      // Fixtures open scrolled to the next round to play, clamped to the last row.
      this.panel.selectCell(Math.min(this.table.round, rows.length - 1));
      this.panel.scrollTo(this.panel.selected);
    }
  }

  // the user's fixture of the round is played as a match; the round is counted when it ends
  private void playRound() {
    // The user's pairing of the current round. The last argument to play is 0 when the user's club
    // is first in the pairing, and 1 otherwise.
    byte[] fixture = this.table.pairings[this.table.round][this.table.findOpponentIndex(this.table.round, (byte)game.userClubIndex)];
    this.playing = true;
    MatchScreen match = (MatchScreen)canvas.screens[6];
    match.play(game.clubs[fixture[0]], game.clubs[fixture[1]], fixture[0] == game.userClubIndex ? 0 : 1);
  }

  final void finishRound(ObjectRegistry home, ObjectRegistry away) {
    // Results are added before the round count rises, and the save then records both.
    this.table.computeRound(home, away);
    ++this.table.round;
    save();
  }

  final void save() {
    // Nothing is saved before a season exists, and a failed write is dropped without notice.
    if (this.table != null) {
      try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        game.writeTo(new DataOutputStream(bytes));
        saveRecordData(record, bytes.toByteArray());
      } catch (IOException e) {
      }
    }
  }

  final boolean load() {
    DataInputStream input = openRecordData(record);
    // With no record, load returns false and leaves the table unset.
    if (input == null) {
      return false;
    }
    try {
      game.readAllBytes(input);
      this.table = (LeagueTable)game.competition;
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public final void onEntryChanged(Element entry, int index) {
  }
}
