/*
 * Reads a rectangular region of an image held by an ImageRotator, scales it to a destination size
 * by area averaging, and can invert it, apply the shared contrast and brightness settings, and
 * turn or reverse it before feeding it to an ImageConsumer. A consumer is registered through
 * addConsumer, which sends it the dimensions, color model and hints. run then calls deliverPixels,
 * which gets a byte[] or int[] region from fetchRegion and sends it whole, reversed, or rotated
 * row by row. In deferred mode each row goes to the consumer as soon as it is computed, and the
 * whole-image send is skipped. The row readers poll the source's rowsReady count, so production
 * can keep pace with a source that is still filling rows.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;
import java.util.Vector;

public class RegionImageProducer extends Thread implements ImageProducer {

    // Color model constants.
    private static final IndexColorModel grayModel =   // Grayscale
            new IndexColorModel(8, 256, BitExpandTables.grayRamp, BitExpandTables.grayRamp, BitExpandTables.grayRamp);
    /**
     * Indexed gray palettes shared by every instance. computeLayout picks invertedGrayModel
     * instead of grayModel when flag bit 32 is set and the source has a gray palette.
     * adjustPalette leaves both unchanged and stores a new model in colorModel.
     */
    private static final IndexColorModel invertedGrayModel =   // Inverted grayscale
            new IndexColorModel(8, 256, BitExpandTables.invertedGrayRamp, BitExpandTables.invertedGrayRamp, BitExpandTables.invertedGrayRamp);
    /**
     * Packed 24-bit RGB with no alpha mask, used for every averaged color result. Its green mask
     * of 0xff00 makes adjustRgb treat these pixels as eight bits per channel.
     */
    private static final DirectColorModel rgbModel = // RGB
            new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff);

    /**
     * Contrast and brightness are static, so a change affects every producer and is picked up
     * wherever they are next read: sendSettings, fetchRegion, fetchIndexed, averageRgb and
     * flushIntRow. Zero for both means no adjustment; positive contrast stretches the range and
     * negative contrast compresses it (see adjustRgb).
     */
    public static int contrast;
    public static int brightness;
    /**
     * Set once in the constructor from the java.vendor property. When true, each row is copied
     * into a fresh array before setPixels instead of passing an offset into the shared output
     * array.
     */
    private boolean appleVendor = false;

    // Fields shared by many averaging methods.
    private ColorModel colorModel;  // Color model for producing current image.
    private Rectangle sourceRect;   // Source rectangle to reduce.
    private Rectangle destRect;     // Destination area of reduction.
    private Dimension outputSize;   // Size after rotation.
    /**
     * consumers holds every registered consumer, while consumer is the one most recently added and
     * the only one that receives pixels. removeConsumer clears consumer when the active one is
     * removed.
     */
    private Vector consumers;
    private ImageRotator source;
    private Hashtable properties;
    private ImageConsumer consumer;
    /**
     * Set only after imageComplete(STATICIMAGEDONE) has been sent. The IllegalThreadStateException
     * handler checks it so that an error status does not follow a completed image.
     */
    public boolean done = false;

    /**
     * Written in run and overwritten by fetchIndexed, which sets it whenever flag bit 1 is set,
     * even if the source is already complete. While it is true, the flush methods and fetchIndexed
     * send each row themselves and deliverPixels skips the whole-image send.
     */
    private boolean deferred;       // Rows are delivered as they are produced.
    /**
     * Bit 1 keeps the orientation, 2 reverses the pixel order, 4 turns clockwise and 8
     * counterclockwise; deliverPixels tests them in that order. Bit 32 inverts gray palettes and
     * 24-bit samples.
     */
    private int flags;

    // Fields for byte family of averaging methods.
    private int wholeUnits; // Whole source units (bytes or pixels) per row.
    /**
     * leftPad, tailBits and wholeUnits let readByteRow split a 1- or 4-bit row that does not start
     * or end on a byte boundary; there a unit is a whole byte. For 8 and 24 bits, wholeUnits is
     * simply the pixel count.
     */
    private int leftPad;    // Pixels in the leading partial byte.
    private int tailBits;   // Pixels in the trailing partial byte.
    /**
     * The area of one destination pixel in the averaging grid, srcW * srcH: each source pixel
     * spans dstW by dstH units and each destination pixel spans srcW by srcH. Dividing a column
     * sum by this value gives the mean. Scaling 4x4 to 2x2, each output sums four source pixels
     * weighted 2*2 = 4 each, 16 in all.
     */
    private float pixelCount;

    // Summing arrays for averaging.
    private float[] sumAlpha, sumRed, sumGreen, sumBlue;

    /**
     * Stores the region, the target and the flags, detects an Apple runtime, then derives
     * outputSize and the layout fields. No pixels are read here; reading starts in run.
     */
    public RegionImageProducer(ImageRotator source, Rectangle src, Rectangle dest, int flags) {
        try {
            // A missing property makes indexOf throw, and a security manager may refuse the read;
            // the catch turns both cases into false.
            if (System.getProperty("java.vendor").indexOf("Apple") != -1) {
                this.appleVendor = true;
            }
        } catch (Exception exception) {
            this.appleVendor = false;
        }

        this.source = source;
        sourceRect = src;
        destRect = dest;
        this.flags = flags;

        consumers = new Vector();

        // Compute rotated size and initialize format specific fields.
        if ((this.flags & 3) != 0) {
            outputSize = new Dimension(this.destRect.width, this.destRect.height);
        } else {
            outputSize = new Dimension(this.destRect.height, this.destRect.width);
        }

        computeLayout();
    }

    // Initializes image format specific fields.
    private final void computeLayout() {

        // Sizes the per-column sums to the destination width, picks the output color model, and
        // splits each source row into partial and whole units for readByteRow. This must run
        // before any averaging or row reading, because those methods use these fields without
        // checking them.
        int srcW = sourceRect.width;       // Fetch source width.
        int srcH = sourceRect.height;      // Fetch source height.
        int dstW = destRect.width;

        // Create summing arrays for alpha values.
        sumAlpha = new float[dstW];

        // Create summing arrays for color values if needed.
        if (!source.grayPalette) {
            // Color sums exist only for non-gray sources. averageRgb, their only user, is reached
            // from fetchRegion only when grayPalette is false.
            sumRed = new float[dstW];   // Create summing array for red.
            sumGreen = new float[dstW]; // Create summing array for green.
            sumBlue = new float[dstW];  // Create summing array for blue.
        }

        // Select color model.
        if (source.grayPalette) {
            // For gray images the inversion lives in the model: averaged gray levels are stored
            // unchanged and the inverted palette maps them.
            colorModel = ((flags & 32) == 0) ? grayModel : invertedGrayModel;
        } else {
            colorModel = rgbModel;
        }

        /** init fields for byte family methods.
         * Compute unit count, left pad, & tail bits for non-byte images.*/
        pixelCount = (float) srcW * srcH;             // Save pixels per region.
        // Reset before the switch, so a bit depth other than 1, 4, 8 or 24 leaves all three at
        // zero.
        tailBits = 0;                               // Clear pixels to skip.
        leftPad = 0;                                // Clear pixels to skip.
        wholeUnits = 0;

        switch (source.bitsPerPixel) {
            // leftPad pixels finish the first partial byte, then wholeUnits bytes of eight pixels
            // follow, and tailBits pixels are read from bit 7 down in the last byte. With x=3 and
            // width 20 that is 5 + 8 + 7. A region ending inside its leading partial byte gets no
            // whole or tail units.
            case 1:
                // Compute left pad if left edge is not byte aligned.
                leftPad = ((sourceRect.x & 7) == 0) ? 0 : Math.min(8 - (sourceRect.x & 7), srcW);
                if (srcW > leftPad) {
                    wholeUnits = (srcW - leftPad) >> 3;
                    tailBits = (srcW - leftPad) & 7;
                }
                break;

            // Two pixels per byte: an odd x starts in the low nibble of a byte, which gives one
            // lead pixel. For x=3 and width 4: leftPad 1, wholeUnits (4-1)>>1 = 1, tailBits
            // (4-1)&1 = 1, so 1 + 2 + 1 pixels.
            case 4:
                leftPad = sourceRect.x & 1;
                wholeUnits = (srcW - leftPad) >> 1;
                tailBits = (srcW - leftPad) & 1;
                break;

            // One byte or one packed int per pixel, so the row is copied as srcW units with no
            // partial ones.
            case 8:
            case 24:
                wholeUnits = srcW;
                break;
        }
    }

    // Produces pixels for ImageConsumers.
    public final void run() throws java.lang.OutOfMemoryError {
        // Deferred mode is chosen here only when the orientation is kept and the source has not
        // yet read all its rows, so rows are sent as they appear. fetchIndexed may later turn it
        // on even for a complete source.
        deferred =
                ((flags & 1) != 0 && source.rowsReady != source.size.height);

        try {
            deliverPixels(consumer); // Deliver pixels.
            consumer.imageComplete(ImageConsumer.STATICIMAGEDONE); // Notify.
            done = true; // Mark producer as done.
        } catch (java.lang.OutOfMemoryError outOfMemoryError) {
            // Finalization and a collection are requested before the error is rethrown. No status
            // reaches the consumer on this path.
            System.runFinalization();
            System.gc();
            throw outOfMemoryError;
        } catch (java.lang.IllegalThreadStateException e) {
            e.printStackTrace();
            // An error status is sent only if the image was not already completed and the active
            // consumer is still registered.
            if ((!done) && isConsumer(consumer)) {
                consumer.imageComplete(ImageConsumer.IMAGEERROR); // Notify.
                return;
            } else {
                return;
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            // Removing the active consumer nulls consumer, so delivery after removal throws and
            // ends up here. No
            // status is then sent, because the consumer is no longer registered.
            if (isConsumer(consumer)) {
                consumer.imageComplete(ImageConsumer.IMAGEERROR); // Notify.
                return;

            }
        } catch (java.lang.Error e) {
            e.printStackTrace();
            // Errors are reported the same way as exceptions: an error status goes only to a
            // consumer that is still registered.
            if (isConsumer(consumer)) {
                consumer.imageComplete(ImageConsumer.IMAGEERROR); // Notify.
                return;
            }
        }
    }

    /**
     * Registers the consumer, then calls run directly rather than start, so the image is produced
     * on the caller's thread before this method returns.
     */
    public final void startProduction(ImageConsumer consumer) {
        addConsumer(consumer);
        run();
    }

    public final void requestTopDownLeftRightResend(ImageConsumer ic) {

        // Resending is not supported.
    }

    /**
     * Removing the active consumer also clears consumer, so a delivery in progress fails at its
     * next call and run sends it no status.
     */
    public final void removeConsumer(ImageConsumer ic) {
        consumers.removeElement(ic);
        if (consumer == ic) {
            consumer = null;
        }
    }

    public final boolean isConsumer(ImageConsumer ic) {
        return consumers.contains(ic);
    }

    /**
     * A consumer that is already registered is ignored: it neither gets the settings again nor
     * becomes the active one. A new consumer is sent the settings first and then replaces any
     * earlier active consumer as the target for pixels.
     */
    public final void addConsumer(ImageConsumer ic) {
        if (consumers.contains(ic)) {
            return;
        }

        consumers.addElement(ic);
        sendSettings(ic);
        consumer = ic;
    }

    // Sends image dimensions and pixel coding information to a consumer.
    private final void sendSettings(ImageConsumer ic) {
        // Only a registered consumer is served. When contrast or brightness is set and the model
        // is still one of the shared gray models, adjustPalette replaces colorModel with an
        // adjusted copy. Later calls then find a different model and do not adjust it again.
        if (isConsumer(ic)) {
            ic.setDimensions(outputSize.width, outputSize.height); // Image size.
            if ((brightness != 0 || contrast != 0) &&
                    (colorModel == grayModel || colorModel == invertedGrayModel)) {
                adjustPalette((IndexColorModel) colorModel, RegionImageProducer.contrast, RegionImageProducer.brightness);
            }
            ic.setColorModel(colorModel);        // Pixel color coding.
            // The hints declare a single frame of complete scanlines, sent once from top to
            // bottom.
            ic.setHints(ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME |
                    ImageConsumer.COMPLETESCANLINES | ImageConsumer.TOPDOWNLEFTRIGHT);
        }
    }

    // Reads, processes, and delivers pixel data.
    private final void deliverPixels(ImageConsumer consumer) throws DecodeException,
            java.lang.Exception,
            java.lang.Error {
        // Gets the scaled region and delivers it in the orientation the flags select. The region
        // holds destRect.width pixels per row; for quarter turns that length is outputSize.height,
        // which is why the flip methods index by it. The null that deferred fetchIndexed returns
        // matches neither type check, so nothing more is sent.
        Object pixels;
        try {
            pixels = fetchRegion(source.pixels, sourceRect.width, sourceRect.height,
                    destRect.width, destRect.height);
        } catch (OutOfMemoryError outOfMemoryError) {
            // Same memory recovery as in run; the error still propagates.
            System.runFinalization();
            System.gc();
            throw outOfMemoryError;
        }

        if (pixels instanceof byte[]) {
            // Deliver region.
            if ((flags & 1) != 0) {         // No rotation.
                // Deferred rows have already gone out from the row loops or the flush methods, so
                // only a non-deferred region is sent here, in one call.
                if (!deferred) {
                    consumer.setPixels(0, 0, outputSize.width, outputSize.height,
                            colorModel, (byte[]) pixels, 0, outputSize.width);
                }
            } else if ((flags & 2) != 0) { // Reversed order.
                // Reversing row-major order turns the image by 180 degrees in place: 2x2 [a b; c
                // d] becomes [d c; b a].
                reverseBytes((byte[]) pixels);             // Reverse byte array.
                consumer.setPixels(0, 0, outputSize.width, outputSize.height,
                        colorModel, (byte[]) pixels, 0, outputSize.width);
            } else if ((flags & 0xc) != 0) {   // Rotation.
                // One row buffer of outputSize.width entries is reused: flipByteRow builds each
                // output row into it and the row is sent on its own, top row first.
                byte[] buf = new byte[outputSize.width];

                for (int index = 0; index < outputSize.height; index++) {
                    flipByteRow((byte[]) pixels, index, buf);
                    consumer.setPixels(0, index, outputSize.width, 1,
                            colorModel, buf, 0, outputSize.width);
                }
                buf = null;
            }
        } else if (pixels instanceof int[]) {
            // The same three cases as the byte branch, for packed int pixels.
            if ((flags & 1) != 0) {         // No rotation.
                if (!deferred) {
                    consumer.setPixels(0, 0, outputSize.width, outputSize.height,
                            colorModel, (int[]) pixels, 0, outputSize.width);
                }
            } else if ((flags & 2) != 0) { // Reversed order.
                reverseInts((int[]) pixels);               // Reverse int array.
                consumer.setPixels(0, 0, outputSize.width, outputSize.height,
                        colorModel, (int[]) pixels, 0, outputSize.width);
            } else if ((flags & 0xc) != 0) {   // Rotation.
                int[] buf = new int[outputSize.width];

                for (int index = 0; index < outputSize.height; index++) {
                    flipIntRow((int[]) pixels, index, buf);
                    consumer.setPixels(0, index, outputSize.width, 1,
                            colorModel, buf, 0, outputSize.width);
                }
                buf = null;
            }
        }
    }

    // Fetches a region, scaling it if needed.  Returns byte[] or int[].
    protected final Object fetchRegion(Object image, int srcW, int srcH, int dstW, int dstH)
            throws DecodeException,
            java.lang.Exception,
            java.lang.Error {
        // Chooses how to build the region. Any change of size means averaging. At an unchanged
        // size it averages when AnnotationConfig.alwaysAverage is set, uses byte averaging when
        // contrast or brightness is set on an indexed model, and otherwise copies through
        // fetchIndexed. Gray sources must supply a byte[] image, since it is cast without a check.
        try {
            if ((srcW != dstW) || (srcH != dstH)) {
                // Use byte method for grayscale images.
                if (source.grayPalette) {
                    return averageBytes((byte[]) image, srcW, srcH, dstW, dstH);
                } else {
                    return averageRgb(image, srcW, srcH, dstW, dstH);
                }
            } else {
                if (AnnotationConfig.alwaysAverage) {// Use byte method for grayscale images.
                    if (source.grayPalette) {
                        return averageBytes((byte[]) image, srcW, srcH, dstW, dstH);
                    } else {
                        return averageRgb(image, srcW, srcH, dstW, dstH);
                    }
                } else {
                    // At equal sizes averageBytes gives each output pixel the palette gray level
                    // of one source pixel, and the adjusted palette then maps it.
                    if ((brightness != 0 || contrast != 0) &&
                            (colorModel instanceof IndexColorModel)) {
                        return averageBytes((byte[]) image, srcW, srcH, dstW, dstH);
                    } else {
                        return fetchIndexed(image, srcW, srcH);
                    }
                }
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            System.runFinalization();
            System.gc();
            throw outOfMemoryError;
        }
    }

    // Fetches pixels without scaling.  Returns byte[] or int[].
    private final Object fetchIndexed(Object image, int srcW, int srcH)
            throws DecodeException,
            java.lang.Exception,
            java.lang.Error {
        // Copies the region row by row without scaling. For 1- to 8-bit sources it builds a
        // palette from the source colors, inverted for gray images under bit 32, and emits one
        // palette index per byte. For 24-bit sources it uses the source's direct model and packed
        // ints. In deferred mode each row goes to the consumer as it is read and the method
        // returns null; otherwise it returns the whole region.
        byte[] rgb = null, all = null;
        int[] rgb2 = null, all2 = null;

        // Overrides the choice made in run: with bit 1 set, rows are sent from here even if the
        // source is already complete.
        deferred = ((flags & 1) != 0);

        if (source.bitsPerPixel != 24) {
            byte[] red = new byte[source.paletteSize];
            byte[] blue = new byte[source.paletteSize];
            byte[] green = new byte[source.paletteSize];

            // Unlike the averaging path, the unscaled gray path inverts in the palette built here,
            // so a level of 40 becomes 215.
            if (source.grayPalette && (flags & 32) != 0) {
                for (int index = 0; index < source.paletteSize; index++) {
                    red[index] = (byte) (255 - source.reds[index]);
                    blue[index] = (byte) (255 - source.blues[index]);
                    green[index] = (byte) (255 - source.greens[index]);
                }
            } else {
                for (int index = 0; index < source.paletteSize; index++) {
                    red[index] = (byte) (source.reds[index] & 0xff);
                    blue[index] = (byte) (source.blues[index] & 0xff);
                    green[index] = (byte) (source.greens[index] & 0xff);
                }
            }

            // This model replaces the one sent by sendSettings. setPixels carries a model with
            // each call, so the consumer reads these rows through this palette.
            colorModel = new IndexColorModel(source.bitsPerPixel,
                    source.paletteSize, red, green, blue);

            if ((brightness != 0 || contrast != 0) &&
                    (colorModel instanceof IndexColorModel)) {
                // adjustPalette replaces colorModel with an 8-bit copy of this palette, with
                // contrast and brightness applied.
                adjustPalette((IndexColorModel) colorModel, contrast, brightness);
            }
            red = null;
            blue = null;
            green = null;
            rgb = new byte[srcW];

            // Only a non-deferred copy needs a buffer for the whole region; deferred rows reuse
            // rgb.
            if (!deferred) {
                all = new byte[srcW * srcH];
            }
        } else {
            colorModel = source.directModel;
            rgb2 = new int[srcW];

            if (!deferred) {
                all2 = new int[srcW * srcH];
            }
        }

        for (int index = 0; index < srcH; index++) {
            switch (source.bitsPerPixel) {
                case 1:
                case 4:
                case 8:
                    readByteRow((byte[]) image, index, rgb);
                    if (deferred) {
                        consumer.setPixels(0, index, srcW, 1, colorModel, rgb, 0, srcW);
                    } else {
                        // Row index lands at index * srcW, giving a row-major region with srcW
                        // pixels per row.
                        System.arraycopy(rgb, 0, all, index * srcW, srcW);
                    }

                    break;

                case 24:
                    readIntRow((int[]) image, index, rgb2);
                    if (deferred) {
                        // Deferred 24-bit rows are adjusted one at a time before sending. A
                        // non-deferred region is adjusted once at the end instead, so no pixel is
                        // adjusted twice.
                        if (brightness != 0 || contrast != 0) {
                            adjustRgb(rgb2, contrast, brightness);
                        }
                        consumer.setPixels(0, index, srcW, 1, colorModel, rgb2, 0, srcW);
                    } else {
                        System.arraycopy(rgb2, 0, all2, index * srcW, srcW);
                    }

                    break;
            }
        }

        rgb = null;
        rgb2 = null;

        // all2 is set only for a non-deferred 24-bit source. Otherwise this returns the byte
        // region, or null in deferred mode.
        if (all2 == null) {
            return all;
        } else {
            if (brightness != 0 || contrast != 0) {
                adjustRgb(all2, contrast, brightness);
            }
            return all2;
        }
    }

    // Produces 8-bit gray pixels from indexed data.
    private final Object averageBytes(byte[] image, int srcW, int srcH, int dstW, int dstH)
            throws DecodeException,
            java.lang.Exception,
            java.lang.Error {
        // Scales an indexed image to dstW x dstH by area averaging on a grid where a row has
        // srcW*dstW units and a column srcH*dstH units. Each source pixel's gray level is its
        // palette red entry, and flushByteRow divides the sums by pixelCount. srcYCnt counts the
        // units still to fill in the destination row being summed (srcH each); dstYCnt counts the
        // units left in the current source row (dstH each). A source row is therefore read again
        // while it still feeds the next destination row.
        int srcYCnt = 0, dstYCnt = dstH,
                srcXCnt, dstXCnt, iLim, spanX, spanY, srcIndex;
        int dstOffset = 0, dstIndex = 0;
        float alpha = 0;

        byte[] buf = new byte[srcW];
        // The whole destination region is kept even in deferred mode, because repeated rows are
        // copied from the row above.
        byte[] pix = new byte[dstH * dstW];

        try {
            // The source row advances only once its destination span is used up.
            for (int index = 0; index < srcH; ) {
                readByteRow(image, index, buf); // Get next source row.

                // Zero means a new destination row starts, so its sums are cleared and it is given
                // srcH units to fill.
                if (srcYCnt == 0) {
                    // Clear row of alpha sums for byte images.
                    for (int i0 = 0; i0 < dstW; i0++) {
                        sumAlpha[i0] = 0f;
                    }
                    srcYCnt = srcH;
                }

                // Compute row span for accumulation.
                spanY = (dstYCnt < srcYCnt) ? dstYCnt : srcYCnt;


                // Horizontal counters restart on each pass. iLim is what remains of the current
                // source pixel (dstW units) and dstIndex what remains of the current destination
                // pixel (srcW units). For srcW 3 and dstW 2, output 0 gets p0*2 + p1*1 and output
                // 1 gets p1*1 + p2*2, each out of 3 units.
                srcIndex = 0;
                srcXCnt = 0;
                iLim = dstXCnt = 0;
                dstIndex = srcW;

                while (srcXCnt < srcW) {
                    if (iLim == 0) {
                        iLim = dstW;
                        // The gray level comes from the palette red entry; for inverted output the
                        // color model does the inversion.
                        alpha = source.reds[buf[srcIndex + srcXCnt] & 0xff];
                    }

                    // Compute column span for accumulation.
                    spanX = (iLim < dstIndex) ? iLim : dstIndex;

                    // Add weighted byte to summing field.
                    sumAlpha[dstXCnt] += alpha * spanX * spanY;

                    // A source pixel is finished only when all its dstW units are spent, and a
                    // destination column only when its srcW units are filled; both can end on the
                    // same step.
                    if ((iLim -= spanX) == 0) {
                        ++srcXCnt;
                    }
                    if ((dstIndex -= spanX) == 0) {
                        dstIndex = srcW;
                        ++dstXCnt;
                    }
                }

                // The destination row is complete once its srcH units are filled. Otherwise only
                // the source row is used up, and dstYCnt drops by the span.
                if ((srcYCnt -= spanY) == 0) {
                    // Done with row so flush it.
                    flushByteRow(pix, dstOffset++, dstW);

                    // The condition subtracts the span from dstYCnt even when it is false, which
                    // charges the flushed row to the source row. While one source row covers a
                    // full destination row (spanY equals srcH) and enough units remain, the next
                    // row would be identical, so it is copied instead. With srcH 1 and dstH 3, row
                    // 0 is flushed and then copied to rows 1 and 2, leaving dstYCnt at 0.
                    while (((dstYCnt -= spanY) >= spanY) && (spanY == srcH)) {
                        // Repeat the row for taller destinations.
                        int row = dstOffset * dstW;
                        System.arraycopy(pix, row - dstW, pix, row, dstW);
                        // Copied rows skip flushByteRow, so they are sent here in deferred mode.
                        if (deferred && (flags & 1) != 0) {
                            if (appleVendor) {
                                byte[] rowBuffer = new byte[dstW];
                                System.arraycopy(pix, row, rowBuffer, 0, dstW);
                                consumer.setPixels(0, dstOffset, dstW, 1, colorModel,
                                        rowBuffer, 0, dstW);
                                rowBuffer = null;
                            } else {
                                consumer.setPixels(0, dstOffset, dstW, 1, colorModel,
                                        pix, row, dstW);
                            }
                        }
                        ++dstOffset;
                    }
                } else {
                    dstYCnt -= spanY;
                }
                // The source row is used up, so the next one is read and given dstH units.
                if (dstYCnt == 0) {
                    dstYCnt = dstH;
                    ++index;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        buf = null;
        return pix;
    }

    // Produces RGB pixels from RGB and indexed RGB data.
    private final int[] averageRgb(Object image, int srcW, int srcH, int dstW, int dstH)
            throws DecodeException,
            java.lang.Exception,
            java.lang.Error {
        // Uses the same area averaging as averageBytes for color sources, summing alpha, red,
        // green and blue for each destination column. Indexed pixels take full alpha and palette
        // colors; 24-bit pixels are split by the source's direct model. Contrast and brightness
        // are applied per row in flushIntRow in deferred mode, and to the whole result at the end
        // otherwise.
        int srcYCnt = 0, dstYCnt = dstH,
                srcXCnt, dstXCnt, iLim = 0, spanX, spanY, tmp, srcIndex;
        int dstOffset = 0, dstIndex = 0;
        float alpha = 0, red = 0, green = 0, blue = 0, weight = 0;

        byte[] buf0 = null;
        int[] buf1 = null;
        int indexedRgb;

        if (source.bitsPerPixel == 1 || source.bitsPerPixel == 4 || source.bitsPerPixel == 8) {
            buf0 = new byte[srcW];
        } else if (source.bitsPerPixel == 24) {
            buf1 = new int[srcW];
        } else {
            // Bit depths other than 1, 4, 8 and 24 are rejected before the output array is
            // allocated.
            throw new DecodeException(-7020);
        }

        int[] pix = null;  // Return pixels.

        try {

            pix = new int[dstH * dstW];

            // The source row advances only once its destination span is used up.
            for (int index = 0; index < srcH; ) {

                srcIndex = 0;

                if (source.bitsPerPixel == 24) {
                    readIntRow((int[]) image, index, buf1); // Get next source row.
                } else {
                    readByteRow((byte[]) image, index, buf0); // Get next source row.
                }

                // Sums are cleared by zeroing the alpha row and copying it over the other three.
                if (srcYCnt == 0) {
                    // Clear row of alpha & RGB sums.
                    for (int i0 = 0; i0 < dstW; i0++) {
                        sumAlpha[i0] = 0f;
                    }
                    System.arraycopy(sumAlpha, 0, sumRed, 0, dstW);
                    System.arraycopy(sumAlpha, 0, sumGreen, 0, dstW);
                    System.arraycopy(sumAlpha, 0, sumBlue, 0, dstW);

                    srcYCnt = srcH;
                }

                // Compute row span for accumulation.
                spanY = (dstYCnt < srcYCnt) ? dstYCnt : srcYCnt;
                srcXCnt = 0;
                dstXCnt = 0;
                iLim = 0;
                dstIndex = srcW;

                while (srcXCnt < srcW) {
                    if (iLim == 0) {
                        iLim = dstW;
                        // Indexed pixels are opaque; only 24-bit pixels take their alpha from the
                        // direct model.
                        alpha = 255f;
                        switch (source.bitsPerPixel) {
                            case 1:
                                indexedRgb = buf0[srcIndex + srcXCnt] & 255;
                                red = source.reds[indexedRgb];
                                green = source.greens[indexedRgb];
                                blue = source.blues[indexedRgb];
                                break;

                            case 4:
                                indexedRgb = buf0[srcIndex + srcXCnt] & 255;
                                red = source.reds[indexedRgb];
                                green = source.greens[indexedRgb];
                                blue = source.blues[indexedRgb];
                                break;

                            case 8:
                                indexedRgb = buf0[srcIndex + srcXCnt] & 255;
                                red = source.reds[indexedRgb];
                                green = source.greens[indexedRgb];
                                blue = source.blues[indexedRgb];
                                break;

                            case 24:
                                indexedRgb = buf1[srcIndex + srcXCnt];
                                alpha = source.directModel.getAlpha(indexedRgb);
                                red = source.directModel.getRed(indexedRgb);
                                green = source.directModel.getGreen(indexedRgb);
                                blue = source.directModel.getBlue(indexedRgb);
                        }
                    }
                    // Compute column span for accumulation.
                    spanX = (iLim < dstIndex) ? iLim : dstIndex;
                    // The weight is the area that the source pixel and the destination pixel
                    // share, in grid units.
                    weight = (float) spanX * spanY;

                    // Add weighted pixel to summing fields.
                    sumAlpha[dstXCnt] += weight * alpha;
                    sumRed[dstXCnt] += weight * red;
                    sumGreen[dstXCnt] += weight * green;
                    sumBlue[dstXCnt] += weight * blue;

                    if ((iLim -= spanX) == 0) {
                        ++srcXCnt;
                    }
                    if ((dstIndex -= spanX) == 0) {
                        dstIndex = srcW;
                        ++dstXCnt;
                    }
                }

                if ((srcYCnt -= spanY) == 0) {
                    // Done with row so flush it.
                    flushIntRow(pix, dstOffset++, dstW);

                    // As in averageBytes, a flushed row is copied while one source row covers
                    // whole destination rows. The copy already carries any per-row adjustment from
                    // flushIntRow, so it is not adjusted again.
                    while (((dstYCnt -= spanY) >= spanY) && (spanY == srcH)) {
                        // Repeat the row for taller destinations.
                        tmp = dstOffset * dstW;
                        System.arraycopy(pix, tmp - dstW, pix, tmp, dstW);

                        if (deferred) {
                            if (appleVendor) {
                                int[] rowBuffer = new int[dstW];
                                System.arraycopy(pix, tmp, rowBuffer, 0, dstW);
                                consumer.setPixels(0, dstOffset, dstW, 1, colorModel, rowBuffer,
                                        0, dstW);
                                rowBuffer = null;
                            } else {
                                consumer.setPixels(0, dstOffset, dstW, 1, colorModel, pix, tmp, dstW);
                            }
                        }
                        ++dstOffset;
                    }
                } else {
                    dstYCnt -= spanY;
                }
                if (dstYCnt == 0) {
                    dstYCnt = dstH;
                    ++index;
                }
            }
        } catch (OutOfMemoryError error) {
            throw error;
        }
        // Non-deferred results are adjusted once here; deferred rows were already adjusted in
        // flushIntRow.
        if (!deferred && (brightness != 0 || contrast != 0)) {
            adjustRgb(pix, contrast, brightness);
        }
        return pix;
    }

    // Assigns averaged RGB values to pixel array.
    private final void flushIntRow(int[] pixels, int startY, int width) {
        // Turns the column sums of one destination row into packed ARGB at row startY. Each mean
        // is rounded to the nearest integer and clamped to 0..255: a red sum of 770 over a
        // pixelCount of 6 gives 128.33 + 0.5, stored as 128. In deferred mode the row is adjusted
        // and sent straight away.
        int offset = (startY * width), alpha = 0, red = 0, green = 0, blue = 0;

        for (int index = 0; index < width; index++) {
            alpha = (int) ((sumAlpha[index] / pixelCount) + 0.5f);
            red = (int) ((sumRed[index] / pixelCount) + 0.5f);
            green = (int) ((sumGreen[index] / pixelCount) + 0.5f);
            blue = (int) ((sumBlue[index] / pixelCount) + 0.5f);

            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }

            if (red < 0) {
                red = 0;
            } else if (red > 255) {
                red = 255;
            }

            if (green < 0) {
                green = 0;
            } else if (green > 255) {
                green = 255;
            }

            if (blue < 0) {
                blue = 0;
            } else if (blue > 255) {
                blue = 255;
            }

            /* Build a packed pixel value from the ARGB bytes */
            pixels[offset++] = ((alpha << 24) |
                    (red << 16) |
                    (green << 8) |
                    blue);
        }

        // The row is copied out, adjusted and copied back, so adjustRgb sees only this row.
        if (deferred && (brightness != 0 || contrast != 0)) {
            int[] adjusted = new int[width];
            System.arraycopy(pixels, (startY * width), adjusted, 0, width);
            adjustRgb(adjusted, contrast, brightness);
            System.arraycopy(adjusted, 0, pixels, (startY * width), width);
        }

        if (deferred) {
            if (appleVendor) {
                int[] rowBuffer = new int[width];
                System.arraycopy(pixels, (startY * width), rowBuffer, 0, width);
                consumer.setPixels(0, startY, width, 1, colorModel, rowBuffer, 0, width);
                rowBuffer = null;
            } else {
                consumer.setPixels(0, startY, width, 1, colorModel, pixels, (startY * width), width);
            }
        }
    }

    // Assigns mean 8-bit value to byte array.
    private final void flushByteRow(byte[] bytes, int startY, int width) {
        // Stores the truncated mean of each column sum as one byte per pixel, clamped at 255.
        // Unlike flushIntRow it does not round: 767 over 6 gives 127.
        int offset = (startY * width), value = 0;

        for (int index = 0; index < width; index++) {
            value = (int) (sumAlpha[index] / pixelCount);
            bytes[offset++] = (byte) ((value > 255) ? 255 : (value & 0xff));
        }
        // In deferred mode each row goes to the consumer as soon as it is stored.
        if (deferred) {
            if (appleVendor) {
                byte[] rowBuffer = new byte[width];
                System.arraycopy(bytes, (startY * width), rowBuffer, 0, width);
                consumer.setPixels(0, startY, width, 1, colorModel, rowBuffer,
                        0, width);
                rowBuffer = null;
            } else {
                consumer.setPixels(0, startY, width, 1, colorModel, bytes, (startY * width),
                        width);
            }
        }
    }

    // Read a stripe of pixels from a 1, 4, or 8-bit image.
    private final void readByteRow(byte[] image, int targetY, byte[] buffer)
            throws java.lang.Exception {
        // Copies one row of the source region, offset by sourceRect, into buffer as one byte per
        // pixel. It blocks, polling once a second, until the source reports the row as read; an
        // interrupt is printed and the wait continues.
        int tmp = 0, inputOffset = 0, index, bytes32Index;
        int pixel = 0;
        targetY += sourceRect.y;
        try {
            // Wait until the row has been read.
            while (source.rowsReady <= targetY) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            switch (source.bitsPerPixel) {
                case 1:
                    // Compute target and works offsets.
                    int targetOffset = targetY * source.rowStride;

                    // Byte offset of the region's first pixel: eight pixels per byte, with the
                    // leftmost pixel in bit 7.
                    tmp = targetOffset + (sourceRect.x / 8);
                    if (leftPad > 0) { // Copy leading pixels if needed.
                        // Bits run downward from 7 - (x & 7) for leftPad pixels; x = 3 with
                        // leftPad 5 reads bits 4 to 0.
                        for (int bit = 7 - (sourceRect.x & 7); bit > 7 - (sourceRect.x & 7) - leftPad; bit--) {
                            pixel = ((image[tmp] & (0x1 << bit)) == 0) ? 0 : 1;
                            buffer[inputOffset++] = (byte) pixel;
                        }
                        ++tmp;
                    }
                    if (wholeUnits > 0) { // Expand whole bytes to 8 pixels each.
                        for (index = 0; index < wholeUnits; index++) {
                            // Each byte value selects an 8-entry slice of the expansion table, one
                            // entry per pixel.
                            bytes32Index = (image[tmp++] & 255) << 3;
                            System.arraycopy(BitExpandTables.oneBitExpansion, bytes32Index, buffer,
                                    inputOffset, 8);
                            inputOffset += 8;
                        }
                    }
                    if (tailBits > 0) {  // Copy any trailing pixels if needed.
                        // Tail pixels are the top tailBits bits of the byte after the last whole
                        // one.
                        for (int bit = 7; bit > (7 - tailBits); bit--) {
                            pixel = ((image[tmp] & (0x1 << bit)) == 0) ? 0 : 1;
                            buffer[inputOffset++] = (byte) pixel;
                        }
                    }
                    break;

                case 4:
                    // Compute target and works offsets.          
                    tmp = (targetY * source.rowStride) + (sourceRect.x / 2);
                    if (leftPad > 0) {   // Copy leading pixels if needed.
                        // An odd x starts at the low nibble, because the high nibble holds the
                        // pixel before it.
                        buffer[inputOffset++] = (byte) (image[tmp] & 15);
                        ++tmp;
                    }
                    if (wholeUnits > 0) {  // Expand whole bytes to 2 pixels each.
                        for (index = 0; index < wholeUnits; index++) {
                            // Each byte value selects a 2-entry slice of the expansion table.
                            bytes32Index = (image[tmp++] & 255) << 1;
                            System.arraycopy(BitExpandTables.fourBitExpansion, bytes32Index, buffer,
                                    inputOffset, 2);
                            inputOffset += 2;
                        }
                    }
                    if (tailBits > 0) { // Copy any trailing pixels if needed.
                        // A single trailing pixel is the high nibble.
                        buffer[inputOffset++] = (byte) ((image[tmp] & 0xf0) >> 4);
                    }
                    break;

                case 8:
                    tmp = (targetY * source.rowStride) + sourceRect.x;
                    System.arraycopy(image, tmp, buffer, inputOffset, wholeUnits);
                    break;

                case 24:
                    // 24-bit data is addressed at three bytes per image pixel, using the image
                    // width instead of rowStride.
                    int rowOffset = (targetY * source.size.width * 3) + (sourceRect.x * 3);
                    System.arraycopy(image, rowOffset, buffer, inputOffset, wholeUnits * 3);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // Read a stripe of pixels from the current image (24 bit).
    private final void readIntRow(int[] image, int targetY, int[] buffer)
            throws java.lang.Exception,
            java.lang.Error {
        // Copies one row of a 24-bit region into buffer, waiting like readByteRow until the row is
        // read. With bit 32 set, every bit of each pixel is flipped and the alpha bits are then
        // forced on: with an alpha mask of 0xff000000, 0xff102030 becomes 0xffefdfcf.
        int tmp;
        targetY += sourceRect.y;
        // Wait until the row has been read.
        while (source.rowsReady <= targetY) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // Packed int rows have no stride: each row is exactly the image width long.
        tmp = (targetY * source.size.width) + sourceRect.x;

        if ((flags & 32) == 0) {
            System.arraycopy(image, tmp, buffer, 0, wholeUnits);
        } else {
            int mask = source.directModel.getAlphaMask();

            for (int index = 0; index < wholeUnits; index++) {
                // Invert RGB samples and set the alpha bits.
                buffer[index] = (image[tmp++] ^ 0xffffffff) | mask;
            }
        }
    }

    // Frees any resources when collected.
    public final void finalize() throws Throwable {
        // Clears the references to the source, the rectangles, the sums and the consumers; done
        // and colorModel are left as they are.
        sourceRect = null;
        destRect = null;
        source = null;
        sumAlpha = null;
        sumRed = null;
        sumBlue = null;
        sumGreen = null;
        consumer = null;
        properties = null;
        consumers = null;
        outputSize = null;
    }

    /**
     * Builds row targetY of a quarter-turned output from the region, which holds outputSize.height
     * pixels per row. Clockwise, output (x, y) takes region row width-1-x, column y, so region [a
     * b c; d e f] gives rows [d a], [e b], [f c]. Counterclockwise, it takes region row x, column
     * height-1-y, giving [c f], [b e], [a d].
     */
    private final void flipByteRow(byte[] pixels, int targetY, byte[] row)
            throws java.lang.Exception,
            java.lang.Error {
        if ((flags & 4) != 0) { // Clockwise?
            for (int dstX = 0, srcY = outputSize.width - 1; dstX < outputSize.width;
                 ++dstX, --srcY) {
                row[dstX] = pixels[(srcY * outputSize.height) + targetY];
            }
        } else if ((flags & 8) != 0) { // Counterclockwise?
            targetY = outputSize.height - 1 - targetY;

            for (int i = 0; i < outputSize.width; i++) {
                row[i] = pixels[(i * outputSize.height) + targetY];
            }
        }
    }

    /**
     * Same indexing as flipByteRow, for packed int pixels.
     */
    private final void flipIntRow(int[] pixels, int targetY, int[] row)
            throws java.lang.Exception,
            java.lang.Error {
        if ((flags & 4) != 0) { // Clockwise?
            for (int dstX = 0, srcY = outputSize.width - 1; dstX < outputSize.width;
                 ++dstX, --srcY) {
                row[dstX] = pixels[(srcY * outputSize.height) + targetY];
            }
        } else if ((flags & 8) != 0) { // Counterclockwise?
            targetY = outputSize.height - 1 - targetY;

            for (int i = 0; i < outputSize.width; i++) {
                row[i] = pixels[(i * outputSize.height) + targetY];
            }
        }
    }

    /**
     * Swaps elements from both ends toward the middle. An odd length leaves the center in place,
     * and an empty array is left untouched.
     */
    private final void reverseBytes(byte[] pixels) throws java.lang.Exception,
            java.lang.Error {
        int max = pixels.length - 1;
        int half = (max + 1) >> 1;
        byte tmp;

        for (int pos = 0; pos < half; pos++) {
            tmp = pixels[pos];
            pixels[pos] = pixels[max - pos];
            pixels[max - pos] = (byte) (tmp & 0xff);
        }
    }

    /**
     * Int counterpart of reverseBytes.
     */
    private final void reverseInts(int[] pixels) throws java.lang.Exception,
            java.lang.Error {
        int max = pixels.length - 1;
        int half = (max + 1) >> 1;
        int tmp;

        for (int pos = 0; pos < half; pos++) {
            tmp = pixels[pos];
            pixels[pos] = pixels[max - pos];
            pixels[max - pos] = tmp;
        }
    }

    /**
     * Applies contrast, then brightness, to each pixel in place, keeping alpha. Positive contrast
     * maps inputs from contrast to 255-contrast onto 0..255: contrast 50 gives a gain of 255/155,
     * so 100 becomes (100-50)*1.645, truncated to 82. Negative contrast squeezes 0..255 into
     * |c|..255-|c|, so -50 turns 100 into 110. The mapped value is clamped to 0..255 before
     * brightness is added, then clamped again.
     */
    private final void adjustRgb(int[] pix, int contrast, int brightness) {
        double inLow = 0d, inHigh = 0d, outLow = 0d, outHigh = 0d;
        double gain = 0d;
        if (contrast != 0) {
            if (contrast > 0) {
                inLow = contrast;
                inHigh = 255f - contrast;
                outLow = 0f;
                outHigh = 255f;
            } else {
                inLow = 0f;
                inHigh = 255f;
                outLow = Math.abs(contrast);
                outHigh = 255 - Math.abs(contrast);
            }
            gain = (outHigh - outLow) / (inHigh - inLow);
        }
        boolean is555 = false;
        boolean is565 = false;

        // The layout is taken from colorModel's green mask: 0x3e0 marks 5-5-5 packing and 0x7e0
        // marks 5-6-5. With rgbModel's 0xff00 neither applies and the channels are eight bits.
        // colorModel must be a DirectColorModel here, or the cast fails.
        String code = Integer.toHexString(((DirectColorModel) colorModel).getGreenMask());
        if (code.toLowerCase().compareTo("3e0") == 0) {
            is555 = true;
        }
        if (code.toLowerCase().compareTo("7e0") == 0) {
            is565 = true;
            // For 5-6-5 pixels brightness is divided by 5, so 20 becomes 4 on red and blue and 8
            // on green.
            brightness /= 5;
        }

        for (int index = 0; index < pix.length; index++) {
            int red = (pix[index] >> 16) & 0xff;
            int green = (pix[index] >> 8) & 0xff;
            int blue = pix[index] & 0xff;

            // The 5-6-5 channels replace the 8-bit reads. They still go through the 0..255 mapping
            // and are cut to 31, 63 and 31 when repacked.
            if (is565) {
                red = (pix[index] >> 11) & 0x1f;
                green = (pix[index] >> 5) & 0x3f;
                blue = pix[index] & 0x1f;
            }

            double fRed, fGreen, fBlue;
            int iRed, iGreen, iBlue;

            fBlue = ((contrast != 0) ? ((blue - inLow) * gain) + outLow : blue);
            if (fBlue < 0f) {
                fBlue = 0f;
            } else if (fBlue > 255f) {
                fBlue = 255f;
            }
            iBlue = ((int) fBlue & 0xff) + brightness;
            iBlue = (iBlue < 0) ? 0 : ((iBlue > 255) ? 255 : iBlue);

            fGreen = ((contrast != 0) ? ((green - inLow) * gain) + outLow : green);
            if (fGreen < 0f) {
                fGreen = 0f;
            } else if (fGreen > 255f) {
                fGreen = 255f;
            }
            // In 5-6-5 packing green receives twice the brightness offset; otherwise every channel
            // receives it once.
            iGreen = ((int) fGreen & 0xff) + brightness * (is565 ? 2 : 1);
            iGreen = (iGreen < 0) ? 0 : ((iGreen > 255) ? 255 : iGreen);

            fRed = ((contrast != 0) ? ((red - inLow) * gain) + outLow : red);
            if (fRed < 0f) {
                fRed = 0f;
            } else if (fRed > 255f) {
                fRed = 255f;
            }
            iRed = ((int) fRed & 0xff) + brightness;
            iRed = (iRed < 0) ? 0 : ((iRed > 255) ? 255 : iRed);
            // Alpha is carried over unchanged from bits 24 to 31.
            int iAlpha = (pix[index] >> 24) & 0xff;

            if (is565) {
                pix[index] = 0x00000000;
                if (iRed > 31) iRed = 31;
                if (iGreen > 63) iGreen = 63;
                if (iBlue > 31) iBlue = 31;
                pix[index] = (iAlpha << 24) | (iRed << 11) | (iGreen << 5) | (iBlue & 0x1f);
            } else {
                pix[index] = (iAlpha << 24) | (iRed << 16) | (iGreen << 8) | (iBlue & 0xff);
            }
        }
    }

    /**
     * Applies the same contrast and brightness mapping as adjustRgb to every palette entry,
     * without the 5-6-5 scaling. The result goes into colorModel as a new 8-bit model of the same
     * size, and sourceModel itself is not changed. A level of 100 with contrast 50 and brightness
     * 10 becomes 82 + 10 = 92.
     */
    private final void adjustPalette(IndexColorModel sourceModel, int contrast, int brightness) {
        double inLow = 0d, inHigh = 0d, outLow = 0d, outHigh = 0d;
        double gain = 0d;
        byte[] red = new byte[sourceModel.getMapSize()];
        byte[] green = new byte[sourceModel.getMapSize()];
        byte[] blue = new byte[sourceModel.getMapSize()];

        sourceModel.getReds(red);
        sourceModel.getGreens(green);
        sourceModel.getBlues(blue);

        if (contrast != 0) {
            if (contrast > 0) {
                inLow = contrast;
                inHigh = 255f - contrast;
                outLow = 0f;
                outHigh = 255f;
            } else {
                inLow = 0f;
                inHigh = 255f;
                outLow = Math.abs(contrast);
                outHigh = 255 - Math.abs(contrast);
            }
            gain = (outHigh - outLow) / (inHigh - inLow);
        }


        for (int index = sourceModel.getMapSize() - 1; index >= 0; index--) {
            double fRed, fGreen, fBlue;
            int iRed, iGreen, iBlue;

            fRed = red[index] & 0xff;
            fGreen = green[index] & 0xff;
            fBlue = blue[index] & 0xff;
            fBlue = ((contrast != 0) ? ((fBlue - inLow) * gain) + outLow : fBlue);
            if (fBlue < 0f) {
                fBlue = 0f;
            } else if (fBlue > 255f) {
                fBlue = 255f;
            }
            iBlue = ((int) fBlue & 0xff) + brightness;
            iBlue = (iBlue < 0) ? 0 : ((iBlue > 255) ? 255 : iBlue);
            blue[index] = (byte) iBlue;

            fGreen = ((contrast != 0) ? ((fGreen - inLow) * gain) + outLow : fGreen);
            if (fGreen < 0f) {
                fGreen = 0f;
            } else if (fGreen > 255f) {
                fGreen = 255f;
            }
            iGreen = ((int) fGreen & 0xff) + brightness;
            iGreen = (iGreen < 0) ? 0 : ((iGreen > 255) ? 255 : iGreen);
            green[index] = (byte) iGreen;

            fRed = ((contrast != 0) ? ((fRed - inLow) * gain) + outLow : fRed);
            if (fRed < 0f) {
                fRed = 0f;
            } else if (fRed > 255f) {
                fRed = 255f;
            }
            iRed = ((int) fRed & 0xff) + brightness;
            iRed = (iRed < 0) ? 0 : ((iRed > 255) ? 255 : iRed);
            red[index] = (byte) iRed;
        }

        colorModel = new IndexColorModel(8, sourceModel.getMapSize(), red, green, blue);
    }

}
