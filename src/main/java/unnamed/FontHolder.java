/*
 * Element that stores a Font with a style and size, and links to an Annotation through the
 * inherited parent field.
 */
package unnamed;

import java.awt.Font;

class FontHolder 
 extends 
  Element
  {
   
   public Font font;
   public int style, size;
   
   public final void attach (Annotation onObject)
   {  
    parent = onObject;
   }
   
   public final void setFont (Font atFont, int stylist, int sized)
   {
    font = atFont;
    style = stylist;
    size = sized;
   }  
   
  }//EOF
