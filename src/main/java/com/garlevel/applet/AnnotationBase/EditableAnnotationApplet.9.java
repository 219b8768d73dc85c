package com.garlevel.applet.AnnotationBase;

import com.garlevel.applet.Base.BaseApplet;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import netscape.javascript.JSObject;
import unnamed.AnnotationConfig;
import unnamed.AnnotationController;
import unnamed.AnnotationListener;
import unnamed.AnnotationManager;
import unnamed.AnnotationToolBar;
import unnamed.Annotation;
import unnamed.FilteredImageSource2;
import unnamed.ImageCodec;
import unnamed.ImageEventListener;
import unnamed.ImageRotator;
import unnamed.ImageSettings;
import unnamed.MenuBarPanel2;
import unnamed.MenuListener;
import unnamed.ResizableSelectionView;
import unnamed.ResourceLoader;
import unnamed.TextRegion;
import unnamed.ViewerEvent;
import unnamed.ViewerListener;
import unnamed.ZoomWindow2;

public class EditableAnnotationApplet extends AnnotationBaseApplet implements MenuListener, ImageEventListener, ActionListener, TextListener, ViewerListener, AnnotationListener {
    protected MenuBarPanel2 m_MenuBarBean;
    protected AnnotationToolBar m_AnnotationToolBar;
    protected AnnotationController m_AnnotationController;
    protected ZoomWindow2 m_ZoomWindow;
    protected Panel m_ZoomLens;
    private int m_ZoomLensPercentage = 100;
    protected boolean isEditAnnotationMode;
    private Point m_ScrollPosition = new Point(0, 0);
    private boolean isAnnotationDisplayMode = true;
    public final int setRectDisplayPosition(int i, int j, int k, int l, int i1, float f,
            float f1, float f2, float f3) {
        if (i1 != 1 && i1 != 2)
            return 0;
        if (i < 0 || j < 0 || k < 0 || l < 0)
            return 0;
        if (f < 0.0F || f1 < 0.0F || f2 < 0.0F || f3 < 0.0F)
            return 0;
        try {
            int j1 = ((ImageRotator) (BufferedImage)).dpiX;
            int k1 = ((ImageRotator) (BufferedImage)).dpiY;
            int l1 = 0;
            int i2 = 0;
            int j2 = 0;
            int k2 = 0;
            double d = ImageViewer.getHorizontalScale();
            double d1 = ImageViewer.getVerticalScale();
            int l2 = i - (int) ((float) j1 * f + 0.5F);
            int i3 = j - (int) ((float) k1 * f1 + 0.5F);
            int j3 = k - (int) ((float) j1 * f2 + 0.5F);
            int k3 = l - (int) ((float) k1 * f3 + 0.5F);
            if (l2 < 0 || i3 < 0 || l2 > BufferedImage.size.width
                    || i3 > BufferedImage.size.height || j3 < 0
                    || k3 < 0 || j3 > BufferedImage.size.width
                    || k3 > BufferedImage.size.height)
                return 0;
            if (i1 == 2) {
                l1 = (int) ((float) ((double) l2 * d) + 0.5F);
                i2 = (int) ((float) ((double) i3 * d1) + 0.5F);
            } else if (i1 == 1) {
                j2 = (int) ((float) ((double) l2 * d) + 0.5F);
                k2 = (int) ((float) ((double) i3 * d1) + 0.5F);
                int l3 = (int) ((float) ((double) j3 * d) + 0.5F);
                int i4 = (int) ((float) ((double) k3 * d1) + 0.5F);
                float f4 = (ImageViewer.getVisibleRect().width - (l3 - j2 + 1)) / 2;
                float f5 = (ImageViewer.getVisibleRect().height - (i4 - k2 + 1)) / 2;
                l1 = (int) ((float) j2 - f4 + 0.5F);
                i2 = (int) ((float) k2 - f5 + 0.5F);
            }
            ImageViewer.scrollTo(l1, i2);
            if (ImageViewer != null
                    && (ImageViewer instanceof ResizableSelectionView)
                    && ((ResizableSelectionView) ImageViewer).isPassThrough())
                ((ResizableSelectionView) ImageViewer).refreshView();
            return 1;
        } catch (Exception _ex) {
            return 0;
        }
    }
    public final int getZoomLensPercent() {
        int i = 0;
        if (m_ZoomWindow != null) {
            m_ZoomLensPercentage = m_ZoomWindow.getRequestedZoom();
            i = m_ZoomLensPercentage;
        }
        return i;
    }
    public final int isZoomLensOpen() {
        int i = 0;
        if (m_ZoomLens.isVisible())
            i = 1;
        return i;
    }
    public final int showUsernamesWithAnnotations(boolean flag) {
        if (flag) {
            if (isToolBarPresent) {
                if (ImageViewer != null
                        && (ImageViewer instanceof ResizableSelectionView)
                        && !isEditAnnotationMode)
                    enableAnnotationEditing(true);
                m_ToolBar.toggleItem("showUsernameWithAnnotation");
                m_AnnotationController.setShowUsernames(flag);
                if (ImageViewer != null
                        && (ImageViewer instanceof ResizableSelectionView))
                    ((ResizableSelectionView) ImageViewer).refreshView();
            }
        } else {
            m_ToolBar.toggleItem("showUsernameWithAnnotation");
            m_AnnotationController.setShowUsernames(flag);
            if (ImageViewer != null
                    && (ImageViewer instanceof ResizableSelectionView)) {
                if (isEditAnnotationMode)
                    enableAnnotationEditing(false);
                ((ResizableSelectionView) ImageViewer).refreshView();
            }
        }
        return 1;
    }

    protected final void displayAllAnnotations(boolean flag) {
        if (flag) {
            isAnnotationDisplayMode = true;
            m_MenuBarBean.setItemChecked("Display Annotation", true);
            m_AnnotationController.setAnnotationsVisible(true);
        } else {
            isAnnotationDisplayMode = false;
            m_MenuBarBean.setItemChecked("Display Annotation", false);
            m_AnnotationController.setAnnotationsVisible(false);
        }
    }
    protected final int openNewImage(ResourceLoader resourceloader, int i,
            int j, boolean flag) {
        isImageOpened = false;
        BaseApplet.isImageGifJpeg = false;
        isDocHTML = false;
        callFromOpenNewImage = true;
        m_iXDPI = 0;
        m_iYDPI = 0;
        prepareComponentsForNewImage();
        isDocMultiPage = flag;
        PagesInDoc = i;
        if (showPage(j) == 0) {
            NextViewFlag = DefaultViewFlag;
            isOpenLocalFile = false;
            return 0;
        }
        ImageURL = resourceloader.getPath();
        isImageOpened = true;
        if (AnnotationConfig.unsupportedTiffVariant) {
            showMessage("Unsupported Tiff Variant");
            AnnotationConfig.unsupportedTiffVariant = false;
        }
        return 1;
    }

    public final int openNewImage(String s, String s1, int i, int j,
            boolean flag, int k) {
        try {
            IniURL = s1;
            annotations = new AnnotationManager(null, m_Notes_Image,
                    m_isUTF8Encoding, m_URLImageStampFile, null);
            ((ResizableSelectionView) ImageViewer).setDocument(annotations);
            if (m_iDynamicHideNShowToolBar != 5) {
                if (k == 1)
                    showNHideToolBars(true, false);
                if (k == 2)
                    showNHideToolBars(false, true);
                if (k == 3)
                    showNHideToolBars(false, false);
                if (k == 4)
                    showNHideToolBars(true, true);
            }
        } catch (Exception _ex) {
        }
        return super.openNewImage(s, i, j, flag);
    }
    public final void openHyperlink(String s) {
        try {
            if (s.equals(""))
                return;
            URL url = new URL(s);
            getAppletContext().showDocument(url, "Hyperlink");
        } catch (Exception _ex) {
            showMessage(getMessage("ERROR_urlofhyperlinkfilenotfound",
                    "URL of hyperlink not found"));
        }
    }

    public final void textValueChanged(TextEvent e) {
        if (m_AnnotationController != null
                && m_AnnotationController.currentFreehand != null) {
            m_AnnotationController.commitText();
            if (m_AnnotationController.freehandDirty)
                m_AnnotationController.freehandDirty = false;
            m_AnnotationToolBar.setItemEnabled("freeHand", true);
        }
        super.textValueChanged(e);
    }

    public final String getCroppedImage(String s) {
        String s1 = null;
        URLConnection urlconnection = null;
        Object obj = null;
        Object obj1 = null;
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        try {
            if (m_AnnotationController == null
                    || m_AnnotationController.selectedAnnotation == null)
                throw new Exception("No Zone Selected");
            cutImage(
                    ((Annotation) m_AnnotationController.selectedAnnotation).x1,
                    ((Annotation) m_AnnotationController.selectedAnnotation).y1,
                    ((Annotation) m_AnnotationController.selectedAnnotation).x2,
                    ((Annotation) m_AnnotationController.selectedAnnotation).y2);
            FilteredImageSource2 filteredimagesource = new FilteredImageSource2(
                    m_ngBuffImage);
            Image image = Toolkit.getDefaultToolkit().createImage(
                    filteredimagesource);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            ImageSettings imagesettings = null;
            switch (m_FileFormat) {
                case 1:
                {
                    imagesettings = new ImageSettings(m_CompType);
                    ImageCodec.scaleFactor = 2;
                    ImageCodec.writeImage(image, bytearrayoutputstream,
                            imagesettings);
                    break;
                }

                default: {
                    imagesettings = new ImageSettings(1);
                    ImageCodec.scaleFactor = 2;
                    ImageCodec.writeImage(image, bytearrayoutputstream,
                            imagesettings);
                    break;
                }
            }

            byte abyte0[] = bytearrayoutputstream.toByteArray();
            if (s != null) {
                urlconnection = new URL(s).openConnection();
                urlconnection.setAllowUserInteraction(true);
                urlconnection.setDoOutput(true);
                OutputStream outputstream = urlconnection.getOutputStream();
                DataOutputStream dataoutputstream = new DataOutputStream(
                        outputstream);
                dataoutputstream.write(abyte0, 0, abyte0.length);
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();

        }
        InputStreamReader inputstreamreader = null;
        char ac[] = null;
        String s2 = null;
        int i1 = 0;
        try {
            inputstreamreader = new InputStreamReader(
                    urlconnection.getInputStream());
            ac = new char[102400];
            i1 = 0;
            int j1 = 0;
            while ((j1 = inputstreamreader.read()) != -1)
                ac[i1++] = (char) j1;
            if (i1 > 2) {
                s2 = new String(ac, 0, i1);
                if ((j1 = s2.indexOf('\n')) != -1) {
                	j1--;
                    s2.substring(0, j1);
                }
            }
            
        } catch (Exception exception) {

        }
        
        return s2;

    }
     public final String getCroppedImageDim() {
    	 String s= "";
    	try
    	{
    		if (m_AnnotationController != null
    				&& m_AnnotationController.selectedAnnotation != null)
    		{
    			s += "" + ((Annotation) m_AnnotationController.selectedAnnotation).x1;
    			s += "," + ((Annotation) m_AnnotationController.selectedAnnotation).y1;
    			s += "," + ((Annotation) m_AnnotationController.selectedAnnotation).x2;
    			s += "," + ((Annotation) m_AnnotationController.selectedAnnotation).y2;
    		}
    	} catch (Exception exception1) {
    			exception1.printStackTrace();
    	}
    	return s;
    }

    public final void callJavaScriptSaveZone() {
        try {
            JSObject jsobject = JSObject.getWindow(this);
            Object aobj[] = new Object[1];
            aobj[0] = (new Integer(CurrentVisiblePage)).toString();
            jsobject.call("SaveZone", aobj);
        } catch (Exception exception) {
            System.out
                    .println((new StringBuffer(
                            "Exception in callJavaScriptSaveAnnotation "))
                            .append(exception).toString());
        }
    }
    public final void enableOrDisableZoning(boolean isEnable) {
        super.enableOrDisableZoning(isEnable);
    }
    
    public final void selectZone(int x, int y){
    	try {
    	if(m_AnnotationController == null){
    		return ;
    	}
    	double d = ImageViewer.getHorizontalScale();
        double d1 = ImageViewer.getVerticalScale();
        MouseEvent mouseevent = new MouseEvent(ImageViewer, 1, 0L, 0,
                (int) ((float) ((double) x * d) + 0.5F),
                (int) ((float) ((double) y * d1) + 0.5F), 1, false);
    	ViewerEvent viewereventNew = new ViewerEvent(ImageViewer, mouseevent, 1,
                null, 0, null, 0, new Dimension(2000, 2000),
                new Dimension(2000, 2000), m_ScrollPosition, d, d1);
        m_AnnotationController.handleEvent(viewereventNew);
    	}
    	catch(Exception e ){
    		System.out.println("Error in selecting zone while drawing");
    	}  	
    }
    public final String getLastDrawnZoneDim(){
    	String sZoneDim = "";
    	try {
    		if (m_AnnotationController != null
    				)
    		{
    			Annotation zone = m_AnnotationController.getLastDrawnZone();

    			sZoneDim += "" + zone.x1;
    			sZoneDim += "," + zone.y1;
    			sZoneDim += "," + zone.x2;
    			sZoneDim += "," + zone.y2;


    		}
    	} catch (Exception exception1) {
    		sZoneDim = "Error";
    	}   
    	return sZoneDim;
    }
    
    public final String getCroppedImage(String s, boolean isLastDrawnZone) {
    	
    	if(!isLastDrawnZone){
    		return getCroppedImage(s);
    	}
		if (m_AnnotationController != null
				)
		{
			Annotation zone = m_AnnotationController.getLastDrawnZone();

			m_AnnotationController.selectedAnnotation = (TextRegion)zone.clone();

		}
    	return getCroppedImage(s);


    }
}
