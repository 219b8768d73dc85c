/*
 * Displays document images inside an applet: it reads page parameters, downloads a remote file or
 * opens a local one, detects the format from the leading bytes, decodes it into an AWT Image and
 * hands an ImageRotator wrapper to a PageViewer together with a packed view flag that carries
 * zoom, rotation and negation. openNewImage, openRemoteImage and the LocalFileThread poller all
 * end in showPage, which releases the previous page, picks a stream, decodes it and loads the
 * viewer. Shared fields such as PagesInDoc and CurrentVisiblePage (both -1 while nothing is
 * loaded), NextViewFlag, isOpenLocalFile and isImageGifJpeg steer each step, so the reset in
 * prepareComponentsForNewImage must run before a document's first page is shown. Decoder progress
 * and viewer events come back through update and receiveError, which turn them into status text
 * and calls into the page's script. Rotate, negate, flip and deskew append codes to a
 * comma-separated history and request a configured URL.
 */
package com.garlevel.applet.Base;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import unnamed.RasterImage;
import unnamed.ImageRotator;
import unnamed.AnnotationConfig;
import unnamed.DecodeException;
import unnamed.MenuProperties;
import unnamed.MessageDialog;
import unnamed.MessageBundle;
import unnamed.PageViewer;
import unnamed.GridCell;
import unnamed.BmpReader;
import unnamed.DecoderInput;
import unnamed.TiffDecoder;
import unnamed.ImageDecoder;
import unnamed.ImageDecoder2;
import unnamed.TiffReader;
import unnamed.PrintJobThread;
import unnamed.ImageDecoder3;
import unnamed.RegionImageProducer;
import unnamed.ResourceLoader;
import unnamed.GrowableInputStream;
import unnamed.Jbig2Image;
import unnamed.ErrorListener;
import unnamed.IndexedPanel;
import unnamed.ErrorEvent;

/**
 * Registers itself as the viewer's error listener, the decoders' observer and the message source,
 * so viewers, decoders and the print thread all call back into this one object and share its
 * fields.
 */
public class BaseApplet extends Applet implements Runnable, ComponentListener, ErrorListener, ImageDecoder3, Observer, MessageBundle {

    /**
     * Return codes of most public operations; callers such as openNewImage and showRemotePage
     * compare showPage's result against FAILURE.
     */
    public final static int SUCCESS = 1;
    public final static int FAILURE = 0;
    /**
     * Download chunk size given to the ResourceLoader that decodeToImage(URL, GridCell) starts on
     * its own thread.
     */
    public static final int SLOW_DOWNLOAD = 2500;
    /**
     * Not final: getDefaultValues replaces it with PARAM_DownloadLimit times 1024, so the default
     * "5" gives 5120. openImageStream passes it to the ResourceLoader.
     */
    public static int FAST_DOWNLOAD = 5000;
    protected boolean isOperationComplete = false;
    /**
     * Runs the ImageStream loader; closeStreams stops and drops it before a new stream replaces
     * it.
     */
    protected Thread DownloadThread;
    protected Frame ParentFrame;
    protected MessageDialog MsgBox;
    protected PageViewer ImageViewer;
    /**
     * The ImageRotator for the page on screen, rebuilt by every showPage; the size and dpi getters
     * return 0 until its ready flag is set.
     */
    protected ImageRotator BufferedImage;
    protected ResourceLoader ImageStream;
    protected Image CurrentDisplayedImage; // Displayed Image reference
    /**
     * Made absolute by makeProperURLname for remote documents; for a local file
     * openNewImage(ResourceLoader, ...) sets it to the file path only after the first page has
     * been shown.
     */
    public String ImageURL;
    protected String WindowsPrintAccelerator;
    protected String MessageString;
    protected String PrintJobName = "Applet Printing";
    protected String ViewerCanvasColor;
    /**
     * A value of -1, set by prepareComponentsForNewImage, means no document is loaded, and
     * showPage, zoom, rotate, negate and the flips then refuse to work.
     */
    public int PagesInDoc = 1;
    /**
     * Also -1 after a reset, so the first showPage of a new document cannot take the "already on
     * this page" shortcut and always does a full load.
     */
    public int CurrentVisiblePage;
    /**
     * ViewFlag is what loadDocument receives; NextViewFlag collects the zoom, rotation and
     * negation for the next open; DefaultViewFlag is put back into NextViewFlag when an open
     * fails. Option 8 is what readParameters maps a 100 percent zoom to.
     */
    protected long ViewFlag;
    protected long NextViewFlag = 8L;
    protected long DefaultViewFlag = 8L;
    /**
     * Scroll position for the next load; showPage passes it to the viewer unless display settings
     * are retained and then sets it back to 0,0.
     */
    protected Point DisplayPosition = new Point(0, 0);
    protected PrintJobThread PrintComponent;
    protected boolean isPrintingAllowed;
    /**
     * Holds component and BorderLayout constraint in alternating slots; addComponentsAndSetLayout
     * reads it two entries at a time.
     */
    protected Vector ComponentVector = new Vector(4, 4);
    protected boolean isInitialized;
    protected boolean isDocMultiPage;
    protected boolean isServerSupportMultiPage = true;
    protected boolean isBasePanelAvailable;
    protected boolean isExcelleratedPrintingAvailable;
    protected boolean isRetainDisplaySettings;
    /**
     * True while no print job runs; printDocument clears it to keep a second job from starting and
     * printComplete sets it again.
     */
    protected boolean isPrintJobOver = true;
    /**
     * Set when the opening URL contains "pageno"; getPageURL then rewrites page 1 as well instead
     * of returning the URL unchanged.
     */
    protected boolean isPagenoInFirstPageURL = false;
    protected boolean isDocHTML;
    /**
     * Static; true when the URL names a GIF or JPEG and carries nonzero xdpi and ydpi values,
     * which makes showPage load the image through the Toolkit instead of a decoder.
     */
    public static boolean isImageGifJpeg;
    protected boolean isImageOpened;
    /**
     * Resolution parsed from the URL's xdpi and ydpi query values; showPage copies them into the
     * ImageRotator when isImageGifJpeg is set.
     */
    protected int m_iXDPI, m_iYDPI;
    protected int iResizeOption = 8;
    /**
     * True only while the first page of a newly opened document is loading; later page changes
     * keep the current zoom instead of the opening one.
     */
    protected boolean callFromOpenNewImage = true;
    /**
     * Snapshot of NextViewFlag taken after the parameters were read; showPage builds later page
     * views from it and restores NextViewFlag to it after a first page.
     */
    protected long nextOpenFileFlag = NextViewFlag;
    /**
     * 96 means "not set": the JPEG branch of decodeToImage writes the file's resolution here, and
     * showPage copies any other value into the ImageRotator and resets the field to 96.
     */
    protected int m_XDPI = 96;
    protected int m_YDPI = 96;
    /**
     * Codes returned by getFileFormat; LocalFileThread compares against the literals 0 and 1, so
     * these two values must stay as they are.
     */
    protected static final int UNKNOWN_FORMAT = 0;
    protected static final int TIFF_FORMAT = 1;
    protected static final int BMP_FORMAT = 2;
    protected static final int JPEG_FORMAT = 3;
    protected static final int GIF_FORMAT = 5;
    protected static final int JBIG2_FORMAT = 8;
    protected int m_iPrintOption = 0;
    protected boolean isOpenLocalFile;
    protected String m_StatusMsg = "";
    protected boolean isPrintInProgress;
    protected static final int DEFAULT_CHUNK_SIZE = 2500;
    protected String m_ImageDataNullMessage;
    protected String m_sMessageProperties;
    /**
     * Loaded from URL_messagesPropertiesFile; getMessage consults it only after that load has
     * succeeded.
     */
    protected MenuProperties m_MessageProperties = new MenuProperties();
    protected boolean m_isMessagePropertiesLodedSuccessfully = false;
    protected boolean m_isUTF8Encoding = false;
    protected String m_VerticalScrollbarAlignment = "East";
    /**
     * Most recent decoder, observed by this applet so its progress reaches update; destroyDecoder
     * finalizes and drops it.
     */
    protected ImageDecoder decoder;
    protected Thread ReadThread;
    /**
     * Code of the latest transform, one of the IMAGE_ constants; setSaveActions and
     * callSaveImageTransformationsURL report it.
     */
    protected int m_ActionsPerfomedOnPage;
    protected String m_URLsaveImageTransformations;
    public static final int IMAGE_ROTATED_RIGHT = 1;
    public static final int IMAGE_ROTATED_LEFT = 2;
    public static final int IMAGE_ROTATED_180 = 3;
    public static final int IMAGE_NEGATED = 4;
    public static final int IMAGE_FLIPPED_HORIZONTALLY = 5;
    public static final int IMAGE_FLIPPED_VERTICALLY = 6;
    public static final int IMAGE_DESKEWED = 7;
    public static double m_dSkewAngle;
    /**
     * Comma-separated history of transform codes, with the skew angle after each deskew code;
     * getSaveActions returns it.
     */
    protected String m_SequenceOfActionsPerfomedOnPage = "";
    protected final static int MIN_ZOOM_VALUE = 1;
    protected final static int MAX_ZOOM_VALUE = 1600;
    protected boolean isPrintImageGifJpeg = false;
    protected String m_sOutOfMemoryErrorMessage;
    protected boolean m_isImageBmp = false;
    protected boolean m_isOptimizeBmpSize = false;
    protected boolean m_isOpenFileOption;
    /**
     * Loader for the local file being shown; closed before another local open and in destroy.
     */
    public ResourceLoader m_InputStreamSource;
    private String m_sLocalFileName;
    private String m_sLocalFilePath;
    protected LocalFileThread m_LocalFileThread;
    /**
     * Request flag polled by LocalFileThread; the open methods set it and the thread clears it
     * once the request is handled.
     */
    public boolean m_isLocalFileOpenCalled = false;
    public String m_sOpenFileName;
    protected String m_sCustomizedErrorMsg;
    /**
     * Page number of the latest getPageURL call, passed to the page script when openImageStream
     * starts a download.
     */
    protected int m_iPageNumberToSet = 1;
    public int m_iLocalFileVisiblePage = 1;
    public boolean m_bLocalFilePage = false;
    protected boolean m_bSaveAnnotation = false;
    public boolean m_bLocalFileGifJpeg = false;
    public boolean m_bOpenRemoteImage = false;
    /**
     * Page that showRemotePage displays, stored by openRemoteImage for the poller thread.
     */
    private int m_iPageToDisplay = 1;
    /**
     * Both stay -1 until decodeToImage records a format and, for TIFF files, a compression value.
     */
    public int m_FileFormat = -1;
    public int m_CompType = -1;
    public RasterImage m_ngBuffImage;

    /**
     * A message that arrives while the dialog is showing is dropped. Before prepareComponents has
     * built the dialog, the text is stored in MessageString, and start then shows it instead of
     * opening an image.
     */
    public final void showMessage(String sMsg) {
        if ((MsgBox != null) && (MsgBox.isVisible())) {
            return;
        } else if (MsgBox != null) {
            MsgBox.show(sMsg, getMessage("DIALOG_Title_imageview", "ImageView"));
        } else {
            MessageString = sMsg;
        }
    }

    /**
     * Replays the message stored while no dialog existed.
     */
    public final void showMessage() {
        showMessage(MessageString);
    }

    /**
     * Code 1 is a serious error, shown in the status bar and printed; code 2 carries informational
     * events; other codes are ignored.
     */
    public final void receiveError(ErrorEvent ee) {
        switch (ee.getCode()) {
            case 1:
                showStatus(ee.getMessage());
                System.out.println("SEVERITY_SERIOUS ERROR : " + ee.getMessage());
                break;
            case 2:
                // The viewer reports a repaint after each operation. The pending m_StatusMsg, set
                // by zoom, rotate, the flips and update, selects which completion text to show,
                // and it is then cleared so that a later repaint changes nothing.
                if (ee.getMessage().equalsIgnoreCase("CanvasPainted")) {


                    if ((m_StatusMsg.equalsIgnoreCase("Zooming In...")) || (m_StatusMsg.equalsIgnoreCase("Zooming Out..."))) {
                        showStatus(getMessage("STATUS_zoomoperationcomplete", "Zoom operation complete."));
                    } else if (m_StatusMsg.equalsIgnoreCase("Fitting to Width...")) {
                        showStatus(getMessage("STATUS_fittowidthoperationcomplete", "Fit-to-width operation complete."));
                    } else if (m_StatusMsg.equalsIgnoreCase("Fitting to Height...")) {
                        showStatus(getMessage("STATUS_fittoheightoperationcomplete", "Fit-to-height operation complete."));
                    } else if (m_StatusMsg.equalsIgnoreCase("Fitting to Page...")) {
                        showStatus(getMessage("STATUS_fittopageoperationcomplete", "Fit-to-page operation complete."));
                    } else if (m_StatusMsg.equalsIgnoreCase("Resizing...")) {
                        showStatus(getMessage("STATUS_resizeoperationcomplete", "Resize operation complete."));
                    } else if ((m_StatusMsg.equalsIgnoreCase("Rotating Right...")) || (m_StatusMsg.equalsIgnoreCase("Rotating Left...")) || (m_StatusMsg.equalsIgnoreCase("Rotating..."))) {
                        showStatus(getMessage("STATUS_rotationoperationcomplete", "Rotation operation complete."));
                    } else if (m_StatusMsg.equalsIgnoreCase("Negating...")) {
                        showStatus(getMessage("STATUS_negationoperationcomplete", "Negation operation complete."));
                    } else if ((m_StatusMsg.equalsIgnoreCase("Flipping Horizontally...")) || (m_StatusMsg.equalsIgnoreCase("Flipping Vertically..."))) {
                        showStatus(getMessage("STATUS_flipoperationcomplete", "Flip operation complete."));
                    } else if ((m_StatusMsg.equalsIgnoreCase("Increasing Brightness...")) || (m_StatusMsg.equalsIgnoreCase("Decreasing Brightness..."))) {
                        showStatus(getMessage("STATUS_brightnessoperationcomplete", "Brightness operation complete."));
                    } else if ((m_StatusMsg.equalsIgnoreCase("Increasing Contrast...")) || (m_StatusMsg.equalsIgnoreCase("Decreasing Contrast..."))) {
                        showStatus(getMessage("STATUS_contrastoperationcomplete", "Contrast operation complete."));
                    } else if (m_StatusMsg.equalsIgnoreCase("Downloading and Displaying 99 %")) {
                        showStatus(getMessage("STATUS_displaycomplete", "Display Complete."));
                    } else if (m_StatusMsg.equalsIgnoreCase("Display Complete.")) {
                        showStatus(getMessage("STATUS_displaycomplete", "Display Complete."));
                        callJavaScriptDisplayComplete();
                    }
                    m_StatusMsg = "";
                } else if (ee.getMessage().equalsIgnoreCase("Displaying ...")) {
                    showStatus(getMessage("STATUS_displaying", "Displaying ..."));
                } else if (ee.getMessage().equalsIgnoreCase("Display Complete.")) {
                    if (m_bLocalFileGifJpeg == true) {
                        callJavaScriptDisplayComplete();
                        m_bLocalFileGifJpeg = false;
                    }
                    showStatus(getMessage("STATUS_displaycomplete", "Display Complete."));
                    System.runFinalization();
                    System.gc();
                } else if (ee.getMessage().equalsIgnoreCase("OutOfMemoryErrorOccured")) {
                    // Finalization and collection run before the message so the dialog has memory
                    // to open.
                    System.runFinalization();
                    System.gc();
                    if (m_sOutOfMemoryErrorMessage != null) {
                        showMessage(m_sOutOfMemoryErrorMessage);
                    }
                } else if (ee.getMessage().equalsIgnoreCase("ResizingToScanAfterOutOfMemoryError")) {
                    // Falls back to option 32, the same code that the ResizeOption parameter value
                    // 4 maps to.
                    showMessage(getMessage("ERROR_resizingtoscanafteroutofmemoryerror", "There is not enough memory for the operation. Image will be resized and displayed at Scan DPI"));
                    zoom(32);
                } else {
                    showStatus(ee.getMessage());
                }
                break;
        }


    }

    public void init() {
        // Guards against a second init, for example when the browser reloads the applet, which
        // would add the components and listeners twice.
        if (isInitialized) {
            return;
        }
        try {
            // Probe: on runtimes whose AWT lacks getSize this throws NoSuchMethodError, and the
            // applet only shows a notice and stops.
            Label label1 = new Label();
            label1.getSize();
        } catch (NoSuchMethodError e) {
            setLayout(new FlowLayout());
            Label label1 = new Label();
            label1.setAlignment(Label.CENTER);
            label1.setForeground(Color.red);
            label1.setText("Your Browser does not support all the methods of JDK 1.1 ");
            add("Center", label1);


            Label label2 = new Label("To run IVApplet download the latest java Plug-in for your browser or install a browser supporting JDK 1.1.5", Label.CENTER);
            label2.setForeground(Color.blue);
            add("Center", label2);
            return;
        }
        // Order matters: readConfigurationValues sets DefaultViewFlag and the scroll position,
        // readParameters builds NextViewFlag and the print and colour settings, and
        // prepareComponents needs both before it creates the viewer.
        readConfigurationValues();
        readParameters();
        prepareComponents();
        addComponentsAndSetLayout();
        invalidate();
        doLayout();
        validate();
        repaint();
        isInitialized = true;
        // Listeners are added last, so resize and viewer errors cannot reach a half-built applet.
        addComponentListener(this);
        if (ImageViewer != null) {
            ImageViewer.addErrorListener(this);
        }
        addFocusListener(new SymFocus(this));

    }

    public void start() {
        // A message queued during init, when no dialog existed, is shown and the image is not
        // opened.
        if (MessageString != null) {
            showMessage();
            return;
        }

        // Opens the image named by the parameters, then starts the poller that serves later local
        // and remote open requests.
        openNewImage(ImageURL, PagesInDoc, CurrentVisiblePage, isDocMultiPage);
        m_LocalFileThread = new LocalFileThread(this);
        m_LocalFileThread.start();

    }

    /**
     * Drops any zoom or rotation queued for the next open.
     */
    protected final void setFlag() {
        NextViewFlag = DefaultViewFlag;
    }

    /**
     * Returns 0 when no page is decoded yet or when reading the properties throws.
     */
    public final int getImageHeight() {
        int result;
        try {
            if ((BufferedImage == null) || (BufferedImage.ready == false)) {
                result = 0;
            } else {
                result = BufferedImage.properties.height;
            }
        } catch (Exception e) {
            return 0;
        }
        return result;
    }

    public final int getImageWidth() {
        int result;
        try {
            if ((BufferedImage == null) || (BufferedImage.ready == false)) {
                result = 0;
            } else {
                result = BufferedImage.properties.width;
            }
        } catch (Exception e) {
            return 0;
        }
        return result;
    }

    /**
     * Reports the compression only for TIFF images; any other format, a missing image or an
     * exception gives 0.
     */
    public final int getImageCompression() {
        int result;

        try {
            if ((BufferedImage == null) || (BufferedImage.ready == false)) {
                result = 0;
            } else if (BufferedImage.properties.getFormatName() == "Tif/Tiff") {
                result = BufferedImage.properties.compression;
            } else {
                result = 0;
            }
        } catch (Exception e) {
            return 0;
        }
        return result;
    }

    /**
     * Resets per-document state, makes the URL absolute, works out GIF/JPEG, multipage and HTML
     * flags, opens the whole-file stream when the server cannot serve single pages, and then shows
     * the requested page. Returns FAILURE and restores the default view flag if the stream or the
     * page fails.
     */
    public final int openNewImage(String newImageURL, int pagesInDoc, int visiblePage, boolean multiPage) {
        isImageOpened = false;
        isImageGifJpeg = false;
        callFromOpenNewImage = true;
        isOpenLocalFile = false;
        m_iXDPI = 0;
        m_iYDPI = 0;
        // Sets PagesInDoc and CurrentVisiblePage to -1 and ImageURL to null, so the URL must be
        // assigned again below.
        prepareComponentsForNewImage();
        isDocMultiPage = multiPage;
        callFromOpenNewImage = true;

        if (newImageURL != null) {
            ImageURL = makeProperURLname(newImageURL);
        }

        String sSearchStr = new String("pageno");

        // Once found, getPageURL also rewrites the first page's URL.
        if (ImageURL.toLowerCase().indexOf(sSearchStr) != -1) {
            isPagenoInFirstPageURL = true;
        }

        String ImageURLL = ImageURL.toLowerCase();
        // Example: "a.gif?xdpi=200&ydpi=300" gives 200 (cut at "&") and 300 (no "&" or dot left);
        // both nonzero, so the page is fetched through the Toolkit. The y value is also cut at a
        // dot, so "ydpi=300.gif" still gives 300.
        if (ImageURLL.indexOf("gif") != -1 || ImageURLL.indexOf("jpg") != -1) {

            String value = null;
            int index = ImageURLL.indexOf("xdpi=");

            if (index != -1) {
                String part = ImageURLL.substring(index + 5);
                index = part.indexOf("&");

                if (index != -1) {
                    value = part.substring(0, index);
                } else {
                    value = part;
                }

                try {
                    m_iXDPI = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    m_iXDPI = 0;
                }

                index = ImageURLL.indexOf("ydpi=");
                if (index != -1) {
                    part = ImageURLL.substring(index + 5);
                    index = part.indexOf("&");

                    if (index != -1) {
                        value = part.substring(0, index);
                    } else {
                        index = part.indexOf(".");
                        if (index != -1) {
                            value = part.substring(0, index);
                        } else {
                            value = part;
                        }
                    }

                    try {
                        m_iYDPI = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        m_iYDPI = 0;
                    }
                }
            }

            if ((m_iXDPI != 0) && (m_iYDPI != 0)) {
                isImageGifJpeg = true;
            }
        }//end of if

        // An HTML URL makes showPage refuse with an invalid-format message.
        isDocHTML = (ImageURL.toLowerCase().indexOf(".htm") != -1) ? true : false;
        try {
            // When the server cannot return single pages, the whole file is streamed once here and
            // showPage later picks page pageNo out of this same ImageStream.
            if ((isServerSupportMultiPage == false) && (isImageGifJpeg == false)) {
                openImageStream(ImageURL);
            }
        } catch (Exception e) {
            httpRequestErrors(e.toString(), false);
            NextViewFlag = DefaultViewFlag;
            return FAILURE;
        }
        PagesInDoc = pagesInDoc;
        // CurrentVisiblePage is -1 here, so showPage always performs a full load.
        if (showPage(visiblePage) == FAILURE) {
            NextViewFlag = DefaultViewFlag;
            return FAILURE;
        } else {
            isImageOpened = true;
            // The decoder raises this flag; it is reported once and cleared so the next document
            // starts clean.
            if (AnnotationConfig.unsupportedTiffVariant) {
                showMessage("Unsupported Tiff Variant");
                AnnotationConfig.unsupportedTiffVariant = false;
            }
        }
        return SUCCESS;
    }

    protected final String makeProperURLname(String URLName) {
        if (URLName.indexOf("http://") != -1) {
            return URLName;
        }//abs
        else // Absolute URL
        if (URLName.indexOf("https://") != -1) {
            return URLName;
        } else if (URLName.indexOf("www") != -1) {
            return URLName;
        } else {
            return getDocumentBase().toString().substring(0, getDocumentBase().toString().lastIndexOf('/') + 1)
                    + URLName.toString();
        }	//Relative URL

    }

    /**
     * Matches fixed substrings in the exception text and shows one localized message prefixed by
     * "Image File : " or "Annotation File : ". Each HTTP status match returns; an image error that
     * matches none of them ends in the generic "Image URL not found".
     */
    public final void httpRequestErrors(String strException, boolean bForAnnotations) {
        String targetString = null;
        String strFileType = null;
        if (bForAnnotations == true) {
            strFileType = getMessage("ERROR_annotation", "Annotation File : ");
        } else {
            strFileType = getMessage("ERROR_image", "Image File : ");
        }
        // This match does not return, so for an image the generic message at the end is also
        // requested; showMessage drops it while the first dialog is still visible.
        if (strException.indexOf("FileNotFoundException:") >= 0) {
            targetString = getMessage("ERROR_FileNotFoundEx", "FileNotFoundException");
            showMessage(strFileType.concat(targetString));
        }
        if (strException.indexOf("HTTP response code: 503") >= 0) {
            targetString = getMessage("ERROR_HTTPServerTemporarilyOverloaded", "HTTP server is temporarily overloaded.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 202") >= 0) {
            targetString = getMessage("ERROR_processingRequestAcceptedButNotCompleted", "HTTP server has accepted the processing request, but was not completed.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 502") >= 0) {
            targetString = getMessage("ERROR_receivedInvalidResponseFromServerWhenActingAsProxy", "HTTP server received an invalid response from server it consulted, when acting as a proxy or gateway.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 400") >= 0) {
            targetString = getMessage("ERROR_reqSentWasSyntacticallyIncorrect", "Request sent to HTTP server was syntactically incorrect.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 409") >= 0) {
            targetString = getMessage("ERROR_requestNotCompletedDueToConflict", "HTTP server could not completed the request, due to a conflict with the current state of the resource.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 403") >= 0) {
            targetString = getMessage("ERROR_understoodRequestButRefusedToFulfill", "HTTP server understood the request but refused to fulfill it.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 504") >= 0) {
            targetString = getMessage("ERROR_noTimelyResponseReceiveFromUpstreamServerWhileActingAsGateway", "HTTP server did not receive a timely response from the upstream server while acting as a gateway or proxy.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 505") >= 0) {
            targetString = getMessage("ERROR_HTTPProtocolVersionInRequestMessageNotSupported", "HTTP server does not support the HTTP protocol version, used in the request message.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 410") >= 0) {
            targetString = getMessage("ERROR_resourceNoLongerAvailableAtHTTPServer", "Resource is no longer available at HTTP server and no forwarding address is known.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 500") >= 0) {
            targetString = getMessage("ERROR_errorInsideHTTPServer", "Error inside the HTTP server which prevented it from fulfilling the request.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 411") >= 0) {
            targetString = getMessage("ERROR_requestWithoutDefinedContentLengthNotSupported", "HTTP server cannot handle the request without a defined Content-Length.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 405") >= 0) {
            targetString = getMessage("ERROR_methodSpecifiedInRequestLineNotAllowed", "Method specified in the Request-Line is not allowed for the resource identified by the Request-URI.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 204") >= 0) {
            targetString = getMessage("ERROR_requestSucceededButNoInfoToReturn", "Request at HTTP server was succeeded but that there was no new information to return.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 203") >= 0) {
            targetString = getMessage("ERROR_metaInformationNotOriginateFromServer", "Meta information presented by client did not originate from the server.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 406") >= 0) {
            targetString = getMessage("ERROR_resourceIdentifiedByRequestIsOnlyCapableOfGeneratingResponse", "Resource identified by request is only capable of generating response entities which have content characteristics not acceptable according to the accept headers sent in the request.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 404") >= 0) {
            targetString = getMessage("ERROR_serverNotHavingRequestedResource", "HTTP server doesnot have the requested resource.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 501") >= 0) {
            targetString = getMessage("ERROR_functionalityNeededToFulfillRequestNotSupported", "HTTP server does not support the functionality needed to fulfill the request.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 206") >= 0) {
            targetString = getMessage("ERROR_partialGETRequestForResourceFulfilled", "HTTP server has fulfilled the partial GET request for the resource.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 412") >= 0) {
            targetString = getMessage("ERROR_preconditionGivenInRequestHeaderEvaluatedToFALSE", "Precondition given in one or more of the request-header fields evaluated to FALSE when it was tested on the server.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 407") >= 0) {
            targetString = getMessage("ERROR_ClientMUSTAuthenticateItself", "Client MUST first authenticate itself with the proxy.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 413") >= 0) {
            targetString = getMessage("ERROR_requestLargerThanServerIsAbleToProcess", "HTTP server refused to process the request as request is larger than server is able to process.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 408") >= 0) {
            targetString = getMessage("ERROR_requestNotProducedWithinTime", "Client did not produce a request within the time, server was prepared to wait.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 414") >= 0) {
            targetString = getMessage("ERROR_serviceRequestRefusedBecauseOfLongerRequestURI", "HTTP server refused to service the request because Request-URI is longer than server was willing to interpret.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 205") >= 0) {
            targetString = getMessage("ERROR_agentSHOULDResetDocumentView", "Agent SHOULD reset the document view which caused the request to be sent.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 101") >= 0) {
            targetString = getMessage("ERROR_protocolSwitchingAccordingToUpgradeHeader", "HTTP server is switching protocols according to Upgrade header.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 401") >= 0) {
            targetString = getMessage("ERROR_HTTPAuthenticationRequired", "HTTP server request requires HTTP authentication.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 415") >= 0) {
            targetString = getMessage("ERROR_serviceRequestRefusedBecauseEntityOfRequestIsInUnsupportedFormat", "HTTP server refused to service the request because the entity of the request is in a format not supported by the requested resource for the requested method.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (strException.indexOf("HTTP response code: 305") >= 0) {
            targetString = getMessage("ERROR_requestedResourceMUSTBeAccessedThroughProxy", "Requested resource MUST be accessed through the proxy given by the Location field.");
            showMessage(strFileType.concat(targetString));
            return;
        }
        if (bForAnnotations == false) {
            showMessage(getMessage("ERROR_imageurlnotfound", "Image URL not found"));
        }
    }

    /**
     * Reads tuning values from the message properties, not from applet parameters, so it takes
     * effect only after readParameters has loaded that file. progressiveDisplay turns off only for
     * the exact text "false", ignoring case.
     */
    public final void getDefaultValues() {

        FAST_DOWNLOAD = getIntegerValue(getMessage("PARAM_DownloadLimit", "5"), 5) * 1024;
        AnnotationConfig.progressiveDisplay = (getMessage("PARAM_ProgressiveDisplay", "true").equalsIgnoreCase("false")) ? false : true;
        AnnotationConfig.rowsForDecoding = getIntegerValue(getMessage("PARAM_NoOfRowsForDecoding", "20"), 20);

    }

    /**
     * Page bounds are checked in showPage, so stepping past the last page shows the boundary
     * message and returns FAILURE.
     */
    public final int showNextPage() {
        return showPage(CurrentVisiblePage + 1);
    }

    public final int showPreviousPage() {
        return showPage(CurrentVisiblePage - 1);
    }

    public final int showFirstPage() {
        return showPage(1);
    }

    public final int showLastPage() {
        return showPage(PagesInDoc);
    }

    /**
     * Checks, in order: HTML document, same page already shown, nothing loaded, page out of range.
     * It then shows a wait cursor, decodes the page from the remote or the local source, loads it
     * into the viewer and records it as current. Each failure path restores the default cursor and
     * returns FAILURE.
     */
    public int showPage(int pageNo) {
        if (isDocHTML) {
            showMessage(getMessage("ERROR_invalidfileformat", "Invalid File Format"));
            return FAILURE;
        }
        // During an open CurrentVisiblePage is -1, so this shortcut applies only to page changes
        // inside an open document.
        if (CurrentVisiblePage == pageNo) {
            return SUCCESS;
        }
        if (PagesInDoc == -1) {
            showMessage(getMessage("ERROR_cannotperformtheoperationasimageisnotloaded", "Cannot perform the operation as Image is not loaded"));
            return FAILURE;
        }
        if ((pageNo < 1) || (pageNo > PagesInDoc)) {
            showMessage(getMessage("ERROR_cannotgobeyondthepageboundaries", "Cannot go beyond the page boundaries"));
            return FAILURE;
        }
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        if (ImageViewer.getCanvas() != null) {
            ImageViewer.setCursorType(new Cursor(Cursor.WAIT_CURSOR));
        }
        // isOpenLocalFile is set by LocalFileThread before it opens a file, and reset by each
        // remote open.
        if (isOpenLocalFile == false) {
            prepareComponentsForNextImage();
            // On a document's first page ViewFlag stays as prepareComponentsForNewImage copied it
            // from NextViewFlag, so the opening zoom and rotation apply.
            if (callFromOpenNewImage != true) {
                // keep the non-zoom flags of the next view and apply the current zoom
                ViewFlag = (nextOpenFileFlag & ~(0xffffL | 0x780000L)) | getZoom();
            }
            GridCell gc = null;
            try {
                // With server paging, each page comes from its own URL and holds a single image,
                // so the GridCell asks for image 1. Without it, the stream opened by openNewImage
                // holds every page and GridCell(pageNo, 0) selects one.
                if (isServerSupportMultiPage) {
                    if (isDocMultiPage) {
                        String cachePageURL = getPageURL(ImageURL, "PageNo", pageNo);
                        // getPageURL returns null when the URL lacks the PageNo pattern.
                        if (cachePageURL == null) {
                            showMessage(getMessage("ERROR_imageurlisnotconstructedaccordingtoprotocol", "Image URL is not constructed according to Protocol"));
                            setCursor(Cursor.getDefaultCursor());
                            if (ImageViewer.getCanvas() != null) {
                                ImageViewer.setCursorType(Cursor.getDefaultCursor());
                            }
                            return FAILURE;
                        }
                        if (isImageGifJpeg == true) {
                            CurrentDisplayedImage = decodeToImage(cachePageURL, true);
                        } else {
                            openImageStream(cachePageURL);
                        }
                    } else {
                        if (isImageGifJpeg == true) {
                            CurrentDisplayedImage = decodeToImage(ImageURL, true);
                        } else {
                            openImageStream(ImageURL);
                        }
                    }
                    gc = new GridCell(1, 0);
                } else {

                    if (isImageGifJpeg == true) {
                        CurrentDisplayedImage = decodeToImage(ImageURL, true);
                    } else if (isDocMultiPage) {
                        gc = new GridCell(pageNo, 0);
                    } else {
                        gc = new GridCell(1, 0);
                    }
                }//end of if
            } catch (Exception e) {
                httpRequestErrors(e.toString(), false);
                setCursor(Cursor.getDefaultCursor());
                if (ImageViewer.getCanvas() != null) {
                    ImageViewer.setCursorType(Cursor.getDefaultCursor());
                }
                return FAILURE;
            }

            try {
                if (!isDocHTML) {
                    // A fresh ImageRotator per page; the error owner lets it show out-of-memory
                    // messages in the shared dialog.
                    BufferedImage = new ImageRotator();
                    BufferedImage.setErrorOwner(MsgBox, getMessage("DIALOG_Title_imageview", "ImageView"), m_sOutOfMemoryErrorMessage);
                    if (isImageGifJpeg == false) {
                        CurrentDisplayedImage = decodeToImage(ImageStream, gc);
                    }


                    // Optimized BMPs are converted with false as the second argument, every other
                    // image with true.
                    if (m_isImageBmp && m_isOptimizeBmpSize) {
                        this.BufferedImage.convert(CurrentDisplayedImage, false);
                    } else {
                        this.BufferedImage.convert(CurrentDisplayedImage, true);
                    }
                    // the URL's resolution, set once convert has set the image's own
                    if (isImageGifJpeg) {
                        ((ImageRotator) BufferedImage).dpiX = m_iXDPI;
                        ((ImageRotator) BufferedImage).dpiY = m_iYDPI;
                    }
                    // Applies a resolution that the JPEG decoder found, e.g. 300 becomes dpiX =
                    // 300, and the field goes back to 96 so the next page starts unset.
                    if (m_XDPI != 96) {
                        ((ImageRotator) BufferedImage).dpiX = m_XDPI;
                        m_XDPI = 96;
                    }
                    if (m_YDPI != 96) {
                        ((ImageRotator) BufferedImage).dpiY = m_YDPI;
                        m_YDPI = 96;
                    }
                }//end of if 

            } catch (Throwable e) {
                showMessage(e.getMessage());
                setCursor(Cursor.getDefaultCursor());
                if (ImageViewer.getCanvas() != null) {
                    ImageViewer.setCursorType(Cursor.getDefaultCursor());
                }
                m_sCustomizedErrorMsg = null;
                return FAILURE;
            }
        } else {
            try {
                // The local branch decodes page pageNo directly from the file loader, since the
                // whole file is at hand.
                BufferedImage = new ImageRotator();
                BufferedImage.setErrorOwner(MsgBox, getMessage("DIALOG_Title_imageview", "ImageView"), m_sOutOfMemoryErrorMessage);
                GridCell gc = new GridCell(pageNo, 0);
                CurrentDisplayedImage = decodeToImage(m_InputStreamSource, gc);
                if (m_isImageBmp && m_isOptimizeBmpSize) {
                    this.BufferedImage.convert(CurrentDisplayedImage, false);
                } else {
                    this.BufferedImage.convert(CurrentDisplayedImage, true);
                }
                if (m_XDPI != 96) {
                    ((ImageRotator) BufferedImage).dpiX = m_XDPI;
                    m_XDPI = 96;
                }
                if (m_YDPI != 96) {
                    ((ImageRotator) BufferedImage).dpiY = m_YDPI;
                    m_YDPI = 96;
                }
            } catch (Throwable e) {
                showMessage(e.getMessage());
                setCursor(Cursor.getDefaultCursor());
                if (ImageViewer.getCanvas() != null) {
                    ImageViewer.setCursorType(Cursor.getDefaultCursor());
                }
                return FAILURE;
            }
        }
        // The page is recorded as current before loadDocument, because the display completion that
        // follows reports CurrentVisiblePage to the page script.
        ImageViewer.endResize();
        // set before the display starts, whose completion tells the page's script of this page
        CurrentVisiblePage = pageNo;
        // Retaining settings passes no position, so the viewer keeps its scroll; otherwise
        // DisplayPosition is used once and then set back to the origin.
        if (isRetainDisplaySettings == true) {
            ImageViewer.loadDocument(BufferedImage, ViewFlag, null);
        } else {
            ImageViewer.loadDocument(BufferedImage, ViewFlag, DisplayPosition);
        }
        DisplayPosition.x = 0;
        DisplayPosition.y = 0;
        // After a document's first page, the queued view is restored from the parameter snapshot
        // and later page changes no longer count as an open.
        if (callFromOpenNewImage) {
            NextViewFlag = nextOpenFileFlag;
        }
        callFromOpenNewImage = false;
        setCursor(Cursor.getDefaultCursor());
        ImageViewer.setCursorType(Cursor.getDefaultCursor());
        return SUCCESS;
    }

    /**
     * Requires permission and an open image, and allows one job at a time; local files pass false
     * as the server-multipage flag. The status shows "Printing..." only when the job starts.
     */
    public final int printDocument() {
        if (!isPrintingAllowed || !isImageOpened) {
            return FAILURE;
        }

        if (isPrintJobOver) {
            isPrintInProgress = true;
            isPrintJobOver = false;
            int result = 0;
            if (isOpenLocalFile == false) {
                result = PrintComponent.startPrint(ImageURL, isDocMultiPage, isServerSupportMultiPage, CurrentVisiblePage, PagesInDoc);
            } else {
                result = PrintComponent.startPrint(ImageURL, isDocMultiPage, false, CurrentVisiblePage, PagesInDoc);
            }
            if (result == SUCCESS) {
                showStatus(getMessage("STATUS_Printing", "Printing..."));
            }
            return result;
        } else {
            showStatus(getMessage("STATUS_previousprintjobisinprogress", "Previous print job is in progress, Please wait... "));
            return FAILURE;
        }
    }

    /**
     * Frees the previous page's image and rotator before a new decode; exceptions, including those
     * from a field that is still null, are ignored so loading goes on.
     */
    protected final void prepareComponentsForNextImage() {
        try {
            this.CurrentDisplayedImage.flush();
            CurrentDisplayedImage = null;
            this.BufferedImage.finalize();
            BufferedImage = null;
        } catch (Throwable e) {
        }

        System.runFinalization();
        System.gc();
    }

    protected final void prepareComponentsForNewImage() {
        // The flag tells of the document now opened. An earlier side decode (a page's size read
        // through its AWT image, whose JDK consumer refuses packed rows) must not carry over.
        AnnotationConfig.unsupportedTiffVariant = false;
        // These sentinels make showPage do a full load and make the transforms refuse until a page
        // is in; ViewFlag takes the queued next view.
        isDocMultiPage = false;
        PagesInDoc = -1;
        CurrentVisiblePage = -1;
        ImageURL = null;
        ViewFlag = NextViewFlag;
    }

    /**
     * Stops a running download thread and closes its buffer, so a new stream never shares the old
     * thread.
     */
    protected final void closeStreams() {
        if (DownloadThread != null) {
            if (DownloadThread.isAlive()) {
                DownloadThread.stop();
            }
            DownloadThread = null;
        }
        if (ImageStream != null) {
            {
                try {
                    ImageStream.getBuffer().close();
                    ImageStream = null;
                } catch (IOException e) {
                }
            }
        }
        System.runFinalization();
        System.gc();
    }

    /**
     * Starts a ResourceLoader on its own thread and returns without waiting; decoding reads the
     * growing buffer while the download continues. Out-of-memory is handled here, while URL and
     * other errors propagate so the caller can report them through httpRequestErrors.
     */
    protected final void openImageStream(String docName) throws Exception {
        if (!isDocHTML) {
            try {
                closeStreams();
                URL resource = new URL(docName);
                ImageStream = new ResourceLoader(resource, FAST_DOWNLOAD);
                DownloadThread = new Thread(ImageStream, "ImageThread");
                DownloadThread.start();
                // Tells the page script the page number recorded by the latest getPageURL call.
                callJavaScriptDownloadStart(m_iPageNumberToSet);
            } catch (OutOfMemoryError ofm) {
                System.runFinalization();
                System.gc();
                if (m_sOutOfMemoryErrorMessage != null) {
                    showMessage(m_sOutOfMemoryErrorMessage);
                }
            }
        }
    }

    protected void prepareComponents() {
        // Walks up the containers to the enclosing Frame, which the dialogs and the print job need
        // as their owner.
        Container tempContainer = getParent();
        while (!(tempContainer instanceof Frame)) {
            tempContainer = tempContainer.getParent();
        }

        ParentFrame = (Frame) (tempContainer);
        try {
            MsgBox = new MessageDialog(ParentFrame, getMessage("DIALOG_Title_imageview", "ImageView"), true, this);
        } catch (Exception e) {
        }
        if (isPrintingAllowed) {
            PrintComponent = new PrintJobThread(this, ParentFrame, WindowsPrintAccelerator, getMessage("DIALOG_Title_newgenappletprinting", "Imaging Applet Printing"), getMessage("STATUS_printjobname", PrintJobName), m_iPrintOption, this, m_isUTF8Encoding);
        }

        // The viewer starts with the default view and the opening zoom option; its BorderLayout
        // slot is stored next to it in ComponentVector.
        ImageViewer = new PageViewer(false, DefaultViewFlag, DisplayPosition, m_VerticalScrollbarAlignment);
        ImageViewer.commandFlag = iResizeOption;
        ComponentVector.addElement(ImageViewer);
        ComponentVector.addElement(new String("Center"));
        // The colour parameter is parsed as a decimal RGB integer, e.g. "16711680" gives red; a
        // missing or invalid value leaves the viewer's background unchanged.
        if (ViewerCanvasColor != null) {
            int color = getIntegerValue(ViewerCanvasColor, -1);
            if (color != -1) {
                ImageViewer.setBackground(new Color(color));
            }
        }


    }

    /**
     * Adds each component with the constraint stored after it; size() >> 1 counts the pairs, e.g.
     * two entries give one add of the viewer at "Center".
     */
    public final void addComponentsAndSetLayout() {
        setLayout(new BorderLayout(1, 1));
        for (int i = 0; i < ComponentVector.size() >> 1; i++) {
            add((Component) (ComponentVector.elementAt(2 * i)), (String) (ComponentVector.elementAt(2 * i + 1)));
        }
    }

    /**
     * Reads the applet parameters: image URL, GIF/JPEG resolution, printing, view retention,
     * multipage counts, opening zoom and rotation, message file, encoding, scrollbar side,
     * transform URL, BMP optimization and the open-file option. It ends by building NextViewFlag
     * and its snapshot nextOpenFileFlag.
     */
    protected void readParameters() {
        ImageURL = getParameter("url_ImageFileName");
        if (ImageURL == null) {
            ImageURL = getParameter("URL_Image");
        }

        String value = ImageURL.toLowerCase();
        // Same xdpi/ydpi parsing as in openNewImage, but only for URLs containing ".gif" or
        // ".jpg".
        if ((value.indexOf(".gif") != -1) || (value.indexOf(".jpg") != -1)) {

            String dpi = null;
            int index = value.indexOf("xdpi=");

            if (index != -1) {
                String part = value.substring(index + 5);
                index = part.indexOf("&");

                if (index != -1) {
                    dpi = part.substring(0, index);
                } else {
                    dpi = part;
                }

                try {
                    m_iXDPI = Integer.parseInt(dpi);
                } catch (NumberFormatException nfe) {
                    m_iXDPI = 0;
                }

                index = value.indexOf("ydpi=");
                if (index != -1) {
                    part = value.substring(index + 5);
                    index = part.indexOf("&");

                    if (index != -1) {
                        dpi = part.substring(0, index);
                    } else {
                        index = part.indexOf(".");
                        if (index != -1) {
                            dpi = part.substring(0, index);
                        } else {
                            dpi = part;
                        }
                    }

                    try {
                        m_iYDPI = Integer.parseInt(dpi);
                    } catch (NumberFormatException nfe) {
                        m_iYDPI = 0;
                    }
                }
            }

            if ((m_iXDPI != 0) && (m_iYDPI != 0)) {
                isImageGifJpeg = true;
            }
        }//end of if


        ViewerCanvasColor = getParameter("color_ViewerCanvas");
        // Code to read whether Printing is to be allowed from applet or not
        String printingOption = getParameter("PrintOption");
        if (printingOption != null) {
            isPrintingAllowed = (printingOption.equalsIgnoreCase("false")) ? false : true;
        } else {
            isPrintingAllowed = true;
        }
        if (isPrintingAllowed) {
            String option = getParameter("PrintParameter");
            if (option != null) {
                // Only the exact values "1" and "2" change the print option; anything else keeps
                // 0.
                if (option.equals("1")) {
                    m_iPrintOption = 1;
                }
                if (option.equals("2")) {
                    m_iPrintOption = 2;
                }
            }
        }

        String retainDisplaySettings = getParameter("RetainViewSettings");
        if (retainDisplaySettings != null) {
            isRetainDisplaySettings = (retainDisplaySettings.equalsIgnoreCase("true")) ? true : false;
        } else {
            isRetainDisplaySettings = false;
        }

        // Code to read whether the document is multipage or not
        String multipageString = getParameter("flag_Multipage");
        if (multipageString != null) {
            isDocMultiPage = multipageString.equalsIgnoreCase("true") ? true : false;
        }
        String supportMultiString = getParameter("ServerSupportMultiPage");
        if (supportMultiString != null) {
            isServerSupportMultiPage = (supportMultiString.equalsIgnoreCase("false") ? false : true);
        }
        String m_SaveAnnotationsWithoutOD = getParameter("SaveAnnotationWithoutOD");
        if (m_SaveAnnotationsWithoutOD != null) {
            m_bSaveAnnotation = m_SaveAnnotationsWithoutOD.equalsIgnoreCase("false") ? false : true;
        }
        m_ImageDataNullMessage = getParameter("ImageBufferNullMessage");
        m_sOutOfMemoryErrorMessage = getParameter("OutOfMemoryErrorMessage");

        // Page values are clamped, e.g. NumberOfPages=5 with num_VisiblePage=9 shows page 5; a
        // count of 1 or less turns the document into a single page.
        if (isDocMultiPage) {
            PagesInDoc = getIntegerValue(getParameter("NumberOfPages").trim(), 1);
            CurrentVisiblePage = getIntegerValue(getParameter("num_VisiblePage").trim(), 1);

            if (PagesInDoc <= 1) {
                PagesInDoc = 1;
                isDocMultiPage = false;
            }
            if (CurrentVisiblePage < 1) {
                CurrentVisiblePage = 1;
            }
            if (CurrentVisiblePage > PagesInDoc) {
                CurrentVisiblePage = PagesInDoc;
            }
        } else {
            PagesInDoc = 1;
            CurrentVisiblePage = 1;
        }
        iResizeOption = -1;
        int iResizePercentage = -1;
        // Code to read name of selected zoom option
        iResizeOption = getIntegerValue(getParameter("ResizeOption"), -1);
        iResizePercentage = getIntegerValue(getParameter("ResizePercentage"), -1);
        // ResizeOption 0 picks a zoom code from the percentage, e.g. 150 gives 1048576; a
        // percentage not in the list leaves 0, which becomes 8. Options 1 to 4 select fit codes
        // and 5 stores a custom percentage in AnnotationConfig, using 100 when it cannot be
        // parsed.
        if (iResizeOption != -1) {
            switch (iResizeOption) {
                case 0:
                    switch (iResizePercentage) {
                        case 25:
                            iResizeOption = 1;
                            break;
                        case 50:
                            iResizeOption = 2;
                            break;
                        case 75:
                            iResizeOption = 4;
                            break;
                        case 100:
                            iResizeOption = 8;
                            break;
                        case 125:
                            iResizeOption = 524288;
                            break;
                        case 150:
                            iResizeOption = 1048576;
                            break;
                        case 175:
                            iResizeOption = 2097152;
                            break;
                        case 200:
                            iResizeOption = 16;
                            break;

                    }
                    if (iResizeOption == 0) {
                        iResizeOption = 8;
                    }
                    break;
                case 1:
                    iResizeOption = 64;
                    break;
                case 2:
                    iResizeOption = 128;
                    break;
                case 3:
                    iResizeOption = 256;
                    break;
                case 4:
                    iResizeOption = 32;
                    break;
                case 5:
                    iResizeOption = 4194304;
                    String resizePercentage = getParameter("ResizePercentage");
                    try {
                        if (resizePercentage != null) {
                            AnnotationConfig.resizePercentage = Float.valueOf(resizePercentage).floatValue();
                        }
                    } catch (NumberFormatException nfe) {
                        AnnotationConfig.resizePercentage = 100;
                    }
                    break;

            }
        } else {
            // Without ResizeOption, the percentage value itself becomes the option code, or 8 when
            // it is also missing.
            iResizeOption = (iResizePercentage != -1) ? iResizePercentage : 8;
        }

        // Code to read the selected rotation angle
        int rotateOption = getIntegerValue(getParameter("num_RotateOption"), 0);
        // Builds NextViewFlag from the chosen zoom and rotation, then snapshots it for every later
        // open.
        setNextZoom(iResizeOption);
        setNextRotate(rotateOption);
        nextOpenFileFlag = NextViewFlag;

        //to read language specific parameters
        m_sMessageProperties = getParameter("URL_messagesPropertiesFile");
        // Until this load succeeds getMessage returns the built-in default texts; a load failure
        // is ignored and the defaults stay in use.
        if (m_sMessageProperties != null) {
            try {
                m_sMessageProperties = makeProperURLname(m_sMessageProperties);

                InputStream is = new URL(m_sMessageProperties).openStream();
                m_MessageProperties.load(is);
                m_isMessagePropertiesLodedSuccessfully = true;
                getDefaultValues();
            } catch (Exception ex) {
            }
        }
        // code to read to UTF8Encoding
        String utf8Encoding = getParameter("UTF8Encoding");
        if (utf8Encoding != null) {
            m_isUTF8Encoding = (utf8Encoding.equalsIgnoreCase("true")) ? true : false;
        }
        //get the flag to know whether it is East or West Vertical Scrollbar Alignment
        String VerticalScrollbarAlignment = getParameter("VerticalScrollbarAlignment");
        if (VerticalScrollbarAlignment != null) {
            if (VerticalScrollbarAlignment.equalsIgnoreCase("West")) {
                m_VerticalScrollbarAlignment = "West";
            } else {
                m_VerticalScrollbarAlignment = "East";
            }

        }
        String URLsaveImageTransformations = getParameter("URL_saveImageTransformations");
        if (URLsaveImageTransformations != null) {
            m_URLsaveImageTransformations = makeProperURLname(URLsaveImageTransformations);
        }

        String OptimizeBmpSize = getParameter("OptimizeBmpSize");
        if (OptimizeBmpSize != null) {
            this.m_isOptimizeBmpSize = OptimizeBmpSize.equalsIgnoreCase("true") ? true : false;
        }

        String m_sOpenFileOption = getParameter("OpenFileOption");
        if (m_sOpenFileOption != null) {
            this.m_isOpenFileOption = m_sOpenFileOption.equalsIgnoreCase("true") ? true : false;
        }
    }

    /**
     * Sets the fixed configuration: the print helper archive under the code base, no retained
     * settings, scroll origin 0,0, and a default view at option 8.
     */
    protected final void readConfigurationValues() {
        isExcelleratedPrintingAvailable = true;
        isBasePanelAvailable = false;
        isRetainDisplaySettings = false;


        if (isExcelleratedPrintingAvailable) {
            WindowsPrintAccelerator = getCodeBase() + "PrintWin.zip";
        } else {
            WindowsPrintAccelerator = null;
        }
        int angle = 0;
        setNextScrollPosition(0, 0);

        DefaultViewFlag = 8L;

        // The angle is fixed at 0, so no rotation bits are added; the cases show the same
        // angle-to-bit mapping as setNextRotate.
        switch (angle % 360) {
            case 180:
                DefaultViewFlag |= 0x40000L;
                break;

            case 270:
                DefaultViewFlag |= 0x10000L;
                break;

            case 90:
                DefaultViewFlag |= 0x20000L;
                break;
        }
    }

    /**
     * Null or non-numeric input, e.g. "abc", gives the default instead of an exception.
     */
    protected final int getIntegerValue(String value, int defaultIntegerValue) {
        try {
            if (value == null) {
                return defaultIntegerValue;
            }
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return defaultIntegerValue;
        }
    }

    /**
     * Records iPageNo for the download-start script call, then returns the URL unchanged for
     * single-page documents, while saving annotations, or for page 1 when the opening URL had no
     * page number. Otherwise it replaces the value after the pattern's "=", e.g.
     * "get?PageNo=1&id=7" for page 3 gives "get?PageNo=3&id=7"; a URL without the pattern gives
     * null.
     */
    protected final String getPageURL(String pageURL, String pagePattern, int iPageNo) {
        m_iPageNumberToSet = iPageNo;
        if (isDocMultiPage && m_bSaveAnnotation == false) {
            if (isPagenoInFirstPageURL == false && iPageNo == 1) {
                return pageURL;
            }
            int preIndex = pageURL.toLowerCase().indexOf(pagePattern.toLowerCase());
            if (preIndex != -1) {
                StringBuffer buffer;
                int tempIndex = pageURL.indexOf('=', preIndex);
                buffer = new StringBuffer(pageURL.substring(0, tempIndex + 1));
                int postIndex = -1;
                if ((postIndex = pageURL.indexOf('&', preIndex)) != -1) {
                    buffer.append(pageURL.substring(postIndex));
                }
                buffer.insert(tempIndex + 1, String.valueOf(iPageNo));
                return buffer.toString();
            }
            return null;
        } else {
            return pageURL;
        }

    }

    /**
     * Satisfies Runnable and does nothing; downloads run on ResourceLoader threads.
     */
    public final void run() {
    }

    /**
     * Maps a percentage and a scale selector to a zoom code: selector 0 with 25, 50, 75, 100, 125,
     * 150, 175 or 200 picks a fixed code, any other percentage, e.g. 60, becomes custom code
     * 4194304 with 60 stored; selectors 1 to 4 pick fit codes, and an unknown selector gives 8.
     */
    public final int zoom(float resizePercentage, int ResizeScaleVal) {
        int iOption = 8;
        switch (ResizeScaleVal) {
            case 0:
                if (resizePercentage == 200) {
                    iOption = 16;
                } else if (resizePercentage == 175) {
                    iOption = 2097152;
                } else if (resizePercentage == 150) {
                    iOption = 1048576;
                } else if (resizePercentage == 125) {
                    iOption = 524288;
                } else if (resizePercentage == 100) {
                    iOption = 8;
                } else if (resizePercentage == 75) {
                    iOption = 4;
                } else if (resizePercentage == 50) {
                    iOption = 2;
                } else if (resizePercentage == 25) {
                    iOption = 1;
                } else {
                    iOption = 4194304;
                    AnnotationConfig.resizePercentage = resizePercentage;
                }
                break;
            case 1:
                iOption = 64;
                break;
            case 2:
                iOption = 128;
                break;
            case 3:
                iOption = 256;
                break;
            case 4:
                iOption = 32;
                break;
        }

        return zoom(iOption);
    }

    /**
     * Refuses when nothing is loaded, the code is out of range, or the view already uses that
     * code, or, for the custom code, that percentage. It applies the command, then compares the
     * zoom before and after to pick the in or out status. The m_StatusMsg set here is turned into
     * a completion text by receiveError on the next repaint.
     */
    public int zoom(int iOption) {
        if (PagesInDoc == -1 || CurrentVisiblePage == -1) {
            return FAILURE;
        }
        if (iOption < 1 || iOption > 4194304) {
            showMessage(getMessage("ERROR_invalidzoomvalue", "Invalid zoom value"));
            return FAILURE;
        }

        if (iOption == 4194304) {
            if (ImageViewer.getZoom() == AnnotationConfig.resizePercentage) {
                return FAILURE;
            }
        } else {
            if (ImageViewer.getCommandFlag() == iOption) {
                return FAILURE;
            }
        }

        float oldZoom = ImageViewer.getZoom();
        int val = ImageViewer.applyCommand(iOption);
        float newZoom = ImageViewer.getZoom();
        switch (iOption) {
            case 64:
                m_StatusMsg = "Fitting to Width...";
                showStatus(getMessage("STATUS_fittingtowidth", "Fitting to Width..."));
                break;

            case 128:
                m_StatusMsg = "Fitting to Height...";
                showStatus(getMessage("STATUS_fittingtoheight", "Fitting to Height..."));
                break;
            case 256:
                m_StatusMsg = "Fitting to Page...";
                showStatus(getMessage("STATUS_fittingtopage", "Fitting to Page..."));
                break;
            case 4:
            case 2:
            case 1:
            case 8:
            case 524288:
            case 1048576:
            case 2097152:
            case 16:
            case 32:
            case 4194304:
                if (oldZoom < newZoom) {
                    m_StatusMsg = "Zooming In...";
                    showStatus(getMessage("STATUS_zoomingin", "Zooming In..."));
                } else {
                    m_StatusMsg = "Zooming Out...";
                    showStatus(getMessage("STATUS_zoomingout", "Zooming Out..."));
                }
                break;
            default:
                m_StatusMsg = "Resizing...";
                showStatus(getMessage("STATUS_resizing", "Resizing..."));
        }

        if (val != SUCCESS) {
            showStatus(getMessage("STATUS_errorwhileperformingoperation", "Error while performing operation"));
        }
        return val;
    }

    public int rotate(double angle) {
        // The angle check comes first, so a bad angle is reported even when no document is loaded.
        if (angle % 90 != 0) {
            showMessage(getMessage("ERROR_rotationsupportedonlyinmultiplesof90degrees", "Rotation supported only in multiples of 90 degrees"));
            return FAILURE;
        }
        if (PagesInDoc == -1 || CurrentVisiblePage == -1) {
            return FAILURE;
        }
        // 180 is recorded as IMAGE_ROTATED_180, any other positive angle as right, and any
        // negative angle, -180 included, as left. Zero sets no new code, so setSaveActions records
        // the previous one again.
        if (angle > 0) {
            m_StatusMsg = "Rotating Right...";
            if (angle == 180) {
                showStatus(getMessage("STATUS_rotating180", "Rotating 180..."));
                m_ActionsPerfomedOnPage = IMAGE_ROTATED_180;
            } else {
                m_ActionsPerfomedOnPage = IMAGE_ROTATED_RIGHT;
                showStatus(getMessage("STATUS_rotatingright", "Rotating Right..."));
            }
        } else if (angle < 0) {
            m_StatusMsg = "Rotating Left...";
            m_ActionsPerfomedOnPage = IMAGE_ROTATED_LEFT;
            showStatus(getMessage("STATUS_rotatingleft", "Rotating Left..."));
        } else {
            m_StatusMsg = "Rotating...";
            showStatus(getMessage("STATUS_rotating", "Rotating..."));
        }
        // The action is recorded even when the viewer reports an error.
        int val = ImageViewer.rotateBy(angle);
        if (val != SUCCESS) {
            showStatus(getMessage("STATUS_errorwhileperformingoperation", "Error while performing operation"));
        }
        setSaveActions();

        return val;
    }

    /**
     * Measures the skew of the current page and turns the view to that absolute angle, which is
     * stored in the static m_dSkewAngle for the history and the transform URL.
     */
    public final void deSkew() {

        m_dSkewAngle = BufferedImage.detectRotation();
        ImageViewer.rotateTo(m_dSkewAngle);
        m_ActionsPerfomedOnPage = IMAGE_DESKEWED;
        setSaveActions();


    }

    /**
     * Crops a RasterImage copy of the current page to the given corners; the result is kept in
     * m_ngBuffImage and the view is unchanged.
     */
    public final void cutImage(int x1, int y1, int x2, int y2) {
        m_ngBuffImage = new RasterImage(this.BufferedImage).crop(x1, y1, x2, y2);
    }

    /**
     * Negation goes through the viewer's flipPage; the action is recorded and reported even if it
     * fails.
     */
    public int negate() {
        if (PagesInDoc == -1 || CurrentVisiblePage == -1) {
            return FAILURE;
        }
        m_StatusMsg = "Negating...";
        showStatus(getMessage("STATUS_negating", "Negating..."));
        int val = ImageViewer.flipPage();
        if (val != SUCCESS) {
            showStatus(getMessage("STATUS_errorwhileperformingoperation", "Error while performing operation"));
        }
        m_ActionsPerfomedOnPage = IMAGE_NEGATED;
        setSaveActions();

        return val;

    }

    public int flipHorizontal() {
        if (PagesInDoc == -1 || CurrentVisiblePage == -1) {
            return FAILURE;
        }
        m_StatusMsg = "Flipping Horizontally...";
        showStatus(getMessage("STATUS_flippinghorizontally", "Flipping Horizontally..."));
        // true selects the horizontal flip and flipVertical passes false.
        int val = ImageViewer.move(true);
        if (val != SUCCESS) {
            showStatus(getMessage("STATUS_errorwhileperformingoperation", "Error while performing operation"));
        }
        m_ActionsPerfomedOnPage = IMAGE_FLIPPED_HORIZONTALLY;
        setSaveActions();

        return val;

    }

    public int flipVertical() {
        if (PagesInDoc == -1 || CurrentVisiblePage == -1) {
            return FAILURE;
        }
        m_StatusMsg = "Flipping Vertically...";
        showStatus(getMessage("STATUS_flippingvertically", "Flipping Vertically..."));
        int val = ImageViewer.move(false);
        if (val != SUCCESS) {
            showStatus(getMessage("STATUS_errorwhileperformingoperation", "Error while performing operation"));
        }
        m_ActionsPerfomedOnPage = IMAGE_FLIPPED_VERTICALLY;
        setSaveActions();

        return val;
    }

    /**
     * Example: a flag of 8 | 0x20000 with option 64 keeps the rotation bit and becomes 0x20040.
     */
    public final int setNextZoom(int iOption) {
        if (iOption < 1 || iOption > 4194304) {
            showMessage(getMessage("ERROR_invalidzoomvalue", "Invalid zoom value"));
            return FAILURE;
        }
        // the zoom option occupies the low 16 bits and bits 19 to 22 of the view flag
        NextViewFlag = NextViewFlag & ~(0xffffL | 0x780000L) | iOption;
        return SUCCESS;
    }

    public final int setNextRotate(double angle) {
        // Normalizes to 0 to 359 before clearing the rotation bits, e.g. -90 and -450 both become
        // 270 and set 0x10000, and 360 becomes 0 and sets none.
        if (angle % 90 != 0) {
            showMessage(getMessage("ERROR_rotationsupportedonlyinmultiplesof90degrees", "Rotation supported only in multiples of 90 degrees"));
            return FAILURE;
        }
        if (angle < 0) {
            angle = 360 - (Math.abs(angle) % 360);
        }
        angle = angle % 360;
        NextViewFlag &= ~0x70000L;
        switch ((int) angle) {
            case 90:
                NextViewFlag |= 0x20000L;
                break;
            case 180:
                NextViewFlag |= 0x40000L;
                break;
            case 270:
                NextViewFlag |= 0x10000L;
                break;
            default:
                break;
        }
        return SUCCESS;
    }

    public final int setNextNegate(boolean bNegate) {
        // Only sets the negate bit; passing false leaves the bit as it was.
        NextViewFlag |= 0x4000000L & (bNegate ? -1 : 0);
        return SUCCESS;
    }

    public final int setNextScrollPosition(int x, int y) {
        // Negative coordinates are refused and the stored position is kept.
        if (x < 0 || y < 0) {
            showMessage(getMessage("ERROR_invalidscrollpositioncoordinatesfortheimage", "Invalid scroll position coordinates for the image"));
            return FAILURE;
        }
        DisplayPosition.x = x;
        DisplayPosition.y = y;
        return SUCCESS;
    }

    /**
     * These getters read the current ImageRotator, which does not exist before the first page is
     * loaded.
     */
    public final boolean getNegate() {
        return BufferedImage.inverted;
    }

    public final int getZoom() {
        return ImageViewer.getCommandFlag();
    }

    public final boolean getFlipHorizontal() {
        return BufferedImage.mirrored;
    }

    public final boolean getFlipVertical() {
        return BufferedImage.flipped;
    }

    public final int getCurrentPage() {
        return CurrentVisiblePage;
    }

    /**
     * Bits are tested in order, so the lowest matching bit wins: 1 gives 0, 4 gives 90, 2 gives
     * 180 and 8 gives 270 degrees; no bit gives 0.
     */
    public final double getRotation() {
        int flags = ImageViewer.getRotationFlags();
        double angle = 0;
        if ((flags & 1) != 0) {
            angle = 0;
        } else if ((flags & 4) != 0) {
            angle = 90;
        } else if ((flags & 2) != 0) {
            angle = 180;
        } else if ((flags & 8) != 0) {
            angle = 270;
        }
        return angle;
    }

    public final void retainViewSettings(boolean bRetain) {
        isRetainDisplaySettings = bRetain;
    }

    public final String getAppletInfo() {
        return "Applet for showing document images on net.";
    }

    /**
     * Releases the viewer and the page, closes the local file source and stops the poller, whose
     * loop never ends on its own, then collects memory.
     */
    public final void destroy() {
        try {
            ImageViewer.reset();
            prepareComponentsForNewImage();
            prepareComponentsForNextImage();
            ImageViewer.finalize();
        } catch (Throwable e) {
        }
        if (m_InputStreamSource != null) {
            try {
                m_InputStreamSource.getBuffer().close();
            } catch (IOException e) {
                m_InputStreamSource = null;
            }
        }
        if (m_LocalFileThread != null) {
            if (m_LocalFileThread.isAlive()) {
                m_LocalFileThread.stop();
            }
            m_LocalFileThread = null;
        }
        System.runFinalization();
        System.gc();
    }

    /**
     * Lays out again before telling the viewer, so it measures the new size before it redraws.
     */
    public final void componentResized(ComponentEvent event) {
        invalidate();
        doLayout();
        validate();
        ImageViewer.onResize();
        ImageViewer.refreshView();
    }

    public final void componentShown(ComponentEvent event) {
    }

    public final void componentMoved(ComponentEvent event) {
    }

    public final void componentHidden(ComponentEvent event) {
    }

    /**
     * Used by the print job: returns an image only while a job runs and the call is not for
     * painting, otherwise null. With redaction the region is sized in points, e.g. 2550 pixels at
     * 300 dpi give 612; without it the region has the page's full pixel size.
     */
    public Image getImage(boolean paint, boolean redact, Dimension printSize) {
        if (!isPrintJobOver && !paint) {
            ImageRotator bufferImg = new ImageRotator();
            bufferImg.convert(CurrentDisplayedImage, false);
            Rectangle bufferRect = null;
            if (redact) {
                int bufferX = (int) (BufferedImage.size.width * 72.0F / ((ImageRotator) BufferedImage).dpiX + 0.5F);
                int bufferY = (int) (BufferedImage.size.height * 72.0F / ((ImageRotator) BufferedImage).dpiY + 0.5F);
                bufferRect = new Rectangle(0, 0, bufferX, bufferY);
            } else {
                bufferRect = new Rectangle(BufferedImage.size);
            }
            RegionImageProducer bufferProducer = new RegionImageProducer(bufferImg, new Rectangle(BufferedImage.size), bufferRect, 1);
            return (Toolkit.getDefaultToolkit().createImage(bufferProducer));
        } else {
            return null;
        }
    }

    public final void printComplete(boolean bSuccess) {

        // Ends the job before the status update, so the next printDocument call may start at once.
        isPrintJobOver = true;
        if (bSuccess == true) {
            showStatus(getMessage("STATUS_printoperationcomplete", "Print operation complete."));
        } else {
            showStatus(getMessage("STATUS_printingaborted", "Printing aborted."));
        }
        isPrintInProgress = false;
    }

    /**
     * Matches ".htm" anywhere in the URL, ignoring case, so ".html" also counts.
     */
    protected final static boolean isHTML(String url) {
        if (url.toLowerCase().indexOf(".htm") != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param xyDPI receives the horizontal and vertical dpi of the current image
     */
    public final void getXYDPI(int[] xyDPI) {
        // The array must have at least two slots; slot 0 receives the horizontal and slot 1 the
        // vertical resolution.
        xyDPI[0] = ((ImageRotator) BufferedImage).dpiX;
        xyDPI[1] = ((ImageRotator) BufferedImage).dpiY;
    }

    final void BaseApplet_ComponentMoved(ComponentEvent e) {
    }

    /**
     * Reads the first eight bytes and compares them with fixed signatures to pick a format code. A
     * failed read leaves zeros and gives UNKNOWN_FORMAT. The stream is left past the signature, so
     * callers seek back to 0 before decoding.
     */
    protected final int getFileFormat(GrowableInputStream streamBuffer) throws IOException {
        byte fileIdentifier[] = new byte[8];
        try {
            streamBuffer.read(fileIdentifier, 0, 8);
        } catch (Exception e) {
            if (m_ImageDataNullMessage != null) {
                showMessage(m_ImageDataNullMessage);
            }
        }
        // In this case the server has sent a text message instead of an image; everything after
        // the first two bytes is kept as the error text that decodeToImage throws.
        if (fileIdentifier[0] == 0x49 && fileIdentifier[1] == 0x56)	// error message sent instead of image data
        {
            byte m_Error[] = null;
            try {
                streamBuffer.seek(0);
                m_Error = new byte[streamBuffer.available()];
                streamBuffer.read(m_Error, 0, m_Error.length);
                m_sCustomizedErrorMsg = new String(m_Error, 2, m_Error.length - 2);
            } catch (IOException e) {
                System.out.println("Exception while reading error message");
                m_sCustomizedErrorMsg = null;
            } catch (Exception e) {
                System.out.println("Exception while reading error message");
                m_sCustomizedErrorMsg = null;
            }
            return UNKNOWN_FORMAT;
        } else if ((fileIdentifier[0] == 0x49 && fileIdentifier[1] == 0x49) || (fileIdentifier[0] == 0x4D && fileIdentifier[1] == 0x4D)) {
            return TIFF_FORMAT;
        } else if (fileIdentifier[0] == 0x42 && fileIdentifier[1] == 0x4D) {	// "BM"
            return BMP_FORMAT;
        } else if (fileIdentifier[0] == 0xFFFFFFFF && fileIdentifier[1] == 0xFFFFFFD8) // JPEG
        // format
        {
            return JPEG_FORMAT;
        } else {
            // The first six bytes are upper-cased as text, so both GIF version tags match in any
            // case.
            String sFileIdentifier = new String(fileIdentifier, 0, 6);
            sFileIdentifier = sFileIdentifier.toUpperCase();
            if ((sFileIdentifier.compareTo("GIF89A") == 0) || (sFileIdentifier.compareTo("GIF87A") == 0)) {
                return GIF_FORMAT;
            } // GIF Format
            else //Detects for JBIG2 types here
            if (fileIdentifier[0] == (byte) 0x97 && fileIdentifier[1] == 0x4A && fileIdentifier[2] == 0x42 && fileIdentifier[3] == 0x32 && fileIdentifier[4] == 0x0D && fileIdentifier[5] == 0x0A && fileIdentifier[6] == 0x1A && fileIdentifier[7] == 0x0A) {
                return JBIG2_FORMAT;
            }
        }
        return UNKNOWN_FORMAT;
    }

    /**
     * Only the caching path loads anything: it marks the image for GIF/JPEG printing and returns a
     * Toolkit image that loads in the background; false gives null.
     */
    protected final Image decodeToImage(String ImageURL, boolean isCaching) throws DecodeException, FileNotFoundException, IOException {
        if (isCaching) {
            isPrintImageGifJpeg = true;
            AnnotationConfig.printingGifJpeg = true;
            return Toolkit.getDefaultToolkit().getImage(new URL(ImageURL));
        }
        return null;
    }

    protected final Image decodeToImage(String ImageURL, GridCell gc) throws DecodeException, Exception {
        // The loader built from a URL string is read right here, on the calling thread.
        ResourceLoader InputStreamSource = new ResourceLoader(ImageURL);
        return decodeToImage(InputStreamSource, gc);
    }

    /**
     * Detects the format from the buffer, records it and, for TIFF files, the compression, resets
     * the per-image flags, and then builds a decoder or a Toolkit image. Decoders are observed by
     * this applet, so their progress reaches update.
     */
    public final Image decodeToImage(ResourceLoader InputStreamSource, GridCell gc) throws FileNotFoundException, IOException, DecodeException {
        GrowableInputStream InputStreamDest = InputStreamSource.getBuffer();
        ImageDecoder producer = null;
        InputStreamDest.seek(0);
        int format = getFileFormat(InputStreamDest);
        if (format == JPEG_FORMAT || format == GIF_FORMAT) {
            m_bLocalFileGifJpeg = true;
        }

        m_FileFormat = format;
        try {
            if (format == TIFF_FORMAT) {
                // A failure reading the compression is only printed; m_CompType then keeps its
                // previous value.
                m_CompType = TiffReader.readCompression(InputStreamSource.getBuffer(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isPrintImageGifJpeg = false;
        AnnotationConfig.printingGifJpeg = false;
        m_isImageBmp = false;
        isImageGifJpeg = false;
        //check whether it is a jpeg or get by using the URL method 

        if ((format == JPEG_FORMAT) || (format == GIF_FORMAT)) {
            // While a remote print job runs, GIF and JPEG pages are loaded straight from the URL
            // and flagged so the print path treats them as Toolkit images.
            isPrintImageGifJpeg = true;
            AnnotationConfig.printingGifJpeg = true;
            if (PrintComponent != null) {
                if (isOpenLocalFile == false) {
                    if (PrintComponent.isRunning == true) {
                        isImageGifJpeg = true;
                        return Toolkit.getDefaultToolkit().getImage(InputStreamSource.getUrl());
                    }
                }
            }
        } else if (format == BMP_FORMAT) {
            m_isImageBmp = true;
        }
        InputStreamDest.seek(0);

        switch (format) {
            case UNKNOWN_FORMAT:
                // The server's error text is preferred over the generic message.
                if (m_sCustomizedErrorMsg != null) {
                    throw (new DecodeException(m_sCustomizedErrorMsg));
                } else {
                    throw (new DecodeException("Invalid File Format"));
                }
            case TIFF_FORMAT:
                // Reads the offset of the first directory before the decoder is built; the
                // GridCell's row, column and span pick the page.
                TiffReader.readFirstIfdOffset(InputStreamDest);
                ImageDecoder2 tiffParameters = new ImageDecoder2(gc.getRow(), gc.getColumn(), gc.getSpan());
                decoder = null;
                decoder = new TiffDecoder(tiffParameters, InputStreamDest);
                decoder.addObserver(this);
                producer = decoder;
                break;
            case BMP_FORMAT:
                DecoderInput bmpInput = new DecoderInput(gc.getColumn());
                decoder = null;
                decoder = new BmpReader(bmpInput, InputStreamDest);
                decoder.addObserver(this);
                producer = decoder;
                break;
            case JPEG_FORMAT:
                // Reads the resolution from the APP0 header: after the two length bytes, seven
                // bytes for the identifier and version are skipped to reach the unit. Unit 1 means
                // dots per inch and unit 2 dots per centimetre, e.g. 118 becomes 299; any other
                // unit ends the scan with nothing set.
                int val = 0, MARKER = 0;
                boolean MARKER_FOUND = false;
                val = InputStreamDest.read();
                MARKER = InputStreamDest.read();
                // scan the JPEG markers for the APP0 (JFIF) segment holding the resolution
                if (val == 0xFF && MARKER == 0xD8) {
                    while (MARKER_FOUND == false) {
                        while (MARKER != 0xFF && MARKER != 0xD9) {
                            MARKER = InputStreamDest.read();
                            if (MARKER == -1 || MARKER == 0xD9) {
                                MARKER_FOUND = true;
                                break;
                            }
                        }//end of while 
                        MARKER = InputStreamDest.read();
                        if (MARKER == -1 || MARKER == 0xD9) {
                            break;
                        }
                        if (MARKER == 0xE0) {
                            int length = InputStreamDest.read();
                            int length2 = InputStreamDest.read();
                            InputStreamDest.skip(7);
                            int unit = InputStreamDest.read();
                            short xResolution = (short) ((InputStreamDest.read() << 8) | InputStreamDest.read());
                            short yResolution = (short) ((InputStreamDest.read() << 8) | InputStreamDest.read());
                            switch (unit) {
                                default:
                                    MARKER_FOUND = true;
                                    break;
                                case 1:
                                    m_XDPI = xResolution;
                                    m_YDPI = yResolution;
                                    MARKER_FOUND = true;
                                    break;
                                case 2:
                                    m_XDPI = (int) ((double) xResolution * 254 / 100);
                                    m_YDPI = (int) ((double) yResolution * 254 / 100);
                                    MARKER_FOUND = true;
                                    break;
                            }
                        }
                    }
                }
                // Zero becomes 96, then anything below 72 (screens 640 wide or less) or 96 is
                // raised, e.g. a 72 dpi file on a 1024-wide screen becomes 96. showPage copies the
                // result into the ImageRotator.
                if (m_XDPI == 0) {
                    m_XDPI = 96;
                }
                if (m_YDPI == 0) {
                    m_YDPI = 96;
                }
                // never go below the screen resolution
                int screenResolutionWidth = java.awt.Toolkit.getDefaultToolkit().getScreenSize().width;
                int iDpi = (screenResolutionWidth <= 640) ? 72 : 96;
                m_XDPI = (m_XDPI < iDpi) ? iDpi : m_XDPI;
                m_YDPI = (m_YDPI < iDpi) ? iDpi : m_YDPI;
                // The loader is aborted so its download stops, and the Toolkit fetches the URL
                // itself; a local file loads by path and other sources from the buffered bytes.
                if (InputStreamSource.getUrl() != null) {
                    InputStreamSource.abort();
                    return (Toolkit.getDefaultToolkit().getImage(InputStreamSource.getUrl()));
                } else if (isOpenLocalFile) {
                    return (Toolkit.getDefaultToolkit().getImage(InputStreamSource.getPath()));
                } else {
                    return Toolkit.getDefaultToolkit().createImage(InputStreamDest.toByteArray());
                }

            case GIF_FORMAT:
            {
                if (InputStreamSource.getUrl() != null) {
                    InputStreamSource.abort();
                    return (Toolkit.getDefaultToolkit().getImage(InputStreamSource.getUrl()));
                } else if (isOpenLocalFile) {
                    return (Toolkit.getDefaultToolkit().getImage(InputStreamSource.getPath()));
                } else {
                    return Toolkit.getDefaultToolkit().createImage(InputStreamDest.toByteArray());
                }
            }
            case JBIG2_FORMAT:
                // JBIG2 pages are chosen by the GridCell column.
                IndexedPanel jbig2indexedpanel = new IndexedPanel(gc.getColumn());
                decoder = null;
                decoder = new Jbig2Image(jbig2indexedpanel, InputStreamDest);
                decoder.addObserver(this);
                producer = decoder;
        }
        // The Toolkit image pulls pixels from the decoder only when it is drawn, so decoding and
        // its progress reports happen later. An unknown format never gets here, because its case
        // throws.
        Image returnImg = Toolkit.getDefaultToolkit().createImage(producer);
        return returnImg;
    }

    /**
     * The base applet has no annotations and returns null.
     */
    public Object getNG_Annotations() {
        return null;
    }

    /**
     * Ignored while printing, so decoding for the printer does not overwrite the status. Values
     * below 100 show a percentage until completion; 100 or more, or a prior completion, marks the
     * display complete, and a non-numeric value shows "Done.". The 99 percent and completion texts
     * are stored for receiveError.
     */
    public final void update(Observable ob, Object arg) {
        if (!isPrintInProgress) {
            try {
                int val = Integer.parseInt(arg.toString());
                if (val < 100 && AnnotationConfig.displayComplete == false) {
                    if (m_isImageBmp && m_isOptimizeBmpSize) {
                        String downloading_message = getMessage("STATUS_downloading", "Downloading");
                        showStatus(downloading_message + " " + val + " %");
                        if (val == 99) {
                            m_StatusMsg = "Downloading 99 %";
                        }
                    } else {
                        String downloading_and_displaying_message = getMessage("STATUS_downloadinganddisplaying", "Downloading and Displaying");
                        showStatus(downloading_and_displaying_message + " " + val + " %");
                        if (val == 99) {
                            m_StatusMsg = "Downloading and Displaying 99 %";
                        }
                    }
                } else {
                    AnnotationConfig.displayComplete = true;
                    m_StatusMsg = "Display Complete.";
                    showStatus(getMessage("STATUS_displaycomplete", "Display Complete."));
                    if (m_isImageBmp && m_isOptimizeBmpSize) {
                    }
                    System.runFinalization();
                    System.gc();
                }
            } catch (NumberFormatException nfe) {
                showStatus(getMessage("STATUS_done", "Done."));
            }
        }
    }

    public final ImageRotator getNG_BufferedImage() {
        return BufferedImage;
    }

    /**
     * Starts the download on its own thread with the small chunk size and decodes from the growing
     * buffer while it arrives.
     */
    public Image decodeToImage(URL url, GridCell gc) throws DecodeException, Exception {
        ResourceLoader resourceLoader = new ResourceLoader(url, SLOW_DOWNLOAD);
        ReadThread = new Thread(resourceLoader, "Read Thread");
        ReadThread.start();
        return decodeToImage(resourceLoader, gc);
    }

    /**
     * Finalizes the current decoder, ignoring any error, and drops it so it sends no further
     * progress.
     */
    public final void destroyDecoder() {
        if (decoder != null) {

            try {
                decoder.finalize();
            } catch (Throwable e) {
            }
            decoder = null;
        }
    }

    /**
     * Stops the read thread and then its whole thread group, which also ends any other threads in
     * that group.
     */
    public final void destroyThreads() {
        if (ReadThread != null) {
            ReadThread.stop();
            ReadThread.interrupt();
            ReadThread.getThreadGroup().stop();
            ReadThread.getThreadGroup().destroy();
        }
    }

    /**
     * Returns the localized text for key, or the default when the file is not loaded or the key is
     * missing.
     */
    public final String getMessage(String key, String sDefaultValue) {
        if (m_isMessagePropertiesLodedSuccessfully) {
            key = m_MessageProperties.getProperty(key);
            if (key != null) {
                return key;
            } else {
                return sDefaultValue;
            }
        } else {
            return sDefaultValue;
        }
    }

    /**
     * Empty in the base applet.
     */
    public void extractZoneModified(int x, int y, int width, int height, int revision, boolean isNegated, int orientation) {
    }

    /**
     * Sends the transform URL first, then appends the code; e.g. rotate right, negate and a deskew
     * of 2.5 give "1,4,7,2.5".
     */
    protected final void setSaveActions() {
        callSaveImageTransformationsURL();

        if (m_SequenceOfActionsPerfomedOnPage.length() > 0) {
            m_SequenceOfActionsPerfomedOnPage = m_SequenceOfActionsPerfomedOnPage + ",";
        }
        m_SequenceOfActionsPerfomedOnPage = m_SequenceOfActionsPerfomedOnPage + m_ActionsPerfomedOnPage;
        if (m_ActionsPerfomedOnPage == IMAGE_DESKEWED) {
            m_SequenceOfActionsPerfomedOnPage = m_SequenceOfActionsPerfomedOnPage + ",";
            m_SequenceOfActionsPerfomedOnPage = m_SequenceOfActionsPerfomedOnPage + m_dSkewAngle;
        }

    }

    public final String getSaveActions() {
        return this.m_SequenceOfActionsPerfomedOnPage;
    }

    protected final void callSaveImageTransformationsURL() {
        if (m_URLsaveImageTransformations != null) {
            String strUrl = m_URLsaveImageTransformations;

            try {
                if (strUrl.indexOf("?") != -1) {
                    if (m_ActionsPerfomedOnPage == IMAGE_DESKEWED) {
                        strUrl = strUrl + "&" + "OperationIndex" + "=" + m_ActionsPerfomedOnPage + "&" + "SkewAngle" + "=" + m_dSkewAngle + "&" + "CurrentPageNo" + "=" + CurrentVisiblePage;
                    } else {
                        strUrl = strUrl + "&" + "OperationIndex" + "=" + m_ActionsPerfomedOnPage + "&" + "RotateAngle" + "=" + getRotation() + "&" + "CurrentPageNo" + "=" + CurrentVisiblePage;
                    }
                } else {
                    if (m_ActionsPerfomedOnPage == IMAGE_DESKEWED) {
                        strUrl = strUrl + "?" + "OperationIndex" + "=" + m_ActionsPerfomedOnPage + "&" + "SkewAngle" + "=" + m_dSkewAngle + "&" + "CurrentPageNo" + "=" + CurrentVisiblePage;
                    } else {
                        strUrl = strUrl + "?" + "OperationIndex" + "=" + m_ActionsPerfomedOnPage + "&" + "RotateAngle" + "=" + getRotation() + "&" + "CurrentPageNo" + "=" + CurrentVisiblePage;
                    }
                }
                URL url = new URL(strUrl);
                URLConnection connection = url.openConnection();
                InputStream is = connection.getInputStream();
                is.read();
                is.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns 0 when no page is ready or when reading the resolution throws.
     */
    public final int getImageXDpi() {
        int result;
        try {
            if ((BufferedImage == null) || (BufferedImage.ready == false)) {
                result = 0;
            } else {
                result = ((ImageRotator) BufferedImage).dpiX;
            }
        } catch (Exception e) {
            return 0;
        }
        return result;
    }

    public final int getImageYDpi() {
        int result;
        try {
            if ((BufferedImage == null) || (BufferedImage.ready == false)) {
                result = 0;
            } else {
                result = ((ImageRotator) BufferedImage).dpiY;
            }
        } catch (Exception e) {
            return 0;
        }
        return result;

    }

    /**
     * Returns the viewer's current zoom, not the option code.
     */
    public final float getResizePercentage() {
        return ImageViewer.getZoom();
    }

    /**
     * Only queues a request: LocalFileThread opens the file within about half a second, so SUCCESS
     * means a name was chosen, not that the file was shown. The previous file source is closed
     * first.
     */
    public final int openLocalFile(String strFileName) {

        if (null != m_InputStreamSource) {
            {
                try {
                    m_InputStreamSource.getBuffer().close();
                } catch (IOException e) {
                    m_InputStreamSource = null;
                }
            }
        }
        m_InputStreamSource = null;

        FileDialog OpenFileDia = null;
        // request file access permission in IE or in the Java Plug-in
        if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) //case of iexplorer
        {
            // The vendor is read from the java.vendor property, and any failure to get the
            // privilege is ignored.
            try {
                com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.SYSTEM);
            } catch (Throwable e) {
            }
        } else if (System.getProperty("java.vendor").indexOf("Netscape") != -1 || System.getProperty("java.vendor").indexOf("Apple") != -1 || System.getProperty("java.vendor").indexOf("Sun") != -1) {
            try {
                netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
            } catch (Throwable e) {
            }
        }
        if (strFileName == null) {
            // The dialog needs a Frame owner even when prepareComponents never ran.
            if (ParentFrame == null) {
                Container tempContainer = getParent();
                while (!(tempContainer instanceof Frame)) {
                    tempContainer = tempContainer.getParent();
                }
                ParentFrame = (Frame) (tempContainer);
            }
            OpenFileDia = new FileDialog(ParentFrame, getMessage("DIALOG_OpenFile", "Open File"), FileDialog.LOAD);

            OpenFileDia.setVisible(true);
            m_sLocalFilePath = OpenFileDia.getDirectory();
            m_sLocalFileName = OpenFileDia.getFile();
            // no file is returned when the dialog is cancelled
            strFileName = (m_sLocalFileName == null) ? null : m_sLocalFilePath + m_sLocalFileName;
            if ((null != OpenFileDia)) {
                OpenFileDia.dispose();
                OpenFileDia = null;
            }
        } else {
            try {
                // The name is split at the last separator, e.g. "/home/u/a.tif" gives "/home/u/"
                // and "a.tif"; without a separator the path is empty and the name is the whole
                // string.
                int iIndexOfSep = strFileName.lastIndexOf(System.getProperty("file.separator"));
                m_sLocalFilePath = strFileName.substring(0, iIndexOfSep + 1);
                m_sLocalFileName = strFileName.substring(iIndexOfSep + 1);
            } catch (Throwable e) {
                m_sLocalFilePath = null;
                m_sLocalFileName = null;
            }
        }
        // A cancelled dialog leaves no name, so nothing is queued and FAILURE is returned.
        if (null != strFileName) {
            m_sOpenFileName = strFileName;
            m_isLocalFileOpenCalled = true;
            return SUCCESS;
        }

        return FAILURE;
    }

    public final int openLocalFile(String strFileName, int iVisiblePageNo) {
        // The start page is stored for the poller, which uses it once and then clears
        // m_bLocalFilePage.
        m_iLocalFileVisiblePage = iVisiblePageNo;
        m_bLocalFilePage = true;
        if (null != m_InputStreamSource) {
            {
                try {
                    m_InputStreamSource.getBuffer().close();
                } catch (IOException e) {
                    m_InputStreamSource = null;
                }
            }
        }
        m_InputStreamSource = null;

        FileDialog OpenFileDia = null;
        // request file access permission in IE or in the Java Plug-in
        if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) //case of iexplorer
        {
            try {
                com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.SYSTEM);
            } catch (Throwable e) {
            }
        } else if (System.getProperty("java.vendor").indexOf("Netscape") != -1 || System.getProperty("java.vendor").indexOf("Apple") != -1 || System.getProperty("java.vendor").indexOf("Sun") != -1) {
            try {
                netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
            } catch (Throwable e) {
            }
        }
        if (strFileName == null) {
            if (ParentFrame == null) {
                Container tempContainer = getParent();
                while (!(tempContainer instanceof Frame)) {
                    tempContainer = tempContainer.getParent();
                }
                ParentFrame = (Frame) (tempContainer);
            }
            OpenFileDia = new FileDialog(ParentFrame, getMessage("DIALOG_OpenFile", "Open File"), FileDialog.LOAD);

            OpenFileDia.setVisible(true);
            m_sLocalFilePath = OpenFileDia.getDirectory();
            m_sLocalFileName = OpenFileDia.getFile();
            // no file is returned when the dialog is cancelled
            strFileName = (m_sLocalFileName == null) ? null : m_sLocalFilePath + m_sLocalFileName;
            if ((null != OpenFileDia)) {
                OpenFileDia.dispose();
                OpenFileDia = null;
            }
        } else {
            try {
                int iIndexOfSep = strFileName.lastIndexOf(System.getProperty("file.separator"));
                m_sLocalFilePath = strFileName.substring(0, iIndexOfSep + 1);
                m_sLocalFileName = strFileName.substring(iIndexOfSep + 1);
            } catch (Throwable e) {
                m_sLocalFilePath = null;
                m_sLocalFileName = null;
            }
        }
        if (null != strFileName) {
            m_sOpenFileName = strFileName;
            m_isLocalFileOpenCalled = true;
            return SUCCESS;
        }

        return FAILURE;
    }

    /**
     * Prepares state as openNewImage does but loads nothing here; it queues the request, and
     * LocalFileThread then calls showRemotePage. A dead or missing poller is started again. The
     * return value 1 equals SUCCESS and does not mean the page has loaded.
     */
    public final int openRemoteImage(String newImageURL, int pagesInDoc, int visiblePage, boolean multiPage) {

        isImageOpened = false;
        isImageGifJpeg = false;
        callFromOpenNewImage = true;
        isOpenLocalFile = false;
        m_iXDPI = 0;
        m_iYDPI = 0;
        prepareComponentsForNewImage();
        isDocMultiPage = multiPage;
        callFromOpenNewImage = true;

        if (newImageURL != null) {
            ImageURL = makeProperURLname(newImageURL);
        }

        String sSearchStr = new String("pageno");

        if (ImageURL.toLowerCase().indexOf(sSearchStr) != -1) {
            isPagenoInFirstPageURL = true;
        }

        String ImageURLL = ImageURL.toLowerCase();
        if (ImageURLL.indexOf("gif") != -1 || ImageURLL.indexOf("jpg") != -1) {

            String value = null;
            int index = ImageURLL.indexOf("xdpi=");

            if (index != -1) {
                String part = ImageURLL.substring(index + 5);
                index = part.indexOf("&");

                if (index != -1) {
                    value = part.substring(0, index);
                } else {
                    value = part;
                }

                try {
                    m_iXDPI = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    m_iXDPI = 0;
                }

                index = ImageURLL.indexOf("ydpi=");
                if (index != -1) {
                    part = ImageURLL.substring(index + 5);
                    index = part.indexOf("&");

                    if (index != -1) {
                        value = part.substring(0, index);
                    } else {
                        index = part.indexOf(".");
                        if (index != -1) {
                            value = part.substring(0, index);
                        } else {
                            value = part;
                        }
                    }

                    try {
                        m_iYDPI = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        m_iYDPI = 0;
                    }
                }
            }

            if ((m_iXDPI != 0) && (m_iYDPI != 0)) {
                isImageGifJpeg = true;
            }
        }//end of if

        isDocHTML = (ImageURL.toLowerCase().indexOf(".htm") != -1) ? true : false;
        PagesInDoc = pagesInDoc;
        m_iPageToDisplay = visiblePage;
        m_bOpenRemoteImage = true;


        m_isLocalFileOpenCalled = true;
        if (m_LocalFileThread == null || !m_LocalFileThread.isAlive()) {
            m_LocalFileThread = new LocalFileThread(this);
            m_LocalFileThread.start();
        }
        return 1;
    }

    /**
     * Runs on the poller thread: streams the whole file when the server cannot serve single pages,
     * then shows the stored page.
     */
    public final int showRemotePage() {
        try {
            if ((isServerSupportMultiPage == false) && (isImageGifJpeg == false)) {
                openImageStream(ImageURL);
            }
        } catch (Exception e) {
            httpRequestErrors(e.toString(), false);
            NextViewFlag = DefaultViewFlag;
            return FAILURE;
        }
        if (showPage(m_iPageToDisplay) == FAILURE) {
            NextViewFlag = DefaultViewFlag;
            return FAILURE;
        } else {
            isImageOpened = true;
        }
        return SUCCESS;
    }

    /**
     * Opens a document from a loader that LocalFileThread has already checked. ImageURL stays null
     * during showPage, which reads m_InputStreamSource instead, and it is set to the path only
     * after success.
     */
    protected int openNewImage(ResourceLoader urlOject, int pagesInDoc, int visiblePage, boolean multiPage) {

        isImageOpened = false;
        isImageGifJpeg = false;
        isDocHTML = false;	//set if local file
        callFromOpenNewImage = true;
        m_iXDPI = 0;
        m_iYDPI = 0;

        prepareComponentsForNewImage();
        isDocMultiPage = multiPage;

        PagesInDoc = pagesInDoc;
        if (showPage(visiblePage) == FAILURE) {
            NextViewFlag = DefaultViewFlag;
            // On failure the local-file mode is dropped so a later remote page uses the remote
            // branch.
            isOpenLocalFile = false;
            return FAILURE;
        }

        ImageURL = urlOject.getPath();
        isImageOpened = true;
        if (AnnotationConfig.unsupportedTiffVariant) {
            showMessage("Unsupported Tiff Variant");
            AnnotationConfig.unsupportedTiffVariant = false;
        }
        return SUCCESS;
    }

    public final String getLocalFileName() {
        return m_sLocalFileName;
    }

    public final String getLocalFilePath() {
        return m_sLocalFilePath;
    }

    public final int getTotalPages() {
        return PagesInDoc;
    }

    public final int getResizeOption() {
        return ImageViewer.getCommandFlag();
    }

    public void openHyperlink(String destination) {
    }

    /**
     * Calls the page script function isImageDisplayed with the current page number as text; a page
     * without the function or without script access only prints the exception.
     */
    public final void callJavaScriptDisplayComplete() {
        try {
            netscape.javascript.JSObject jso = netscape.javascript.JSObject.getWindow(BaseApplet.this);
            Object args[] = new Object[1];
            args[0] = (new Integer(CurrentVisiblePage)).toString();
            jso.call("isImageDisplayed", args);
        } catch (Exception e) {
            System.out.println("Exception in callJavaScriptDisplayComplete " + e);
        }
    }

    /**
     * Calls the page script function isImageDownloadStart with the given page number as text;
     * failures are printed and ignored.
     */
    public final void callJavaScriptDownloadStart(int iPageNumber) {
        try {
            netscape.javascript.JSObject jso = netscape.javascript.JSObject.getWindow(BaseApplet.this);
            Object args[] = new Object[1];
            args[0] = (new Integer(iPageNumber)).toString();
            jso.call("isImageDownloadStart", args);
        } catch (Exception e) {
            System.out.println("Exception in callJavaScriptDownloadStart " + e);
        }
    }

    /**
     * Empty hooks reached through SymFocus and SymComponent.
     */
    final void BaseApplet_FocusLost(FocusEvent event) {
    }

    final void BaseApplet_ComponentShown(ComponentEvent e) {
    }


    /**
     * Background poller that opens queued local files and remote documents off the browser's
     * thread, sleeping half a second whenever nothing is queued.
     */
    public static class LocalFileThread extends Thread {

        /**
         * Polls every 500 ms; each local-open request is handled once, then its flag is cleared.
         */
        public final void run() {
            for (;;) {
                // Each request clears the flag on every exit path, including errors, so a failing
                // file is not retried in a loop.
                if (m_BaseApplet.m_isLocalFileOpenCalled) {
                    GrowableInputStream imgBuffer = null;
                    int nFileFormat = 0;
                    int pageCount = 1;

                    // A remote open runs first; both flags are then cleared, so no local file opens
                    // after it.
                    if (applet.m_bOpenRemoteImage)
                    {
                        // Opens the remote document queued by openRemoteImage.
                        applet.showRemotePage();
                        applet.m_bOpenRemoteImage = false;
                        m_BaseApplet.m_isLocalFileOpenCalled = false;
                        continue;
                    }

                    try {

                        // The loader takes the chosen path; any failure to read the file drops the
                        // request through the catch below.
                        m_BaseApplet.m_InputStreamSource = new ResourceLoader(m_BaseApplet.m_sOpenFileName);

                        imgBuffer = applet.m_InputStreamSource.getBuffer();
                        // HTML names are refused; clearing the flag drops the request.
                        if (m_BaseApplet.m_sOpenFileName.toLowerCase().indexOf(".htm") != -1) {
                            m_BaseApplet.showMessage(applet.getMessage("ERROR_cannotopenhtmlfilefromlocalmachine", "Cannot open HTML file from local machine"));
                            m_BaseApplet.m_isLocalFileOpenCalled = false;
                            continue;
                        }
                        // The signature decides whether the file can be opened at all.
                        nFileFormat = applet.getFileFormat(imgBuffer);


                        // Zero is UNKNOWN_FORMAT.
                        if (nFileFormat == 0) {
                            m_BaseApplet.showMessage(applet.getMessage("ERROR_invalidfileformat", "Invalid File Format"));
                            m_BaseApplet.m_isLocalFileOpenCalled = false;
                            continue;
                        }
                    } catch (Exception e) {
                        m_BaseApplet.m_isLocalFileOpenCalled = false;
                        continue;
                    }
                    // Set before openNewImage, so showPage takes the local-file branch.
                    applet.isOpenLocalFile = true;

                    try {
                        // Only format 1 is paged through TiffReader; other formats open as one page.
                        if (nFileFormat == 1) {
                            // Counts the images in a TIFF file; a failed count leaves 1.
                            pageCount = TiffReader.countImages(imgBuffer);
                        }
                    } catch (Exception ex) {
                        // pageCount stays 1 and the file opens as a single page
                    }
                    boolean multiPage = false;
                    if (pageCount > 1) {
                        multiPage = true;
                    }
                    // A requested start page applies once; later opens start at page 1.
                    if (m_BaseApplet.m_bLocalFilePage) {
                        m_BaseApplet.openNewImage(m_BaseApplet.m_InputStreamSource, pageCount, m_BaseApplet.m_iLocalFileVisiblePage,
                                                  multiPage);
                        m_BaseApplet.m_bLocalFilePage = false;
                    } else {
                        m_BaseApplet.openNewImage(m_BaseApplet.m_InputStreamSource, pageCount, 1, multiPage);
                    }
                    // Cleared only after the open has finished, so a request made during the open
                    // waits for the next loop rather than being lost mid-open.
                    m_BaseApplet.m_isLocalFileOpenCalled = false;
                } else
                    try {
                        // Half-second wait between checks of the request flag.
                        sleep(500);
                    } catch (Exception e) {
                    }
            }
        }

        /**
         * Both fields point to the same applet.
         */
        public LocalFileThread(BaseApplet baseApplet) {
            this.applet = baseApplet;
            m_BaseApplet = baseApplet;
        }

        private final BaseApplet applet;
        BaseApplet m_BaseApplet;
    }

    /**
     * Focus listener that init adds to the applet.
     */
    static class SymFocus
        extends FocusAdapter {
      private final BaseApplet applet;

      /**
       * Forwards focus loss only when the applet itself lost focus.
       */
      public final void focusLost(FocusEvent event) {
        // Events whose source is another component are ignored.
        if (event.getSource() == applet)
          applet.BaseApplet_FocusLost(event);
      }

      SymFocus(BaseApplet applet) {
        this.applet = applet;
      }

    }

    /**
     * Component listener that forwards shown events to the applet's empty hook.
     */
    static class SymComponent
        extends ComponentAdapter {
      private final BaseApplet applet;

      /**
       * Forwards the event only when the applet itself, not another source, was shown.
       */
      public final void componentShown(ComponentEvent event) {
        // Events whose source is another component are ignored.
        if (event.getSource() == applet)
          applet.BaseApplet_ComponentShown(event);
      }

      SymComponent(BaseApplet applet) {
        this.applet = applet;
      }

    }
}// End of class
