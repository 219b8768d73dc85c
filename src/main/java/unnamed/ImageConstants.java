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

    public final String getFormatName() {
	return formatName;
    }
}
