/*
 * Collects text and image DrawItems, growing a logical width and height to fit each one, then
 * paints them in insertion order into an offscreen image. Items must be added before
 * renderOffscreen, and getImage returns null until renderOffscreen has run.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class RenderCanvas extends Canvas {
  private Vector m_Items;
  private Graphics g;
  private Image image;
  private int m_width;
  private int m_height;

  public RenderCanvas(int width) {
    m_Items = new Vector();
    m_width = width;
  }

  public final void addText(String str, int x, int y, Font font,
      Color color) {
    // Measure text width and height
    FontMetrics metrics = getFontMetrics(font);
    int height = metrics.getHeight();
    int width = metrics.stringWidth(str);
    // Check window dimensions
    if (y + height > m_height) {
      // Height starts at zero, so the first item sets it, with 5 pixels of slack below the text:
      // y=20 with a 15-pixel line height gives 40.
      m_height = y + height + 5;
    }
    // Width only grows, keeping a 70-pixel margin to the right of the text.
    if (x + width  + 70> m_width) {
      m_width = x + width  + 70;
    }
    DrawItem item = new DrawItem(str, x, y, font, color);
    m_Items.addElement(item);
  }

  public final void addImage(Image image, int x, int y, int width,
      int height) {
    DrawItem item = new DrawItem(image, x, y, width, height);
    m_Items.addElement(item);
    // The stored item keeps the -1 sizes; the image's reported size is used here only to grow the
    // canvas.
    if ((width == -1) || (height == -1)) {
      width = image.getWidth(this);
      height = image.getHeight(this);
    }
    if (y + 3 + height > m_height) {
      m_height = y + height + 8;
    }
    if (x + width + 1 > m_width) {
      m_width = x + width + 1;
    }
  }

  public final void renderOffscreen() {
    image = createImage(m_width, m_height);
    g = image.getGraphics();
    //Add items to buffer
    for (int i = 0; i < m_Items.size(); i++) {
      DrawItem item = (DrawItem) m_Items.elementAt(i);
      if (item.isImage == true) {
        if ( (item.imageWidth == -1) ||
            (item.imageHeight == -1) ) {
          // Images are drawn 3 pixels lower, matching the y + 3 used in addImage's height check.
          g.drawImage(item.image, item.x, item.y + 3, this);
        }
        else {
          g.drawImage(item.image, item.x, item.y + 3, item.imageWidth,
                      item.imageHeight, this);
        }
      }
      else {
        g.setFont(item.font);
        g.setColor(item.color);
        int x = item.x;
        // drawString takes a baseline, so the line height is added to the stored top y.
        int y = item.y + g.getFontMetrics().getHeight();
        g.drawString(item.text, x, y);
      }
    }
    g.dispose();
  }


  public final Image getImage() {
    return image;
  }
}
