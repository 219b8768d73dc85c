/*
 * One entry to be drawn offscreen: either a text run with its font, color and position, or an
 * image with a target size, chosen by isImage.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

public class DrawItem {
  public Color color;
  public String text;
  public Font   font;
  public int    x;
  public int    y;
  public boolean isImage;
  public Image  image;
  public int    imageWidth;
  public int    imageHeight;

  public DrawItem(String text, int x, int y, Font font, Color color) {
    this.text = text;
    this.font = font;
    this.x    = x;
    this.y    = y;
    this.color = color;
  }

  /**
   * Image items leave text, font and color null; a width or height of -1 makes RenderCanvas draw
   * the image at its own size.
   */
  public DrawItem(Image image, int x, int y, int width, int height) {
    this.isImage = true;
    this.image = image;
    this.x = x;
    this.y = y;
    this.imageWidth = width;
    this.imageHeight = height;
  }
}
