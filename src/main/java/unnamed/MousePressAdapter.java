/*
 * Passes mouse presses to the toolbar's onMouseEvent only when the toolbar itself is the source.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MousePressAdapter
    extends MouseAdapter
{
    private final AnnotationToolBar t;

    public final void mousePressed(MouseEvent event)
    {
        if (event.getSource() == t)
            t.onMouseEvent(event);
    }

    MousePressAdapter(AnnotationToolBar t)
    {
        this.t = t;
    }

}
