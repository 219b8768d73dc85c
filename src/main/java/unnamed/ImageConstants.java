package unnamed;

import java.awt.image.ColorModel;

//Class to hold image properties and shared constants.

public class ImageConstants 
{
    //Data members.
    public int width, height, rowsPerStrip, stripOffset, stripByteCount, compression, photometric, bitsPerSample;
    /**
     * Stays "Unknown", and colorModel stays null, until something assigns them.
     */
    public String formatName = "Unknown";
    public ColorModel colorModel = null;
    // Layout of a decoded row and its resolution in dots per inch.
    public int bytesPerRow, resolutionX, resolutionY;
    // Colour type: one of the type constants below (or a base plus the bit depth).
    public int flags;
    public int paletteSize, orientation, originX, originY, samples;

    //Shared constants.
    public static int GROUP3OPTIONS = 128;
    public static int GROUP4OPTIONS = 2;
    public static int HUFFMAN_RLE = 1;
    public static int GROUP3_2D = 3;
    public static int GROUP4 = 10;
    public static int CODE_136 = 136;
    public static int CODE_96 = 96;
    public static int CODE_32 = 32;
    public static int CODE_132 = 132;
    public static int CODE_6 = 6;
    public static int CODE_18 = 18;
    public static int CODE_144 = 144;
    public static int CODE_32_SECOND = 32;

    // Colour types. A gray or palette type is its base plus the bit depth, so the 1-bit types
    // share bit 1 and the 4- and 8-bit types the bits 4 and 8. directBase holds rows of blue,
    // green, red bytes (BMP), RGB rows of red, green, blue bytes (TIFF); INT_PIXELS marks int rows.
    public static final int grayBase = 0;
    public static final int paletteBase = 0x100;
    public static final int directBase = 0x200;
    public static final int BILEVEL = grayBase + 1;
    public static final int GRAY_4BIT = grayBase + 4;
    public static final int GRAY_8BIT = grayBase + 8;
    public static final int BILEVEL_PALETTE = paletteBase + 1;
    public static final int PALETTE_4BIT = paletteBase + 4;
    public static final int PALETTE_8BIT = paletteBase + 8;
    public static final int RGB = directBase + 0x20;
    public static final int RGB_ALPHA = directBase + 0x40;
    public static final int INT_PIXELS = 0x400;

    public final String getFormatName() {
	return formatName;
    }
}
