/*
 * Tests the transforms that ImageRotator applies to pages decoded through EncoderTest.decoded.
 * Skew detection is tried on 4-bit grey, 8-bit grey and RGB pages. Horizontal mirroring is tried
 * on 4-bit and 1-bit pages whose widths are not whole bytes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import org.junit.Test;

/** The transforms the viewer asks of a decoded page. */
public class ImageRotatorTest {

    static BufferedImage fourBitGray(int width, int height) {
        byte[] ramp = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Multiplying by 17 spreads the 16 grey levels evenly from 0 to 255, since 15 × 17 =
            // 255.
            ramp[i] = (byte) (i * 17);
        }
        // A byte-binary image with a 4-bit palette packs two pixels per byte.
        return new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 16, ramp, ramp, ramp));
    }

    @Test
    public void deskewFindsTheSkewOfAPageOfAnyDepthAndKeepsItsDepth() throws Exception {
        for (BufferedImage page : new BufferedImage[] {fourBitGray(300, 200), new BufferedImage(300, 200, BufferedImage.TYPE_BYTE_GRAY),
                new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB)}) {
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 300, 200);
            // The lines are drawn after rotating the graphics by −4 degrees about the page centre.
            // detectRotation must return exactly −4.0, with a delta of 0, and must leave
            // bitsPerPixel unchanged.
            g.rotate(Math.toRadians(-4), 150, 100);
            g.setColor(Color.BLACK);
            for (int y = 20; y < 200; y += 12) {
                g.fillRect(30, y, 240, 3);
            }
            ImageRotator image = EncoderTest.decoded(page);
            int depth = image.bitsPerPixel;
            assertEquals(-4.0, image.detectRotation(), 0);
            assertEquals(depth, image.bitsPerPixel);
        }
    }

    @Test
    public void mirroringRowsOfOddWidthMirrorsEveryPixel() throws Exception {
        // Widths 7, 10 and 13 end partway through a byte at both 4 and 1 bits per pixel. For
        // example, 7 pixels at 4 bits fill 3.5 bytes.
        for (int width : new int[] {7, 10, 13}) {
            for (BufferedImage page : new BufferedImage[] {fourBitGray(width, 5), new BufferedImage(width, 5, BufferedImage.TYPE_BYTE_BINARY)}) {
                for (int y = 0; y < 5; y++) {
                    for (int x = 0; x < width; x++) {
                        // This formula gives an irregular black and white pattern, so a shifted or
                        // swapped pixel cannot match by chance.
                        page.setRGB(x, y, (x * x * 7 + 3 * y * x + y * 5) % 11 < 5 ? 0 : 0xFFFFFF);
                    }
                }
                ImageRotator image = EncoderTest.decoded(page);
                for (int turn = 0; turn < 2; turn++) {
                    image.mirrorHorizontal();
                    for (int y = 0; y < 5; y++) {
                        for (int x = 0; x < width; x++) {
                            // After the first mirror, pixel x must hold source pixel width − 1 −
                            // x. A second mirror must restore the original order.
                            int source = turn == 0 ? width - 1 - x : x;
                            assertEquals(width + ":" + x + "," + y, page.getRGB(source, y) & 0xFFFFFF, DecoderTest.rgb(image, x, y));
                        }
                    }
                }
            }
        }
    }
}
