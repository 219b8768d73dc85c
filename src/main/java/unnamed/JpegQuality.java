/*
 * Holds a quality value that getQuality returns: 80 for the no-argument constructor, otherwise the
 * int constructor's argument held within fixed bounds, with negatives rejected.
 */
package unnamed;

public class JpegQuality extends DecoderOptions
{

    private int quality;

    public JpegQuality()
    {
        super(3);
        quality = 80;
    }

    public JpegQuality(int i)
        throws DecodeException
    {
        super(3);
        quality = 80;
        // The sign check comes before any bounding, so -1 throws while 5 becomes 10 and 150
        // becomes 100.
        if(i < 0)
            throw new DecodeException(-7070);
        // Values are clamped to the range 10..100
        if(i > 100)
        {
            quality = 100;
        } else
        {
            if(i < 10)
            {
                quality = 10;
                return;
            }
            quality = i;
        }
    }

    public final int getQuality()
    {
        return quality;
    }
}
