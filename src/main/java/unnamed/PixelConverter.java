package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Reduces an image to a few gray levels: to a palette of 256 for BMP files from 15- and 16-bit
 * pixels, and to 2, 16 or 256 levels for ImageCodec.scaleImage.
 */
public class PixelConverter {

    // One 0xRRGGBB value per pixel, row by row.
    private int[] rgb;
    private int width;
    private int height;
    private IndexColorModel colorModel;

    /**
     * Pixels given as values of the depth: 4 (gray levels 0..15), 15 (5-5-5), 16 (5-6-5), else
     * 0xRRGGBB.
     */
    public PixelConverter(int[] pixels, int width, int height, int depth) {
        this.width = width;
        this.height = height;
        rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++) {
            int p = pixels[i];
            if (depth == 4) {
                rgb[i] = (p & 15) * 0x111111;
            } else if (depth == 15) {
                rgb[i] = (p >> 10 & 31) * 255 / 31 << 16 | (p >> 5 & 31) * 255 / 31 << 8 | (p & 31) * 255 / 31;
            } else if (depth == 16) {
                rgb[i] = (p >> 11 & 31) * 255 / 31 << 16 | (p >> 5 & 63) * 255 / 63 << 8 | (p & 31) * 255 / 31;
            } else {
                rgb[i] = p;
            }
        }
    }

    public PixelConverter(Image image, int width, int height, int depth) throws InterruptedException {
        this.width = width;
        this.height = height;
        rgb = new int[width * height];
        new PixelGrabber(image, 0, 0, width, height, rgb, 0, width).grabPixels();
    }

    /**
     * Returns the gray level, 0 to colors - 1, of each pixel; getColorModel then holds their
     * palette.
     */
    public final byte[] reduceColors(int colors) {
        int bits = 1;
        while ((1 << bits) < colors) {
            bits++;
        }
        byte[] ramp = new byte[colors];
        for (int i = 0; i < colors; i++) {
            ramp[i] = (byte) (i * 255 / (colors - 1));
        }
        colorModel = new IndexColorModel(bits, colors, ramp, ramp, ramp);
        byte[] levels = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            int p = rgb[i];
            int gray = (299 * (p >> 16 & 255) + 587 * (p >> 8 & 255) + 114 * (p & 255)) / 1000;
            levels[i] = (byte) ((gray * (colors - 1) + 127) / 255);
        }
        return levels;
    }

    public final IndexColorModel getColorModel() {
        return colorModel;
    }

    // The image reduced to the given number of gray levels.
    public final Image scaleDown(int colors) {
        byte[] levels = reduceColors(colors);
        return Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(width, height, colorModel, levels, 0, width));
    }
}
