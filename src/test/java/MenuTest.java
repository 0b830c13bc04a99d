/*
 * Drives the emulated game through its menus by key codes and checks focus, scrolling and return
 * paths. From the main menu it wraps focus upward, opens the help list, opens one entry's
 * rich-text page, scrolls it to its end, then backs out twice. Emulator.start must run first,
 * because every screen is read from the canvas it returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
  /**
   * Negative device key codes, passed both to Emulator.press and straight to the canvas.
   */
  static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -7;

  @Test
  public void helpSectionOpensScrollsToItsEndAndGoesBackToItsEntry() throws Exception {
    KeyState canvas = Emulator.start();
    MainMenu main = (MainMenu)canvas.screens[0];
    Emulator.show(0);
    int first = main.menu.selected;
    Emulator.press(UP);
    // With five entries, UP from entry 0 lands on (0 + 4) % 5 = 4.
    assertEquals("focus wraps upwards", (first + 4) % 5, main.menu.selected);
    Emulator.choose(main.menu, 3);
    Emulator.show(1);
    HelpMenu help = (HelpMenu)canvas.screens[1];
    Emulator.press(UP);
    Emulator.press(UP);
    assertEquals(4, help.menu.selected);
    Emulator.press(FIRE);
    Emulator.show(3);
    final RichText page = (RichText)canvas.screens[3].entries.elementAt(0);
    assertEquals("Defending", new String(((byte[][])page.items[1])[0]));
    // DOWN is held down rather than pressed, and it is released only once the page has reached its
    // end.
    canvas.keyPressed(DOWN);
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        // The end is reached when the offset equals viewHeight minus contentHeight; for example, a
        // 200-high view over 500 of content ends at -300.
        return page.scrollY == page.viewHeight - page.contentHeight;
      }
    });
    canvas.keyReleased(DOWN);
    Emulator.press(BACK);
    Emulator.show(1);
    assertEquals("back on the entry it came from", 4, help.menu.selected);
    Emulator.press(BACK);
    Emulator.show(0);
    assertTrue(main.entries.contains(main.menu));
  }
}
