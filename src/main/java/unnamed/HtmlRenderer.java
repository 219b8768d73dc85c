package unnamed;

import com.priradex.html.parser.HtmlDocument;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class HtmlRenderer {
  private InputStream m_input;
  private RenderCanvas m_canvas;
  private Enumeration  m_tokens;
  private String       m_currentTag;
  private byte         baybee[];
  private Vector       STYLES;
  private int          m_penX;
  private int          m_penY;
  private int          m_currentStyle;
  private String       baseURL;

  public HtmlRenderer(HtmlPanel panel, InputStream sin, String baseURL) throws Exception {
    baybee = new byte[500];
    STYLES = new Vector();
    m_input = sin;
    Container panelContainer = panel.getContainer();
    this.baseURL = baseURL;
    //Keep only the host part of the baseURL
    String lowerURL = baseURL.toLowerCase();
    int hostStart = lowerURL.indexOf("//") + 2;
    String hostPath = lowerURL.substring(hostStart, lowerURL.length());
    int hostEnd = hostPath.indexOf("/");
    this.baseURL = lowerURL.substring(0, hostStart) + ((hostEnd == -1) ? hostPath + "/" : hostPath.substring(0, hostEnd + 1));
    int panelWidth = panelContainer.getBounds().width;
    m_canvas = new RenderCanvas(panelWidth - 10);
    m_canvas.setBounds(0, 0, 0, 0);
    panelContainer.add(m_canvas);
    panelContainer.setBackground(Color.white);
  }

  public final Image renderImage() throws Exception {
    try {
      HtmlConverter converter = new HtmlConverter(m_input);
      m_tokens = converter.parse().tokens();
      processTokens();
    } catch (Exception e) {
      //Errors during a render are ignored
    }

    m_canvas.renderOffscreen();
    return m_canvas.getImage();
  }

  private final void processTokens() {
    // Tokens are retrieved in order of appearance
    // Remember that tokens appear like this:
    // <tag> text string </tag>
    while (m_tokens.hasMoreElements()) {
      Node node = (Node) m_tokens.nextElement();
      String className = node.getClass().toString();

      if (className.endsWith("TagBlock")) {
        HtmlDocument.TagBlock block = (HtmlDocument.TagBlock) node;
        Enumeration pairs = block.body.elements();
        //Scan the block text looking for style specs
        while (pairs.hasMoreElements()) {
          Node _node = (Node) pairs.nextElement();
          if (_node.getClass().toString().endsWith("Text")) {
            m_currentTag = _node.toString();
            m_currentTag = m_currentTag.trim();
            int _index = -1;
            while ((_index = m_currentTag.indexOf("}")) != -1) {
              String style = m_currentTag.toLowerCase();
              if ( (_index + 2) < m_currentTag.length()) {
                style = style.substring(0, (_index + 2));
                m_currentTag = m_currentTag.substring( (_index + 2));
              }
              else {
                m_currentTag = "";
              }

              //Analyze style
              int startIndex = style.indexOf("{");
              boolean hasStart = (startIndex == -1) ? false : true;
              int classIndex = style.indexOf(".");
              boolean hasClass = (classIndex == -1) ? false : true;
              if (hasClass & hasStart) {
                //This might be a style block
                String styleName = style.substring(classIndex + 1, startIndex);
                TextStyle2 textStyle = parseStyle(style, styleName);
                STYLES.addElement(textStyle);
              }
            }
          }
        }
      }
      else if (className.endsWith("Tag")) {
        int tagCode = parseTagCode(node.toString());
        switch (tagCode) {
          case 14: // h1
          case 15: // h2
          case 16: // h3
          case 17: // h4
          case 18: // h5
          case 19: // h6
            selectStyle();
            break;
          case 11: // img
            loadImage();
            break;
          case 29: // div
            parsePosition();
            break;
        }
      }
      else if (className.endsWith("Text") && m_currentStyle >= 0 && m_currentStyle < STYLES.size()) {
        // Naked string
        String displayText = decodeEntities(node.toString());
        TextStyle2 textStyle = (TextStyle2) STYLES.elementAt(m_currentStyle);
        Font font = textStyle.getFont();
        Color color = textStyle.getColor();
        m_canvas.addText(displayText, m_penX, m_penY, font, color);
        // Get metrics of string
        FontMetrics metrics = m_canvas.getFontMetrics(font);
        // Move carriage
        m_penX += metrics.stringWidth(displayText);
      }
    }
  }

  private final Color parseColor(String colorstr) {
    int index = colorstr.indexOf("#");
    if (index != -1) {
      colorstr = colorstr.substring(index + 1);
      int r = 0;
      int g = 0;
      int b = 0;
      try {
        r = Integer.parseInt(colorstr.substring(0, 0 + 2), 16);
        g = Integer.parseInt(colorstr.substring(2, 2 + 2), 16);
        b = Integer.parseInt(colorstr.substring(4, 4 + 2), 16);
        return new Color(r, g, b);
      }
      catch (Throwable e) {
      }
    }
    return null;
  }

  private final void parsePosition() {
    String str = m_currentTag.toLowerCase();
    String leftVal = extractAttribute(str, "left", ':', '\u0000');
    if (leftVal != null && leftVal.endsWith("px"))
      leftVal = leftVal.substring(0, leftVal.length() - 2);
    try {
      m_penX = Integer.parseInt(leftVal);
    }
    catch (NumberFormatException nfe) {
    }
    String topVal = extractAttribute(str, "top", ':', '\u0000');
    if (topVal != null && topVal.endsWith("px"))
      topVal = topVal.substring(0, topVal.length() - 2);
    try {
      m_penY = Integer.parseInt(topVal);
    }
    catch (NumberFormatException nfe) {
    }
  }

  private final void selectStyle() {
    //Select the style named by the class attribute of the current tag.
    int index = -1;
    String tagStr = m_currentTag.toLowerCase();
    String classStr = "Class";
    String styleName = extractAttribute(tagStr, classStr, '=', '"');
    //Lookup the style in the vector
    TextStyle2 currentStyle;
    for (int x = 0; x < STYLES.size(); x++) {
      currentStyle = (TextStyle2) STYLES.elementAt(x);
      if (currentStyle.getText().equalsIgnoreCase(styleName)) {
        m_currentStyle = x;
        return;
      }
    }
    m_currentStyle = index;
  }

  private final void loadImage() {
    int imgWidth = -1;
    int imgHeight = -1;
    String widthStr = extractAttribute(m_currentTag, "width", '=', '"');
    if (widthStr != null) {
      try {
        imgWidth = Integer.parseInt(widthStr);
      }
      catch (NumberFormatException nfe) {
        imgWidth = -1;
      }
    }
    String heightStr = extractAttribute(m_currentTag, "height", '=', '"');
    if (heightStr != null) {
      try {
        imgHeight = Integer.parseInt(heightStr);
      }
      catch (NumberFormatException nfe) {
        imgHeight = -1;
      }
    }

    //Get the image name
    String imageName = extractAttribute(m_currentTag, "src", '=', '"');
    if (imageName == null) {
      return;
    }
    java.net.URL imageURL = null;
    try {
      if (imageName.indexOf("http") != -1) {
        imageURL = new java.net.URL(imageName);
      }
      else {
        //image is relative, complete the url
        imageURL = new java.net.URL(baseURL + imageName);
      }
    }
    catch (java.net.MalformedURLException me) {
    }

    Image image = null;
    try {
      image = Toolkit.getDefaultToolkit().getImage(imageURL);
      MediaTracker tracker = new MediaTracker(m_canvas);
      tracker.addImage(image, 0);
      tracker.waitForID(0);
    }
    catch (Exception e) {
      image = null;
    }
    if (image != null) {
      if (imgHeight <= 0) {
        imgHeight = image.getHeight(null);
      }
      if (imgWidth <= 0) {
        imgWidth = image.getWidth(null);
      }
      if (imgHeight <= 0) {
        imgHeight = 10;
      }
      if (imgWidth <= 0) {
        imgWidth = 10;
      }
      m_canvas.addImage(image, m_penX, m_penY, imgWidth, imgHeight);
    }
  }

  private final String decodeEntities(String displayText) {
    int index = -1;
    while ( (index = displayText.indexOf("&nbsp;")) != -1) {
      String str1 = displayText.substring(0, index);
      String str2 = displayText.substring(index + 6);
      displayText = str1 + " " + str2;
    }
    while ( (index = displayText.indexOf("&gt;")) != -1) {
      String str1 = displayText.substring(0, index);
      String str2 = displayText.substring(index + 4);
      displayText = str1 + ">" + str2;
    }
    while ( (index = displayText.indexOf("&lt;")) != -1) {
      String str1 = displayText.substring(0, index);
      String str2 = displayText.substring(index + 4);
      displayText = str1 + "<" + str2;
    }
    while ( (index = displayText.indexOf("&quot;")) != -1) {
      String str1 = displayText.substring(0, index);
      String str2 = displayText.substring(index + 6);
      displayText = str1 + "\"" + str2;
    }
    while ( (index = displayText.indexOf("&#39;")) != -1) {
      String str1 = displayText.substring(0, index);
      String str2 = displayText.substring(index + 5);
      displayText = str1 + "'" + str2;
    }

    return displayText;
  }

  private final int parseTagCode (String token) {
    String tagText;
    int spaceIndex;
    int tagCode;
    boolean isEndTag=false;

    token = token.trim();
    m_currentTag = token;
    if (token.startsWith("</")) {
      isEndTag = true;
    }

    if (isEndTag) {
      tagText = token.substring(2);
    }
    else {
      tagText = token.substring(1);
    }
    tagText = tagText.trim();

    spaceIndex = tagText.indexOf(" ");
    if (spaceIndex == -1) {
      spaceIndex =  (tagText.length()-1);
    }
    tagCode = TagCodes.tagCode(tagText.substring(0,spaceIndex));
    if (isEndTag) {
      tagCode = -1*tagCode;
    }
    return tagCode;
  }

  private final String extractAttribute(String tag, String attr, char delimiter, char wrapper) {
    String retVal = null;
    String lowerTag = tag.toLowerCase();
    attr = attr.toLowerCase();
    int attrIndex, start, end;
    attrIndex = start = end = 0;
    if ((attrIndex = lowerTag.indexOf(attr)) != -1) {
      String val = tag.substring(attrIndex + attr.length());
      end = val.indexOf(";");
      if (end == -1) {
        end = val.lastIndexOf("\"");
      }
      val = val.substring(start,end);
      val = val.trim();
      char c = val.charAt(0);
      //Short circuit return null if delimeter is wrong
      if (c != delimiter) {
        return null;
      }
      else {
        val = val.substring(1);
        val = val.trim();
        if (wrapper == '\u0000') {
          return val;
        }
        else {
          char first = val.charAt(0);
          if (first == wrapper) {
            val = val.substring(1);
            end = val.indexOf(wrapper);
            if (end != -1) {
              val = val.substring(0, end);
            }
            return val;
          }
          else {
            return null;
          }
        }
      }
    }
    return retVal;
  }

  public final void finalize() {
    try {
      m_input.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    m_tokens = null;
  }

  private final TextStyle2 parseStyle(final String style, final String styleName) {
    int fSize = 0;
    int fWeight = 0;
    boolean fItalic = false;
    String fColor = "";
    // Need a default "panic!!" font and color
    int nativeFontSize = 10;
    int nativeFontWeight = 400;
    Color nativeColor = null;

    String textSize = extractAttribute(style, "Size", ':', '\u0000');
    int sizeIndex = (textSize == null) ? -1 : textSize.indexOf("pt");
    String numb = (sizeIndex == -1) ? textSize : textSize.substring(0, sizeIndex);
    try {
      fSize = Integer.parseInt(numb);
    }
    catch (NumberFormatException nfe) {
      fSize = nativeFontSize;
    }
    fSize = fSize * 4;
    fSize = fSize / 3;

    String fontFamily = extractAttribute(style, "Family", ':', '\u0000');
    if (fontFamily.indexOf("times new roman") != -1) {
      fontFamily = "TimesRoman";
    }

    String weight = extractAttribute(style, "weight", ':', '\u0000');
    try {
      fWeight = Integer.parseInt(weight);
    }
    catch (NumberFormatException nfe) {
      fWeight = nativeFontWeight;
    }

    String italic = extractAttribute(style, "style", ':', '\u0000');
    fItalic = "italic".equalsIgnoreCase(italic);

    String colorstr = extractAttribute(style, "color", ':', '\u0000');
    Color color = parseColor(colorstr);

    int fStyle = 0;
    Font f;
    // figure out the font stuff here
    if (fWeight == 400) {
      if (fItalic == true) {
        fStyle = Font.ITALIC;
      }
      else {
        fStyle = Font.PLAIN;
      }
    }
    else { //Must be BOLD
      if (fItalic == true) {
        fStyle = Font.BOLD + Font.ITALIC;
      }
      else {
        fStyle = Font.BOLD;
      }
    }
    f = new Font(fontFamily, fStyle, fSize);

    TextStyle2 textStyle = new TextStyle2(styleName, f, color);
    return textStyle;
  }
}
