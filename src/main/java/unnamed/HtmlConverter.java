package unnamed;

import com.priradex.html.parser.HtmlDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTML parser. The page (UTF-8) is cut into tokens: text, line breaks, and tags from "<" up to
 * the ">" that closes them, which is a token of its own. They become the page's nodes in document
 * order: a start tag an HtmlDocument.Tag, an end tag an HtmlEndTag, "<!...>" a Comment, a line
 * break an Eol and the text between them an HtmlDocument.Text. A style element becomes one
 * HtmlDocument.TagBlock whose body holds its text unparsed. Attribute values keep their quotes,
 * so each node prints as it was written. A tag left open at the end of the page is a
 * ParseException.
 */
public class HtmlConverter {
  static final int EOF = 0;
  static final int TAG_END = 1;
  static final int TAG = 2;
  static final int TEXT = 3;
  static final int EOL = 4;
  static final String[] tokenImage = {"<EOF>", "\">\"", "<TAG>", "<TEXT>", "<EOL>"};
  /** A tag's name or an attribute: name, and optionally "=" and a quoted or bare value. */
  private static final Pattern ATTRIBUTE =
      Pattern.compile("([^\\s=]+)(\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"']*))?");

  private InputStream input;
  private String page;
  private int pos;
  private int line = 1;
  private int column = 1;
  private boolean tagOpen;
  /** Inside a style element: text runs up to its end tag. */
  private boolean raw;
  private Token token = new Token();

  public HtmlConverter(InputStream input) {
    this.input = input;
  }

  public final HtmlDocument parse() throws IOException, ParseException {
    page = new String(input.readAllBytes(), "UTF-8");
    HtmlNodeList nodes = new HtmlNodeList();
    while (next().kind != EOF) {
      nodes.addElement(node());
    }
    return new HtmlDocument(nodes);
  }

  /** The node that starts at the current token; a tag's closing ">" is read with it. */
  private Node node() throws ParseException {
    Token t = token;
    if (t.kind == TEXT) {
      return new HtmlDocument.Text(t.image);
    }
    if (t.kind == EOL) {
      return new Eol();
    }
    if (next().kind != TAG_END) {
      throw new ParseException(t, new int[][] {{TAG_END}}, tokenImage);
    }
    if (t.image.startsWith("<!")) {
      return new Comment(t.image.substring(2));
    }
    if (t.image.startsWith("</")) {
      return new HtmlEndTag(t.image.substring(2).trim());
    }
    boolean empty = t.image.endsWith("/");
    Matcher m = ATTRIBUTE.matcher(t.image.substring(1, t.image.length() - (empty ? 1 : 0)));
    m.find();
    String name = m.group(1);
    AttributeList attributes = new AttributeList();
    while (m.find()) {
      attributes.addAttribute(m.group(2) == null ? new Attribute(m.group(1))
          : new Attribute(m.group(1), m.group(3)));
    }
    if (name.equalsIgnoreCase("style")) {
      HtmlNodeList body = new HtmlNodeList();
      raw = true;
      while (next().kind == TEXT || token.kind == EOL) {
        body.addElement(node());
      }
      if (token.kind == TAG) {
        node();
      }
      return new HtmlDocument.TagBlock(name, attributes, body);
    }
    HtmlDocument.Tag tag = new HtmlDocument.Tag(name, attributes);
    tag.setEmpty(empty);
    return tag;
  }

  private Token next() {
    if (token.next == null) {
      token.next = lex();
    }
    return token = token.next;
  }

  private Token lex() {
    Token t = new Token();
    t.beginLine = line;
    t.beginColumn = column;
    int end = pos + 1;
    if (pos == page.length()) {
      t.kind = EOF;
      end = pos;
    }
    else if (tagOpen) {
      t.kind = TAG_END;
      tagOpen = false;
    }
    else if (isLineBreak(pos)) {
      t.kind = EOL;
      end = page.startsWith("\r\n", pos) ? pos + 2 : pos + 1;
    }
    else if (startsTag(pos)) {
      t.kind = TAG;
      raw = false;
      if (page.startsWith("<!--", pos)) {
        end = page.indexOf("-->", pos + 4);
        end = end == -1 ? page.length() : end + 2;
      }
      else {
        char quote = 0;
        for (; end < page.length() && (quote != 0 || page.charAt(end) != '>'); end++) {
          char c = page.charAt(end);
          if (c == quote) {
            quote = 0;
          }
          else if (quote == 0 && (c == '"' || c == '\'')) {
            quote = c;
          }
        }
      }
      tagOpen = end < page.length();
    }
    else {
      t.kind = TEXT;
      while (end < page.length() && !isLineBreak(end) && !startsTag(end)) {
        end++;
      }
    }
    t.image = page.substring(pos, end);
    for (; pos < end; pos++) {
      column++;
      if (page.charAt(pos) == '\n' || page.charAt(pos) == '\r' && !page.startsWith("\n", pos + 1)) {
        line++;
        column = 1;
      }
    }
    return t;
  }

  private boolean isLineBreak(int i) {
    return page.charAt(i) == '\n' || page.charAt(i) == '\r';
  }

  /** "<" and a letter, "/" or "!"; inside a style element only its end tag. */
  private boolean startsTag(int i) {
    if (raw) {
      return page.regionMatches(true, i, "</style", 0, 7);
    }
    char c = i + 1 < page.length() ? page.charAt(i + 1) : ' ';
    return page.charAt(i) == '<' && (Character.isLetter(c) || c == '/' || c == '!');
  }
}
