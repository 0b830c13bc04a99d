/*
 * The first startApp creates the full-screen canvas and a thread. In run, that thread loads
 * everything, then loops one frame about every 50 ms until destroyApp clears running. Each frame
 * ticks the entries of the shown screen, lets the screen act on any choice in refresh, then
 * redraws it, in full when the canvas was marked dirty or for redraw. Loading runs while a
 * LoadingScreen thread animates, and the screens array is built last, so the loop starts only once
 * all of it exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.midlet.MIDlet;

// The start: creates the canvas, loads the data behind the loading animation and runs the game loop
public final class FootballMIDlet extends MIDlet implements Runnable {
  private KeyState canvas;
  private boolean running;

  protected final void startApp() {
    // startApp can be called again after a pause; the null check stops a second canvas and loop
    // from being made.
    if (canvas == null) {
      canvas = new KeyState(this);
      Display.getDisplay(this).setCurrent(canvas);
      running = true;
      new Thread(this).start();
    }
  }

  protected final void pauseApp() {
  }

  protected final void destroyApp(boolean unconditional) {
    running = false;
  }

  public final void exit() {
    destroyApp(true);
    notifyDestroyed();
  }

  public final void run() {
    try {
      start();
    } catch (Exception e) {
      e.printStackTrace();
      exit();
      return;
    }
    while (running) {
      long frameStart = System.currentTimeMillis();
      GameUtils.advanceFrame();
      GameScreen2 screen = canvas.screens[canvas.shown];
      // Stops early if a tick switched screens, so the old screen's remaining entries are not
      // ticked.
      for (int i = 0; i < screen.entries.size() && screen == canvas.screens[canvas.shown]; i++) {
        int result = ((Element)screen.entries.elementAt(i)).tick();
        // A non-negative tick result is a chosen index, which is passed on to the screen.
        if (result >= 0) {
          screen.select(result);
        }
      }
      screen.refresh();
      // Read again, because refresh may have shown another screen.
      screen = canvas.screens[canvas.shown];
      boolean full = canvas.dirty || canvas.redraw;
      canvas.dirty = false;
      canvas.redraw = false;
      screen.updateEntries(full);
      canvas.flushGraphics();
      try {
        // Sleeps for what remains of a 50 ms frame, but at least 10 ms. A frame taking 20 ms
        // sleeps 30; one taking 45 ms sleeps 10.
        Thread.sleep(Math.max(10, 50 - (System.currentTimeMillis() - frameStart)));
      } catch (InterruptedException e) {
      }
    }
  }

  final void bindGraphics() {
    GameUtils.screenGraphics = canvas.getGraphics();
    GameUtils.graphics3D = Graphics3D.getInstance();
  }

  private void start() throws Exception {
    // Loading waits until the canvas is laid out at no less than 240 by 320.
    while (canvas.getWidth() < 240 || canvas.getHeight() < 320) {
      Thread.sleep(20);
    }
    GameUtils.canvas = canvas;
    bindGraphics();
    KeyState.current = canvas;
    GameUtils.init();
    canvas.loading = new LoadingScreen(100, 0);
    canvas.dirty = true;
    new Thread(canvas.loading).start();
    canvas.press(0, 1);
    GameUtils.loadTexts(1);
    Image[] sheets = {GameUtils.getImage(3), GameUtils.getImage(4)};
    byte[] widths = new byte[95];
    // All 95 glyph widths are set to 7.
    for (int i = 0; i < widths.length; i++) {
      widths[i] = 7;
    }
    GameUtils.mainFont = new BitmapFont(sheets, '!', widths, 12, 7.0F);
    GameUtils.secondFont = new BitmapFont(sheets, '!', widths, 12, 7.0F);
    GameUtils.thirdFont = new BitmapFont(sheets, '!', widths, 12, 7.0F);
    ScrollMenu.defaultFont = GameUtils.secondFont;
    GameScreen2.game = new Stage();
    GameScreen2.loadAssets("en");
    GameScreen2.game.setUserClub(0);
    ReelView.buildCellImage(12, 14, GameScreen2.palette, GameScreen2.altPalette);
    GameScreen2.initCanvas("bg");
    GameScreen2.drawStack(false);
    canvas.screens = new GameScreen2[] {new MainMenu(), new HelpMenu(), new SquadScreen(), new HelpPage(), new FriendlyScreen(), new LeagueScreen(), new MatchScreen()};
    // Each screen is told its own index in the array.
    for (int i = 0; i < canvas.screens.length; i++) {
      if (canvas.screens[i] != null) {
        canvas.screens[i].selected = i;
      }
    }
    canvas.screens[0].resume();
    canvas.press(1, -1);
    canvas.loading.releaseFrames();
    canvas.loading = null;
    canvas.redraw = true;
  }
}
