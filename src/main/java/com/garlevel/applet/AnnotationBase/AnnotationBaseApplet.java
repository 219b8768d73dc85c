package com.garlevel.applet.AnnotationBase;

import com.garlevel.applet.ToolbarBase.ToolBarBaseApplet;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.net.URLConnection;

import unnamed.ImageRotator;
import unnamed.ResizableSelectionView;
import unnamed.PageViewer;
import unnamed.AnnotationManager;
import unnamed.RegionImageProducer;

/**
 * Toolbar applet that keeps one annotation document per displayed page. It replaces the base page
 * viewer with a ResizableSelectionView.
 */
public class AnnotationBaseApplet extends ToolBarBaseApplet
{
	protected AnnotationManager annotations;
	public  String IniURL;
	boolean isAnnotationDisplay = false; //Default
    private String m_Notes_String = "Note.gif";
    protected Image m_Notes_Image;
    protected java.awt.Panel m_NotesPanel;
    
   /**
    * Whether the annotation file is read in the Wang INI format.
    */
   protected boolean m_IsWangINI = false;
   
   protected String m_URLImageStampFile;
   protected String m_sStampURL;
   
   /**
    * Set from the SpecialMultiLetterRep parameter; when true, the annotation free-text flag
    * is enabled on start.
    */
   protected boolean m_isLocaleSpecified = false;
    
   /**
    * Displays the page number given in the TIFF document.
    *
    * @return Returns a value indicating success (1) or failure (0). In case of failure, the error
    *         message is displayed through a message box.
    *  <br><b>Example:</b><br>
    *  ShowPage(2)
    *  @see #showMessage(String message)
    */
   public int showPage(int iPageNumber)
   {
      //When current Visible Page is same as iPageNumber
      //do nothing.
      if(CurrentVisiblePage == iPageNumber)
      {
         // Returns success without reloading annotations when the page is already visible.
         return 1;
      }
      
      //If document is not open, then exit:
      if(PagesInDoc == -1)
      {
         // PagesInDoc of -1 marks that no document is loaded.
         showMessage(getMessage("ERROR_cannotperformtheoperationasimageisnotloaded", "Cannot perform the operation as Image is not loaded"));
         return 0;
      }
      
      //If page to show is beyond the page boundary,
      //return error else display the page number
      if(iPageNumber >= 1 && iPageNumber <= PagesInDoc)
      {
         //Set the page number in the image stamp URL.
    	  m_URLImageStampFile =getPageURL(m_URLImageStampFile,"PageNo", iPageNumber);
    	  
    	  
    	  //Check for no annotation URL or annotation display switched off
    	  if(IniURL == null || isAnnotationDisplay == false) 
    	  { 
    		  //create new object - as no annotation is associated.
    		  annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding,m_URLImageStampFile, m_sStampURL);
    	  }
    	  else
    	  {
    		  //Set page no. in the current URL.
    	  IniURL = getPageURL(IniURL,"PageNo", iPageNumber);
    	  
    	  //Download associated annotation for specified page
    	  if(IniURL == null)
          {
             // getPageURL gave no URL for this page, so the page is shown without annotations.
             showMessage(getMessage("ERROR_annotationurlnotconstructedaccordingtoprotocol", "Annotation URL not constructed according to Protocol"));
             annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding,m_URLImageStampFile, m_sStampURL);
          }
    	  else if(downloadAndParseINIFile() != 1)
    		  {
    		  	// A failed download may leave annotations null or partly loaded. Either way it is
    		  	// replaced with an empty manager so the page still shows.
    		  	annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding,m_URLImageStampFile, m_sStampURL);
    		  }
    	  }
         
         //Assign the annotations as the document of ImageViewer
    	  if(annotations != null)
    	  {
    		  ((ResizableSelectionView)ImageViewer).setDocument(annotations);
    	  }    	         
         // The viewer gets this page's annotation document before the base class displays the
         // page.
         return super.showPage(iPageNumber);	         
      }
      else
      {
         // Page numbers are 1-based; 0, negatives and numbers past PagesInDoc are rejected.
         showMessage(getMessage("ERROR_cannotgobeyondthepageboundaries", "Cannot go beyond the page boundaries"));	         
         return 0;
      }
   }
   
   /**
    * Overriding base method to create an instance of ResizableSelectionView as super's ImageViewer
    * and to get the notes panel from it.
    */
   protected void prepareComponents()
   {
      super.prepareComponents();
      // ComponentVector pairs each component with its layout constraint string. The PageViewer and
      // the first "Center" entry are replaced by a ResizableSelectionView placed at "Center".
      for(int i=0; i<ComponentVector.size(); i++)
      {
         Object temp = ComponentVector.elementAt(i);
         if(temp instanceof PageViewer)
         {
            //Remove the object:
            ComponentVector.removeElement((PageViewer) temp);
            
            //Remove the string index:
            ComponentVector.removeElement("Center");
            
            ImageViewer = new ResizableSelectionView(false, DefaultViewFlag, DisplayPosition, m_VerticalScrollbarAlignment);
            ImageViewer.commandFlag = this.iResizeOption;
            
            ComponentVector.addElement(ImageViewer);     
            ComponentVector.addElement("Center");
         }
      }      
      
      //Get the notes panel from the viewer
      m_NotesPanel = ((ResizableSelectionView)ImageViewer).getOverlay();
      
      if(this.ViewerCanvasColor != null)
      {         
         // A value that does not parse, or parses to -1, leaves the background unchanged.
         int colorInt = getIntegerValue(ViewerCanvasColor,-1);
         if(colorInt != -1)
         {
            ImageViewer.setBackground(new java.awt.Color(colorInt));
         }
      }
      //if the toolbar is already initialized, we have to set the first component to it
      if(m_ToolBar != null)
      {
         // The viewer's first control must be a Label, or the cast throws ClassCastException. An
         // empty control vector makes firstElement throw.
         m_ToolBar.setTooltip((java.awt.Label)ImageViewer.getControls().firstElement());
      }
      
      if(isPrintingAllowed)
      {
         PrintComponent.setAnnotations(true);
      }
   }
    
   /**
    * Sets the URL of next image in case of TIFF Image.
    */   
   public final int setNextImageStampsURL(String url)
   {
      // A null url returns 0 and keeps the previous stamp URL.
      if(url != null)
      {
         m_URLImageStampFile = makeProperURLname(url);
         return 1;
      }
      else return 0;
   }
   
   /**
    * Downloads and parses the INI file for NG_annotations and converts the corresponding
    * XML tags to respective objects.
    */
   protected final int downloadAndParseINIFile()
   {
      // Cleared first so a failed download never keeps the previous page's annotations. Callers
      // replace a null result with an empty manager.
      annotations = null;
      URLConnection INIFile = null;

      // A null or empty IniURL returns 1 with annotations left null, so callers must handle a null
      // manager even on success.
      if(IniURL != null && IniURL.length() > 0)
      {
          try
          {
              // Only URL forming and opening is checked here; failures while reading are handled
              // below.
              INIFile = (new URL(IniURL)).openConnection();
          }
          catch(Exception me)
          {
              showMessage(getMessage("ERROR_annotationfileurlformingexception", "Annotation file URL forming exception"));
              return 0;
          }
          try
          {
              annotations = new AnnotationManager(INIFile, null, m_Notes_Image, m_isUTF8Encoding,m_URLImageStampFile, m_sStampURL);
              if(m_IsWangINI)
                  annotations.loadAnnotations(true);
              else
                  annotations.loadAnnotations(false);
              // A recorded lastError is only reported; only loadFailed discards the loaded
              // annotations.
              if(annotations.lastError != null)
              {
                  httpRequestErrors(annotations.lastError,true);
              }
          }
          catch(Exception e)
          {
              httpRequestErrors(e.toString(),true);
              return 0;
          }
          if(annotations.loadFailed)
          {
              showMessage(getMessage("ERROR_annotationfilecorrupt", "Annotation File Corrupt"));
              annotations = null;
              return 0;
          }
      }
      return 1;
   }

   /**
    * Opens an image (GIF, JPEG, BMP or TIFF) based on the URL. If the URL is for a TIFF image,
    * basic annotation (INI file) will be downloaded for the specified page.
    */
   public final int openNewImage(String ImageURL, String iniURL, int iwidth, int iheight, boolean isImageMap)
   {
      //Set the annotation URL for the first page first!
      this.IniURL = iniURL;
      
      //Create a new empty annotation object and assign it to the viewer
      annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding,m_URLImageStampFile, null);
      ((ResizableSelectionView)ImageViewer).setDocument(annotations);
      
      // IniURL and an empty manager are set before the base class opens the image, so the viewer
      // never holds the previous document's annotations. Unlike showPage, no stamp INI URL is
      // passed here.
      return super.openNewImage(ImageURL, iwidth, iheight, isImageMap);
   }
   
   /**
    * Downloads and displays the document at the specified URL. If the document is a TIFF and annotation
    * tags are specified in the INI file, annotations will be downloaded and displayed.
    */
   public final int openRemoteImage(String imgUrlString, String AnnotationString, int iwidth, int iheight, boolean isImageMap)
   {  
      //Set the annotation URL for the first page first!
      this.IniURL = AnnotationString;
      //Create a new empty annotation object and assign it to the viewer
      annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding,m_URLImageStampFile, null);
      ((ResizableSelectionView)ImageViewer).setDocument(annotations);
                  
      return super.openRemoteImage(imgUrlString, iwidth, iheight, isImageMap);
   }
   
   /**                                                        
    * Read the parameters from the applet tag.
    */
   protected void readParameters()
   {
      IniURL = (String) getParameter( "URL_Annotation" ); 
      if(IniURL== null)
        IniURL= (String) getParameter( "url_AnnotationFileName" );
      
      String temp = (String) getParameter( "AnnotationDisplay" );
      if(temp==null)
          temp=(String) getParameter( "AnnotationFlag" );

      // The display flag is considered only when an annotation URL exists. Any value other than
      // "true" leaves it at its current value, false by default.
      if(IniURL != null)
      {
         if(temp != null)
         {
            if(temp.equalsIgnoreCase("true"))
            {
               isAnnotationDisplay = true;                    
            }
         }
         else 
         {
            isAnnotationDisplay = false;
         }
      }

      temp = (String) getParameter( "URL_ImageStampFile" ); 
      if(temp!=null)
         m_URLImageStampFile = makeProperURLname(temp);
      
      // The note icon comes from this class's resources and is waited on with a MediaTracker so it
      // is fully loaded before use. Load failures are ignored.
      m_Notes_Image = getImage( m_Notes_String ); 
      
      try
      {
         MediaTracker tracker = new MediaTracker(this); 
         tracker.addImage(m_Notes_Image,1); 
         tracker.waitForID(1);
      }
      catch(Throwable th)
      {
      }

      // A missing parameter leaves m_IsWangINI unchanged.
      temp = (String) getParameter("WangAnnotations");   
      if(temp!=null)
      {
          if(temp.equalsIgnoreCase("true"))
              m_IsWangINI = true;       
          else
              m_IsWangINI = false;
      }
      m_sStampURL = (String) getParameter("URL_StampINIPath");      
      
      temp = (String)getParameter("SpecialMultiLetterRep");
      if(temp!=null)
      {
         if(temp.equalsIgnoreCase("true"))
         {
            m_isLocaleSpecified = true;
         }
         else
         {
            m_isLocaleSpecified = false;
         }
      }     
      
      // This class's parameters are read before the base class reads its own.
      super.readParameters();
   }
   
   /**
    * Gets the image that is currently being displayed on the screen. This is
    * particularly useful to get access to the annotations applied on a particular
    * page of a TIFF document.
    */
   public final Image getImage(boolean isPrinting, boolean isScaling, java.awt.Dimension size)
   {
      // Returns the current page sized to fit size, or at screen resolution when size is null or
      // has a zero side. When printing with scaling, annotations are drawn into the copy. Returns
      // null once the print job is over.
      java.awt.Rectangle rect = null;
      int hotSpotX = 0, hotSpotY = 0;
      
      int iWidth=0;
      int iHeight=0;
      
      //If the max bounds are specified, the image should not be larger than the 
      //max bounds
      if(size != null && size.width != 0 && size.height != 0)
      {
         // The image is scaled only when it exceeds the bound on either side; otherwise it keeps
         // its buffered size.
         if((BufferedImage.size.width > size.width) || (BufferedImage.size.height > size.height))
         {
            int vresolution = (int)(((ImageRotator)BufferedImage).dpiX);  //The resolution at which image is created
            int hresolution = (int)(((ImageRotator)BufferedImage).dpiY);
            
            // Screen width stands in for resolution here: 640 pixels or less counts as 72 dpi,
            // anything wider as 96.
            int defaultScreenResolution = java.awt.Toolkit.getDefaultToolkit().getScreenSize().width;
            if(defaultScreenResolution <= 640) defaultScreenResolution = 72;
            else defaultScreenResolution = 96;
            
            // Find the width and height for the image in default screen resolution
            int defaultWidth =(int)((((float)BufferedImage.size.width*defaultScreenResolution)/vresolution) + 0.5F);
            // Example: a 1700-pixel-wide page at 200 dpi on a 96-dpi screen gives 1700 * 96 / 200
            // + 0.5 = 816.5, truncated to 816. The + 0.5F rounds to the nearest pixel.
            int defaultHeight = (int)((((float)BufferedImage.size.height*defaultScreenResolution)/hresolution) + 0.5F);
            
            // Adjust these widths based on resolutions, so that the display size keeps
            // the ratio of the two resolutions.
            if(vresolution < hresolution)
            {
               // Stretches the axis with the lower resolution so the displayed aspect matches the
               // physical page. At 200 by 100 dpi, vresolution is 200 and hresolution is 100, so
               // the width doubles.
               defaultHeight =  (int)(defaultHeight * (((float)hresolution)/vresolution));
            }
            else if(hresolution < vresolution)
            {
               defaultWidth = (int)(defaultWidth * (((float)vresolution)/hresolution));
            }
            
            if(size.width > defaultWidth)
            {
               iWidth = defaultWidth;
            }
            else
            {
               iWidth = size.width;
            }
            // Width is clamped to the bound first and height follows from the aspect ratio; the
            // product is divided as integers before the float factor. With equal resolutions, 600
            // * 1056 / 816 gives 776.
            iHeight = (int)((iWidth * defaultHeight)/defaultWidth *(((float)vresolution)/hresolution));
            // If the derived height still exceeds the bound, the fit is redone from the height
            // side instead.
            if(iHeight > size.height)
            {
               defaultWidth =(int)((((float)BufferedImage.size.width*defaultScreenResolution)/vresolution) + 0.5F);
               defaultHeight = (int)((((float)BufferedImage.size.height*defaultScreenResolution)/hresolution) + 0.5F);
               if(vresolution > hresolution)
               {
                  defaultWidth = (int)(defaultWidth * (((float)vresolution)/hresolution));
               }
               else if(hresolution > vresolution)
               {
                  defaultHeight =  (int)(defaultHeight * (((float)hresolution)/vresolution));
               }
               
               if(size.height > defaultHeight)
               {
                  iHeight = defaultHeight;
               }
               else
               {
                  iHeight = size.height;
               }
               
               // Width is derived from the clamped height, mirroring the height-from-width step
               // above.
               iWidth = (int)((iHeight * defaultWidth)/defaultHeight *(((float)hresolution)/vresolution));
            }

            //Find the rectangle for the newly created dimension
            rect = new java.awt.Rectangle(hotSpotX,
                                          hotSpotY,
                                          iWidth,
                                          iHeight);
            
         }
         else
         {
            //The image size is within the specified bounds
            iWidth = BufferedImage.size.width;
            iHeight = BufferedImage.size.height;
            
            rect = new java.awt.Rectangle(hotSpotX,
                                          hotSpotY,
                                          BufferedImage.size.width,
                                          BufferedImage.size.height);
            
         }
      }
      else//If size is not specifed
      {
         //Screen Resolution
         iWidth = (int)((((float)BufferedImage.size.width * java.awt.Toolkit.getDefaultToolkit().getScreenResolution())/((ImageRotator)BufferedImage).dpiX)+0.5F);
         // With no bounds, the page is sized at the actual screen resolution from its own dpi,
         // rounded to the nearest pixel.
         iHeight = (int)((((float)BufferedImage.size.height * java.awt.Toolkit.getDefaultToolkit().getScreenResolution())/((ImageRotator)BufferedImage).dpiY)+0.5F);  
         rect = new java.awt.Rectangle( 0 ,0, iWidth, iHeight);
      }
      
      if(!isPrintJobOver)
      {
         // Frees memory before allocating a scaled copy of the page.
         System.runFinalization();
         System.gc();
         if(isPrinting)
         {
            Image tmpImage = null;
            if(isScaling)
            {
               if(isPrintImageGifJpeg)
               { 
                  //JPEG and GIF images are scaled with the toolkit.
                  try
                  {
                     tmpImage = CurrentDisplayedImage.getScaledInstance(iWidth, iHeight, Image.SCALE_AREA_AVERAGING);
                  }                  
                  catch(Exception e)
                  {
                  }
                  
               }
               else
               {
                  try
                  {
                     // Scales from the full buffered image to the target rectangle. If memory runs
                     // out, the toolkit scales the displayed image instead.
                     RegionImageProducer imgprdobj = new RegionImageProducer(
                                                                BufferedImage, 
                                                                new java.awt.Rectangle(BufferedImage.size), 
                                                                rect, 
                                                                1);
                     tmpImage = Toolkit.getDefaultToolkit().createImage(imgprdobj);
                  }
                  catch(OutOfMemoryError ome)
                  {
                     System.runFinalization();
                     System.gc();
                     tmpImage = CurrentDisplayedImage.getScaledInstance(iWidth, iHeight, Image.SCALE_AREA_AVERAGING);
                  }
               }
               
               
               // Waits until the scaled pixels are produced before drawing over them. An
               // interrupted wait returns null.
               MediaTracker mediatracker = new MediaTracker(this);
               mediatracker.addImage(tmpImage, 1);
               
               try
               {
                  mediatracker.waitForAll();
               }
               catch(Exception ex)
               {
                  ex.printStackTrace();
                  return null;
               }                                 
             
               // Without annotation groups, the scaled image is returned as is.
               if(annotations==null || annotations.getGroupNames()==null )
                  return (tmpImage);
               else
               {
                  Image img = null;
                  Graphics graphics = null;
                  Graphics canvasGraphics = null;
                  try
                  {
                     img = createImage(iWidth,iHeight);                     
                     graphics = img.getGraphics();
                     graphics.drawImage(tmpImage, 0, 0, null);
                     
                     // Ratio of the print height to the page height at screen resolution. Example:
                     // iHeight 776, dpiY 200, page height 1600, screen 96 dpi gives 155200 /
                     // 153600, about 1.01.
                     float fImageAnnotationResolution = ((float)iHeight * ((ImageRotator)BufferedImage).dpiY)/ (BufferedImage.size.height * java.awt.Toolkit.getDefaultToolkit().getScreenResolution());
                     
                     // Annotations are laid out and drawn at the print scale onto the offscreen
                     // copy, so they are burned into the returned image.
                     annotations.layoutAnnotations((double)iWidth/BufferedImage.size.width, 
                                                   (double) iHeight/BufferedImage.size.height, 
                                                   iWidth, iHeight,fImageAnnotationResolution,BufferedImage.size.width,
                                                   BufferedImage.size.height);
                     annotations.paintAnnotations(graphics, (double)iWidth/BufferedImage.size.width, 
                                                   (double) iHeight/BufferedImage.size.height, 
                                                   iWidth, iHeight, fImageAnnotationResolution);
                     
                     float fMyAnnotationResolution =(float)( ImageViewer.getVerticalScale() * ((ImageRotator)BufferedImage).dpiY / java.awt.Toolkit.getDefaultToolkit().getScreenResolution());
                     
                     //Lay out and draw the annotations again at the viewer's scale
                     annotations.layoutAnnotations(ImageViewer.getHorizontalScale(), 
                                                   ImageViewer.getVerticalScale(), 
                                                   (int)(BufferedImage.size.width *ImageViewer.getHorizontalScale() ),(int)(BufferedImage.size.height *ImageViewer.getVerticalScale()),fMyAnnotationResolution,BufferedImage.size.width,
                                                   BufferedImage.size.height );                     
                     
                     canvasGraphics = ((ResizableSelectionView)ImageViewer).getCanvas2().getGraphics();
                     annotations.paintAnnotations(canvasGraphics, ImageViewer.getHorizontalScale(), 
                                                   ImageViewer.getVerticalScale(), 
                                                   (int)(BufferedImage.size.width *ImageViewer.getHorizontalScale() ),(int)(BufferedImage.size.height *ImageViewer.getVerticalScale()),fMyAnnotationResolution);
                  }
                  catch(Throwable t)
                  {
                       // Any failure is only printed; the offscreen image is returned as far as it
                       // was drawn.
                       t.printStackTrace();
                  }
                  finally
                  {
                     if(graphics != null)
                        graphics.dispose();
                     if(canvasGraphics != null)
                        canvasGraphics.dispose();
                  }
                                    
                  return img;
               }
            }
            else
               return CurrentDisplayedImage;
         }
         else
         {
            if(isPrintImageGifJpeg)
            {               
               try
               {
                  // Non-printing GIF or JPEG copy. An exception falls through to the final return
                  // null.
                  Image imgTmp = CurrentDisplayedImage.getScaledInstance(iWidth, iHeight,Image.SCALE_AREA_AVERAGING);
                  MediaTracker tracker = new MediaTracker(this);
                  tracker.addImage(imgTmp, 1);              
                  tracker.waitForAll();
                  tracker.removeImage(imgTmp);
                  tracker=null;
                  return imgTmp;
               }
               catch ( Exception e) { }
                     
            }
            else
            {
        	   try
               {
               ImageRotator tmpmgr = new ImageRotator();
               tmpmgr.convert( CurrentDisplayedImage, false );
                  if(isScaling)
                  {
                     Image tmpImage1 = null;
                     RegionImageProducer imgprdobj = new RegionImageProducer(
                                                                   BufferedImage, 
                                                                   new java.awt.Rectangle(BufferedImage.size), 
                                                                   rect, 
                                                                   1);
                     tmpImage1 = Toolkit.getDefaultToolkit().createImage(imgprdobj);
                     
                     return tmpImage1;
                  }
                  else
                  {                     
                     return CurrentDisplayedImage;
                  }
               }
               catch( OutOfMemoryError ome )
               {
                  System.runFinalization();
                  System.gc();
                  // Memory fallback: toolkit scaling of the displayed image.
                  return CurrentDisplayedImage.getScaledInstance( iWidth, iHeight, Image.SCALE_AREA_AVERAGING );
               }
            }
         }                  
      }
      // Reached when the print job is over or GIF/JPEG scaling failed.
      return null;
      
   }

   /**
    * Loads an image from a resource of this class.
    */
   private final Image getImage(String url)
   {
      byte[] imgData = null; 
      
      java.io.InputStream fis = null;
      try 
      { 
         // The name is resolved relative to this class's package. Any failure is swallowed.
         fis = this.getClass().getResourceAsStream(url);  
         imgData = fis.readAllBytes();
      } 
      catch (Throwable qw) 
      { 
      }
      finally
      {
         if(fis != null)
         {
            try { fis.close(); } catch (java.io.IOException e) { }
         }
      }
      
      return Toolkit.getDefaultToolkit().createImage(imgData);
   }
   /**
    * Supplies the current NG_Annotations object to any outside app.
    */
   public final Object getNG_Annotations()
   {
      // Typed as Object; callers cast to AnnotationManager. It can be null after a failed load.
      return annotations;
   }
      
   /**
    * Currently not implemented.
    */
   public void openHyperlink(String url)
   {
   	
    }
   
   public void start()
   {
      // freetextFlag is static, so it affects every AnnotationManager. It is only ever set to true
      // here, never reset.
      if(m_isLocaleSpecified)
      {
         AnnotationManager.freetextFlag = true;
      }
      super.start();
   }
}
