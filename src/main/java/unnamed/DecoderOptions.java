package unnamed;

/**
 * Holds the rendering information for the decoder to decide how to render the
 * values.
 */
public class DecoderOptions {

    // Dots per inch of the display
    public int dpi;

    // Horizontal dpi
    public int dpiX = 96;

    // Vertical dpi
    public int dpiY = 96;

    // Set to keep the decoders from printing the faults they work around
    public static boolean quiet;

    /**
     * Constructor specifying Dots per Inch.
     *
     */
    public DecoderOptions(int inDpi) {
        // Only dpi is set; dpiX and dpiY stay at 96 whatever inDpi is.
        this.dpi = inDpi;
    }
    
}
