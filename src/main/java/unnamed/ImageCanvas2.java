/*
 * Shows one Image on an AWT canvas and acts as that image's observer. paint draws the image at the
 * origin when one is set. imageUpdate repaints onto the Graphics given at construction as pixels
 * arrive, and stops observing once loading ends, fails or is aborted.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/*----------------------------------------------------------------------------*/
class ImageCanvas2 extends Canvas implements ImageObserver 
{
  private final    PrintJobThread owner;
  private          Image          image;
  private          Graphics       graphics;

  /*-----------------------------------------------------------------------*/
  public ImageCanvas2(PrintJobThread owner, Image image, Graphics graphics)
  {
    this.owner = owner;
    this.image = image;
    this.graphics = graphics;
  }
  /*-----------------------------------------------------------------------*/
  public final void paint(Graphics g)
  {
    if (image != null)
      g.drawImage(image, 0, 0, this);
  }
  /*-----------------------------------------------------------------------*/
  public final void update(Graphics g)
  {
    // Calls paint straight away instead of the inherited update, so the canvas is not cleared
    // before each redraw.
    paint(g);
  }
  /*-----------------------------------------------------------------------*/
  public final boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
  {
    // The whole flag word is compared with ==, so a notification carrying several bits at once
    // falls through to the final false and ends observation.
    if (infoflags == ImageObserver.SOMEBITS)
    {
      paint(graphics);
      return true;
    }
    else if (infoflags == ImageObserver.ALLBITS
      || infoflags == ImageObserver.ERROR
      || infoflags == ImageObserver.ABORT)
    {
      paint(graphics);
      return false;
    }
    return false;
  }
} //EndOf:["ImageCanvas2.java"]
