/*
 * Dialog that shows an image's pixel size, size in inches, resolution and color depth in a
 * ResolutionInfoCanvas above a single OK button. showImageInfo swaps in a fresh canvas filled with
 * strings read from an ImageRotator. Clicking OK, or pressing Enter or Escape on it, hides the
 * dialog. addNotify grows the window once by its insets, so the full 340x230 area stays free for
 * content.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

public class ImagePropertiesDialog
    extends Dialog
    implements ActionListener, KeyListener
{

    ResolutionInfoCanvas infoPanel;
    Panel buttonBar;
    Button okButton;
    public MessageBundle messages;

    boolean sizeAdjusted = false;

    public ImagePropertiesDialog(Frame f, MessageBundle messages)
    {
        super(f);

        infoPanel = new ResolutionInfoCanvas(this, this);
        this.messages = messages;

        setLayout(new BorderLayout());
        setResizable(false);

        setSize(340, 230);
        setTitle(this.messages.getMessage("DIALOG_ImageProperties", "Image Properties"));

        buttonBar = new Panel();

        // pad the label so the button gets a reasonable width
        String s = this.messages.getMessage("DIALOG_OK", "OK");
        // Adds four spaces on each side to widen the button, since the panel's default FlowLayout
        // sizes a button to its label.
        s = new StringBuffer("    ").append(s).append("    ").toString();

        okButton = new Button(s);
        buttonBar.add(okButton);
        buttonBar.setBackground(new Color(212, 208, 200));

        add("Center", infoPanel);
        add("South", buttonBar);

        okButton.addActionListener(this);
        okButton.addKeyListener(this);

        addWindowListener(new WindowCloseForwarder(this));
    }

    public final void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource().equals(okButton))
            setVisible(false);
    }

    public final void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            setVisible(false);
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            setVisible(false);
    }

    public final void keyReleased(KeyEvent e)
    {
    }

    public final void keyTyped(KeyEvent e)
    {
    }

    /**
     * Runs after the peer exists, when getInsets returns the real border sizes. The size taken
     * before super.addNotify grows by the insets, and each child moves by the top-left inset.
     * sizeAdjusted stops later addNotify calls from growing the window again. Example: top 23 and
     * left, bottom and right 4 turn 340x230 into 348x257.
     */
    public final void addNotify()
    {
        Dimension dimension = getSize();

        super.addNotify();
        if (sizeAdjusted)
            return;
        //the addNotify is called after the heavyweight resources have been created
        //it is here we can get the peer size from getInsets

        Insets insets = getInsets();

        setSize(insets.left + insets.right + dimension.width,
                insets.top + insets.bottom + dimension.height);

        //make sure all components are adjusted accordingly
        Component c[] = getComponents();
        for (int i = 0; i < c.length; i++)
        {
            Point point = c[i].getLocation();
            point.translate(insets.left, insets.top);
            c[i].setLocation(point);
        }
        sizeAdjusted = true;
    }

    /**
     * Centers over the parent without clamping, so a dialog larger than its parent starts above or
     * left of the parent's corner. Example: a parent at 0,0 sized 800x600 and a 348x257 dialog
     * give location 226, 171.
     */
    public final void setVisible(boolean b)
    {
        if (b)
        {
            Rectangle r = getParent().getBounds();
            Rectangle t = getBounds();
            int x = r.x;
            int y = r.y;
            x += (r.width - t.width) / 2;
            y += (r.height - t.height) / 2;

            setLocation(x, y);
        }
        super.setVisible(b);
    }

    final void closeWindow(WindowEvent evt)
    {
        this.dispose();
    }

    /**
     * Replaces the canvas rather than clearing it, so values from an earlier image never remain.
     * Adds seven strings in this order: height in pixels, height in inches, width in pixels, width
     * in inches, horizontal dpi, vertical dpi, then a color description.
     */
    public final void showImageInfo(ImageRotator ir)
    {
        remove(infoPanel);

        infoPanel = new ResolutionInfoCanvas(this, this);

        infoPanel.values.addElement(Integer.toString(ir.size.height));

        String s = Float.toString((float)ir.size.height / (float)ir.dpiY);

        // Inch values are cut to four characters, not rounded: 2200 pixels at 300 dpi gives
        // 7.333..., shown as 7.33, and 3700 at 300 dpi shows as 12.3.
        s = s.substring(0, (s.length() > 4 ? 4 : s.length()));

        infoPanel.values.addElement(s);
        infoPanel.values.addElement(Integer.toString(ir.size.width));

        s = Float.toString((float)ir.size.width / (float)ir.dpiX);
        s = s.substring(0, (s.length() > 4 ? 4 : s.length()));
        infoPanel.values.addElement(s);

        infoPanel.values.addElement(Integer.toString(ir.dpiX));
        infoPanel.values.addElement(Integer.toString(ir.dpiY));

        // One bit per pixel with a gray palette is described as black and white. Other gray
        // depths, and every non-gray image, show the bit count followed by a localized suffix that
        // begins with a space.
        if (ir.grayPalette)
        {
            //black and white image
            if (ir.bitsPerPixel == 1)
            {
                String message = messages.getMessage("DIALOG_BlackandWhiteImage","Black and White Image");
                infoPanel.values.addElement(message);
            }
            else
            {
                String message = messages.getMessage("DIALOG_BitsperPixelGrayImage"," Bits per Pixel, Gray Image");
                infoPanel.values.addElement(Integer.toString(ir.bitsPerPixel) + message);
            }
        }
        else
        {
            String message = messages.getMessage("DIALOG_BitsperPixelColoredImage"," Bits per Pixel, Colored Image");
            infoPanel.values.addElement(Integer.toString(ir.bitsPerPixel) + message);
        }

        add(infoPanel);

        infoPanel.repaint();
    }
}
