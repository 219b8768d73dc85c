/*
 * Element that stores one x, y point and links to an Annotation through parent.
 */
package unnamed;

class PointHolder
 extends
  Element
  {
   
   public int x, y;
   
   public final void attach (Annotation onObject)
   {  
    parent = onObject;
   }
   
   public final void setPoint (int atX, int atY)
   {
    y = atY;
    x = atX;
   }
   
  }//EOF
