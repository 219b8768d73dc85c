/*
 * Builds small pages in several pixel layouts, encodes them with the JDK's TIFF and BMP writers
 * and a JBIG2 writer, decodes them with the applet's decoders and compares every pixel. A decoder
 * is an image producer: show hands it to an ImageRotator through a Toolkit image, and the test
 * reads back the rotator's size, rows ready and pixel store, either packed bits with a palette or
 * one int per pixel. Further cases cover a missing compression tag, T.4 strips without end marks,
 * decoding for printing, and a sample depth that ends the image with no rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import jbig2.Jbig2Writer;
import org.junit.Test;

/** Decoding as BaseApplet does it: a decoder over the page's bytes, produced into an ImageRotator. */
public class DecoderTest {

    /**
     * 101 is not a multiple of 8, so a 1-bit row takes 13 bytes with 3 bits of the last unused.
     */
    static final int W = 101, H = 37;

    /** A page of the given type with runs of many lengths (dark pixels black). */
    static BufferedImage page(int type) {
        BufferedImage page = new BufferedImage(W, H, type);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Dark pixels: a solid bar at x 10 to 79, y 5 to 8, diagonals where x + y is a
                // multiple of 13, and points where x * y mod 7 is 3; together they give runs of
                // many lengths.
                boolean dark = (x > 9 && x < 80 && y > 4 && y < 9) || (x + y) % 13 == 0 || x * y % 7 == 3;
                // The dark colour (2x, y, 40) fits in bytes for x up to 100, e.g. (50, 20) gives
                // 0x641428; light is 0xE0F0FF with x taken from green, e.g. x = 100 gives
                // 0xE08CFF.
                page.setRGB(x, y, dark ? (x * 2) << 16 | y << 8 | 40 : 0xE0F0FF - (x << 8));
            }
        }
        return page;
    }

    /** The pixel as 0xRRGGBB: gray samples are compared as they are stored. */
    static int expected(BufferedImage page, int x, int y) {
        // The stored sample is repeated into all three bytes, e.g. 0x5A becomes 0x5A5A5A; other
        // types use getRGB with alpha dropped.
        return page.getType() == BufferedImage.TYPE_BYTE_GRAY ? page.getRaster().getSample(x, y, 0) * 0x10101
                : page.getRGB(x, y) & 0xFFFFFF;
    }

    static int rgb(ImageRotator image, int x, int y) {
        // At 24 bits there is one int per pixel; otherwise pixels are packed high bit first,
        // rowStride bytes a row, and the value indexes the palette. With 1 bit, x = 10 is in byte
        // 1 at shift 8 - 1 - 2 = 5; with 4 bits, x = 3 is in byte 1 at shift 0, mask 15.
        int bits = image.bitsPerPixel;
        if (bits == 24) {
            return ((int[]) image.pixels)[y * image.rowStride + x] & 0xFFFFFF;
        }
        int i = ((byte[]) image.pixels)[y * image.rowStride + x * bits / 8] >> (8 - bits - x * bits % 8) & (1 << bits) - 1;
        return image.reds[i] << 16 | image.greens[i] << 8 | image.blues[i];
    }

    static void assertPixels(BufferedImage page, ImageRotator image) {
        // rowsReady must reach the height, so every row was delivered before the pixels are
        // compared.
        assertEquals(W, image.size.width);
        assertEquals(H, image.size.height);
        assertEquals(H, image.rowsReady);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Hex strings show both colours on a mismatch, with the pixel's x,y as the
                // message.
                assertEquals(x + "," + y, Integer.toHexString(expected(page, x, y)), Integer.toHexString(rgb(image, x, y)));
            }
        }
    }

    static ImageRotator show(ImageDecoder decoder) {
        ImageRotator image = new ImageRotator();
        image.convert(Toolkit.getDefaultToolkit().createImage(decoder), false);
        return image;
    }

    static ImageDecoder tiffPage(byte[] file, GridCell gc) throws Exception {
        // The GridCell's row picks the page: tests pass n to get the n-th directory of a
        // multi-page file.
        GrowableInputStream in = TiffReaderTest.stream(file);
        TiffReader.readFirstIfdOffset(in);
        return new TiffDecoder(new ImageDecoder2(gc.getRow(), gc.getColumn(), gc.getSpan()), in);
    }

    static byte[] write(String format, BufferedImage page) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(page, format, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void tiffPagesInEachCompressionDecodeToTheirPixels() throws Exception {
        // T.4 appears twice, for one- and two-dimensional coding set below; page 0 sets no
        // compression type and gets the writer's default.
        String[] compressions = {null, "CCITT RLE", "CCITT T.4", "CCITT T.4", "CCITT T.6", "LZW", "PackBits"};
        BufferedImage[] pages = new BufferedImage[compressions.length];
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            // Little-endian, so the header starts with II; all pages go into one file as a
            // sequence of directories.
            out.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < pages.length; i++) {
                // The CCITT schemes take only bilevel pages, so page 5 (LZW) is grey and page 6
                // (PackBits) RGB.
                pages[i] = page(i == 5 ? BufferedImage.TYPE_BYTE_GRAY : i == 6 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_BINARY);
                ImageWriteParam param = writer.getDefaultWriteParam();
                IIOMetadata metadata = null;
                if (compressions[i] != null) {
                    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    param.setCompressionType(compressions[i]);
                }
                if (i == 2 || i == 3) { // T.4 one- and two-dimensional, in strips of 8 rows
                    // The extra fields are added to the writer's default metadata for this page
                    // and parameters and passed with the image.
                    TIFFDirectory ifd = TIFFDirectory.createFromMetadata(
                            writer.getDefaultImageMetadata(new javax.imageio.ImageTypeSpecifier(pages[i]), param));
                    // T4Options is i - 2, 0 for page 2 and 1 for page 3, whose low bit selects
                    // two-dimensional coding; RowsPerStrip 8 splits the 37 rows into 5 strips, the
                    // last of 5 rows.
                    ifd.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_T4_OPTIONS),
                            TIFFTag.TIFF_LONG, 1, new long[] {i - 2}));
                    ifd.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP),
                            TIFFTag.TIFF_LONG, 1, new long[] {8}));
                    metadata = ifd.getAsMetadata();
                }
                writer.writeToSequence(new IIOImage(pages[i], null, metadata), param);
            }
            writer.endWriteSequence();
        }
        // Page n of the file, read through GridCell(n, 0), must match pages[n - 1].
        for (int n = 1; n <= pages.length; n++) {
            assertPixels(pages[n - 1], show(tiffPage(bytes.toByteArray(), new GridCell(n, 0))));
        }
        // an uncompressed page without the compression tag (259 renamed to the unused 260) is read as uncompressed
        BufferedImage gray = page(BufferedImage.TYPE_BYTE_GRAY);
        java.nio.ByteBuffer file = java.nio.ByteBuffer.wrap(write("tiff", gray));
        file.order(file.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        for (int ifd = file.getInt(4), i = 0; i < file.getShort(ifd); i++) {
            if (file.getShort(ifd + 2 + 12 * i) == 259) {
                file.putShort(ifd + 2 + 12 * i, (short) 260);
            }
        }
        assertPixels(gray, show(tiffPage(file.array(), new GridCell(1, 0))));
        // page(TYPE_BYTE_BINARY) coded by tiffcp -c g3:2d -r 7: no RTC ends its strips, some end on a 1-D row
        assertPixels(page(BufferedImage.TYPE_BYTE_BINARY),
                show(tiffPage(DecoderTest.class.getResourceAsStream("t4-strips.tif").readAllBytes(), new GridCell(1, 0))));
    }

    @Test
    public void bmpOfEachDepthDecodes() throws Exception {
        // 16 levels, 16 apart, used as red and green with blue 0, so the palette runs from black
        // to 0xF0F000.
        byte[] gray = new byte[16];
        for (int i = 0; i < 16; i++) {
            gray[i] = (byte) (i * 16);
        }
        // TYPE_BYTE_BINARY with a 4-bit colour model packs two pixels a byte; with the 1-bit,
        // 8-bit indexed and int RGB pages, the loop covers four depths.
        BufferedImage sixteen = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(4, 16, gray, gray, new byte[16]));
        for (BufferedImage page : new BufferedImage[] {page(BufferedImage.TYPE_BYTE_BINARY), page(BufferedImage.TYPE_BYTE_INDEXED),
                page(BufferedImage.TYPE_INT_RGB), sixteen}) {
            if (page == sixteen) {
                // drawImage maps each RGB pixel onto one of the 16 palette colours, and the
                // expected colours are read back from the mapped page.
                sixteen.createGraphics().drawImage(page(BufferedImage.TYPE_INT_RGB), 0, 0, null);
            }
            GrowableInputStream in = TiffReaderTest.stream(write("bmp", page));
            assertPixels(page, show(new BmpReader(new DecoderInput(new GridCell(1, 0).getColumn()), in)));
        }
    }

    @Test
    public void jbig2GenericRegionDecodesToItsBitmap() throws Exception {
        // A black pixel sets its bit high bit first: x = 10 sets 0x80 >> 2 = 0x20 in byte 1 of its
        // row.
        int stride = (W + 7) / 8;
        byte[] rows = new byte[stride * H];
        BufferedImage page = page(BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // In the binary page a blue byte of 0 means black.
                if ((page.getRGB(x, y) & 0xFF) == 0) {
                    rows[y * stride + x / 8] |= 0x80 >> (x & 7);
                }
            }
        }
        GrowableInputStream in = TiffReaderTest.stream(Jbig2Writer.write(W, H, rows));
        assertPixels(page, show(new Jbig2Image(new IndexedPanel(new GridCell(1, 0).getColumn()), in)));
        // the same region on a page 16 pixels wider and 5 taller, placed 8 right and 3 down
        java.nio.ByteBuffer file = java.nio.ByteBuffer.wrap(Jbig2Writer.write(W, H, rows));
        file.putInt(24, W + 16).putInt(28, H + 5).putInt(62, 8).putInt(66, 3);
        ImageRotator placed = show(new Jbig2Image(new IndexedPanel(new GridCell(1, 0).getColumn()),
                TiffReaderTest.stream(file.array())));
        assertEquals(W + 16, placed.size.width);
        assertEquals(H + 5, placed.size.height);
        for (int y = 0; y < H + 5; y++) {
            for (int x = 0; x < W + 16; x++) {
                boolean inside = x >= 8 && x < W + 8 && y >= 3 && y < H + 3;
                // Outside the placed region every pixel must be white; inside, (x, y) must match
                // the source at (x - 8, y - 3).
                assertEquals(x + "," + y, inside ? expected(page, x - 8, y - 3) : 0xFFFFFF, rgb(placed, x, y));
            }
        }
    }

    @Test
    public void pagesDecodedForPrintingGiveOnePixelPerByte() throws Exception {
        // Printing asks for column 128, so that any image consumer can take the rows.
        for (int type : new int[] {BufferedImage.TYPE_BYTE_BINARY, BufferedImage.TYPE_INT_RGB}) {
            BufferedImage page = page(type);
            int[] pixels = new int[W * H];
            // PixelGrabber fills the array in the default RGB model, so each value is compared
            // with getRGB including alpha; pixel i is at (i % W, i / W), e.g. i = 205 is (3, 2).
            PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(
                    tiffPage(write("tiff", page), new GridCell(1, 128))), 0, 0, W, H, pixels, 0, W);
            assertTrue(grabber.grabPixels());
            for (int i = 0; i < pixels.length; i++) {
                assertEquals(page.getRGB(i % W, i / W), pixels[i]);
            }
        }
        // packed rows make a JDK consumer abort a page in strips, which is no unsupported variant
        AnnotationConfig.unsupportedTiffVariant = false;
        // The flag is static and cleared just above, so the assertion below shows that this decode
        // leaves it unset.
        PixelGrabber packed = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(tiffPage(
                DecoderTest.class.getResourceAsStream("t4-strips.tif").readAllBytes(), new GridCell(1, 0))), 0, 0, W, H, new int[W * H], 0, W);
        assertFalse(packed.grabPixels());
        assertFalse(AnnotationConfig.unsupportedTiffVariant);
    }

    @Test
    public void aTiffItCannotDecodeEndsTheImageWithoutRows() throws Exception {
        // USHORT_GRAY holds 16 bits a sample; the decoded image must still end, with no rows
        // ready.
        BufferedImage deep = new BufferedImage(W, H, BufferedImage.TYPE_USHORT_GRAY);
        ImageRotator image = show(tiffPage(write("tiff", deep), new GridCell(1, 0)));
        assertTrue(image.theStreamEndedFlag);
        assertEquals(0, image.rowsReady);
    }
}
