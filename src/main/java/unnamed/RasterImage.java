/*
 * Image type built on ImageRotator that can copy a rectangle of its pixels into a new image. The
 * copy constructor assigns fields from another ImageRotator, so the pixel array, palettes and
 * properties object are shared by reference. crop clamps the rectangle to the image and copies the
 * rows according to the pixel depth: int per pixel at 24 bits, byte per pixel at 8 bits, and
 * packed bytes at 4 bits and at any other depth. It then copies the metadata onto the result. The
 * new image gets its own copies of the palette arrays. Any exception during cropping is printed
 * and makes crop return null. Two color models are built once per class in the static block.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;

public class RasterImage extends ImageRotator
{
  private float[] channelA;
  private float[] channelB;
  private float[] channelC;
  private float[] channelD;
  private Rectangle bounds;
  
  private static final IndexColorModel indexedModel;
  private static final DirectColorModel directModel2;
  
  static
  {
    // An 8-bit model with 256 entries that uses the same table for red, green and blue, so each
    // index maps to a gray level.
    indexedModel = new IndexColorModel(8,256,BitExpandTables.grayRamp,BitExpandTables.grayRamp,BitExpandTables.grayRamp);
    // A 24-bit packed RGB model with red in the top byte, green in the middle byte and blue in the
    // low byte.
    directModel2 = new DirectColorModel(24,0xFF0000,0x00FF00,0x0000FF);
    
  }

  public RasterImage() {
  }

  /**
   * Plain assignment, so this image and img share the same pixel and palette arrays, and a write
   * through one is seen by the other.
   */
  public RasterImage(ImageRotator img) {
    super.bitsPerPixel = img.bitsPerPixel;
    colorModel = img.colorModel;
    super.pixels = img.pixels;
    this.size = img.size;
    this.properties = img.properties;
    this.blues = img.blues;
    this.greens = img.greens;
    this.reds = img.reds;
    this.grayPalette = img.grayPalette;
    this.paletteSize = img.paletteSize;
    this.rowsReady = img.rowsReady;
    this.rowStride = img.rowStride;
    // properties is the same object as img.properties, so these two writes also change the source
    // image's properties.
    properties.paletteSize = img.paletteSize;
    properties.colorModel = img.colorModel;

  }

  /**
   * Drops the channel and bounds references before the superclass finalizer runs.
   */
  public final void finalize() throws Throwable {
    channelA = null;
    channelB = null;
    channelC = null;
    channelD = null;
    bounds = null;
    super.finalize();    
  }

  /**
   * Coordinates are inclusive, so crop(0,0,9,9) yields a 10x10 image.
   */
  public final RasterImage crop(int x1,int y1, int x2, int y2) {
     RasterImage ri = null;
    try {
      int temp = 0;
      //if the x,y are greater than the x,y dimensions of the image or the x,y are
      //negative, return a null raster
    if (x1 > (int)(super.size.width) || y1 > (int)(super.size.height) || x2 < 0 || y2 < 0)
      {
        // Thrown when the rectangle starts past the right or bottom edge or ends before 0. The
        // catch below turns it into a null result.
        throw new DecodeException(-7037);
      }
    // Example: on a 100x80 image, crop(-5,10,120,30) clamps to x 0 to 99 and y 10 to 30, giving a
    // 100x21 crop.
    if(x1 < 0) x1 = 0;
    if(x2 > super.size.width - 1) x2 = super.size.width - 1;
    if(y1 < 0) y1 = 0;
    if(y2 > super.size.height - 1) y2 = super.size.height - 1;

    int mywidth = x2 - x1 + 1;
    if(mywidth > super.size.width) mywidth = super.size.width;
    int myheight = y2 - y1 + 1;
    if(myheight > super.size.height) myheight = super.size.height;
    ri = new RasterImage();
    ri.properties = new ImageConstants();

    // At 24 bits each pixel is one int. Reading starts at y1*width+x1 and moves on by the full
    // source width per row; for a width of 100, x1=20 and y1=10, the rows start at 1020, 1120 and
    // so on.
    if (super.bitsPerPixel == 24) {
      int[] orig = (int[]) super.pixels;
      int[] cropped = new int[mywidth*myheight];
      int offsetX = y1 * super.size.width + x1;
      int i = 0;
      for(int y = 0; y < myheight; y++) {
        for(int x = 0; x < mywidth; x++) {
          cropped[i] = orig[offsetX + x];
          i++;
        }
        offsetX += super.size.width;
      }
      ri.pixels = cropped;
      ri.properties.flags = ImageConstants.RGB;
      cropped = null;
    }
    else {

      // Same row walk at one byte per pixel. The flags choose gray or palette according to
      // grayPalette.
      if(super.bitsPerPixel == 8) {
        byte[] orig = (byte[]) super.pixels;
        byte[] cropped = new byte[mywidth*myheight];
        int offsetX = y1 * super.size.width + x1;
        int i = 0;
        for(int y = 0; y < myheight; y++) {
          for(int x = 0; x < mywidth; x++) {
            cropped[i] = orig[offsetX + x];
            i++;
          }
          offsetX += super.size.width;
        }
        ri.pixels = cropped;
        if(grayPalette)
          ri.properties.flags = ImageConstants.GRAY_8BIT;
        else
          ri.properties.flags = ImageConstants.PALETTE_8BIT;
        cropped = null;
      }
      else if(super.bitsPerPixel == 4) {
        byte[] orig = (byte[]) super.pixels;
        int offsetX = 0;
        //Nibbles are stored in bytes so the nibble length of each row has to be
        //recalculated after the cropping.
        int cropNibFillerLen = 0;
        int nibFillerLen = 0;
        // Two pixels per byte, rounded up: a crop width of 5 needs 3 bytes per row, and a source
        // width of 101 needs 51.
        if(mywidth % 2 == 0)
          cropNibFillerLen = mywidth/2;
        else
          cropNibFillerLen = (mywidth/2) + 1;
        if(super.size.width % 2 == 0)
          nibFillerLen = super.size.width / 2;
        else
          nibFillerLen = (super.size.width / 2) + 1;
        // The result stores its packed row length in bytes, which differs from its pixel width.
        ri.rowStride = cropNibFillerLen;
        // Scratch row holding two entries per source byte, reused for every row.
        byte[] tmpBuff = new byte[nibFillerLen * 2];
        byte[] cropped = new byte[cropNibFillerLen * myheight];
        for(int y = 0; y < myheight; y++) {
          // For each row, the first call reads the source row at byte offset (y1+y)*nibFillerLen
          // into tmpBuff. The second reads mywidth entries from tmpBuff at x1 and writes them into
          // the crop at row offset y*cropNibFillerLen.
          PixelPacker.unpack2Bit(orig,(y1 + y) * nibFillerLen,nibFillerLen,tmpBuff,0);
          PixelPacker.unpack4Bit(tmpBuff,x1,mywidth,cropped,y *cropNibFillerLen);
        }
        ri.pixels = cropped;
        if(grayPalette)
          ri.properties.flags = ImageConstants.GRAY_4BIT;
        else
          ri.properties.flags = ImageConstants.PALETTE_4BIT;
        orig = null;
        cropped = null;
      }
      else {
        byte[] orig = (byte[]) super.pixels;
        int offsetX = 0;
        //Bits are stored in bytes so the bit length of each row has to be
        //recalculated after the cropping.
        int cropBitFillerLen = 0;
        int bitFillerLen = 0;
        // Eight pixels per byte, rounded up: a width of 13 needs 2 bytes per row, and a width of
        // 16 also needs 2.
        if(mywidth % 8 == 0)
          cropBitFillerLen = mywidth/8;
        else
          cropBitFillerLen = (mywidth/8) + 1;
        if(super.size.width % 8 == 0)
          bitFillerLen = super.size.width / 8;
        else
          bitFillerLen = (super.size.width / 8) + 1;
        ri.rowStride = cropBitFillerLen;
        byte[] tmpBuff = new byte[bitFillerLen * 8];
        byte[] cropped = new byte[cropBitFillerLen * myheight];
        for(int y = 0; y < myheight; y++) {
          // Same two-step row copy as the 4-bit branch, with the source stride bitFillerLen and
          // the crop stride cropBitFillerLen.
          PixelPacker.unpackBilevel(orig,(y1 + y) * bitFillerLen,bitFillerLen,tmpBuff,0);
          PixelPacker.unpackBits(tmpBuff,x1,mywidth,cropped,y * cropBitFillerLen);
        }
        ri.pixels = cropped;
        ri.properties.flags = ImageConstants.BILEVEL;
      }
    }
    
      if(ri != null) {
        // After the pixels, the crop takes the source depth and its own clamped dimensions.
        ri.bitsPerPixel = super.bitsPerPixel;
        ri.size.height = myheight;
        ri.size.width = mywidth;
        ri.colorModel = colorModel;
        ri.blueMask = blueMask;
        ri.dpiX = super.dpiX;
        ri.dpiY = super.dpiY;
        ri.paletteSize = paletteSize;
        // Each palette array is duplicated, so changing the crop's palette leaves the source
        // unchanged, while colorModel and hints stay shared.
        if(reds != null) {
          ri.reds = new int[reds.length];
          System.arraycopy(reds,0,ri.reds,0,reds.length);
        }
        if(greens != null) {
          ri.greens = new int[greens.length];
          System.arraycopy(greens,0,ri.greens,0,greens.length);
        }
        if(blues != null) {
          ri.blues = new int[blues.length];
          System.arraycopy(blues,0,ri.blues,0,blues.length);
        }
        // All rows of the crop are present at once, so it reports every row as ready.
        ri.rowsReady = myheight;
        ri.ready = ready;
        ri.theStreamEndedFlag = theStreamEndedFlag;
        ri.grayPalette = grayPalette;
        ri.mirrored = mirrored;
        ri.flipped = flipped;
/*copy ImageConstants too */
        ri.properties.colorModel = properties.colorModel;
        ri.properties.originX = properties.originX;
        ri.properties.originY = properties.originY;
        // The crop's properties report the cropped size, while the origin values are copied
        // unchanged from the source.
        ri.properties.width = mywidth;
        ri.properties.height = myheight;
        ri.properties.flags = properties.flags;
        ri.properties.samples = properties.samples;
        ri.properties.formatName = properties.formatName;
        ri.properties.paletteSize = properties.paletteSize;
       ri.needsConversion = needsConversion;
       ri.hints = hints;
       ri.singlePass = singlePass;
       ri.accumulating = accumulating;
       ri.dataOffset = dataOffset;
       ri.previousImageHeight = previousImageHeight;
       ri.inverted = inverted;
       ri.is555 = is555;
       ri.is565 = is565;
       ri.redMask = redMask;
       ri.greenMask = greenMask;
       ri.blueMask = blueMask;
     }
   }
   catch(Exception e) {
     // Any failure is printed, and the caller gets null rather than a partly filled image.
     e.printStackTrace();
     ri = null;
   }
   return ri;
  }


}
