package unnamed;

import java.io.IOException;
import java.util.Vector;
import javax.imageio.plugins.jpeg.JPEGHuffmanTable;

/**
 * Huffman coding of quantized 8x8 blocks with the standard tables of the JPEG specification
 * (Annex K), in the order DC 0, AC 0, DC 1, AC 1. Bytes of 0xFF in the coded data are followed by
 * a stuffed 0.
 */
class HuffmanEncoder {
    // Per table an int[17]: the DHT class and id byte, then the counts of codes of length 1 to 16
    Vector tableCounts = new Vector();

    // Per table an int[] of its symbols, in code order
    Vector tableSymbols = new Vector();

    // Code and code length of each symbol, per table
    private int[][] codes = new int[4][256];

    private int[][] codeLengths = new int[4][256];

    // Bits not yet written; the lowest bitCount bits of bitBuffer
    private int bitBuffer;

    private int bitCount;

    /**
     * The standard tables serve every image size, so the size is not kept.
     */
    public HuffmanEncoder(int width, int height) {
        addTable(0x00, JPEGHuffmanTable.StdDCLuminance);
        addTable(0x10, JPEGHuffmanTable.StdACLuminance);
        addTable(0x01, JPEGHuffmanTable.StdDCChrominance);
        addTable(0x11, JPEGHuffmanTable.StdACChrominance);
    }

    // Codes are assigned in order of length, each length's codes counting on from the last one
    private final void addTable(int classAndId, JPEGHuffmanTable table) {
        int t = tableCounts.size();
        short[] lengths = table.getLengths();
        short[] values = table.getValues();
        int[] counts = new int[17];
        int[] symbols = new int[values.length];
        int code = 0;
        int k = 0;

        counts[0] = classAndId;
        for (int length = 1; length <= 16; length++) {
            counts[length] = lengths[length - 1];
            for (int j = 0; j < counts[length]; j++, k++) {
                symbols[k] = values[k];
                codes[t][symbols[k]] = code++;
                codeLengths[t][symbols[k]] = length;
            }
            code <<= 1;
        }
        tableCounts.addElement(counts);
        tableSymbols.addElement(symbols);
    }

    /**
     * Codes one block, given in row-major order, in zigzag order: the DC difference from lastDc,
     * then each non-zero AC coefficient with the run of zeros before it, and an end of block when
     * the block ends in zeros.
     */
    final void encodeBlock(StreamWriter out, int[] block, int lastDc, int dcTable, int acTable) {
        int ac = 2 * acTable + 1;
        int run = 0;

        try {
            writeValue(out, 2 * dcTable, 0, block[0] - lastDc);
            for (int k = 1; k < 64; k++) {
                int coefficient = block[JpegEncoder.ZIGZAG_ORDER[k]];
                if (coefficient == 0) {
                    run++;
                    continue;
                }
                // Symbol 0xF0 stands for a run of 16 zeros.
                for (; run > 15; run -= 16) {
                    writeBits(out, codes[ac][0xF0], codeLengths[ac][0xF0]);
                }
                writeValue(out, ac, run, coefficient);
                run = 0;
            }
            if (run > 0) {
                writeBits(out, codes[ac][0], codeLengths[ac][0]);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the symbol for the run and the bit size of value, then those low bits of value, or
     * of value - 1 when it is negative. For example, -3 has size 2 and is written as 00.
     */
    private final void writeValue(StreamWriter out, int table, int run, int value) throws IOException {
        int size = 32 - Integer.numberOfLeadingZeros(Math.abs(value));
        int symbol = (run << 4) | size;

        writeBits(out, codes[table][symbol], codeLengths[table][symbol]);
        if (size > 0) {
            writeBits(out, value < 0 ? value - 1 : value, size);
        }
    }

    private final void writeBits(StreamWriter out, int bits, int length) throws IOException {
        bitBuffer = (bitBuffer << length) | (bits & ((1 << length) - 1));
        bitCount += length;
        while (bitCount >= 8) {
            int b = (bitBuffer >> (bitCount - 8)) & 0xff;
            out.write(b);
            if (b == 0xff) {
                out.write(0);
            }
            bitCount -= 8;
        }
    }

    // Pads the last byte with 1 bits
    final void flush(StreamWriter out) {
        try {
            if (bitCount > 0) {
                writeBits(out, 0xff, 8 - bitCount);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void finalize() {
        tableCounts = null;
        tableSymbols = null;
        codes = null;
        codeLengths = null;
    }
}
