// Screen 2: the user's club; its players in a table where fire swaps two of them, or its formation on a pitch
public final class SquadScreen extends GameScreen2 {
  /**
   * A value of -1 means nothing is locked. The first fire locks an entry and the second swaps it
   * with the locked one.
   */
  int locked = -1;

  public final void resume() {
    super.resume();
    setArea(0, 0, 240, 320);
    showTable();
  }

  public final void pause() {
    super.pause();
    releasePanel();
    releaseFormation();
    drawStack(true);
  }

  private void showTable() {
    releaseFormation();
    drawStack(true);
    createPanel(64);
    setupTable();
    this.panel.resetLayout();
    this.panel.selectCell(0);
    onEntryChanged(this.panel, 0);
    this.locked = -1;
    // Pending is cleared so a fire from before does not act on the new view.
    this.pending = -1;
  }

  private void showFormation() {
    releasePanel();
    drawStack(true);
    setupFormation(0, 60, 160, 2, 1);
    drawLineup(172, 160, canvasGraphics, null);
    this.pending = -1;
  }

  public final void refresh() {
    // A fire in the formation view only returns to the table.
    if (this.pending >= 0) {
      if (this.panel == null) {
        showTable();
      } else if (this.locked < 0) {
        this.locked = this.pending;
        this.panel.lockCell(this.locked);
      } else {
        swap(this.locked, this.pending);
        this.locked = -1;
      }
      this.pending = -1;
    } else if (KeyState.next) {
      KeyState.next = false;
      if (this.panel == null) {
        showTable();
      } else {
        showFormation();
      }
    } else if (KeyState.back) {
      KeyState.back = false;
      canvas.showScreen(canvas.last);
    }
  }

  // swaps two squad slots when their positions allow it; the table and the club's line-up follow
  private void swap(int first, int second) {
    Layout club = game.userClub;
    // The mask of the two positions decides whether the swap is allowed. Picking the same entry
    // twice only unlocks it.
    if (first != second && mask[club.getMember(first).position][club.getMember(second).position]) {
      this.panel.swapCells(first, second);
      byte player = club.lineUp[first];
      club.lineUp[first] = club.lineUp[second];
      club.lineUp[second] = player;
    }
    // The lock is dropped whether or not the swap happened.
    this.panel.unlockCell(first);
    this.panel.selectCell(second);
    onEntryChanged(this.panel, second);
  }

  public final void onEntryChanged(Element entry, int index) {
    if (entry == this.panel) {
      drawAt(game.userClub.lineUp[index]);
    } else {
      // The formation picked on the pitch is stored on the club at once.
      game.userClub.formation = this.formation.selected;
      drawLineup(172, 160, canvasGraphics, null);
    }
  }
}
