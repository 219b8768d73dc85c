package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

// // OvalAnnotation
// //
// // An Annotation object implimenting a simple oval.
// //
// 
public class OvalAnnotation extends
                      Annotation
{

 public boolean filled;    // true if oval is filled
 public int     fillColor; // fill color
 public int     lineWidth; // stroke width for oval's outline

 public OvalAnnotation ()
 {
  filled = false;
 }
 
 // // Draws the oval on the given drawing surface
 public final void draw (
               Graphics g, 
               double xScale, 
               double yScale, 
               int clipWidth, 
               int clipHeight, 
               float fontSize
              )
  {
   // Corners are scaled to surface pixels, and the cast truncates toward zero; for example, 7 *
   // 1.5 = 10.5 becomes 10.
   int sx1 = (int) (x1 * xScale);
   int sx2 = (int) (x2 * xScale);
   int sy1 = (int) (y1 * yScale);
   int sy2 = (int) (y2 * yScale);

   // Both corners must lie inside the clip, with edges counting as inside, or the oval is not
   // drawn at all.
   if (!this.contains (sx1, sy1, clipWidth, clipHeight))
   {
    return;
   }
   if (!this.contains (sx2, sy2, clipWidth, clipHeight))
   {
    return;    
   }
    
   Rectangle bounds = Annotation.rectangleBetween (sx1, sy1, sx2, sy2);
   
   // // account for oval's stroke width
   int sw = this.scale (lineWidth, fontSize);
   // A zero or negative stroke still draws a one-pixel outline.
   if (sw <= 1) sw = 1;  
   // With sw = 4 the box moves 2 left and up and grows by 4, so it widens by 2 on each side.
   bounds.x -= sw / 2; 
   bounds.y -= sw / 2;
   bounds.width += sw; 
   bounds.height += sw;  // // expand bounding box by stroke offset
   
   // // fill oval
   if (filled)
   {
    g.setColor (Color.getColor ("", fillColor));
    g.fillOval (bounds.x, bounds.y, bounds.width, bounds.height); 
   }
   
   // // create oval's outline
   g.setColor (Color.getColor ("", color));
   // Each pass draws one ring and then shrinks the box by a pixel per side. The four offset ovals
   // cover gaps between neighbouring rings. The last pass draws only the outer oval.
   for (int i = 0; i < sw; ++i)
   {
    g.drawOval (bounds.x, bounds.y, bounds.width, bounds.height);
    if (i + 1 < sw)
    {
     g.drawOval (bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
     g.drawOval (bounds.x + 1, bounds.y, bounds.width - 1, bounds.height - 1);
     g.drawOval (bounds.x, bounds.y + 1, bounds.width - 1, bounds.height - 1);
     g.drawOval (bounds.x + 1, bounds.y + 1, bounds.width - 1, bounds.height - 1);
     ++bounds.x; 
     ++bounds.y;
     bounds.width -= 2; 
     bounds.height -= 2;
    }
   }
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
  // This works on unscaled coordinates and half the line width, unlike draw.
  Rectangle bounds = Annotation.rectangleBetween (x1, y1, x2, y2);
  
  // account for oval's stroke width
  int sw = this.lineWidth / 2;
  if (sw <= 1) sw = 1; 
  
  bounds.x -= sw / 2; 
  bounds.y -= sw / 2;
  bounds.width += sw; 
  bounds.height += sw;  // // expand bounding box by stroke offset
  
  Font metaFont = new Font ("Arial", Font.BOLD, 10);
  Toolkit toolKit = Toolkit.getDefaultToolkit ();
  FontMetrics fontMetrics = toolKit.getFontMetrics (metaFont);
  // The label is right-aligned to the box's right edge, and its top sits on the box's bottom edge.
  textX = (bounds.x + bounds.width) - fontMetrics.stringWidth (this.truncatedText ());
  textY = bounds.y + bounds.height  ;
  textEndX = textX + fontMetrics.stringWidth (this.truncatedText ());
  textBottom = textY + fontMetrics.getHeight ();
  textAscent = fontMetrics.getAscent ();
 }
 
}//EOF
