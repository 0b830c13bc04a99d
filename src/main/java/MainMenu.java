// Screen 0: friendly match, league, squad, help, exit
public final class MainMenu extends GameScreen2 {
  private static final int[] entryTexts = {0, 1, 2, 3, 6};
  /**
   * Screens for the first four entries; a higher index exits in refresh.
   */
  private static final int[] entryScreens = {4, 5, 2, 1};
  ScrollMenu menu;

  public final void resume() {
    super.resume();
    byte[][] items = new byte[entryTexts.length][];
    for (int i = 0; i < items.length; i++) {
      items[i] = getText(entryTexts[i]);
    }
    this.menu = new ScrollMenu(this, 0, 6, items, getImage(9));
    // A negative current falls back to the first entry.
    this.menu.selected = Math.max(this.current, 0);
    this.menu.layout(120, 170, 3);
    this.menu.addArrows();
    this.pending = -1;
  }

  public final void refresh() {
    // Pending 4 (the fifth entry) exits, 0 to 3 open screens 4, 5, 2, 1, and -1 does nothing;
    // resetting it afterwards makes each choice act once.
    if (this.pending >= entryScreens.length) {
      canvas.midlet.exit();
    } else if (this.pending >= 0) {
      canvas.showScreen(entryScreens[this.pending]);
    }
    this.pending = -1;
  }

  public final void onEntryChanged(Element entry, int index) {
  }
}
