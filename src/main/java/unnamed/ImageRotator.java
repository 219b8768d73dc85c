package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

public class ImageRotator extends Thread implements ImageConsumer
{
    public Object pixels;
    public Dimension size;
    public int rowStride;
    public int bitsPerPixel;
    public int dpiX;
    public int dpiY;
    public int paletteSize;
    public int[] reds;
    public int[] greens;
    public int[] blues;
    public DirectColorModel directModel;
    /**
     * rowsReady, ready and theStreamEndedFlag are written by the producing thread and read by
     * others.
     */
    public volatile int rowsReady;
    public volatile boolean ready;
    public volatile boolean theStreamEndedFlag;
    public boolean grayPalette;
    public boolean mirrored;
    public boolean flipped;
    protected ImageProducer source;
    public ImageConstants properties;
    public ColorModel colorModel;
    protected boolean needsConversion;
    protected int hints;
    protected boolean singlePass;
    protected boolean accumulating;
    protected int dataOffset;
    protected int previousImageHeight;
    public boolean inverted;
    public boolean is555;
    public boolean is565;
    public int redMask;
    public int greenMask;
    public int blueMask;
    private boolean forceCopy;
    private MessageDialog owner;
    private String errorTitle;
    private String errorMessage;
    private double sinAngle;
    private double cosAngle;
    private double[] corners;
    
    public ImageRotator() {
        this.size = new Dimension();
        this.dpiX = 96;
        this.dpiY = this.dpiX;
        this.ready = false;
        this.theStreamEndedFlag = false;
        this.grayPalette = false;
        this.mirrored = false;
        this.flipped = false;
        this.singlePass = false;
        this.accumulating = false;
        this.inverted = false;
        this.forceCopy = false;
        this.corners = new double[2];
    }
    
    /**
     * This fills the object from the image's producer, either on a new thread (b true) or on the
     * caller's thread. With b true it returns once ready is set or the stream has ended; ready is set when the buffer is
     * allocated, not when all rows have arrived; rowsReady and theStreamEndedFlag track the rows.
     * A Thread starts only once, so the threaded form works once per instance.
     */
    public final void convert(final Image image, final boolean b) throws Error {
        try {
            this.source = image.getSource();
            // Only ImageDecoder and FilteredImageSource2 sources have their byte rows copied as
            // delivered. Any other source, or any source once forceCopy is set, goes through
            // packing in setPixels.
            if ((!(this.source instanceof ImageDecoder) && !(this.source instanceof ProducerSource)) || this.forceCopy) {
                this.needsConversion = true;
            }
            else {
                this.needsConversion = false;
            }
            if (b) {
                this.start();
                while (!this.ready && !this.theStreamEndedFlag) {
                    try {
                        Thread.currentThread();
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                this.run();
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // Finalization and collection run before the error is rethrown, so memory this call
            // dropped can be reclaimed.
            System.runFinalization();
            System.gc();
            throw outOfMemoryError;
        }
    }
    
    public final void run() throws Error {
        try {
            this.source.startProduction(this);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            System.runFinalization();
            System.gc();
            this.reportError();
            throw outOfMemoryError;
        }
    }
    
    /**
     * Status codes are the ImageConsumer constants. 1 (IMAGEERROR) and 4 (IMAGEABORTED) end the
     * stream without touching rowsReady. 3 (STATICIMAGEDONE) and 2 (SINGLEFRAMEDONE) mark every
     * row ready. Once the stream has ended, later calls do nothing.
     */
    public final synchronized void imageComplete(final int n) {
        if (!this.theStreamEndedFlag) {
            if (n == 1 || n == 4) {
                this.theStreamEndedFlag = true;
                this.source.removeConsumer(this);
            }
            else if (n == 3 || n == 2) {
                this.theStreamEndedFlag = true;
                // size is null after finalize() has released the buffers.
                if (this.size != null) {
                    this.rowsReady = this.size.height;
                }
                else {
                    this.rowsReady = 0;
                }
                this.source.removeConsumer(this);
            }
        }
    }
    
    public final void setColorModel(final ColorModel colorModel) throws Error {
        // Callbacks after this consumer is removed are ignored, and every callback here starts
        // with the same guard.
        if (!this.source.isConsumer(this)) {
            return;
        }
        this.colorModel = colorModel;
        try {
            // Masks are kept for direct models other than 24 bits. A green mask of 0x3E0 (bits 5
            // to 9) marks the 5-5-5 layout, and 0x7E0 (bits 5 to 10) marks 5-6-5.
            if (colorModel instanceof DirectColorModel && colorModel.getPixelSize() != 24) {
                this.redMask = ((DirectColorModel)colorModel).getRedMask();
                this.greenMask = ((DirectColorModel)colorModel).getGreenMask();
                this.blueMask = ((DirectColorModel)colorModel).getBlueMask();
                String lowerCase = Integer.toHexString(((DirectColorModel)colorModel).getGreenMask());
                if (lowerCase.toLowerCase().compareTo("3e0") == 0) {
                    this.is555 = true;
                }
                if (lowerCase.toLowerCase().compareTo("7e0") == 0) {
                    this.is565 = true;
                }
            }
            // In accumulating mode the new image is appended. dataOffset records where the
            // existing data ends so that setPixels writes after it, and the buffer is grown rather
            // than replaced.
            if (this.accumulating) {
                if (this.colorModel instanceof DirectColorModel) {
                    this.dataOffset = ((int[])this.pixels).length;
                    this.pixels = PixelPacker.copyInts((int[])this.pixels, this.size.width * this.size.height);
                }
                else {
                    this.dataOffset = ((byte[])this.pixels).length;
                    this.pixels = PixelPacker.copyBytes((byte[])this.pixels, this.rowStride * this.size.height);
                }
            }
            else {
                // Direct models store one int per pixel, recorded as depth 24 whatever the model's
                // own pixel size.
                if (colorModel instanceof DirectColorModel) {
                    this.bitsPerPixel = 24;
                    this.directModel = (DirectColorModel)colorModel;
                    this.pixels = new int[this.size.width * this.size.height];
                    this.rowStride = this.size.width;
                }
                else {
                    final IndexColorModel indexColorModel = (IndexColorModel)colorModel;
                    this.paletteSize = indexColorModel.getMapSize();
                    final byte[] array = new byte[this.paletteSize];
                    this.blues = new int[array.length];
                    this.greens = new int[array.length];
                    this.reds = new int[array.length];
                    indexColorModel.getBlues(array);
                    this.unpackPalette(array, this.blues);
                    indexColorModel.getGreens(array);
                    this.unpackPalette(array, this.greens);
                    indexColorModel.getReds(array);
                    this.unpackPalette(array, this.reds);
                    Object o = null;
                    // Palette size picks the depth, with rows padded to whole bytes. Width 10
                    // gives strides of 2 bytes at 1 bit, 5 at 4 bits and 10 at 8 bits.
                    if (this.paletteSize <= 2) {
                        this.bitsPerPixel = 1;
                        this.rowStride = this.size.width + 7 >> 3;
                    }
                    else if (this.paletteSize <= 16) {
                        this.bitsPerPixel = 4;
                        this.rowStride = this.size.width + 1 >> 1;
                    }
                    else if (this.paletteSize <= 256) {
                        this.bitsPerPixel = 8;
                        this.rowStride = this.size.width;
                    }
                    this.pixels = new byte[this.rowStride * this.size.height];
                }
                // A failed gray check is only printed, and ready is still set.
                try {
                    this.checkGrayPalette();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                this.ready = true;
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            System.runFinalization();
            System.gc();
            this.source.removeConsumer(this);
            try {
                this.finalize();
            }
            catch (Throwable t) {}
            this.reportError();
            throw outOfMemoryError;
        }
    }
    
    /**
     * Width is replaced, but in accumulating mode heights add up so that images stack vertically.
     * previousImageHeight keeps the height from before this call, which offsets row counts past
     * earlier images. Two images of 40 rows give height 80 and offset 40 for the second.
     */
    public final void setDimensions(final int width, final int height) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        try {
            this.size.width = width;
            this.previousImageHeight = this.size.height;
            if (this.accumulating) {
                final Dimension size = this.size;
                size.height += height;
            }
            else {
                this.size.height = height;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.source.removeConsumer(this);
        }
        // Once a color model is known, dimensions are enough to signal ready. This covers
        // accumulating mode, where setColorModel doesn't set it.
        if (this.colorModel != null) {
            this.ready = true;
        }
    }
    
    public final void setHints(final int hints) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        // Appended images keep the hints of the first one.
        if (this.accumulating) {
            return;
        }
        this.hints = hints;
        // Bit 0x1 is ImageConsumer.RANDOMPIXELORDER. With it set, setPixels stops advancing
        // rowsReady, since the delivered rectangles don't form a top-down prefix.
        if ((this.hints & 0x1) != 0x0) {
            this.singlePass = true;
        }
    }
    
    public final void setProperties(final Hashtable hashtable) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        if (this.accumulating) {
            return;
        }
        Object o = null;
        // The resolution floor is 72 dpi on screens at most 640 pixels wide and 96 otherwise;
        // lower values are raised to it.
        final int n = (Toolkit.getDefaultToolkit().getScreenSize().width <= 640) ? 72 : 96;
        if ((o = hashtable.get("Properties")) != null) {
            if (o instanceof ImageConstants) {
                this.properties = (ImageConstants)o;
            }
            this.properties.resolutionX = ((this.properties.resolutionX < n) ? n : this.properties.resolutionX);
            this.properties.resolutionY = ((this.properties.resolutionY < n) ? n : this.properties.resolutionY);
            this.dpiX = this.properties.resolutionX;
            this.dpiY = this.properties.resolutionY;
            return;
        }
        // Properties are built from the fields as they stand, so they reflect only the callbacks
        // already received.
        this.properties = new ImageConstants();
        this.properties.width = this.size.width;
        this.properties.height = this.size.height;
        this.properties.bytesPerRow = this.rowStride;
        if (!(this.source instanceof ImageDecoder)) {
            this.dpiX = ((ImageCodec.dpiX < n) ? n : ImageCodec.dpiX);
            this.dpiY = ((ImageCodec.dpiY < n) ? n : ImageCodec.dpiY);
        }
        this.properties.resolutionX = ((this.dpiX < n) ? n : this.dpiX);
        this.properties.resolutionY = ((this.dpiY < n) ? n : this.dpiY);
        this.properties.paletteSize = this.paletteSize;
        this.properties.colorModel = this.colorModel;
        if (this.directModel == null) {
            // Format is the depth plus a gray or indexed constant, e.g. 8 + GRAY_FORMAT for an
            // 8-bit gray palette.
            this.properties.flags = this.bitsPerPixel + (this.grayPalette ? ImageConstants.grayBase : ImageConstants.paletteBase);
        }
        else {
            this.properties.flags = ImageConstants.RGB;
        }
    }
    
    /**
     * For int pixels from direct models, the rectangle rows are read from offset n5 with scansize
     * n6 and written after any earlier accumulated image. rowsReady becomes the rectangle's bottom
     * plus previousImageHeight.
     */
    public final void setPixels(final int n, final int n2, final int n3, final int n4, final ColorModel colorModel, final int[] array, final int n5, final int n6) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        int n7 = n5;
        int n8 = n2 * this.rowStride + n + this.dataOffset;
        for (int i = 0; i < n4; ++i) {
            try {
                if (this.pixels != null) {
                    System.arraycopy(array, n7, this.pixels, n8, n3);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            n7 += n6;
            n8 += this.rowStride;
        }
        if (!this.singlePass) {
            this.rowsReady = n2 + n4 + this.previousImageHeight;
        }
    }
    
    /**
     * For byte pixels, destination rows start at column 0 whatever n is. Sources that need no
     * conversion deliver packed rows, copied one full stride at a time. Others deliver one byte
     * per pixel, which is packed to the current depth while the source advances by the rectangle
     * width. A failing row is skipped silently.
     */
    public final void setPixels(final int n, final int n2, final int n3, final int n4, final ColorModel colorModel, final byte[] array, final int n5, final int n6) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        int n7 = n5;
        int n8 = n2 * this.rowStride + this.dataOffset;
        for (int i = 0; i < n4; ++i) {
            try {
                if (!this.needsConversion) {
                    System.arraycopy(array, n7, this.pixels, n8, this.rowStride);
                    n7 += n6;
                }
                else {
                    if (this.bitsPerPixel == 8) {
                        System.arraycopy(array, n7, this.pixels, n8, this.rowStride);
                    }
                    else if (this.bitsPerPixel == 4) {
                        PixelPacker.unpack4Bit(array, n7, n3, (byte[])this.pixels, n8);
                    }
                    else if (this.bitsPerPixel == 1) {
                        PixelPacker.unpackBits(array, n7, n3, (byte[])this.pixels, n8);
                    }
                    n7 += n3;
                }
            }
            catch (Exception ex) {}
            n8 += this.rowStride;
        }
        if (!this.singlePass) {
            this.rowsReady = n2 + n4 + this.previousImageHeight;
        }
    }
    
    /**
     * Only drops references; setColorModel also calls this to free memory. Afterwards size is
     * null.
     */
    public void finalize() throws Throwable {
        this.reds = null;
        this.greens = null;
        this.blues = null;
        this.pixels = null;
        this.directModel = null;
        this.size = null;
        super.finalize();
    }
    
    /**
     * Only palettes are inverted; gray and 24-bit images keep their data and rely on the flag.
     * Each entry becomes 255 minus itself, so 200 becomes 55.
     */
    public final void invertColors() {
        this.inverted = !this.inverted;
        if (this.grayPalette || this.bitsPerPixel == 24) {
            return;
        }
        for (int i = 0; i < this.paletteSize; ++i) {
            this.reds[i] = 255 - this.reds[i];
            this.blues[i] = 255 - this.blues[i];
            this.greens[i] = 255 - this.greens[i];
        }
    }
    
    /**
     * A palette is gray when every entry has equal red, green and blue, so an empty palette counts
     * as gray. 24-bit images never are.
     */
    public final boolean checkGrayPalette() throws Exception {
        if (this.bitsPerPixel == 24) {
            this.grayPalette = false;
            return false;
        }
        for (int i = 0; i < this.paletteSize; ++i) {
            if ((this.reds[i] ^ this.blues[i]) != 0x0 || (this.reds[i] ^ this.greens[i]) != 0x0) {
                this.grayPalette = false;
                return false;
            }
        }
        this.grayPalette = true;
        return true;
    }
    
    // Reverses the order of the eight bits in a byte.
    private final byte reverseBits(final byte b) {
        return (byte)((byte)(b << 7 & 0x80) | (byte)(b << 5 & 0x40) | (byte)(b << 3 & 0x20) | (byte)(b << 1 & 0x10)
                | (byte)(b >> 1 & 0x8) | (byte)(b >> 3 & 0x4) | (byte)(b >> 5 & 0x2) | (byte)(b >> 7 & 0x1));
    }
    
    public final void mirrorHorizontal() throws Exception, Error {
        this.mirrored = !this.mirrored;
        if (this.bitsPerPixel != 24) {
            byte[] array = (byte[])this.pixels;
            final int height = this.size.height;
            byte[] array3 = null;
            if (this.bitsPerPixel == 1) {
                // When the width isn't a multiple of 8, a row's last byte holds only width % 8
                // pixels. The row is therefore realigned by that many bits while it is reversed,
                // and the result goes into a new array. This path returns before the byte swap
                // below. For width 10, n is 2 and b3, b4, b5 and b6 are 0x03, 0x3F, 0xFC and 0xC0.
                final int n = this.size.width % 8;
                if (n != 0) {
                    final byte[] array2 = new byte[array.length];
                    byte b = 0;
                    int n2 = 0;
                    int n3 = 0;
                    byte b2 = 0;
                    final byte b3 = (byte)((1 << n) - 1);
                    final byte b4 = (byte)((1 << 8 - n) - 1);
                    final byte b5 = (byte)(~b3 & 0xFF);
                    final byte b6 = (byte)(~b4 & 0xFF);
                    for (int i = 0; i < height; ++i) {
                        for (int j = 0; j < this.rowStride; ++j) {
                            if (j == 0) {
                                b = (byte)(array[i * this.rowStride] >>> 8 - n & b3);
                                array2[i * this.rowStride + this.rowStride - 1] = (byte)(this.reverseBits(b) & b6);
                            }
                            else {
                                n2 = (b2 = (byte)((byte)((byte)(array[i * this.rowStride + j - 1] << n & b5) | (byte)(array[i * this.rowStride + j] >>> 8 - n & b3)) & 0xFF));
                                array2[i * this.rowStride + this.rowStride - j - 1] = (byte)(this.reverseBits(b2) & 0xFF);
                            }
                        }
                    }
                    this.pixels = array2;
                    byte[] result2 = array = null;
                    array3 = null;
                    return;
                }
                // Byte-aligned 1-bit rows mirror by reversing each byte's bits here and the byte
                // order below.
                for (int k = 0; k < array.length; ++k) {
                    array[k] = (byte)(this.reverseBits(array[k]) & 0xFF);
                }
            }
            else if (this.bitsPerPixel == 4) {
                // Even widths fill every nibble. Swapping each byte's nibbles and then reversing
                // the byte order below mirrors the row: AB CD becomes BA DC, then DC BA.
                if (this.size.width % 2 == 0) {
                    for (int l = 0; l < array.length; ++l) {
                        array[l] = (byte)((byte)(array[l] << 4 & 0xF0) | (byte)(array[l] >> 4 & 0xF));
                    }
                }
                else {
                    for (int n4 = 0; n4 < height; ++n4) {
                        for (int n5 = this.rowStride - 1; n5 >= 0; --n5) {
                            if (n5 == 0) {
                                array[n4 * this.rowStride] = (byte)(array[n4 * this.rowStride] & 0xF0);
                            }
                            else {
                                final byte b7 = (byte)((byte)(array[n4 * this.rowStride + n5] & 0xF0) | (byte)(array[n4 * this.rowStride + n5 - 1] & 0xF));
                                array[n4 * this.rowStride + n5] = b7;
                            }
                        }
                    }
                }
            }
            // Reverses byte order within each row; for 8-bit images this alone mirrors the row.
            for (int n6 = 0; n6 < height; ++n6) {
                for (int n7 = 0; n7 < this.rowStride / 2; ++n7) {
                    final byte b8 = array[n6 * this.rowStride + n7];
                    array[n6 * this.rowStride + n7] = array[n6 * this.rowStride + this.rowStride - n7 - 1];
                    array[n6 * this.rowStride + this.rowStride - n7 - 1] = (byte)(b8 & 0xFF);
                }
            }
            array = null;
            return;
        }
        // 24-bit rows hold one int per pixel, so swapping ints mirrors them.
        final int[] array4 = (int[])this.pixels;
        for (int n8 = 0; n8 < this.size.height; ++n8) {
            for (int n9 = 0; n9 < this.rowStride / 2; ++n9) {
                final int n10 = array4[n8 * this.rowStride + n9];
                array4[n8 * this.rowStride + n9] = array4[n8 * this.rowStride + this.rowStride - n9 - 1];
                array4[n8 * this.rowStride + this.rowStride - n9 - 1] = n10;
            }
        }
    }
    
    /**
     * Row k swaps with row height−k−1, so with an odd height the middle row stays.
     */
    public final void flipVertical() {
        this.flipped = !this.flipped;
        if (this.bitsPerPixel == 24) {
            int n = 0;
            final int[] array = (int[])this.pixels;
            for (int i = 0; i < this.size.height / 2; ++i) {
                for (int j = 0; j < this.rowStride; ++j) {
                    n = array[i * this.rowStride + j];
                    array[i * this.rowStride + j] = array[(this.size.height - i - 1) * this.rowStride + j];
                    array[(this.size.height - i - 1) * this.rowStride + j] = n;
                }
            }
        }
        else {
            byte b = 0;
            final byte[] array2 = (byte[])this.pixels;
            for (int k = 0; k < this.size.height / 2; ++k) {
                for (int l = 0; l < this.rowStride; ++l) {
                    b = array2[k * this.rowStride + l];
                    array2[k * this.rowStride + l] = array2[(this.size.height - k - 1) * this.rowStride + l];
                    array2[(this.size.height - k - 1) * this.rowStride + l] = b;
                }
            }
        }
    }
    
    /**
     * Masks signed bytes to 0..255: (byte)0xC8, stored as -56, becomes 200.
     */
    final void unpackPalette(final byte[] array, final int[] array2) {
        for (int i = 0; i < array.length; ++i) {
            array2[i] = (array[i] & 0xFF);
        }
    }
    
    public final void setErrorOwner(final MessageDialog owner, final String errorMessage, final String errorTitle) {
        this.owner = owner;
        this.errorMessage = errorMessage;
        this.errorTitle = errorTitle;
    }
    
    /**
     * The message shows only when an owner and title were given, and not while the owner dialog is
     * already visible.
     */
    private final void reportError() {
        if (this.owner != null && this.owner.isVisible()) {
            return;
        }
        if (this.owner != null && this.errorTitle != null) {
            this.owner.show(this.errorTitle, this.errorMessage);
        }
    }
    
    // Tries angles from 10 down to -10 degrees on a 1-bit copy and returns the best scoring one.
    public final double detectRotation() {
        final long currentTimeMillis = System.currentTimeMillis();
        double n = 10.0;
        int n2 = 0;
        double n3 = 0.0;
        final ImageRotator imageRotator = new ImageRotator();
        final ImageRotator imageRotator2 = new RasterImage(this);
        // Bytes per 1-bit row, rounded up: width 10 gives 2.
        int n4 = this.size.width / 8;
        if (this.size.width % 8 != 0) {
            ++n4;
        }
        byte[] array = null;
        if (this.bitsPerPixel == 1) {
            array = (byte[])this.pixels;
        }
        else {
            // Other depths are reduced to 1 bit first, and the result's pixels, depth, stride and
            // properties replace this object's fields.
            try {
                ImageRotator imageRotator3 = null;
                imageRotator3 = ImageCodec.scaleImage(this, 1);
                this.pixels = imageRotator3.pixels;
                this.bitsPerPixel = imageRotator3.bitsPerPixel;
                this.rowStride = imageRotator3.rowStride;
                this.properties = imageRotator3.properties;
                ImageRotator imageRotator4 = imageRotator3 = null;
                array = (byte[])this.pixels;
            }
            catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
        // The loop takes 21 one-degree steps from 10 to -10. Only a strictly higher score wins, so
        // ties keep the larger angle, and 0 is returned when nothing scores above 0.
        for (int n5 = 0; n5 < 21; ++n5) {
            final int score = this.scoreAngle(n, n4, array);
            if (score > n2) {
                n2 = score;
                n3 = n;
            }
            --n;
        }
        if (imageRotator2.bitsPerPixel != 1) {
            this.pixels = imageRotator2.pixels;
            this.bitsPerPixel = imageRotator2.bitsPerPixel;
            this.rowStride = imageRotator2.rowStride;
            this.properties = imageRotator2.properties;
        }
        byte[] result3 = array = null;
        ImageRotator imageRotator5 = null;
        return n3;
    }
    
    // Projects set bits of the middle half of the image along the angle and returns the highest row count.
    private final int scoreAngle(double n, final int n2, final byte[] array) {
        // This is a histogram of projected rows. Only targets strictly between height/4 and
        // 3·height/4 count, shifted down by height/4, so height/2 + 1 bins suffice. For height
        // 100, rows 26 to 74 land in bins 1 to 49.
        final int[] array2 = new int[this.size.height / 2 + 1];
        int n3 = 0;
        int n4 = 0;
        // Degrees to radians: 10 becomes about 0.1745.
        n = n / 180.0 * 3.141592653589793;
        this.sinAngle = Math.sin(n);
        this.cosAngle = Math.cos(n);
        for (int i = this.size.height / 4; i < this.size.height * 3 / 4; ++i) {
            for (int j = 0; j < n2; ++j) {
                final byte b = array[i * n2 + j];
                if (b != -1) {
                    for (int k = 0; k < 8; ++k) {
                        if ((b >> 7 - k & 0x1) != 0x0) {
                            final int n5 = (int)(i * this.cosAngle - (j * 8 + k) * this.sinAngle);
                            if (n5 > this.size.height / 4 && n5 < this.size.height * 3 / 4) {
                                final int n6 = n5 - this.size.height / 4;
                                final int[] array3 = array2;
                                final int n7 = n6;
                                ++array3[n7];
                                if (array2[n6] > n4) {
                                    n4 = array2[n6];
                                }
                            }
                        }
                    }
                }
            }
        }
        final byte[] result = null;
        final int[] result2 = null;
        return n4;
    }
    
    /**
     * This rotates by n degrees into a buffer sized to the rotated bounding box, with -1 (all bits
     * set) as background. At 0 degrees a 100x50 image becomes 101x51, since computeBounds adds one
     * in each direction.
     */
    public final void rotate(final double n) {
        boolean b = true;
        if (n < 0.0) {
            b = false;
        }
        final int width = this.size.width;
        final int height = this.size.height;
        final double n2 = n / 180.0 * 3.141592653589793;
        this.sinAngle = Math.sin(n2);
        this.cosAngle = Math.cos(n2);
        final Rectangle rectangle = new Rectangle(0, 0, width, height);
        this.computeBounds(rectangle);
        final int width2 = rectangle.width;
        final int height2 = rectangle.height;
        int rowStride = 0;
        int rowStride2 = 0;
        if (this.bitsPerPixel == 1) {
            rowStride = width2 + 7 >> 3;
            rowStride2 = width + 7 >> 3;
        }
        if (this.bitsPerPixel == 4) {
            rowStride = width2 + 1 >> 1;
            rowStride2 = width + 1 >> 1;
        }
        if (this.bitsPerPixel == 8 || this.bitsPerPixel == 24) {
            rowStride = width2;
            rowStride2 = width;
        }
        // The new stride is stored now; rowStride2 keeps the source stride for reading.
        this.rowStride = rowStride;
        byte[] pixels = null;
        int[] pixels2 = null;
        if (this.bitsPerPixel != 24) {
            pixels = (byte[])this.pixels;
        }
        else {
            pixels2 = (int[])this.pixels;
        }
        final byte[] array = new byte[rowStride * height2];
        final int[] array2 = new int[rowStride * height2];
        final boolean[] array3 = new boolean[height];
        for (int i = 0; i < height2; ++i) {
            boolean b2 = true;
            for (int j = 0; j < rowStride; ++j) {
                if (this.bitsPerPixel != 24) {
                    array[i * rowStride + j] = -1;
                }
                else {
                    array2[i * rowStride + j] = -1;
                }
                // Source rows made entirely of 0xFF bytes hold no drawn bits and are marked for
                // skipping. Only rows below height exist in the source.
                if (i < height && j < rowStride2 && this.bitsPerPixel == 1 && pixels[i * rowStride2 + j] != -1) {
                    b2 = false;
                }
            }
            if (b2 && i < height) {
                array3[i] = true;
            }
        }
        // These offsets keep rotated coordinates non-negative. A negative angle shifts x by
        // |height·sin|; otherwise y is shifted by |width·sin|. transformPoint subtracts the same
        // amounts, so both must stay in step.
        final int[] array4 = { (int)(height * this.sinAngle), (int)(width * this.sinAngle) };
        int n3 = 0;
        final int n4 = (int)(height * this.sinAngle);
        final int n5 = (int)(width * this.sinAngle);
        // 1-bit images map forward. Each clear (drawn) source bit is moved to its rotated place
        // and cleared in the all-ones destination. n11 counts from the most significant bit, so 0
        // clears with 0x7F and 7 with 0xFE.
        if (this.bitsPerPixel == 1) {
            for (int k = 0; k < height; ++k) {
                if (!array3[k]) {
                    for (int l = 0; l < rowStride2; ++l) {
                        final byte b3 = pixels[k * rowStride2 + l];
                        if (b3 != -1 || b3 != 255) {
                            for (int n6 = 7; n6 >= 0; --n6) {
                                if ((b3 >> n6 & 0x1) == 0x0) {
                                    final int n7 = l * 8 + (7 - n6);
                                    int n8 = (int)(n7 * this.cosAngle + k * this.sinAngle);
                                    int n9 = (int)(k * this.cosAngle - n7 * this.sinAngle);
                                    if (!b) {
                                        n8 += Math.abs(n4);
                                    }
                                    else {
                                        n9 += Math.abs(n5);
                                    }
                                    if (n9 >= 0 && n9 < height2) {
                                        final int n10 = n8 / 8;
                                        final int n11 = n8 % 8;
                                        byte b4 = array[n9 * rowStride + n10];
                                        if (n11 == 0) {
                                            b4 &= 0x7F;
                                        }
                                        if (n11 == 1) {
                                            b4 &= 0xBF;
                                        }
                                        if (n11 == 2) {
                                            b4 &= 0xDF;
                                        }
                                        if (n11 == 3) {
                                            b4 &= 0xEF;
                                        }
                                        if (n11 == 4) {
                                            b4 &= 0xF7;
                                        }
                                        if (n11 == 5) {
                                            b4 &= 0xFB;
                                        }
                                        if (n11 == 6) {
                                            b4 &= 0xFD;
                                        }
                                        if (n11 == 7) {
                                            b4 &= 0xFE;
                                        }
                                        array[n9 * rowStride + n10] = b4;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            // Other depths map backward. Each destination pixel is traced to its source point and
            // sampled there without interpolation, and points outside the source become -1.
            for (int n12 = 0; n12 < height2; ++n12) {
                for (int n13 = 0; n13 < rowStride; ++n13) {
                    final double[] array5 = new double[2];
                    if (this.bitsPerPixel != 24) {
                        if (this.bitsPerPixel == 4) {
                            // A 4-bit byte holds two pixels. Case 0 writes the high nibble and
                            // case 1 the low one, each keeping the other half.
                            for (int n14 = 0; n14 < 2; ++n14) {
                                final double[] transformPoint = this.transformPoint(n13 * 2 + n14, n12, b, array4);
                                if (transformPoint[0] < 0.0 || transformPoint[1] < 0.0 || transformPoint[0] >= width || transformPoint[1] >= height) {
                                    array[n12 * rowStride + n13] = -1;
                                }
                                else {
                                    final byte b5 = array[n12 * rowStride + n13];
                                    byte b6 = this.sampleByte(pixels, rowStride2, transformPoint);
                                    switch (n14) {
                                        case 0: {
                                            b6 = (byte)((byte)(b6 << 4) | (byte)(b5 & 0xF));
                                            break;
                                        }
                                        case 1: {
                                            b6 |= (byte)(b5 & 0xF0);
                                            break;
                                        }
                                    }
                                    array[n12 * rowStride + n13] = b6;
                                }
                            }
                        }
                        if (this.bitsPerPixel == 8) {
                            final double[] transformPoint2 = this.transformPoint(n13, n12, b, array4);
                            if (transformPoint2[0] < 0.0 || transformPoint2[1] < 0.0 || transformPoint2[0] >= width || transformPoint2[1] >= height) {
                                array[n12 * rowStride + n13] = -1;
                            }
                            else {
                                array[n12 * rowStride + n13] = this.sampleByte(pixels, rowStride2, transformPoint2);
                            }
                        }
                    }
                    else {
                        final double[] transformPoint3 = this.transformPoint(n13, n12, b, array4);
                        if (transformPoint3[0] < 0.0 || transformPoint3[1] < 0.0 || transformPoint3[0] >= width || transformPoint3[1] >= height) {
                            array2[n12 * rowStride + n13] = -1;
                        }
                        else {
                            array2[n12 * rowStride + n13] = this.sampleInt(pixels2, rowStride2, transformPoint3);
                        }
                    }
                }
            }
        }
        // previousImageHeight is reset and every row is marked ready, so readers treat the rotated
        // image as fully delivered.
        this.size.width = width2;
        this.size.height = height2;
        this.previousImageHeight = 0;
        final int rowsReady = height2;
        this.rowsReady = rowsReady;
        n3 = rowsReady;
        this.pixels = null;
        if (this.bitsPerPixel != 24) {
            this.pixels = array;
        }
        else {
            this.pixels = array2;
        }
        this.theStreamEndedFlag = true;
    }
    
    /**
     * This is the inverse of rotatePoint. It removes the offset chosen in rotate, then rotates
     * back, using x = x'·cos − y'·sin and y = x'·sin + y'·cos.
     */
    private final double[] transformPoint(final int n, final int n2, final boolean b, final int[] array) {
        final double[] array2 = new double[2];
        if (!b) {
            array2[0] = this.cosAngle * (n - Math.abs(array[0])) - n2 * this.sinAngle;
            array2[1] = this.sinAngle * (n - Math.abs(array[0])) + n2 * this.cosAngle;
        }
        else {
            array2[0] = n * this.cosAngle - (n2 - Math.abs(array[1])) * this.sinAngle;
            array2[1] = n * this.sinAngle + (n2 - Math.abs(array[1])) * this.cosAngle;
        }
        return array2;
    }
    
    /**
     * Reads the pixel at the floored point. At 4 bits, column x is in byte x / 2, with even x in
     * the high nibble and odd x in the low one. Other depths return -1.
     */
    private final byte sampleByte(final byte[] array, final int n, final double[] array2) {
        byte b = -1;
        final int n2 = -1;
        final int floor = (int)Math.floor(array2[0]);
        final int floor2 = (int)Math.floor(array2[1]);
        int n3 = n2;
        if (this.bitsPerPixel == 8) {
            b = array[floor2 * n + floor];
        }
        if (this.bitsPerPixel == 4) {
            n3 = (int)(array2[0] / 2.0);
            final int n4 = (int)(array2[0] % 2.0);
            final byte b2 = array[floor2 * n + n3];
            switch (n4) {
                case 0: {
                    b = b2;
                    b = (byte)(b >> 4 & 0xF);
                    break;
                }
                case 1: {
                    b = b2;
                    b = (byte)(b & 0xF);
                    break;
                }
            }
        }
        return b;
    }
    
    private final int sampleInt(final int[] array, final int n, final double[] array2) {
        final int floor = (int)Math.floor(array2[0]);
        final int floor2 = (int)Math.floor(array2[1]);
        return array[floor2 * n + floor];
    }
    
    /**
     * Replaces the rectangle with the integer box around its four rotated corners, floored low and
     * ceiled high plus one. The corners field serves as scratch, so calls on one instance must not
     * overlap.
     */
    private final void computeBounds(final Rectangle rectangle) {
        double positive_INFINITY = Double.POSITIVE_INFINITY;
        double n = Double.POSITIVE_INFINITY;
        double negative_INFINITY = Double.NEGATIVE_INFINITY;
        double n2 = Double.NEGATIVE_INFINITY;
        for (int i = 0; i <= 1; ++i) {
            for (int j = 0; j <= 1; ++j) {
                this.rotatePoint(rectangle.x + j * rectangle.width, rectangle.y + i * rectangle.height, this.corners);
                positive_INFINITY = Math.min(positive_INFINITY, this.corners[0]);
                n = Math.min(n, this.corners[1]);
                negative_INFINITY = Math.max(negative_INFINITY, this.corners[0]);
                n2 = Math.max(n2, this.corners[1]);
            }
        }
        rectangle.x = (int)Math.floor(positive_INFINITY);
        rectangle.y = (int)Math.floor(n);
        rectangle.width = (int)Math.ceil(negative_INFINITY) - rectangle.x + 1;
        rectangle.height = (int)Math.ceil(n2) - rectangle.y + 1;
    }
    
    /**
     * At 90 degrees, (1, 0) goes to about (0, -1).
     */
    private final void rotatePoint(final double n, final double n2, final double[] array) {
        array[0] = this.cosAngle * n + this.sinAngle * n2;
        array[1] = this.cosAngle * n2 - this.sinAngle * n;
    }
}
