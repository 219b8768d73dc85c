package unnamed;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Writes an image as a GIF: one LZW-coded frame with a global colour table. An image of up to 256
 * colours keeps them exactly; a larger one is mapped to the 216 colours of a 6x6x6 cube. Alpha is
 * dropped.
 */
class GifEncoder {
    private Image image;

    private StreamWriter out;

    // Coded bits not yet written; the lowest bitCount bits of bitBuffer
    private int bitBuffer;

    private int bitCount;

    // Data sub-block being filled, up to 255 bytes
    private byte[] block = new byte[255];

    private int blockLength;

    GifEncoder(Image image, StreamWriter out) {
        this.image = image;
        this.out = out;
    }

    final void encode() throws IOException, InterruptedException {
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        grabber.grabPixels();
        int width = grabber.getWidth();
        int height = grabber.getHeight();
        int[] pixels = (int[]) grabber.getPixels();
        int[] palette = new int[256];
        int colours = 0;
        byte[] indices = new byte[pixels.length];
        Hashtable index = new Hashtable();

        for (int i = 0; i < pixels.length && colours <= 256; i++) {
            Integer rgb = Integer.valueOf(pixels[i] & 0xffffff);
            Integer n = (Integer) index.get(rgb);
            if (n == null) {
                n = Integer.valueOf(colours);
                index.put(rgb, n);
                if (colours < 256) {
                    palette[colours] = rgb.intValue();
                }
                colours++;
            }
            indices[i] = n.byteValue();
        }

        if (colours > 256) {
            // Each channel is rounded to the nearest of 0, 51, ... 255; index r*36 + g*6 + b.
            colours = 216;
            for (int i = 0; i < 216; i++) {
                palette[i] = (i / 36 * 51) << 16 | (i / 6 % 6 * 51) << 8 | (i % 6 * 51);
            }
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                indices[i] = (byte) (((p >> 16 & 0xff) * 5 + 127) / 255 * 36
                        + ((p >> 8 & 0xff) * 5 + 127) / 255 * 6 + ((p & 0xff) * 5 + 127) / 255);
            }
        }

        int bits = 1;
        while ((1 << bits) < colours) {
            bits++;
        }

        // Header and logical screen: size, then a global table of 2^bits colours
        out.prepare();
        out.write("GIF87a".getBytes());
        out.writeShortByteOrder((short) width);
        out.writeShortByteOrder((short) height);
        out.write(0x80 | (bits - 1) << 4 | (bits - 1));
        out.write(0);
        out.write(0);
        for (int i = 0; i < (1 << bits); i++) {
            out.write(palette[i] >> 16);
            out.write(palette[i] >> 8);
            out.write(palette[i]);
        }

        // Image descriptor: the whole screen, no local table, not interlaced
        out.write(0x2C);
        out.writeShortByteOrder((short) 0);
        out.writeShortByteOrder((short) 0);
        out.writeShortByteOrder((short) width);
        out.writeShortByteOrder((short) height);
        out.write(0);

        // LZW codes start at least 2 bits wide
        int minSize = Math.max(2, bits);
        out.write(minSize);
        compress(indices, minSize);
        out.write(0);
        out.write(0x3B);
        out.close();
    }

    /**
     * Codes the indices with a clear code first and an end code last. A string gets the next free
     * code, up to 4095; then a clear code starts a new table. The decoder's table runs one entry
     * behind, so codes widen after the first code above the current width is assigned.
     */
    private final void compress(byte[] indices, int minSize) throws IOException {
        int clear = 1 << minSize;
        int codeSize = minSize + 1;
        int next = clear + 2;
        Hashtable table = new Hashtable();
        int prefix = indices[0] & 0xff;

        writeCode(clear, codeSize);
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xff;
            Integer key = Integer.valueOf(prefix << 8 | c);
            Integer code = (Integer) table.get(key);
            if (code != null) {
                prefix = code.intValue();
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < 4096) {
                table.put(key, Integer.valueOf(next++));
                if (next > (1 << codeSize)) {
                    codeSize++;
                }
            } else {
                writeCode(clear, codeSize);
                table.clear();
                next = clear + 2;
                codeSize = minSize + 1;
            }
            prefix = c;
        }
        writeCode(prefix, codeSize);
        writeCode(clear + 1, codeSize);
        if (bitCount > 0) {
            writeCode(0, 8 - bitCount);
        }
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
        }
    }

    // Codes are packed from the lowest bit up and written in sub-blocks of 255 bytes
    private final void writeCode(int code, int size) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            block[blockLength++] = (byte) bitBuffer;
            bitBuffer >>>= 8;
            bitCount -= 8;
            if (blockLength == 255) {
                out.write(blockLength);
                out.write(block);
                blockLength = 0;
            }
        }
    }
}
