/*
 * Lays out and draws an annotation's text in a font chosen to match the requested width.
 * layoutText must run before draw. It places the label from the page corners and resolves fontName
 * to an installed font or a known alias. When no font fits, it tries each installed font and then
 * steps the size one point at a time until the measured width is closest to a target. The target
 * comes from maxWidth, from downloaded per-character widths, or from the first installed font.
 * draw reuses the font, metrics and lines left by layoutText to paint the caption, with optional
 * underline and strikethrough.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipInputStream;

/*----------------------------------------------------------------------------*/
public class TextBox extends Annotation 
{
  /**
   * Read once at the start of layoutText to build wrappedText, then replaced by content, so
   * wrappedText reflects the value from before that call.
   */
  public String        text3="";
  
  //Copy of annotation data:
  public int           lineGap, spacing;
  public long          baseFontSize;
  public int           fontWeight;
  public String        fontName;
  public int           colorValue;
  public int           decoration;
  public String        content;
  public int           maxWidth;
  public boolean       enabled;

  public String        wrappedText;
  public Font          font;
  public Color         color2;
  public FontMetrics   metrics;
  
  //Internal:
  private Vector lines;
  private int            fontSize;
  private boolean        fontAvailable;
  private float[]        glyphWidths;         //character widths loaded from the font metrics archive
  private String         fontBaseUrl;
  private boolean        usingFallback;
  private int            textY, textBottom, ascent; 
  private int            padTop, padBottom, lineCount;
  private boolean        hasBreaks;           //bool to indicate if text has new lines
  private boolean        hasWidth;
  /**
   * Starts as an empty Vector on every construction path, unlike lines, which stays null until
   * layoutText runs.
   */
  public Vector         items = new Vector();
  public boolean        rightAligned=false;       
  public String         caption="", tooltip="";
  private String name="", hint="";
  public int             underline, strikethrough;

  
public TextBox(){}
/*----------------------------------------------------------------------------*/
public TextBox(String fontBaseUrl){
  this.fontBaseUrl = fontBaseUrl;
}
/*----------------------------------------------------------------------------*/
public TextBox(String caption, String tooltip){
  this.caption = caption;
  this.tooltip = tooltip;
}
/*----------------------------------------------------------------------------*/
//Draw this annotation textbox at the given point with given alignment
public final void draw( Graphics g, double sx, double sy, 
  int displayWidth, int displayHeight, float scaleFactor )
{ 
  //if annotation not visible  return
  //For scaling purposes, need original absolute page coords
  int absoluteX1 = (int)(x1 * sx + 0.5);
  // Adding 0.5 before the cast rounds to the nearest pixel for non-negative values, so 10 times
  // 1.26 gives 12.6 + 0.5 = 13.1, which becomes 13.
  int absoluteX2 = (int)(x2 * sx + 0.5);
  int absoluteY1 = (int)(y1 * sy + 0.5);
  int absoluteY2 = (int)(y2 * sy + 0.5);

  // Nothing is drawn unless both scaled corners fit inside the display.
  if(!contains(absoluteX1, absoluteY1, displayWidth, displayHeight)) return;
  if(!contains(absoluteX2, absoluteY2, displayWidth, displayHeight)) return;
  
  int textHeight = metrics.getHeight();
  // The box is extended one text height below the second corner, and the decoration lines below
  // are drawn only above its bottom edge.
  Rectangle textRect = rectangleBetween(absoluteX1, absoluteY1, 
    (absoluteX2), (absoluteY2)+textHeight);

  //Set general text properties:
  g.setColor(Color.getColor("", color));
  // Sizes of 1 or less are raised to 2, and the raised font replaces the field, so later calls
  // keep it.
  if(font.getSize() <= 1)
	font = new Font(font.getName(), font.getStyle(), 2);
  g.setFont(font);

  lineCount = 0;
  
  int ofsY = 0;
  double ofsX = 0;
  
  // The baseline is raised by the descent less half the scaled line gap. Right-aligned text scales
  // the gap by sx, other text by scaleFactor. With absoluteY1 100, descent 3, lineGap 4 and
  // scaleFactor 1, the result is 100 - (3 - 2.25) = 99.25, which becomes 99.
  if(rightAligned)
    ofsY = (int)(absoluteY1- (metrics.getDescent() - (lineGap * sx + 0.5)*0.5));  //base point
  else
    ofsY = (int)(absoluteY1- (metrics.getDescent() - (lineGap *scaleFactor+0.5f)*0.5f));  //base point

  String text;
  int lineNum = 0;
  Enumeration linesT = lines.elements();
 
  while(linesT.hasMoreElements())
  {
    text = (String)linesT.nextElement();
    text = caption;
    
    // Every line is drawn at the same height, one text height below ofsY. lineNum only moves the
    // decoration lines below.
    g.drawString(text, absoluteX1, ofsY + textHeight );
    ofsX = metrics.stringWidth(text);
    
    if(underline==1)
    {
      // The rule is as thick as the integer vertical scale, with a minimum of one pixel, so sy 2.7
      // draws two adjacent lines.
      for (int i=0; i<((int)sy < 1 ? 1 : (int)sy); i++ )
      {
        if((ofsY+i+metrics.getDescent() + textHeight + textHeight*lineNum) 
                        < textRect.y+textRect.height)
          g.drawLine(absoluteX1, ofsY+i + textHeight + textHeight*lineNum+1, 
            absoluteX1+ (int)ofsX, ofsY+i + textHeight + textHeight*lineNum+1);
      }
    }
     
    if(strikethrough==1)
    {
      for (int i=0; i<((int)sy < 1 ? 1 : (int)sy); i++ )
      {
        // The strike sits at the text height divided by 1.3, truncated, below ofsY; a 13-pixel
        // height puts it 10 pixels down.
        if((ofsY + (int)(textHeight/1.3) + textHeight*lineNum) < 
                                          textRect.y+textRect.height)
          g.drawLine(absoluteX1, ofsY + (int)(textHeight/1.3) +
            textHeight*lineNum + i , absoluteX1 + (int)ofsX, ofsY +
            (int)(textHeight/1.3) + textHeight*lineNum + i);
      }
    } 
    lineNum++; 
  }
} //EndOf:["textBox.draw(...)"]
/*----------------------------------------------------------------------------*/
//Calc bounds required for this annotation
public final void layoutText
(
  double sx, double sy, int displayWidth, int displayHeight,
  float scaleFactor 
)
{
  //Check if this is new style highlaight:
  if(x1 > 0 && y1 > 0 && ((x2-x1) > 0) && ((y2-y1) > 0))
  {
    Rectangle boundingRect = rectangleBetween(x1,y1,x2,y2);
    
    // The clearance is half the line gap, with a minimum of 1. With lineGap 6 it is 3, so x and y
    // move back by 1 (integer halving) while width and height grow by 3.
    int annotationClearance = lineGap / 2;
    if(annotationClearance <= 1) annotationClearance = 1;
    boundingRect.x -= annotationClearance / 2;
    boundingRect.y -= annotationClearance / 2;
    boundingRect.width += annotationClearance;
    boundingRect.height += annotationClearance;

    Font font = new Font("Arial", Font.BOLD, 10);
    FontMetrics stringMetrics = Toolkit.getDefaultToolkit().
      getFontMetrics(font);
    textX = (int)(boundingRect.x + boundingRect.width -
      stringMetrics.stringWidth(truncatedText()));
    super.textY = (int) (boundingRect.y + boundingRect.height);
    textEndX = (int)(textX + stringMetrics.stringWidth(truncatedText()));
    super.textBottom = super.textY + stringMetrics.getHeight();
    textAscent= stringMetrics.getAscent();
  }
    
  // Each 0x012C character in the previous text3 becomes a line break here, before text3 is
  // overwritten from content.
  wrappedText = text3.replace((char)(0x012c), '\n');

  try
  {  
    if(maxWidth !=0) hasWidth = true;
    else hasWidth = false;

    hasBreaks = false;
    usingFallback = false;
    fontAvailable = false;
    // Per-layout state is reset so that a second call does not inherit flags or counts.
    // glyphWidths is not reset, so widths loaded by an earlier call stay in use.
    textY = textBottom = ascent = padTop = padBottom = lineCount = 0;

    lines = new Vector();

    String fontTypeFace = fontName;

    int breakIndex=0;
    text3 = content;

    // Only the unsplit content is stored, so draw runs its loop exactly once.
    lines.addElement(content);

    color2 = new Color(colorValue);
    lineCount = 0;
  
    // An exact name match is tried first. If none is found, the next loop maps families such as
    // Times, Courier, Serif, Sans, Helvetica, Monospaced and Dialog onto the first installed name
    // that matches, and stops at the first match.
    String[] fontNames = Toolkit.getDefaultToolkit().getFontList();
    for(int i=0; i<fontNames.length; i++) //check name excactly matches 
    {
      if(fontNames[i].equals(fontTypeFace))  
      {
        fontAvailable = true;
        break;
      }
    }

    if(!fontAvailable)
    {
      for(int i=0; i<fontNames.length; i++) 
      {
        if(fontNames[i].startsWith("Serif") && fontTypeFace.startsWith("Times"))
        {
          fontAvailable = true;
          fontTypeFace = fontNames[i];
          break;
        }
        else if((fontNames[i].compareTo("Monospaced") == 0) && (fontTypeFace.compareTo("Courier") == 0))
        {
          fontAvailable = true;
          fontTypeFace = fontNames[i];
          break;
        }
        else if((fontNames[i].startsWith("Serif") && fontTypeFace.startsWith("Serif")) || (fontNames[i].startsWith("SansSerif") && fontTypeFace.startsWith("Sans")))
        {
          fontAvailable = true;
          fontTypeFace = fontNames[i];
          break;
        }
        else if((fontNames[i].compareTo("Helvetica") == 0) && (fontTypeFace.compareTo("Helvetica") == 0))
        {
          fontAvailable = true;
          fontTypeFace = fontNames[i];
          break;
        }
        else if((fontNames[i].compareTo("Monospaced") == 0) && (fontTypeFace.compareTo("Monospaced") == 0))
        {
          fontAvailable = true;
          fontTypeFace = fontNames[i];
          break;
        }
        else if(fontNames[i].startsWith("Dialog") && fontTypeFace.startsWith("Dialog"))
        {
          fontAvailable = true;
          fontTypeFace = fontNames[i];
          break;
        }
      }
    } 
  
    int nativeType = 0;

    // Weight 700 alone selects bold, and decoration values 1 or 255 add italic on top of it.
    if( fontWeight==700 ) nativeType = Font.BOLD;

    if( decoration==1 || decoration==255 ) nativeType = nativeType + Font.ITALIC;

    //Need to apply additional linear scale factor now:
    fontSize = (int)(long)(baseFontSize * scaleFactor);
    int boundingWidth = (int) (maxWidth * scaleFactor);
                              
    // This substitution happens after availability is decided, so a small Dialog request is built
    // as TimesRoman even though that name was never matched.
    if(fontTypeFace.startsWith("Dialog") && fontSize < 9)
      fontTypeFace = new String("TimesRoman");

    if(fontAvailable)
    {
      font = new Font(fontTypeFace, nativeType, fontSize);
      metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
    }
  
    if(!fontAvailable) 
    {
      if(hasWidth) //no ofs used as have bounds
      {     
      }
      else
      try
      {
        // The archive name uses the uppercased first letter of the OS name, an underscore, and the
        // font name with spaces turned into underscores. For "Linux" and "Foo Bar" that gives
        // fontBaseUrl + "Fonts/L_Foo_Bar.zip".
        String platformOS = System.getProperty("os.name");

        String fontDir = fontBaseUrl + "Fonts/";
        char cash = ' ';
        cash = Character.toUpperCase(platformOS.charAt(0));
      
        String fontFile = fontName.replace(' ', '_') + ".zip";
        fontFile = cash + "_" + fontFile;
        String fontUrl = fontDir + fontFile;
      
        //Get the font width metrics:
        URL fileUrl = new URL(fontUrl);
        InputStream fileStream = fileUrl.openConnection().getInputStream();

        ZipInputStream input = new ZipInputStream(fileStream);
        ByteArrayOutputStream output = new ByteArrayOutputStream(); 
        try
        {
        int numBytes;
        // Only the first archive entry is read. The closing in the finally block runs even when
        // parsing throws.
        input.getNextEntry();
        byte[] IOBuffer = new byte[1028];
    
        // Read the first archive entry into memory.
        while((numBytes = input.read(IOBuffer)) > 0) 
          output.write(IOBuffer, 0, numBytes);
        glyphWidths = parseGlyphWidths(output.toByteArray());
        }
        finally
        {
          input.close();
        }
        input = null; output = null;
      }
      catch (FileNotFoundException fileError){}
      catch ( Exception traceError){}

      int fontCount = 0;
      double lineWidth = 0.0;
      // Each entry is one installed font's width of text3 at the current size. The last font name
      // is left out of the array, and spacing - 1 extra widths of character 0x012C are subtracted,
      // never fewer than zero.
      int[] fontWidths = new int[fontNames.length-1]; //reserve for fallback
      for(int i=0; i< fontNames.length-1; i++)
      {
        font = new Font(fontNames[i], nativeType, fontSize);
        metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        fontWidths[i] = metrics.stringWidth(text3);
        int spaces = spacing-1;
        if(spaces < 0) spaces = 0; 
        fontWidths[i] = fontWidths[i] - spaces*metrics.charWidth(0x012C);
      }

      //Get the target string width
      if(hasWidth) lineWidth = (double)boundingWidth;
      else
        if(glyphWidths != null)
        {
          char myChar;

          // Only characters from 1 to 254 count, each adding its table width times a tenth of the
          // font size. A width of 5.5 at size 12 adds 6.6 pixels.
          for(int i=0; i < text3.length(); i++)
          {
            myChar = text3.charAt(i);
            if(myChar > (char)0x0000 && myChar < (char)0x00FF)
              lineWidth += glyphWidths[(int)myChar] * 0.1 * (float)(fontSize);
          }
        }
        else   
        {
          // Without a bounding width or loaded widths, the first installed font sets the target,
          // and usingFallback records that choice.
          font = new Font(fontNames[0], nativeType, fontSize);
          metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
          lineWidth = metrics.stringWidth(text3);
          int spaces = spacing-1;
          if(spaces < 0) spaces = 0;  //not below zero
          lineWidth = lineWidth - spaces*metrics.charWidth(0x012C);
          usingFallback = true;
        }
        
      //Compare font widths to string width to 	get best
      int fontS = (int)lineWidth,valueIndex=0;  
    
      // This picks the font whose width is closest to the target. The <= test lets a later tie
      // win. With a target of 100 and widths 90, 115 and 105, the differences are 10, 15 and 5, so
      // index 2 is chosen. If no difference is within the target itself, index 0 stays.
      for(int i=0; i < fontWidths.length; i++)
        if(Math.abs((int)lineWidth - fontWidths[i]) <= fontS)
        {
          fontS = Math.abs((int)lineWidth - fontWidths[i]);
          valueIndex = i;
        }

      //Adjust font size to hit the specified string size.  
      int minVal = (int)lineWidth, fontSize2 = fontSize, maxVal = (int)lineWidth;
      // Direction of the size search. It is true (grow) when the target is at least as wide as
      // the chosen font's width.
      boolean condition = true;
      // Equal widths count as growing, so the search always moves at least one step.
      if(lineWidth < fontWidths[valueIndex]) condition = false;
      else condition = true;

      //stop once the width difference stops shrinking
      while((minVal < maxVal) || (fontSize2 == fontSize))
      {
        int prevVal = minVal;
        if(condition) fontSize2++;
        else fontSize2--;
        font = new Font(fontNames[valueIndex], nativeType, fontSize2 );
        metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        fontWidths[valueIndex] = metrics.stringWidth(text3);  
        int spaces = spacing-1;
        if(spaces < 0) spaces = 0;  //not below zero
        fontWidths[valueIndex] = fontWidths[valueIndex] - spaces*metrics.charWidth(0x012C); 
        minVal = Math.abs((int)lineWidth - fontWidths[valueIndex]);
        maxVal = prevVal;
      }
      
      // The last step did not improve the fit, so it is undone; in the example above the font ends
      // at size 13.
      if(condition) fontSize2 = fontSize2-1;
      else fontSize2=fontSize2+1;
      font = new Font(fontNames[valueIndex], nativeType, fontSize2 );
      fontSize = fontSize2;
      metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
    } //endof - if not fontAvailable
   } 
  catch (Throwable error){}
}
/*----------------------------------------------------------------------------*/
//Each entry is four digits: integer part and hundredths
private final float[] parseGlyphWidths(byte[] buffer){
  // The table always has 256 slots, one per 8-bit character code used by the width sum in
  // layoutText.
  float[] cw = new float[256];

  // The pre-increment makes the first read index 4, so the first four bytes are skipped. Parsing
  // all 256 entries needs at least 1028 bytes; a shorter buffer or a non-digit byte throws.
  int indx = 3;
  String row, yrow;
  for(int j=0; j<256; j++)
  {
    row = "";
    row += (char)buffer[++indx];
    row += (char)buffer[++indx];
    
    yrow = "";
    yrow += (char)buffer[++indx];
    yrow += (char)buffer[++indx];
 
    // Two digits give the integer part and two give hundredths, so the bytes "0550" parse to 5 +
    // 50/100 = 5.5.
    cw[j] = (Integer.parseInt(row) + ((float)Integer.parseInt(yrow)/100));
  }
    
  return cw;
}  
    /*----------------------------------------------------------------------------*/
} //EndOf:["TextBox.java"]
