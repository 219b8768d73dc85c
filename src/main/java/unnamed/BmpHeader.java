/*
 * Reads and writes the fixed block of nine int and two short fields that starts at offset 0x0E of
 * a BMP stream, plus the palette of four bytes per entry that follows it at 0x36. readHeader and
 * writeHeader walk the fields in the same order, so the two stay symmetric. Reading fetches the
 * palette only when compression is 1, 4 or 8; writing emits it whenever pixelData is set.
 * setPalette fills that same pixelData array from a Java color model before writing.
 */
package unnamed;

import java.awt.image.IndexColorModel;
import java.io.IOException;

class BmpHeader {
    public int width;

    public int height;

    public int planes;

    public short bitCount;

    public short compression;

    public int imageSize;

    public int xPixelsPerMeter;

    public int yPixelsPerMeter;

    public int colorsUsed;

    public int colorCount;

    public int importantColors;

    public byte[] pixelData;

    /**
     * Fields are read in declaration order from where; 9 ints and 2 shorts make 40 bytes, so with
     * the default start 0x0E they end at 0x36, which is where readPixelData looks for the palette.
     */
    public final void readHeader(GrowableInputStream in, int where) throws IOException,
            IllegalAccessException {
        in.seek(where);
        width = in.readIntByteOrder();
        height = in.readIntByteOrder();
        planes = in.readIntByteOrder();
        bitCount = in.readShortByteOrder();
        compression = in.readShortByteOrder();
        imageSize = in.readIntByteOrder();
        xPixelsPerMeter = in.readIntByteOrder();
        yPixelsPerMeter = in.readIntByteOrder();
        colorsUsed = in.readIntByteOrder();
        colorCount = in.readIntByteOrder();
        importantColors = in.readIntByteOrder();

        // Here compression is treated as a bit depth, and it caps the palette at 1 << depth
        // entries: at most 2, 16 or 256 entries for depths 1, 4 and 8.
        if (compression == 1 || compression == 4 || compression == 8) {
            if (colorCount < 0 || colorCount > (1 << compression))
                throw new IOException("Invalid BMP palette size: " + colorCount);
            pixelData = readPixelData(in, colorCount);
        }
    }

    /**
     * The default start 0x0E skips the 14-byte file header that comes before this block.
     */
    public final void readHeader(GrowableInputStream in) throws IOException, IllegalAccessException {
        readHeader(in, 0x0E);
    }

    /**
     * Mirrors readHeader's field order exactly; a change to one order must be made to the other,
     * or headers written here will not read back.
     */
    public final void writeHeader(StreamWriter out, int where) throws IOException,
            IllegalAccessException {
        out.seek(where);
        out.writeIntByteOrder(width);
        out.writeIntByteOrder(height);
        out.writeIntByteOrder(planes);
        out.writeShortByteOrder(bitCount);
        out.writeShortByteOrder(compression);
        out.writeIntByteOrder(imageSize);
        out.writeIntByteOrder(xPixelsPerMeter);
        out.writeIntByteOrder(yPixelsPerMeter);
        out.writeIntByteOrder(colorsUsed);
        out.writeIntByteOrder(colorCount);
        out.writeIntByteOrder(importantColors);

        if (pixelData != null)
            writeData(out);
    }

    public final void writeHeader(StreamWriter out) throws IOException, IllegalAccessException {
        writeHeader(out, 0x0E);
    }

    /**
     * The upper bound keeps num * 4 from overflowing an int; for example, 256 palette entries read
     * 1024 bytes.
     */
    public final byte[] readBytes(GrowableInputStream in, int num, int where) throws IOException,
            IllegalAccessException {
        if (num < 0 || num > Integer.MAX_VALUE / 4)
            throw new IOException("Invalid BMP palette size: " + num);

        in.seek(where);

        byte data[] = new byte[num * 4];

        in.read(data, 0, data.length);

        return data;
    }

    /**
     * The palette is always read from 0x36, whatever start offset was passed to readHeader.
     */
    public final byte[] readPixelData(GrowableInputStream in, int num) throws IOException,
            IllegalAccessException {
        byte data[] = null;

        data = readBytes(in, num, 0x36);

        return data;
    }

    public final void writeData(StreamWriter out, int where) throws IOException,
            IllegalAccessException {
        out.seek(where);
        out.write(this.pixelData);
    }

    public final void writeData(StreamWriter out) throws IOException, IllegalAccessException {
        writeData(out, 0x36);
    }

    /**
     * Packs each color-map entry into four bytes in the order blue, green, red, followed by a zero
     * byte left over from array allocation; entry 2 fills bytes 8 to 10 and byte 11 stays 0. The
     * result replaces pixelData, so writeHeader will emit it as the palette.
     */
    public final void setPalette(IndexColorModel cm) {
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

        pixelData = clut;
        clut = null;
        blue = null;
        green = null;
        red = null;
    }
}
