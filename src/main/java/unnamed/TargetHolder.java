/*
 * Element that only links itself to an Annotation through parent.
 */
package unnamed;

class TargetHolder
 extends
  Element
  {
   
   public final void attach (Annotation onObject)
   {
    parent = onObject;
   }
   
  }//EOF
