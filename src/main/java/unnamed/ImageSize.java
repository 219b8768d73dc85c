package unnamed;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

//A class to fetch height and width of an image.

public class ImageSize implements ImageConsumer 
{
  private int width;
  private int height;
  private ImageProducer producer;
  public ImageConstants info;
  private int bitDepth;
  private int samplesPerPixel;

//Construct an ImageSize object and start image production.

  public ImageSize(Image image) {
    producer = image.getSource();
    // Registers this object as the consumer; production starts in the constructor.
    producer.startProduction(this);
  }

//Method invoked when all data have been transferred.

  public final synchronized void imageComplete(int status) {
    if (producer != null)  {  //terminate connection
      producer.removeConsumer(this);
    }
  }

//Not used, but required by ImageConsumer interface.
  public final void setColorModel(ColorModel cm) {};

//Sets numerical data for image width and height.

  public final void setDimensions(int width, int height) {
    this.width = width;
    this.height = height;
  }

   //Not used, but required by ImageConsumer interface.

  public final void setHints(int hintflags) {};

//Sets property data for a Java image.
    public final void setProperties(Hashtable props) {
	// Only a "Properties" entry holding an ImageConstants fills info; its bitsPerSample becomes
	// the bit depth.
	Object o;
	if ( (o = props.get("Properties")) != null) {
	    if (o instanceof ImageConstants) {
		info = (ImageConstants) o;
	    }
	    bitDepth = info.bitsPerSample;
	    samplesPerPixel = info.photometric;
	}
    }

    //Not used, but required by ImageConsumer interface.
  public final void setPixels(int x, int y, int w, int h, ColorModel cm, int rgb[], int off, int scansize) {
  };

  //Not used, but required by ImageConsumer interface.
  public final void setPixels(int x, int y, int w, int h, ColorModel cm, byte rgb[], int off, int scansize) {
  };

  //Method to return image width after it has been read into memory.

  public final int getWidth() { return width; }

  //Method to return image height after it has been read into memory.

  public final int getHeight() { return height; }

  //Method to get bits per sample, after there has been some image data read in and processed by the Toolkit.

  public final int getBitDepth() {
      return bitDepth;
  }

  //Method to get samples per pixel, after there has been some image data read in and processed by the Toolkit.

  public final int getSamplesPerPixel() {
      return samplesPerPixel;
  }

  //Methods to get the resolution the decoder sent, in dots per inch; 96 for images without it.

  public final int getDpiX() {
      return info != null ? info.resolutionX : 96;
  }

  public final int getDpiY() {
      return info != null ? info.resolutionY : 96;
  }

}
