/*
 * Passes resize events to the toolbar's onComponentEvent only when the toolbar itself is the
 * source.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentResizeAdapter
    extends ComponentAdapter
{
    private final AnnotationToolBar t;

    public final void componentResized(ComponentEvent event)
    {
        if (event.getSource() == t)
            t.onComponentEvent(event);
    }

    ComponentResizeAdapter(AnnotationToolBar t)
    {
        this.t = t;
    }
}
