/*
 * Checks that ImageCodec writes the zone a cut leaves. A test page is written as a TIFF and
 * decoded, and then a rectangle at its top left is cropped away. What is left is written out, read
 * back and compared pixel by pixel with the page, shifted by (X, Y). TIFF output is read back two
 * ways, by ImageIO and by the program's own decoder through DecoderTest. For T.4 the end of each
 * strip is also checked. BMP, GIF and JPEG output are only read back with ImageIO.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

/** Writing as the applet does it: a decoded page, cut like BaseApplet.cutImage, encoded by ImageCodec. */
public class EncoderTest {

    /**
     * X columns and Y rows are cut off the top left. With X = 3 and Y = 2, assertZone expects a
     * zone of W − 3 by H − 2 pixels.
     */
    static final int X = 3, Y = 2;

    static ImageRotator decoded(BufferedImage page) throws Exception {
        // The page makes a round trip through a TIFF and DecoderTest, so the crop below works on a
        // decoded ImageRotator rather than on the BufferedImage.
        return DecoderTest.show(DecoderTest.tiffPage(DecoderTest.write("tiff", page), new GridCell(1, 0)));
    }

    /** The page less X columns and Y rows at its top left, written by ImageCodec. */
    static byte[] cutAndWrite(BufferedImage page, DecoderOptions options) throws Exception {
        // crop takes a second corner, not a size. Going from (X, Y) to (W − 1, H − 1) must give
        // the W − X by H − Y zone that assertZone checks.
        RasterImage zone = new RasterImage(decoded(page)).crop(X, Y, DecoderTest.W - 1, DecoderTest.H - 1);
        // ProducerSource lets the Toolkit turn the cropped zone into an AWT Image, the form in
        // which writeImage is called here.
        Image image = Toolkit.getDefaultToolkit().createImage(new ProducerSource(zone));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageCodec.writeImage(image, out, options);
        return out.toByteArray();
    }

    /** Checks the zone against the page, each channel to within the given difference. */
    static void assertZone(BufferedImage page, BufferedImage zone, int within) {
        assertEquals(DecoderTest.W - X, zone.getWidth());
        assertEquals(DecoderTest.H - Y, zone.getHeight());
        for (int y = 0; y < zone.getHeight(); y++) {
            for (int x = 0; x < zone.getWidth(); x++) {
                int want = DecoderTest.expected(page, x + X, y + Y);
                // A grey image has one sample per pixel, so multiplying by 0x10101 copies it into
                // all three channels. For example, 0x80 becomes 0x808080. Other types go through
                // getRGB.
                int got = zone.getType() == BufferedImage.TYPE_BYTE_GRAY ? zone.getRaster().getSample(x, y, 0) * 0x10101 : zone.getRGB(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    // Shifts 0, 8 and 16 compare blue, green and red separately. The top byte,
                    // alpha, is never compared.
                    assertTrue(x + "," + y, Math.abs((want >> shift & 255) - (got >> shift & 255)) <= within);
                }
            }
        }
    }

    @Test
    public void aCutZoneWrittenAsTiffReadsBackInEachCompression() throws Exception {
        BufferedImage bilevel = DecoderTest.page(BufferedImage.TYPE_BYTE_BINARY);
        // Each case pairs a page with the number given to ImageSettings. The numbers follow TIFF's
        // compression codes: 1 none, 2 CCITT RLE, 3 T.4, 4 T.6, 5 LZW and 32773 PackBits. Only the
        // bilevel page is tried with every code.
        Object[][] cases = {{bilevel, 1}, {bilevel, 2}, {bilevel, 3}, {bilevel, 4}, {bilevel, 5}, {bilevel, 32773},
            {DecoderTest.page(BufferedImage.TYPE_BYTE_GRAY), 1}, {DecoderTest.page(BufferedImage.TYPE_INT_RGB), 1}};
        for (Object[] c : cases) {
            BufferedImage page = (BufferedImage) c[0];
            byte[] tiff = cutAndWrite(page, new ImageSettings((Integer) c[1]));
            // The tolerance is 0, so ImageIO must read back exactly the pixels of the page.
            assertZone(page, ImageIO.read(new ByteArrayInputStream(tiff)), 0);
            ImageRotator back = DecoderTest.show(DecoderTest.tiffPage(tiff, new GridCell(1, 0)));
            // The program's own decoder reads the file back. Its pixels are copied into an RGB
            // image so that assertZone compares them the same way.
            BufferedImage own = new BufferedImage(back.size.width, back.size.height, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < back.size.width * back.size.height; i++) {
                own.setRGB(i % back.size.width, i / back.size.width, DecoderTest.rgb(back, i % back.size.width, i / back.size.width));
            }
            assertZone(page, own, 0);
            if ((Integer) c[1] == 3) { // each T.4 strip's last written bits are its closing EOL, 000000000001
                javax.imageio.ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
                reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
                javax.imageio.plugins.tiff.TIFFDirectory ifd = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
                // Tag 273 is StripOffsets and tag 279 is StripByteCounts. Adding an offset to its
                // count gives the byte just past that strip.
                for (int i = 0; i < ifd.getTIFFField(273).getCount(); i++) {
                    int end = (int) (ifd.getTIFFField(273).getAsLong(i) + ifd.getTIFFField(279).getAsLong(i));
                    long bits = 0;
                    // The strip's last eight bytes are packed into a long, with the earliest byte
                    // highest.
                    for (int j = end - 8; j < end; j++) {
                        bits = bits << 8 | tiff[j] & 255;
                    }
                    // Shifting out the trailing zero fill bits leaves the EOL code in the low 12
                    // bits. For example, a long ending ...0000 0000 0001 0000 shifts right by 4,
                    // and & 0xFFF gives 1.
                    assertEquals(1, bits >>> Long.numberOfTrailingZeros(bits) & 0xFFF);
                }
            }
        }
    }

    @Test
    public void bmpPagesWrittenByTheBmpConsumerReadBack() throws Exception {
        for (int type : new int[] {BufferedImage.TYPE_BYTE_BINARY, BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_INT_RGB}) {
            BufferedImage page = DecoderTest.page(type);
            // This repeats the cut and write with a PixelSink passed as the options. Bilevel, grey
            // and RGB pages must all read back exactly.
            assertZone(page, ImageIO.read(new ByteArrayInputStream(cutAndWrite(page, new PixelSink()))), 0);
        }
    }

    @Test
    public void jpegAndGifWrittenByImageCodecReadBack() throws Exception {
        BufferedImage page = DecoderTest.page(BufferedImage.TYPE_BYTE_INDEXED);
        // getSubimage takes a width and height, not a corner. Passing W − X by H − Y gives the
        // same zone that crop gives above.
        BufferedImage zone = page.getSubimage(X, Y, DecoderTest.W - X, DecoderTest.H - Y);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // The indexed page written with DecoderOptions(5) must read back exactly.
        ImageCodec.writeImage(zone, gif, new DecoderOptions(5));
        assertZone(page, ImageIO.read(new ByteArrayInputStream(gif.toByteArray())), 0);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageCodec.writeImage(zone, jpeg, new JpegQuality(100));
        // JPEG at quality 100 is still lossy, so each channel may differ by up to 16.
        assertZone(page, ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray())), 16);
    }
}
