/*
 * Passes a window-closing event to the ImagePropertiesDialog it was built with, through
 * closeWindow, and ignores closing events from other windows.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseForwarder extends WindowAdapter {
    private final ImagePropertiesDialog window;

    public final void windowClosing(WindowEvent event) {
        if (event.getSource() == window) {
            window.closeWindow(event);
        }
    }

    WindowCloseForwarder(ImagePropertiesDialog window) {
        this.window = window;
    }
}
