/*
 * Draws a beveled rectangular border inside an AWT panel, with an optional small caption. The
 * setters only store colours, thickness and insets, and paint reads them on every repaint. The top
 * and left strips are drawn in lightColor, then the bottom and right strips in darkColor.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;

public class  BevelPanel  extends Panel
{
    /**
     * The defaults match setInverted(true): black top-left, white bottom-right.
     */
    private Color lightColor = Color.black;
    private Color darkColor = Color.white;
    private int borderWidth = 1;
    private int top;
    private int left;
    private int bottom;
    private int right;
    private String caption;

    public BevelPanel()
    {
    }

    public BevelPanel(String s)
    {
        caption = s;
    }

    public final void setColors(Color color, Color color1)
    {
        lightColor = color;
        darkColor = color1;
    }

    public final void setBorderWidth(int i)
    {
        borderWidth = i;
    }

    /**
     * Argument order is top, bottom, right, left, not the clockwise order used by java.awt.Insets.
     */
    public final void setInsets(int t, int b, int r, int l)
    {
        top = t;
        bottom = b;
        right = r;
        left = l;
    }

    public final void setInverted(boolean flag)
    {
        if(flag){
            lightColor = Color.black;
            darkColor = Color.white;
        }
        else{
            lightColor = Color.white;
            darkColor = Color.black;
        }
        repaint();
    }

    public final void paint(Graphics graphics){

        int x2 = getBounds().width - 1;
        int y2 = getBounds().height - 1;
        graphics.setColor(lightColor);

        for(int i = 0; i < borderWidth; i++)
        {
            graphics.drawLine(left, top + i, x2 - right, top + i);
            graphics.drawLine(left + i, top, left + i, y2 - bottom);
        }

        graphics.setColor(darkColor);
        // Dark strips start borderWidth pixels in from the left and top, so the light strips stay
        // visible at the top-right and bottom-left corners; with borderWidth 2 and left 0 the
        // bottom strip begins at x = 2.
        for(int j = 0; j < borderWidth; j++)
        {
            graphics.drawLine(left + borderWidth, (y2 - bottom) - j, x2 - right, (y2 - bottom) - j);
            graphics.drawLine((x2 - right) - j, top + borderWidth, (x2 - right) - j, y2 - bottom);
        }

        if(caption != null)
        {
            graphics.setFont(new Font("Dialog", 0, 8));
            graphics.drawString(caption, 5, 2);
        }
    }

    public final void update(Graphics graphics)
    {
        paint(graphics);
    }
}
