/*
 * Defines the shared state and geometry helpers for drawable annotations: two corner points, a
 * color, label text, label layout results and edit flags. Subclasses such as OvalAnnotation and
 * RectangleAnnotation implement layoutText, which fills the text position fields. They also
 * implement draw, which scales the corners by xScale and yScale, tests them with contains and
 * orders them with rectangleBetween. clampTo shifts an annotation inside a limit once, guarded by
 * the clipped flag.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Date;

public abstract class Annotation
implements 
  java.lang.Cloneable
{
 public Date timestamp;
 public int index;
 public String  label;
 public String  prefix; 
 public String  comment;
 public String  text;
 /**
  * Corner points in unscaled units; either corner may hold the larger value, since
  * rectangleBetween orders them.
  */
 public int x1;
 public int x2;
 public int y1;
 public int y2;
 public int color;
 public int layer;
 
 /**
  * Label layout output from layoutText: textX and textEndX bound the truncated label horizontally,
  * textY is its top and textBottom adds the font height.
  */
 public int textX;
 
 public int textEndX;
 public int textY;
 public int textBottom;
 public int textAscent;
 public boolean dirty;
 public boolean selected;
 public boolean clipped;
 public boolean readOnly;
 public boolean locked;
 
 public boolean hidden;
 
 
 // // Constructs and configures a new Annotation object
 public Annotation ()
  {
   prefix = "VM";
   selected = false;
   clipped = false;
   

   readOnly = false;
   locked = false;
   hidden = false;
   


  }
  
// ----------------------------------------------------------------------------

 // // scales an integer value to a magnitude appropriate for the given 
 // // zoom factor 
 public final int scale (int value, float fontSize)
 {
  // Rounds by adding 0.5 before the int cast: a value of 3 at a font size of 1.5 gives 4.5 + 0.5 =
  // 5. Negative products truncate toward zero instead.
  return (int) (value * fontSize + 0.5f);
 }

// ----------------------------------------------------------------------------

 // // returns true if the given point is within the specified rectangular clip
 // // region
 public final boolean contains (int x, int y, int clipW, int clipH)
 {
  // Edges are inclusive, so the point (clipW, clipH) itself counts as inside.
  if ( (x < 0) || (x > clipW) )
   return false;
  if ( (y < 0) || (y > clipH) )
   return false;
  else
   return true;
 }
  
// ----------------------------------------------------------------------------
// // Annotation::rectangleBetween
// //
// // Returns a Rectangle covering the region defined by the two
// // given points. The sign of the resulting rectangle's width and height are
// // always positive. 
// //
 public static final Rectangle rectangleBetween (int x1, int y1, int x2, int y2)
 {
  Rectangle temp = new Rectangle ();
  
  // Equal coordinates match the first branch that fits and give a zero width or height. For
  // example, (10,20)-(4,5) reaches the last branch: x=4, y=5, width 6, height 15.
  if ( (x1 <= x2) && (y1 <= y2) )
  {
   temp.x = x1;
   temp.y = y1;
   temp.width = x2 - x1;
   temp.height = y2 - y1;
   return temp;
  }
  if ( (x1 <= x2) && (y1 >= y2) )
  {
   temp.x = x1;
   temp.y = y2;
   temp.width = x2 - x1;
   temp.height = y1 - y2;
   return temp;
  }
  if ( (x1 >= x2) && (y1 <= y2) )
  {
   temp.x = x2;
   temp.y = y1;
   temp.width = x1 - x2;
   temp.height = y2 - y1;
   return temp;
  }
  else
  {
   temp.x = x2;
   temp.y = y2;
   temp.width = x1 - x2;
   temp.height = y1 - y2;
   return temp;
  }
 }

// -----------------------------------------------------------------------------

 // // Forces the annotation to the clipping region
 public final void clampTo (int mx, int my)
 {
  // Runs at most once until clipped is cleared; clipped is set even when nothing moved.
  if (clipped)
   return;

  if (x2 > mx)
  {
   // Shifts both x values by the overshoot so the width is kept: x1=50, x2=120 and mx=100 give
   // delta 20, then x1=30 and x2=100.
   int delta = x2 - mx;
   x2 -= delta;
   x1 -= delta;
  }

  if (y2 > my)
  {
   int delta = y2 - my;
   y2 -= delta;
   y1 -= delta;
  }
  clipped = true;
 }
 
// ----------------------------------------------------------------------------
// // abstract method that must be overriden to provide necessary drawing 
// // functionality
 public abstract void draw (
               Graphics g, 
               double xScale, 
               double yScale, 
               int clipWidth, 
               int clipHeight, 
               float fontSize
              );
 public abstract void layoutText (
               double xScale, 
               double yScale, 
               int clipWidth, 
               int clipHeight, 
               float fontSize
              );

// ----------------------------------------------------------------------------

 public final Object clone ()
 {
  Annotation dup = null;
  
  try
  {
   dup = (Annotation) super.clone ();
  }
  catch (CloneNotSupportedException cne)
  { 
   System.out.println ("Annotation cloning failure...");
  }
  
  dup.x1 = this.x1;
  dup.x2 = this.x2;
  dup.y1 = this.y1;
  dup.y2 = this.y2;
  dup.color = this.color;
  dup.index = this.index;
  dup.label = this.label;
  dup.comment = this.comment;
  dup.text = this.text;
  dup.prefix = this.prefix;
  dup.selected = this.selected;
  dup.timestamp = this.timestamp;
  dup.locked = this.locked;
  dup.readOnly = this.readOnly;
  dup.hidden = this.hidden;
  dup.layer = this.layer;

  return dup;
 }//clone

 public final String truncatedText ()
 {
  if (text == null)
   return "";

  String truncated = null;
  // Texts over 13 characters become their first 9 plus "...", so 20 characters yield 12. Texts of
  // up to 13 characters are returned unchanged.
  if (text.length() > 13)
   truncated = text.substring(0, 9) + "...";
  else
   truncated = text; 
  return truncated;
 }
   
}//EOF
