// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Texture2D {
  private Image image;

  public Texture2D(Image image) {
    this.image = image;
  }
}
