/*
 * Collects pixels delivered through the ImageConsumer callbacks into an in-memory buffer and
 * writes them out as a BMP stream when the image completes. setColorModel picks the bit depth and
 * palette size, setDimensions records the size, and the first setPixels call builds the header and
 * allocates the buffer, so a producer must call them in that order. Rows are stored bottom-up,
 * with each row padded to a multiple of 4 bytes. Pixels with a 15- or 16-bit layout that are bound
 * for 8-bit output are kept as ints and reduced to a 256-color palette in imageComplete, which
 * then writes the file header, the info header, the palette and the pixels.
 */
package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.Hashtable;

public class BmpImageConsumer implements ImageConsumer {
    private StreamWriter output;

    private PixelSink options;

    private BmpHeader header = new BmpHeader();

    private ColorModel colorModel;

    private byte pixelBuffer[];

    private int intBuffer[];

    private short bitsPerPixel;

    private int imageHeight;

    private int imageWidth;

    private int rowBytes;

    private int paddedRowBytes;

    private boolean rawMode = true;

    private boolean firstBatch = true;

    private boolean is555 = false;

    private boolean is565 = false;

    private boolean isTrueColor = false;

    /**
     * Static, so it is shared by every instance; it is set when any consumer finishes writing or
     * fails while writing.
     */
    public static boolean finished = false;

    /**
     * At runtime opts must be a PixelSink; otherwise the cast throws ClassCastException.
     */
    public BmpImageConsumer(DecoderOptions opts, StreamWriter strm) {
        output = strm;
        options = (PixelSink) opts;
    }

    public final synchronized void imageComplete(int status) {
        PixelConverter prod = null;

        // Output is flushed unless the producer reports an abort or an error; a failed flush is
        // only printed.
        if (status != ImageConsumer.IMAGEABORTED && status != ImageConsumer.IMAGEERROR) {
            try {
                if (output != null) {
                    output.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // IMAGEERROR still writes whatever pixels were buffered, while IMAGEABORTED writes
            // nothing.
            if (status == STATICIMAGEDONE || status == SINGLEFRAMEDONE || status == IMAGEERROR) {
                // This is the only place where the palette for 555/565 input at 8 bits is built:
                // the int pixels are reduced to 256 colors, the reduced pixels replace
                // pixelBuffer, and the resulting model supplies the palette.
                if ((is555 || is565) && bitsPerPixel == 8) {
                    int depth;
                    if (is555)
                        depth = 15;
                    else
                        depth = 16;

                    prod = new PixelConverter(intBuffer, imageWidth, imageHeight, depth);
                    pixelBuffer = prod.reduceColors(256);
                    header.setPalette(prod.getColorModel());
                }

                // The file size is the 54 header bytes, plus 4 per palette entry, plus the padded
                // pixel rows. For example, 10x10 at 8 bits with 256 colors gives 54 + 1024 + 120 =
                // 1198, and the pixels start at offset 1078.
                writeFileHeader(54 + header.colorCount * 4 + (imageHeight * paddedRowBytes),
                        (54 + header.colorCount * 4));
                header.writeHeader(output);
                // The pixels are written at the stream's current position, which follows the
                // palette that writeHeader emitted.
                output.write(pixelBuffer);
                output.close();
                output = null;
                finished = true;
            }
        } catch (Throwable thr) {
            finished = true;
            thr.printStackTrace();
            try {
                if (output != null)
                    output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            output = null;
        }
    }

    /**
     * Must run before the first setPixels, because prepareHeader reads bitsPerPixel, the 555/565
     * flags and this model. At the end header.compression holds the bit depth, which setPixels and
     * prepareHeader switch on.
     */
    public final void setColorModel(ColorModel cm) {
        colorModel = cm;

        if (colorModel instanceof DirectColorModel) {
            // Direct models of 24 and 32 bits are both written as 24-bit BGR with no palette.
            if (colorModel.getPixelSize() == 24 || colorModel.getPixelSize() == 32) {
                isTrueColor = true;
                bitsPerPixel = 24;
                header.colorCount = 0;
            } else {
                // Other direct models are classed by their green mask: 0x3E0 marks a 5-5-5 layout
                // and 0x7E0 a 5-6-5 layout. The output depth comes from the options, not from the
                // model.
                String mask = Integer.toHexString(((DirectColorModel) colorModel).getGreenMask());

                bitsPerPixel = (short) options.getBitDepth();

                if (mask.toLowerCase().compareTo("3e0") == 0)
                    is555 = true;

                if (mask.toLowerCase().compareTo("7e0") == 0)
                    is565 = true;

                // At 8 bits a full 256-entry palette is reserved; its contents come from the color
                // reduction in imageComplete.
                if (bitsPerPixel == 8)
                    header.colorCount = 256;
                else
                    header.colorCount = 0;
            }
        } else {
            // Any model that is not direct is cast to IndexColorModel. The map size picks the
            // smallest depth that fits: up to 2 entries gives 1 bit, up to 16 gives 4 bits, up to
            // 256 gives 8 bits. A larger map leaves bitsPerPixel unchanged.
            int mapSize = ((IndexColorModel) colorModel).getMapSize();

            if (mapSize <= 2 && mapSize >= 0)
                bitsPerPixel = 1;
            else if (mapSize <= 16 && mapSize >= 0)
                bitsPerPixel = 4;
            else if (mapSize <= 256 && mapSize >= 0)
                bitsPerPixel = 8;

            header.colorCount = mapSize;
        }

        header.importantColors = 0;
        header.compression = bitsPerPixel;
    }

    /**
     * header.height gets the width and header.planes gets the height. Because prepareHeader sets
     * header.width to 40, writeHeader emits 40, the width and the height as its first three ints.
     */
    public final void setDimensions(int width, int height) {
        imageHeight = height;
        imageWidth = width;
        header.planes = height;
        header.height = width;
    }

    /**
     * When true (the default), byte rows are copied unchanged at scansize bytes each; when false,
     * they are unpacked according to the bit depth.
     */
    public final void setRawMode(boolean flg) {
        rawMode = flg;
    }

    public final void setHints(int arg) {
    }

    public final void setProperties(Hashtable arg) {
    }

    /**
     * Handles int pixels from direct color models. The first call builds the header and allocates
     * one of two buffers: a full, unpadded int buffer for 555/565 data bound for 8 bits, or the
     * padded, bottom-up byte buffer in every other case.
     */
    public final void setPixels(int x, int y, int w, int h, ColorModel cm, int[] pix, int off,
            int scansize) {
        int i = 0;

        try {
            if (firstBatch) {
                prepareHeader();

                if ((is555 || is565) && bitsPerPixel == 8) {
                    // Load the intArray
                    intBuffer = new int[imageWidth * imageHeight];
                } else
                    pixelBuffer = new byte[paddedRowBytes * imageHeight];
            }

            firstBatch = false;

            for (i = 0; i < h; i++) {
                // The destination row imageHeight - y - 1 - i flips the image vertically: with a
                // height of 100, source row y = 0 goes to buffer row 99, matching BMP's bottom-up
                // order.
                if (isTrueColor)
                    PixelPacker.argbToBgr(pix, scansize * i + off, pixelBuffer, (imageHeight - y - 1
                            - i)
                            * paddedRowBytes + x, scansize);

                // 15- and 16-bit pixels written at 24 bits are converted using the direct color
                // model passed along.
                if (is555 && bitsPerPixel == 24)
                    PixelPacker.rgb555ToRgb(pix, scansize * i + off, pixelBuffer, (imageHeight - y
                            - 1 - i)
                            * paddedRowBytes + x, scansize, (DirectColorModel) colorModel);

                if (is565 && bitsPerPixel == 24)
                    PixelPacker.rgb565ToRgb(pix, scansize * i + off, pixelBuffer, (imageHeight - y
                            - 1 - i)
                            * paddedRowBytes + x, scansize, (DirectColorModel) colorModel);
            }

            // The int buffer keeps top-down order with imageWidth ints per row, unlike the flipped
            // and padded byte buffer.
            if (is555 || is565) {
                // Load the intArray
                if (bitsPerPixel == 8) {
                    // Each delivered row is copied into the int buffer at its row and column.
                    for (i = 0; i < h; i++)
                        System.arraycopy(pix, scansize * i + off, intBuffer,
                                ((y + i) * imageWidth) + x, w);
                }
            }

            pix = null;
        } catch (Exception e) {
            e.printStackTrace();
            pix = null;
        }
    }

    /**
     * Handles byte pixels; allocation happens on the first call, as in the int variant.
     */
    public final void setPixels(int x, int y, int w, int h, ColorModel cm, byte[] pix, int off,
            int scansize) {
        int i = 0;

        try {
            if (firstBatch) {
                prepareHeader();
                pixelBuffer = new byte[paddedRowBytes * imageHeight];
            }

            firstBatch = false;

            for (i = 0; i < h; i++) {
                if (!rawMode) {
                    // Switches on the bit depth stored in header.compression: 1-bit and 4-bit rows
                    // are packed through PixelPacker, and 8-bit rows copy w bytes directly.
                    switch (header.compression) {
                    case 1:
                        PixelPacker.unpackBits(pix, scansize * i + off, w, pixelBuffer,
                                (imageHeight - y - 1 - i) * paddedRowBytes + x);
                        break;

                    case 4:
                        PixelPacker.unpack4Bit(pix, scansize * i + off, w, pixelBuffer,
                                (imageHeight - y - 1 - i) * paddedRowBytes + x);
                        break;

                    case 8:
                        System.arraycopy(pix, scansize * i + off, pixelBuffer,
                                (imageHeight - y - 1 - i) * paddedRowBytes + x, w);
                        break;
                    }
                } else {
                    // Raw mode copies scansize bytes per row, so source rows must already be
                    // packed to the output depth.
                    System.arraycopy(pix, scansize * i + off, pixelBuffer, (imageHeight - y - 1
                            - i)
                            * paddedRowBytes + x, scansize);
                }
            }

            pix = null;
        } catch (Exception e) {
            e.printStackTrace();
            System.out
                    .println("Error in setPixels : " + e);
        }
    }

    /**
     * Fills the header fields that depend on size and resolution, computes the row sizes, and
     * builds the palette for indexed models; it is called once, from the first setPixels.
     */
    private final void prepareHeader() {
        header.width = 40;
        header.imageSize = 0;
        // Each resolution is multiplied by 39.37, the number of inches in a metre, and rounded by
        // adding 0.5: 96 becomes 3780. The X value goes into yPixelsPerMeter and the Y value into
        // colorsUsed.
        header.yPixelsPerMeter = (int) ((float) options.getXResolution() * 39.37 + 0.5);
        header.colorsUsed = (int) ((float) options.getYResolution() * 39.37 + 0.5);
        header.bitCount = 1;

        if (bitsPerPixel == 24) {
            rowBytes = imageWidth * 3;
        } else {
            // Rows that are not 24-bit take width * bits / 8 bytes, rounded up: width 10 at 4 bits
            // is 40 bits, or 5 bytes, which padding then raises to 8.
            rowBytes = (imageWidth * bitsPerPixel) / 8;

            if (((imageWidth * bitsPerPixel) % 8) != 0)
                rowBytes++;
        }

        // rows are padded to a multiple of 4 bytes
        if (rowBytes % 4 == 0)
            paddedRowBytes = rowBytes;
        else
            paddedRowBytes = rowBytes + (4 - (rowBytes % 4));

        // xPixelsPerMeter receives the padded pixel byte count; for example, 100 rows of 8 bytes
        // give 800.
        header.xPixelsPerMeter = imageHeight * paddedRowBytes;

        // The palette comes from the color model only for indexed input. 555/565 input gets its
        // palette later from color reduction, and 24-bit input has none. Entries are stored as
        // blue, green, red, zero, the same layout as BmpHeader.setPalette.
        if (!is555 && !is565
                && (header.compression == 1 || header.compression == 4 || header.compression == 8)) {
            IndexColorModel cm = (IndexColorModel) colorModel;
            int mapSize = cm.getMapSize();
            int c;
            int c4;
            byte clut[] = new byte[mapSize * 4];
            byte red[] = new byte[mapSize];
            byte green[] = new byte[mapSize];
            byte blue[] = new byte[mapSize];

            cm.getBlues(blue);
            cm.getGreens(green);
            cm.getReds(red);

            for (int i = 0; i < mapSize; i++) {
                c = i;
                c4 = c << 2;
                clut[c4] = (byte) (blue[c] & 0xFF);
                clut[c4 + 1] = (byte) (green[c] & 0xFF);
                clut[c4 + 2] = (byte) (red[c] & 0xFF);
            }

            header.pixelData = clut;

            clut = null;
            blue = null;
            green = null;
            red = null;
        }
    }

    /**
     * Writes the 14-byte file header at offset 0: the 'B','M' signature, the total file size, two
     * zero shorts and the offset of the pixel data. These 14 bytes end exactly where writeHeader
     * starts, at 0x0E.
     */
    private final void writeFileHeader(int fileSize, int offset) throws IOException,
            IllegalAccessException {
        output.seek(0);
        output.prepare();
        output.write('B');
        output.write('M');
        output.writeIntByteOrder(fileSize);
        output.writeShortByteOrder((short) 0);
        output.writeShortByteOrder((short) 0);
        output.writeIntByteOrder(offset);
    }
}
