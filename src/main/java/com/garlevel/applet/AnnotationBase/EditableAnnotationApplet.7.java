package com.garlevel.applet.AnnotationBase;

import com.garlevel.applet.Base.BaseApplet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.TextListener;
import java.net.URL;

import netscape.javascript.JSObject;
import unnamed.AnnotationController;
import unnamed.AnnotationListener;
import unnamed.AnnotationManager;
import unnamed.AnnotationToolBar;
import unnamed.DecodeException;
import unnamed.GridCell;
import unnamed.HtmlPanel;
import unnamed.ImageEventListener;
import unnamed.ImageRotator;
import unnamed.MenuBarPanel2;
import unnamed.MenuListener;
import unnamed.RegionImageProducer;
import unnamed.ResizableSelectionView;
import unnamed.ViewerEvent;
import unnamed.ViewerListener;
import unnamed.ZoomWindow2;

public class EditableAnnotationApplet extends AnnotationBaseApplet implements MenuListener, ImageEventListener, ActionListener, TextListener, ViewerListener, AnnotationListener {
	
	protected MenuBarPanel2 			m_MenuBarBean;
	protected AnnotationToolBar			m_AnnotationToolBar;
	protected AnnotationController 		m_AnnotationController;
	protected ZoomWindow2 					m_ZoomWindow; // ZoomLens Component
	protected Panel						m_ZoomLens;
	private boolean						m_ZoomLensStatus = false;
	protected boolean					isAnnotationEditing;
	private Point 						m_ScrollPosition = new Point(0,0);//Current scroll position
	private boolean 					m_bAnnotationDynamicallyDisabled = false;
	
	/**
	 * Converts a stamp position given in inches into screen pixels and stores it on the
	 * controller. Returns 1 on success and 0 after showing a message.
	 */
	public final int showImageStamp(int i, float x, float y) {
		if(i < 0) {
			showMessage(getMessage("ERROR_Improperindexofstamp", "Improper index of stamp"));
			return 0;
		} else if(x < 0.0F || y < 0.0F) {
			showMessage(getMessage("ERROR_textStampcoordinatelessthen0", "Image Stamp Coordinate is less then 0"));
			return 0;
		}
		try {
			// Any exception while checking the stamp list is reported with the URL-forming message
			// and returns 0.
			if(annotations.stampList.isEmpty()) {
				m_AnnotationController.stampLoading = false;
				showMessage(getMessage("ERROR_stampiniFilenotfound", "Stamp Ini File not found on server"));
				return 0;
			}
		} catch(Exception exception) {
			showMessage(getMessage("ERROR_annotationfileurlformingexception", "Annotation file URL forming exception"));
			return 0;
		}
		// Inch coordinates to image pixels
		float fx = ((ImageRotator) BufferedImage).dpiX * x;
		float fy = ((ImageRotator) BufferedImage).dpiY * y;
		// A position exactly on the right or bottom edge still passes; only values past the image
		// size are rejected.
		if(fx > CurrentDisplayedImage.getWidth(null) || fy > CurrentDisplayedImage.getHeight(null)) {
			showMessage(getMessage("ERROR_givelessercoordinatesthenimagedimension", "Give lesser coordinates then image dimension"));
			return 0;
		} else {
			// Screen pixels use 72 per inch when the screen is at most 640 wide, otherwise 96.
			// Because x and y are never negative, adding 0.5 and truncating rounds to nearest.
			// With fx = 400, dpiX = 200 and 96 per inch, j = 192.5 → 192.
			int l = ((Toolkit.getDefaultToolkit().getScreenSize()).width <= 640) ? 72 : 96;
			int j = (int) (fx * l / ((ImageRotator) BufferedImage).dpiX + 0.5F);
			int k = (int) (fy * l / ((ImageRotator) BufferedImage).dpiY + 0.5F);
			m_AnnotationController.stamping = true;
			m_AnnotationController.stampIndex = i;
			m_AnnotationController.stampPixelX = j;
			m_AnnotationController.stampPixelY = k;
			m_AnnotationController.viewerSize = getSize();
			if(ImageViewer != null) {
				m_AnnotationController.horizontalScale = ImageViewer.getHorizontalScale();
				m_AnnotationController.verticalScale = ImageViewer.getVerticalScale();
				// The zoom scale is the vertical scale times the image DPI over the screen DPI. A
				// scale of 0.5 with dpiY 200 on a 96 DPI screen gives about 1.04.
				float f = (float) (ImageViewer.getVerticalScale() * ((ImageRotator) BufferedImage).dpiY / Toolkit.getDefaultToolkit().getScreenResolution());
				m_AnnotationController.setZoomScale(f);
			}
			// This runs after the stamp state is set. It clears stampIndex and awaitingStamp when
			// no stamps are loaded.
			if(m_AnnotationController.getStampCount() == 0 && m_AnnotationController.awaitingStamp) {
				showMessage(getMessage("ERROR_Improperindexofstamp", "Improper index of stamp"));
				m_AnnotationController.stampIndex = 0;
				m_AnnotationController.awaitingStamp = false;
				return 0;
			}
			if(ImageViewer != null) {
				if(ImageViewer instanceof ResizableSelectionView) {
					((ResizableSelectionView) ImageViewer).refreshOverlay();
				}
			}
			// The overlay refresh above runs while stamping is still true, so this flag is cleared
			// only afterwards.
			m_AnnotationController.stamping = false;
			return 1;
		}
	}
	
	/**
	 * Like showImageStamp, but the stamp is named by s and placed at once through placeStamp. A
	 * null name throws rather than showing a message.
	 */
	public final int showDynamicImageStamp(String s, float x, float y) throws DecodeException {
		if(s == null) {
			throw new DecodeException(-7055);
		}
		if(x < 0.0F || y < 0.0F) {
			showMessage(getMessage("ERROR_textStampcoordinatelessthen0", "Image Stamp Coordinate is less then 0"));
			return 0;
		}
		float fx = ((ImageRotator) BufferedImage).dpiX * x;
		float fy = ((ImageRotator) BufferedImage).dpiY * y;
		if(fx > CurrentDisplayedImage.getWidth(null) || fy > CurrentDisplayedImage.getHeight(null)) {
			showMessage(getMessage("ERROR_givelessercoordinatesthenimagedimension", "Give lesser coordinates then image dimension"));
			return 0;
		} else {
			int k = ((Toolkit.getDefaultToolkit().getScreenSize()).width <= 640) ? 72 : 96;
			int i = (int) (fx * k / ((ImageRotator) BufferedImage).dpiX + 0.5F);
			int j = (int) (fy * k / ((ImageRotator) BufferedImage).dpiY + 0.5F);
			m_AnnotationController.stamping = true;
			m_AnnotationController.stampName = s;
			m_AnnotationController.dynamicStamp = true;
			m_AnnotationController.stampPixelX = i;
			m_AnnotationController.stampPixelY = j;
			m_AnnotationController.viewerSize = getSize();
			if(ImageViewer != null) {
				m_AnnotationController.horizontalScale = ImageViewer.getHorizontalScale();
				m_AnnotationController.verticalScale = ImageViewer.getVerticalScale();
				float f = (float) (ImageViewer.getVerticalScale() * ((ImageRotator) BufferedImage).dpiY / Toolkit.getDefaultToolkit().getScreenResolution());
				m_AnnotationController.setZoomScale(f);
			}
			m_AnnotationController.placeStamp();
			if(ImageViewer != null) {
				if(ImageViewer instanceof ResizableSelectionView) {
					((ResizableSelectionView) ImageViewer).refreshOverlay();
				}
			}
			m_AnnotationController.stamping = false;
			// Both flags are cleared together so the next stamp call starts from a plain state.
			m_AnnotationController.dynamicStamp = false;
			return 1;
		}
	}
	
	/**
	 * Pages are numbered from 1. Returns 1 if the page is shown or already current, else 0.
	 */
	public final int showPage(int i) {
		// This runs before any check, so asking for the current page still triggers the save
		// prompt. It needs m_AnnotationController to be non-null.
		callJavaScriptSaveIfAnnotModified();
		if(CurrentVisiblePage == i) {
			return 1;
		}
		// A page count of -1 means no image is loaded.
		if(PagesInDoc == -1) {
			showMessage(getMessage("ERROR_cannotperformtheoperationasimageisnotloaded", "Cannot perform the operation as Image is not loaded"));
			return 0;
		}
		if(i < 1 || i > PagesInDoc) {
			showMessage(getMessage("ERROR_cannotgobeyondthepageboundaries", "Cannot go beyond the page boundaries"));
			return 0;
		}
		m_ActionsPerfomedOnPage = 0;
		m_SequenceOfActionsPerfomedOnPage = "";
		// Cursor type 3 is the AWT wait cursor. Every failure path below puts back the default
		// cursor.
		setCursor(new Cursor(3));
		annotations.currentCursor = new Cursor(3);
		if(ImageViewer.getCanvas() != null) {
			ImageViewer.setCursorType(annotations.currentCursor);
		}
		// These are static, so every page starts with no brightness or contrast adjustment.
		RegionImageProducer.brightness = 0;
		RegionImageProducer.contrast = 0;
		if(m_AnnotationController != null) {
			m_AnnotationController.pageChanging = false;
		}
		if(isOpenLocalFile == false) {
			if(m_bAnnotationDynamicallyDisabled) {
				if(m_MenuBarBean != null) {
        				m_MenuBarBean.disableItem("Save Annotation");
				}
				if(m_AnnotationToolBar != null) {
					m_AnnotationToolBar.setItemEnabled("saveAnnotations", false);
				}
			} else {
				if(m_MenuBarBean != null) {
        				m_MenuBarBean.enableItem("Save Annotation");
				}
				if(m_AnnotationToolBar != null) {
					m_AnnotationToolBar.setItemEnabled("saveAnnotations", true);
				}
			}
			// The stamp file and annotation URLs are rebuilt with the new PageNo. If the
			// annotation file fails to load or its URL cannot be built, a fresh AnnotationManager
			// with no source is used.
			m_URLImageStampFile = getPageURL(m_URLImageStampFile, "PageNo", i);
			if(IniURL != null && isAnnotationDisplay == true) {
				IniURL = getPageURL(IniURL, "PageNo", i);
				if(IniURL != null) {
					if(downloadAndParseINIFile() != 1) {
						annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding, m_URLImageStampFile, m_sStampURL);
					}
				} else {
					showMessage(getMessage("ERROR_annotationurlnotconstructedaccordingtoprotocol", "Annotation URL not constructed according to Protocol"));
					annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding, m_URLImageStampFile, m_sStampURL);
				}
			} else {
				annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding, m_URLImageStampFile, m_sStampURL);
			}
			if(annotations != null) {
				((ResizableSelectionView) ImageViewer).setDocument(annotations);
			}
			prepareComponentsForNextImage();	
			if(callFromOpenNewImage == false) {
				// Keeps every bit of nextOpenFileFlag above the low 16 and ORs the zoom into the
				// low 16. With flag 0x30005 and zoom 2 the result is 0x30002, as long as the zoom
				// fits in 16 bits.
				ViewFlag = (nextOpenFileFlag & -65536L) | getZoom();
			}
			GridCell gridcell = null;
			String s = null;
			s = getPageURL(ImageURL, "PageNo", i);
			try {
				// When the server serves single pages, the page is fetched by its own URL and
				// decoded as cell 1. Otherwise the whole document is read and page i is chosen
				// through GridCell(i, 0).
				if(isServerSupportMultiPage == true) {
					if(isDocMultiPage == true) {
						if(s == null) {
							showMessage(getMessage("ERROR_imageurlisnotconstructedaccordingtoprotocol", "Image URL is not constructed according to Protocol"));
							setCursor(Cursor.getDefaultCursor());
							if(ImageViewer.getCanvas() != null) {
								ImageViewer.setCursorType(Cursor.getDefaultCursor());
							}
							return 0;
						}
						if(BaseApplet.isImageGifJpeg == true) {
							CurrentDisplayedImage = decodeToImage(s, true);
						} else {
							openImageStream(s);
						}
					} else if(BaseApplet.isImageGifJpeg == true) {
						CurrentDisplayedImage = decodeToImage(ImageURL, true);
					} else {
					      openImageStream(ImageURL);
					}
					gridcell  = new GridCell(1, 0);
				} else if(BaseApplet.isImageGifJpeg == true) {
					CurrentDisplayedImage = decodeToImage(ImageURL, true);
				} else if(isDocMultiPage == true) {
					gridcell = new GridCell(i, 0);
				} else {
					gridcell = new GridCell(1, 0);
				}
			} catch(OutOfMemoryError outofmemoryerror1) {
				if(m_sOutOfMemoryErrorMessage != null) {
					showMessage((new StringBuilder()).append(m_sOutOfMemoryErrorMessage).toString());
				}
			} catch(Exception exception2) {
				httpRequestErrors(exception2.toString(), false);
				setCursor(Cursor.getDefaultCursor());
				if(ImageViewer.getCanvas() != null) {
					ImageViewer.setCursorType(Cursor.getDefaultCursor());
				}
				return 0;
			}
			try {
				if(isDocHTML == true) {
			 		HtmlPanel htmlpanel = new HtmlPanel(0, ImageViewer);
			 		BufferedImage = new ImageRotator();
			 		BufferedImage.setErrorOwner(MsgBox, getMessage("DIALOG_Title_imageview", "ImageView"), m_sOutOfMemoryErrorMessage);
					CurrentDisplayedImage = decodeToImage(new URL(s), htmlpanel);
					if(CurrentDisplayedImage != null) {
						BufferedImage.convert(CurrentDisplayedImage, true);
					}
				} else { 
			 		BufferedImage = new ImageRotator();
			 		BufferedImage.setErrorOwner(MsgBox, getMessage("DIALOG_Title_imageview", "ImageView"), m_sOutOfMemoryErrorMessage);
					// A GIF or JPEG was already decoded above and carries no DPI, so the
					// configured DPI is applied here.
					if(BaseApplet.isImageGifJpeg == false) {
						CurrentDisplayedImage = decodeToImage(ImageStream, gridcell);
					} else {
						((ImageRotator) BufferedImage).dpiX = m_iXDPI;
						((ImageRotator) BufferedImage).dpiY = m_iYDPI;
					}
					if(m_isImageBmp == true && m_isOptimizeBmpSize == true) {
						BufferedImage.convert(CurrentDisplayedImage, false);
					} else {
					      BufferedImage.convert(CurrentDisplayedImage, true);
					}
					// A value other than 96 is a one-time override. It is reset to 96 so it
					// applies to this page only.
					if(m_XDPI != 96) {
						((ImageRotator) BufferedImage).dpiX = m_XDPI;
						m_XDPI = 96;
					}
					if(m_YDPI != 96) {
						((ImageRotator) BufferedImage).dpiY = m_YDPI;
						m_YDPI = 96;
					}
				}
			} catch(OutOfMemoryError outofmemoryerror2) {
				if(m_sOutOfMemoryErrorMessage != null) {
					showMessage((new StringBuilder()).append(m_sOutOfMemoryErrorMessage).toString());
				}
			} catch(Throwable throwable2) {
				showMessage(throwable2.getMessage());
				setCursor(Cursor.getDefaultCursor());
				if(ImageViewer.getCanvas() != null) {
					ImageViewer.setCursorType(Cursor.getDefaultCursor());
				}
				m_sCustomizedErrorMsg = null;
				return 0;
			}
		} else {
			// For a local file, saving annotations is always disabled. The page is decoded from
			// the local stream, and annotations always start fresh.
			try {
				if(m_MenuBarBean != null) {
	       				m_MenuBarBean.disableItem("Save Annotation");
        			}
        			if(m_AnnotationToolBar != null) {
					m_AnnotationToolBar.setItemEnabled("saveAnnotations", false);
				}
				BufferedImage = new ImageRotator();
				BufferedImage.setErrorOwner(MsgBox, getMessage("DIALOG_Title_imageview", "ImageView"), m_sOutOfMemoryErrorMessage);
				GridCell gridcell1 = new GridCell(i, 0);
				CurrentDisplayedImage = decodeToImage(m_InputStreamSource, gridcell1);
				if(m_isImageBmp == true && m_isOptimizeBmpSize == true) {
					BufferedImage.convert(CurrentDisplayedImage, false);
				} else {		
				      	BufferedImage.convert(CurrentDisplayedImage, true);
				}
				if(m_XDPI != 96) {
					((ImageRotator) BufferedImage).dpiX = m_XDPI;
					m_XDPI = 96;
				}
				if(m_YDPI != 96) {
					((ImageRotator) BufferedImage).dpiY = m_YDPI;
					m_YDPI = 96;
				}
				annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding, m_URLImageStampFile, m_sStampURL);
				if(annotations != null) {
					m_AnnotationController.setAnnotations(annotations);
					((ResizableSelectionView) ImageViewer).setDocument(annotations);
				}
			} catch(Throwable throwable) {
				showMessage(throwable.getMessage());
				setCursor(Cursor.getDefaultCursor());
				if(ImageViewer.getCanvas() != null) {
					ImageViewer.setCursorType(Cursor.getDefaultCursor());
				}
				return 0;
			}
		}
		try {
			ImageViewer.endResize();
			if(isDocHTML == true) {
				if(ViewerCanvasColor != null) {
					int i1 = getIntegerValue(ViewerCanvasColor, -1);
					if(i1 != -1) {
						ImageViewer.setBackground(new Color(i1));
					}
				} else {
					ImageViewer.setBackground(SystemColor.activeCaptionBorder);
				}
				if(ImageViewer.getCanvas() != null) {
 					ImageViewer.getCanvas().repaint();
 				}
			}
			// With retained settings no display position is passed. DisplayPosition is zeroed
			// after the load, so a set position applies to one load only.
			if(isRetainDisplaySettings == true) {
				ImageViewer.loadDocument(BufferedImage, ViewFlag, null);
			} else {
				ImageViewer.loadDocument(BufferedImage, ViewFlag, DisplayPosition);
			}
			// The page number changes only once loading has succeeded. Earlier failures leave the
			// previous page as current.
			CurrentVisiblePage = i;
			DisplayPosition.x = 0;
			DisplayPosition.y = 0;
			if(callFromOpenNewImage == true) {
				NextViewFlag = nextOpenFileFlag; 
			}
			// Clearing this makes later page changes rebuild ViewFlag from the current zoom.
			callFromOpenNewImage = false;
			openNotes();
			if(m_AnnotationController != null && annotations != null) {
				m_AnnotationController.setAnnotations(annotations);
				refreshAnnotationGroupList();
				checkIfGroupsPresent();
				// Group and skip-notes values are pushed back through their setters after the new
				// annotation set is attached.
				boolean flag1 = m_AnnotationController.isGroupRequired();
				m_AnnotationController.setGroupRequired(flag1);
				boolean flag2 = m_AnnotationController.isSkipNotes();
				m_AnnotationController.setSkipNotes(flag2);
			}
			m_Brightness = 0;
			m_Contrast = 0;
			if(m_MenuBarBean != null) {
				selectZoomMenu();
				if(getNegate()) {
					m_MenuBarBean.setItemChecked("Negate", true);
				} else {
					m_MenuBarBean.setItemChecked("Negate", false);
				}
				if(isBrightnessOption == true) {
					if(m_bTransformDynamicallyDisabled) {
						m_MenuBarBean.disableItem("Increase Brightness");
						m_MenuBarBean.disableItem("Decrease Brightness");
					} else {
						m_MenuBarBean.enableItem("Increase Brightness");
						m_MenuBarBean.enableItem("Decrease Brightness");
					} 
				}
				if(isContrastOption == true) {
					if(m_bTransformDynamicallyDisabled) {
						m_MenuBarBean.disableItem("Increase Contrast");
						m_MenuBarBean.disableItem("Decrease Contrast");
					} else {
						m_MenuBarBean.enableItem("Increase Contrast");
						m_MenuBarBean.enableItem("Decrease Contrast");
					}
				}
			}
			if(ImageViewer != null) { 
				if(ImageViewer instanceof ResizableSelectionView && isAnnotationEditing) {
					setAnnotationMode();
				}
			}
			if(m_ToolBar != null) {
				enableOrDisablePageButton();
				if(isBrightnessOption == true) {
					if(m_bTransformDynamicallyDisabled) {
						m_ToolBar.setItemEnabled("increaseBrightness", false);
						m_ToolBar.setItemEnabled("decreaseBrightness", false);
					} else {
						m_ToolBar.setItemEnabled("increaseBrightness", true);
						m_ToolBar.setItemEnabled("decreaseBrightness", true);
					}
				}
				if(isContrastOption == true) {
					if(m_bTransformDynamicallyDisabled) {
						m_ToolBar.setItemEnabled("increaseContrast", false);
						m_ToolBar.setItemEnabled("decreaseContrast", false);
					} else {
						m_ToolBar.setItemEnabled("increaseContrast", true);
						m_ToolBar.setItemEnabled("decreaseContrast", true);
					}
				}
			}
			setCursor(annotations.currentCursor);
			ImageViewer.setCursorType(annotations.currentCursor);
		} catch(OutOfMemoryError outofmemoryerror) {
			if(m_sOutOfMemoryErrorMessage != null) {
				showMessage((new StringBuilder()).append(m_sOutOfMemoryErrorMessage).toString());
			}
		}
		// A visible lens is attached to the new image and primed with a synthetic click at the
		// viewer centre. A hidden lens with m_ZoomLensStatus set is reopened the same way, and the
		// flag is cleared so this happens once.
		if(m_ZoomLens != null) {// Refresh the zoom lens for the new page
			if(m_ZoomWindow != null) {
				if(m_ZoomLens.isVisible()){
					m_ZoomWindow.setOrientation(ImageViewer.getRotationFlags());
					m_ZoomWindow.attachSource(BufferedImage);
					if (ImageViewer instanceof ResizableSelectionView && annotations != null) {
						m_ZoomWindow.setClip(annotations);
					}
					Dimension dimension = getSize();
					MouseEvent mouseevent = new MouseEvent(ImageViewer, 1, 0L, 0, dimension.width / 2, dimension.height / 2, 1, false);
					int k = 1;
					Dimension dimension1 = new Dimension(2000, 2000);
					ViewerEvent viewerevent = new ViewerEvent(ImageViewer, mouseevent, k, null, 0, null, 0, dimension1, new Dimension(2000, 2000), m_ScrollPosition, ImageViewer.getHorizontalScale(), ImageViewer.getVerticalScale());
					m_ZoomWindow.handleState(viewerevent);
					m_ZoomLens.setVisible(true);
					m_ZoomWindow.setVisible(true);
				}else if(m_ZoomLensStatus) {
					m_ZoomLensStatus = false;
					m_ZoomWindow.setOrientation(ImageViewer.getRotationFlags());
					m_ZoomWindow.attachSource(BufferedImage);
					if (ImageViewer instanceof ResizableSelectionView && annotations != null) {
						m_ZoomWindow.setClip(annotations);
					}
					Dimension dimension = getSize();
					MouseEvent mouseevent = new MouseEvent(ImageViewer, 1, 0L, 0, dimension.width / 2, dimension.height / 2, 1, false);
					int k = 1;			
					Dimension dimension1 = new Dimension(2000, 2000);
					ViewerEvent viewerevent = new ViewerEvent(ImageViewer, mouseevent, k, null, 0, null, 0, dimension1, new Dimension(2000, 2000), m_ScrollPosition, ImageViewer.getHorizontalScale(), ImageViewer.getVerticalScale());
					m_ZoomWindow.handleState(viewerevent);
					m_ZoomLens.setVisible(true);
					m_ZoomWindow.setVisible(true);
				}
			}
		}
		return 1;
	}
	
	public final boolean annotationModified() {
		return m_AnnotationController.isModified();
	}
	
	/**
	 * Failure to reach the page script is only printed, so a page change goes ahead regardless.
	 */
	public final void callJavaScriptSaveIfAnnotModified() {
		if(m_AnnotationController.isModified()) {
			try {
				JSObject jsobject = JSObject.getWindow(this);
				// The script receives m_iPageNumberToSet as a string.
				Object aobj[] = { (new Integer(m_iPageNumberToSet)).toString() };
				jsobject.call("isAnnotationsModified", aobj);
			} catch(Exception exception) {
				System.out.println((new StringBuilder()).append("Exception in callJavaScriptDownloadStart ").append(exception).toString());
			}
		}
	}
	
}
