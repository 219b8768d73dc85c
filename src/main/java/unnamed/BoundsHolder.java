/*
 * Element that stores four edge coordinates and two flags, and links to an Annotation through the
 * inherited parent field.
 */
package unnamed;

class BoundsHolder
 extends
  Element
  {
   
   public boolean enabled;
   public boolean active;
   
   public int left; 
   public int top; 
   public int right; 
   public int bottom;
   
   public final void attach (Annotation onObject)
   {
    parent = onObject;
   }
   
   public final void setBounds (int l, int t, int r, int b)
   {
    left = l; 
    top = t; 
    right = r;
    bottom = b; 
   }
  
  }//EOF
