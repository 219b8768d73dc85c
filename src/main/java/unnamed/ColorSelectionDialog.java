/*
 * Color picker that paints a 400x320 hue gradient and a row of 16 standard-color swatches, and
 * shows the chosen color as the background of a preview panel. The constructor builds the panels,
 * labels the inherited OK and Cancel buttons and renders the gradient into an image. The first
 * paint then places every component once, using the window insets. Mouse clicks on the dialog and
 * on each swatch share one click adapter, and handlePreviewClick turns a click into a preview
 * color. Callers read the result with getPreviewColor, which answers null unless the dialog was
 * confirmed.
 */
package unnamed;

import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;

public class ColorSelectionDialog
    extends BaseDialog
    implements ItemListener
{
    /**
     * Holds one swatch per entry of systemColors, so index i in both arrays is the same color;
     * handlePreviewClick relies on this when it matches a clicked swatch.
     */
    private BevelPanel[] colorSwatches = new BevelPanel[16];
    private Panel previewPanel = new Panel();

    private BevelPanel standardPanel = new BevelPanel(null);
    private BevelPanel lineWidthPanel = new BevelPanel();
    private BevelPanel widthPanelSpacer = new BevelPanel();
    private BevelPanel widthPanelAlign = new BevelPanel();

    private CheckboxGroup widthGroup = new CheckboxGroup();
    private Choice lineWidthChoice = new Choice();

    //standard color palette
    private Color[] systemColors = new Color[16];

    private Image gradientImage;

    private Color currentColor = Color.red;

    private ClickAdapter clickAdapter = new ClickAdapter(this);
    /**
     * Set after the first paint, so component bounds are computed only once, when the insets are
     * known.
     */
    private boolean laidOut = false;
    private MessageBundle messages;
    /**
     * Read from the bundle in the constructor. The value RightToLeft, matched ignoring case, swaps
     * the OK and Cancel positions in paint; any other value keeps OK on the left.
     */
    String alignment = "LeftToRight";

    public ColorSelectionDialog(Frame f, boolean modal, MessageBundle messages)
    {
        this(f, messages);
        setModal(modal);
    }

    public ColorSelectionDialog(Frame f, MessageBundle messages)
    {
        super(f);
        this.messages = messages;
        setResizable(false);
        setLayout(null);
        setSize(465, 425);

        setBackground(new Color(212, 208, 200));
        setTitle(this.messages.getMessage("DIALOG_ColorSelectionDialog", "Color Selection Dialog"));

        buildLineWidthPanel(400, 32);
        buildStandardPanel();
        add(standardPanel);
        add(previewPanel);

        String s = this.messages.getMessage("DIALOG_OK", "OK");
        String s1 = this.messages.getMessage("DIALOG_Cancel", "Cancel");
        super.okButton.setLabel(s);
        super.cancelButton.setLabel(s1);

        // buttons are placed in paint according to this alignment
        alignment = this.messages.getMessage("DIALOG_Alignment", "LeftToRight");

        add(super.okButton);
        add(super.cancelButton);

        // build the hue/brightness/saturation gradient image
        int hsbset[] = new int[400 * 320];
        // Pixels are filled row by row, so index i equals j * 400 + k, and hue runs left to right
        // as k / 400. Rows 0 to 159 keep saturation at 1 and raise brightness from 0 at the top,
        // so row 80 is half bright. Rows 160 to 319 keep brightness at 1 and lower saturation from
        // 1, so row 240 is half saturated.
        for (int i = 0, j = 0; j < 320; j++)
            for (int k = 0; k < 400; k++)
            {
                float f1 = 0.0F;
                float f2 = 0.0F;
                float f3 = 0.0F;
                float h = (float)k / 400F;

                if (j < 160)
                    hsbset[i++] = Color.HSBtoRGB(h, 1.0F, (float)j / 160F);
                else
                    hsbset[i++] = Color.HSBtoRGB(h, 1.0F - (float)(j - 160) / 160F, 1.0F);
            }
        gradientImage = createImage(new MemoryImageSource(400, 320, hsbset, 0, 400));

        addMouseListener(clickAdapter);

        repaint();
    }

    /**
     * Builds a label above a Choice offering widths 1 to 5. One GridBagConstraints object is
     * changed between components; GridBagLayout.setConstraints keeps its own copy, so later
     * changes do not alter components already added.
     */
    private final void buildLineWidthPanel(int width, int height)
    {
        Label lineWidthLabel;
        GridBagLayout layout = new GridBagLayout();

        GridBagConstraints gbc = new GridBagConstraints();
        lineWidthPanel.setBorderWidth(2);
        lineWidthPanel.setSize(width, height);
        lineWidthPanel.setInverted(false);
        lineWidthPanel.setInsets(2, 0, 2, 2);
        lineWidthPanel.setColors(Color.black, Color.black);
        lineWidthPanel.setLayout(layout);

        //we will leave this open ended (i.e. can set bounds later)
        gbc.gridheight = 2;
        gbc.weighty = 1.0;

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.insets.left = 15;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        lineWidthLabel = new Label("Line Width", Label.CENTER);
        lineWidthLabel.setFont(new Font("Arial", Font.PLAIN, 10));

        layout.setConstraints(lineWidthLabel, gbc);
        lineWidthPanel.add(lineWidthLabel, gbc);

        //add the choice option

        lineWidthChoice = new Choice();

        lineWidthChoice.addItemListener(this);
        lineWidthChoice.addItem("1");
        lineWidthChoice.addItem("2");
        lineWidthChoice.addItem("3");
        lineWidthChoice.addItem("4");
        lineWidthChoice.addItem("5");

        gbc.weighty = 0.0;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.insets.left = 180;

        layout.setConstraints(lineWidthChoice, gbc);
        lineWidthPanel.add(lineWidthChoice, gbc);

        gbc.insets.left = 20;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
    }

    private final void buildStandardPanel()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        String standardColorText = null;

        systemColors[0] = new Color(0, 0, 0);
        systemColors[1] = new Color(0, 0, 170);
        systemColors[2] = new Color(0, 170, 0);
        systemColors[3] = new Color(0, 255, 0);
        systemColors[4] = new Color(170, 0, 0);
        systemColors[5] = new Color(170, 255, 255);
        systemColors[6] = new Color(213, 213, 255);
        systemColors[7] = new Color(213, 255, 213);
        systemColors[8] = new Color(213, 255, 255);
        systemColors[9] = new Color(255, 0, 0);
        systemColors[10] = new Color(255, 128, 255);
        systemColors[11] = new Color(255, 170, 85);
        systemColors[12] = new Color(255, 213, 255);
        systemColors[13] = new Color(255, 255, 213);
        systemColors[14] = new Color(255, 255, 0);
        systemColors[15] = new Color(255, 255, 255);


        standardPanel.setSize(400, 35);
        standardPanel.setLayout(layout);
        standardPanel.setBorderWidth(2);
        standardPanel.setInsets(8, 2, 2, 2);
        standardPanel.setBackground(new Color(212, 208, 200));
        standardPanel.setColors(Color.black, Color.black);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 1;
        gbc.insets.left = 10;
        gbc.anchor = GridBagConstraints.NORTHWEST;

        standardColorText = messages.getMessage("DIALOG_StandardColors", "Standard Colors");

        Label label = new Label(standardColorText, Label.CENTER);
        label.setFont(new Font("Arial", Font.PLAIN, 10));
        layout.setConstraints(label, gbc);
        standardPanel.add(label, gbc);

        gbc.insets.left = 5;
        gbc.insets.bottom = 5;


        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = gbc.BOTH;
        gbc.gridy = 1;

        for (int i = 0; i < 16; i++)
        {
            colorSwatches[i] = new BevelPanel();
            colorSwatches[i].setBackground(systemColors[i]);
            colorSwatches[i].addMouseListener(clickAdapter);
            gbc.gridx = i;
            //extra for the last element
            if (i == 15)
                gbc.insets.right = 5;
            layout.setConstraints(colorSwatches[i], gbc);
            standardPanel.add(colorSwatches[i], gbc);
        }
    }

    /**
     * On the first call only, gives the panels and buttons fixed bounds measured from the insets,
     * then sets laidOut to block repeats. Every call draws the gradient at the left inset and y
     * 70, a frame around the preview panel, and a gray rule at y 390 above the buttons.
     */
    public final void paint(Graphics g)
    {
        if (!laidOut)
        {
            Insets insets = getInsets();

            int top = insets.top;
            int left = insets.left;

            lineWidthPanel.setBounds(left, top - 30, 465, 35);

            standardPanel.setBounds(left, top + 5, 465, 45);
            standardPanel.invalidate();
            standardPanel.doLayout();

            previewPanel.setBounds(411, 74, 57, 316);
            previewPanel.repaint();

            if (alignment.equalsIgnoreCase("RightToLeft"))
            {
                cancelButton.setBounds(150, 405, 50, 20);
                okButton.setBounds(230, 405, 50, 20);
            }
            else
            {
                okButton.setBounds(150, 405, 50, 20);
                cancelButton.setBounds(230, 405, 50, 20);
            }

            invalidate();
            doLayout();
            laidOut = true;
        }
        g.drawImage(gradientImage, getInsets().left, 70, null);
        g.drawRect(410, 73, 58, 317);

        // draws a grey line above the buttons
        g.setColor(Color.gray);
        g.drawLine(getInsets().left, 390, 400 + getInsets().left, 390);
    }

    /**
     * Calls paint directly, which skips the background clear that AWT's default update performs
     * before painting.
     */
    public final void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Centers the dialog over its parent before showing it. When the dialog is wider or taller
     * than the parent, that axis uses the parent's edge instead of a negative offset. Example: a
     * parent at x 100 that is 800 wide, with the 465-wide dialog, gives x = 100 + 167 = 267.
     */
    public final void setVisible(boolean b)
    {
        if (b)
        {
            Rectangle r = getParent().getBounds();
            Rectangle t = getBounds();
            int x = r.x;
            int y = r.y;
            x += (r.width > t.width ? (r.width - t.width) / 2 : 0);
            y += (r.height > t.height ? (r.height - t.height) / 2 : 0);

            setLocation(x, y);
        }

        super.setVisible(b);

    }

    /**
     * Clicks outside x 3 to 401 and y 73 to 391 are treated as possible swatch clicks: the event
     * source is compared with each swatch, and on a match that swatch's standard color is copied.
     * If nothing matches, the preview is left unchanged. Clicks inside the rectangle are mapped
     * back through the gradient formulas. Focus then moves to OK.
     */
    final void handlePreviewClick(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();

        if (x <= 2 || x >= 402 || y <= 72 || y >= 392)
        {
            Object source = e.getSource();
            for (int i = 0; i < 16; i++)
                if (source == colorSwatches[i])
                {
                    previewPanel.setBackground(systemColors[i]);
                    break;
                }
        }
        else
        {
            // upper half varies brightness, lower half saturation
            boolean t = y < 232;

            // Example: x 202, y 152 gives hue 0.5 and brightness 0.5 at full saturation. x 202, y
            // 312 falls in the lower half and gives saturation 1 - 80 / 160 = 0.5 at full
            // brightness.
            if (t)
                previewPanel.setBackground(new Color(Color.HSBtoRGB((x - 2) / 400f, 1.0F, (y - 72) / 160f)));
            else
                previewPanel.setBackground(new Color(Color.HSBtoRGB((x - 2) / 400f, 1.0F - (y - 72 - 160) / 160f, 1)));
        }
        previewPanel.repaint();
        super.okButton.requestFocus();
        repaint();
    }

    public final void itemStateChanged(ItemEvent e)
    {

    }

    /**
     * Uses the confirmed flag inherited from BaseDialog; an unconfirmed dialog returns null, so
     * callers must check for it.
     */
    public final Color getPreviewColor()
    {
        if (confirmed)
            return previewPanel.getBackground();
        else
            return null;
    }

    public final void setPreviewColor(Color c)
    {
        previewPanel.setBackground(c);
    }
}
