package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * Interface for image decoders.
 */
/*----------------------------------------------------------------------------*/
public interface ImageDecoder3 
{
  /*----------------------------------------------------------------------------*/
  public Image getImage( boolean fixedSize, boolean preferScaled, Dimension size);  
  /*----------------------------------------------------------------------------*/
  public void printComplete(boolean success);
  /*----------------------------------------------------------------------------*/
  public void getXYDPI(int[] res);
  /*----------------------------------------------------------------------------*/
  //Get the annotations that exist.
  public Object getNG_Annotations();
  /*----------------------------------------------------------------------------*/
  //Get the buffered image created by the decoder
  public ImageRotator getNG_BufferedImage();
  /*----------------------------------------------------------------------------*/
  //Decode the image at the given URL
  public Image decodeToImage(URL pdfObject, GridCell gridCell) 
    throws DecodeException, Exception;
  /*----------------------------------------------------------------------------*/
  //Decode the image supplied by the given loader
  public Image decodeToImage( ResourceLoader rl, GridCell item ) 
  throws FileNotFoundException, IOException, DecodeException;
  /*----------------------------------------------------------------------------*/
  //Unload and cleanup used resources and release
  public void destroyDecoder();  
  /*----------------------------------------------------------------------------*/
} //EndOf:["ImageDecoder3.java"]
