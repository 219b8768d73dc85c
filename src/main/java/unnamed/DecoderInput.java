package unnamed;

/**
 * Parameters passed to an <code>ImageDecoder</code> on construction.
 */
public class DecoderInput extends GridCell
{
  public DecoderInput(int itemCount)
  {
    super(itemCount);
  } 
  
  public DecoderInput(int itemCount,
                     int rowStride)
  {
    super(itemCount);
    this.span = rowStride;
  } 
}//class
