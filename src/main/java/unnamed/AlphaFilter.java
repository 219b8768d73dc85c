/*
 * Replaces every pixel's alpha with 255 times the given fraction, keeping its RGB bits.
 */
package unnamed;

import java.awt.image.RGBImageFilter;

public class AlphaFilter extends RGBImageFilter {
	private double alpha;

	public AlphaFilter(double a) {
		alpha = a;
	}

	public final int filterRGB(int x, int y, int rgb) {
		return (rgb & 0xFFFFFF) | ((int) (255.0D * alpha) << 24);
	}
}
