package com.garlevel.applet.AnnotationBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.event.ActionListener;
import java.awt.event.TextListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import unnamed.AddGroupDialog;
import unnamed.AnnotationController;
import unnamed.AnnotationListener;
import unnamed.AnnotationManager;
import unnamed.AnnotationToolBar;
import unnamed.AnnotationConfig;
import unnamed.ImageEventListener;
import unnamed.ImagePropertiesDialog;
import unnamed.ResizableSelectionView;
import unnamed.ZoomDialog;
import unnamed.ThumbnailViewer;
import unnamed.ZoomWindow2;
import unnamed.MenuBarPanel2;
import unnamed.MenuListener;
import unnamed.ErrorListener;
import unnamed.ViewerListener;

/**
 * Applet that adds annotation editing, menus, toolbars, group handling and default annotation
 * fonts read from an ini file on top of the base viewer.
 */
public class EditableAnnotationApplet extends AnnotationBaseApplet implements MenuListener, ImageEventListener,
		ActionListener, TextListener, ViewerListener, AnnotationListener {

	protected MenuBarPanel2 m_MenuBarBean;

	protected AnnotationToolBar m_AnnotationToolBar;

	protected AnnotationController m_AnnotationController;

	protected AddGroupDialog m_AnnotGrpDlg;

	protected ImagePropertiesDialog m_ImgPropertyDialog;

	protected ZoomWindow2 m_ZoomWindow;

	protected Panel m_ZoomLens; // Viewer lens

	private int m_ZoomLensPercentage = 100; // Viewer lens zoom percentage

	private String m_defaultAnnotationFontName;

	private int m_defaultAnnotationFontSize;

	private int m_defaultAnnotationFontType;

	private String m_defaultIniFileName = "DefaultSettings.ini"; // Constant
																	// Name of
																	// the Ini
																	// file
																	// containing
																	// the
																	// Default
																	// Font
																	// settings

	private InputStream m_Instream;

	/**
	 * When true, the font ini is read from m_Instream and url_DefaultFontSettings is not opened.
	 */
	private boolean m_iniInJar = false; // Flag which indicates whether Ini
										// file is in the Jar file

	private String url_DefaultFontSettings; // String for URL of the Ini file

	/**
	 * Cleared only when the server copy of the ini is empty or its length is unknown; while false,
	 * start() does not apply the ini fonts.
	 */
	private boolean m_IniOnServer = true; // Flag which indicates whether Ini
											// file is on Server

	private boolean m_ZoomLensStatus = false; // Flag which notifies the status
												// of the Viewer Lens

	private String INI_Field;

	private String INI_Value;

	private String INI_Heading;

	protected Panel m_UpperPanel = new Panel(new BorderLayout());

	protected Panel m_MenuBarPanel = new Panel(new BorderLayout());

	protected Panel m_ToolBarPanel = new Panel(new BorderLayout());

	protected Panel m_AnnotationToolBarPanel = new Panel(new BorderLayout());

	protected Frame m_ParentFrame;

	private FileDialog m_FileDialog;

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

	protected String m_sAnnotToolBarPropertiesFile;

	protected String m_sMenuBarPropertiesFile;

	protected Vector m_AnnotationGpNames = new Vector();

	protected int m_ToolbarAlignment;

	protected boolean isMenuBarPresent = true;

	protected boolean isAnnotationEditing;

	protected boolean isEditAnnotationMode;

	private PopupMenu m_EditPropertiesMenu = new PopupMenu();

	private Point m_ScrollPosition = new Point(0, 0);

	private boolean isAnnotModeBeforeTransforming;

	private int m_iAnnotationType;

	private boolean isSaveAnnotationInWangFormat = false;

	public int m_iApplet_View_Mode;

	public int m_iCurrent_Applet_View_Mode;

	public int m_iSingleDoc_ThumbNail_View_Area = 200;

	public String m_sSingleDoc_ThumbNail_URL;

	public int m_iSingleDoc_ThumbNail_Width = 150;

	public int m_iSingleDoc_ThumbNail_Height = 150;

	protected String m_sSingleDoc_ThumbNailInfo_URL;

	public int m_iSingleDoc_ThumbNail_No = 1;

	public int m_iSingleDoc_ThumbNail_BK_Color = -1;

	public int m_iSingleDoc_ThumbNail_FG_Color = -1;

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

	protected ThumbnailViewer m_ThumbNailViewer;

	protected boolean m_Is_Initialized = false;

	protected String m_NewGroupName = "Default";

	// ////////Annotation extensions////////////////
	public static final int EXT_ZONE_SOLID_RECT = 1;

	public static final int EXT_ZONE_HIGHLIGHT = 2;

	public static final int EXT_ZONE_CENTER_SCROLL = 1;

	public static final int EXT_ZONE_MAXIMUM_SCROLL = 2;

	protected String m_sImageStampBiggerThanImageMessage;

	private boolean isAnnotationDisplayMode = true;

	private boolean m_isHyperlinkAnnotationProvided = false;

	protected String m_sDynamicText;

	// URL for Context Sensitive (Password) stamp
	public String m_URLPasswordStamp;

	private boolean m_bIsAnnotationOptionDisable = false;

	private boolean m_bAnnotationDynamicallyDisabled = false;

	private boolean m_bMenuFreeHandSelected = false;

	private String m_SaveCroppedImage;

	public static String m_sPropertyDialogItem = "Save";

	public final void init() {
		super.init();
		m_Is_Initialized = false; // Set to true once start has run its
									// one-time setup

		if (m_bIsAnnotationOptionDisable) {
			enableOrDisableAnnotations(false);
		}

	}

	public final void start() {
		// By operator precedence this block runs on the first start in view mode 1, or on every
		// start in view mode 0.
		if ((!m_Is_Initialized) && (m_iCurrent_Applet_View_Mode == 1) || (m_iApplet_View_Mode == 0)) {
			// Walk up to the enclosing Frame
			Container tmp = getParent();
			// Assumes a Frame encloses the applet; the dialogs created below need it as their
			// owner.
			while (!(tmp instanceof java.awt.Frame)) {
				tmp = ((Component) tmp).getParent();
			}
			m_ParentFrame = (Frame) tmp;

			addComponentListener(this);

			if (m_sSaveAnnotation != null) {
				m_sSaveAnnotation = makeProperURLname(m_sSaveAnnotation);
			}
			if (m_sHelpFile != null) {
				m_sHelpFile = makeProperURLname(m_sHelpFile);
			}
			if (m_sSecureAnnotation != null) {
				m_sSecureAnnotation = makeProperURLname(m_sSecureAnnotation);
			}
			if (m_sNotes != null) {
				m_sNotes = makeProperURLname(m_sNotes);
			}

		}
		// The manager is built only when the base class has not already supplied one, but the
		// controller is rebuilt on every start in these modes.
		if (m_iCurrent_Applet_View_Mode == 1 || (m_iApplet_View_Mode == 0)) {
			if (annotations != null) {
				m_AnnotationController = new AnnotationController(annotations, this, m_AnnotationToolBar);
			} else {
				annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding, m_URLImageStampFile,
						m_sStampURL);
				m_AnnotationController = new AnnotationController(annotations, this, m_AnnotationToolBar);
			}

			if (m_AnnotationController != null) {
				m_AnnotationController.setCodeBase(getCodeBase().toString());
			}

			if (((m_AnnotationController != null) && (url_DefaultFontSettings != null))
					|| (m_Instream != null)) {
				defaultAnnotationFontSettings();
				// Fonts are applied only after defaultAnnotationFontSettings has filled the name,
				// style and size fields; all three annotation fonts share one setting.
				if (m_IniOnServer == true) {
					m_AnnotationController.annotationFont = new Font(m_defaultAnnotationFontName,
							m_defaultAnnotationFontType, m_defaultAnnotationFontSize);
					m_AnnotationController.textAnnotationFont = new Font(m_defaultAnnotationFontName,
							m_defaultAnnotationFontType, m_defaultAnnotationFontSize);
					m_AnnotationController.noteFont = new Font(m_defaultAnnotationFontName,
							m_defaultAnnotationFontType, m_defaultAnnotationFontSize);
				}
			}

			// Compared ignoring case, so "default" or "DEFAULT" also leaves the controller's own
			// group name in place.
			if (!m_NewGroupName.equalsIgnoreCase("Default")) {
				m_AnnotationController.newGroupName = m_NewGroupName;
			}

			if (m_AnnotationController != null && m_isHyperlinkAnnotationProvided) {
				m_AnnotationController.hyperlinkEnabled = true;
			}

			((ResizableSelectionView) ImageViewer).setPopupMenu(m_EditPropertiesMenu);

			m_AnnotationController.setPropertiesMenu(m_EditPropertiesMenu);

			// Menu items are fetched by position, so setPropertiesMenu must leave at least seven
			// items in the menu; getItem throws for a missing index.
			m_EditPropertiesMenu.getItem(5).addActionListener(this);

			m_EditPropertiesMenu.getItem(6).setEnabled(false);

			m_AnnotGrpDlg = new AddGroupDialog(m_ParentFrame, this);

			m_ImgPropertyDialog = new ImagePropertiesDialog(m_ParentFrame, this);

			m_CustomZoomDlg = new ZoomDialog(m_ParentFrame, this);

		}
		if ((!m_Is_Initialized) && (m_iCurrent_Applet_View_Mode == 1) || (m_iApplet_View_Mode == 0)) {
			if (isMenuBarPresent && (isAnnotationEditing)) {
				if (annotations != null) {
					m_MenuBarBean.addGroup("ANNOTATIONGROUPNAMES", true);
					String[] GroupNames = annotations.getGroupNames();
					if (GroupNames != null) {
						if (GroupNames.length > 0) {
							int l_i;
							for (l_i = 0; l_i < GroupNames.length; l_i++) {
								m_AnnotationGpNames.addElement(GroupNames[l_i]);
								m_MenuBarBean.addToggleItem(GroupNames[l_i], "Select Group",
										GroupNames[l_i]);
								m_AnnotGrpDlg.addGroup(GroupNames[l_i]);
								m_MenuBarBean.updateGroupItem(GroupNames[l_i], "ANNOTATIONGROUPNAMES");
								// Groups with "V" rights are still listed and added to the dialog,
								// but their menu items are disabled.
								if (annotations.getGroupRights(GroupNames[l_i]).equals("V")) {
									m_MenuBarBean.disableItem(GroupNames[l_i]);
								}

							}
							m_MenuBarBean.selectGroupItem(annotations.getSelectedGroupName(),
									"ANNOTATIONGROUPNAMES");
						}
					}
				}
			}
			if (ImageViewer != null) {
				ImageViewer.addErrorListener((ErrorListener) this);
			}
		}
		if (ImageViewer != null && annotations != null) {
			ImageViewer.addUiListener((ImageEventListener) this);
			// The free-text box is taken by position from the viewer's controls, so it must stay
			// at index 1.
			m_FreeTextArea = (TextArea) ImageViewer.getControls().elementAt(1);

			if (m_AnnotationController != null) {

				m_AnnotationController.setFreeTextArea(m_FreeTextArea);

				m_NotesPanel = ((ResizableSelectionView) ImageViewer).getOverlay();

				m_AnnotationController.setNotesPanel(m_NotesPanel);
			}

		}

		// Returning here skips opening the image, the thumbnail and local file threads, and the
		// controller's stamp URLs.
		if (MessageString != null) {
			showMessage(); /* Show Error Message if any. */
			return;
		}

		if (m_AnnotationToolBar != null) {
			m_AnnotationToolBar.setSizeHint(ImageViewer.getSize());
		}

		if (ImageURL != null) {
			if (m_iCurrent_Applet_View_Mode > 0) {
				// Any view mode above 0 starts the thumbnail viewer on its own thread before the
				// image is opened.
				new Thread(m_ThumbNailViewer, "ThumbnailThread").start();
			}

			if ((m_iCurrent_Applet_View_Mode == 1) || (m_iCurrent_Applet_View_Mode == 0)) {
				// Any result other than 1 removes the upper and side toolbar panels and destroys
				// the applet.
				if (openNewImage(ImageURL, IniURL, PagesInDoc, CurrentVisiblePage,
						isDocMultiPage) != 1) {
					if (m_UpperPanel != null) {
						remove(m_UpperPanel);
					}

					if (m_AnnotationToolBar != null && ((m_ToolbarAlignment == 2) || (
							m_ToolbarAlignment == 4) || (m_ToolbarAlignment == 3))) {

						remove(m_AnnotationToolBarPanel);
					}

					destroy();
				}
			}
		}

		if (ImageViewer != null && ImageViewer.initialized) {
			ImageViewer.getCanvas().addKeyListener(this);
		}
		selectZoomMenu();
		setChoiceValue();
		if(m_iCurrent_Applet_View_Mode == 1){
			if (isEditAnnotationMode) {
				((ResizableSelectionView) ImageViewer).setPassThrough(false);
			} else {
				((ResizableSelectionView) ImageViewer).setPassThrough(true);
			}
			// m_Is_Initialized becomes true only in view mode 1, so the one-time setup repeats on
			// every start in other modes.
			m_Is_Initialized = true;
		}
		if (m_isLocaleSpecified) {
			AnnotationManager.freetextFlag = true;
		}
		m_LocalFileThread = new LocalFileThread(this);

		m_LocalFileThread.start();
		m_AnnotationController.stampURL = m_sStampURL;
		m_AnnotationController.passwordStampURL = m_URLPasswordStamp;
		m_AnnotationController.setApplet(this);
	}
	
	public final void showNHideToolBars(boolean hide_toolbar, boolean hide_ann_toolbar) {
		// Does nothing unless toolbars are enabled in Config.
		if(AnnotationConfig.toolBarDynamic)
		{
			if (m_AnnotationToolBar != null) {
				// Values go straight to setVisible, so true shows the bar despite the parameter
				// names.
				m_AnnotationToolBar.setVisible(hide_ann_toolbar);
			}
	
			showNHideToolBars(hide_toolbar);
		}
	}

	/**
	 * Returns 0 when the server ini is empty, of unknown length or its URL cannot be opened, and 1
	 * otherwise, even if reading failed part way.
	 */
	protected final int defaultAnnotationFontSettings() {
		URLConnection r = null;

		if (((url_DefaultFontSettings != null) && (url_DefaultFontSettings.length() > 0))
				|| (m_iniInJar == true)) {

			// prepare connection to URL, if in the jar file prepare to read the
			// file.
			if (m_iniInJar == false) {
				try {
					r = (new URL(url_DefaultFontSettings)).openConnection();

					// stop if the file is empty or missing on the server
					if (r.getContentLength() <= 0) {
						showMessage(getMessage("ERROR_iniFilenotfound", "Ini File not found on server"));
						m_IniOnServer = false;
						return 0;
					}
				} catch (Exception exception) {
					showMessage(getMessage("ERROR_annotationfileurlformingexception",
							"Annotation file URL forming exception"));
					return 0;
				}
			}

			BufferedReader l_br = null;
			try {
				if (m_iniInJar) {
					if (m_isUTF8Encoding) {
						l_br = new BufferedReader(new InputStreamReader(m_Instream, "UTF8"));
					} else {
						l_br = new BufferedReader(new InputStreamReader(m_Instream));
					}
				} else {
					if (m_isUTF8Encoding) {
						l_br = new BufferedReader(new InputStreamReader(r.getInputStream(), "UTF8"));
					} else {
						l_br = new BufferedReader(new InputStreamReader(r.getInputStream()));
					}
				}

				// File read Correctly,Proceed.
				try {
					// Each line is parsed and then applied. Heading, invalid and end-of-file lines
					// leave the field empty, which matches no font attribute. The loop ends when
					// readLine returns null.
					String str = l_br.readLine();
					while (str != null) {
						lineParser(str);
						while (str != null) {
							setFontAttributes(INI_Field, INI_Value);
							str = l_br.readLine();
							lineParser(str); // Function to parse the
												// line
						}
					}

				}
				// Exception occurred during reading of the file
				catch (Exception e) {
					// A non-numeric Style or Size makes parseInt throw and stops the read here;
					// attributes set from earlier lines are kept.
					e.printStackTrace();
					System.out.println("Exception is : " + e);
				}
			}
			// Ini file could not be opened
			catch (Exception e) {
				e.printStackTrace();
				System.out.println("Exception is : " + e);
			}
		}
		return 1;
	}

	/**
	 * Parses line to determine the next Ini File entry to be read
	 * 
	 * @param line
	 *            The line string to be parsed
	 * 
	 * @return 1: if line is in heading format ex:- [ABC] , 2: if line is in
	 *         'Field = value' format and 3: if line is invalid such as heading
	 *         overloading or no '=' sign
	 * 
	 * @see setFontAttributes
	 */
	private final int lineParser(String line) {
		// return 3 if line is null, no more entries to be read. Done.
		if (line == null) {
			INI_Field = "";
			INI_Heading = "";
			INI_Value = "";
			return 3;
		}
		// if line is Field=Value return 2
		int Length = line.indexOf('=');
		int TempLength = line.length();
		// Only lines longer than one character are considered, e.g. "[Font]" gives heading "Font".
		if ((Length > 0) || (TempLength > 1)) {
			// if line contains a heading return 1
			if (line.charAt(0) == '[') {
				INI_Field = "";
				INI_Value = "";
				// Strips the first and last characters, so the closing bracket is expected to end
				// the line.
				INI_Heading = line.substring(1, line.length() - 1);
				return 1;
			}
			// The '=' must be at index 2 or later. "Size = 12" has '=' at 5 and gives field "Size"
			// and value "12".
			if (Length > 1) {
				INI_Heading = "";

				INI_Field = line.substring(0, Length);
				INI_Field = INI_Field.trim();

				INI_Value = line.substring(Length + 1, line.length());
				INI_Value = INI_Value.trim();
				return 2;
			}
		}
		// otherwise the line is invalid
		INI_Field = "";
		INI_Heading = "";
		INI_Value = "";
		return 3;
	}

	/**
	 * This function attaches the values of each value in the ini file to their
	 * respective variables that will be used to set the fonts of the default
	 * annotation font settings.
	 * 
	 * @param Field
	 *            the field of the value from the ini file.
	 * 
	 * @param Value
	 *            the value of the field from the ini file.
	 */
	private final void setFontAttributes(String Field, String Value) {
		// Field names are matched case-sensitively, and a later line with the same field
		// overwrites an earlier one.
		if (Field.equals("Name")) {
			m_defaultAnnotationFontName = Value;
		}
		if (Field.equals("Style")) {
			// The style is passed unchanged to the Font constructor, so it takes Font.PLAIN (0),
			// BOLD (1), ITALIC (2) or both (3).
			int m_Style = Integer.parseInt(Value);
			m_defaultAnnotationFontType = m_Style;
		}
		if (Field.equals("Size")) {
			int m_Size = Integer.parseInt(Value);
			m_defaultAnnotationFontSize = m_Size;
		}
	}

}
