/*
 * Stand-in tool that writes JBIG2 sample files; no JBIG2 encoder is served to this project. It
 * writes one page as a JBIG2 file (ITU-T T.88) in sequential organisation: a page information
 * segment, an immediate generic region segment coded with the MQ arithmetic coder of Annex E
 * (template 0, the nominal adaptive pixels, no typical prediction) and an end of page segment.
 * The coder uses the probability table of unnamed.MQState. Usage: java jbig2.Jbig2Writer in out
 * (in: any image ImageIO reads; dark pixels become black).
 */
package jbig2;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import unnamed.MQState;

public class Jbig2Writer {

    // Adaptive template pixels A1..A4 of template 0, as (x, y) offsets.
    private static final int[] AT = {3, -1, -3, -1, 2, -2, -2, -2};

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final int[] index = new int[65536];
    private final int[] mps = new int[65536];
    private long a, c;
    private int ct, b;
    private boolean started;

    public static void main(String[] args) throws IOException {
        BufferedImage image = ImageIO.read(new File(args[0]));
        int width = image.getWidth(), stride = (width + 7) / 8;
        byte[] rows = new byte[stride * image.getHeight()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                if ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255) < 384) {
                    rows[y * stride + x / 8] |= 0x80 >> (x & 7);
                }
            }
        }
        try (FileOutputStream file = new FileOutputStream(args[1])) {
            file.write(write(width, image.getHeight(), rows));
        }
    }

    /** A JBIG2 file of one page; rows hold (width + 7) / 8 bytes each, the first pixel in the high bit, 1 black. */
    public static byte[] write(int width, int height, byte[] rows) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(new byte[] {(byte) 0x97, 'J', 'B', '2', 0x0D, 0x0A, 0x1A, 0x0A, 1});
        int32(file, 1);
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        int32(page, width);
        int32(page, height);
        int32(page, 0);
        int32(page, 0);
        page.writeBytes(new byte[3]);
        segment(file, 0, 48, page.toByteArray());
        ByteArrayOutputStream region = new ByteArrayOutputStream();
        int32(region, width);
        int32(region, height);
        int32(region, 0);
        int32(region, 0);
        region.write(0);
        region.write(0);
        for (int at : AT) {
            region.write(at);
        }
        region.writeBytes(new Jbig2Writer().code(width, height, rows));
        segment(file, 1, 38, region.toByteArray());
        segment(file, 2, 49, new byte[0]);
        return file.toByteArray();
    }

    private static void segment(ByteArrayOutputStream file, int number, int type, byte[] data) {
        int32(file, number);
        file.write(type);
        file.write(0);
        file.write(1);
        int32(file, data.length);
        file.writeBytes(data);
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // The arithmetic-coded generic region data (T.88 6.2.5.7 with TPGDON 0, MMR 0).
    private byte[] code(int width, int height, byte[] rows) {
        a = 0x8000;
        c = 0;
        ct = 12;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int context = 0;
                for (int i = 1; i <= 4; i++) {
                    context |= pixel(rows, width, height, x - i, y) << (i - 1);
                }
                context |= pixel(rows, width, height, x + AT[0], y + AT[1]) << 4;
                for (int i = 0; i < 5; i++) {
                    context |= pixel(rows, width, height, x + 2 - i, y - 1) << (5 + i);
                }
                context |= pixel(rows, width, height, x + AT[2], y + AT[3]) << 10;
                context |= pixel(rows, width, height, x + AT[4], y + AT[5]) << 11;
                for (int i = 0; i < 3; i++) {
                    context |= pixel(rows, width, height, x + 1 - i, y - 2) << (12 + i);
                }
                context |= pixel(rows, width, height, x + AT[6], y + AT[7]) << 15;
                encode(context, pixel(rows, width, height, x, y));
            }
        }
        flush();
        return out.toByteArray();
    }

    private static int pixel(byte[] rows, int width, int height, int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 0;
        }
        return rows[y * ((width + 7) / 8) + x / 8] >> (7 - (x & 7)) & 1;
    }

    // ENCODE, CODEMPS and CODELPS of T.88 E.2.
    private void encode(int cx, int d) {
        int i = index[cx];
        long qe = MQState.qeValues[i];
        a -= qe;
        if (d == mps[cx]) {
            if ((a & 0x8000) != 0) {
                c += qe;
                return;
            }
            if (a < qe) {
                a = qe;
            } else {
                c += qe;
            }
            index[cx] = MQState.nextMpsIndex[i];
        } else {
            if (a < qe) {
                c += qe;
            } else {
                a = qe;
            }
            if (MQState.switchOnLps[i] == 1) {
                mps[cx] = 1 - mps[cx];
            }
            index[cx] = MQState.nextLpsIndex[i];
        }
        do {
            a <<= 1;
            c <<= 1;
            if (--ct == 0) {
                byteOut();
            }
        } while ((a & 0x8000) == 0);
    }

    // BYTEOUT of T.88 E.2.7; the byte before the first one is not written.
    private void byteOut() {
        if (b == 0xFF) {
            next((int) (c >> 20), 0xFFFFF, 7);
        } else if (c < 0x8000000) {
            next((int) (c >> 19), 0x7FFFF, 8);
        } else {
            b++;
            if (b == 0xFF) {
                c &= 0x7FFFFFF;
                next((int) (c >> 20), 0xFFFFF, 7);
            } else {
                next((int) (c >> 19), 0x7FFFF, 8);
            }
        }
    }

    private void next(int value, long mask, int bits) {
        if (started) {
            out.write(b);
        }
        started = true;
        b = value;
        c &= mask;
        ct = bits;
    }

    // FLUSH and SETBITS of T.88 E.2.9, ending with the marker 0xFF 0xAC.
    private void flush() {
        long tempc = c + a;
        c |= 0xFFFF;
        if (c >= tempc) {
            c -= 0x8000;
        }
        c <<= ct;
        byteOut();
        c <<= ct;
        byteOut();
        out.write(b);
        if (b != 0xFF) {
            out.write(0xFF);
        }
        out.write(0xAC);
    }
}
