package unnamed;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * The Y, Cb and Cr components of an image for JpegEncoder, with the frame and scan values it
 * writes: 8-bit precision, one sample of each component per pixel, a baseline scan over all 64
 * coefficients. Luma uses quantization and Huffman tables 0, chroma tables 1.
 */
class ImageComponents {
    int width;

    int height;

    int componentCount = 3;

    int precision = 8;

    int spectralStart = 0;

    int spectralEnd = 63;

    int successiveHigh = 0;

    int successiveLow = 0;

    int[] componentIds = {1, 2, 3};

    int[] horizontalSampling = {1, 1, 1};

    int[] verticalSampling = {1, 1, 1};

    int[] quantTableIds = {0, 1, 1};

    int[] dcTableIds = {0, 1, 1};

    int[] acTableIds = {0, 1, 1};

    // Size of each component in 8x8 blocks
    int[] componentWidths = new int[3];

    int[] componentHeights = new int[3];

    // A float[rows][columns] per component, padded to whole blocks
    Object[] componentSamples = new Object[3];

    public ImageComponents(Image image) {
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while grabbing pixels", e);
        }
        width = grabber.getWidth();
        height = grabber.getHeight();
        int[] pixels = (int[]) grabber.getPixels();

        int blocksWide = (width + 7) / 8;
        int blocksHigh = (height + 7) / 8;
        float[][] y = new float[blocksHigh * 8][blocksWide * 8];
        float[][] cb = new float[blocksHigh * 8][blocksWide * 8];
        float[][] cr = new float[blocksHigh * 8][blocksWide * 8];

        for (int row = 0; row < blocksHigh * 8; row++) {
            for (int col = 0; col < blocksWide * 8; col++) {
                // The padding repeats the last row and column of the image.
                int pixel = pixels[Math.min(row, height - 1) * width + Math.min(col, width - 1)];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                y[row][col] = (float) (0.299 * r + 0.587 * g + 0.114 * b);
                cb[row][col] = (float) (128 - 0.16874 * r - 0.33126 * g + 0.5 * b);
                cr[row][col] = (float) (128 + 0.5 * r - 0.41869 * g - 0.08131 * b);
            }
        }

        componentSamples[0] = y;
        componentSamples[1] = cb;
        componentSamples[2] = cr;
        for (int i = 0; i < 3; i++) {
            componentWidths[i] = blocksWide;
            componentHeights[i] = blocksHigh;
        }
    }

    public void finalize() {
        componentSamples = null;
    }
}
