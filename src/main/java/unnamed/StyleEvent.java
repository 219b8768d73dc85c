/*
 * Event carrying a color, size and font; the constructor stores its xPos and yPos arguments in the
 * group and command fields.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.util.EventObject;

public class StyleEvent extends EventObject {
  public int    group;
  public int    command;
  public Color  color;
  public int    size;
  public Font   font;

  public StyleEvent(Object source, int xPos, int yPos, Color fontColor,
      int fontSize, Font fontFamily) {
    super(source);
    group = xPos;
    command = yPos;
    color = fontColor;
    size = fontSize;
    font = fontFamily;
  }
}
