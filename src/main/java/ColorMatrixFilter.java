/*
 * Recolors an image pixel by pixel. applyTo multiplies each pixel's red, green and blue by a 3x3
 * fixed-point matrix, adds a brightness offset, scales the result around mid-gray by a contrast
 * gain, and returns a new image with the original alpha.
 */
import javax.microedition.lcdui.Image;

public final class ColorMatrixFilter extends GameUtils {

	// fixed point values, 0x400 stands for 1.0
	private int bias = -0x20000, gain = 0x400;
	private int m00 = 0x400, m01 = 0, m02 = 0;
	private int m10 = 0, m11 = 0x400, m12 = 0;
	private int m20 = 0, m21 = 0, m22 = 0x400;
	
	public ColorMatrixFilter(int brightness) {
		// Brightness is in 10-bit channel units, so 0x400 raises every channel by one level. Gain
		// 614 is about 0.6.
		bias = brightness - 0x20000;
		gain = 614;
	}
	
	public ColorMatrixFilter(int m00, int m01, int m02,
							 int m10, int m11, int m12,
							 int m20, int m21, int m22) {
		this.m00 = m00; this.m01 = m01; this.m02 = m02;
		this.m10 = m10; this.m11 = m11; this.m12 = m12;
		this.m20 = m20; this.m21 = m21; this.m22 = m22;
	}
	
	public ColorMatrixFilter(int brightness, int contrast,
					   int m00, int m01, int m02,
					   int m10, int m11, int m12,
					   int m20, int m21, int m22) {
		bias = brightness - 0x20000;
		gain = contrast;	
		this.m00 = m00; this.m01 = m01; this.m02 = m02;
		this.m10 = m10; this.m11 = m11; this.m12 = m12;
		this.m20 = m20; this.m21 = m21; this.m22 = m22;
	}
	
	public final Image applyTo(Image image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] data = new int[w * h];
		image.getRGB(data, 0, w, 0, 0, w, h);
		for (int i = 0, red = 0, green = 0, blue = 0, outR, outG, outB, c, a;
				i < data.length; i++) {
			c = data[i];
			a = c & 0xff000000;
			blue = c & 0xff;
			green = (c >>>= 8) & 0xff;
			red = (c >>> 8) & 0xff;
			red <<= 10;
			green <<= 10;
			blue <<= 10;
			// Channels and coefficients each carry 10 fractional bits. Adding 1 << 9 and then
			// shifting by 10 rounds the result back to channel units.
			outB = (red * m20 + green * m21 + blue * m22 + (1 << 9)) >> 10;
			outG = (red * m10 + green * m11 + blue * m12 + (1 << 9)) >> 10;
			outR = (red * m00 + green * m01 + blue * m02 + (1 << 9)) >> 10;
			// The -0x20000 in bias removes 128 levels, and 0x101 << 19 (128.5 in 20-bit units)
			// adds them back and rounds. For example, red 200 with the identity matrix and gain
			// 614 gives (73728 * 614 + 134742016) >> 20 = 171.
			outR = ((outR + bias) * gain + (0x101 << 19)) >> 20;
			outG = ((outG + bias) * gain + (0x101 << 19)) >> 20;
			outB = ((outB + bias) * gain + (0x101 << 19)) >> 20;
			data[i] = a | ((outR > 255 ? 255 : outR < 0 ? 0 : outR) << 16) | 
						  ((outG > 255 ? 255 : outG < 0 ? 0 : outG) << 8) |
						  (outB > 255 ? 255 : outB < 0 ? 0 : outB);
		}
		return Image.createRGBImage(data, w, h, true);
	}	
}
