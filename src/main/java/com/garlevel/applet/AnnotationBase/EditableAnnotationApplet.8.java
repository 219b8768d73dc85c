package com.garlevel.applet.AnnotationBase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import netscape.javascript.JSObject;

import unnamed.AddGroupDialog;
import unnamed.Annotation;
import unnamed.AnnotationController;
import unnamed.AnnotationListener;
import unnamed.AnnotationToolBar;
import unnamed.BaseDialog;
import unnamed.DecodeException;
import unnamed.DecodedImage;
import unnamed.GridCell;
import unnamed.HtmlPanel;
import unnamed.HtmlRenderer;
import unnamed.ImageEventListener;
import unnamed.ImagePropertiesDialog;
import unnamed.MenuBarPanel2;
import unnamed.MenuListener;
import unnamed.MessageDialog;
import unnamed.MessageEvent;
import unnamed.ResizableSelectionView;
import unnamed.StyleEvent;
import unnamed.ViewerEvent;
import unnamed.ViewerListener;
import unnamed.ZoomWindow2;

/**
 * An applet that adds menus, a toolbar and annotation editing to the base viewer. It connects
 * keys, menus and page scripts to viewer and annotation actions.
 */
public class EditableAnnotationApplet extends AnnotationBaseApplet
		implements MenuListener, ImageEventListener, ActionListener, TextListener, ViewerListener, AnnotationListener {

	protected MenuBarPanel2 m_MenuBarBean;
	protected AnnotationToolBar m_AnnotationToolBar;
	protected AnnotationController m_AnnotationController;
	protected AddGroupDialog m_AnnotGrpDlg;
	protected ImagePropertiesDialog m_ImgPropertyDialog;
	protected ZoomWindow2 m_ZoomWindow;
	protected Panel m_ZoomLens;
	protected Panel m_UpperPanel = new Panel(new BorderLayout());
	protected Panel m_MenuBarPanel = new Panel(new BorderLayout());
	protected Panel m_ToolBarPanel = new Panel(new BorderLayout());
	protected Panel m_AnnotationToolBarPanel = new Panel(new BorderLayout());
	protected Frame m_ParentFrame;
	protected Label m_AnnotationPanelLabel = new Label();
	protected TextArea m_FreeTextArea;
	protected URL m_SaveAnnotationURL;
	protected URL m_NotesURL;
	protected URL m_SecureAnnotationURL;
	protected URL m_HelpFileURL;

	public String m_sSaveAnnotation;
	protected String m_sNotes;
	protected String m_sSecureAnnotation;
	protected String m_sHelpFile;

	protected Vector m_AnnotationGpNames = new Vector();
	/**
	 * When set, successful rotates and flips in a resizable view re-enter annotation mode.
	 */
	protected boolean isAnnotationEditing;
	private PopupMenu m_EditPropertiesMenu = new PopupMenu();
	private Point m_ScrollPosition = new Point(0, 0);

	public final void keyPressed(KeyEvent e) {
		int m_keyCode = e.getKeyCode();
		// Key code 27 is Escape. It hides the zoom lens and abandons a zone still being drawn.
		if (((m_keyCode == 27) && (m_ZoomLens != null))) {
			m_ZoomLens.setVisible(false);
		}
		if ((m_AnnotationController != null) && (e.getKeyCode() == 27)
				&& (m_AnnotationController.pendingZone != null)) {
			m_AnnotationController.cancelDrawing();
			if (m_AnnotationController.drawing) {
				m_AnnotationController.drawing = false;
			}
			// Drawing is over after a cancel, so the free-hand tool is offered again.
			m_AnnotationToolBar.setItemEnabled("freeHand", true);
		}
		super.keyPressed(e);
		MessageEvent ME = null;
		String mStrModifierKey = KeyEvent.getKeyModifiersText(e.getModifiers());

		// Page shortcuts run only when the modifier text is exactly "Ctrl", "Meta" or "Command".
		// Combinations such as "Ctrl+Shift" fall to the else branch, as do keys with no modifier.
		if (((mStrModifierKey != null) && !((!mStrModifierKey.equals("Ctrl"))
				&& (!mStrModifierKey.equals("Meta")) && !mStrModifierKey.equals("Command")))) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_A:
				ME = new MessageEvent("Select All", false, true);
				break;

			case KeyEvent.VK_C:
				ME = new MessageEvent("Copy", false, true);
				break;

			case KeyEvent.VK_D:
				ME = new MessageEvent("Delete Group", false, true);
				break;

			case KeyEvent.VK_S:
				ME = new MessageEvent("Save Annotation", false, true);
				break;

			case KeyEvent.VK_X:
				ME = new MessageEvent("Cut", false, true);
				break;

			case KeyEvent.VK_V:
				ME = new MessageEvent("Paste", false, true);
				break;

			case KeyEvent.VK_E:
				ME = new MessageEvent("Negate", false, true);
				break;

			case KeyEvent.VK_F:
				ME = new MessageEvent("Flip Horizontal", false, true);
				break;

			case KeyEvent.VK_G:
				ME = new MessageEvent("Flip Vertical", false, true);
				break;

			case KeyEvent.VK_L:
				ME = new MessageEvent("Rotate Left", false, true);
				break;

			case KeyEvent.VK_R:
				ME = new MessageEvent("Rotate Right", false, true);
				break;

			case KeyEvent.VK_T:
				ME = new MessageEvent("Rotate 180", false, true);
				break;

			case KeyEvent.VK_B:
				ME = new MessageEvent("Fit to Page", false, true);
				break;

			case KeyEvent.VK_H:
				ME = new MessageEvent("Fit to Height", false, true);
				break;

			case KeyEvent.VK_W:
				ME = new MessageEvent("Fit to Width", false, true);
				break;

			case KeyEvent.VK_DOWN:
				ME = new MessageEvent("Zoom Out", false, true);
				break;

			case KeyEvent.VK_UP:
				ME = new MessageEvent("Zoom In", false, true);
				break;

			case KeyEvent.VK_Q:
				ME = new MessageEvent("Zoom Window", false, true);
				break;

			case KeyEvent.VK_Z:
				ME = new MessageEvent("Undo", false, true);
				break;

			case KeyEvent.VK_Y:
				ME = new MessageEvent("Redo", false, true);
				break;

			case KeyEvent.VK_N:
				ME = new MessageEvent("New Group", false, true);
				break;

			case KeyEvent.VK_K:
				ME = new MessageEvent("Scan Resolution", false, true);
				break;

			case KeyEvent.VK_P:
				ME = new MessageEvent("Print", false, true);
				break;

			case KeyEvent.VK_O:
				ME = new MessageEvent("Open File", false, true);
				break;

			case KeyEvent.VK_I:
				ME = new MessageEvent("Properties", false, true);
				break;
			// This case builds no message event. It only asks the page to toggle focus.
			case KeyEvent.VK_M:
				callJavaScriptForm();
			}
		} else if (mStrModifierKey != null) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_N:
				showNextPage();
				break;
			case KeyEvent.VK_P:
				showPreviousPage();
			}
		}
		// Shortcuts go through the same handler as menu clicks, so both paths stay in step.
		if (ME != null) {
			menuItemPressed(ME);
		}
	}

	public final void keyReleased(KeyEvent e) {
		super.keyReleased(e);
	}

	public final void keyTyped(KeyEvent e) {
		super.keyTyped(e);
	}

	/**
	 * The menu is synced only when the zoom reports 1.
	 */
	public final int zoom(int zoomValue) {
		int ret = super.zoom(zoomValue);
		if (ret == 1) {
			selectZoomMenu();
		}
		return ret;
	}

	public final int rotate(double theta) {
		int ret = 0;
		// The loop counts annotations whose selected flag is false, and how many of those are not
		// read-only. Confirmation is asked only when the viewer has a repaint pending and at least
		// one such editable annotation exists.
		if (!(((this.annotations) == null)
				|| (this.annotations.getList().isEmpty()))) {
			int selFound = 0;
			int noReadOnly = 0;
			Enumeration e1 = this.annotations.getList().elements();
			while (e1.hasMoreElements()) {
				Annotation ann = null;
				ann = ((Annotation) (e1.nextElement()));
				if (!ann.selected) {
					selFound = 1;
					if (!ann.readOnly) {
						noReadOnly++;
					}
				}
			}
			if (ImageViewer.isRepaintPending() && ((selFound != 0) && (noReadOnly > 0))) {
				MessageDialog msgDlg = null;
				String msg = "";
				try {
					msgDlg = new MessageDialog(m_ParentFrame,
							getMessage("DIALOG_Title_imageview", "ImageView"), true, this);
				} catch (Exception e) {
				}
				// The vendor branches differ only in the spacing of the fallback text. The message
				// key is the same in each.
				if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) {
					msg = getMessage("ERROR_annotationswillnotbedisplayedonrotatedimage",
							"         Annotations will not be displayed on rotated image. Do you want                                              to continue ?");
				} else if (!((System.getProperty("java.vendor").indexOf("Netscape") == -1)
						&& ((System.getProperty("java.vendor").indexOf("Apple") == -1)
								&& (System.getProperty("java.vendor").indexOf("Sun") == -1)))) {
					msg = getMessage("ERROR_annotationswillnotbedisplayedonrotatedimage",
							"Annotations will not be displayed on rotated image. Do  you want to continue?");

				} else {
					msg = getMessage("ERROR_annotationswillnotbedisplayedonrotatedimage",
							"Annotations will not be displayed on rotated image. Do you want to continue?");
				}
				msgDlg.setModal(true);
				msgDlg.show(msg, getMessage("DIALOG_Title_imageview", "ImageView"), 3, new Font("Dialog", 0, 12));
				// The confirmation flag is static on BaseDialog and is read after the modal dialog
				// returns. If it is declined, the image is not rotated and 0 is returned.
				if (BaseDialog.confirmed) {
					ret = super.rotate(theta);
					// A successful rotate resets annotation mode while editing in a resizable
					// view, so editing follows the new orientation.
					if (((ret == 1) && (ImageViewer != null))
							&& ((ImageViewer instanceof ResizableSelectionView) && this.isAnnotationEditing)) {
						setAnnotationMode();
					}
				}
				if (msgDlg != null) {
					msgDlg.dispose();
					msgDlg = null;
				}
				return ret;
			} else {
				ret = super.rotate(theta);
				if (((ret == 1) && (ImageViewer != null))
						&& ((ImageViewer instanceof ResizableSelectionView) && this.isAnnotationEditing)) {
					setAnnotationMode();
				}
				return ret;
			}
		} else {
			ret = super.rotate(theta);
			if (((ret == 1) && (ImageViewer != null))
					&& ((ImageViewer instanceof ResizableSelectionView) && this.isAnnotationEditing)) {
				setAnnotationMode();
			}
			return ret;
		}
	}

	public final int negate() {
		int ret = super.negate();
		if ((ret == 1) && (m_MenuBarBean != null)) {
			if (getNegate()) {
				m_MenuBarBean.setItemChecked("Negate", true);
			} else {
				m_MenuBarBean.setItemChecked("Negate", false);
			}
		}

		return ret;
	}

	public final int flipHorizontal() {
		int ret = 0;
		if (!displayDialogOnFlip()) {
			return ret;
		} else {
			ret = super.flipHorizontal();
			if (((ret == 1) && (ImageViewer != null))
					&& ((ImageViewer instanceof ResizableSelectionView) && this.isAnnotationEditing)) {
				setAnnotationMode();
			}
			return ret;
		}
	}

	public final int flipVertical() {
		int ret = 0;
		if (!displayDialogOnFlip()) {
			return ret;
		} else {
			ret = super.flipVertical();
			if (((ret == 1) && (ImageViewer != null))
					&& ((ImageViewer instanceof ResizableSelectionView) && this.isAnnotationEditing)) {
				setAnnotationMode();
			}
			return ret;
		}
	}

	/**
	 * Returns true when the flip may go ahead. It is false only when the warning dialog is shown
	 * and not confirmed. An empty or null annotation list always allows the flip.
	 */
	private final boolean displayDialogOnFlip() {
		boolean ret = false;

		if (!(((this.annotations) == null)
				|| (this.annotations.getList().isEmpty()))) {
			int selFound = 0;
			int noReadOnly = 0;
			Enumeration e1 = this.annotations.getList().elements();
			while (e1.hasMoreElements()) {
				Annotation ann = null;
				ann = ((Annotation) (e1.nextElement()));
				if (!ann.selected) {
					selFound = 1;
					if (!ann.readOnly) {
						noReadOnly++;
					}
				}
			}
			if (ImageViewer.isRepaintPending() && ((selFound != 0) && (noReadOnly > 0))) {
				MessageDialog msgDlg = null;
				String msg = "";
				try {
					msgDlg = new MessageDialog(m_ParentFrame,
							getMessage("DIALOG_Title_imageview", "ImageView"), true, this);
				} catch (Exception e) {
				}
				if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) {
					msg = getMessage("ERROR_annotationswillnotbedisplayedonflippedimage",
							"         Annotations will not be displayed on flipped image. Do you want                                              to continue ?");
				} else if (!((System.getProperty("java.vendor").indexOf("Netscape") == -1)
						&& ((System.getProperty("java.vendor").indexOf("Apple") == -1)
								&& (System.getProperty("java.vendor").indexOf("Sun") == -1)))) {
					msg = getMessage("ERROR_annotationswillnotbedisplayedonflippedimage",
							"Annotations will not be displayed on flipped image. Do  you want to continue?");

				} else {
					msg = getMessage("ERROR_annotationswillnotbedisplayedonflippedimage",
							"Annotations will not be displayed on flipped image. Do you want to continue?");
				}
				msgDlg.setModal(true);
				msgDlg.show(msg, getMessage("DIALOG_Title_imageview", "ImageView"), 3, new Font("Dialog", 0, 12));
				if (BaseDialog.confirmed) {
					ret = true;
				}
				if (msgDlg != null) {
					msgDlg.dispose();
					msgDlg = null;
				}
				return ret;
			} else {
				return true;
			}

		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * The group is cleared first, so a command flag not listed here leaves no zoom item selected.
	 * Zoom items are re-enabled or disabled in every case.
	 */
	protected final void selectZoomMenu() {
		if (m_MenuBarBean != null) {
			m_MenuBarBean.clearGroup("ZOOMPETCENTAGEGROUP");
			int mcf = ImageViewer.getCommandFlag();
			if (mcf == 1) {
				m_MenuBarBean.selectGroupItem("25%", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 2) {
				m_MenuBarBean.selectGroupItem("50%", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 4) {
				m_MenuBarBean.selectGroupItem("75%", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 8) {
				m_MenuBarBean.selectGroupItem("100%", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 0x80000) {
				m_MenuBarBean.selectGroupItem("125%", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 0x100000) {
				m_MenuBarBean.selectGroupItem("150%", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 0x200000) {
				m_MenuBarBean.selectGroupItem("175%", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 16) {
				m_MenuBarBean.selectGroupItem("200%", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 64) {
				m_MenuBarBean.selectGroupItem("Fit to Width", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 128) {
				m_MenuBarBean.selectGroupItem("Fit to Height", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 256) {
				m_MenuBarBean.selectGroupItem("Fit to Page", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 32) {
				m_MenuBarBean.selectGroupItem("Scan Resolution", "ZOOMPETCENTAGEGROUP");
			} else if (mcf == 4194304) {
				m_MenuBarBean.selectGroupItem("Custom...", "ZOOMPETCENTAGEGROUP");
			}
			enableOrDisableZoomMenu();
		}
	}

	public final Image decodeToImage(URL imageURL, GridCell gc) throws DecodeException, Exception {
		if (isDocHTML) {
			String urlBook = null;
			urlBook = imageURL.toString();
			String baseName = null;
			// The base is the URL up to and including its last "/", so relative links in the page
			// resolve against its folder. For example, ".../docs/a.html" gives ".../docs/". A URL
			// with no "/" gives an empty base.
			baseName = urlBook.substring(0, urlBook.lastIndexOf("/") + 1);
			HtmlRenderer aRenderer = new HtmlRenderer(new HtmlPanel(0, gc.getContainer()),
					imageURL.openConnection().getInputStream(), baseName);
			return aRenderer.renderImage();
		} else {
			return super.decodeToImage(imageURL, gc);
		}
	}

	/**
	 * The limits are -127 and 128. At a limit only that direction's item is disabled and the
	 * method returns early. Both items are enabled only strictly between the limits.
	 */
	protected final void changeBrightness(boolean brightnessValue) {
		super.changeBrightness(brightnessValue);
		if (m_MenuBarBean != null) {
			if (m_Brightness == -127) {
				m_MenuBarBean.disableItem("Decrease Brightness");
				return;
			}
			if (m_Brightness == 128) {
				m_MenuBarBean.disableItem("Increase Brightness");
				return;
			}
			m_MenuBarBean.enableItem("Increase Brightness");
			m_MenuBarBean.enableItem("Decrease Brightness");
		}

	}

	/**
	 * Uses the same -127 and 128 limits and early return as brightness.
	 */
	protected final void changeContrast(boolean contrastValue) {
		super.changeContrast(contrastValue);
		if (m_MenuBarBean != null) {
			if (m_Contrast == -127) {
				m_MenuBarBean.disableItem("Decrease Contrast");
				return;
			}
			if (m_Contrast == 128) {
				m_MenuBarBean.disableItem("Increase Contrast");
				return;
			}
			m_MenuBarBean.enableItem("Increase Contrast");
			m_MenuBarBean.enableItem("Decrease Contrast");
		}
	}

	/**
	 * Drops references and disposes the owned frame and dialogs before the superclass runs its own
	 * finalize.
	 */
	protected final void finalize() throws Throwable {
		m_MenuBarBean = null;
		m_AnnotationToolBar = null;
		m_AnnotationController = null;
		m_UpperPanel = null;
		m_ToolBarPanel = null;
		m_MenuBarPanel = null;
		m_AnnotationToolBarPanel = null;
		m_AnnotationPanelLabel = null;
		m_FreeTextArea = null;
		m_SaveAnnotationURL = null;
		m_NotesURL = null;
		m_SecureAnnotationURL = null;
		m_HelpFileURL = null;

		m_AnnotationGpNames = null;
		m_sSaveAnnotation = null;
		m_sNotes = null;
		m_sSecureAnnotation = null;
		m_sHelpFile = null;

		m_ZoomWindow = null;
		m_ZoomLens = null;
		m_EditPropertiesMenu = null;
		m_InputStreamSource = null;
		if (m_ParentFrame != null) {
			m_ParentFrame.dispose();
			m_ParentFrame = null;
		}
		if (m_AnnotGrpDlg != null) {
			m_AnnotGrpDlg.dispose();
			m_AnnotGrpDlg = null;
		}
		if (m_ImgPropertyDialog != null) {
			m_ImgPropertyDialog.dispose();
			m_ImgPropertyDialog = null;
		}
		super.finalize();
	}

	public final String getNotesURL() {
		return m_sNotes;
	}

	/**
	 * A null URL is only logged. It is still stored, so the getter can return null.
	 */
	public final void setNotesURL(String aURLstr) {
		try {
			if (aURLstr == null) {
				throw new DecodeException(-7055);
			}
		} catch (DecodeException GeneralException) {
			System.out.println(new StringBuffer(String.valueOf(
					new StringBuffer(String.valueOf(new StringBuffer("NGIMException :").append(GeneralException)))))
							.toString());
		}

		m_sNotes = aURLstr;
	}

	/**
	 * The source is cast to MenuItem. Only the localized "Properties" command acts, compared
	 * ignoring case, and only when a controller exists with no owner.
	 */
	public final void actionPerformed(ActionEvent event) {
		MenuItem m_MenuItem = (MenuItem) event.getSource();
		String propertiesstr = "";
		propertiesstr = getMessage("DIALOG_Properties", "Properties");
		if ((m_MenuItem.getActionCommand().equalsIgnoreCase(propertiesstr))
				&& ((m_AnnotationController != null) && (m_AnnotationController.owner == null))) {
			viewImageProperties();
		}
	}

	/**
	 * Calls the page's thumbnailClicked function with the document id. A missing page or function
	 * is ignored.
	 */
	public final void callJavaScript(String sDocId) {
		try {
			JSObject win = JSObject.getWindow(this);
			Object[] params = new Object[1];
			params[0] = sDocId.toString();
			win.call("thumbnailClicked", params);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Calls the page's ToggleFocus function with "D". Failures are ignored.
	 */
	public final void callJavaScriptForm() {
		try {
			JSObject win = JSObject.getWindow(this);
			Object[] params = new Object[1];
			params[0] = new String("D");
			win.call("ToggleFocus", params);
		} catch (Exception ignore) {
		}
	}

	public final void setIVFocus() {
		ImageViewer.focusCanvas();
	}

	/**
	 * 0 returns 0. Values 1 to 14 and 16 to 18 are sent on as style events. 15 and all other
	 * values return 1 without doing anything.
	 */
	public final int setAnnotationOperation(int flag) {
		if (flag == 0) {
			return 0;
		} else {
			switch (flag) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 17:
			case 18:
				receiveAnnotation(new StyleEvent(this, flag, 1, null, 0, null));
				return 1;
			case 15:
			default:
				return 1;
			}
		}
	}

	/**
	 * Adds an extraction zone as an annotation and finishes it at once, without user drawing. Type
	 * 1 becomes annotation type 6 and type 2 becomes type 11; any other type returns 0. Returns 1
	 * on success and 0 on rejected input, no controller or any exception.
	 */
	public final int drawExtractZone(int type, int x1, int y1, int x2, int y2, int width, int height,
			boolean bMultiPage) {
		if ((type == 1) || (type == 2)) {
			;
		} else {
			return 0;
		}
		// Negative coordinates and negative widths are rejected, but a width of 0 passes. Height
		// must be at least 1.
		if (((x1 < 0) || (y1 < 0)) || ((x2 < 0) || (y2 < 0))) {
			return 0;
		} else if (width < 0) {
			return 0;
		} else if (height < 1) {
			return 0;
		} else {
			try {
				if (m_AnnotationController != null) {
					int annType = 0;
					if (type == 1) {
						annType = 6;
					} else if (type == 2) {
						annType = 11;
					}
					double scaleFactorX = 0;
					double scaleFactorY = 0;
					scaleFactorX = ImageViewer.getHorizontalScale();
					scaleFactorY = ImageViewer.getVerticalScale();
					int mouseX = 0;
					int mouseY = 0;
					// Image coordinates are scaled to the viewer and rounded by adding 0.5 and
					// truncating. For example, x1 = 101 at scale 0.5 gives 50.5 + 0.5, which
					// truncates to 51.
					mouseX = (int) (((float) ((x1 * scaleFactorX))) + 0.5F);
					mouseY = (int) (((float) ((y1 * scaleFactorY))) + 0.5F);
					m_AnnotationController.addZone(annType, mouseX, mouseY,
							(int) (((float) ((x2 * scaleFactorX))) + 0.5F),
							(int) (((float) ((y2 * scaleFactorY))) + 0.5F), width, height, bMultiPage);

					// A synthetic click at the scaled start point is wrapped in a viewer event so
					// the controller has an event to finish the zone with. The 2000 by 2000 sizes
					// are fixed values passed here.
					MouseEvent mev = new MouseEvent(ImageViewer,
							1, 0L, 0, mouseX, mouseY, 1,
							false);
					ViewerEvent viewerEvent = new ViewerEvent(ImageViewer, mev, 1, null, 0, null, 0,
							new Dimension(2000, 2000), new Dimension(2000, 2000), m_ScrollPosition, scaleFactorX,
							scaleFactorY);
					// Maps viewer scale to image DPI over screen DPI. For example, scale 0.5,
					// image dpiY 200 and a 96 DPI screen give 0.5 * 200 / 96, about 1.04. This
					// casts the buffered image to DecodedImage.
					float dpiconversionfactor = 0.0F;
					dpiconversionfactor = (float) (ImageViewer.getVerticalScale()
							* ((DecodedImage) BufferedImage).dpiY
							/ Toolkit.getDefaultToolkit().getScreenResolution());
					m_AnnotationController.setScale(dpiconversionfactor);
					m_AnnotationController.setEvent(viewerEvent);
					// A pass-through view is refreshed before finishing so the new zone is drawn
					// first. Every resizable view is refreshed again afterwards.
					if (((ImageViewer != null) && (ImageViewer instanceof ResizableSelectionView))
							&& ((((ResizableSelectionView) (ImageViewer)).isPassThrough()))) {
						((ResizableSelectionView) (ImageViewer)).refresh();
					}
					m_AnnotationController.finishDrawing();
					if ((ImageViewer != null) && (ImageViewer instanceof ResizableSelectionView)) {
						((ResizableSelectionView) (ImageViewer)).refresh();
					}
					return 1;
				} else {
					return 0;
				}
			} catch (Exception e1) {
			}
		}
		return 0;
	}

	/**
	 * Forwards a zone change to the page's extractZoneModified function. All seven values are sent
	 * as strings in this order. Any failure is ignored.
	 */
	public final void extractZoneModified(int zoneIndex, int x1, int y1, int x2, int y2, boolean bMultiPage,
			int eventType) {
		try {
			JSObject win = JSObject.getWindow(this);
			Object[] params = new Object[7];
			params[0] = new Integer(zoneIndex).toString();
			params[1] = new Integer(x1).toString();
			params[2] = new Integer(y1).toString();
			params[3] = new Integer(x2).toString();
			params[4] = new Integer(y2).toString();
			params[5] = new Boolean(bMultiPage).toString();
			params[6] = new Integer(eventType).toString();
			win.call("extractZoneModified", params);
		} catch (Exception ignore) {
		}
	}

	/**
	 * A negative index returns 0. Otherwise the controller's result is returned, and 0 is also
	 * returned when there is no controller or an exception occurs.
	 */
	public final int deleteExtractZone(int index) {
		if (index < 0) {
			return 0;
		}
		try {
			if (m_AnnotationController != null) {
				int zoneIndex = m_AnnotationController.removeZone(index);
				if (ImageViewer != null) {
					if (ImageViewer instanceof ResizableSelectionView) {
						if (((ResizableSelectionView) ImageViewer).isPassThrough()) {
							((ResizableSelectionView) ImageViewer).refresh();
						}
					}
				}
				return zoneIndex;
			}
		} catch (Exception ex) {
			return 0;
		}
		return 0;
	}
}
