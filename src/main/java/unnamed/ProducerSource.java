/*
 * Sends a decoded image to an ImageConsumer in one pass. startProduction registers the consumer
 * and, unless the image has 24 bits per pixel, builds an IndexColorModel from its palette. It then
 * sends the size, the colour model, empty properties and the hints, and passes every pixel in a
 * single setPixels call. Last it signals STATICIMAGEDONE and drops the consumer.
 */
package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Produces a decoded image (an ImageRotator or RasterImage buffer) again in one pass: packed rows
 * with the image's palette, or int pixels with its direct colour model at 24 bits.
 */
public class ProducerSource implements ImageProducer {

    private ImageRotator image;
    private Vector consumers = new Vector(1, 1);

    public ProducerSource(ImageRotator image) {
        this.image = image;
    }

    public final synchronized void addConsumer(ImageConsumer ic) {
        // A consumer that is already registered is not added a second time.
        if (!consumers.contains(ic)) {
            consumers.addElement(ic);
        }
    }

    public final synchronized boolean isConsumer(ImageConsumer ic) {
        return consumers.contains(ic);
    }

    public final synchronized void removeConsumer(ImageConsumer ic) {
        consumers.removeElement(ic);
    }

    public final void requestTopDownLeftRightResend(ImageConsumer ic) {
    }

    public final void startProduction(ImageConsumer ic) {
        addConsumer(ic);
        int width = image.size.width;
        int height = image.size.height;
        ColorModel model = image.colorModel;
        // Palette images only: each palette entry is cast to a byte, which keeps its low 8 bits.
        if (image.bitsPerPixel != 24) {
            byte[] red = new byte[image.paletteSize];
            byte[] green = new byte[image.paletteSize];
            byte[] blue = new byte[image.paletteSize];
            for (int i = 0; i < image.paletteSize; i++) {
                red[i] = (byte) image.reds[i];
                green[i] = (byte) image.greens[i];
                blue[i] = (byte) image.blues[i];
            }
            model = new IndexColorModel(image.bitsPerPixel, image.paletteSize, red, green, blue);
        }
        ic.setDimensions(width, height);
        ic.setColorModel(model);
        ic.setProperties(new Hashtable());
        ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        if (image.bitsPerPixel == 24) {
            ic.setPixels(0, 0, width, height, model, (int[]) image.pixels, 0, width);
        } else {
            // Rows are packed, so the scanline stride is bits per row rounded up to whole bytes;
            // width 10 at 4 bits gives (40 + 7) >> 3 = 5.
            ic.setPixels(0, 0, width, height, model, (byte[]) image.pixels, 0,
                    (width * image.bitsPerPixel + 7) >> 3);
        }
        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
        removeConsumer(ic);
    }
}
