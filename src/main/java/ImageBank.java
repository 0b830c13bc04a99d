/*
 * Serves images by slot. frameIndices maps each slot to a frame, or to -1 for none. render returns
 * the mapped frame and releases it at once when autoRelease is set. unload releases every mapped
 * frame.
 */
import javax.microedition.lcdui.Image;

public final class ImageBank extends ImageSource {

	private boolean autoRelease = true;
	int[] frameIndices;

	public final void load() {}

	public final void unload() {
		for (int i = 0; i < frameIndices.length; i++)
		if(frameIndices[i] != -1) releaseImage(frameIndices[i]);
	}
	
	public final Image render(int index, Image result) {
		int frame;
		if ((frame = frameIndices[index]) == -1) return null;
		result = getImage(frame);
		if(autoRelease) releaseImage(frame);
		return result;
	}
}
