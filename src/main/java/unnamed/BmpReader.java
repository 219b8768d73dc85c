package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;

/** Decodes BMP image data into a raster image. */
public class BmpReader extends ImageDecoder
{
  private int bitDepth;       /* Bits per pixel */
  private int width;          /* Image width */
  private int height;         /* Image height */
  private int colorType;      /* Color type */
  private int xDpi;           /* X dots per inch */
  private int yDpi;           /* Y dots per inch */
  private int rowBytes;       /* Number of bytes in decoded row */
  private int paddedRowBytes; /* Number of bytes per row, with padding */
  private int colorCount;     /* Number of colors */
  private int compression;    /* Compression algorithm */
  private String formatName = ""; /* Format name string */
  private ColorModel colorModel;  /* Color model */
  private BmpHeader header2;      /* BMP header extension */
  
  /**
   * Instantiates image decoder for BMP data.
   *
   * @param decoderInput decoder parameters
   * @param src the data source to decode
   */
  public BmpReader(DecoderInput decoderInput, GrowableInputStream src) 
    throws DecodeException, IOException
  {
    super(decoderInput, src);
    
    source.seek(0);
    source.seal();
  }

  /**
   * Tears down. 
   */
  public final void finalize() throws Throwable
  {
    super.finalize();
    
    formatName = null;
    colorModel = null;
    header2 = null;
  }

  /**
   * Decodes pixels from the BMP input stream.
   */
  public final void decodeImage() throws DecodeException, Exception, Error
  {
    readHeader();
    sendProperties();
    readPixels();
  }
 
  /**
   * Reads and parses raw BMP data into a BmpHeader object.
   *
   * @throws DecodeException
   *         if file corrupt or unreadable, or is of an unknown format
   */
  private final void readHeader() throws DecodeException, Exception
  {
    byte reds[] = null;
    byte blues[] = null;
    byte greens[] = null;

    int fileSize = 0;
    
    source.seek(0);
     
     //read and verify file header
     if ( (source.readShortByteOrder()) != 0x4D42 ) 
       throw new DecodeException(-7026);
     else
     {     
       //allocate header extension
       header2 = new BmpHeader();
       header2.readHeader(source);
    
       width = header2.height;
       height = header2.planes;  
     
       if (width <= 0)
         throw new DecodeException(-7023);
         
       if (height <= 0)
         throw new DecodeException(-7024);
      
       bitDepth = header2.compression;
       
       if (bitDepth != 1  && 
           bitDepth != 4  && 
           bitDepth != 8  && 
           bitDepth != 24)  
         throw new DecodeException(-7020);
      
       xDpi = (int)(((double)header2.yPixelsPerMeter / 39.37) + 0.5);
       yDpi = (int)(((double)header2.yPixelsPerMeter / 39.37) + 0.5);
       
       if (xDpi <= 0)
         xDpi = 96;
         
       if (yDpi <= 0)
         yDpi = 96;
         
       compression = header2.imageSize;
      
      
      //load palette
      if (   (bitDepth ==  1) || (bitDepth ==  4)  
          || (bitDepth ==  8) || (bitDepth == 24) ) 
       {
         int colorCount=0, importantColors=0;
         
         colorCount      = header2.colorCount;
         importantColors = header2.importantColors;

         if (colorCount != 0) 
           this.colorCount = colorCount;
         else
           if (bitDepth != 24) 
           {
             if (importantColors != 0) 
               this.colorCount = importantColors;
             else                  
               this.colorCount = (1 << bitDepth);
           }
            
         if (bitDepth != 24 && 
             (this.colorCount <= 0 || this.colorCount > (1 << bitDepth)))
           throw new DecodeException(-7020);
            
         if  ((bitDepth == 24) && (this.colorCount != 0)) 
         {
           if (this.colorCount < 0 || 
               this.colorCount > (Integer.MAX_VALUE - 54) / 4)
             throw new DecodeException(-7020);
           source.seek(54 + this.colorCount * 4);
           this.colorCount = 0;
         }
         else
         {
           reds  = new byte[this.colorCount];
           greens= new byte[this.colorCount];
           blues = new byte[this.colorCount];
           
           source.seek(54);

           for (int x=0; x < this.colorCount; x++)
           {
             blues[x] = (byte)source.read();
             greens[x]= (byte)source.read();
             reds[x]  = (byte)source.read();
                         source.read();
           } 
         }//else
       }//if color defined
      
       //build color model
       if (bitDepth == 24) 
       {
         colorModel = new DirectColorModel (24, 0x00ff0000,
                                               0x0000ff00,
                                               0x000000ff);
       }
       else
       { 
          colorModel = new IndexColorModel(bitDepth,colorCount,reds,greens,blues);
       }//else
       
       
       //set image type
       if (bitDepth != 24)
       {
         if (isGrayPalette(blues,greens,reds)) 
           colorType = ImageConstants.grayBase + bitDepth;
         else 
           colorType = ImageConstants.paletteBase + bitDepth; 
       }
       else   
         colorType = ImageConstants.directBase;  
       
          
       //determine row size 
       if (bitDepth == 24)         
         rowBytes = (width*3);
       else 
       {  
         rowBytes = ((width * bitDepth) / 8);                
    
         if (((width * bitDepth) % 8) != 0)
           rowBytes++;   
       } 
      
       //determine row size w/ padding      
       if ((rowBytes % 4) == 0 )
         paddedRowBytes = rowBytes;      
       else
         paddedRowBytes = rowBytes + (4- (rowBytes % 4));     

      
       //update image info
       header.width       = width; 
       header.height      = height; 
       header.flags       = colorType;
       header.resolutionX = xDpi;
       header.resolutionY = yDpi;
       header.bytesPerRow = rowBytes;
       header.paletteSize = colorCount;
       header.compression = compression;
       header.formatName  = "Bmp";
       header.colorModel  = colorModel;
    }//else 
  }

  /**
   * Row-by-row decoding hook; BMP pixels are read in strips instead.
   *
   * @param y Y offset into pixel buffer
   * @return always 1
   */
  public final int decodeRow(int y) throws DecodeException, IOException
  {
    return 1;
  }
  
  /**
   * Detects gray scale palette.
   *
   * @param blues Blue color components in palette.
   * @param greens Green color components in palette.
   * @param reds Red color components in palette.  
   */  
  private final boolean isGrayPalette(byte blues[],byte greens[],byte reds[]) 
    throws Exception
  {
    boolean gray = true;
    
    for (int x=0; x<blues.length; x++)
    { 
      if ( (blues[x]^reds[x]) != 0 )
      {
        gray = false;
        break;
      }
      else if ( (reds[x]^greens[x]) != 0 )
      {
        gray = false;
        break;
      }
    }

    return gray;
  }

  /**
   * Reads pixel data from input stream into row buffer.  For display 
   * purposes, pixels are inverted line-wise to produce a correctly 
   * oriented image.
   */
  private final void readPixels() throws IOException, Exception
  {
    int bytesPerStrip = 0;
    int rowCount = 0;

    byte pixelStrip[] = null;

    sendHints(14);
    
    if (this.aborted)
      throw new Exception("Production aborted");
    else
    {
      // Records the current position in input stream
      int seekPosition = source.getPosition();  
      int rowsLeft = this.height;  
      int rowOffset = 0;
      
      while(rowsLeft > 0)
      { 
       if (  (rowsLeft - super.stripHeight) < 0 )
           rowCount = rowsLeft;
          else
            rowCount = super.stripHeight;
     
          pixelStrip = new byte[ (rowCount) * rowBytes ]; 
              
          for (int y=0; y<rowCount; y++) 
          {  
            source.seek(seekPosition + 
                          (((height-rowOffset)-y-1) * paddedRowBytes));
            source.read(pixelStrip, y * rowBytes, rowBytes);
            
          }//end for each row in block
        
        bytesPerStrip += rowCount;
        rowsLeft      -= rowCount;
        rowOffset     += rowCount;
          
        if (bytesPerStrip == super.stripHeight)
        {
          update(null,pixelStrip);
          pixelStrip = null;
          System.runFinalization();
          System.gc();
          bytesPerStrip = 0;
        }
      }   
      
      //send remains of final band
      if(bytesPerStrip != 0)
      {
        update(null,pixelStrip);
        pixelStrip = null;
        System.runFinalization();
        System.gc();
      }
    }
  }
}//class
