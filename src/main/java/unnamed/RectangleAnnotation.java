package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

// // RectangleAnnotation
// //
// // An Annotation object implimenting a simple rectangle.
// //

public class RectangleAnnotation extends
                         Annotation
{

 private Rectangle bounds;  // // laid out bounding rectangle
 private boolean   visible; // // false if a corner fell outside the clip
                            // // region during layout
 private int       fillColor;
 
 // // Constructs and configures a new RectangleAnnotation object
 public RectangleAnnotation ()
 {
  visible = true;
 }
 
 // // Draws a filled rectangle on the given drawing surface
 public final void draw (
               Graphics g, 
               double xScale, 
               double yScale, 
               int clipWidth, 
               int clipHeight, 
               float fontSize
              )
  {
   // layoutText must run first, because bounds stays null until layoutText sets it.
   if (!visible)
    return;

   g.setColor (Color.getColor ("", fillColor));
   // The +1 makes the fill cover both corner pixels, so a zero-width box still paints a one-pixel
   // line.
   g.fillRect (bounds.x, bounds.y, bounds.width + 1, bounds.height + 1);
  }
  
 // // positions the annotation's label
 public final void layoutText (
               double xScale, 
               double yScale, 
               int clipWidth, 
               int clipHeight, 
               float fontSize
              ) 
 {
	 // The label is placed only when the first corner is positive and the second lies strictly
	 // right of and below it. This uses unscaled coordinates.
	 if (x1>0 && y1>0 && (x2-x1>0) && (y2-y1>0))
	 {
		  // This local bounds hides the field, and the field is left unchanged here.
		  Rectangle bounds = Annotation.rectangleBetween (x1, y1, x2, y2);

		  Font metaFont = new Font ("Arial", Font.BOLD, 10);
		  Toolkit toolKit = Toolkit.getDefaultToolkit ();
		  FontMetrics fontMetrics = toolKit.getFontMetrics (metaFont);
		  textX = (bounds.x + bounds.width) - fontMetrics.stringWidth (this.truncatedText ());
		  textY = bounds.y + bounds.height;
		  textEndX = textX + fontMetrics.stringWidth (this.truncatedText ());
		  textBottom = textY + fontMetrics.getHeight ();
		  textAscent = fontMetrics.getAscent ();	 
	 }
  // // scale the corner points into sx, sy
  int sx1 = (int) (x1 * xScale);
  int sx2 = (int) (x2 * xScale);
  int sy1 = (int) (y1 * yScale);
  int sy2 = (int) (y2 * yScale);
  
  if (!this.contains (sx1, sy1, clipWidth, clipHeight))
  {
   // The rectangle stays hidden until a later layout finds both corners inside the clip.
   this.visible = false;
   return;
  }
  if (!this.contains (sx2, sy2, clipWidth, clipHeight))
  {
   this.visible = false;
   return;    
  }
  // // fill with the annotation color, keeping only its RGB bits
fillColor = Color.getColor ("", color).getRGB ();
  // Setting the top byte and then masking with 0xffffff leaves only the low 24 RGB bits. For
  // example, 0xff336699 becomes 0x00336699.
  fillColor |= (0xff << 24); // // or in an alpha
  fillColor &= 0xffffff;
   
  // The field holds the box in scaled surface pixels for draw.
  bounds = Annotation.rectangleBetween (sx1, sy1, sx2, sy2);
  this.visible = true;
 }
 
} //EOF
