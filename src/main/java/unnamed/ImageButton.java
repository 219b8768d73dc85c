/*
 * Canvas button face of fixed 24x22 size that draws its icon inside a 3-D border, raised when
 * enabled and sunken when disabled. Mouse input goes to the ImageButton2 passed as panel, which is
 * registered as the mouse listener.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

class ImageButton
    extends Canvas
{
    Image icon;
    boolean enabled;
    private final ImageButton2 annotationToolBar;

    public ImageButton(ImageButton2 t, ImageButton2 panel, Image i)
    {
        annotationToolBar = t;

        enabled = true;
        icon = i;

        setBounds(0, 0, 24, 22);
        addMouseListener(panel);
    }

    public final void setEnabled(boolean b)
    {
        enabled = b;
        repaint();
    }

    /**
     * Forces the 24x22 bounds on every paint. Any exception while drawing ends the paint silently,
     * leaving whatever was already drawn.
     */
    public final void paint(Graphics g)
    {
        try
        {
            setBounds(0, 0, 24, 22);

            // raised 3-D border when enabled, sunken when disabled
            if (enabled)
            {
                g.setColor(new Color(212, 208, 200));
                g.draw3DRect(0, 0, 23, 21, true);
                g.drawImage(icon, 1, 1, 22, 20, getParent());
            }
            else
            {
                g.setColor(new Color(212, 208, 200));
                g.draw3DRect(0, 0, 23, 21, false);
                g.drawImage(icon, 1, 1, 22, 20, getParent());
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    public final void update(Graphics g)
    {
        paint(g);
    }
}
