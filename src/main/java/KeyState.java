/*
 * The full-screen canvas. It records keys as static flags that the game reads, switches among the
 * screens array, carries the dirty and redraw flags for the game loop, and plays one sound at a
 * time. Key codes for the number pad, star, pound, -7 and -6 are matched first; any other code
 * falls back to its game action. Press and repeat set a flag, and release clears it.
 */
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

// The game's canvas: full screen, key flags, the screens, redraw flags and sounds
public final class KeyState extends GameCanvas {
  static boolean up;
  static boolean down;
  static boolean left;
  static boolean right;
  static boolean fire;
  static boolean altUp;
  static boolean altDown;
  static boolean back;
  static boolean next;
  static KeyState current;
  FootballMIDlet midlet;
  GameScreen2[] screens;
  int shown;
  int last;
  boolean dirty;
  boolean redraw;
  LoadingScreen loading;
  private javax.microedition.media.Player sound;

  public KeyState(FootballMIDlet midlet) {
    super(false);
    this.midlet = midlet;
    setFullScreenMode(true);
  }

  protected final void keyPressed(int keyCode) {
    setKey(keyCode, true);
  }

  protected final void keyRepeated(int keyCode) {
    setKey(keyCode, true);
  }

  protected final void keyReleased(int keyCode) {
    setKey(keyCode, false);
  }

  private void setKey(int keyCode, boolean pressed) {
    switch (keyCode) {
      case KEY_NUM2:
        up = pressed;
        return;
      case KEY_NUM8:
        down = pressed;
        return;
      case KEY_NUM4:
        left = pressed;
        return;
      case KEY_NUM6:
        right = pressed;
        return;
      case KEY_NUM5:
        fire = pressed;
        return;
      case KEY_STAR:
        altUp = pressed;
        return;
      case KEY_POUND:
        altDown = pressed;
        return;
      case -7:
        back = pressed;
        return;
      case -6:
        next = pressed;
        return;
    }
    // getGameAction may throw for a code it doesn't know; the action then stays 0, which matches
    // no case.
    int action = 0;
    try {
      action = getGameAction(keyCode);
    } catch (Exception e) {
    }
    switch (action) {
      case UP:
        up = pressed;
        break;
      case DOWN:
        down = pressed;
        break;
      case LEFT:
        left = pressed;
        break;
      case RIGHT:
        right = pressed;
        break;
      case FIRE:
        fire = pressed;
        break;
    }
  }

  public final javax.microedition.lcdui.Graphics getGraphics() {
    return super.getGraphics();
  }

  public final void showScreen(int index) {
    // The old screen pauses before the new one resumes; last keeps the old index.
    screens[shown].pause();
    last = shown;
    shown = index;
    screens[shown].resume();
    redraw = true;
  }

  public final void repaintNow() {
    // While loading, the loading screen paints first and takes the dirty flag.
    if (loading != null) {
      loading.paint(dirty);
      dirty = false;
    }
    flushGraphics();
  }

  public final void press(int soundId, int loops) {
    holdKey(soundId, loops, 100);
  }

  /**
   * Synchronized so calls from different threads don't interleave. Any previous player is closed
   * first, so only one sound plays.
   */
  public final synchronized void holdKey(int soundId, int loops, int volume) {
    try {
      if (sound != null) {
        sound.close();
      }
      String name = GameUtils.soundFiles[soundId];
      // Files ending in .mid play as MIDI, and all others as AMR.
      sound = Manager.createPlayer(getClass().getResourceAsStream("/" + name), name.endsWith(".mid") ? "audio/midi" : "audio/amr");
      sound.realize();
      // A loop count of -1 repeats without end.
      sound.setLoopCount(loops);
      VolumeControl control = (VolumeControl)sound.getControl("VolumeControl");
      if (control != null) {
        control.setLevel(volume);
      }
      sound.start();
    } catch (Exception e) {
      // On any failure the player is closed and dropped, and the game goes on without sound.
      if (sound != null) {
        sound.close();
      }
      sound = null;
    }
  }
}
