// Screen 4: a friendly match: the home club (the user's side) and the away club, then kick off
public final class FriendlyScreen extends GameScreen2 {
  ScrollMenu menu;

  public final void resume() {
    super.resume();
    byte[][] names = new byte[game.clubCount][];
    for (int i = 0; i < names.length; i++) {
      names[i] = game.clubs[i].nameBytes;
    }
    this.menu = new ScrollMenu(this, new byte[][] {getText(17), getText(18), getText(19)}, new byte[][][] {names, names, null}, getImage(9));
    // The away club starts as the one after the user's, wrapping past the last: with 20 clubs and
    // user club 19, it is club 0.
    this.menu.cells[0].state = game.userClubIndex;
    this.menu.cells[1].state = (game.userClubIndex + 1) % names.length;
    this.menu.layout(120, 160, 3);
    this.menu.addArrows();
    this.pending = -1;
  }

  public final void refresh() {
    // Entry 2 starts the match, with the clubs chosen in entries 0 and 1 as home and away.
    if (this.pending == 2) {
      MatchScreen match = (MatchScreen)canvas.screens[6];
      match.play(game.clubs[this.menu.cells[0].state], game.clubs[this.menu.cells[1].state], 0);
    } else if (KeyState.back) {
      KeyState.back = false;
      canvas.showScreen(0);
    }
    // Cleared every frame, so a choice acts once.
    this.pending = -1;
  }

  public final void onEntryChanged(Element entry, int index) {
  }
}
