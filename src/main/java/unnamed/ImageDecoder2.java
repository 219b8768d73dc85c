/*
 * Forwards a position and an optional column span to GridCell's constructors, adding nothing else.
 */
package unnamed;

public class ImageDecoder2 extends GridCell
{
 public ImageDecoder2(int x, int y, int colSpan)
 {
  super(x,y,colSpan);
 }

 public ImageDecoder2(int x, int y)
 {
  super(x, y);
 }
}
