/*
 * Message box that wraps text into lines near 330 pixels wide, draws them itself, and offers OK,
 * Cancel, OK and Cancel, or Retry and Cancel buttons. The four-argument show removes newlines and
 * tabs and splits the text into messageLines. It then rebuilds the button panel, sizes the window
 * from the measured text, and shows the dialog modally. paint then draws those lines and places
 * the buttons inside the panel. Button labels come from the bundle, or from built-in English text
 * when no bundle was given.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.util.StringTokenizer;
import java.util.Vector;

public class MessageDialog
    extends BaseDialog
{
    private Panel buttonPanel = new Panel();
    private Font font;
    private int textWidth, lineHeight;
    private int lineCount;
    private int buttonMode;
    private MessageBundle messages;
    private Vector messageLines;

    public MessageDialog(Frame f, String title, boolean modal)
    {
        super(f, title, modal);
        setModal(false);
    }

    public MessageDialog(Frame f, String title, boolean modal, MessageBundle messages)
    {
        super(f, title, modal);
        this.messages = messages;
        setModal(false);
    }

    public final void show(String s, String title, int buttonType, Font f)
    {
        if (s == null) return;
        messageLines = new Vector();

        this.font = f;
        this.buttonMode = buttonType;

        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);

        setTitle(title);

        //strip any "\n" characters from the message
        int startPos = 0, length = 0;
        int pos = 0;

        String message = "";
        boolean hasNewLineCharacters = false;
        // Newlines are dropped rather than replaced, so the text on each side is joined directly:
        // "a\nb" becomes "ab". Tabs are removed the same way below.
        do
        {
            pos = s.indexOf("\n", startPos);
            if (pos != -1)
            {
                //found new line character...append the text before it
                message = message + s.substring(startPos, pos);
                startPos = pos + 1;
                hasNewLineCharacters = true;
            }
        }
        while (pos != -1);

        if (hasNewLineCharacters)
        {
            s = message + s.substring(startPos);
        }

        //strip tab characters the same way

        startPos = 0;
        length = 0;
        pos = 0;
        message = "";
        hasNewLineCharacters = false;
        do
        {
            pos = s.indexOf("\t", startPos);
            if (pos != -1)
            {
                //found tab character...append the text before it
                message = message + s.substring(startPos, pos);
                startPos = pos + 1;
                hasNewLineCharacters = true;
            }
        }
        while (pos != -1);

        if (hasNewLineCharacters)
        {
            s = message + s.substring(startPos);
        }

        textWidth = fm.stringWidth(s);
        lineHeight = fm.getHeight();

        // Only text wider than 330 pixels is wrapped; narrower text stays as one line, which paint
        // centers.
        if (textWidth > 330)
        {
            //if the string is too long need to separate it
            StringTokenizer st = new StringTokenizer(s, " ", true);


            // Spaces come back as their own tokens, so they are kept and measured like words. A
            // word that would push the line past 330 pixels closes the current line and starts the
            // next one. A word 330 pixels or wider on its own is cut between characters where the
            // running width reaches 330. Example: a line at 300 pixels followed by a 50-pixel word
            // emits the line and starts a new one at 50.
            String leftOverWord = "";
            while (st.hasMoreTokens())
            {
                //get a line
                String line = "";
                int size = 0;
                while (size < 330 && st.hasMoreTokens())
                {
                    String word = "";

                    line = line + leftOverWord;
                    size += fm.stringWidth(leftOverWord);
                    leftOverWord = "";

                    word = st.nextToken();
                    if (fm.stringWidth(word) >= 330 || size + fm.stringWidth(word) > 330)
                    {
                        //dont place as full string...see if it can be broken up
                        if (line.length() > 0)
                        {
                            //dont do if line is zero length
                            messageLines.addElement(line);
                            size = 0;
                            line = "";
                        }

                        String charString = "";
                        //make sure this word can be fit...or need to be broken up
                        for (int i = 0; i < word.length(); i++)
                        {
                            char c = word.charAt(i);
                            charString = charString + c;

                            size += fm.charWidth(c);
                            // On the word's last character, a partial piece stays in line instead
                            // of being emitted, so following words can join it.
                            if (size >= 330 || i == word.length() - 1)
                            {
                                //reached the end of the string..check size first
                                if (size >= 330)
                                {
                                    line = line + charString;
                                    messageLines.addElement(line);
                                    line = "";
                                    size = 0;
                                    charString = "";
                                }
                                else
                                {
                                    line = line + charString;
                                    charString = "";
                                }
                            }
                        }
                        continue;
                    }
                    else
                    {
                        size += fm.stringWidth(word);

                        //check the size to ensure that the word does not push the line past 330
                        if (size > 330)
                        {
                            leftOverWord = word;
                        }
                        else
                        {
                            line = line + word;
                        }
                    }
                }
                // Emits the line still being built when the inner loop stops, whether by width or
                // by running out of tokens, unless it is empty.
                if (line.length() > 0) messageLines.addElement(line);
            }
        }

        else
        {
            messageLines.addElement(s);
        }
        lineCount = messageLines.size();

        setResizable(false);

        // The same dialog can be shown again with new text, so old components and buttons are
        // removed before new ones are added.
        removeAll();
        buttonPanel.removeAll();
        addButtons();
        resizeWindow();
        setLayout(new BorderLayout());

        //force a paint
        repaint();
        invalidate();
        doLayout();

        add("South", buttonPanel);

        // Both constructors leave the dialog non-modal; modality is switched on here, so
        // setVisible blocks the caller until the dialog is hidden.
        setModal(true);
        setVisible(true);
        validate();
    }

    /**
     * Uses the title Warning, a 12-point plain Dialog font and only an OK button; a null message
     * is ignored.
     */
    public final void show(String message)
    {
        if (message == null) return;
        font = new Font("Dialog", Font.PLAIN, 12);
        this.show(message, "Warning", 1, font);
    }

    public final void show(String message, String title)
    {
        if (message == null) return;
        font = new Font("Dialog", Font.PLAIN, 12);
        this.show(message, title, 1, font);
    }

    public final void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Draws text with baselines from y 50 downward. A single unwrapped line is centered; wrapped
     * lines share a left edge that centers a 330-pixel column, and each steps down by lineHeight +
     * 5. Buttons are placed in buttonPanel coordinates, centered on the dialog width. Example:
     * width 360 puts wrapped text at x 15 and a lone OK at x 155.
     */
    public final void paint(Graphics g)
    {
        setBackground(new Color(212, 208, 200));
        buttonPanel.setBackground(new Color(212, 208, 200));

        g.setFont(font);
        g.setColor(SystemColor.textText);

        //buttons have already been drawn, just
        //draw text and position the buttons
        Dimension d = getSize();
        int stringWidth;
        int yPos = 50;

        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);

        if (lineCount == 1 && textWidth <= 330)
        {
            stringWidth = fm.stringWidth(((String)messageLines.firstElement()).toString());
            g.drawString((String)messageLines.firstElement(), (d.width - stringWidth) / 2, yPos);
        }
        if (lineCount > 1)
        {
            for (int i = 0; i < lineCount; i++)
            {
                g.drawString((String)messageLines.elementAt(i), (d.width - 330) / 2, yPos);
                yPos = yPos + lineHeight + 5;
            }
        }
        switch (buttonMode)
        {
            case 1: // OK only
                okButton.setBounds(d.width / 2 - 25, 5, 50, 22);
                break;

            case 2: // Cancel only
                cancelButton.setBounds(d.width / 2 - 25, 5, 50, 22);
                break;

            // Both two-button modes share one layout, because mode 4 reuses okButton labelled
            // Retry. RightToLeft puts Cancel on the left.
            case 3: // OK and Cancel
            case 4: // Retry and Cancel
                String alignment = messageOrDefault("DIALOG_Alignment", "LeftToRight");
                if (alignment.equalsIgnoreCase("RightToLeft"))
                {
                    cancelButton.setBounds(d.width / 2 - 80, 5, 60, 22);
                    okButton.setBounds(d.width / 2 + 30, 5, 60, 22);
                }
                else
                {
                    okButton.setBounds(d.width / 2 - 80, 5, 60, 22);
                    cancelButton.setBounds(d.width / 2 + 30, 5, 60, 22);
                }
                break;

        }//end of switch
    }

    protected final void finalize()
    {
        buttonPanel = null;
        messageLines = null;
        font = null;
    }

    /**
     * A mode other than 1 to 4 adds no buttons, leaving the panel empty.
     */
    private final void addButtons()
    {
        String s;
        switch (buttonMode)
        {
            case 4: // Retry and Cancel
                s = messageOrDefault("DIALOG_Cancel", "Cancel");
                String s1 = messageOrDefault("DIALOG_Retry", "Retry");
                okButton.setLabel(s1);
                buttonPanel.add(okButton);
                cancelButton.setLabel(s);
                buttonPanel.add(cancelButton);
                break;

            case 3: // OK and Cancel
                s = messageOrDefault("DIALOG_OK", "OK");
                s1 = messageOrDefault("DIALOG_Cancel", "Cancel");
                okButton.setLabel(s);
                buttonPanel.add(okButton);
                cancelButton.setLabel(s1);
                buttonPanel.add(cancelButton);
                break;

            case 1: // OK only
                s = messageOrDefault("DIALOG_OK", "OK");
                okButton.setLabel(s);
                buttonPanel.add(okButton);
                break;

            case 2: // Cancel only
                s = messageOrDefault("DIALOG_Cancel", "Cancel");
                cancelButton.setLabel(s);
                buttonPanel.add(cancelButton);
                break;

            default:
                return;
        }
    }

    private String messageOrDefault(String key, String fallback)
    {
        return (messages == null) ? fallback : messages.getMessage(key, fallback);
    }

    /**
     * Sizes the window around the text plus the current insets. Wrapped text gets width 360 and
     * height 50 + lineCount * (lineHeight + 5). A single line under 80 pixels gets width 140, a
     * longer one textWidth + 80, both with height 70. Example: three lines at lineHeight 15 need
     * 110 plus insets.
     */
    private final void resizeWindow()
    {
        Insets insets = getInsets();

        //Apple VMs get extra height

        int macFix = 0;
        // A java.vendor containing Apple adds 50 pixels of height. A missing property or a
        // SecurityException is caught and adds nothing.
        try
        {
            String vendor = System.getProperty("java.vendor");
            if (vendor.indexOf("Apple") != -1) macFix = 50;
        }
        catch (Exception e)
        {
        }


        if (lineCount > 1)
        {
            //multi-line messages
            setSize(insets.left + insets.right + 360, insets.top + insets.bottom + 50 + (lineCount * (lineHeight + 5)) + macFix);
        }
        else if (textWidth < 80)
        {
            setSize(insets.left + insets.right + 80 + 60,
                    insets.top + insets.bottom + 70 + macFix);
        }
        else
        {
            setSize(insets.left + insets.right + textWidth + 80,
                    insets.top + insets.bottom + 70 + macFix);
        }
    }

}
