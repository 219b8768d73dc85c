package unnamed;

/**
 * Lookup tables for unpacking pixel bytes, reversing the bit order of a byte (fill order 2) and
 * building gray palettes.
 */
public class BitExpandTables {

    // Eight entries per byte value, one per bit from the most significant: 0x80 gives 1,0,0,0,0,0,0,0.
    public static final byte[] oneBitExpansion = new byte[256 * 8];

    // Two entries per byte value, the high nibble first: 0x3A gives 3, 10.
    public static final byte[] fourBitExpansion = new byte[256 * 2];

    // The byte with its bits in reverse order: 0x01 gives 0x80.
    public static final byte[] reverseBits = new byte[256];

    // Gray levels 0..255 and 255..0, and the 16-level ramps for 4-bit images.
    public static final byte[] grayRamp = new byte[256];
    public static final byte[] invertedGrayRamp = new byte[256];
    public static final byte[] grayRamp4 = new byte[16];
    public static final byte[] invertedGrayRamp4 = new byte[16];

    static {
        for (int b = 0; b < 256; b++) {
            int reversed = 0;
            for (int bit = 0; bit < 8; bit++) {
                oneBitExpansion[b * 8 + bit] = (byte) ((b >> (7 - bit)) & 1);
                reversed |= ((b >> bit) & 1) << (7 - bit);
            }
            reverseBits[b] = (byte) reversed;
            fourBitExpansion[b * 2] = (byte) (b >> 4);
            fourBitExpansion[b * 2 + 1] = (byte) (b & 15);
            grayRamp[b] = (byte) b;
            invertedGrayRamp[b] = (byte) (255 - b);
        }
        for (int level = 0; level < 16; level++) {
            grayRamp4[level] = (byte) (level * 17);
            invertedGrayRamp4[level] = (byte) (255 - level * 17);
        }
    }
}
