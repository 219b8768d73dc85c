package unnamed;

import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;

/**
 * A JPEG encoder producing JFIF output.
 */
public class JpegEncoder
{
  //fields
  private StreamWriter output;
  private JpegQuality info;  //JPEG image info
  private ImageComponents sourceImage; //image component desc.
  private HuffmanEncoder huffmanEncoder;  
  private DctQuantizer dctEncoder;
  private int imageHeight; //Height of source image
  private int imageWidth;
  private int quality;
  
  private int dpiX = 0x0060; //Default to 96 dpi
  private int dpiY = 0x0060; //Default to 96 dpi
  private boolean grayscale = false;
  
  //true is progressive JPEG
  private boolean progressive = false;
  
  //data descriptor of image to encode
  private RasterImage pixelSource;
  
  //Array converting from zigzag to normal matrix representation
  static int ZIGZAG_ORDER[] = { 
                                       0, 1, 8,16, 9, 2, 3,10,
                                      17,24,32,25,18,11, 4, 5,
                                      12,19,26,33,40,48,41,34,
                                      27,20,13, 6, 7,14,21,28,
                                      35,42,49,56,57,50,43,36,
                                      29,22,15,23,30,37,44,51,
                                      58,59,52,45,38,31,39,46,
                                      53,60,61,54,47,55,62,63 };
       
  //Public class interface
  
  /**
   * Instantiates a JFIF encoder.
   *
   * @param srcImage an instance of java.awt.Image
   * @param options encoder optional parameters
   * @param output A stream to write encoded data into.
   */
  public JpegEncoder(Image srcImage, DecoderOptions options, StreamWriter output) 
  { 
    dpiX = options.dpiX;
    dpiY = options.dpiY;
    info = (JpegQuality)options;
    quality = info.getQuality();
    sourceImage = new ImageComponents(srcImage);
    imageHeight = this.sourceImage.height;
    imageWidth  = this.sourceImage.width;
    this.output = output;
    
    dctEncoder = new DctQuantizer(quality);
    huffmanEncoder = new HuffmanEncoder(imageWidth, imageHeight);
  }//Constructor
  
  /**
   * JPEG encodes image data.
   */
  public final void encode()
  { 
    writeHeaders();
    if (progressive)
      encodeProgressive(progressive);
    else
      encodeBaseline();
    writeEoi();
    try {output.close();} catch (IOException e) {}
  }//encode   
  
  private final void encodeProgressive(boolean condition)
  {
   if (true != condition) return;
    
	int pixels[] = null, i=0;
    byte pixelData[] = null;
    byte red  [] = null;
    byte green[] = null;
    byte blue [] = null;
    boolean directColor = true;
    
    if (pixelSource.colorModel instanceof IndexColorModel)
    {
      directColor = false;
      pixelData = (byte [])((ImageRotator)pixelSource).pixels;
      int mapSize = ((IndexColorModel)pixelSource.colorModel).getMapSize();
      red   = new byte[mapSize];
      green = new byte[mapSize];
      blue  = new byte[mapSize];
      ((IndexColorModel)pixelSource.colorModel).getReds (red);
      ((IndexColorModel)pixelSource.colorModel).getGreens(green);
      ((IndexColorModel)pixelSource.colorModel).getBlues (blue);
    }
    else if (pixelSource.colorModel instanceof DirectColorModel)
    {
      directColor = true;
      pixels = (int []) ((ImageRotator)pixelSource).pixels; 
    }
      
    //Markers for color components for color conversion sections
    final int Y  = 0; 
    final int CB = 1; 
    final int CR = 2; 
    
    double coef[][];
    float sample[][] = new float[8][8];
    int lastDcVal[] = new int[sourceImage.componentCount];
    int Xpadded = (imageWidth  % 8 == 0) ? imageWidth  : ((int)(Math.floor(imageWidth / 8.0) + 1) * 8);
    int Ypadded = (imageHeight % 8 == 0) ? imageHeight : ((int)(Math.floor(imageHeight/ 8.0) + 1) * 8);
    int Xmax = Xpadded; 
    int Ymax = Ypadded;
    
    //Find dimensions of smallest component
    for (i=0; i<sourceImage.componentCount; i++)
    {
      Xmax = Math.min(Xmax, sourceImage.componentWidths[i]);
      Ymax = Math.min(Ymax, sourceImage.componentHeights[i]);
    }
    
    for (int y=0; y<Ymax-1; y++)
    {
      for (int x=0; x<Xmax; x++)
      {
        //MCU
        for (int ch=0; ch<sourceImage.componentCount; ch++)
        {
          int h = sourceImage.horizontalSampling[ch];
          int v = sourceImage.verticalSampling  [ch];
          int xBlockOffset = x * 8;
          int yBlockOffset = y * 8;
          
          for (int v1=0; v1<v; v1++)
          {
            for (int h1=0; h1<h; h1++)
            {    
              //get each component of value for each pixel
              int xLoc = h1 * 8 + xBlockOffset;
              int yLoc = v1 * 8 + yBlockOffset;
              int colorPixel,r,g,b;
              
              switch(ch)
              {
                case Y:
                  
                  for(int v2=0; v2<8; v2++)
                    for (int h2=0; h2<8; h2++)
                    { 
                      if (directColor)
                      {
                        colorPixel = (pixels[(yLoc+v2) * pixelSource.rowStride+(xLoc+h2)]);
                        r = (colorPixel & 0x00ff0000) >> 16;
                        g = (colorPixel & 0x0000ff00) >> 8;
                        b = (colorPixel & 0x000000ff);
                     
                        if (grayscale)
                          sample[v2][h2] = r;
                        else
                          sample[v2][h2] = (float)(0.299*r + 0.5870000000000001*g + 0.11400000000000002*b); 
                             
                      }
                      else
                      {
                        colorPixel = (pixelData[((yLoc+v2) * pixelSource.rowStride+(xLoc+h2))] & 0x000000ff);
                        r = (red  [colorPixel] & 0x000000ff);
                        g = (green[colorPixel] & 0x000000ff);
                        b = (blue [colorPixel] & 0x000000ff);
                        
                        if (grayscale)
                          sample[v2][h2] = r;
                        else
                          sample[v2][h2] = (float)(0.299*r + 0.5870000000000001*g + 0.11400000000000002*b); 
                       
                      }//seconde else
                    }//for h2
                  break;
                   
                case CB:
                  
                  for(int v2=0; v2<8; v2++)
                    for (int h2=0; h2<8; h2++) 
                    {
                      if (directColor)
                      {
                        colorPixel = (pixels [(yLoc+v2) * pixelSource.rowStride+(xLoc+h2)]);
                        r = (colorPixel & 0x00ff0000) >> 16;
                        g = (colorPixel & 0x0000ff00) >> 8;
                        b = (colorPixel & 0x000000ff);
                      
                        if (grayscale)
                          sample[v2][h2] = g;
                        else
                          sample[v2][h2] = 128.0F+(float)(-0.16874*r - 0.33126000000000005*g + 0.5*b);
                            
                      }
                      else
                      {
                        colorPixel=(pixelData[((yLoc+v2) * pixelSource.rowStride+(xLoc+h2))] & 0x000000ff);
                        r = (red  [colorPixel] & 0x000000ff);
                        g = (green[colorPixel] & 0x000000ff);
                        b = (blue [colorPixel] & 0x000000ff);
                      
                        if (grayscale)
                          sample[v2][h2] = g;
                        else
                          sample[v2][h2] = 128.0F+(float)(-0.16874*r - 0.33126000000000005*g + 0.5*b);
                      }
                    }//for h2
                      
                  break;
                    
              case CR:
                  
                for(int v2=0; v2<8; v2++)
                  for (int h2=0; h2<8; h2++) 
                  {
                    if (directColor)
                    {
                      colorPixel = (pixels [(yLoc+v2) * pixelSource.rowStride+(xLoc+h2)]);
                      r = (colorPixel & 0x00ff0000) >> 16;
                      g = (colorPixel & 0x0000ff00) >> 8;
                      b = (colorPixel & 0x000000ff);
                  
                      if (grayscale)
                        sample[v2][h2] = b;
                      else
                        sample[v2][h2] = 128.0F+(float)( 0.5*r - 0.41869*g - 0.08131000000000001*b);
                    }
                    else
                    {
                      colorPixel=(pixelData[((yLoc+v2) * pixelSource.rowStride+(xLoc+h2))] & 0x000000ff);
                      r = (red  [colorPixel] & 0x000000ff);
                      g = (green[colorPixel] & 0x000000ff);
                      b = (blue [colorPixel] & 0x000000ff);
                     
                      if (grayscale)
                        sample[v2][h2] = b;
                      else
                        sample[v2][h2] = 128.0F+(float)( 0.5*r - 0.41869*g - 0.08131000000000001*b);
                    }
                  }//for h2              
                
              } //switch
            }//for h1
          }//for v1
          
          coef = dctEncoder.forwardDct(sample);
          
          int d[] = dctEncoder.quantize(coef, sourceImage.quantTableIds[ch]);
          
          huffmanEncoder.encodeBlock(this.output,d,lastDcVal[ch],
                                             sourceImage.dcTableIds[ch],
                                             sourceImage.acTableIds[ch]);
          
          lastDcVal[ch] = d[0];
          
        }//for ch
      }//for x
    }//for y
    
    //empty buffer
    huffmanEncoder.flush(output);  
  }//encodeProgressive
  
  private final void encodeBaseline()
  {
    double block[][];
    float component[][];
    float sample[][] = new float[8][8];
    int lastDcVal[] = new int[sourceImage.componentCount];
    int Xpadded,Ypadded,Xmax,Ymax;
    
    Xpadded = (imageWidth  % 8 == 0) ? imageWidth  : ((int)(Math.floor(imageWidth / 8.0) + 1) * 8);
    Ypadded = (imageHeight % 8 == 0) ? imageHeight : ((int)(Math.floor(imageHeight/ 8.0) + 1) * 8);
    Xmax = Xpadded; 
    Ymax = Ypadded;

    //Find dimensions of smallest component
    for (int i=0; i<sourceImage.componentCount; i++)
    {
      Xmax = Math.min(Xmax, sourceImage.componentWidths[i]);
      Ymax = Math.min(Ymax, sourceImage.componentHeights[i]);
    }
    
    for (int y=0; y<Ymax; y++)
    {
      for (int x=0; x<Xmax; x++)
      {
          //MCU
        for (int ch=0; ch<sourceImage.componentCount; ch++)
        {
          int h = sourceImage.horizontalSampling[ch];
          int v = sourceImage.verticalSampling  [ch];
          int xBlockOffset = x * 8;
          int yBlockOffset = y * 8;
          component = (float[][]) sourceImage.componentSamples[ch];
          
          for (int v1=0; v1<v; v1++)
          {
            for (int h1=0; h1<h; h1++)
            {    
              
              //get each component of value for each pixel
              int xLoc = h1 * 8 + xBlockOffset;
              int yLoc = v1 * 8 + yBlockOffset;
              
              //Box of 64 coefficients
              for(int v2=0; v2<8; v2++)
                for (int h2=0; h2<8; h2++) 
                {
                  sample[v2][h2]= component[yLoc+v2][xLoc+h2];  
                }
                
              block = dctEncoder.forwardDct(sample); 
              
              int d1[] = dctEncoder.quantize(block, sourceImage.quantTableIds[ch]);
              
              huffmanEncoder.encodeBlock(this.output,d1,lastDcVal[ch],
                                             sourceImage.dcTableIds[ch],
                                             sourceImage.acTableIds[ch]);
             
              lastDcVal[ch] = d1[0];
              
            }//for h1
          }//for v1
        }//for ch
      }//for x
    }//for y
    
    //empty buffer
    huffmanEncoder.flush(output);
  }//encodeBaseline
  
  /** Inserts EOI (End Of Image) marker into stream. */
  private final void writeEoi()
  {
    byte data[] = {(byte)0xFF, (byte)0xD9};
    writeMarker(data);
  }
  
  /**
   * Inserts JPEG header information into output stream.
   */
  private final void writeHeaders()
  {
    int SecPtr3=0, SecPtr=0;
    byte data[], data3[] = new byte[4];
    byte data2[] = new byte[17];

    //Output the SOI
    data = new byte[]{(byte)0xFF, (byte)0xD8};
    writeMarker(data);
    
    //Output the JFIF
    data = new byte[18];
    data[ 0] = (byte)0xFF;  //APP0
    data[ 1] = (byte)0xE0;
    data[ 2] = (byte)0;   //Length
    data[ 3] = (byte)16;
    data[ 4] = (byte)0x4A;  //Identifier, "JFIF"
    data[ 5] = (byte)0x46;
    data[ 6] = (byte)0x49;
    data[ 7] = (byte)0x46;
    data[ 8] = (byte)0;
    data[ 9] = (byte)1;   //v1 
    data[10] = (byte)0;   //v2
    data[11] = (byte)1;   //Units=inches
    data[12] = (byte)((dpiX >>8) & 0x00FF);//x density
    data[13] = (byte)((dpiX    ) & 0x00FF);//x density
    data[14] = (byte)((dpiY >>8) & 0x00FF);//y density
    data[15] = (byte)((dpiY    ) & 0x00FF);//y density
    data[16] = (byte)0;   //Xthumbnails
    data[17] = (byte)0;   //Ythumbnails
    writeSegment(data);
    
    
    //Output the DQTs
    data = new byte[134];  //(2 tables * 64 elements per table + 6 bytes overhead)
    data[ 0] = (byte)0xFF;  //DQT
    data[ 1] = (byte)0xDB;  
    data[ 2] = (byte)0;   //Length
    data[ 3] = (byte)132; //Length
    SecPtr  = 4;          //Current position in section data 
    
    for (int tableNum=0; tableNum<2; tableNum++) 
    {
      data[SecPtr++]  = (byte)tableNum;
      
      for (int tableEl=0; tableEl<64; tableEl++)
      {        
        int currTable[] =  (int[]) dctEncoder.quantTables[tableNum];  
        data[SecPtr++] = (byte)(currTable[ ZIGZAG_ORDER[tableEl] ]);
      }
    }
    writeSegment(data);
    
    //Output the SOF, Start of Frame 
    data = new byte[19];
    data[ 0] = (byte) 0xFF; //SOF 0
    data[ 1] = (byte) 0xC0; 
    data[ 2] = (byte) 0x00; //Length
    data[ 3] = (byte) 0x11; //Length
    data[ 4] = (byte) sourceImage.precision;  //Precision
    data[ 5] = (byte)((sourceImage.height >>8) & 0x00FF );
    data[ 6] = (byte)((sourceImage.height    ) & 0x00FF );//Number of Lines
    data[ 7] = (byte)((sourceImage.width  >>8) & 0x00FF );//Image width
    data[ 8] = (byte)((sourceImage.width     ) & 0x00FF );//Image width
    data[ 9] = (byte) sourceImage.componentCount; //Number of components in image
    SecPtr3 = 10;
    
    for (int i=0; i<data[9]; i++) 
    {
      data[SecPtr3++] = (byte) sourceImage.componentIds[i];  //1----Y
      data[SecPtr3++] = (byte)((sourceImage.horizontalSampling[i] <<4) 
                                                        +  sourceImage.verticalSampling[i]); //Sampling Factors 
      data[SecPtr3++] = (byte) sourceImage.quantTableIds[i]; //Quantization table number  
    }
    writeSegment(data);
    
    //Output the DHT,Huffman table 
    SecPtr  = 4; //Current position in section data
    SecPtr3 = 4; //Length of section data assembled so far
    
    data3[0] = (byte) 0xFF; //DHT 
    data3[1] = (byte) 0xC4;
    //data3[2], data3[3] set to Length at end of DHT section
    
    for (int i=0; i<4; i++) 
    {                   
      int symbolCount = 0;
      
      //Leading byte followed by 16 code-length counts
      data2[SecPtr++ - SecPtr3] = (byte) ((int[]) huffmanEncoder.tableCounts.elementAt(i) )[0];
      for (int j=1; j<17; j++)
      {
        int count = ((int[]) huffmanEncoder.tableCounts.elementAt(i) )[j];
        data2[SecPtr++ - SecPtr3] = (byte) count;
        symbolCount += count;
      }
      
      //Symbol values of the table
      int valuesStart = SecPtr;
      byte huffVal[] = new byte[symbolCount];
      for (int j=0; j<symbolCount; j++) 
        huffVal[SecPtr++ - valuesStart] = (byte) ((int[]) huffmanEncoder.tableSymbols.elementAt(i) )[j];
      
      byte data4[] = new byte[SecPtr];
      System.arraycopy(data3,0,data4,0,SecPtr3);
      System.arraycopy(data2,0,data4,SecPtr3,17);
      System.arraycopy(huffVal,0,data4,SecPtr3+17,symbolCount);
      data3=data4;  // data3 will hold all 4 tables
      SecPtr3 = SecPtr;
    }
        
    data3[2] = (byte) ((SecPtr - 2) >>8 & 0x00FF); //Length
    data3[3] = (byte) ((SecPtr - 2)     & 0x00FF);
    
    writeSegment(data3);
    
    //Output the Start of Scan marker 
    data = new byte[14];  //6+2*(number of components in scan)
    
    data[ 0]=(byte)0xFF; //SOS
    data[ 1]=(byte)0xDA;
    data[ 2]=(byte)0x0;  //Length
    data[ 3]=(byte)0xC;  //Length
    data[ 4]=(byte) sourceImage.componentCount; //Number of components in scan
   
    SecPtr=5;
      
    for (int i=0; i< data[4]; i++) 
    {
      data[SecPtr++] = (byte) sourceImage.componentIds[i];
      data[SecPtr++] = (byte)((sourceImage.dcTableIds[i] <<4) 
                                            + sourceImage.acTableIds[i]);//Huffman table numbers
    }
      
    data[SecPtr++]  = (byte)sourceImage.spectralStart;  
    data[SecPtr++]  = (byte)sourceImage.spectralEnd;    
    data[SecPtr++]  = (byte)( ((sourceImage.successiveHigh) <<4) + sourceImage.successiveLow );  
    
    writeSegment(data);
  }  //writeHeaders
  
  
  /** 
   * Writes JPEG MARKER.
   *
   * @param MARKER array of JPEG header bytes
   */
   final void writeMarker(byte[] MARKER)
   {
     try { this.output.write(MARKER,0,2); }
     catch(IOException e) { throw new RuntimeException(e); }
   }
   
  /** 
   * Writes JPEG SEGMENT.  Notes that the third and fourth entries in 
   * the byte array give the segment length in bytes, not counting
   * the two marker bytes.
   *
   * @param HEAD an array of standard JPEG header bytes.
   */
   final void writeSegment(byte[] HEAD)
   {
     try 
     {
       // HEAD[2] is the high byte, HEAD[3] the low byte of the length
       int curPtr = (int) ((HEAD[2] & 0x00FF) <<8)+ (HEAD[3] & 0x00FF) + 2;    
       this.output.write(HEAD,0,curPtr);
     }
     catch(IOException e) { throw new RuntimeException(e); }
   }
   
   /** Tears down. */
   public final void finalize() throws Throwable
   {
     if (sourceImage != null)
     {
       sourceImage.finalize();
       sourceImage = null;
     }
     
     if (huffmanEncoder != null)
     {
       huffmanEncoder.finalize();
       huffmanEncoder = null;
     }
     
     if (dctEncoder != null)
     {
       dctEncoder.finalize();
       dctEncoder = null;
     }
     
     info = null;
   }
}//class
