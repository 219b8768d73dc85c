/*
 * Paints a two-column table of image size, resolution and type onto a canvas, with Pixels and
 * Inches headings and all text looked up through the owner dialog's message bundle. The bundle's
 * DIALOG_Alignment entry picks either a left-to-right or a mirrored right-to-left arrangement.
 * That choice is tested separately for the headings, the row labels and the values. Values are
 * read in order from the values vector, so it must be filled before paint runs. Vertical spacing
 * is built from the font height, with rows two text lines apart.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

class ResolutionInfoCanvas extends java.awt.Canvas
{
    /**
     * Stored from the first constructor argument; every message lookup goes through owner, the
     * second argument.
     */
    private final ImagePropertiesDialog context;
    /**
     * Must hold at least seven Strings in this order: height in pixels, height in inches, width in
     * pixels, width in inches, horizontal resolution, vertical resolution, image type; fewer makes
     * nextElement throw NoSuchElementException during paint.
     */
    Vector values;
    ImagePropertiesDialog owner;

    public ResolutionInfoCanvas(ImagePropertiesDialog dialog, ImagePropertiesDialog dialog1)
    {

        context = dialog;
        values = new Vector();
        setBackground(new Color(212, 208, 200));
        owner = dialog1;
    }

    /**
     * Overriding update skips the background clear that Component.update performs before painting.
     */
    public final void update(Graphics graphics)
    {
        paint(graphics);
    }

    public final void paint(Graphics graphics)
    {
        int leftEndOfCanvas = 0;
        String alignment = owner.messages.getMessage("DIALOG_Alignment", "LeftToRight");
        if(alignment.equalsIgnoreCase("RightToLeft"))
        {
            // Only whether this is zero is tested below; the number itself is never used as a
            // coordinate.
            leftEndOfCanvas = 300;
        }

        graphics.setColor(java.awt.SystemColor.textText);
        int line1 = 0;
        int line2 = 0;
        int line3 = 0;
        int line4 = 0;
        int line5 = 0;
        int line6 = 0;
        int line7 = 0;
        int line8 = 0;
        int line9 = 0;
        int line10 = 0;
        int line11 = 0;
        FontMetrics fontMetrics = graphics.getFontMetrics();
        // Metrics are taken before the bold font is set, so row spacing and mintued2 come from the
        // Graphics object's initial font, while the underline widths below are measured in the
        // bold font.
        line1 = fontMetrics.getHeight();
        int originx = line1;
        int mintued2 = graphics.getFontMetrics().charWidth('w');
        // The heading baseline sits two font heights down; a height of 15 puts it at y = 30.
        line1 = line1 + originx;
        java.awt.Dimension size = getSize();
        graphics.setFont(new Font("Dialog", 1, 12));
        String str = owner.messages.getMessage("DIALOG_Pixels", "Pixels");
        String str1 = owner.messages.getMessage("DIALOG_Inches", "Inches");

        if (leftEndOfCanvas == 0)
        {
            // With width 400 and a 'w' width of 10, pixel text starts at x = 196 and inch text at
            // x = 260, the same columns the values use later.
            int pixelStringWidth = (size.width / 2 - mintued2) + 6;
            int inchStringWidth = size.width / 2 + mintued2 * 6;
            graphics.drawString(str, pixelStringWidth, line1);
            graphics.drawString(str1, inchStringWidth, line1);

            // Each underline sits 4 pixels below the baseline and spans exactly its heading's
            // width.
            graphics.drawLine(pixelStringWidth, line1 + 4, pixelStringWidth + graphics.getFontMetrics().stringWidth(str), line1 + 4);
            graphics.drawLine(inchStringWidth, line1 + 4, inchStringWidth + graphics.getFontMetrics().stringWidth(str1), line1 + 4);
        }
        else
        {
            // In mirrored mode the inch column is left of the pixel column; width 400 and a 'w'
            // width of 10 give inches at x = 60 and pixels at x = 140.
            int inchesRightX = size.width / 5  - mintued2 * 2;
            int pixelRightX = size.width / 5 + mintued2 * 6;

            graphics.drawString(str1, inchesRightX, line1);
            graphics.drawString(str, pixelRightX, line1);

            graphics.drawLine(inchesRightX, line1 + 4, inchesRightX + graphics.getFontMetrics().stringWidth(str1), line1 +4);
            graphics.drawLine(pixelRightX, line1 + 4, pixelRightX + graphics.getFontMetrics().stringWidth(str), line1 + 4);
        }

        // Two more font heights put the first data row at four heights down, which line10 keeps as
        // the starting row for both labels and values; a height of 15 gives rows at 60, 90, 120,
        // 150 and 180.
        line1 += originx;
        line1 += originx;
        line2 = line1;
        line3 = line2;
        line4 = line3;
        line5 = line4;
        line6 = line5;
        line7 = line6;
        line8 = line7;
        line9 = line8;
        line10 = line9;
        if(values != null)
        {
            Enumeration valuesEnum;
            valuesEnum = values.elements();
            line1 = line10;
            String heightLabel = owner.messages.getMessage("DIALOG_Height", "Height");
            String widthLabel = owner.messages.getMessage("DIALOG_Width", "Width");
            String hResLabel = owner.messages.getMessage("DIALOG_HorizontalResolution", "Horizontal Resolution");
            String vResLabel = owner.messages.getMessage("DIALOG_VerticalResolution", "Vertical Resolution");
            String imageTypeLabel = owner.messages.getMessage("DIALOG_ImageType", "Image Type");

            if (leftEndOfCanvas == 0)
            {
                graphics.drawString(heightLabel + ":", 25, line1);
                line1 = line1 + originx + originx;
                graphics.drawString(widthLabel + ":", 25, line1);
                line1 = line1 + originx + originx;
                graphics.drawString(hResLabel + ":", 25, line1);
                line1 = line1 + originx + originx;
                graphics.drawString(vResLabel + ":", 25, line1);
                line1 = line1 + originx + originx;
                graphics.drawString(imageTypeLabel + ":", 25, line1);
            }
            else
            {

                // Each label's text ends 50 pixels from the right edge; the colon moves to the
                // front, and ":"+label has the same width as label+":".
                graphics.drawString(":" + heightLabel, size.width - graphics.getFontMetrics().stringWidth(heightLabel + ":") - 50, line1);
                line1 = line1 + originx + originx;
                graphics.drawString(":" + widthLabel, size.width - graphics.getFontMetrics().stringWidth(widthLabel + ":") - 50, line1);
                line1 = line1 + originx + originx;
                graphics.drawString(":" + hResLabel , size.width - graphics.getFontMetrics().stringWidth(hResLabel + ":") - 50, line1);
                line1 = line1 + originx + originx;
                graphics.drawString(":" + vResLabel , size.width - graphics.getFontMetrics().stringWidth(vResLabel + ":") - 50, line1);
                line1 = line1 + originx + originx;
                graphics.drawString(":" + imageTypeLabel , size.width - graphics.getFontMetrics().stringWidth(imageTypeLabel + ":") - 50, line1);

            }


            line1 = line10;
            line11 = line1;
            graphics.setFont(new Font("Dialog", 0, 12));

            if (leftEndOfCanvas == 0)
            {
                // In both layouts the first value of each pair goes to the pixel column and the
                // second to the inch column.
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 2 + 6 - mintued2, line11);
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 2 + mintued2 * 6, line11);
                line11 = line11 + originx + originx;
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 2 + 6 - mintued2, line11);
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 2 + mintued2 * 6, line11);
                line11 = line11 + originx + originx;
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 2 + 6 - mintued2, line11);

                // The resolution rows carry a single value, so the inch column shows the Dots per
                // Inch label instead.
                String dotsPerInchLabel = owner.messages.getMessage("DIALOG_DotsperInch", "Dots per Inch");

                graphics.drawString(dotsPerInchLabel, size.width / 2 + mintued2 * 6, line11);

                line11 = line11 + originx + originx;
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 2 + 6 - mintued2, line11);
                graphics.drawString(dotsPerInchLabel, size.width / 2 + mintued2 * 6, line11);
                line11 = line11 + originx + originx;
                // The image type row takes the seventh and last value read.
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 2 + 6 - mintued2, line11);
            }
            else
            {
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 5 + mintued2 * 6, line11);
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 5 - mintued2 * 2, line11);
                line11 = line11 + originx + originx;
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 5 + mintued2 * 6, line11);
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 5 - mintued2 * 2, line11);
                line11 = line11 + originx + originx;
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 5 + mintued2 * 6, line11);

                String dotsPerInchLabel = owner.messages.getMessage("DIALOG_DotsperInch", "Dots per Inch");

                graphics.drawString(dotsPerInchLabel, size.width / 5 - mintued2 * 2, line11);

                line11 = line11 + originx + originx;
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 5 + mintued2 * 6, line11);
                graphics.drawString(dotsPerInchLabel, size.width / 5 - mintued2 * 2, line11);
                line11 = line11 + originx + originx;
                graphics.drawString((String)valuesEnum.nextElement(), size.width / 5 + mintued2 * 6, line11);
            }
        }
    }
}
