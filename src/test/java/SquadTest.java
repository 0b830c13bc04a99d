/*
 * Drives the squad screen through the emulator and checks the line-up, the formation and the club
 * data. A first pick locks a row, and a second pick swaps two players only if their positions
 * allow it. The NEXT key moves focus to the formation list, and the chosen index is stored in the
 * club. Both choices survive leaving and reopening the screen. Two further tests run without keys.
 * One checks that the layout routine puts eleven places on four lines, and the other checks the
 * club and member tables that Emulator.start loads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class SquadTest {
  static final int UP = -1, DOWN = -2, FIRE = -5, NEXT = -6, BACK = -7;

  /**
   * Moves the panel focus to the row with DOWN or UP, fires on it, then waits 300 ms before
   * returning.
   */
  private static void pick(SquadScreen squad, int row) throws Exception {
    while (squad.panel.selected < row) {
      Emulator.press(DOWN);
    }
    while (squad.panel.selected > row) {
      Emulator.press(UP);
    }
    Emulator.press(FIRE);
    Thread.sleep(300);
  }

  @Test
  public void swapsAllowedPositionsAndKeepsLineUpAndFormation() throws Exception {
    KeyState canvas = Emulator.start();
    Emulator.show(0);
    Emulator.choose(((MainMenu)canvas.screens[0]).menu, 2);
    Emulator.show(2);
    SquadScreen squad = (SquadScreen)canvas.screens[2];
    Layout club = GameScreen2.game.userClub;
    byte[] before = (byte[])club.lineUp.clone();
    pick(squad, 1);
    // The first pick only locks row 1; the second pick makes the swap.
    assertEquals(1, squad.locked);
    pick(squad, 5);
    assertEquals("a defender and a midfielder trade places", before[5], club.lineUp[1]);
    assertEquals(before[1], club.lineUp[5]);
    byte[] swapped = (byte[])club.lineUp.clone();
    // Row 0 with row 8 is refused, so the line-up must equal the one saved after the first swap.
    pick(squad, 0);
    pick(squad, 8);
    assertArrayEquals("the goalkeeper does not swap with a forward", swapped, club.lineUp);
    Emulator.press(NEXT);
    // Presses DOWN until formation index 7 is focused; the club's formation already holds 7 at
    // that point.
    while (squad.formation.selected != 7) {
      Emulator.press(DOWN);
    }
    assertEquals("5-3-2 is stored in the club", 7, club.formation);
    Emulator.press(BACK);
    Emulator.show(0);
    // FIRE reopens the squad screen, because the main menu's focus is still on entry 2.
    Emulator.press(FIRE);
    Emulator.show(2);
    assertArrayEquals(swapped, club.lineUp);
    Emulator.press(NEXT);
    assertEquals(7, squad.formation.selected);
    Emulator.press(BACK);
    Emulator.show(0);
  }

  @Test
  public void formationPlacesElevenInItsLines() {
    // Holds eleven (x, y) pairs; the odd indices are the y values, which are counted per distinct
    // value.
    short[] places = new short[22];
    Player.computeLayout(11, 7, 3, places, 1.0F);
    Hashtable lines = new Hashtable();
    for (int i = 1; i < 22; i += 2) {
      Integer y = new Integer(places[i]);
      lines.put(y, new Integer(lines.containsKey(y) ? ((Integer)lines.get(y)).intValue() + 1 : 1));
    }
    assertEquals(4, lines.size());
    int[] expected = {1, 5, 3, 2};
    int y = Integer.MAX_VALUE;
    // Each pass picks the largest y below the previous one, so lines are checked from highest y
    // downward: 1, then 5, 3 and 2 places.
    for (int line = 0; line < 4; line++) {
      int next = Integer.MIN_VALUE;
      for (java.util.Enumeration e = lines.keys(); e.hasMoreElements();) {
        int candidate = ((Integer)e.nextElement()).intValue();
        if (candidate < y && candidate > next) {
          next = candidate;
        }
      }
      y = next;
      assertEquals(expected[line], ((Integer)lines.get(new Integer(y))).intValue());
    }
    assertTrue(places[1] > 0);
  }

  @Test
  public void clubsAreReadWithTheirPlayers() throws Exception {
    Emulator.start();
    Stage stage = GameScreen2.game;
    // The club count must be at least 6 and even.
    assertTrue(stage.clubCount >= 6 && stage.clubCount % 2 == 0);
    for (int club = 0; club < stage.clubCount; club++) {
      Layout layout = stage.clubs[club];
      assertTrue(layout.formation >= 0 && layout.formation < 9);
      for (int slot = 0; slot < stage.squadSize; slot++) {
        // Members form one flat table, squadSize per club; with a squad size of 20, club 2 slot 3
        // is entry 43.
        Header header = stage.members[club * stage.squadSize + slot];
        assertTrue(header.name.length > 0 && header.position >= 0 && header.position < 4);
      }
    }
    // Text entry 30 must read "GK".
    assertEquals("GK", new String(GameUtils.getText(30)));
  }
}
