/*
 * Boots the game once per JVM inside MicroEmulator and gives tests helpers to wait for conditions
 * and feed key events. start() is synchronized and guarded by the static midlet, so every test
 * class shares one running game and gets its canvas back. waitFor polls a Condition until it holds
 * or ten seconds pass. press, choose and show build on it and on the canvas' key methods. Tests
 * that leave the game on another screen should return it to the main menu for the next test.
 */
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Runs the game in MicroEmulator's large device without a window, and presses its keys
final class Emulator {
  /**
   * Null until the first start and never cleared afterwards; later start calls only return the
   * canvas.
   */
  private static FootballMIDlet midlet;

  static synchronized KeyState start() throws Exception {
    if (midlet == null) {
      // A headless context: no-UI display, J2SE input, display and fonts, and resources loaded
      // from the test classpath. platformRequest refuses every URL.
      EmulatorContext context = new EmulatorContext() {
        DisplayComponent display = new NoUiDisplayComponent();
        InputMethod input = new J2SEInputMethod();
        DeviceDisplay device = new J2SEDeviceDisplay(this);
        FontManager fonts = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
          return display;
        }

        public InputMethod getDeviceInputMethod() {
          return input;
        }

        public DeviceDisplay getDeviceDisplay() {
          return device;
        }

        public FontManager getDeviceFontManager() {
          return fonts;
        }

        public java.io.InputStream getResourceAsStream(String name) {
          return Emulator.class.getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
          return false;
        }
      };
      ArrayList params = new ArrayList();
      // Selects the in-memory record store, so saves last as long as the JVM does.
      params.add("--rms");
      params.add("memory");
      new Common(context).initParams(params, new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", true, false), J2SEDevice.class);
      midlet = new FootballMIDlet();
      MIDletBridge.setCurrentMIDlet(midlet);
      midlet.startApp();
      // startApp returns before loading ends, so this waits until the canvas has its screens and
      // no loading is in progress.
      waitFor(new Condition() {
        public boolean holds() {
          return GameUtils.canvas != null && GameUtils.canvas.screens != null && GameUtils.canvas.loading == null;
        }
      });
    }
    return GameUtils.canvas;
  }

  interface Condition {
    boolean holds();
  }

  static void waitFor(Condition condition) throws InterruptedException {
    // The ten-second deadline ends in an AssertionError, so JUnit reports a stuck game as a
    // failure instead of hanging.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the game did not get there in 10 s");
      }
      Thread.sleep(20);
    }
  }

  // presses and releases a key, giving the game loop a few frames to read it
  static void press(int keyCode) throws InterruptedException {
    GameUtils.canvas.keyPressed(keyCode);
    Thread.sleep(150);
    GameUtils.canvas.keyReleased(keyCode);
    Thread.sleep(100);
  }

  // moves the menu's focus down to the entry and chooses it
  static void choose(ScrollMenu menu, int entry) throws InterruptedException {
    while (menu.selected != entry) {
      // -2 moves the focus down and -5 chooses, the same codes MatchTest names DOWN and FIRE.
      press(-2);
    }
    press(-5);
  }

  /**
   * final so the anonymous Condition can read it; waits until canvas.shown equals the screen
   * index.
   */
  static void show(final int screen) throws InterruptedException {
    waitFor(new Condition() {
      public boolean holds() {
        return GameUtils.canvas.shown == screen;
      }
    });
  }
}
