/*
 * Groups annotations in a Vector together with a type, label, version and a set of margin and text
 * metrics. totalSpacing adds those metrics into one number. clone returns a copy whose list holds
 * clones of each annotation, so changing an annotation's fields through the copy does not alter
 * the originals.
 */
package unnamed;

import java.util.Vector;

public class AnnotationGroup
implements 
  java.lang.Cloneable
{

 public Vector annotations;
 public String type;
 public String label;
 public String version;
 public int marginTop;
 public int marginBottom;
 public int marginLeft;
 public int marginRight;
 public int spacing;
 public int indent;  
 public int gap;
 public int baselineX;
 public int textEndX;
 public int textY;
 public int textBottom;
 public int textAscent;

 public AnnotationGroup ()
 {
  type = "VM";
  label = "Default";
  version = "0";
  
  annotations = new Vector ();
 }
 
 public final int totalSpacing ()
 {
  // Sums all twelve metrics regardless of direction. Every field defaults to 0, so an unconfigured
  // group returns 0.
  return marginLeft
         + indent
         + marginRight
         + marginTop
         + marginBottom
         + gap
         + baselineX
         + spacing
         + textBottom
         + textEndX
         + textY
         + textAscent;
 }

 public final Object clone ()
 {
  AnnotationGroup dup = null;
  
  try
  {
   dup = (AnnotationGroup) super.clone ();
  }
  catch (CloneNotSupportedException exception)
  {
   System.out.println ("AnnotationGroup object could not be cloned");
  }
  dup.type = type;
  dup.label = label;
  dup.version = version;
  
  dup.marginTop = marginTop;
  dup.marginBottom = marginBottom;
  dup.marginLeft = marginLeft;
  dup.marginRight = marginRight;
  dup.spacing = spacing;
  dup.indent = indent;
  dup.gap = gap;
  dup.baselineX = baselineX;
  dup.textEndX = textEndX;
  dup.textY = textY;
  dup.textBottom = textBottom;
  dup.textAscent = textAscent;
  
  // // deep copy: each contained annotation is cloned as well
  dup.annotations = (Vector) annotations.clone ();
  // Every element must be an Annotation, or the cast throws ClassCastException.
  for (int i = 0; i < dup.annotations.size (); ++i)
   dup.annotations.setElementAt (((Annotation) dup.annotations.elementAt (i)).clone (), i);
  return dup;
 }
 
}
