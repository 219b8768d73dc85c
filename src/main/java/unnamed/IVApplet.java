/*
 * Applet class that takes all its behavior unchanged from EditableAnnotationApplet.
 */
package unnamed;

import com.garlevel.applet.AnnotationBase.EditableAnnotationApplet;

public
class IVApplet extends EditableAnnotationApplet
{
}
