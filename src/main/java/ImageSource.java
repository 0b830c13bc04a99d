/*
 * Contract for sources that load, unload and render indexed images.
 */
import javax.microedition.lcdui.Image;

public abstract class ImageSource extends GameUtils {
public abstract void load();

public abstract void unload();

public abstract Image render(int index, Image sourceImage);
}
