package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipInputStream;

public class WrappedText extends Annotation {

  public String text2 = "";

  public int             borderWidth;
  public int             charSpacing;
  public long            baseFontSize;
  public int             alignment;
  public int             fontWeight;
  public int             fontStyle;
  public int             underline;
  public int             strikeThrough;
  public String          fontFamily;
  public int             foregroundColor;
  public int             columnCount;
  public String          singleLineText;
  public int             lineSpacing;
  public boolean         selectable;
  public String          displayText;
  public Font            currentFont;
  public Color           textColor;
  public FontMetrics     fontMetrics;
  public boolean         bordered;
  public boolean         noWrap;

  private Vector         lines;
  private int            scaledFontSize; 
  private boolean        fontResolved;
  private float[]        charWidths;
  private String         fontBaseUrl;
  private boolean        widthsApproximate;
  private int            justifyStep;            
  private int            justifyGap;
  private int            extraWidth;
  private int            spareSpace;             
  private boolean        spreadAcross;
  private int            remainder;
  private int            spacesUsed;
  private boolean        useMetrics;

  public Image           backgroundImage;
  public int             offsetX;
  public int             offsetY;
  public int             padding;
  public int             scale  = 1;
  public Vector          linkedElements    = new Vector();
  public boolean         forceSingleBorder = false;  

  public boolean         useImage   = false;
  public Image           alternateImage;  

  public String          tooltip = "";
  /**
   * This flag is static, so setting it changes drawing for every WrappedText.
   */
  public static boolean  skipCharSpacing;
  public boolean         invalid = false;

  public WrappedText() {
  }


  public WrappedText(boolean bordered, boolean noWrap, Image backgroundImage, String fontBaseUrl) {
    this.noWrap          = noWrap;
    this.bordered        = bordered;
    this.fontBaseUrl     = fontBaseUrl;
    this.backgroundImage = backgroundImage;
  }


  public final void draw(Graphics g, double scaleX, double scaleY, int clipW, int clipH, float scaleFactor) {

	  // Corners are scaled and rounded to the nearest pixel, e.g. 10 * 1.25 = 12.5, plus 0.5 gives
	  // 13.
	  int x1= (int)(super.x1*scaleX+0.5);
	  int x2=(int)(super.x2*scaleX+0.5);
	  int y1 =(int) (super.y1*scaleY+0.5);
	  int y2=(int)(super.y2*scaleY+0.5);
	  
    // If the annotation is not in the viewport don't draw it.

    if (!contains(x1, y1, clipW, clipH)) return;
    // Both scaled corners must lie in the viewport, or nothing is drawn at all.
    if (!contains(x2, y2, clipW, clipH)) return;

    // Since this element is drawable, create the rectangle
    // for drawing the background in.

    Rectangle rect= rectangleBetween(x1, y1, x2, y2);

    // If this element has a background image, draw it.

    if (backgroundImage != null) {
      // A background image replaces everything else, so no border, text or lines are drawn on top
      // of it.
      g.drawImage(backgroundImage, rect.x, rect.y, rect.width, rect.height, null);
      return;
    }

    // If this element is flagged to use the alternate image, draw it
    // when it is available and draw no text.

    if (useImage) {
      if (alternateImage != null) {
        g.drawImage(alternateImage, rect.x, rect.y, rect.width, rect.height, null);
      }
      // With useImage set, no text is drawn even when alternateImage is null.
      return;
    }

    // If this element is configured to draw a border around its background,
    // calculate the border width (adjust it for any zooming) and draw it..

    if (bordered) {
      g.setColor(Color.getColor("", color));
      g.fillRect(rect.x, rect.y, rect.width, rect.height);
      g.setColor(Color.black);

      if (borderWidth > 0) {
        // The border width follows the zoom, e.g. width 3 at scale factor 1.5 gives 4.5 + 0.5, so
        // 5 pixels; it is never below 1.
        int b = (int)((borderWidth * scaleFactor) + 0.5f);
        if (forceSingleBorder) b = 1;
        if (b < 1)             b = 1;
        for (int bw = 0; bw < b; bw++) {
          // Each pass draws a rectangle one pixel further inside, so b passes give a border b
          // pixels thick.
          g.drawRect(rect.x + bw, rect.y + bw, rect.width - 2 * bw, rect.height - (bw * 2));
        }
      }
    }

    // Unwrapped text is drawn in the element color,
    // wrapped text in the text color...

    if (noWrap) {
      g.setColor(Color.getColor("", color));
    } else {
      g.setColor(textColor);
    }

    // Make sure that the font is at least 2 points in size...

    if (currentFont.getSize() <= 1) {
      // Sizes of 0 or 1 are raised to 2 so the text stays measurable and visible.
      currentFont = new Font(currentFont.getName(), currentFont.getStyle(), 2);
    }
    g.setFont(currentFont);
    // measureChar draws on the justification budget through spacesUsed, so every draw starts again
    // from zero.
    spacesUsed = 0;

    int         txt_Y;    // (unadjusted) y coordinate for drawing the original text
    double      char_X;   // x offset for drawing chars
    
    // Determine the y-coordinates for drawing the text.  If a single
    // border line is forced, the border width is scaled with the
    // horizontal scale instead of the scale factor...

    if (forceSingleBorder) {
      // The baseline origin moves up by the descent and down by half the scaled border, e.g.
      // descent 3, border 2, scaleX 1: 3 - 1.25 = 1.75, so y1 100 gives 98.
      txt_Y = (int)(y1 - (double)(fontMetrics.getDescent() - ((borderWidth * scaleX) + 0.5) * 0.5));
    } else {
      txt_Y = (int)(y1 - (fontMetrics.getDescent() - ((borderWidth * scaleFactor) + 0.5f) * 0.5f));
    }

    // If a border is being drawn, indent the point
    // where we start writing the text.

    if (bordered) {
      x1 += 5;
    }

    // Set the clipping to the size of the rectangle
    // so that the text is only being drawn inside the rectangle.

    if (!noWrap)  g.setClip(rect.x, rect.y, rect.width, rect.height);

    // Draw each line of the text...

    Enumeration e     = lines.elements();
    String line;
    // Line n has its baseline at txt_Y + fh * (n + 1).
    int linectr = 0;
    
    while (e.hasMoreElements()) {
      char_X = 0.0;
      line   = (String)e.nextElement();
      int fh = fontMetrics.getHeight();

      if (!noWrap) {
        // When this line would run below the rectangle, the clip is cut at the top of its glyphs
        // (baseline minus ascent), which hides it and every later line.
        if ( (rect.y + rect.height) < (txt_Y + fh + fontMetrics.getDescent() + (fh * linectr))) {
          g.setClip( rect.x, rect.y, rect.width, (txt_Y + fh + (fh * linectr) - fontMetrics.getAscent() - rect.y));
        }
      }
      else {
        g.drawString(line, x1, txt_Y + fh);
        // char_X records the drawn width, so the underline and strike-through match the text.
        char_X += fontMetrics.stringWidth(line);
      }

      // Draw all of the characters one at a time, adding their
      // width to the previous character draws so that there is
      // not scrambling of characters from justification.
      
      if (!noWrap) {
        if (!skipCharSpacing) {
          for (int si = 0; si < line.length(); si++) {
            // Characters are placed one at a time so the advance can include justification; the
            // width source must match the one used when wrapping in layoutText.
            g.drawString(line.substring(si, si + 1), x1 + (int)char_X, txt_Y + fh + (fh * linectr));
            if (fontResolved || widthsApproximate) {
              char_X += fontMetrics.charWidth(line.charAt(si));
            } else {
              if (useMetrics) {
                char_X += measureChar(line.charAt(si), fontMetrics);
              } else {
                char_X += measureCharWithTable(line.charAt(si), charWidths);
              }
            }
          }
        } else {
          g.drawString(line, x1, txt_Y + fh + (fh * linectr));
        }
      }

      // If underlining is set, add underlining below the line of text.
      // The line thickness follows the vertical scale, at least 1 pixel...

      if (underline == 1) {
        // The underline thickness is the truncated vertical scale, at least 1 pixel.
        int uHeight = (int)scaleY;
        if (uHeight < 1) uHeight = 1;

        if (!skipCharSpacing) {
          for (int x = 0; x < uHeight; x++) {
            // Rows that reach the rectangle bottom are drawn only when
            // AnnotationConfig.hideOverflow is set.
            if (txt_Y + x + fontMetrics.getDescent() + fh + (fh * linectr) < (rect.y  + rect.height) && !AnnotationConfig.hideOverflow) {
              g.drawLine(x1, txt_Y + x + fh + (fh * linectr) + 1, x1 + (int)char_X, txt_Y + x + fh + (fh * linectr) + 1);
            } else if (AnnotationConfig.hideOverflow) {
              g.drawLine(x1, txt_Y + x + fh + (fh * linectr) + 1, x1 + (int)char_X, txt_Y + x + fh + (fh * linectr) + 1);
            }
          }
        } else {
          g.drawLine(x1, txt_Y + fh + (fh * linectr) + 1,x1 + fontMetrics.stringWidth(line), txt_Y + fh + (fh * linectr) + 1);
        }
      }


      // If strike through has been set, draw a line through the row as well.
      // The line thickness follows the vertical scale, at least 1 pixel...

      if (strikeThrough == 1) {
        int uHeight = (int)scaleY;
        if (uHeight < 1) uHeight = 1;

        if (!skipCharSpacing) {
          for (int x = 0; x < uHeight; x++) {
            // The strike line sits at fh / 1.3 below the line top, e.g. fh 13 gives 10.
            if (txt_Y + (int)(fh / 1.3) + (fh * linectr) < (rect.y  + rect.height)) {
              g.drawLine(x1, txt_Y + (int)(fh / 1.3) + (fh * linectr) + x, x1 + (int)char_X, txt_Y + (int)(fh / 1.3) + (fh * linectr) + x);
            }
          }
        } else {
          g.drawLine(x1, txt_Y + (int)(fh / 1.3) + (fh * linectr) + 1,x1 + fontMetrics.stringWidth(line), txt_Y + (int)(fh / 1.3) + (fh * linectr) + 1);
        }
      }
      linectr++;
    }
  }



  // Truncate the string at the first line break...

  private final String stripAfterBreak(String str) {
    String ret = "";

    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == '\u012c') return ret;
      ret = ret + str.charAt(i);
    }
    return ret;
  }



  // Computes the label location of the element and wraps
  // the text into lines for the given scale.

  public final void layoutText(double scaleX, double scaleY, int clipW, int clipH, float scaleFactor) {

    // Determine if this is a valid element or not and if it is,
    // then store the label location and size so that it can be
    // easily located...

    if ((x1 >= 0) && (y1 >= 0) && ((x2 - x1) > 0) && ((y2 - y1) > 0)) {
      Rectangle rect = rectangleBetween(x1, y1, x2, y2);
      // The label box grows by half the border width, at least 1, e.g. border 6 gives fudge 3: x
      // and y move back by 1 and the size grows by 3.
      int       fudge = (borderWidth / 2);
      if (fudge <= 1) fudge = 1;
      rect.x -= (fudge / 2);
      rect.y -= (fudge / 2);
      rect.width += fudge;
      rect.height += fudge;
      // The label is always measured in a fixed Arial bold 10 font, not the element's own font.
      Font tempFont = new Font("Arial",Font.BOLD,10);
      FontMetrics tfm = Toolkit.getDefaultToolkit().getFontMetrics(tempFont);

      // Place the label below the lower right corner of the rectangle...

      textX = (rect.x + rect.width - (tfm.stringWidth(truncatedText())));
      textY = (rect.y + rect.height);
      textEndX = textX + tfm.stringWidth(truncatedText());
      textBottom = textY + tfm.getHeight();
      textAscent = tfm.getAscent();   
    } else {
      // An invalid element still goes on to lay out its text.
      invalid = true;
    }

    // If this element has been flagged to use a pre-defined
    // image as text, then return without laying out any text...

    if (useImage) return;

    // displayText turns each break character into a newline, while text2 keeps the break
    // characters for wrapping.
    displayText = text2.replace('\u012c', '\n');

    try {

      // If the line spacing is set, use the values as gathered
      // by java font metrics to lay the text out...

      if (lineSpacing != 0) {
        useMetrics = true;
      } else {
        useMetrics = false;
      }


      // Reset the justification state.

      spreadAcross = false;
      widthsApproximate = false;
      fontResolved = false;
      justifyStep = 0;
      justifyGap = 0;
      extraWidth = 0;
      spareSpace = 0;
      remainder = 0;
      spacesUsed = 0;

      // Unwrapped text is only laid out here when it has exactly one column.

      if ((noWrap) && (columnCount != 1)) return;


      // Create a vector to store the separate lines of wrapped text,
      // unwrapped text is kept as a single line...

      lines = new Vector();
      String             fontFamily;
      String[]           fontList;
      int                maxLength = 0;

      fontFamily = this.fontFamily;
      if (noWrap) {
        text2 = singleLineText;
        lines.addElement(singleLineText);
      }

      // Get the text color for displaying the text.

      textColor = new Color(foregroundColor);
      spacesUsed = 0;


      // Get a list of all of the fonts available to the client and if
      // one matches exactly, then use it.  Otherwise, try to find one that
      // matches as closely as possible, given the name as found in the
      // file...

      fontList = Toolkit.getDefaultToolkit().getFontList();
      // An exact family name match means the platform font is used as is and no width table is
      // needed.
      for (int fc = 0; fc < fontList.length; fc++) {
        if (fontList[fc].equals(fontFamily)) {
          fontResolved = true;
          break;
        }
      }

      // Fallbacks map family names onto platform logical fonts; the first font in list order that
      // fits any rule wins.
      if (!fontResolved) {
        for (int fc = 0; fc < fontList.length; fc++) {
          if ((fontList[fc].startsWith("Serif")) && (fontFamily.startsWith("Times"))) {
            fontFamily = fontList[fc];
            fontResolved = true;
            break;
          }
          if (((fontList[fc].compareTo("Monospaced")) == 0) && ((fontFamily.compareTo("Courier")) == 0)) {
            fontFamily = fontList[fc];
            fontResolved = true;
            break;
          }
          if (((fontList[fc].startsWith("Serif")) && (fontFamily.startsWith("Serif"))) || ((fontList[fc].startsWith("SansSerif")) && (fontFamily.startsWith("Sans")))) {
            fontFamily = fontList[fc];
            fontResolved = true;
            break;
          }
          if (fontList[fc].compareTo("Helvetica") == 0 && fontFamily.compareTo("Helvetica") == 0) {
            fontFamily = fontList[fc];
            fontResolved = true;
            break;
          }
          if ((fontList[fc].compareTo("Monospaced")) == 0 && (fontFamily.compareTo("Monospaced")) == 0) {
            fontFamily = fontList[fc];
            fontResolved = true;
            break;
          }
          if (fontList[fc].startsWith("Dialog") && fontFamily.startsWith("Dialog")) {
            fontFamily = fontList[fc];
            fontResolved = true;
            break;
          }
        }
      }

      // Look up the Font style from the information in the annotation...

      int fontStyle = Font.PLAIN;
      if (fontWeight == 700) fontStyle = Font.BOLD;
      // Font.PLAIN is 0, so bold plus italic adds up to Font.BOLD | Font.ITALIC.
      if (this.fontStyle == 1 || this.fontStyle == 255) fontStyle += Font.ITALIC;

      // Scale the font size and the line spacing...

      scaledFontSize = (int)(long)(baseFontSize * scaleFactor);
      int scaledLineSpacing = (int)(scaleFactor * lineSpacing);
      int originalFontSize = scaledFontSize;

      // Dialog below 9 points is replaced by TimesRoman.
      if (fontFamily.startsWith("Dialog") && scaledFontSize < 9) fontFamily = new String("TimesRoman");

      if (fontResolved) {
        currentFont = new Font(fontFamily, fontStyle, scaledFontSize);
        fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(currentFont);
      }



      // Try to load the character width table of the font from the
      // server, unless the line spacing is used to size the text...

      if (!fontResolved) {
        if (!useMetrics) {
          InputStream     istream = null;
          try {
            // The table URL is fontBaseUrl + "Fonts/" + the upper-cased first letter of os.name +
            // "_" + the family with spaces as underscores + ".zip", e.g. "Times New Roman" on
            // Linux gives "L_Times_New_Roman.zip".
            String         OS_name    = System.getProperty("os.name");
            String         jsaUrlPath = fontBaseUrl;
            jsaUrlPath += "Fonts/";
            char           OS_initial = OS_name.charAt(0);
            OS_initial = Character.toUpperCase(OS_initial);
            String         jsaFileName = this.fontFamily.replace(' ', '_');
            jsaFileName += ".zip";
            jsaFileName = OS_initial + "_" + jsaFileName;
            jsaUrlPath = jsaUrlPath + jsaFileName;
            URL            url = new URL(jsaUrlPath);
            istream = url.openConnection().getInputStream();
            ZipInputStream  fontStream = new ZipInputStream(istream);
            int             amtRead;
            byte[]          byteArray = new byte[1028];

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // Only the first entry of the archive is read.
            fontStream.getNextEntry();
            while ((amtRead = fontStream.read(byteArray)) > 0) {
              byteStream.write(byteArray, 0, amtRead);
            }

            // The table holds 256 entries of four digits each: two for the
            // whole number part of the width and two for its hundredths...

            byte[] fontBuf   = byteStream.toByteArray();
            charWidths       = parseFontWidths(fontBuf);
            fontBuf          = null;
            fontStream       = null;
          } catch (FileNotFoundException fe) {  // silent error trapping...
          } catch (Exception ex) { // silent error trapping...
          } finally {
            if (istream != null) {
              try { istream.close(); } catch (Exception ce) { }
            }
          }
        }

        double rawLength = 0;
        int[] spaceArray = new int[fontList.length - 1];


        // Get the length of the text for every font that is supplied with that
        // particular VM, then find the one font that produced the smallest difference
        // in the width of the text which will become the font that wins out.

        for (int fc = 0; fc < (fontList.length - 1); fc++) {
          currentFont = new Font(fontList[fc], fontStyle, scaledFontSize);
          fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(currentFont);
          spaceArray[fc] = fontMetrics.stringWidth(text2);

          // The loop runs charSpacing times, once per break-separated segment, so the text holds
          // charSpacing - 1 break characters whose widths are taken off.
          int cnt = charSpacing - 1;
          if (cnt < 0) cnt = 0;
          spaceArray[fc] -= (cnt * fontMetrics.charWidth((int) '\u012c'));
        }


        // Now we have a list of all of the fonts and their text width value of the text
        // that we are inserting.  We can determine now which font to use for sizing the
        // text once it has been wrapped.

        if (useMetrics) {
          // In line-spacing mode the target width is the scaled line spacing itself.
          rawLength = scaledLineSpacing;
        } else if (charWidths != null) {
          for (int ck = 0; ck < text2.length(); ck++) {
            char m = text2.charAt(ck);
            if (m > 0 && m < 255) {
              // Table widths are in tenths of the font size, e.g. 5.5 at size 12 gives 6.6 pixels;
              // characters 0 and 255 and above add nothing.
              rawLength += ((double)charWidths[m] * 0.1) * scaledFontSize;
            }
          }
         } else {
          currentFont = new Font(fontList[0], fontStyle, scaledFontSize);
          fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(currentFont);
          rawLength = fontMetrics.stringWidth(text2);

          int cnt = charSpacing - 1;
          if (cnt < 0) cnt = 0;
          rawLength -= (cnt * fontMetrics.charWidth((int) '\u012c'));
          widthsApproximate = true;
        }

        int closeFont = 0;
        int difference = (int)rawLength;

        for (int fc = 0; fc < spaceArray.length; fc++) {
          // The comparison uses <=, so on a tie the later font in the list wins.
          if (Math.abs((int)rawLength - spaceArray[fc]) <= difference) {
            difference = Math.abs((int)rawLength - spaceArray[fc]);
            closeFont = fc;
          }
        }

        int   toMatch = (int)rawLength;
        int   fontStep = scaledFontSize;
        int   sMatch = (int)rawLength;
        boolean smaller = (rawLength >= spaceArray[closeFont]);

        // Make the font larger and smaller until we match the width of
        // the text as calculated above for the other fonts.

        // An empty text measures 0 in every size, so there is nothing to match.
        while (toMatch <= sMatch && rawLength > 0) {
          sMatch = toMatch;
          if (smaller) {
            fontStep++;               // step up incrementally to start with...
          } else {
            fontStep--;               // step down to closer font...
          }

          // If the font has gotten higher than what is being used for the
          // original text, then reset it if the text is bordered and
          // metrics are not being used...

          if (fontStep > originalFontSize) {
            if (bordered && !useMetrics) {
              fontStep = originalFontSize + 1;   // the step back below leaves the original size
              break;
            }
          }

          currentFont = new Font(fontList[closeFont], fontStyle, fontStep);
          fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(currentFont);
          spaceArray[closeFont] = fontMetrics.stringWidth(text2);

          int cnt = charSpacing - 1;
          if (cnt < 0) cnt = 0;
          spaceArray[closeFont] -= (cnt * fontMetrics.charWidth((int) '\u012c'));
          toMatch = Math.abs((int)rawLength - spaceArray[closeFont]);
        }

        // Once the items match (as far as fonts that are available on the client)
        // then set the fontsize back from the last font size used and lay out the
        // text.

        if (smaller) {
          // The last step made the difference grow, so it is undone.
          fontStep--;
        } else {
          fontStep++;
        }

        currentFont = new Font(fontList[closeFont], fontStyle, fontStep);
        // The table measurements below read scaledFontSize, so it must follow the chosen size.
        scaledFontSize = fontStep;
        fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(currentFont);
      }                // end of !fontResolved...
      



      if (!noWrap) {
        String modText = text2;
        String str     = "";
        int    width   = 0;

        int    x1 = (int)((super.x1 * scaleX) + 0.5);
        int    x2 = (int)((super.x2 * scaleX) + 0.5);
        int    y1 = (int)((super.y1 * scaleY) + 0.5);
        int    y2 = (int)((super.y2 * scaleY) + 0.5);
        Rectangle rect = rectangleBetween(x1, y1, x2, y2);
        width = rect.width;     // set the default wrap point...

        // If the image is being bordered then the width of the
        // rectangle must be adjusted to be half the border width
        // so that the text does not appear in the middle of the border.

        if (bordered) {
          // This takes off the scaled border rounded, e.g. border 3 at factor 1 leaves 3.5,
          // truncated to 3.
          width -= (int)(((((borderWidth * scaleFactor) + 0.5f) * 2) * 0.5f));

          // The font styling affects the oblique italics to give a small margin
          // of error in the fit of the text in the bordered rectangle...

          if (useMetrics) {
            // Line-spacing mode keeps a 20 pixel margin, plus half the font size for non-bold
            // italics; table mode keeps 10.
            width -= 20;
            if (fontWeight != 700 && (this.fontStyle == 1 || this.fontStyle == 255)) {
              width -= (int)(scaledFontSize / 2);
            }
          } else {
            width -= 10;
          }
        }

        int   rawWords  = 0;
        int   threshold = text2.length() - charSpacing - 2;
        int   cbytes    = countSpaces(text2);
        // A positive extraWidth means the text is narrower than the line spacing, so spaces and
        // characters are widened.
        extraWidth = scaledLineSpacing - fontMetrics.stringWidth(text2);
        int origLen = extraWidth;

        if (Math.abs(extraWidth) <= (2 * cbytes) && extraWidth != 0) {

          // The missing width is small enough to be
          // spread over the spaces alone...

          justifyGap = extraWidth / cbytes;
          justifyStep = 0;
        } else {

          // If the difference reaches the threshold, every character
          // is adjusted by a step as well...

          if (Math.abs(extraWidth) >= threshold) {
            if (extraWidth < 0) {
              justifyStep = -1;
            } else if (extraWidth > 0) {
              // The per-character step is the truncated scale factor.
              justifyStep = (int)scaleFactor;
            }
            spreadAcross = true;
          }

          int spaceTest = spreadAcross ? cbytes : 2 * cbytes;
          if (Math.abs(origLen) <= spaceTest && origLen != 0) {
            // origLen is checked to be non-zero, so this division cannot fail.
            justifyGap = cbytes / origLen;
          } else {
            if (extraWidth < 0) {
              justifyGap = -2;
            } else if (extraWidth > 0) {
              justifyGap = 2 * (int)scaleFactor;
            }
            // This is the width the spaces leave uncovered, e.g. origLen 25, gap 2 and 10 spaces
            // leave 5.
            remainder = origLen - (justifyGap * cbytes);
          }
        }

        for (int i = 0; i < charSpacing; i++) {
          // Only the text up to the next line break is wrapped in this pass.
          String lineText = stripAfterBreak(modText);
          // Spaces come back as tokens, so they count toward the line width and stay in the lines.
          StringTokenizer st = new StringTokenizer(lineText, " ", true);      // true=keep delims on.

          // This loop checks the words to see if a new line should be created
          // based on the length of the word and if new lines are already present
          // in the text.

          while (st.hasMoreTokens()) {
            String el = st.nextToken();

            int qlen;

            if (fontResolved || widthsApproximate) {
              qlen = fontMetrics.stringWidth(el);
            } else {
              if (useMetrics) {
                qlen = (int)measureText(el, fontMetrics);
              } else {
                qlen = (int)measureTextWithTable(el, charWidths);
              }
            }

            // See if the line is larger than the element that it is wrapping
            // to at this point in the line.  If so, then perform wrapping...

            if (qlen >= width) {

              // and then force it to have the character wrapping done in it as well...
              // remove initial whitespace if it exists, otherwise, go ahead and add
              // what is in the str to the line collection.  After that has been done,
              // then enter into the character wrapping of the extended line...

              if (i != 0) {
                if (str.length() > 1 && str.charAt(0) == ' ') {
                  str = str.substring(1);
                }
              }
              if (rawWords != 0) {
                lines.addElement(str);
                str = "";
                rawWords = 0;
              }
              for (int x = 0; x < el.length(); x++) {
                if (fontResolved || widthsApproximate) {
                  qlen = fontMetrics.charWidth(el.charAt(x));
                } else {
                  if (useMetrics) {
                    qlen = (int)measureChar(el.charAt(x), fontMetrics);
                  } else {
                    qlen = (int)measureCharWithTable(el.charAt(x), charWidths);
                  }
                }
                rawWords += qlen;
                if (rawWords >= width && str.length() > 0) {
                  if (str.charAt(0) == ' ') {
                    str = str.substring(1);
                  }
                  lines.addElement(str);
                  str = "";
                  rawWords = qlen;
                }
                str += el.charAt(x);
              }
            } else {
              rawWords += qlen;
              if (width < rawWords) {

                // this if:  strips the first space of the line if a new line
                // has been created...

                if (str.charAt(0) == ' ') {
                  str = str.substring(1);
                }
                lines.addElement(str);
                str = "";
                rawWords = qlen;
              }
              str += el;
            }
          }
          if (str != "" && str.charAt(0) == ' ') {
            str = str.substring(1);
          }
          lines.addElement(str);
          str = "";
          rawWords = 0;
          // indexOf returns -1 when no break is left, so modText stays whole.
          modText = modText.substring(modText.indexOf('\u012c') + 1);
        }
      }
    } catch (Throwable ex) {  // make really sure that we do not lose anything in here.
    }
  }


  /**
   * Four header bytes are skipped, then each of the 256 entries is four ASCII digits, e.g. "0550"
   * gives 5 + 0.50 = 5.5; short or non-digit data throws.
   */
  private final float[] parseFontWidths(byte[] fontBuf) {
    float[] widths = new float[256];

    int ptr = 3;
    for (int x = 0; x < 256; x++) {
      String beginInt = "";
      String beginDec = "";
      beginInt = beginInt + (char)fontBuf[++ptr];
      beginInt = beginInt + (char)fontBuf[++ptr];
      beginDec = beginDec + (char)fontBuf[++ptr];
      beginDec = beginDec + (char)fontBuf[++ptr];
      widths[x] = (float)Integer.parseInt(beginInt) + (float)(Integer.parseInt(beginDec) / 100.0f);
    }
    return widths;
  }              // parseFontWidths


  /**
   * While spacesUsed is below |extraWidth|, every character gains justifyStep and every space
   * gains justifyGap; when the step is ±1 and the gap ±2, a space gains only ±1.
   */
  private final int measureText(String str, FontMetrics fm) {
    int textLength = 0;
    textLength = fm.stringWidth(str);
    if (spacesUsed < Math.abs(extraWidth)) {
      textLength += justifyStep * str.length();
      spacesUsed += Math.abs(justifyStep * str.length());
    }
    for (int x = 0; x < str.length(); x++) {
      if (str.charAt(x) == ' ') {
        if (spacesUsed < Math.abs(extraWidth)) {
          if (Math.abs(justifyStep) == 1 && Math.abs(justifyGap) == 2) {
            if (justifyGap < 0) {
              textLength--;
              spacesUsed++;
            } else {
              textLength++;
              spacesUsed++;
            }
          } else {
            textLength += justifyGap;
            spacesUsed += Math.abs(justifyGap);
          }
        }
      }
    }
    return textLength;
  }


  /**
   * Like measureText for one character, but in the ±1 step and ±2 gap case a space advances
   * spacesUsed by 2.
   */
  private final int measureChar(char theChar, FontMetrics fm) {
    int textLength = 0;
    textLength = fm.charWidth(theChar);
    if (spacesUsed < Math.abs(extraWidth)) {
      textLength += justifyStep;
      spacesUsed += Math.abs(justifyStep);
    }
    if (theChar == ' ') {
      if (spacesUsed < Math.abs(extraWidth)) {
        if (Math.abs(justifyStep) == 1 && Math.abs(justifyGap) == 2) {
          if (justifyGap < 0) {
            textLength--;
            spacesUsed++;
          } else {
            textLength++;
            spacesUsed++;
          }
          spacesUsed++;
        } else {
          textLength += justifyGap;
          spacesUsed += Math.abs(justifyGap);
        }
      }
    }
    return textLength;
  }


  /**
   * Bordered text adds a hundredth of the table width per character, and italic style 1 or 255
   * takes off 0.01 of the font size per character.
   */
  private final double measureTextWithTable(String str, float[] ary) {
    double textLength = 0;
    for (int x = 0; x < str.length(); x++) {
      char m = str.charAt(x);
      if (m > 0 && m < 255) {
        textLength += ((double)ary[m] * 0.1) * scaledFontSize;
      }
      if (bordered && m < ary.length) {
        textLength += ((double)ary[m] * 0.01) * scaledFontSize;
      }
      if (fontStyle == 1 || fontStyle == 255) {
        textLength += -0.01 * scaledFontSize;
      }
    }
    return textLength;
  }



  private final double measureCharWithTable(char theChar, float[] ary) {
    double textLength = 0;

    char m = theChar;
    if (m > 0 && m < 255) {
      textLength += ((double)ary[m] * 0.1) * scaledFontSize;
    }
    if (bordered && m < ary.length) {
      textLength += ((double)ary[m] * 0.01) * scaledFontSize;
    }
    if (fontStyle == 1 || fontStyle == 255) {
      textLength += -0.01 * scaledFontSize;
    }

    return textLength;
  }





  /**
   * Only ' ' is counted, not tabs or other whitespace.
   */
  private final int countSpaces(String str) {
    int ctr = 0;
    for (int x = 0; x < str.length(); x++) {
      if (str.charAt(x) == ' ') ctr++;
    }
    return ctr;
  }

}
