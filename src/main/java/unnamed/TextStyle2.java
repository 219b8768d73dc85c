/*
 * Immutable named pairing of a Font and Color; HtmlRenderer looks entries up by getText, comparing
 * case-insensitively against a tag's class.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

public class TextStyle2 {
  private String text;
  private Font font;
  private Color color;

  public TextStyle2(String text, Font font, Color color) {
    this.text = text;
    this.font = font;
    this.color = color;
  }

  public final String getText() {
    return text;
  }

  public final Font getFont() {
    return font;
  }

  public final Color getColor() {
    return color;
  }
}
