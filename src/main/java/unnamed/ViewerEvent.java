/*
 * Bundles one viewer input event with the view state at the moment it happened. It holds the
 * mouse, key and focus events, each paired with an int state, plus the view and image sizes, the
 * scroll position and two scale factors. The constructor assigns every public field. Getters cover
 * the mouse pair, the sizes, the scroll position and the scales, and the key and focus values are
 * read from their fields.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

public class ViewerEvent extends EventObject
{

    public MouseEvent mouseEvent;
    public KeyEvent keyEvent;
    public FocusEvent focusEvent;
    public int mouseState;
    public int keyState;
    public int focusState;
    public Dimension viewSize;
    public Dimension imageSize;
    public Point scrollPosition;
    public double scaleX;
    public double scaleY;

    /**
     * Arguments come in pairs of an event then its state, followed by view size, image size,
     * scroll position, scaleX and scaleY. The source obj goes to EventObject, which rejects null
     * with IllegalArgumentException.
     */
    public ViewerEvent(Object obj, MouseEvent mouseevent, int i, KeyEvent keyevent, int j, FocusEvent focusevent, int k, Dimension dimension, Dimension dimension1, Point point, double d, 
            double d1)
    {
        super(obj);
        mouseEvent = mouseevent;
        mouseState = i;
        keyEvent = keyevent;
        keyState = j;
        focusEvent = focusevent;
        focusState = k;
        viewSize = dimension;
        imageSize = dimension1;
        scrollPosition = point;
        scaleX = d;
        scaleY = d1;
    }

    public final MouseEvent getMouseEvent()
    {
        return mouseEvent;
    }

    public final int getMouseState()
    {
        return mouseState;
    }

    public final Dimension getViewSize()
    {
        return viewSize;
    }

    public final Dimension getImageSize()
    {
        return imageSize;
    }

    public final Point getScrollPosition()
    {
        return scrollPosition;
    }

    public final double getScaleX()
    {
        return scaleX;
    }

    public final double getScaleY()
    {
        return scaleY;
    }
}
