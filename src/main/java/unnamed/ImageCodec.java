package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCodec {
    public static int dpiX = 96;

    public static int dpiY = 96;

    private static RasterImage sourceImage = null;

    private static RasterImage scaledImage = null;

    private static ProducerSource imageSource = null;

    private static RegionImageProducer imageSink = null;

    private static ImageRotator sourceData = null;

    private static ImageRotator targetData = null;

    private static PixelConverter renderedImage = null;

    public static int scaleFactor = 0;

    /**
     * Detects the image format type.
     * <p>
     * It reads the first 8 bytes from the stream and compares them with the
     * known signatures of TIFF, BMP, JPEG, SQR bitmap, GIF, RIOD and PNG.
     * 
     * @param ins GrowableInputStream object which defines the stream
     *  
     * @return int value which represents the image format, 0 if it is unknown.
     *  
     * @exception IOException If there is an error in reading the stream
     */

    public static final int detectFormat(GrowableInputStream ins) throws IOException {
        // Format numbers returned here match the dpi values writeImage switches on.
        byte buf[] = new byte[8];

        ins.read(buf, 0, 8);

        /* first word checks */

        if ((buf[0] == (byte) 0x49) && (buf[1] == (byte) 0x49))
            return 1; // TIFF

        if ((buf[0] == (byte) 0x4D) && (buf[1] == (byte) 0x4D))
            return 1; // TIFF

        if ((buf[0] == (byte) 0x42) && (buf[1] == (byte) 0x4D))
            return 2; // BMP

        if ((buf[0] == (byte) 0xFF) && (buf[1] == (byte) 0xD8))
            return 3; // JPEG

        // Only one byte is tested here. No other signature begins with 0x0A, so this test shadows
        // none of the later checks.
        if (buf[0] == (byte) 0xA)
            return 4; // SQR bitmap

        /* 6-byte checks: 'GIF89a' or 'GIF87a' */

        String s = new String(buf, 0, 6).toUpperCase();

        if (s.compareTo("GIF89A") == 0 || s.compareTo("GIF87A") == 0)
            return 5; // GIF

        /* 8-byte checks: RIOD and PNG */

        if ((buf[0] == (byte) 0xB1) && (buf[1] == (byte) 0x68) && (buf[2] == (byte) 0xDE)
                && (buf[3] == (byte) 0x3A) && (buf[4] == (byte) 0x04) && (buf[5] == (byte) 0x10)
                && (buf[6] == (byte) 0x0) && (buf[7] == (byte) 0x0))
            return 6; // RIOD

        if ((buf[0] == (byte) 0x89) && (buf[1] == (byte) 0x50) && (buf[2] == (byte) 0x4E)
                && (buf[3] == (byte) 0x47) && (buf[4] == (byte) 0x0D) && (buf[5] == (byte) 0x0A)
                && (buf[6] == (byte) 0x1A) && (buf[7] == (byte) 0x0A))
            return 7; // PNG

        return 0;
    }

    /**
     * Writes the image to the stream.
     * <p>
     * It does the following:
     * Creates a new DataSink instance with the stream and
     * based on the image type it creates and initializes
     * the corresponding image writer, which then encodes the image.
     * 
     * @param image An awt Image object which represents the Image
     * @param os An OutputStream instance which represents the stream to which 
     * the image is to be written.
     * @param options An DecoderOptions object representing the decoding options.
     * 
     * @exception IOException If there is an error in writing to the stream.
     * @exception DecodeException If the image, the stream or the options are missing.
     * @exception Exception If there is any other runtime error.
     * 
     */

    public final static void writeImage(Image image, OutputStream os, DecoderOptions options)
            throws IOException, DecodeException, Exception {
        // Each missing argument reports its own error code.
        if (image == null)
            throw new DecodeException(-7055);
        if (os == null)
            throw new DecodeException(-7056);
        if (options == null)
            throw new DecodeException(-7057);

        ImageProducer ip = image.getSource();
        DataSink ds = new DataSink(os);

        StreamWriter out = ds.getOut();

        // Only values 1, 2, 3 and 5 produce output. Any other dpi value returns without writing
        // anything.
        if (options.dpi == 1) {
            TiffImageWriter imgCon = new TiffImageWriter(options, out);

            imgCon.setRawPixels(true);
            ip.startProduction(imgCon);
        }

        if (options.dpi == 2) {
            BmpImageConsumer imgCon = new BmpImageConsumer(options, out);

            imgCon.setRawMode(true);
            ip.startProduction(imgCon);
        }

        if (options.dpi == 3) {
            new JpegEncoder(image, options, out).encode();
        }

        if (options.dpi == 5) {
            new GifEncoder(image, out).encode();
        }
    }

    /**
     * Scales the image by a factor of 2**scaleLevel
     * 
     * @param slevel Scalefactor is 2**scaleLevel
     * @exception DecodeException If the image is missing or the scale level is invalid
     */
    public final static ImageRotator scaleImage(ImageRotator imaged, int slevel)
            throws DecodeException, InterruptedException {
        if (imaged == null)
            throw new DecodeException(-7055);

        // Only levels 1, 4 and 8 are accepted, giving reduction factors of 2, 16 and 256.
        if ((slevel != 1) && (slevel != 4) && (slevel != 8))
            throw new DecodeException(-7081);

        // An image whose depth does not exceed the level is returned unchanged.
        if (slevel >= imaged.bitsPerPixel)
            return imaged;

        Image tmpImg;
        // This renames the caller's thread as a side effect.
        Thread.currentThread().setName("Main");
        sourceImage = new RasterImage(imaged);
        imageSource = new ProducerSource(imaged);
        tmpImg = Toolkit.getDefaultToolkit().createImage(imageSource);

        if (((ImageRotator) sourceImage).bitsPerPixel == 4) {
            byte[] pixels = (byte[]) ((ImageRotator) sourceImage).pixels;
            int[] intarr = null;
            // Pixels stored two per byte are expanded to one per byte, so the buffer doubles. If
            // expansion throws, intarr is null when passed on.
            byte[] tarr = new byte[pixels.length * 2];

            intarr = new int[tarr.length];

            try {
                PixelPacker.unpack2Bit(pixels, 0, pixels.length, tarr, 0);

                for (int i = 0; i < intarr.length; i++)
                    intarr[i] = (int) tarr[i];

                tarr = null;
            } catch (Exception excp) {
                intarr = null;
                System.out.println("Exception in unpacking NIPLJ:" + excp);
            }

            renderedImage = new PixelConverter(intarr, sourceImage.size.width,
                    sourceImage.size.height, ((ImageRotator) sourceImage).bitsPerPixel);
            intarr = null;
        } else
            renderedImage = new PixelConverter(tmpImg, sourceImage.size.width,
                    sourceImage.size.height, ((ImageRotator) sourceImage).bitsPerPixel);

        // Level 4 calls scaleDown(16).
        tmpImg = renderedImage.scaleDown((int) Math.pow(2.0, slevel));
        scaledImage = new RasterImage();
        scaledImage.convert(tmpImg, false);

        // wait until all rows of the scaled image are loaded
        while (scaledImage.rowsReady != scaledImage.size.height) {
            try {
                Thread.sleep(100);
            } catch (Exception exp) {
                // nothing
            }
        }

        return (ImageRotator)
        scaledImage;
    }
}
