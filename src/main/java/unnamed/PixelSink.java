package unnamed;

/**
 * Options for writing a BMP: the depth that 15- and 16-bit direct pixels are written at (24, or
 * 8 with a reduced palette) and the resolution.
 */
public class PixelSink extends DecoderOptions {

    private int bitDepth = 24;

    public PixelSink() {
        super(2);
    }

    public final int getBitDepth() {
        return bitDepth;
    }

    public final int getXResolution() {
        return dpiX;
    }

    public final int getYResolution() {
        return dpiY;
    }
}
