// Screen 1: the help sections; a chosen one opens on screen 3
public final class HelpMenu extends GameScreen2 {
  /**
   * Texts 11 to 16 are the six section titles.
   */
  private static final int firstTitle = 11;
  ScrollMenu menu;

  public final void resume() {
    super.resume();
    byte[][] items = new byte[6][];
    for (int i = 0; i < items.length; i++) {
      items[i] = getText(firstTitle + i);
    }
    this.menu = new ScrollMenu(this, items, getImage(9), 72);
    // A negative current is raised to 0, so the first entry is selected.
    this.menu.selected = Math.max(this.current, 0);
    this.menu.clampIndex();
    this.menu.layout(120, 170, 3);
    this.menu.addArrows();
    this.pending = -1;
  }

  public final void refresh() {
    if (this.pending >= 0) {
      // The chosen section's layout is run through RichText, then the choice is queued.
      RichText.runCommands(getLayout(this.pending), 170);
      queueSelection(this.pending);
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
