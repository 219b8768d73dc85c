/*
 * Passes resize events of its own BaseDialog to that dialog's handleResize, and ignores resize
 * events from any other component.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeForwarder extends ComponentAdapter {
    private final BaseDialog dialog;

    public final void componentResized(ComponentEvent event) {
        if (event.getSource() == dialog) {
            dialog.handleResize(event);
        }
    }

    ResizeForwarder(BaseDialog dialog) {
        this.dialog = dialog;
    }
}
