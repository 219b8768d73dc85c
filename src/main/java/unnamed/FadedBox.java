/*
 * Renders an annotation as a filled rectangle image. layoutText must run before draw. It places
 * the label text from the annotation's page corners and scales those corners by sx and sy. It
 * hides the box when either scaled corner falls outside the display, and otherwise builds the
 * image. draw then paints that image at the box's top-left corner, so the visible, bounds and
 * image fields carry state from one call to the other.
 */
package unnamed;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

/*----------------------------------------------------------------------------*/
public class FadedBox extends Annotation
{
  private Rectangle bounds;
  private boolean   visible = true;
  public  Image     image;
  
  /*----------------------------------------------------------------------------*/
  //Draw fadedbox on specified graphics port at specified page
  public final void draw( Graphics g, double sx, double sy, 
    int displayWidth, int displayHeight, float scaleFactor )
  {
    // A box hidden by the last layoutText is skipped, which also keeps the unset bounds from being
    // read.
    if(!visible) return;
    g.drawImage(image, bounds.x, bounds.y, null);
  }  
  //Layout fadedbox geometry for rendering
  public final void layoutText
  (
    double sx, double sy, int displayWidth, int displayHeight, 
    float scaleFactor)
  {
    //Check if this is new style highlight:
    if(x1 > 0 && y1 > 0 && ((x2-x1) > 0) && ((y2-y1) > 0))
    {
      Rectangle boundingRect = rectangleBetween(x1,y1,x2,y2);

      // The label is measured in a fixed 10-point bold Arial, not the annotation's own font, so
      // the page corner is its only input.
      Font font = new Font("Arial", Font.BOLD, 10);
      FontMetrics stringMetrics = Toolkit.getDefaultToolkit().
        getFontMetrics(font);
      textX = (int)(boundingRect.x + boundingRect.width -
        stringMetrics.stringWidth(truncatedText()));
      textY = (int) (boundingRect.y + boundingRect.height);
      textEndX = (int)(textX + stringMetrics.stringWidth(truncatedText()));
      textBottom = textY + stringMetrics.getHeight();
      textAscent= stringMetrics.getAscent();
    }
  
    // The casts truncate toward zero, so a scaled corner at 40.9 lands on pixel 40.
    int absoluteX1 = (int)(x1 * sx );
    int absoluteX2 = (int)(x2 * sx );
    int absoluteY1 = (int)(y1 * sy );
    int absoluteY2 = (int)(y2 * sy );

    // Both corners must fit inside the display; if either fails, the box stays hidden until a
    // later layout succeeds.
    if(!contains(absoluteX1, absoluteY1, displayWidth, displayHeight)){
      visible = false;
      return;
    }
    if(!contains(absoluteX2, absoluteY2, displayWidth, displayHeight)){
      visible = false;
      return;
    }

    visible = true;
    bounds = rectangleBetween( absoluteX1, absoluteY1, 
      absoluteX2, absoluteY2 );

    Toolkit toolkit = Toolkit.getDefaultToolkit( );
    double alpha = 0.5;
 
    AlphaFilter transparencyFilter = new AlphaFilter(alpha);

    //solid block of the annotation colour
    int[] pixels = new int[(bounds.width+1) * (bounds.height+1)];
    for( int i = 0; i < (bounds.width+1) * (bounds.height+1); i++ )
    {
      pixels[i] = color;
    }

    image = toolkit.createImage(new MemoryImageSource(
      bounds.width+1, bounds.height+1, 
      pixels, 0, bounds.width+1));
    ImageProducer producer = image.getSource();
    // The solid image is wrapped in a filtered source driven by AlphaFilter with 0.5, and only
    // this filtered image is kept for draw.
    image = toolkit.createImage(new FilteredImageSource
      (producer,transparencyFilter));
    producer = null; pixels = null; toolkit = null;
  } //EndOf:["FadedBox.layoutText( s )"]
  /*----------------------------------------------------------------------------*/
} //EndOf:["FadedBox.java"]
