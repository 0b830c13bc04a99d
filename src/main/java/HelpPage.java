// Screen 3: a help section as a scrolling RichText; back returns to the menu it came from
public final class HelpPage extends GameScreen2 {

  public final void resume() {
    super.resume();
    new RichText(this, 20, 50, 200, 240, 17, 0, RichText.drain());
    this.pending = -1;
  }

  public final void refresh() {
    if (KeyState.back) {
      KeyState.back = false;
      restoreSelection();
    }
  }

  public final void onEntryChanged(Element entry, int index) {
  }
}
