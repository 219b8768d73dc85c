/*
 * Collects a custom zoom percentage from a text field and reports it as a double. The constructor
 * installs a null layout, so paint places the label, field and the OK and Cancel buttons inherited
 * from BaseDialog at fixed coordinates. While typing, textValueChanged clears any text that does
 * not parse as a number. OK and Enter share one validation and error dialog, while Cancel and
 * Escape close without checking. Once setVisible(true) returns, BaseDialog.confirmed and
 * getZoomValue give the outcome.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.TextListener;

/**
 * Modal dialog that asks for a custom zoom percentage. OK or Enter closes it only when
 * validateZoom accepts the text. The outcome goes into the static BaseDialog.confirmed, which every
 * BaseDialog shares.
 */
public class  ZoomDialog  extends BaseDialog implements TextListener
{
    private MessageBundle messages;
    private java.awt.Label zoomLabel = new java.awt.Label();
    private java.awt.TextField valueField = new java.awt.TextField();
    private java.awt.Frame owner;
    /**
     * Stops repeated Enter presses from validating again until a key other than Enter or Escape is
     * pressed.
     */
    private boolean enterPressed = false;

    /**
     * Bounds are reapplied on every paint because the null layout never positions the components.
     */
    public final void paint(java.awt.Graphics graphics)
    {
        zoomLabel.setBounds(40, 50, 50, 20);
        valueField.setBounds(100, 50, 80, 20);

        String alignment = messages.getMessage("DIALOG_Alignment", "LeftToRight");
        if(alignment.equalsIgnoreCase("RightToLeft"))
        {
            //Right-to-left layouts swap the positions of the two buttons
            ((BaseDialog) this).cancelButton.setBounds(52, 90, 50, 22);
            ((BaseDialog) this).okButton.setBounds(122, 90, 50, 22);
        }
        else
        {
            ((BaseDialog) this).okButton.setBounds(52, 90, 50, 22);
            ((BaseDialog) this).cancelButton.setBounds(122, 90, 50, 22);
        }
    }

    public final void update(java.awt.Graphics graphics)
    {
        paint(graphics);
    }

    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        if(e.getSource() == ((BaseDialog) this).okButton)
        {
            int val = validateZoom();
            // validateZoom returns 0 on failure; the modal error window shows and this dialog
            // stays open.
            if(val == 0)
            {
                //Display the error message
                MessageDialog errorWindow = new MessageDialog(owner, messages.getMessage("DIALOG_Title_imageview", "ImageView"), true, messages);
                errorWindow.setModal(true);
                errorWindow.show(messages.getMessage("ERROR_entervalidcustomzoompercentagevalue", "Enter zoom percentage value between 1% to 1600%"), messages.getMessage("DIALOG_Title_imageview", "ImageView"));
            }
            else
            {
                BaseDialog.confirmed = true;
                setVisible(false);
            }

        }
        else
        if(e.getSource() == ((BaseDialog) this).cancelButton)
        {
            BaseDialog.confirmed = false;
            setVisible(false);
        }
        // Focus returns to the text field after either button.
        valueField.requestFocus();
    }

    public final void setVisible(boolean val)
    {
        if(val)
        {
            java.awt.Rectangle parentRect = getParent().getBounds();
            java.awt.Rectangle thisRect = getBounds();
            int x = parentRect.x;
            int y = parentRect.y;
            // A 220×120 dialog over an 800×600 parent at (0,0) is centred, then moved 10 pixels
            // right and down, landing at (300,250).
            if(parentRect.width > thisRect.width)
                x += (parentRect.width - thisRect.width) / 2;
            if(parentRect.height > thisRect.height)
                y += (parentRect.height - thisRect.height) / 2;
            x += 10;
            y += 10;
            setLocation(x, y);
            setTitle(messages.getMessage("DIALOG_CustomZoom", "Custom Zoom"));
            zoomLabel.setText(messages.getMessage("DIALOG_ZoomTo", "Zoom To"));
            zoomLabel.setAlignment(1);

        }
        // Showing a modal dialog blocks here until it is hidden, so the focus request after it
        // runs once the dialog closes.
        super.setVisible(val);
        valueField.requestFocus();
    }

    /**
     * Parses the trimmed text, so " 150 " gives 150.0, and empty or non-numeric text gives 0.0; no
     * range check is made here.
     */
    public final double getZoomValue()
    {
        double value = 0.0D;
        try
        {
            String zoomValue = valueField.getText();
            zoomValue = zoomValue.trim();
            Double doubleValue = new Double(zoomValue);
            value = doubleValue.doubleValue();
        }
        catch(Exception ex)
        {
            value = 0.0D;
            return value;
        }

        return value;
    }

    public final void setZoomValue(double val)
    {
        try
        {
            Double doubleValue = new Double(val);
            String strValue = doubleValue.toString();
            // Pads and then cuts to four decimals, truncating rather than rounding: 150.0 gives
            // "150.0000" and 33.333333 gives "33.3333".
            if(strValue.indexOf('.') != -1)
            {
                strValue = strValue + "0000";
                strValue = strValue.substring(0, strValue.indexOf('.') + 5);
            }
            valueField.setText(strValue);
            return;
        }
        catch(Exception ex)
        {
            valueField.setText("");
            return;
        }
    }

    public final void keyPressed(java.awt.event.KeyEvent keyEvent)
    {

        // Key code 10 is Enter and 27 is Escape.
        if(keyEvent.getKeyCode() == 10)
        {
            if(enterPressed)
            {
                return;
            }
            enterPressed = true;

            int val = validateZoom();
            if(val == 0)
            {
                //Display the error message
                MessageDialog errorWindow = new MessageDialog(owner, messages.getMessage("DIALOG_Title_imageview", "ImageView"), true, messages);
                errorWindow.setModal(true);
                errorWindow.show(messages.getMessage("ERROR_entervalidcustomzoompercentagevalue", "Enter zoom percentage value between 1% to 1600%"), messages.getMessage("DIALOG_Title_imageview", "ImageView"));
            }
            else
            {
                BaseDialog.confirmed = true;
                setVisible(false);
            }
        }
        else
        if(keyEvent.getKeyCode() == 27)
        {
            BaseDialog.confirmed = false;
            setVisible(false);
        }
        else
        {
            enterPressed = false;
        }
        valueField.requestFocus();
    }

    public final void textValueChanged(java.awt.event.TextEvent textEvent)
    {
        String m = valueField.getText();
        try
        {
            if(m == null || m.equals(""))
            {
                return;
            }
            // Text of 12 or more characters is cut to 12, but the parse below still uses the uncut
            // string.
            if(m.length() > 11)
            {
                valueField.setText(m.substring(0, 12));
            }
            // The parsed value is discarded; the call only tests that the text is a number, and
            // any failure clears the field.
            Float d = Float.valueOf(m);
            float f = d.floatValue();
            return;
        }
        catch(Exception ex)
        {
            valueField.setText("");
        }
    }

    private final int validateZoom()
    {

        String value = valueField.getText();
        if(value == null || value.equalsIgnoreCase(""))
        {
            return 0;
        }
        try
        {
            Double aDouble = new Double(value);
            double d = aDouble.doubleValue();
            // Accepts 1 to 1600 inclusive, returning 1; empty, unparseable or out-of-range text
            // returns 0.
            if(d < 1.0D || d > 1600D)
                return 0;

            return 1;
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    public ZoomDialog(java.awt.Frame owner, MessageBundle messageBundle)
    {
        super(owner);
        this.owner = owner;
        messages = messageBundle;
        // With no layout manager, positioning is left entirely to paint.
        setLayout(null);
        setSize(220, 120);
        setModal(true);
        setResizable(false);
        setBackground(new Color(212, 208, 200));
        setForeground(java.awt.Color.black);
        String msg = messages.getMessage("DIALOG_OK", "OK");
        msg = "     " + msg + "     ";
        ((BaseDialog) this).okButton.setLabel(msg);
        msg = messages.getMessage("DIALOG_Cancel", "Cancel");
        msg = "  " + msg + "  ";
        ((BaseDialog) this).cancelButton.setLabel(msg);
        valueField.addKeyListener(this);
        valueField.addTextListener(this);
        valueField.setEditable(true);
        add(zoomLabel);
        add(valueField);
        add(((BaseDialog) this).okButton);
        add(((BaseDialog) this).cancelButton);
        repaint();
        invalidate();
        doLayout();
        validate();
    }
}
