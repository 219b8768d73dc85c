/*
 * Collects an image delivered through the AWT ImageConsumer callbacks into one raster. Direct
 * color models give an int array; indexed models give packed 1-, 4- or 8-bit byte rows plus red,
 * green and blue palette arrays. convert starts production, setDimensions and setColorModel size
 * and allocate the buffer, setPixels fills rows and advances rowsReady, and imageComplete marks
 * the stream ended; the volatile ready, rowsReady and theStreamEndedFlag fields let another thread
 * follow progress. The filled raster can then be mirrored, flipped, palette-inverted, scanned for
 * a skew angle from -10 to 10 degrees, or rotated into a larger buffer, the last two sharing
 * sinAngle and cosAngle.
 */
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
    /**
     * Holds an int[] when bitsPerPixel is 24 and a byte[] otherwise; rows are rowStride elements
     * apart, and an appended image's rows start at dataOffset.
     */
    public Object pixels;
    public Dimension size;
    /**
     * Distance between rows in elements of pixels: pixels for the int buffer, bytes for the packed
     * byte buffer, so width 10 gives 10, 5 or 2 at 8, 4 or 1 bit per pixel.
     */
    public int rowStride;
    /**
     * Set to 24 for any direct color model, whatever that model's own pixel size, and to 1, 4 or 8
     * from the palette size for indexed models.
     */
    public int bitsPerPixel;
    public int dpiX;
    public int dpiY;
    public int paletteSize;
    public int[] reds;
    public int[] greens;
    public int[] blues;
    public DirectColorModel directModel;
    /**
     * Count of rows from the top that have been filled; setPixels writes it unless singlePass is
     * set, imageComplete sets it to the full height when a frame or the whole image is done, and
     * rotate sets it to the new height.
     */
    public volatile int rowsReady;
    /**
     * Set once the buffer is allocated, or by setDimensions when a color model is already known;
     * convert polls it.
     */
    public volatile boolean ready;
    /**
     * Set by imageComplete or rotate; once true, later imageComplete calls do nothing.
     */
    public volatile boolean theStreamEndedFlag;
    public boolean grayPalette;
    /**
     * This flag and the next toggle on each mirrorHorizontal and flipVertical call, so they are
     * true after an odd number of calls.
     */
    public boolean mirrored;
    public boolean flipped;
    protected ImageProducer source;
    public ImageConstants properties;
    public ColorModel colorModel;
    /**
     * When false, byte rows from setPixels are copied as already packed; when true, they are
     * packed or copied by depth and the source steps by the rectangle width.
     */
    protected boolean needsConversion;
    protected int hints;
    /**
     * Set when the producer's hints include the random-pixel-order bit; setPixels then leaves
     * rowsReady alone, since rectangles need not arrive top to bottom.
     */
    protected boolean singlePass;
    /**
     * When true, a new image's dimensions and pixels go below the existing buffer instead of
     * replacing it, and its hints and properties are ignored.
     */
    protected boolean accumulating;
    /**
     * Element index in pixels where the appended image begins; setColorModel sets it to the old
     * buffer length.
     */
    protected int dataOffset;
    /**
     * Height before the latest setDimensions, added to rowsReady so an appended image's row counts
     * include the rows above it.
     */
    protected int previousImageHeight;
    public boolean inverted;
    /**
     * This flag and the next are set from the green mask of a direct model that isn't 24 bits:
     * 0x3E0 marks five green bits, 0x7E0 six.
     */
    public boolean is555;
    public boolean is565;
    /**
     * Channel masks copied from a direct model whose pixel size isn't 24; otherwise left as they
     * were.
     */
    public int redMask;
    public int greenMask;
    public int blueMask;
    private boolean forceCopy;
    private MessageDialog owner;
    private String errorTitle;
    private String errorMessage;
    /**
     * Written by rotate and scoreAngle and read by computeBounds, rotatePoint and transformPoint,
     * so those helpers give meaningful results only after one of the writers has set the angle.
     */
    private double sinAngle;
    private double cosAngle;
    /**
     * Scratch output of rotatePoint, reused for each corner in computeBounds.
     */
    private double[] corners;
    
    /**
     * Starts with a zero-size Dimension, 96 dpi on both axes and every status and transform flag
     * false.
     */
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
     * This fills the object from the image's producer, either on a new thread (threaded true) or on the
     * caller's thread. With threaded true it returns once ready is set or the stream has ended; ready is set when the buffer is
     * allocated, not when all rows have arrived; rowsReady and theStreamEndedFlag track the rows.
     * A Thread starts only once, so the threaded form works once per instance.
     */
    public final void convert(final Image image, final boolean threaded) throws Error {
        try {
            this.source = image.getSource();
            // Only ImageDecoder and ProducerSource sources have their byte rows copied as
            // delivered. Any other source, or any source once forceCopy is set, goes through
            // packing in setPixels.
            if ((!(this.source instanceof ImageDecoder) && !(this.source instanceof ProducerSource)) || this.forceCopy) {
                this.needsConversion = true;
            }
            else {
                this.needsConversion = false;
            }
            if (threaded) {
                this.start();
                // Polls every half second; an interrupt is printed and the wait goes on, so the
                // loop ends only through ready or theStreamEndedFlag.
                while (!this.ready && !this.theStreamEndedFlag) {
                    try {
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                // Without a thread, production is started on the caller's thread through run.
                this.run();
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // Finalization and a collection are requested, then the same OutOfMemoryError is
            // rethrown to the caller.
            System.runFinalization();
            System.gc();
            throw outOfMemoryError;
        }
    }
    
    /**
     * Registers this object with the producer, which begins the consumer callbacks below; an
     * OutOfMemoryError here also triggers reportError before being rethrown.
     */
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
     * Uses the ImageConsumer status codes: 1 and 4 (error, aborted) end the stream and leave
     * rowsReady as it is, while 2 and 3 (single frame done, static image done) also mark every row
     * ready. Each case detaches this consumer, and the flag together with synchronization makes
     * only the first status count.
     */
    public final synchronized void imageComplete(final int status) {
        if (!this.theStreamEndedFlag) {
            if (status == 1 || status == 4) {
                this.theStreamEndedFlag = true;
                this.source.removeConsumer(this);
            }
            else if (status == 3 || status == 2) {
                this.theStreamEndedFlag = true;
                // size is null after finalize has run, so rowsReady then falls back to 0.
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
    
    /**
     * Allocates the raster for the announced model from size, so dimensions must arrive first;
     * with size still 0 by 0 the buffer would be empty. Calls after this object is detached from
     * the producer are ignored.
     */
    public final void setColorModel(final ColorModel colorModel) throws Error {
        if (!this.source.isConsumer(this)) {
            return;
        }
        this.colorModel = colorModel;
        try {
            // Masks are kept only for direct models that aren't 24 bits; the green mask in hex
            // tells the 5-5-5 and 5-6-5 layouts apart.
            if (colorModel instanceof DirectColorModel && colorModel.getPixelSize() != 24) {
                this.redMask = ((DirectColorModel)colorModel).getRedMask();
                this.greenMask = ((DirectColorModel)colorModel).getGreenMask();
                this.blueMask = ((DirectColorModel)colorModel).getBlueMask();
                String greenMaskHex = Integer.toHexString(((DirectColorModel)colorModel).getGreenMask());
                if (greenMaskHex.toLowerCase().compareTo("3e0") == 0) {
                    this.is555 = true;
                }
                if (greenMaskHex.toLowerCase().compareTo("7e0") == 0) {
                    this.is565 = true;
                }
            }
            // When appending, the old buffer length becomes dataOffset and pixels is replaced by
            // what PixelPacker returns for the summed height, so the new rows go below the old
            // ones; no new palette or depth is read.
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
                // Every direct model is stored as one int per pixel, so rowStride equals the
                // width.
                if (colorModel instanceof DirectColorModel) {
                    this.bitsPerPixel = 24;
                    this.directModel = (DirectColorModel)colorModel;
                    this.pixels = new int[this.size.width * this.size.height];
                    this.rowStride = this.size.width;
                }
                else {
                    final IndexColorModel indexColorModel = (IndexColorModel)colorModel;
                    this.paletteSize = indexColorModel.getMapSize();
                    // One scratch array receives each channel in turn; unpackPalette turns it into
                    // 0 to 255 values before the next channel overwrites it.
                    final byte[] components = new byte[this.paletteSize];
                    this.blues = new int[components.length];
                    this.greens = new int[components.length];
                    this.reds = new int[components.length];
                    indexColorModel.getBlues(components);
                    this.unpackPalette(components, this.blues);
                    indexColorModel.getGreens(components);
                    this.unpackPalette(components, this.greens);
                    indexColorModel.getReds(components);
                    this.unpackPalette(components, this.reds);
                    // Depth follows palette size: 2 entries or fewer give 1 bit, up to 16 give 4,
                    // up to 256 give 8. The shifts round partial bytes up, as (10 + 7) >> 3 = 2
                    // and (10 + 1) >> 1 = 5.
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
                // A failure in the gray check is only printed, so the buffer still counts as
                // ready.
                try {
                    this.checkGrayPalette();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.ready = true;
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // On exhaustion the consumer detaches, finalize drops the buffer and palette
            // references, the owner dialog is told, and the error is rethrown.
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
     * The old height is saved before the new one replaces it, or is added to when appending: 100
     * existing rows plus 50 new ones give height 150 and previousImageHeight 100.
     */
    public final void setDimensions(final int width, final int height) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        try {
            this.size.width = width;
            this.previousImageHeight = this.size.height;
            if (this.accumulating) {
                this.size.height += height;
            }
            else {
                this.size.height = height;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.source.removeConsumer(this);
        }
        // ready is raised here too when a color model was already seen, covering producers that
        // announce the model first.
        if (this.colorModel != null) {
            this.ready = true;
        }
    }
    
    /**
     * Hints of an appended image are ignored; only bit 0x1, random pixel order, is acted on, and
     * this method never clears singlePass.
     */
    public final void setHints(final int hints) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        if (this.accumulating) {
            return;
        }
        this.hints = hints;
        if ((this.hints & 0x1) != 0x0) {
            this.singlePass = true;
        }
    }
    
    /**
     * Resolutions get a floor of 72 dpi on screens at most 640 pixels wide and 96 otherwise, so
     * 300 dpi passes while 50 becomes 96 on a wider screen.
     */
    public final void setProperties(final Hashtable props) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        if (this.accumulating) {
            return;
        }
        Object stored = null;
        final int minDpi = (Toolkit.getDefaultToolkit().getScreenSize().width <= 640) ? 72 : 96;
        // A properties object supplied under the key "Properties" is adopted with its resolutions
        // raised to the floor, and nothing else is filled in.
        if ((stored = props.get("Properties")) != null) {
            if (stored instanceof ImageConstants) {
                this.properties = (ImageConstants)stored;
            }
            this.properties.resolutionX = ((this.properties.resolutionX < minDpi) ? minDpi : this.properties.resolutionX);
            this.properties.resolutionY = ((this.properties.resolutionY < minDpi) ? minDpi : this.properties.resolutionY);
            this.dpiX = this.properties.resolutionX;
            this.dpiY = this.properties.resolutionY;
            return;
        }
        // Otherwise a new one is built from the fields set so far, so width, stride and palette
        // reflect only what setDimensions and setColorModel delivered before this call.
        this.properties = new ImageConstants();
        this.properties.width = this.size.width;
        this.properties.height = this.size.height;
        this.properties.bytesPerRow = this.rowStride;
        // Sources other than ImageDecoder take the resolution held in ImageCodec; an ImageDecoder
        // keeps the current dpiX and dpiY.
        if (!(this.source instanceof ImageDecoder)) {
            this.dpiX = ((ImageCodec.dpiX < minDpi) ? minDpi : ImageCodec.dpiX);
            this.dpiY = ((ImageCodec.dpiY < minDpi) ? minDpi : ImageCodec.dpiY);
        }
        this.properties.resolutionX = ((this.dpiX < minDpi) ? minDpi : this.dpiX);
        this.properties.resolutionY = ((this.dpiY < minDpi) ? minDpi : this.dpiY);
        this.properties.paletteSize = this.paletteSize;
        this.properties.colorModel = this.colorModel;
        // Indexed images store depth plus a gray or palette base in flags; direct images use the
        // RGB flag.
        if (this.directModel == null) {
            this.properties.flags = this.bitsPerPixel + (this.grayPalette ? ImageConstants.grayBase : ImageConstants.paletteBase);
        }
        else {
            this.properties.flags = ImageConstants.RGB;
        }
    }
    
    /**
     * For int pixels from direct models, the rectangle rows are read from offset off with scansize
     * scansize and written after any earlier accumulated image. rowsReady becomes the rectangle's bottom
     * plus previousImageHeight.
     */
    public final void setPixels(final int x, final int y, final int w, final int h, final ColorModel model, final int[] pixels, final int off, final int scansize) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        int srcIndex = off;
        // For width 100, a rectangle at x 10, y 2 starts at element 210 plus dataOffset.
        int dstIndex = y * this.rowStride + x + this.dataOffset;
        for (int i = 0; i < h; ++i) {
            try {
                // With pixels null after finalize, the copy is skipped but the indices and
                // rowsReady still advance.
                if (this.pixels != null) {
                    System.arraycopy(pixels, srcIndex, this.pixels, dstIndex, w);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            srcIndex += scansize;
            dstIndex += this.rowStride;
        }
        // rowsReady takes this rectangle's bottom; y 40 and h 10 below a 100-row earlier image
        // give 150.
        if (!this.singlePass) {
            this.rowsReady = y + h + this.previousImageHeight;
        }
    }
    
    /**
     * For byte pixels, destination rows start at column 0 whatever x is. Sources that need no
     * conversion deliver packed rows, copied one full stride at a time. Others deliver one byte
     * per pixel, which is packed to the current depth while the source advances by the rectangle
     * width. A failing row is skipped silently.
     */
    public final void setPixels(final int x, final int y, final int w, final int h, final ColorModel model, final byte[] pixels, final int off, final int scansize) {
        if (!this.source.isConsumer(this)) {
            return;
        }
        int srcIndex = off;
        // x is not added, since each row copy writes from column 0 of the destination row.
        int dstIndex = y * this.rowStride + this.dataOffset;
        for (int i = 0; i < h; ++i) {
            try {
                if (!this.needsConversion) {
                    System.arraycopy(pixels, srcIndex, this.pixels, dstIndex, this.rowStride);
                    srcIndex += scansize;
                }
                else {
                    // At 8 bits one byte per pixel already matches the layout, so a straight
                    // stride copy is used; at 4 and 1 bit PixelPacker is given the row start and
                    // the width w.
                    if (this.bitsPerPixel == 8) {
                        System.arraycopy(pixels, srcIndex, this.pixels, dstIndex, this.rowStride);
                    }
                    else if (this.bitsPerPixel == 4) {
                        PixelPacker.unpack4Bit(pixels, srcIndex, w, (byte[])this.pixels, dstIndex);
                    }
                    else if (this.bitsPerPixel == 1) {
                        PixelPacker.unpackBits(pixels, srcIndex, w, (byte[])this.pixels, dstIndex);
                    }
                    // Unpacked input holds one byte per pixel, so the source moves w bytes per row
                    // rather than scansize; a 30-pixel rectangle steps 30 bytes even if scansize
                    // is larger.
                    srcIndex += w;
                }
            }
            catch (Exception ex) {}
            dstIndex += this.rowStride;
        }
        if (!this.singlePass) {
            this.rowsReady = y + h + this.previousImageHeight;
        }
    }
    
    /**
     * Drops references to the raster, palettes, direct model and size, so later reads of size or
     * pixels see null; setColorModel also calls it directly when memory runs out.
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
     * Toggles inverted every time, but replaces each channel with 255 minus itself only for
     * non-gray indexed palettes, so red 30 becomes 225; gray palettes and 24-bit rasters change
     * only the flag.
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
     * XOR is nonzero exactly when two channels differ, so an entry such as (10, 10, 12) ends the
     * scan with false. An empty palette counts as gray; a 24-bit raster never does.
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
        // Each term moves one bit to its mirrored place, so 0x01 becomes 0x80 and 0xC0 becomes
        // 0x03; the masks also drop the sign-extension bits that right shifts bring in.
        return (byte)((byte)(b << 7 & 0x80) | (byte)(b << 5 & 0x40) | (byte)(b << 3 & 0x20) | (byte)(b << 1 & 0x10)
                | (byte)(b >> 1 & 0x8) | (byte)(b >> 3 & 0x4) | (byte)(b >> 5 & 0x2) | (byte)(b >> 7 & 0x1));
    }
    
    /**
     * Mirrors every row in place, except 1-bit rows with a partial last byte, which go to a new
     * array. Packed depths first fix the order inside each byte, then the shared loop below
     * reverses byte order per row; 24-bit rows swap ints directly.
     */
    public final void mirrorHorizontal() throws Exception, Error {
        this.mirrored = !this.mirrored;
        if (this.bitsPerPixel != 24) {
            byte[] bytes = (byte[])this.pixels;
            final int height = this.size.height;
            if (this.bitsPerPixel == 1) {
                // When the width isn't a multiple of 8, a row's last byte holds only width % 8
                // pixels. The row is therefore realigned by that many bits while it is reversed,
                // and the result goes into a new array. This path returns before the byte swap
                // below. For width 10, tailBits is 2 and lowMask, lowRestMask, highRestMask and highMask are 0x03, 0x3F, 0xFC and 0xC0.
                final int tailBits = this.size.width % 8;
                if (tailBits != 0) {
                    final byte[] realigned = new byte[bytes.length];
                    byte firstBits = 0;
                    byte joined = 0;
                    final byte lowMask = (byte)((1 << tailBits) - 1);
                    final byte lowRestMask = (byte)((1 << 8 - tailBits) - 1);
                    final byte highRestMask = (byte)(~lowMask & 0xFF);
                    final byte highMask = (byte)(~lowRestMask & 0xFF);
                    // For width 10 a row's bytes hold pixels 0-7 and 8-9. Step j = 0 puts pixels 0
                    // and 1 at the top of the last byte as new pixels 9 and 8; step j = 1 joins
                    // pixels 2-7 with 8-9, so reversal places old pixel 9 first in byte 0.
                    for (int i = 0; i < height; ++i) {
                        for (int j = 0; j < this.rowStride; ++j) {
                            if (j == 0) {
                                firstBits = (byte)(bytes[i * this.rowStride] >>> 8 - tailBits & lowMask);
                                realigned[i * this.rowStride + this.rowStride - 1] = (byte)(this.reverseBits(firstBits) & highMask);
                            }
                            else {
                                joined = (byte)(((byte)(bytes[i * this.rowStride + j - 1] << tailBits & highRestMask) | (byte)(bytes[i * this.rowStride + j] >>> 8 - tailBits & lowMask)) & 0xFF);
                                realigned[i * this.rowStride + this.rowStride - j - 1] = (byte)(this.reverseBits(joined) & 0xFF);
                            }
                        }
                    }
                    this.pixels = realigned;
                    return;
                }
                // With the width a multiple of 8, reversing the bits of each byte and then the
                // bytes of each row mirrors every pixel.
                for (int k = 0; k < bytes.length; ++k) {
                    bytes[k] = (byte)(this.reverseBits(bytes[k]) & 0xFF);
                }
            }
            else if (this.bitsPerPixel == 4) {
                // Even widths only need the two nibbles of each byte swapped before the byte
                // reversal.
                if (this.size.width % 2 == 0) {
                    for (int l = 0; l < bytes.length; ++l) {
                        bytes[l] = (byte)((byte)(bytes[l] << 4 & 0xF0) | (byte)(bytes[l] >> 4 & 0xF));
                    }
                }
                else {
                    // Odd widths regroup nibbles so width 5 turns p0 p1 | p2 p3 | p4 pad into p0 0
                    // | p2 p1 | p4 p3, which the byte reversal reads as p4 p3 p2 p1 p0 with
                    // padding last. Columns go right to left because each byte takes its left
                    // neighbour's low nibble before that neighbour is rewritten.
                    for (int row = 0; row < height; ++row) {
                        for (int col = this.rowStride - 1; col >= 0; --col) {
                            if (col == 0) {
                                bytes[row * this.rowStride] = (byte)(bytes[row * this.rowStride] & 0xF0);
                            }
                            else {
                                final byte shifted = (byte)((byte)(bytes[row * this.rowStride + col] & 0xF0) | (byte)(bytes[row * this.rowStride + col - 1] & 0xF));
                                bytes[row * this.rowStride + col] = shifted;
                            }
                        }
                    }
                }
            }
            // Swaps bytes from both ends of each row; with an odd stride the middle byte stays in
            // place.
            for (int row = 0; row < height; ++row) {
                for (int col = 0; col < this.rowStride / 2; ++col) {
                    final byte tmp = bytes[row * this.rowStride + col];
                    bytes[row * this.rowStride + col] = bytes[row * this.rowStride + this.rowStride - col - 1];
                    bytes[row * this.rowStride + this.rowStride - col - 1] = (byte)(tmp & 0xFF);
                }
            }
            return;
        }
        // 24-bit rows swap whole pixels; rowStride equals width here, so an odd width keeps its
        // middle pixel.
        final int[] ints = (int[])this.pixels;
        for (int row = 0; row < this.size.height; ++row) {
            for (int col = 0; col < this.rowStride / 2; ++col) {
                final int tmp = ints[row * this.rowStride + col];
                ints[row * this.rowStride + col] = ints[row * this.rowStride + this.rowStride - col - 1];
                ints[row * this.rowStride + this.rowStride - col - 1] = tmp;
            }
        }
    }
    
    /**
     * Swaps row i with row height - 1 - i over whole strides, so padding moves with its row; for
     * height 5 rows 0 and 4 and rows 1 and 3 swap while row 2 stays.
     */
    public final void flipVertical() {
        this.flipped = !this.flipped;
        if (this.bitsPerPixel == 24) {
            int tmp = 0;
            final int[] ints = (int[])this.pixels;
            for (int i = 0; i < this.size.height / 2; ++i) {
                for (int j = 0; j < this.rowStride; ++j) {
                    tmp = ints[i * this.rowStride + j];
                    ints[i * this.rowStride + j] = ints[(this.size.height - i - 1) * this.rowStride + j];
                    ints[(this.size.height - i - 1) * this.rowStride + j] = tmp;
                }
            }
        }
        else {
            byte tmp = 0;
            final byte[] bytes = (byte[])this.pixels;
            for (int k = 0; k < this.size.height / 2; ++k) {
                for (int l = 0; l < this.rowStride; ++l) {
                    tmp = bytes[k * this.rowStride + l];
                    bytes[k * this.rowStride + l] = bytes[(this.size.height - k - 1) * this.rowStride + l];
                    bytes[(this.size.height - k - 1) * this.rowStride + l] = tmp;
                }
            }
        }
    }
    
    /**
     * Masking with 0xFF reads each byte as unsigned, so byte -1 becomes 255; values must be at
     * least as long as bytes.
     */
    final void unpackPalette(final byte[] bytes, final int[] values) {
        for (int i = 0; i < bytes.length; ++i) {
            values[i] = (bytes[i] & 0xFF);
        }
    }
    
    /**
     * Stores the dialog and texts that reportError uses after an OutOfMemoryError.
     */
    public final void setErrorOwner(final MessageDialog owner, final String errorMessage, final String errorTitle) {
        this.owner = owner;
        this.errorMessage = errorMessage;
        this.errorTitle = errorTitle;
    }
    
    /**
     * Shows the message only when an owner and a title are set and the owner isn't already
     * visible, so a dialog already on screen is not shown again.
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
        double angle = 10.0;
        int bestScore = 0;
        double bestAngle = 0.0;
        final ImageRotator imageRotator = new ImageRotator();
        final ImageRotator saved = new RasterImage(this);
        // Rows of the 1-bit data are read with a rounded-up byte count, so width 10 gives 2.
        int bytesPerRow = this.size.width / 8;
        if (this.size.width % 8 != 0) {
            ++bytesPerRow;
        }
        byte[] bits = null;
        // Deeper rasters have their pixels, depth, stride and properties replaced by the result of
        // ImageCodec.scaleImage(this, 1), so scoreAngle reads bits from that buffer.
        if (this.bitsPerPixel == 1) {
            bits = (byte[])this.pixels;
        }
        else {
            try {
                final ImageRotator reduced = ImageCodec.scaleImage(this, 1);
                this.pixels = reduced.pixels;
                this.bitsPerPixel = reduced.bitsPerPixel;
                this.rowStride = reduced.rowStride;
                this.properties = reduced.properties;
                bits = (byte[])this.pixels;
            }
            catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
        // The 21 steps test 10, 9, ... -10 degrees; only a strictly higher score wins, so ties
        // keep the larger angle and all-zero scores return 0.
        for (int step = 0; step < 21; ++step) {
            final int score = this.scoreAngle(angle, bytesPerRow, bits);
            if (score > bestScore) {
                bestScore = score;
                bestAngle = angle;
            }
            --angle;
        }
        // The fields replaced for the scan are taken back from saved when the raster was not
        // 1-bit.
        if (saved.bitsPerPixel != 1) {
            this.pixels = saved.pixels;
            this.bitsPerPixel = saved.bitsPerPixel;
            this.rowStride = saved.rowStride;
            this.properties = saved.properties;
        }
        return bestAngle;
    }
    
    // Projects set bits of the middle half of the image along the angle and returns the highest row count.
    private final int scoreAngle(double angle, final int bytesPerRow, final byte[] bits) {
        // Bins cover targets inside the middle half: for height 100, rows 25 to 74 are read,
        // targets 26 to 74 are kept, and they land in bins 1 to 49 of a 51-entry array.
        final int[] histogram = new int[this.size.height / 2 + 1];
        int best = 0;
        angle = angle / 180.0 * 3.141592653589793;
        // These writes overwrite the angle fields rotate relies on, so detection and rotation on
        // one object must not interleave.
        this.sinAngle = Math.sin(angle);
        this.cosAngle = Math.cos(angle);
        for (int i = this.size.height / 4; i < this.size.height * 3 / 4; ++i) {
            for (int j = 0; j < bytesPerRow; ++j) {
                final byte bitsByte = bits[i * bytesPerRow + j];
                // A byte equal to -1 is skipped whole; other bytes are read most significant bit
                // first, bit k being pixel j * 8 + k.
                if (bitsByte != -1) {
                    for (int k = 0; k < 8; ++k) {
                        if ((bitsByte >> 7 - k & 0x1) != 0x0) {
                            // A counted pixel at column x lands at i·cos - x·sin; at 0 degrees
                            // that is its own row, so the score is the fullest row's count.
                            final int target = (int)(i * this.cosAngle - (j * 8 + k) * this.sinAngle);
                            if (target > this.size.height / 4 && target < this.size.height * 3 / 4) {
                                final int bin = target - this.size.height / 4;
                                ++histogram[bin];
                                if (histogram[bin] > best) {
                                    best = histogram[bin];
                                }
                            }
                        }
                    }
                }
            }
        }
        return best;
    }
    
    /**
     * This rotates by angle degrees into a buffer sized to the rotated bounding box, with -1 (all bits
     * set) as background. At 0 degrees a 100x50 image becomes 101x51, since computeBounds adds one
     * in each direction.
     */
    public final void rotate(final double angle) {
        boolean nonNegative = true;
        if (angle < 0.0) {
            nonNegative = false;
        }
        final int width = this.size.width;
        final int height = this.size.height;
        final double radians = angle / 180.0 * 3.141592653589793;
        this.sinAngle = Math.sin(radians);
        this.cosAngle = Math.cos(radians);
        // computeBounds reads sinAngle and cosAngle, so they are set just before it.
        final Rectangle rectangle = new Rectangle(0, 0, width, height);
        this.computeBounds(rectangle);
        final int newWidth = rectangle.width;
        final int newHeight = rectangle.height;
        int newStride = 0;
        int oldStride = 0;
        if (this.bitsPerPixel == 1) {
            newStride = newWidth + 7 >> 3;
            oldStride = width + 7 >> 3;
        }
        if (this.bitsPerPixel == 4) {
            newStride = newWidth + 1 >> 1;
            oldStride = width + 1 >> 1;
        }
        if (this.bitsPerPixel == 8 || this.bitsPerPixel == 24) {
            newStride = newWidth;
            oldStride = width;
        }
        // The new stride is stored now; oldStride keeps the source stride for reading.
        this.rowStride = newStride;
        byte[] srcBytes = null;
        int[] srcInts = null;
        if (this.bitsPerPixel != 24) {
            srcBytes = (byte[])this.pixels;
        }
        else {
            srcInts = (int[])this.pixels;
        }
        final byte[] dstBytes = new byte[newStride * newHeight];
        final int[] dstInts = new int[newStride * newHeight];
        final boolean[] blankRows = new boolean[height];
        // Every destination element starts as -1. For 1-bit input the same pass marks source rows
        // below newHeight whose first min(oldStride, newStride) bytes are all -1, so the mapping
        // below skips them.
        for (int i = 0; i < newHeight; ++i) {
            boolean blank = true;
            for (int j = 0; j < newStride; ++j) {
                if (this.bitsPerPixel != 24) {
                    dstBytes[i * newStride + j] = -1;
                }
                else {
                    dstInts[i * newStride + j] = -1;
                }
                if (i < height && j < oldStride && this.bitsPerPixel == 1 && srcBytes[i * oldStride + j] != -1) {
                    blank = false;
                }
            }
            if (blank && i < height) {
                blankRows[i] = true;
            }
        }
        // Shifts are height·sin and width·sin truncated; at 90 degrees a 100 by 60 image gives 60
        // and 100.
        final int[] offsets = { (int)(height * this.sinAngle), (int)(width * this.sinAngle) };
        final int shiftX = (int)(height * this.sinAngle);
        final int shiftY = (int)(width * this.sinAngle);
        // 1-bit images map forward. Each clear (drawn) source bit is moved to its rotated place
        // and cleared in the all-ones destination. bitIndex counts from the most significant bit, so 0
        // clears with 0x7F and 7 with 0xFE.
        if (this.bitsPerPixel == 1) {
            for (int k = 0; k < height; ++k) {
                if (!blankRows[k]) {
                    for (int l = 0; l < oldStride; ++l) {
                        final byte srcByte = srcBytes[k * oldStride + l];
                        if (srcByte != -1 || srcByte != 255) {
                            for (int bit = 7; bit >= 0; --bit) {
                                if ((srcByte >> bit & 0x1) == 0x0) {
                                    final int srcX = l * 8 + (7 - bit);
                                    int dstX = (int)(srcX * this.cosAngle + k * this.sinAngle);
                                    int dstY = (int)(k * this.cosAngle - srcX * this.sinAngle);
                                    // A positive angle makes y' = y·cos - x·sin fall to about
                                    // -width·sin, so shiftY lifts it; a negative angle makes x' =
                                    // x·cos + y·sin fall to height·sin, so shiftX moves it right.
                                    // At 90 degrees with width 100, source pixel (99, 0) gets dstY
                                    // -99 + 100 = 1.
                                    if (!nonNegative) {
                                        dstX += Math.abs(shiftX);
                                    }
                                    else {
                                        dstY += Math.abs(shiftY);
                                    }
                                    if (dstY >= 0 && dstY < newHeight) {
                                        // dstX 13 addresses byte 1 with bit index 5, which clears
                                        // under 0xFB.
                                        final int dstCol = dstX / 8;
                                        final int bitIndex = dstX % 8;
                                        byte dstByte = dstBytes[dstY * newStride + dstCol];
                                        if (bitIndex == 0) {
                                            dstByte &= 0x7F;
                                        }
                                        if (bitIndex == 1) {
                                            dstByte &= 0xBF;
                                        }
                                        if (bitIndex == 2) {
                                            dstByte &= 0xDF;
                                        }
                                        if (bitIndex == 3) {
                                            dstByte &= 0xEF;
                                        }
                                        if (bitIndex == 4) {
                                            dstByte &= 0xF7;
                                        }
                                        if (bitIndex == 5) {
                                            dstByte &= 0xFB;
                                        }
                                        if (bitIndex == 6) {
                                            dstByte &= 0xFD;
                                        }
                                        if (bitIndex == 7) {
                                            dstByte &= 0xFE;
                                        }
                                        dstBytes[dstY * newStride + dstCol] = dstByte;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            // Other depths map backwards: each destination pixel asks transformPoint for its
            // source position, samples the pixel containing it, and positions outside the source
            // become -1.
            for (int row = 0; row < newHeight; ++row) {
                for (int col = 0; col < newStride; ++col) {
                    if (this.bitsPerPixel != 24) {
                        if (this.bitsPerPixel == 4) {
                            // At 4 bits each destination byte takes two passes: half 0 writes the
                            // high nibble and keeps the low one, half 1 puts its sample in the low
                            // nibble under the kept high one. A half that falls outside the source
                            // sets the whole byte to -1.
                            for (int half = 0; half < 2; ++half) {
                                final double[] srcPoint = this.transformPoint(col * 2 + half, row, nonNegative, offsets);
                                if (srcPoint[0] < 0.0 || srcPoint[1] < 0.0 || srcPoint[0] >= width || srcPoint[1] >= height) {
                                    dstBytes[row * newStride + col] = -1;
                                }
                                else {
                                    final byte old = dstBytes[row * newStride + col];
                                    byte sample = this.sampleByte(srcBytes, oldStride, srcPoint);
                                    switch (half) {
                                        case 0: {
                                            sample = (byte)((byte)(sample << 4) | (byte)(old & 0xF));
                                            break;
                                        }
                                        case 1: {
                                            sample |= (byte)(old & 0xF0);
                                            break;
                                        }
                                    }
                                    dstBytes[row * newStride + col] = sample;
                                }
                            }
                        }
                        if (this.bitsPerPixel == 8) {
                            final double[] srcPoint = this.transformPoint(col, row, nonNegative, offsets);
                            if (srcPoint[0] < 0.0 || srcPoint[1] < 0.0 || srcPoint[0] >= width || srcPoint[1] >= height) {
                                dstBytes[row * newStride + col] = -1;
                            }
                            else {
                                dstBytes[row * newStride + col] = this.sampleByte(srcBytes, oldStride, srcPoint);
                            }
                        }
                    }
                    else {
                        final double[] srcPoint = this.transformPoint(col, row, nonNegative, offsets);
                        if (srcPoint[0] < 0.0 || srcPoint[1] < 0.0 || srcPoint[0] >= width || srcPoint[1] >= height) {
                            dstInts[row * newStride + col] = -1;
                        }
                        else {
                            dstInts[row * newStride + col] = this.sampleInt(srcInts, oldStride, srcPoint);
                        }
                    }
                }
            }
        }
        // Size, stride and row counts now describe the rotated raster, and theStreamEndedFlag is
        // set so pollers treat it as complete.
        this.size.width = newWidth;
        this.size.height = newHeight;
        this.previousImageHeight = 0;
        this.rowsReady = newHeight;
        this.pixels = null;
        if (this.bitsPerPixel != 24) {
            this.pixels = dstBytes;
        }
        else {
            this.pixels = dstInts;
        }
        this.theStreamEndedFlag = true;
    }
    
    /**
     * Inverts rotatePoint after removing the shift: for a positive angle the source is x·cos - (y
     * - |width·sin|)·sin, x·sin + (y - |width·sin|)·cos, while a negative angle subtracts
     * |height·sin| from x instead.
     */
    private final double[] transformPoint(final int x, final int y, final boolean nonNegative, final int[] offsets) {
        final double[] point = new double[2];
        if (!nonNegative) {
            point[0] = this.cosAngle * (x - Math.abs(offsets[0])) - y * this.sinAngle;
            point[1] = this.sinAngle * (x - Math.abs(offsets[0])) + y * this.cosAngle;
        }
        else {
            point[0] = x * this.cosAngle - (y - Math.abs(offsets[1])) * this.sinAngle;
            point[1] = x * this.sinAngle + (y - Math.abs(offsets[1])) * this.cosAngle;
        }
        return point;
    }
    
    /**
     * Takes the source pixel that contains the point; at 4 bits, x 5.7 reads the low nibble of
     * byte 2. Depths other than 4 and 8 return -1.
     */
    private final byte sampleByte(final byte[] data, final int stride, final double[] point) {
        byte value = -1;
        final int col = (int)Math.floor(point[0]);
        final int row = (int)Math.floor(point[1]);
        int byteCol = -1;
        if (this.bitsPerPixel == 8) {
            value = data[row * stride + col];
        }
        if (this.bitsPerPixel == 4) {
            byteCol = (int)(point[0] / 2.0);
            final int nibble = (int)(point[0] % 2.0);
            final byte packed = data[row * stride + byteCol];
            switch (nibble) {
                case 0: {
                    value = (byte)(packed >> 4 & 0xF);
                    break;
                }
                case 1: {
                    value = (byte)(packed & 0xF);
                    break;
                }
            }
        }
        return value;
    }
    
    /**
     * Takes the pixel below and left of the point, with no interpolation; callers keep the point
     * inside width and height.
     */
    private final int sampleInt(final int[] data, final int stride, final double[] point) {
        final int col = (int)Math.floor(point[0]);
        final int row = (int)Math.floor(point[1]);
        return data[row * stride + col];
    }
    
    /**
     * Rotates the four corners with rotatePoint, then floors the minimum, ceils the maximum and
     * adds one to each extent. x and y come back as the minimum corner, which rotate does not
     * read.
     */
    private final void computeBounds(final Rectangle rectangle) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (int i = 0; i <= 1; ++i) {
            for (int j = 0; j <= 1; ++j) {
                this.rotatePoint(rectangle.x + j * rectangle.width, rectangle.y + i * rectangle.height, this.corners);
                minX = Math.min(minX, this.corners[0]);
                minY = Math.min(minY, this.corners[1]);
                maxX = Math.max(maxX, this.corners[0]);
                maxY = Math.max(maxY, this.corners[1]);
            }
        }
        rectangle.x = (int)Math.floor(minX);
        rectangle.y = (int)Math.floor(minY);
        rectangle.width = (int)Math.ceil(maxX) - rectangle.x + 1;
        rectangle.height = (int)Math.ceil(maxY) - rectangle.y + 1;
    }
    
    /**
     * Rotates by the stored angle: x' = x·cos + y·sin, y' = y·cos - x·sin, so at 90 degrees (100,
     * 0) goes to about (0, -100).
     */
    private final void rotatePoint(final double x, final double y, final double[] result) {
        result[0] = this.cosAngle * x + this.sinAngle * y;
        result[1] = this.cosAngle * y - this.sinAngle * x;
    }
}
