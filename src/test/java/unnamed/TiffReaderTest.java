/*
 * Tests TiffReader's walk over a file's directories, using TIFFs written by ImageIO's writer. It
 * covers page counting and IFD offsets in both byte orders and the zero link after the last page.
 * It also checks the error codes for a page out of range and for a file that is not a TIFF, and a
 * directory holding a field count too large for the file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import org.junit.Test;

public class TiffReaderTest {

    /** A TIFF of the given pages, written by ImageIO in the given byte order. */
    static byte[] tiff(ByteOrder order, BufferedImage... pages) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            // The byte order is set on the stream before the writer gets it, so the header and
            // every field follow it.
            out.setByteOrder(order);
            writer.setOutput(out);
            // Writing as a sequence puts each page in its own IFD, linked to the next.
            writer.prepareWriteSequence(null);
            for (BufferedImage page : pages) {
                writer.writeToSequence(new IIOImage(page, null, null), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    static GrowableInputStream stream(byte[] data) {
        GrowableInputStream in = new GrowableInputStream(0);
        in.write(data, 0, data.length);
        // All the data is written before setEof, so the reader sees a complete file.
        in.setEof();
        return in;
    }

    private static BufferedImage page(int width) {
        return new BufferedImage(width, 20, BufferedImage.TYPE_BYTE_BINARY);
    }

    @Test
    public void countsThePagesInEitherByteOrder() throws Exception {
        for (ByteOrder order : new ByteOrder[] {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN}) {
            byte[] data = tiff(order, page(10), page(20), page(30));
            assertEquals(3, TiffReader.countImages(stream(data)));
            GrowableInputStream in = stream(data);
            // Pages are counted from 1. The third page's IFD is the last one, so its next-IFD link
            // reads 0.
            int third = TiffReader.getIfdOffset(in, 3);
            in.seek(third);
            assertEquals(0, TiffReader.readNextIfdOffset(in));
        }
    }

    @Test
    public void refusesAPageOutOfRangeAFileThatIsNoTiffAndAFieldLongerThanTheFile() throws Exception {
        byte[] data = tiff(ByteOrder.BIG_ENDIAN, page(10), page(20));
        // For a two-page file, pages 0 and 3 both fall outside the range 1 to 2, and each gives
        // code −7081.
        for (int index : new int[] {0, 3}) {
            try {
                TiffReader.getIfdOffset(stream(data), index);
                fail("page " + index);
            } catch (DecodeException e) {
                assertEquals(-7081, e.getCode());
            }
        }
        try {
            // Input starting with "BM" has neither TIFF byte order mark, so it gives code −8001.
            TiffReader.countImages(stream("BM not a tiff".getBytes()));
            fail();
        } catch (DecodeException e) {
            assertEquals(-8001, e.getCode());
        }
        // PhotometricInterpretation (a SHORT) given a count no file could hold: the directory is refused
        java.nio.ByteBuffer file = java.nio.ByteBuffer.wrap(tiff(ByteOrder.BIG_ENDIAN, page(10)));
        // The header's first IFD offset is at byte 4. Each 12-byte entry follows the 2-byte entry
        // count, and its count field sits 4 bytes into the entry. Tag 262 is
        // PhotometricInterpretation.
        for (int ifd = file.getInt(4), i = 0; i < file.getShort(ifd); i++) {
            if (file.getShort(ifd + 2 + 12 * i) == 262) {
                file.putInt(ifd + 2 + 12 * i + 4, Integer.MAX_VALUE);
            }
        }
        // The refused directory makes readCompression return 0 rather than throw.
        assertEquals(0, TiffReader.readCompression(stream(file.array()), 1));
    }
}
