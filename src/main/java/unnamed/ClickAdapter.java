/*
 * Forwards each mouse click on the component it listens to into the dialog's preview-click
 * handler.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickAdapter extends MouseAdapter {

	public final void mouseClicked(MouseEvent mouseevent) {
		handler.handlePreviewClick(mouseevent);
	}

	ClickAdapter(ColorSelectionDialog colorselectiondialog) {
		handler = colorselectiondialog;
	}

	private final ColorSelectionDialog handler;
}
