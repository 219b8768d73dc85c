package unnamed;

/**
 * The modified Huffman run-length codes of ITU-T T.4 (tables 2 and 3) used by the CCITT fax
 * coders. Index 0..63 holds the terminating codes of runs 0..63, index 64..103 the make-up codes
 * of runs 64, 128, ... 2560 (1792 and above are shared by both colours). A code is held as its
 * value with the first bit highest, beside its length in bits. The coders name the tables by
 * the pixel bit they code, 1 bits first: BLACK_CODES are the codes that T.4 calls white, which
 * start every row, and WHITE_CODES those that T.4 calls black.
 */
public class CodeTables {

    private static final String WHITE =
        "00110101 000111 0111 1000 1011 1100 1110 1111 10011 10100 00111 01000 001000 000011 "
        + "110100 110101 101010 101011 0100111 0001100 0001000 0010111 0000011 0000100 0101000 "
        + "0101011 0010011 0100100 0011000 00000010 00000011 00011010 00011011 00010010 00010011 "
        + "00010100 00010101 00010110 00010111 00101000 00101001 00101010 00101011 00101100 "
        + "00101101 00000100 00000101 00001010 00001011 01010010 01010011 01010100 01010101 "
        + "00100100 00100101 01011000 01011001 01011010 01011011 01001010 01001011 00110010 "
        + "00110011 00110100 "
        + "11011 10010 010111 0110111 00110110 00110111 01100100 01100101 01101000 01100111 "
        + "011001100 011001101 011010010 011010011 011010100 011010101 011010110 011010111 "
        + "011011000 011011001 011011010 011011011 010011000 010011001 010011010 011000 010011011";

    private static final String BLACK =
        "0000110111 010 11 10 011 0011 0010 00011 000101 000100 0000100 0000101 0000111 "
        + "00000100 00000111 000011000 0000010111 0000011000 0000001000 00001100111 00001101000 "
        + "00001101100 00000110111 00000101000 00000010111 00000011000 000011001010 000011001011 "
        + "000011001100 000011001101 000001101000 000001101001 000001101010 000001101011 "
        + "000011010010 000011010011 000011010100 000011010101 000011010110 000011010111 "
        + "000001101100 000001101101 000011011010 000011011011 000001010100 000001010101 "
        + "000001010110 000001010111 000001100100 000001100101 000001010010 000001010011 "
        + "000000100100 000000110111 000000111000 000000100111 000000101000 000001011000 "
        + "000001011001 000000101011 000000101100 000001011010 000001100110 000001100111 "
        + "0000001111 000011001000 000011001001 000001011011 000000110011 000000110100 "
        + "000000110101 0000001101100 0000001101101 0000001001010 0000001001011 0000001001100 "
        + "0000001001101 0000001110010 0000001110011 0000001110100 0000001110101 0000001110110 "
        + "0000001110111 0000001010010 0000001010011 0000001010100 0000001010101 0000001011010 "
        + "0000001011011 0000001100100 0000001100101";

    private static final String EXTENDED =
        " 00000001000 00000001100 00000001101 000000010010 000000010011 000000010100 "
        + "000000010101 000000010110 000000010111 000000011100 000000011101 000000011110 "
        + "000000011111";

    public static final int[] WHITE_CODES = new int[104];
    public static final int[] WHITE_CODE_LENGTHS = new int[104];
    public static final int[] BLACK_CODES = new int[104];
    public static final int[] BLACK_CODE_LENGTHS = new int[104];

    // Number of leading 1 bits, and of leading 0 bits, of each byte value from the highest bit.
    public static final int[] ONE_RUN_LENGTHS = new int[256];
    public static final int[] ZERO_RUN_LENGTHS = new int[256];

    /**
     * Decoding trees of the T.4 white and black codes. A node at index n takes four entries: the children for a 0 and a 1 bit, then
     * the run lengths of those children where they end a code. A child holds twice the index of
     * its node, or -1 where the code ends; a run length of -1 marks an invalid code.
     */
    public static final short[] whiteTree = buildTree(WHITE + EXTENDED, BLACK_CODES, BLACK_CODE_LENGTHS);
    public static final short[] blackTree = buildTree(BLACK + EXTENDED, WHITE_CODES, WHITE_CODE_LENGTHS);

    static {
        for (int b = 0; b < 256; b++) {
            int ones = 0;
            while (ones < 8 && (b & (0x80 >> ones)) != 0) {
                ones++;
            }
            int zeros = 0;
            while (zeros < 8 && (b & (0x80 >> zeros)) == 0) {
                zeros++;
            }
            ONE_RUN_LENGTHS[b] = ones;
            ZERO_RUN_LENGTHS[b] = zeros;
        }
    }

    private static short[] buildTree(String table, int[] codes, int[] lengths) {
        String[] bits = table.split(" ");
        short[] tree = new short[4 * 256];
        java.util.Arrays.fill(tree, (short) -1);
        int nodes = 1;
        for (int i = 0; i < bits.length; i++) {
            codes[i] = Integer.parseInt(bits[i], 2);
            lengths[i] = bits[i].length();
            int node = 0;
            for (int k = 0; k < lengths[i]; k++) {
                int slot = node + bits[i].charAt(k) - '0';
                if (k == lengths[i] - 1) {
                    tree[slot + 2] = (short) (i < 64 ? i : (i - 63) * 64);
                } else {
                    if (tree[slot] < 0) {
                        tree[slot] = (short) (2 * 4 * nodes++);
                    }
                    node = tree[slot] / 2;
                }
            }
        }
        return java.util.Arrays.copyOf(tree, 4 * nodes);
    }
}
