/*
 * Abstract base for items tied to an Annotation: it holds the owning annotation, null after
 * construction, and a public priority starting at 1, while subclasses supply attach.
 */
package unnamed;

/*----------------------------------------------------------------------------*/
abstract class Element 
{
  Annotation            parent;
  public   int          priority = 1;

public Element()
{
  parent  = null;
} 
/*----------------------------------------------------------------------------*/
public final Annotation getParent()
{
  return parent;
}
/*----------------------------------------------------------------------------*/
public abstract       void  attach(Annotation annotation);
/*----------------------------------------------------------------------------*/
} //EndOf:["Element.java"]
