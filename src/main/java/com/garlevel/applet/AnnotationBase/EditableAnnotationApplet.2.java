package com.garlevel.applet.AnnotationBase;

import java.awt.event.ActionListener;
import java.awt.event.TextListener;
import java.io.InputStream;
import unnamed.AnnotationListener;
import unnamed.ImageEventListener;
import unnamed.ViewerListener;
import unnamed.MenuListener;

/**
 * This Annotation Applet displays the image with its Annotations and optionally allows the user to edit them.
 */
public class EditableAnnotationApplet extends AnnotationBaseApplet implements MenuListener, ImageEventListener,
        ActionListener, TextListener, ViewerListener, AnnotationListener {



  private int m_ZoomLensPercentage = 100;

  private String m_defaultIniFileName = "DefaultSettings.ini";
  private InputStream m_Instream;
  private boolean m_iniInJar = false;

  private boolean m_ZoomLensStatus = false;



  public String m_sSaveAnnotation;

  protected String m_sNotes;

  protected String m_sSecureAnnotation;

  protected String m_sHelpFile;

  //variables for annot toolbar
  protected String m_sAnnotToolBarPropertiesFile;

  //variables for menu bar
  protected String m_sMenuBarPropertiesFile;







  protected int m_ToolbarAlignment;
  protected boolean isMenuBarPresent = true;

  protected boolean isAnnotationEditing;

  // variables for saving annotations in wang format.

  private boolean isSaveAnnotationInWangFormat = false;

  // variables for thumbnail
    /* 
  1  -  Single Doc Mode
  2  -  Multi Doc Mode
  3  -  Single+Multi Doc Mode
   
     */
  public int m_iApplet_View_Mode;

  /*
  1  -  Single Doc Mode
  2  -  Multi Doc Mode
  */

  public int m_iCurrent_Applet_View_Mode;

  //SingleDoc variables
  public int m_iSingleDoc_ThumbNail_View_Area = 200;

  public String m_sSingleDoc_ThumbNail_URL;

  public int m_iSingleDoc_ThumbNail_Width = 150;

  public int m_iSingleDoc_ThumbNail_Height = 150;

  protected String m_sSingleDoc_ThumbNailInfo_URL;  //URL for the THUMBNAILINFO stream

  public int m_iSingleDoc_ThumbNail_No = 1;

  public int m_iSingleDoc_ThumbNail_BK_Color = -1;

  public int m_iSingleDoc_ThumbNail_FG_Color = -1;

  //Multidoc variables
  public int m_iMultiDoc_No_Of_ThumbNails = 1;

  public String m_sMultiDoc_ThumbNail_URL;

  public String m_sMultiDoc_ThumbNailInfo_URL;

  public int m_iMax_MultiDoc_ThumbNails_Per_Row = 4;

  public int m_iMultiDoc_ThumbNail_BackGround_Width = 200;

  public int m_iMultiDoc_ThumbNail_BackGround_Height = 200;

  public int m_iMultiDoc_ThumbNail_Width = 150;

  public int m_iMultiDoc_ThumbNail_Height = 150;

  public int m_iMultiDoc_ThumbNail_BG_Color = -1;

  public int m_iMultiDoc_ThumbNail_FG_Color = -1;

  public int m_iMultiDoc_DisplayedByApplet = 63;

  // User Variables
  protected String m_NewGroupName = "Default";

  //----------------------------------------------------------------------------------
// message to be displayed if imagestamp is bigger than img
  protected String m_sImageStampBiggerThanImageMessage;

  /** To Check the Annotation modes  */

  private boolean isAnnotationDisplayMode = true;
  private boolean m_isHyperlinkAnnotationProvided = false;


  protected String m_sDynamicText;

  public String m_URLPasswordStamp;

  private String url_DefaultFontSettings;

  private boolean m_bIsAnnotationOptionDisable = false;

  /**
   * This field is static, so a value set by one applet instance is seen by every instance of this
   * class in the same class loader.
   */
  public static String m_sPropertyDialogItem = "Save";

  protected final void readParameters() {
    // The superclass reads its parameters first. Later steps here read inherited values such as
    // isAnnotationDisplay, isToolBarPresent and PagesInDoc.
    super.readParameters();

    String param = getParameter("InitialZoomLensStatus");
    if (param != null) {
      // Any value other than "false", including an empty string, turns the zoom lens on.
      m_ZoomLensStatus = !param.equalsIgnoreCase("false");
    }
    param = getParameter("InitialZoomLensPercentage");
    if (param != null) {
      // the value may be given with or without a trailing '%'
      int percentIndex = param.indexOf("%");
      // Only the text before the first '%' is used, so "150%" and "150" both yield 150. The
      // current value, 100, is passed as the second argument.
      m_ZoomLensPercentage =
              getIntegerValue(percentIndex >= 0 ? param.substring(0, percentIndex) : param, m_ZoomLensPercentage);
    }

    // When the ini resource is found beside this class, URL_DefaultFontSettings is never read and
    // url_DefaultFontSettings stays null.
    m_Instream = getClass().getResourceAsStream(m_defaultIniFileName);
    if (m_defaultIniFileName != null && m_Instream != null) {
      m_iniInJar = true;
    } else {
      url_DefaultFontSettings = getParameter("URL_DefaultFontSettings");
    }

    param = getParameter("DynamicText");
    if (param != null) {
      m_sDynamicText = param;
    }

    param = getParameter("URL_passwordStamp");
    if (param != null) {
      m_URLPasswordStamp = makeProperURLname(param);
    }

    param = getParameter("SetPropertyDialogItem");
    if (param != null) {
      m_sPropertyDialogItem = param;
    }

    param = getParameter("DisableAnnotationOption");
    // An absent value and any value other than "true" both leave the option enabled.
    if (param != null) {
      m_bIsAnnotationOptionDisable = param.equalsIgnoreCase("true");
    } else {
      m_bIsAnnotationOptionDisable = false;
    }

    param = getParameter("ShowUsernamesWithAllAnnotation");
    if (param != null) {
      isShowUsernameWithAllAnnotation = param.equalsIgnoreCase("true");
    }

    param = getParameter("MenuBar");
    if (param != null) {
      isMenuBarPresent = !param.equalsIgnoreCase("false");
    }

    param = getParameter("CurrentUserName");
    if (param != null) {
      m_NewGroupName = param;
    }

    // MENU BAR PARAMETERS
    if (isMenuBarPresent) {
      param = getParameter("URL_menubarPropertiesFile");
      if (param != null) {
        m_sMenuBarPropertiesFile = makeProperURLname(param);
      }
      m_sHelpFile = getParameter("url_HelpFile");
    }

    //specifies whether the user should be allowed to add/edit annotations or not
    param = getParameter("EditAnnotationOption");
    if (param != null) {
      isAnnotationEditing = param.equalsIgnoreCase("true");
    } else {
      isAnnotationEditing = true; // if not mentioned anywhere then allow the user to edit the annotations
    }
    // This copies the inherited display flag as it stands after super.readParameters().
    isAnnotationDisplayMode = isAnnotationDisplay;

    if (isAnnotationEditing) {
      // URL_AnnotCGI takes precedence. url_WriteAnnotation is read only when URL_AnnotCGI is
      // absent.
      if ((m_sSaveAnnotation = getParameter("URL_AnnotCGI")) == null) {
        m_sSaveAnnotation = getParameter("url_WriteAnnotation");
      }
      if (m_sSaveAnnotation != null) {
        // The Wang format flag is read only when some save URL was given; otherwise it stays
        // false.
        param = getParameter("SaveWangAnnotation");
        if (param != null) {
          isSaveAnnotationInWangFormat = param.equalsIgnoreCase("true");
        }
      }
      m_sSecureAnnotation = getParameter("URL_SecureAnnotations");
    }

    m_sNotes = getParameter("URL_Notes");

    // The toolbar settings are read only when editing is allowed and a toolbar is present.
    // Otherwise m_ToolbarAlignment keeps the int default 0, not 1.
    if (isAnnotationEditing && isToolBarPresent) {
      param = getParameter("URL_annotToolbarPropertiesFile");
      if (param != null) {
        m_sAnnotToolBarPropertiesFile = makeProperURLname(param);        
      }

      // 1 - North, 2 - East, 3 - South, 4 - West
      param = getParameter("annotToolbar_Alignment");
      if (param != null) {
        if (param.equalsIgnoreCase("North")) {
          m_ToolbarAlignment = 1;
        } else if (param.equalsIgnoreCase("East")) {
          m_ToolbarAlignment = 2;
        } else if (param.equalsIgnoreCase("South")) {
          m_ToolbarAlignment = 3;
        } else if (param.equalsIgnoreCase("West")) {
          m_ToolbarAlignment = 4;
        } else {
          // An unrecognised alignment name falls back to North, the same as an absent one.
          m_ToolbarAlignment = 1;
        }
      } else {
        m_ToolbarAlignment = 1;
      }
    }
    boolean bSingleDocMode = false;
    boolean bMultidocMode = false;


    param = getParameter("SingleDocThumbNailOption");
    if (param != null) {
      bSingleDocMode = param.equalsIgnoreCase("true");
    }

    param = getParameter("MultiDocThumbNailOption");
    if (param != null) {
      bMultidocMode = param.equalsIgnoreCase("true");
    }



    if (bSingleDocMode && !bMultidocMode) {
      m_iCurrent_Applet_View_Mode = 1;
      m_iApplet_View_Mode = 1;
    } else if (bMultidocMode && !bSingleDocMode) {

      m_iCurrent_Applet_View_Mode = 2;
      m_iApplet_View_Mode = 2;
    } else if (bMultidocMode && bSingleDocMode) {

      m_iApplet_View_Mode = 3;
      // With both options on, the applet starts in multi-doc view (2) while the overall mode 3
      // allows both.
      m_iCurrent_Applet_View_Mode = 2;
    }


    // Mode 2 also passes this test, so multi-doc-only mode still reads the SingleDoc settings.
    // Mode 3 passes both tests. If neither thumbnail option is true, the mode stays 0 and both
    // blocks are skipped.
    if (m_iApplet_View_Mode >= 1) {

      param = getParameter("SingleDocThumbNailViewArea");
      int s = 0;
      if (param != null) {
        if (param.endsWith("%")) {
          s = param.length();
          String para = param.substring(0, s - 1);
          try {
            s = Integer.parseInt(para);
            // The width is the applet's bounds at the time parameters are read, and the cast
            // truncates: 33% of 301 gives 99.33, stored as 99.
            s = (int) ((double) getBounds().width / 100.0 * s); //100% for 300 == 300, 50% for 300 == 150
            m_iSingleDoc_ThumbNail_View_Area = s;
          } catch (Exception g) {
          }
        } else {
          try {
            // A value without '%' is taken as pixels. A value that does not parse keeps the
            // default of 200.
            s = Integer.parseInt(param);
            m_iSingleDoc_ThumbNail_View_Area = s;
          } catch (Exception g) {
          }
        }
      }

      param = getParameter("SingleDoc_URL_ThumbNail");
      if (param != null) {
        m_sSingleDoc_ThumbNail_URL = makeProperURLname(param);
      }

      param = getParameter("URL_SingleDoc_ThumbNailInfo");
      if (param != null) {
        // The info URLs are stored exactly as given. Only the thumbnail image URLs go through
        // makeProperURLname.
        m_sSingleDoc_ThumbNailInfo_URL = param;
      }

      param = getParameter("SingleDoc_ThumbNailBackGroundColor");
      if (param != null) {
        try {
          // Each numeric setting keeps its default when its text does not parse. The colours stay
          // -1 in that case.
          m_iSingleDoc_ThumbNail_BK_Color = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("SingleDoc_ThumbNailForeGroundColor");
      if (param != null) {
        try {
          m_iSingleDoc_ThumbNail_FG_Color = Integer.parseInt(param);
        } catch (Exception oo) {
        }

      }
      param = getParameter("SingleDoc_ThumbNailWidth");
      if (param != null) {
        try {
          m_iSingleDoc_ThumbNail_Width = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("SingleDoc_ThumbNailHeight");
      if (param != null) {
        try {
          m_iSingleDoc_ThumbNail_Height = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      // The thumbnail count comes from the inherited page count, not from an applet parameter.
      m_iSingleDoc_ThumbNail_No = PagesInDoc;
    } // End of getting the thumbanil information of singlemode


    if (m_iApplet_View_Mode >= 2) {

      param = getParameter("MultiDoc_NoOfThumbNails");
      if (param != null) {
        try {
          m_iMultiDoc_No_Of_ThumbNails = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("MultiDoc_DisplayedByApplet");
      if (param != null) {
        try {
          m_iMultiDoc_DisplayedByApplet = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("MultiDoc_URL_ThumbNail");
      if (param != null) {
        m_sMultiDoc_ThumbNail_URL = makeProperURLname(param);
      }

      param = getParameter("URL_MultiDoc_ThumbNailInfo");
      if (param != null) {
        m_sMultiDoc_ThumbNailInfo_URL = param;
      }



      param = getParameter("MaxMultiDocThumbNailsPerRow");
      if (param != null) {
        try {
          m_iMax_MultiDoc_ThumbNails_Per_Row = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("MultiDoc_ThumbNailBackGroundColor");
      if (param != null) {
        try {
          m_iMultiDoc_ThumbNail_BG_Color = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("MultiDoc_ThumbNailForeGroundColor");
      if (param != null) {
        try {
          m_iMultiDoc_ThumbNail_FG_Color = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("MultiDoc_ThumbNailBackGroundWidth");
      if (param != null) {
        try {
          m_iMultiDoc_ThumbNail_BackGround_Width = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("MultiDoc_ThumbNailBackGroundHeight");
      if (param != null) {
        try {
          m_iMultiDoc_ThumbNail_BackGround_Height = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("MultiDoc_ThumbNailWidth");
      if (param != null) {
        try {
          m_iMultiDoc_ThumbNail_Width = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

      param = getParameter("MultiDoc_ThumbNailHeight");
      if (param != null) {
        try {
          m_iMultiDoc_ThumbNail_Height = Integer.parseInt(param);
        } catch (Exception oo) {
        }
      }

    } // End of getting the thumbanil information of multimode

    m_sImageStampBiggerThanImageMessage =
            getParameter("ImageStampBiggerThanImageMessage");
    param = getParameter("HyperlinkAnnotation");
    if (param != null) {
      m_isHyperlinkAnnotationProvided = param.equalsIgnoreCase("true");
    }
  } 



}
