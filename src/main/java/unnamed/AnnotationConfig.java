package unnamed;

/**
 * Shared settings read and written as public statics; any change here is seen by every class in
 * the program at once.
 */
public class AnnotationConfig 
{
    /**
     * ASCII "II", the TIFF byte-order mark for little-endian files; "MM" below marks big-endian.
     */
    public static byte[] littleEndianMarker = { 73,73 };
    public static byte[] bigEndianMarker = { 77,77 };
    public static short tiffMagic = 42;  //in both big- and little-endian cases.
    /**
     * Float division, about 8.226, so the top 5-bit value 31 maps to 255.
     */
    public static float fiveBitScale = 255/31F;  //for 5-bit color quantities.
    public static float sixBitScale = 255/63F;  //for 6-bit color quantities.
    public static boolean useFastPath = true;  //flag to turn on fast path for image colors.
    public static int defaultLimit = 20;

    public static boolean isAntialias = false;

    public static float defaultZoom = 100;

    public static boolean isHighlight = false;
    public static boolean isXOR = false;
    public static boolean isFill = false;
    public static boolean measureMode = false;
    public static boolean showAreaMeasurements = false;  //normally we just show selection coordinates.
    public static String javaVersion = System.getProperty("java.version");
    public static boolean allowPrevious = false;  //determines if previously drawn annotations can affect later behavior.
    public static boolean supressHandles = false;

    // Viewer settings, filled from the page's parameters and the message bundle by the applets.
    public static boolean progressiveDisplay = true;
    public static int rowsForDecoding = 20;
    public static boolean displayComplete = false;
    public static float resizePercentage = 100;
    public static boolean printingGifJpeg = false;
    public static boolean unsupportedTiffVariant = false;
    public static boolean toolBarDynamic = false;
    public static boolean toolBarInitialized = false;
    public static boolean linuxMozilla = true;
    public static boolean stampWithoutIni = true;
    public static boolean dynamicZone = false;
    public static boolean hideOverflow = false;
    public static boolean alwaysAverage = false;
    public static boolean legacyMode = false;
    public static boolean slowStart = false;
    public static boolean forceGc = false;
    public static boolean standalone = false;

}
