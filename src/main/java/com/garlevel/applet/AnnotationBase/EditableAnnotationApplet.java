/*
 * Extends the annotation applet base with an editable annotation layer, a menu bar and toolbars, a
 * zoom lens, thumbnail views and page loading. readParameters reads the applet parameters and
 * prepareComponents lays out the components. start then wires the AnnotationController, dialogs
 * and listeners, and loads the first page through openNewImage. Menu items, toolbar commands, key
 * shortcuts and viewer events all reach menuItemPressed, receiveAnnotation, receiveViewer or
 * receiveUI, which hand drawing work to the controller and keep menu and toolbar enable states in
 * step with it. showPage reloads the image and its annotations for each page, while public methods
 * such as showTextStamp, drawExtractZone and getCroppedImage let page script place stamps and
 * zones, with results reported back to the page through JSObject calls.
 */
package com.garlevel.applet.AnnotationBase;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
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
import com.garlevel.applet.Base.BaseApplet;
import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;
import unnamed.Annotation;
import unnamed.BaseDialog;
import unnamed.DecodeException;
import unnamed.ProducerSource;
import unnamed.GridCell;
import unnamed.GrowableInputStream;
import unnamed.HtmlPanel;
import unnamed.HtmlRenderer;
import unnamed.ImageCodec;
import unnamed.ImageRotator;
import unnamed.ImageSettings;
import unnamed.MessageDialog;
import unnamed.MessageEvent;
import unnamed.RegionImageProducer;
import unnamed.ResourceLoader;
import unnamed.StyleEvent;
import unnamed.TextRegion;
import unnamed.TiffReader;
import unnamed.ViewerEvent2;
import unnamed.ViewerEvent;

/**
 * The listener interfaces declared here let the menu bar, the toolbars and the viewer all call
 * back into this one object. Most public methods return 1 for success and 0 for failure, so page
 * script can test the result.
 */
public class EditableAnnotationApplet extends AnnotationBaseApplet implements MenuListener, ImageEventListener,
		ActionListener, TextListener, ViewerListener, AnnotationListener {

	// class variables
	/* Composite component Parameters */
	/**
	 * Menu Bar Bean variable
	 *
	 * @see MenuBarPanel2
	 */
	protected MenuBarPanel2 m_MenuBarBean;

	/**
	 * ToolBar Bean to provide annotation tools.
	 *
	 * @see AnnotationToolBar
	 */
	protected AnnotationToolBar m_AnnotationToolBar;

	/**
	 * Created in start() on the current AnnotationManager. Drawing, undo and redo, groups, stamps
	 * and zones are delegated to it. Many handlers use it directly, so they assume start() has run
	 * in a view mode that creates it.
	 */
	protected AnnotationController m_AnnotationController;

	/**
	 * Group name dialog, built in start(). addGroup and deleteGroup read the entered name from it,
	 * and its group list is rebuilt whenever the set of groups changes.
	 */
	protected AddGroupDialog m_AnnotGrpDlg;

	/**
	 * Built in start(). viewImageProperties fills it from the current image before showing it.
	 */
	protected ImagePropertiesDialog m_ImgPropertyDialog;

	/**
	 * ZoomWindow to provide Zoom Lens functionality on the the image being
	 * displayed in the Applet.
	 *
	 * @see ZoomWindow2
	 */
	// ZoomLens Component
	protected ZoomWindow2 m_ZoomWindow;

	/**
	 * Panel in which ZoomWindow is added.
	 */
	protected Panel m_ZoomLens; // Viewer lens

	/**
	 * Zooming percentage of Zoom Lens.
	 */
	private int m_ZoomLensPercentage = 100; // Viewer lens zoom percentage

	/**
	 * Filled from the ini "Name" field by setFontAttributes. start() combines it with the style
	 * and size below into the controller's annotation, text and note fonts.
	 */
	private String m_defaultAnnotationFontName;

	/**
	 * Set from the ini "Size" field through Integer.parseInt. It stays at its initial value when
	 * the ini has no such entry.
	 */
	private int m_defaultAnnotationFontSize;

	/**
	 * Set from the ini "Style" field and passed as the style argument of java.awt.Font.
	 */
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

	private boolean m_iniInJar = false; // Flag which indicates whether Ini
										// file is in the Jar file

	private String url_DefaultFontSettings; // String for URL of the Ini file

	/**
	 * Cleared when the server copy of the ini is empty, its length is unknown or it cannot be opened; while false,
	 * start() does not apply the ini fonts.
	 */
	private boolean m_IniOnServer = true; // Flag which indicates whether Ini
											// file is on Server

	private boolean m_ZoomLensStatus = false; // Flag which notifies the status
												// of the Viewer Lens

	private String INI_Field;

	/**
	 * Trimmed text after the first '=' of the last parsed line. It is set to "" for headings,
	 * invalid lines and end of input.
	 */
	private String INI_Value;

	/**
	 * Bracketed name of the last heading line. Font values are applied without looking at it, so a
	 * Name, Style or Size under any heading takes effect.
	 */
	private String INI_Heading;

	/**
	 * Panel to hold Toolbar and MenuBar together.
	 */
	protected Panel m_UpperPanel = new Panel(new BorderLayout());

	/**
	 * Panel to hold MenuBar.
	 */
	protected Panel m_MenuBarPanel = new Panel(new BorderLayout());

	/**
	 * Panel to hold the ToolBar
	 */
	protected Panel m_ToolBarPanel = new Panel(new BorderLayout());

	/**
	 * Panel to hold the Annotation ToolBar
	 */
	protected Panel m_AnnotationToolBarPanel = new Panel(new BorderLayout());

	/**
	 * Nearest Frame ancestor, found in start(). It owns the dialogs and the file dialog, and
	 * finalize disposes it.
	 */
	protected Frame m_ParentFrame;

	/**
	 * Created on the first "Open File" action and reused for later ones.
	 */
	private FileDialog m_FileDialog;

	protected Label m_AnnotationPanelLabel = new Label();

	/**
	 * The viewer's second control, fetched in start() and shared with the controller. While it is
	 * visible, a menu action first commits its text.
	 */
	protected TextArea m_FreeTextArea;

	/**
	 * The URL fields below are rebuilt on each use from the matching string path, with the current
	 * page number added through getPageURL.
	 */
	protected URL m_SaveAnnotationURL;

	protected URL m_NotesURL;

	protected URL m_SecureAnnotationURL;

	protected URL m_HelpFileURL;

	/**
	 * Write URL, taken from URL_AnnotCGI or else url_WriteAnnotation, and read only when editing
	 * is allowed. start() normalises it and setNextWriteAnnotURL can replace it. While it is null,
	 * saveAnnotations sends nothing.
	 */
	public String m_sSaveAnnotation;

	/**
	 * Notes page URL from URL_Notes. openNotes opens it for every page loaded and returns quietly
	 * when it is null.
	 */
	protected String m_sNotes;

	/**
	 * Secure annotation setting; the secure annotation tool is left out when null.
	 */
	protected String m_sSecureAnnotation;

	/**
	 * Help file path.
	 */
	protected String m_sHelpFile;

	//variables for annot toolbar
	/**
	 * Annotations Toolbar properties file path.
	 */
	protected String m_sAnnotToolBarPropertiesFile;

	//variables for menu bar
	/**
	 * Menubar properties file path.
	 */
	protected String m_sMenuBarPropertiesFile;

	/**
	 * Group names currently shown as menu toggle items. refreshAnnotationGroupList removes exactly
	 * these items before rebuilding. It removes m_NewGroupName separately because
	 * checkIfGroupsPresent adds that name to the menu without listing it here.
	 */
	protected Vector m_AnnotationGpNames = new Vector();

	/**
	 * Alignment variable for the toolbar
	 */
	protected int m_ToolbarAlignment;

	/**
	 * Boolean to display menubar
	 *
	 * Gates whether the enable and display entries call displayAllAnnotations.
	 */
	protected boolean isMenuBarPresent = true;

	/**
	 * Boolean to tell whether annotation editing is enabled or not.
	 *
	 * When set, successful rotates and flips in a resizable view re-enter annotation mode.
	 */
	protected boolean isAnnotationEditing;

	/**
	 * True while the user is in annotation editing mode; edit, undo, redo and group menu actions
	 * are ignored while it is false. enableAnnotationEditing inverts the viewer's pass-through
	 * flag alongside it, so the two are kept opposite.
	 */
	protected boolean isEditAnnotationMode;

	/**
	 * Context menu shared by the viewer and the controller. Its items are addressed by position (0
	 * to 3, 5 and 6) in start() and receiveUI, so the menu must hold at least seven items in that
	 * order.
	 */
	private PopupMenu m_EditPropertiesMenu = new PopupMenu();

	/**
	 * Updated on every UI event; read when the zoom lens is opened.
	 */
	//Current scroll position
	private Point m_ScrollPosition = new Point(0, 0);

	/**
	 * Records that editing was on when setAnnotationMode switched it off. Editing comes back once
	 * the image has rotation 0 and no flips.
	 */
	private boolean isAnnotModeBeforeTransforming;

	/**
	 * Variable to keep current annotation type.
	 *
	 * The type from the last style event built by a menu action.
	 */
	private int m_iAnnotationType;

	// variables for saving annotations in wang format.
	private boolean isSaveAnnotationInWangFormat = false;

	// variables for thumbnail
	/*
	1  -  Single Doc Mode
	2  -  Multi Doc Mode
	3  -  Single+Multi Doc Mode
	 *
	 * Applet view mode.
	 */
	public int m_iApplet_View_Mode;

	/*
	1  -  Single Doc Mode
	2  -  Multi Doc Mode
	 *
	 * View mode 1 shows the image with a thumbnail strip beside it; mode 2 shows only the
	 * thumbnail viewer.
	 */
	public int m_iCurrent_Applet_View_Mode;

	//SingleDoc variables
	public int m_iSingleDoc_ThumbNail_View_Area = 200;

	/**
	 * Single-document thumbnail image URL, normalised with makeProperURLname when read.
	 */
	public String m_sSingleDoc_ThumbNail_URL;

	public int m_iSingleDoc_ThumbNail_Width = 150;

	public int m_iSingleDoc_ThumbNail_Height = 150;

	//URL for the THUMBNAILINFO stream
	protected String m_sSingleDoc_ThumbNailInfo_URL;

	public int m_iSingleDoc_ThumbNail_No = 1;

	/**
	 * Colour parameters are stored as plain integers; -1 remains when the parameter is absent or
	 * not numeric.
	 */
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

	/**
	 * Read from MultiDoc_DisplayedByApplet in applet modes 2 and 3; 63 when absent or not numeric.
	 */
	public int m_iMultiDoc_DisplayedByApplet = 63;

	/**
	 * global variable to access the ThumbnailViewer
	 */
	protected ThumbnailViewer m_ThumbNailViewer;

	/**
	 * Set to true only by start() in view mode 1, after its first full pass. start() and
	 * prepareComponents test it so that their one-time steps run only once in that mode.
	 */
	protected boolean m_Is_Initialized = false;

	// User Variables
	/**
	 * Name of the group created or selected when no group is active.
	 *
	 * This name is always removed from the menubar on refresh, even if it is not in the stored
	 * list.
	 */
	protected String m_NewGroupName = "Default";

	// ////////Annotation extensions////////////////
	public static final int EXT_ZONE_SOLID_RECT = 1;

	/**
	 * Zone types accepted by drawExtractZone. Type 1 draws tool type 6 and type 2 draws tool type
	 * 11, the same types the "Hollow " rectangle and "Highlight" menu items request.
	 */
	public static final int EXT_ZONE_HIGHLIGHT = 2;

	/**
	 * Position modes accepted by setRectDisplayPosition. Mode 1 centres the rectangle in the
	 * visible area; mode 2 scrolls its first corner to the view origin.
	 */
	public static final int EXT_ZONE_CENTER_SCROLL = 1;

	public static final int EXT_ZONE_MAXIMUM_SCROLL = 2;

	//----------------------------------------------------------------------------------
	// message to be displayed if imagestamp is bigger than img
	protected String m_sImageStampBiggerThanImageMessage;

	/** To Check the Annotation modes  */
	private boolean isAnnotationDisplayMode = true;

	/**
	 * Whether hyperlink annotation is provided; the hyperlink items are
	 * left out when false.
	 */
	private boolean m_isHyperlinkAnnotationProvided = false;

	/**
	 * Text from the DynamicText parameter, handed to the controller on every showTextStamp call.
	 */
	protected String m_sDynamicText;

	// URL for Context Sensitive (Password) stamp
	public String m_URLPasswordStamp;

	/**
	 * Set from DisableAnnotationOption. When true, init() disables all annotation entry points
	 * after the base initialisation.
	 */
	private boolean m_bIsAnnotationOptionDisable = false;

	/**
	 * Set by enableOrDisableAnnotations when a toolbar exists. setAnnotationMode and showPage keep
	 * the annotation and save items disabled while it is true.
	 */
	private boolean m_bAnnotationDynamicallyDisabled = false;

	/**
	 * Set when "Free Hand" is chosen from the menu. The next other tool chosen from the menu
	 * re-enables the freeHand toolbar button and clears the flag.
	 */
	private boolean m_bMenuFreeHandSelected = false;

	private String m_SaveCroppedImage;

	/**
	 * Static, so a SetPropertyDialogItem value read by any instance replaces the "Save" default
	 * for every instance in the JVM.
	 */
	public static String m_sPropertyDialogItem = "Save";

	/**
	 * Runs the base initialisation, then applies the DisableAnnotationOption setting held in
	 * m_bIsAnnotationOptionDisable.
	 */
	public final void init() {
		super.init();
		m_Is_Initialized = false; // Set to true once start has run its
									// one-time setup

		if (m_bIsAnnotationOptionDisable) {
			enableOrDisableAnnotations(false);
		}

	}

	/**
	 * Completes setup once the components exist: normalises URLs, builds the controller, dialogs
	 * and ini fonts, fills the group menu, registers listeners and loads the first image. The
	 * guards group as (not initialised and view mode 1) or applet view mode 0, so in mode 0 the
	 * one-time steps repeat on each start. A failed first load removes the upper and side panels
	 * and calls destroy().
	 */
	public final void start() {
		// The parent frame lookup, listener registration and URL normalisation run on this
		// one-time pass.
		if ((!m_Is_Initialized) && (m_iCurrent_Applet_View_Mode == 1) || (m_iApplet_View_Mode == 0)) {
			// Walk up to the enclosing Frame
			Container tmp = getParent();
			// Climbs parent links until a Frame appears, so the applet needs a Frame ancestor.
			while (!(tmp instanceof java.awt.Frame)) {
				tmp = ((Component) tmp).getParent();
			}
			m_ParentFrame = (Frame) tmp;

			addComponentListener(this);

			// Save, help, secure and notes paths are normalised here. Values later passed to the
			// setNext methods are normalised by those methods.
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
		// Builds the controller on the manager loaded earlier, or on a fresh empty manager when
		// none exists. The annotation toolbar is passed along with it.
		if (m_iCurrent_Applet_View_Mode == 1 || (m_iApplet_View_Mode == 0)) {
			if (annotations != null) {
				m_AnnotationController = new AnnotationController(annotations, this, m_AnnotationToolBar);
			} else {
				annotations = new AnnotationManager(null, m_Notes_Image, m_isUTF8Encoding, m_URLImageStampFile,
						m_sStampURL);
				m_AnnotationController = new AnnotationController(annotations, this, m_AnnotationToolBar);
			}

			if (m_AnnotationController != null) {
				// The controller receives the applet's code base as a string.
				m_AnnotationController.setCodeBase(getCodeBase().toString());
			}

			// Ini fonts are read when a server URL is set or the jar copy was found. The three
			// controller fonts are replaced only if reading left m_IniOnServer true.
			if (((m_AnnotationController != null) && (url_DefaultFontSettings != null))
					|| (m_Instream != null)) {
				defaultAnnotationFontSettings();
				if (m_IniOnServer == true) {
					m_AnnotationController.annotationFont = new Font(m_defaultAnnotationFontName,
							m_defaultAnnotationFontType, m_defaultAnnotationFontSize);
					m_AnnotationController.textAnnotationFont = new Font(m_defaultAnnotationFontName,
							m_defaultAnnotationFontType, m_defaultAnnotationFontSize);
					m_AnnotationController.noteFont = new Font(m_defaultAnnotationFontName,
							m_defaultAnnotationFontType, m_defaultAnnotationFontSize);
				}
			}

			// A CurrentUserName other than "Default", compared ignoring case, becomes the
			// controller's name for new groups.
			if (!m_NewGroupName.equalsIgnoreCase("Default")) {
				m_AnnotationController.newGroupName = m_NewGroupName;
			}

			// Hyperlink annotations are switched on in the controller only when the
			// HyperlinkAnnotation parameter was "true".
			if (m_AnnotationController != null && m_isHyperlinkAnnotationProvided) {
				m_AnnotationController.hyperlinkEnabled = true;
			}

			((ResizableSelectionView) ImageViewer).setPopupMenu(m_EditPropertiesMenu);

			m_AnnotationController.setPropertiesMenu(m_EditPropertiesMenu);

			// Item 5 is the only popup item this class listens to, and its clicks reach
			// actionPerformed. Item 6 starts disabled.
			m_EditPropertiesMenu.getItem(5).addActionListener(this);

			m_EditPropertiesMenu.getItem(6).setEnabled(false);

			// The dialogs are owned by the parent frame found in the one-time block, so that
			// lookup must already have run.
			m_AnnotGrpDlg = new AddGroupDialog(m_ParentFrame, this);

			m_ImgPropertyDialog = new ImagePropertiesDialog(m_ParentFrame, this);

			m_CustomZoomDlg = new ZoomDialog(m_ParentFrame, this);

		}
		// Fills the ANNOTATIONGROUPNAMES menu group once, with one toggle item per stored group.
		// Groups with rights "V" are added but disabled, and the manager's selected group is
		// checked.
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
			// The error listener is registered here only during one-time setup. prepareComponents
			// registers it on any viewer it builds later.
			if (ImageViewer != null) {
				ImageViewer.addErrorListener((ErrorListener) this);
			}
		}
		// The free text area and notes overlay are attached to the controller only when a viewer,
		// an annotation manager and a controller all exist.
		if (ImageViewer != null && annotations != null) {
			ImageViewer.addUiListener((ImageEventListener) this);
			m_FreeTextArea = (TextArea) ImageViewer.getControls().elementAt(1);

			if (m_AnnotationController != null) {

				m_AnnotationController.setFreeTextArea(m_FreeTextArea);

				m_NotesPanel = ((ResizableSelectionView) ImageViewer).getOverlay();

				m_AnnotationController.setNotesPanel(m_NotesPanel);
			}

		}

		// A pending error message stops start() here, after listeners are in place but before any
		// image is loaded.
		if (MessageString != null) {
			showMessage(); /* Show Error Message if any. */
			return;
		}

		// The annotation toolbar gets the viewer's size as its size hint.
		if (m_AnnotationToolBar != null) {
			m_AnnotationToolBar.setSizeHint(ImageViewer.getSize());
		}

		// Any positive view mode starts the thumbnail thread; modes 0 and 1 also open the image.
		// An open result other than 1 removes the panels and tears the applet down.
		if (ImageURL != null) {
			if (m_iCurrent_Applet_View_Mode > 0) {
				new Thread(m_ThumbNailViewer, "ThumbnailThread").start();
			}

			if ((m_iCurrent_Applet_View_Mode == 1) || (m_iCurrent_Applet_View_Mode == 0)) {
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
					return;
				}
			}
		}

		// The key listener is added to the canvas only once the viewer reports it is initialised.
		if (ImageViewer != null && ImageViewer.initialized) {
			ImageViewer.getCanvas().addKeyListener(this);
		}
		selectZoomMenu();
		setChoiceValue();
		// In view mode 1 the viewer's pass-through is set opposite to the editing flag, matching
		// what enableAnnotationEditing relies on. Only this mode marks setup as done.
		if(m_iCurrent_Applet_View_Mode == 1){
			if (isEditAnnotationMode) {
				((ResizableSelectionView) ImageViewer).setPassThrough(false);
			} else {
				((ResizableSelectionView) ImageViewer).setPassThrough(true);
			}
			m_Is_Initialized = true;
		}
		// A locale parameter sets the static freetextFlag of AnnotationManager, which every
		// manager shares.
		if (m_isLocaleSpecified) {
			AnnotationManager.freetextFlag = true;
		}
		// A new LocalFileThread is created and started on every start() call.
		m_LocalFileThread = new LocalFileThread(this);

		m_LocalFileThread.start();
		if (m_AnnotationController == null) {
			return; // the document grid (view mode 2) has no annotation controller yet
		}
		// Stamp URLs and the applet reference are handed to the controller on each start.
		m_AnnotationController.stampURL = m_sStampURL;
		m_AnnotationController.passwordStampURL = m_URLPasswordStamp;
		m_AnnotationController.setApplet(this);
	}
	
	/**
	 * Acts only when AnnotationConfig.toolBarDynamic is set. The second flag goes straight to
	 * setVisible of the annotation toolbar, so true shows it; the first flag goes to the base
	 * one-argument version.
	 */
	public final void showNHideToolBars(boolean hide_toolbar, boolean hide_ann_toolbar) {
		if(AnnotationConfig.toolBarDynamic)
		{
			if (m_AnnotationToolBar != null) {
				m_AnnotationToolBar.setVisible(hide_ann_toolbar);
			}
	
			showNHideToolBars(hide_toolbar);
		}
	}

	/**
	 * Reads the default font ini, from the jar stream when m_iniInJar is set and otherwise from
	 * url_DefaultFontSettings, line by line through lineParser and setFontAttributes. Returns 0
	 * after clearing m_IniOnServer when the server copy is empty, has an unknown length or cannot
	 * be opened. Returns 1 otherwise, including when neither source is configured. A read or
	 * number format error stops reading, but values already applied remain.
	 */
	protected final int defaultAnnotationFontSettings() {
		URLConnection iniConnection = null;

		// Nothing is read when the URL is null or empty and no jar copy was found.
		if (((url_DefaultFontSettings != null) && (url_DefaultFontSettings.length() > 0))
				|| (m_iniInJar == true)) {

			// prepare connection to URL, if in the jar file prepare to read the
			// file.
			if (m_iniInJar == false) {
				try {
					// getContentLength returns -1 when the length is unknown, so a server that
					// omits it is treated like a missing file.
					iniConnection = (new URL(url_DefaultFontSettings)).openConnection();

					// stop if the file is empty or missing on the server
					if (iniConnection.getContentLength() <= 0) {
						showMessage(getMessage("ERROR_iniFilenotfound", "Ini File not found on server"));
						m_IniOnServer = false;
						return 0;
					}
				} catch (Exception exception) {
					// A malformed URL or a failed connection has the same result as a missing
					// file.
					showMessage(getMessage("ERROR_annotationfileurlformingexception",
							"Annotation file URL forming exception"));
					m_IniOnServer = false;
					return 0;
				}
			}

			BufferedReader l_br = null;
			try {
				// UTF8 decoding is used only when m_isUTF8Encoding is set; otherwise the platform
				// default charset applies.
				if (m_iniInJar) {
					if (m_isUTF8Encoding) {
						l_br = new BufferedReader(new InputStreamReader(m_Instream, "UTF8"));
					} else {
						l_br = new BufferedReader(new InputStreamReader(m_Instream));
					}
				} else {
					if (m_isUTF8Encoding) {
						l_br = new BufferedReader(new InputStreamReader(iniConnection.getInputStream(), "UTF8"));
					} else {
						l_br = new BufferedReader(new InputStreamReader(iniConnection.getInputStream()));
					}
				}

				// File read Correctly,Proceed.
				try {
					// Each line is parsed and then applied, so a later Name, Style or Size
					// overrides an earlier one. The final null read clears the fields and ends
					// both loops.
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
					e.printStackTrace();
					System.out.println("Exception is : " + e);
				}
			}
			// Ini file could not be opened: the controller keeps its own fonts
			catch (Exception e) {
				m_IniOnServer = false;
				e.printStackTrace();
				System.out.println("Exception is : " + e);
			} finally {
				// Only the reader on the URL connection is closed; the jar stream m_Instream stays
				// open.
				if (l_br != null && !m_iniInJar) {
					try {
						l_br.close();
					} catch (IOException e) {
					}
				}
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
			// Clears all three fields so that no value from the previous line survives the end of
			// input.
			INI_Field = "";
			INI_Heading = "";
			INI_Value = "";
			return 3;
		}
		// if line is Field=Value return 2
		int Length = line.indexOf('=');
		// A line gets past this test when it has '=' after index 0 or at least two characters; an
		// empty line falls through as invalid.
		int TempLength = line.length();
		if ((Length > 0) || (TempLength > 1)) {
			// if line contains a heading return 1
			if (line.charAt(0) == '[') {
				// A line starting with '[' is a heading whatever follows. For "[Font]" the heading
				// becomes "Font".
				INI_Field = "";
				INI_Value = "";
				INI_Heading = line.substring(1, line.length() - 1);
				return 1;
			}
			// A field needs '=' at index 2 or later, so a one-character name such as "a=1" counts
			// as invalid. For " Size = 12 " the field is "Size" and the value "12" after trimming.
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
		// Field names are matched case-sensitively, and unknown fields are ignored. Style and Size
		// go through Integer.parseInt, whose NumberFormatException propagates to the reading loop
		// and stops it.
		if (Field.equals("Name")) {
			m_defaultAnnotationFontName = Value;
		}
		if (Field.equals("Style")) {
			m_defaultAnnotationFontType = Integer.parseInt(Value);
		}
		if (Field.equals("Size")) {
			m_defaultAnnotationFontSize = Integer.parseInt(Value);
		}
	}

  /**
   * Reads applet parameters into fields after the base class has read its own. Most parameters
   * override a field only when present; EditAnnotationOption, DisableAnnotationOption and the
   * toolbar alignment set explicit fallbacks. Order matters: MenuBar is read before the menu bar
   * URLs, and editing before the save, secure and toolbar settings. The thumbnail options decide
   * the view mode before the thumbnail settings are read.
   */
  protected final void readParameters() {
    super.readParameters();

    String param = getParameter("InitialZoomLensStatus");
    if (param != null) {
      // Any value other than "false", in any case, opens the lens on the first page shown.
      m_ZoomLensStatus = !param.equalsIgnoreCase("false");
    }
    param = getParameter("InitialZoomLensPercentage");
    if (param != null) {
      // the value may be given with or without a trailing '%'
      int percentIndex = param.indexOf("%");
      // For "150%" the text before '%' is "150". The current value, 100 by default, is passed as
      // getIntegerValue's second argument.
      m_ZoomLensPercentage =
              getIntegerValue(percentIndex >= 0 ? param.substring(0, percentIndex) : param, m_ZoomLensPercentage);
    }

    // The ini resource is looked up relative to the runtime class's package first.
    // URL_DefaultFontSettings is read only when that lookup finds nothing.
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

    // The password stamp URL is normalised here; start() does not touch it.
    param = getParameter("URL_passwordStamp");
    if (param != null) {
      m_URLPasswordStamp = makeProperURLname(param);
    }

    param = getParameter("SetPropertyDialogItem");
    if (param != null) {
      // Replaces the static default "Save", which every instance shares.
      m_sPropertyDialogItem = param;
    }

    param = getParameter("DisableAnnotationOption");
    if (param != null) {
      // Only "true" disables; any other value, or no value, leaves annotations enabled.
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
      // Any value except "false" keeps the menu bar.
      isMenuBarPresent = !param.equalsIgnoreCase("false");
    }

    param = getParameter("CurrentUserName");
    if (param != null) {
      // The current user name also names the group that is created or selected when none is
      // selected.
      m_NewGroupName = param;
    }

    // MENU BAR PARAMETERS
    if (isMenuBarPresent) {
      param = getParameter("URL_menubarPropertiesFile");
      if (param != null) {
        m_sMenuBarPropertiesFile = makeProperURLname(param);
      }
      // The help path is stored as given here, and start() normalises it.
      m_sHelpFile = getParameter("url_HelpFile");
    }

    //specifies whether the user should be allowed to add/edit annotations or not
    param = getParameter("EditAnnotationOption");
    // Editing is allowed when the parameter is absent. When the parameter is present, any value
    // other than "true" turns editing off.
    if (param != null) {
      isAnnotationEditing = param.equalsIgnoreCase("true");
    } else {
      isAnnotationEditing = true; // if not mentioned anywhere then allow the user to edit the annotations
    }
    isAnnotationDisplayMode = isAnnotationDisplay;

    if (isAnnotationEditing) {
      // URL_AnnotCGI takes precedence, and url_WriteAnnotation is read only when it is absent.
      // SaveWangAnnotation is read only when a write URL was found.
      if ((m_sSaveAnnotation = getParameter("URL_AnnotCGI")) == null) {
        m_sSaveAnnotation = getParameter("url_WriteAnnotation");
      }
      if (m_sSaveAnnotation != null) {
        param = getParameter("SaveWangAnnotation");
        if (param != null) {
          isSaveAnnotationInWangFormat = param.equalsIgnoreCase("true");
        }
      }
      m_sSecureAnnotation = getParameter("URL_SecureAnnotations");
    }

    m_sNotes = getParameter("URL_Notes");

    // Annotation toolbar settings are read only when editing is allowed and a toolbar is present.
    // A missing or unrecognised alignment means North.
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



    // Only the single-document option sets both modes to 1, and only the multi-document option
    // sets both to 2. With both options the applet mode is 3 but the view starts in mode 2. With
    // neither, both fields keep their previous values.
    if (bSingleDocMode && !bMultidocMode) {
      m_iCurrent_Applet_View_Mode = 1;
      m_iApplet_View_Mode = 1;
    } else if (bMultidocMode && !bSingleDocMode) {

      m_iCurrent_Applet_View_Mode = 2;
      m_iApplet_View_Mode = 2;
    } else if (bMultidocMode && bSingleDocMode) {

      m_iApplet_View_Mode = 3;
      m_iCurrent_Applet_View_Mode = 2;
    }


    if (m_iApplet_View_Mode >= 1) {

      // A trailing '%' makes the value a share of the applet width at this moment: "25%" on an 800
      // pixel wide applet gives 200. Values that are not numbers keep the 200 default.
      param = getParameter("SingleDocThumbNailViewArea");
      int viewArea = 0;
      if (param != null) {
        if (param.endsWith("%")) {
          // The length is reused to cut off the trailing '%', so "25%" yields "25".
          viewArea = param.length();
          String percentText = param.substring(0, viewArea - 1);
          try {
            viewArea = Integer.parseInt(percentText);
            viewArea = (int) (getBounds().width / 100.0 * viewArea); //100% for 300 == 300, 50% for 300 == 150
            m_iSingleDoc_ThumbNail_View_Area = viewArea;
          } catch (Exception g) {
          }
        } else {
          try {
            viewArea = Integer.parseInt(param);
            m_iSingleDoc_ThumbNail_View_Area = viewArea;
          } catch (Exception g) {
          }
        }
      }

      // Thumbnail image URLs are normalised, while the thumbnail info URLs are kept as given.
      param = getParameter("SingleDoc_URL_ThumbNail");
      if (param != null) {
        m_sSingleDoc_ThumbNail_URL = makeProperURLname(param);
      }

      param = getParameter("URL_SingleDoc_ThumbNailInfo");
      if (param != null) {
        m_sSingleDoc_ThumbNailInfo_URL = param;
      }

      // Colour and size values that are not integers are ignored and the defaults kept.
      param = getParameter("SingleDoc_ThumbNailBackGroundColor");
      if (param != null) {
        try {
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

      // The single-document thumbnail count follows the page count known at this point.
      m_iSingleDoc_ThumbNail_No = PagesInDoc;
    } // End of getting the thumbanil information of singlemode


    // Multi-document settings are read in applet modes 2 and 3.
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

    // May stay null. In that case receiveUI leaves the controller's oversize stamp flag set and
    // shows no message.
    m_sImageStampBiggerThanImageMessage =
            getParameter("ImageStampBiggerThanImageMessage");
    param = getParameter("HyperlinkAnnotation");
    if (param != null) {
      m_isHyperlinkAnnotationProvided = param.equalsIgnoreCase("true");
    }
  } 

	/**
     * Method prepares Components to be displayed in the Applet.
     */
    public final void prepareComponents()
    {
        // Builds ComponentVector as alternating entries of a component and its BorderLayout
        // constraint: viewer, upper panel with menu bar and toolbars, side annotation toolbar
        // panel and thumbnail viewer. In view mode 2 all of that is replaced by one centred
        // thumbnail viewer. The name lists handed to MenuBarPanel2 and AnnotationToolBar name the
        // items to leave out.
        ComponentVector.removeAllElements();

        removeAll();
    if(!m_Is_Initialized && m_iCurrent_Applet_View_Mode==1 || m_iApplet_View_Mode==0)
        super.prepareComponents();
    // Once setup is done, view mode 1 gets a fresh ResizableSelectionView instead of the base
    // components, with its own error listener, notes overlay and canvas colour.
    if(m_Is_Initialized && m_iCurrent_Applet_View_Mode==1)
    {
    	ImageViewer = new ResizableSelectionView( false, DefaultViewFlag, DisplayPosition , m_VerticalScrollbarAlignment );
    	ImageViewer.commandFlag=iResizeOption;
    	ImageViewer.addErrorListener((ErrorListener) this); // start() registers only the first viewer
		m_NotesPanel = ((ResizableSelectionView)ImageViewer).getOverlay();
		/* Canvas color */
			if( ViewerCanvasColor != null )
			{
				// -1 is both the fallback for a colour that is not a number and the value that
				// leaves the background unchanged.
				int colorInt = getIntegerValue( ViewerCanvasColor, -1);
				if( colorInt != -1 )
					ImageViewer.setBackground( new Color( colorInt ) );
			}
    	ComponentVector.addElement(ImageViewer);
        ComponentVector.addElement("Center");
    }
     if( m_iCurrent_Applet_View_Mode==1 || m_iApplet_View_Mode==0 )
    {
        // The lens panel is the viewer's last control. The ZoomWindow inside it follows the
        // panel's resizes, and key presses on the panel reach keyPressed, where Escape hides it.
        m_ZoomLens = (Panel) ImageViewer.getControls().lastElement();
        m_ZoomWindow = new ZoomWindow2(m_ZoomLens, this, m_ZoomLensPercentage);
        m_ZoomLens.setBackground(Color.black);
        m_ZoomLens.add(m_ZoomWindow);
        m_ZoomLens.addComponentListener(m_ZoomWindow);
        m_ZoomLens.addKeyListener(this);
    }
 if(!m_Is_Initialized && m_iCurrent_Applet_View_Mode==1 || m_iApplet_View_Mode==0)
 {

        /* Removing existing Annotation Tool Bar object for preventing duplicity */
        for (int i = 0; i < ComponentVector.size(); i++)
        {
            // Drops any AnnotationToolBar already queued, together with one "North" constraint
            // entry, so the toolbar is not added twice.
            Object Component = ComponentVector.elementAt(i);

            if (Component instanceof AnnotationToolBar)
            {
                ComponentVector.removeElement((AnnotationToolBar) Component);
                ComponentVector.removeElement("North");
            }
        }
        if (isMenuBarPresent)
        {
            // Items listed here are left out of the menu bar: the annotation menus when editing is
            // not allowed, Help without a help file, and one entry per feature that is switched
            // off.
            Vector MenuBarList = new Vector();

            if(!isAnnotationEditing)
            {
                MenuBarList.addElement("Save Annotation");
                MenuBarList.addElement("Edit");
                MenuBarList.addElement("Annotate");
            }
            /*
             * Following code is added to exclude the help option in the menu
             * bar if the help file is not specified.
             */

            if (m_sHelpFile == null)
            {
                MenuBarList.addElement("Help");
            }
            if (! isPrintingAllowed)
            {
                MenuBarList.addElement("Print");
            }
            if (! isTransformationAllowed)
            {
                MenuBarList.addElement("Transform");
            }
            else
            {
                if (! isBrightnessOption)
                {
                    MenuBarList.addElement("Increase Brightness");
                    MenuBarList.addElement("Decrease Brightness");
                }
                if (! isContrastOption)
                {
                    MenuBarList.addElement("Increase Contrast");
                    MenuBarList.addElement("Decrease Contrast");

                }
            }

            if(!m_isOpenFileOption)
                MenuBarList.addElement("Open File");
            if(m_iApplet_View_Mode!=3)
               MenuBarList.addElement("MultiDoc Thumbnail View");
            if( !m_isHyperlinkAnnotationProvided )
             MenuBarList.addElement("Hyperlink");
            m_MenuBarBean = new MenuBarPanel2(m_sMenuBarPropertiesFile , "MenuBarBean.properties" , MenuBarList , m_sInternationalPropertiesFile  );
            prepareMenuBarGroups();
            m_MenuBarBean.addMenuListener(this);
            m_MenuBarPanel.add("North", m_MenuBarBean);

            // With editing allowed, the annotation, undo and redo items start disabled until
            // editing is switched on.
            if(isAnnotationEditing)
            {
                m_MenuBarBean.disableGroup("ANNOTATIONGROUP");
                setUndoEnabled(false);
                setRedoEnabled(false);
            }
            m_UpperPanel.add("North", m_MenuBarPanel);
        }
 }
        if (((m_iCurrent_Applet_View_Mode==1) || (m_iApplet_View_Mode==0)) && isToolBarPresent)
        {
            // A new main toolbar with its own exclusion list and listeners is built only when
            // editing is off and AnnotationConfig.toolBarInitialized is clear. Otherwise the
            // existing m_ToolBar is placed as it is.
            if (!isAnnotationEditing && !AnnotationConfig.toolBarInitialized)
            {
                Vector ToolBarList = new Vector();
                ToolBarList.addElement("enableAnnotationDrawing");
                if( !isShowUsernameWithAllAnnotation)
                ToolBarList.addElement("showUsernameWithAnnotation");
                if (! isPrintingAllowed)
                {
                    ToolBarList.addElement("print");
                }
                if (! isTransformationAllowed)
                {
                    ToolBarList.addElement("negate");
                    ToolBarList.addElement("rotateLeft");
                    ToolBarList.addElement("rotateRight");
                    ToolBarList.addElement("flipHorizontal");
                    ToolBarList.addElement("flipVertical");
                    ToolBarList.addElement("increaseBrightness");
                    ToolBarList.addElement("decreaseBrightness");
                    ToolBarList.addElement("increaseContrast");
                    ToolBarList.addElement("decreaseContrast");
                }
                else
                {
                    if (! isBrightnessOption)
                    {
                        ToolBarList.addElement("increaseBrightness");
                        ToolBarList.addElement("decreaseBrightness");
                    }
                    if (! isContrastOption)
                    {
                        ToolBarList.addElement("increaseContrast");
                        ToolBarList.addElement("decreaseContrast");
                    }
                }
                m_ToolBar = new AnnotationToolBar(m_sToolBarPropertiesFile , "ToolBarBean.properties" , ToolBarList , m_sInternationalPropertiesFile );
                Vector listVector = ImageViewer.getControls();
                m_ToolBar.setTooltip((Label) listVector.firstElement());
                m_ToolBarPanel.add("North", m_ToolBar);
                m_UpperPanel.add("Center", m_ToolBarPanel);
                m_ToolBar.addViewerListener((ViewerListener)this);
                m_ToolBar.addAnnotationListener((AnnotationListener)this);
                m_ToolBar.addKeyListener(this);
                m_ToolBar.addTextChangeListener((TextListener)this);
                m_ToolBar.addChoiceListener((ItemListener)this);
            }
            else
            {
                m_ToolBarPanel.add("North", m_ToolBar);
                m_UpperPanel.add("Center", m_ToolBarPanel);
                Vector listVector = ImageViewer.getControls();
                m_ToolBar.setTooltip((Label) listVector.firstElement());
            }

            if(isAnnotationEditing)
            {
                Vector AnnotationToolBarList = new Vector();

                // The annotation toolbar leaves out the secure tool when no secure URL is set, and
                // the hyperlink tool when hyperlinks are not provided. It is created once and kept
                // across calls.
                if(m_sSecureAnnotation == null)
                    AnnotationToolBarList.addElement("secureAnnotation");
                if( !m_isHyperlinkAnnotationProvided )
                    AnnotationToolBarList.addElement("hyperlink");
                if (m_AnnotationToolBar ==  null)
                    m_AnnotationToolBar = new AnnotationToolBar( m_sAnnotToolBarPropertiesFile , "AnnotationToolbar.properties" , AnnotationToolBarList , m_ToolbarAlignment , m_sInternationalPropertiesFile  );

                // Settings 2 and 4 of m_iDynamicHideNShowToolBar start with the annotation toolbar
                // hidden.
                if( m_iDynamicHideNShowToolBar == 2 || m_iDynamicHideNShowToolBar == 4 )
                    m_AnnotationToolBar.setVisible(false);

                Vector listVector = ImageViewer.getControls();
                m_AnnotationToolBar.setTooltip((Label) listVector.firstElement());
                // Side alignments get a bar 33 pixels wide and as tall as the applet. West in view
                // mode 1 goes into the panel's East slot because the thumbnail viewer takes the
                // panel's West slot further down.
                if( (m_ToolbarAlignment == 4) || (m_ToolbarAlignment == 2) )
                {
                    m_AnnotationToolBar.setSize(33, getSize().height);
                    if(m_ToolbarAlignment == 2)
                        m_AnnotationToolBarPanel.add("East", m_AnnotationToolBar);
                    else
                    {
                        if(m_iCurrent_Applet_View_Mode == 1)
                            m_AnnotationToolBarPanel.add("East", m_AnnotationToolBar);
                        else
                            m_AnnotationToolBarPanel.add("West", m_AnnotationToolBar);
                    }
                }
                else
                    m_AnnotationToolBarPanel.add("Center", m_AnnotationToolBar);
                m_AnnotationToolBar.addAnnotationListener((AnnotationListener)this);

                // West alignment flips the large-icon setting of the main toolbar.
                if( m_ToolbarAlignment == 4 )
                    m_ToolBar.setLargeIcons( !m_ToolBar.isLargeIcons() );
                // North alignment nests the annotation toolbar under the upper panel; other
                // alignments add its panel to the applet further down.
                if( m_ToolbarAlignment == 1 )
                {
                    m_UpperPanel.add("South", m_AnnotationToolBarPanel);
                }
            }
        }

        if (isMenuBarPresent || isToolBarPresent)
        {
            ComponentVector.addElement(m_UpperPanel);
            ComponentVector.addElement("North");

            if(m_AnnotationToolBar != null)
            {
                if(m_ToolbarAlignment != 1)
                {
                    ComponentVector.addElement(m_AnnotationToolBarPanel);
                    if(m_ToolbarAlignment == 4)
                        ComponentVector.addElement("West");
                    else if(m_ToolbarAlignment == 2)
                        ComponentVector.addElement("East");
                    else if(m_ToolbarAlignment ==3)
                        ComponentVector.addElement("South");
                }
            }
        }
        // Editing permission activates the selection view.
        if((isAnnotationEditing) && (ImageViewer != null))
        {
            if(ImageViewer instanceof ResizableSelectionView)
                ((ResizableSelectionView)ImageViewer).setActive(true);
        }

        // In view mode 1 the thumbnail viewer is created once and reused. The main toolbar's
        // boundary is set to the thumbnail view area width, and its secondary tooltip to the
        // thumbnail status label.
        if (m_iCurrent_Applet_View_Mode == 1)
        {

            if(m_ThumbNailViewer == null)
            {
               m_ThumbNailViewer=new ThumbnailViewer(m_iApplet_View_Mode,EditableAnnotationApplet.this);
            }
            // The thumbnail viewer sits beside the annotation toolbar when that toolbar
            // is on the left; otherwise it gets its own panel on the west side.
            if( (isAnnotationEditing) && (m_ToolbarAlignment == 4) )
            {
                 m_AnnotationToolBarPanel.add("West", m_ThumbNailViewer);
            }
            else
            {
                Container temp = new Panel(new BorderLayout());
                temp.add("Center" , m_ThumbNailViewer);
                ComponentVector.addElement(temp);
                ComponentVector.addElement("West");
            }

            if(m_ToolBar != null)
            {
                    m_ToolBar.setBoundary(m_iSingleDoc_ThumbNail_View_Area);
            	    m_ToolBar.setSecondaryTooltip(m_ThumbNailViewer.getStatusLabel());
            }
        }
 if(m_iCurrent_Applet_View_Mode == 2)
 {
	// View mode 2 discards everything queued so far and shows only the thumbnail grid.
	ComponentVector.removeAllElements();
 	if(m_ThumbNailViewer==null)
    {
        m_ThumbNailViewer=new ThumbnailViewer(m_iApplet_View_Mode,EditableAnnotationApplet.this);
    }
    ComponentVector.addElement(m_ThumbNailViewer);
    ComponentVector.addElement(new String("Center"));
 }
     // Display Annotation starts checked.
     if( isMenuBarPresent && m_MenuBarBean != null )
        m_MenuBarBean.setItemChecked("Display Annotation" , true );
    }

     /**
     * Method prepares disabling groups in the Menu bar.
     */
    protected final void prepareMenuBarGroups()
    {
        // Registers menu items in named groups so that later calls can act on a whole group; the
        // zoom group lets selectZoomMenu and itemStateChanged keep one zoom item checked.
        // Annotation, undo and redo groups exist only when editing is allowed, which is also the
        // only case in which setUndoEnabled and setRedoEnabled act on them. Group names must match
        // the literals used elsewhere, including the spelling ZOOMPETCENTAGEGROUP.
        String ZoomPercentageGroup = new String("ZOOMPETCENTAGEGROUP");
        m_MenuBarBean.addGroup(ZoomPercentageGroup, true);

        m_MenuBarBean.updateGroupItem("Fit to Width", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("Fit to Height", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("Fit to Page", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("Scan Resolution", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("25%", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("50%", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("75%", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("100%", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("125%", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("150%", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("175%", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("200%", ZoomPercentageGroup);
        m_MenuBarBean.updateGroupItem("Custom...", ZoomPercentageGroup);

        if(isAnnotationEditing)
        {
            String AnnotationGroup = new String("ANNOTATIONGROUP");
            m_MenuBarBean.addGroup(AnnotationGroup, false);

            String UndoGroup = new String("UNDOGROUP");
            m_MenuBarBean.addGroup(UndoGroup, false);

            String RedoGroup = new String("REDOGROUP");
            m_MenuBarBean.addGroup(RedoGroup, false);

            m_MenuBarBean.updateGroupItem("Settings", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Line", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Rectangle", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Ellipse", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Insert Text", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Sticky Note", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Text Stamp", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Highlight", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("WipeOut", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Attach Note", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Free Hand", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("New Group", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Delete Group", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Select Group", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Cut", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Copy", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Paste", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Select All", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Delete", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Select Image Stamp", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Hyperlink", AnnotationGroup);
            m_MenuBarBean.updateGroupItem("Signature", AnnotationGroup);

            m_MenuBarBean.updateGroupItem("Undo", UndoGroup);
            m_MenuBarBean.updateGroupItem("Undo All", UndoGroup);

            m_MenuBarBean.updateGroupItem("Redo", RedoGroup);
            m_MenuBarBean.updateGroupItem("Redo All", RedoGroup);
        }
    }

    /**
     * Method receives Annotations coming from the components having the annotation
     * commands like tools, Menu Bar etc.
     *
     * @param event      StyleEvent object having the information about the annotation command.
     *
     * @see StyleEvent
     */
    public final void receiveAnnotation(StyleEvent event)
    {
        // Dispatches a StyleEvent by group. Group 0 carries applet commands: 3 save, 4 print, 5
        // and 6 editing off and on, 13 secure, 20 and 21 show and hide usernames. Groups 1 to 19
        // are drawing tools and are passed to generateAnnotationEvent. Other groups and unknown
        // group 0 commands are ignored.
        showStatus("");

        switch (event.group)
        {
            case 0:
            {
                if (event.command == 4)
                {
                    printDocument();
                }

                else if (event.command == 13)
                {
                    secureAnnotations();
                }

                else if ( event.command == 5 )
                {
                    this.enableAnnotationEditing(false);
                }

                else if ( event.command == 6 )
                {
                    this.enableAnnotationEditing(true);
                }

                else if ( event.command == 3 )
                {
                    this.saveAnnotations();
                }
                else if(event.command == 20)
                    showUsernamesWithAnnotations(true);
                else if(event.command == 21)
                     showUsernamesWithAnnotations(false);
                return;
            }

            // Annotation tool groups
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
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            {
                // The group number is the tool type, the same number the menu items and
                // setAnnotationOperation use.
                m_iAnnotationType = event.group;
                generateAnnotationEvent(event);
            }
            return;
        }
    }

    /////////////////////////////////////////////////////////////////
    //                                                             //
    //               MENU LISTENER                                 //
    //                                                             //
    /////////////////////////////////////////////////////////////////
    public final void menuItemPressed(MessageEvent theMessage) {
        // Handles menu labels, including the key shortcuts that keyPressed turns into
        // MessageEvents. A pending annotation is cancelled and open free text committed before the
        // action; afterwards the tool type and lens orientation are updated. Labels are compared
        // exactly: "Solid", "Solid " and "Solid  " request the solid line, filled rectangle and
        // filled ellipse tools, told apart by trailing spaces. Checked items may arrive with a "*
        // " prefix.
        if(m_AnnotationController != null &&
                m_AnnotationController.pendingAnnotation != null) {
            m_AnnotationController.cancelPending();
            if (m_AnnotationController.drawing) {
                m_AnnotationController.drawing = false;
            }
            m_AnnotationToolBar.setItemEnabled("freeHand", true);
        }
        showStatus("");
        if (theMessage == null) {
            return;
        }
        StyleEvent styleEvent = null;
        if (ImageViewer != null
                && ImageViewer instanceof ResizableSelectionView
                && isAnnotationEditing && m_FreeTextArea.isVisible()
                && m_AnnotationController != null) {
            // Text typed in the free text area is committed before the action changes the tool or
            // the view.
            m_AnnotationController.commitText();
        }
        if (theMessage.getMessage().equals("About Software")) {
            showHelpFile();
        } else if (theMessage.getMessage().equals("Solid")) {

            // Each tool item first undoes a menu-chosen free hand, then enables every annotation
            // tool except its own, and sends a StyleEvent with its tool number as the group and 1
            // as the command.
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("solidLine", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    1, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);

        } else if (theMessage.getMessage().equals("Dotted")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("dashedLine", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    2, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("LeadArrow")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("leadArrow", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    3, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("TrailArrow")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("trailArrow", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    4, 1,
                    null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("DoubleArrow")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("doubleArrow", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    5, 1,
                    null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Hollow ")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("hollowRectangle", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    6, 1,
                    null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Solid ")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("filledRectangle", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    7, 1,
                    null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Hollow  ")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("hollowEllipse", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    8, 1,
                    null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Solid  ")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("filledEllipse", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    9, 1,
                    null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Insert Text")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("freeText", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    10, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Sticky Note")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("stickyNote", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    13, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Text Stamp")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("textStamp", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    14, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Attach Note")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("notes", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    16, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Free Hand")) {
            // Free hand is the one tool that sets the flag instead of clearing it.
            m_bMenuFreeHandSelected = true;
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("freeHand", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    17, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Highlight")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("highlight", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    11, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("WipeOut")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("wipeOut", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    12, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Save Annotation")) {
            saveAnnotations();
        } else if (theMessage.getMessage().equals("Print")) {
            printDocument();
        } else if (theMessage.getMessage().equals("Undo")) {
            // Undo works only in editing mode. The undo group is disabled once the history is
            // empty, and redo becomes available.
            if (isEditAnnotationMode && m_AnnotationController.canUndo()) {
                m_AnnotationController.undo();
                if (!m_AnnotationController.canUndo()) {
                    setUndoEnabled(false);
                }
                setRedoEnabled(true);
                if (ImageViewer != null
                        && ImageViewer instanceof ResizableSelectionView) {
                    (
                            (ResizableSelectionView) ImageViewer).refreshView();
                }
            }
        } else if (theMessage.getMessage().equals("Undo All")) {
            if (isEditAnnotationMode && m_AnnotationController.canUndo()) {
                // After Undo All nothing is left to undo, so undo is disabled without asking the
                // controller.
                m_AnnotationController.undoAll();
                setUndoEnabled(false);
                setRedoEnabled(true);
                if (ImageViewer != null
                        && ImageViewer instanceof ResizableSelectionView) {
                    (
                            (ResizableSelectionView) ImageViewer).refreshView();
                }
            }
        } else if (theMessage.getMessage().equals("Redo")) {
            if (isEditAnnotationMode && m_AnnotationController.canRedo()) {
                m_AnnotationController.redo();
                if (!m_AnnotationController.canRedo()) {
                    setRedoEnabled(false);
                }
                setUndoEnabled(true);
                if (ImageViewer != null
                        && ImageViewer instanceof ResizableSelectionView) {
                    (
                            (ResizableSelectionView) ImageViewer).refreshView();
                }
            }
        } else if (theMessage.getMessage().equals("Redo All")) {
            if (isEditAnnotationMode && m_AnnotationController.canRedo()) {
                m_AnnotationController.redoAll();
                setRedoEnabled(false);
                setUndoEnabled(true);
                if (ImageViewer != null
                        && ImageViewer instanceof ResizableSelectionView) {
                    (
                            (ResizableSelectionView) ImageViewer).refreshView();
                }
            }
        } else if (theMessage.getMessage().equals("Cut")) {
            // Cut, Copy, Paste and Delete travel as group 0 events with commands 14 to 17 through
            // generateAnnotationEvent. Cut, Copy and Delete need a non-zero selection count; Paste
            // needs a clipboard.
            if (isEditAnnotationMode && annotations.annotationCount != 0) {
                styleEvent = new StyleEvent(theMessage.getSource(),
                        0, 14, null, 0, null);
                generateAnnotationEvent(styleEvent);
                setEditMenuItemsState();
                setUndoEnabled(m_AnnotationController.canUndo());
                if (ImageViewer != null
                        && ImageViewer instanceof ResizableSelectionView) {
                    (
                            (ResizableSelectionView) ImageViewer).refreshView();
                }
            }

        } else if (theMessage.getMessage().equals("Copy")) {
            if (isEditAnnotationMode && annotations.annotationCount != 0) {
                styleEvent = new StyleEvent(theMessage.getSource(),
                        0, 15, null, 0, null);
                generateAnnotationEvent(styleEvent);
                setEditMenuItemsState();
                setUndoEnabled(m_AnnotationController.canUndo());
                if (ImageViewer != null
                        && ImageViewer instanceof ResizableSelectionView) {
                    (
                            (ResizableSelectionView) ImageViewer).refreshView();
                }
            }
        }

        else if (theMessage.getMessage().equals("Paste")) {
            if (isEditAnnotationMode && annotations.clipboard != null) {
                styleEvent = new StyleEvent(theMessage.getSource(),
                        0, 16, null, 0, null);
                generateAnnotationEvent(styleEvent);
                setEditMenuItemsState();
                setUndoEnabled(m_AnnotationController.canUndo());
                if (ImageViewer != null
                        && ImageViewer instanceof ResizableSelectionView) {
                    (
                            (ResizableSelectionView) ImageViewer).refreshView();
                }
            }
        } else if (theMessage.getMessage().equals("Select All")) {

            if (isEditAnnotationMode) {
                // Select All covers the full image size.
                m_AnnotationController.selectAll(BufferedImage.size.width,
                        BufferedImage.size.height);
                setEditMenuItemsState();
            }

        } else if (theMessage.getMessage().equals("Delete")) {
            if (isEditAnnotationMode
                    && (annotations.annotationCount != 0)) {
                styleEvent = new StyleEvent(theMessage.getSource(),
                        0, 17, null, 0, null);
                generateAnnotationEvent(styleEvent);
                setEditMenuItemsState();
                setUndoEnabled(m_AnnotationController.canUndo());
                if (ImageViewer != null
                        && ImageViewer instanceof ResizableSelectionView) {
                    (
                            (ResizableSelectionView) ImageViewer).refreshView();
                }
            }
        } else if (theMessage.getMessage().equals("Properties")) {
            if ((viewImageProperties() == 0)) {
                showMessage(getMessage("ERROR_imagepropertiesnotset",
                        "Image Properties not set"));
            }

        } else if (theMessage.getMessage().equals("New Group")) {
            if (isEditAnnotationMode) {
                addGroup();
            }
        } else if (theMessage.getMessage().equals("Delete Group")) {
            if (isEditAnnotationMode) {
                deleteGroup();
            }
        } else if (theMessage.getMessage().equals("Select Group")) {

        }
        // annotation editing and display mode changes
        else if (theMessage.getMessage().equals("Enable Annotation")
                || theMessage.getMessage().equals("* Enable Annotation")) {
            // Enable Annotation toggles editing; turning editing on also shows all annotations
            // when a menu bar exists.
            if (!isEditAnnotationMode) {
                enableAnnotationEditing(true);
                if (isMenuBarPresent) {
                    displayAllAnnotations(true);
                }
            } else {
                enableAnnotationEditing(false);
            }
        } else if (theMessage.getMessage().equals("Display Annotation")
                || theMessage.getMessage().equals("* Display Annotation")) {
            // Hiding annotations also leaves editing mode, so nothing can be edited while
            // annotations are hidden.
            if (!isAnnotationDisplayMode) {
                if (isMenuBarPresent) {
                    displayAllAnnotations(true);
                }
            } else {
                if (isMenuBarPresent) {
                    displayAllAnnotations(false);
                }
                if (isEditAnnotationMode) {
                    enableAnnotationEditing(false);
                }
            }
            if (ImageViewer != null
                    && ImageViewer instanceof ResizableSelectionView) {
                (
                        (ResizableSelectionView) ImageViewer).refreshView();
            }
        } else if (theMessage.getMessage().equals("Select Image Stamp")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("imageStamp", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    15, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Hyperlink")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("hyperlink", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    18, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Signature")) {
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("signature", false);
            }
            styleEvent = new StyleEvent(theMessage.getSource(),
                    19, 1, null, 0, null);
            generateAnnotationEvent(styleEvent);
        } else if (theMessage.getMessage().equals("Zoom In")) {
            // Zoom In and Zoom Out reuse the viewer event path with fixed handle values.
            receiveViewer(new ViewerEvent2(theMessage.getSource(),
                    16384L));
        } else if (theMessage.getMessage().equals("Zoom Out")) {
            receiveViewer(new ViewerEvent2(theMessage.getSource(),
                    32768L));
        } else if (theMessage.getMessage().equals("Zoom Window")) {
            // Opening the lens attaches the image and the annotations, then seeds the lens with a
            // synthetic click at the applet centre, for example (400, 300) on an 800 by 600
            // applet.
            if (!m_ZoomLens.isVisible()) {
                m_ZoomWindow.setOrientation(ImageViewer.getRotationFlags());
                m_ZoomWindow.attachSource(BufferedImage);

                if (ImageViewer instanceof ResizableSelectionView
                        && annotations != null) {
                    m_ZoomWindow.setClip(annotations);
                }
                Dimension dmn = getSize();

                // setting the zoom region same as the center
                MouseEvent centerClick = new MouseEvent(ImageViewer, 1, 0,// when
                        0, // modifier
                        dmn.width / 2, // x-coord
                        dmn.height / 2, // y-coord
                        1, // clickCount
                        false); // popupTrigger

                // Clip and canvas sizes are fixed at 2000x2000; the scroll position is the last
                // one receiveUI stored.
                ViewerEvent lensEvent = new ViewerEvent(ImageViewer,
                        centerClick, // sourceEvent
                        1, // type
                        null, // image
                        0, // imageID
                        null, // imageCoord
                        0, // canvasID
                        new Dimension(2000, 2000), // clipSize
                        new Dimension(2000, 2000), // canvasSize
                        m_ScrollPosition, // scroll Pane Pos
                        ImageViewer.getHorizontalScale(),
                        ImageViewer.getVerticalScale());

                m_ZoomWindow.handleState(lensEvent);

                m_ZoomLens.setVisible(true);
                m_ZoomWindow.setVisible(true);

                m_ZoomLens.requestFocus();

            }
        } else if (theMessage.getMessage().equals("Fit to Width")
                || theMessage.getMessage().equals("* Fit to Width")) {
            receiveViewer(new ViewerEvent2(theMessage.getSource(),
                    64L));
        } else if (theMessage.getMessage().equals("Fit to Height")
                || theMessage.getMessage().equals("* Fit to Height")) {
            receiveViewer(new ViewerEvent2(theMessage.getSource(),
                    128L));
        } else if (theMessage.getMessage().equals("Fit to Page")
                || theMessage.getMessage().equals("* Fit to Page")) {
            receiveViewer(new ViewerEvent2(theMessage.getSource(),
                    256L));
        } else if (theMessage.getMessage().equals("Scan Resolution")
                || theMessage.getMessage().equals("* Scan Resolution")) {
            // Zoom items call zoom() with the same flag values selectZoomMenu maps back to labels:
            // "Scan Resolution" sends 32, and a command flag of 32 checks that item again.
            zoom(32);
        } else if (theMessage.getMessage().equals("25%")
                || theMessage.getMessage().equals("* 25%")) {
            zoom(1);
        } else if (theMessage.getMessage().equals("50%")
                || theMessage.getMessage().equals("* 50%")) {
            zoom(2);
        } else if (theMessage.getMessage().equals("75%")
                || theMessage.getMessage().equals("* 75%")) {
            zoom(4);
        } else if (theMessage.getMessage().equals("100%")
                || theMessage.getMessage().equals("* 100%")) {
            zoom(8);
        } else if (theMessage.getMessage().equals("125%")
                || theMessage.getMessage().equals("* 125%")) {
            zoom(524288);
        } else if (theMessage.getMessage().equals("150%")
                || theMessage.getMessage().equals("* 150%")) {
            zoom(1048576);
        } else if (theMessage.getMessage().equals("175%")
                || theMessage.getMessage().equals("* 175%")) {
            zoom(2097152);
        } else if (theMessage.getMessage().equals("200%")
                || theMessage.getMessage().equals("* 200%")) {
            zoom(16);
        } else if (theMessage.getMessage().equals("Custom...")
                || theMessage.getMessage().equals("* Custom...")) {
            // The dialog opens with the viewer's current zoom. The choice and the menu are
            // resynced whether or not the dialog was confirmed.
            m_CustomZoomDlg.setZoomValue(ImageViewer.getZoom());
            m_CustomZoomDlg.setVisible(true);

            // The static confirmed flag is read as soon as setVisible returns, so this relies on
            // the dialog blocking until it is closed. The factor is stored in AnnotationConfig
            // before zoom(4194304), so that call can read it.
            if (BaseDialog.confirmed == true) {
                AnnotationConfig.resizePercentage = (float) m_CustomZoomDlg.getZoomValue();
                zoom(4194304);
            }
            setChoiceValue();
            selectZoomMenu();
        } else if (theMessage.getMessage().equals("Rotate Left")) {
            // Rotations and flips go through the overrides below, which may ask for confirmation
            // when annotations exist.
            rotate(-90.0);
        } else if (theMessage.getMessage().equals("Rotate Right")) {
            rotate(90.0);
        } else if (theMessage.getMessage().equals("Rotate 180")) {
            rotate(180.0);
        } else if (theMessage.getMessage().equals("Flip Horizontal")) {
            flipHorizontal();
        } else if (theMessage.getMessage().equals("Flip Vertical")) {
            flipVertical();
        } else if (theMessage.getMessage().equals("Negate")
                || theMessage.getMessage().equals("* Negate")) {
            negate();
        } else if (theMessage.getMessage().equals("Increase Brightness")) {
            changeBrightness(true);
        } else if (theMessage.getMessage().equals("Decrease Brightness")) {
            changeBrightness(false);
        } else if (theMessage.getMessage().equals("Increase Contrast")) {
            changeContrast(true);
        } else if (theMessage.getMessage().equals("Decrease Contrast")) {
            changeContrast(false);
        } else if (theMessage.getMessage().equals("MultiDoc Thumbnail View")) {
            m_ThumbNailViewer.switchViewMode();
        }
        else if (theMessage.getMessage().equals("Open File")) {
            // File access privilege is requested only for certain java.vendor values. Any failure
            // is ignored and the open goes ahead.
            if (System.getProperty("java.vendor").indexOf("Netscape") != -1
                    || System.getProperty("java.vendor").indexOf("Sun") != -1) {
                try {
                    PrivilegeManager.enablePrivilege("UniversalFileAccess");
                } catch (Throwable th) {
                }
            }
            // Close Current Buffer first if any.
            if (m_InputStreamSource != null) {
                // The previous local source's buffer is closed first; if closing fails, the
                // reference is dropped.
                try {
                    m_InputStreamSource.getBuffer().close();
                } catch (IOException ex) {
                    m_InputStreamSource = null;
                }
            }
            if (m_FileDialog == null) {
                m_FileDialog = new FileDialog(m_ParentFrame,
                        getMessage("DIALOG_OpenFile", "Open File"),
                        FileDialog.LOAD);
            }
            m_FileDialog.setVisible(true);
            if (m_FileDialog.getDirectory() != null
                    && m_FileDialog.getFile() != null) {
                String name = new StringBuffer(String.valueOf(m_FileDialog.getDirectory())).append(m_FileDialog.getFile()).toString();
                GrowableInputStream inputStream = null;
                int fileFormat = 1;
                try {
                    m_InputStreamSource = new ResourceLoader(name);
                    inputStream = m_InputStreamSource.getBuffer();

                    // Any path containing ".htm", which also covers ".html", is refused.
                    if (m_InputStreamSource.getPath().toLowerCase().indexOf(".htm") != -1) {
                        boolean bOpenHTMFromLocalFileSystem = true;
                        if (bOpenHTMFromLocalFileSystem) {
                            showMessage(getMessage("ERROR_cannotopenhtmlfilefromlocalmachine", "Cannot open HTML file from local machine"));
                            return;
                        }
                    }

                    // Format 0 means unrecognised. Only format 1 is scanned for a page count, and
                    // a failed count leaves one page.
                    fileFormat = getFileFormat(inputStream);
                    if (fileFormat == 0) {
                        showMessage(getMessage("ERROR_invalidfileformat", "Invalid File Format"));
                        return;
                    }
                } catch (Exception fileNotFoundException) {
                    showMessage(getMessage("ERROR_fileDoesNotExist", "File Does Not Exist"));
                    return;
                }
                int pageCount = 1;
                boolean isMultiPage = false;
                // Setting isOpenLocalFile first makes showPage decode from the local source
                // instead of the server.
                isOpenLocalFile = true;
                try {
                    if (fileFormat == 1) {
                        pageCount = TiffReader.countImages(inputStream);
                    }
                } catch (Exception e) {
                }
                if (pageCount > 1) {
                    isMultiPage = true;
                }
                openNewImage(m_InputStreamSource, pageCount, 1, isMultiPage);
            }
        } else if (isEditAnnotationMode
                && (m_MenuBarBean.isItemInGroup(theMessage.getMessage(), "ANNOTATIONGROUPNAMES") ||
                    m_MenuBarBean.isItemInGroup("* " + theMessage.getMessage(), "ANNOTATIONGROUPNAMES") && m_AnnotationController != null
                    )) {
            // A label with the "* " prefix is selected without its first two characters. Switching
            // groups clears undo and redo history and the selection count.
            if (theMessage.getMessage().startsWith("*")) {
                m_AnnotationController.selectGroup(theMessage.getMessage().substring(2));
            } else {
                m_AnnotationController.selectGroup(theMessage.getMessage());
            }
            m_AnnotationController.clearUndoHistory();
            setUndoEnabled(false);
            m_AnnotationController.clearRedoHistory();
            setRedoEnabled(false);
            annotations.annotationCount = 0;
            setEditMenuItemsState();
        }

        // Records the tool type of any StyleEvent sent above.
        if (styleEvent != null) {
            m_iAnnotationType = styleEvent.group;
        }
        // Keeps an open lens aligned with any rotation or flip just applied.
        if (m_ZoomLens != null && m_ZoomLens.isVisible()) {
            m_ZoomWindow.setOrientation(ImageViewer.getRotationFlags());
        }
    }

/**
 * Cancels a pending annotation and lets the base class apply the viewer command, then updates the
 * zoom lens. While the lens is open, any of five handle bits reattaches the viewer's document to
 * it. The 0x2000 bit opens a closed lens with the same steps as the "Zoom Window" menu item.
 */
public final void receiveViewer(ViewerEvent2 viewerEvent) {

        if(m_AnnotationController!=null)
        {
        if(m_AnnotationController.pendingAnnotation!=null)
        {
            m_AnnotationController.cancelPending();
			if(m_AnnotationController.drawing)
					m_AnnotationController.drawing = false;            
			m_AnnotationToolBar.setItemEnabled("freeHand", true);
        }
        }

        super.receiveViewer(viewerEvent);
        //update zoom window
        if(m_ZoomLens != null)
        {
            if(m_ZoomLens.isVisible())
            {
				if( ((viewerEvent.handle & 0x10000L) != 0L)
					|| ((viewerEvent.handle & 0x20000L) != 0L)
					|| ((viewerEvent.handle & 0x2000000L) != 0L)
					|| ((viewerEvent.handle & 0x4000000L) != 0L)
					|| ((viewerEvent.handle & 0x1000000L) != 0L))
				{
                    m_ZoomWindow.attachSource(ImageViewer.getDocument());
                }
            }
        }

        if((viewerEvent.handle & 0x2000L) != 0L)
        {
            if(!m_ZoomLens.isVisible())
            {
                //set source
                    m_ZoomWindow.attachSource(ImageViewer.getDocument());
                    m_ZoomWindow.attachSource(BufferedImage);

                    if (ImageViewer instanceof ResizableSelectionView)
                        if (annotations != null)
                            m_ZoomWindow.setClip(annotations);

                Dimension dim = getSize();
                int width = dim.width / 2;
                int height = dim.height / 2;

                MouseEvent mouseEvent = new MouseEvent(ImageViewer, 1, 0, 0, width, height, 1, false);

                ViewerEvent uiEvent = new ViewerEvent(ImageViewer,
                                                      mouseEvent,
                                                      1,
                                                      null,
                                                      0,
                                                      null,
                                                      0,
                                                      new Dimension(2000, 2000),
                                                      new Dimension(2000, 2000),
                                                      m_ScrollPosition,
                                                      ImageViewer.getHorizontalScale(),
                                                      ImageViewer.getVerticalScale());

                m_ZoomWindow.handleState(uiEvent);

                m_ZoomLens.setVisible(true);
                m_ZoomLens.requestFocus();

                m_ZoomWindow.setVisible(true);

            }
        }

    }

    /**
     * Receives every viewer mouse event. It records the scroll position and feeds an open lens. In
     * annotation mode (viewer not in pass-through) it shows the context menu on a popup trigger,
     * or hands the event to the controller and resyncs the undo, redo and edit items. In
     * pass-through mode a popup clears the selection and opens the menu, and only mouse states 3
     * and 5 reach the controller.
     */
    public final void receiveUI(ViewerEvent uiEvent) {

        if (uiEvent.getMouseState() == 1) {
            showStatus("");
        }

        // Stored for the synthetic lens events built when the lens is opened.
        m_ScrollPosition = uiEvent.getScrollPosition();

        if(m_ZoomLens != null && m_ZoomWindow != null)
        {
            if(m_ZoomLens.isVisible())
            {
                m_ZoomWindow.attachSource(ImageViewer.getDocument());
                m_ZoomWindow.attachSource(BufferedImage);

         if (ImageViewer instanceof ResizableSelectionView)
                if (annotations != null)
                    m_ZoomWindow.setClip(annotations);

                m_ZoomWindow.handleState(uiEvent);
            }
        }

        if (ImageViewer instanceof ResizableSelectionView && m_AnnotationController != null)
        {

            {
                if (!((ResizableSelectionView) ImageViewer).isPassThrough()) {  //annotation mode

                 // For one java.vendor value, certain modifier masks are also treated as a popup
                 // request. An exception while checking leaves the flag at 0.
                 int imacModifier = 0;
                 try{
                    if(System.getProperty("java.vendor").indexOf("Apple") != -1) {
                        if(uiEvent.getMouseEvent().getModifiers() == 18 || uiEvent.getMouseEvent().getModifiers() == 10 || uiEvent.getMouseEvent().getModifiers() == 8)
                            imacModifier = 1;
                    }
                 }catch (Exception exp){
                    imacModifier = 0;
                 }

                    // While drawing, a state 2 event with modifier mask 4 is dropped before the
                    // controller sees it.
                    if (uiEvent.mouseEvent != null &&
                        uiEvent.mouseState == 2&&
						m_AnnotationController.drawing)
                    {
                        if (uiEvent.getMouseEvent().getModifiers() == 4)
                            return;
                    }
                    // The popup opens when no annotation is selected or menuShown is still false.
                    // Paste follows the clipboard, and item 5, the one start() wires to
                    // actionPerformed, is always enabled.
                    if (uiEvent.mouseEvent != null && (uiEvent.mouseEvent.isPopupTrigger() || imacModifier != 0) &&
                         uiEvent.mouseState == 2 &&
                         (m_AnnotationController.selectedAnnotation == null || !m_AnnotationController.menuShown))

                    {
                        m_EditPropertiesMenu.getItem(0).setEnabled(false);
                        m_EditPropertiesMenu.getItem(1).setEnabled(false);
                        m_EditPropertiesMenu.getItem(2).setEnabled(annotations.clipboard != null);
                        m_EditPropertiesMenu.getItem(3).setEnabled(false);
                        m_EditPropertiesMenu.getItem(5).setEnabled(true);
                        m_EditPropertiesMenu.getItem(6).setEnabled(false);
                        m_EditPropertiesMenu.show(ImageViewer,uiEvent.mouseEvent.getX(),uiEvent.mouseEvent.getY());
                            m_AnnotationController.menuShown = true;

                        return;
                    }

                    // calculate number of pixels per inch at the current zoom
                    float zoom = (float) ((ImageViewer.getVerticalScale()
                                           * ((ImageRotator) BufferedImage).dpiY)
                                          / Toolkit.getDefaultToolkit().
                                          getScreenResolution());
                    // The zoom scale is pixels per inch at the current zoom relative to the
                    // screen: scale 1.0, dpiY 300 and a 96 DPI screen give 3.125.
                    m_AnnotationController.setZoomScale(zoom);
                    m_AnnotationController.setImageSize(BufferedImage.size.width,
                            BufferedImage.size.height);
					
                    m_AnnotationController.handleEvent(uiEvent);
                    // The oversize stamp flag is cleared and reported only when
                    // ImageStampBiggerThanImageMessage was given; otherwise it stays set.
                    if (m_AnnotationController.stampTooLarge) {
                        if(m_sImageStampBiggerThanImageMessage != null)
                        {
                            m_AnnotationController.stampTooLarge = false;
                            showMessage(getMessage("ERROR_imagestampbiggerthanimage", m_sImageStampBiggerThanImageMessage));
                        }
                    }

                    ((ImageViewer.getCanvas())).repaint();

                    setUndoEnabled(m_AnnotationController.canUndo());
                    setRedoEnabled(m_AnnotationController.canRedo());
                    setEditMenuItemsState();
                    return;
                }

                //  "select mode"
                if (uiEvent.mouseEvent.isPopupTrigger()) {

                    // Items 0 to 3 are all disabled here, including item 2, which annotation mode
                    // ties to the clipboard, and suppressClick is set on the viewer.
                    m_AnnotationController.selectedAnnotation = null;

                    m_EditPropertiesMenu.getItem(0).setEnabled(false);
                    m_EditPropertiesMenu.getItem(1).setEnabled(false);
                    m_EditPropertiesMenu.getItem(2).setEnabled(false);
                    m_EditPropertiesMenu.getItem(3).setEnabled(false);
                    m_EditPropertiesMenu.getItem(5).setEnabled(true);
                    m_EditPropertiesMenu.show(ImageViewer,
                                      uiEvent.mouseEvent.getX(),
                                      uiEvent.mouseEvent.getY());
                    ((ResizableSelectionView)ImageViewer).suppressClick = true;
                }
                else if (uiEvent.getMouseState() == 5 ||uiEvent.getMouseState() == 3)
                   {
                    // calculate number of pixels per inch at the current zoom
                    float zoom = (float) ((ImageViewer.getVerticalScale()
                                           * ((ImageRotator) BufferedImage).dpiY)
                                          / Toolkit.getDefaultToolkit().
                                          getScreenResolution());
                    m_AnnotationController.setZoomScale(zoom);
                    m_AnnotationController.setImageSize(BufferedImage.size.width,
                            BufferedImage.size.height);
                    m_AnnotationController.handleEvent(uiEvent);                    
             	}
            }
        }
    }

    /**
     * Cancels any pending annotation and lets the base class act on the zoom Choice. It then
     * mirrors the chosen label into the menu's zoom group; labels outside the list leave the menu
     * unchanged. The event source must be a Choice.
     */
    public final void itemStateChanged(ItemEvent ie) {
        if(m_AnnotationController!=null)
        {
        if(m_AnnotationController.pendingAnnotation!=null)
        {
            m_AnnotationController.cancelPending();
			if(m_AnnotationController.drawing)
					m_AnnotationController.drawing = false;          
			m_AnnotationToolBar.setItemEnabled("freeHand", true);
        }
        }


        super.itemStateChanged(ie);
        if(m_MenuBarBean != null)
        {
            String strItem = ((Choice)ie.getSource()).getSelectedItem();
            if (strItem.equalsIgnoreCase("Fit to Width"))
            {
                m_MenuBarBean.selectGroupItem("Fit to Width", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("Fit to Height"))
            {
                m_MenuBarBean.selectGroupItem("Fit to Height", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("Fit to Page"))
            {
                m_MenuBarBean.selectGroupItem("Fit to Page", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("Scan Resolution"))
            {
                m_MenuBarBean.selectGroupItem("Scan Resolution", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("25%"))
            {
                m_MenuBarBean.selectGroupItem("25%", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("50%"))
            {
                m_MenuBarBean.selectGroupItem("50%", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("75%"))
            {
                m_MenuBarBean.selectGroupItem("75%", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("100%"))
            {
                m_MenuBarBean.selectGroupItem("100%", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("125%"))
            {
                m_MenuBarBean.selectGroupItem("125%", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("150%"))
            {
                m_MenuBarBean.selectGroupItem("150%", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("175%"))
            {
                m_MenuBarBean.selectGroupItem("175%", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("200%"))
            {
                m_MenuBarBean.selectGroupItem("200%", "ZOOMPETCENTAGEGROUP");
            }
            else if (strItem.equalsIgnoreCase("Custom..."))
            {
                m_MenuBarBean.selectGroupItem("Custom...", "ZOOMPETCENTAGEGROUP");
            }
        }
    }

    /**
     * Extends the base toggle to the Print menu item when a menu bar exists.
     */
    public final void enableOrDisablePrinting(boolean bEnable) {
        super.enableOrDisablePrinting(bEnable);
        if(bEnable)
        {
            if(m_MenuBarBean != null)   m_MenuBarBean.enableItem("Print");

        }
        else
        {
            if(m_MenuBarBean != null)  m_MenuBarBean.disableItem("Print");
        }
    }

    /**
     * Toggles every annotation entry point. m_bAnnotationDynamicallyDisabled is updated only when
     * a toolbar exists, and later page loads and mode switches keep items disabled while it is
     * set. When disabling with a menu bar, editing mode is left first if the viewer is not in
     * pass-through.
     */
    public final void enableOrDisableAnnotations(boolean bEnable)
    {
        if(isToolBarPresent)
        {
            m_bAnnotationDynamicallyDisabled = !bEnable;
            m_ToolBar.setItemEnabled("enableAnnotationDrawing", bEnable);
            m_ToolBar.setItemEnabled("showUsernameWithAnnotation", bEnable);
        }
        if(bEnable)
        {
            if(m_MenuBarBean != null)
            {
                m_MenuBarBean.enableItem("Enable Annotation");
                m_MenuBarBean.enableItem("Display Annotation");
                m_MenuBarBean.enableItem("Save Annotation");
                m_MenuBarBean.isItemInGroup("Signature", "ANNOTATIONGROUPNAMES");
                m_MenuBarBean.isItemInGroup("WipeOut", "ANNOTATIONGROUPNAMES");
            }
        }
        else
        {
            if(m_MenuBarBean != null)
            {
                if(!((ResizableSelectionView) ImageViewer).isPassThrough())
                    enableAnnotationEditing(false);

                m_MenuBarBean.disableItem("Enable Annotation");
                m_MenuBarBean.disableItem("Display Annotation");
            }
        }

        if(m_AnnotationToolBar!=null)
            m_AnnotationToolBar.setAllItemsEnabled(bEnable);

    }

/**
 * Besides the base toggle, records the state in m_bTransformDynamicallyDisabled, which showPage
 * reads to keep the brightness and contrast items disabled on each new page. Brightness and
 * contrast menu items are changed only when those options are on.
 */
public final void enableOrDisableTransform(boolean bEnable)
    {
        super.enableOrDisableTransform(bEnable);

        m_bTransformDynamicallyDisabled = !bEnable;

        if(bEnable)
        {
            if(m_MenuBarBean != null)
            {
                m_MenuBarBean.enableItem("Rotate Left");
                m_MenuBarBean.enableItem("Rotate Right");
                m_MenuBarBean.enableItem("Rotate 180");
                m_MenuBarBean.enableItem("Flip Horizontal");
                m_MenuBarBean.enableItem("Flip Vertical");
                m_MenuBarBean.enableItem("Negate");

                if (isBrightnessOption) {
                    m_MenuBarBean.enableItem("Increase Brightness");
                    m_MenuBarBean.enableItem("Decrease Brightness");
                }
                if (isContrastOption) {
                    m_MenuBarBean.enableItem("Increase Contrast");
                    m_MenuBarBean.enableItem("Decrease Contrast");
                }

            }
        }
        else
        {
            if(m_MenuBarBean != null)
            {
                m_MenuBarBean.disableItem("Rotate Left");
                m_MenuBarBean.disableItem("Rotate Right");
                m_MenuBarBean.disableItem("Rotate 180");
                m_MenuBarBean.disableItem("Flip Horizontal");
                m_MenuBarBean.disableItem("Flip Vertical");
                m_MenuBarBean.disableItem("Negate");		

                if (isBrightnessOption) {
                    m_MenuBarBean.disableItem("Increase Brightness");
                    m_MenuBarBean.disableItem("Decrease Brightness");
                }
                if (isContrastOption) {
                    m_MenuBarBean.disableItem("Increase Contrast");
                    m_MenuBarBean.disableItem("Decrease Contrast");
                }
            }
        }
    }

    /**
     * Replaces the secure URL used by later secureAnnotations calls. Returns 1 when a URL is set,
     * or 0 for null, which keeps the old value.
     */
    public final int setNextSecureAnnotURL(String URL)
    {
        if(URL != null)
        {
            m_sSecureAnnotation = makeProperURLname(URL);
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Replaces the write URL used by later saveAnnotations calls. Returns 1 when a URL is set, or
     * 0 for null, which keeps the old value.
     */
    public final int setNextWriteAnnotURL(String URL)
    {
        if(URL != null)
        {
            m_sSaveAnnotation = makeProperURLname(URL);
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Called from showPage, rotate and the flip methods when editing is allowed and the viewer is
     * a ResizableSelectionView. It ends by repainting the first menu bar component.
     */
    protected final void setAnnotationMode() {

        // When isRepaintPending() is false (the page is turned), annotation editing and its menu
        // and toolbar items are switched off and the viewer is put in pass-through; the else
        // branch restores them.
        if (!ImageViewer.isRepaintPending()) {

            if (isEditAnnotationMode)
            {
                // Editing is recorded before it is switched off, so the other branch can restore
                // it.
                isAnnotModeBeforeTransforming = true;

                enableAnnotationEditing(false);
                if (isMenuBarPresent) {
                    m_MenuBarBean.setItemChecked("Enable Annotation", false);
                    m_MenuBarBean.disableItem("Enable Annotation");
                    m_MenuBarBean.setItemChecked("Display Annotation", false);
                    m_MenuBarBean.disableItem("Display Annotation");
                }
                if(isToolBarPresent)
                     m_ToolBar.setItemEnabled("showUsernameWithAnnotation", false);
            }

            else {

                // Outside editing the record is cleared only for an untransformed image, so a
                // value saved before a rotation survives later transforms.
                if (getRotation() == 0 && !getFlipVertical() && !getFlipHorizontal()) {
                    isAnnotModeBeforeTransforming = false;
                }
                if (isMenuBarPresent) {
                    m_MenuBarBean.disableGroup("ANNOTATIONGROUP");
                    setUndoEnabled(false);
                    setRedoEnabled(false);
                    m_MenuBarBean.disableItem("Enable Annotation");
                    m_MenuBarBean.disableItem("Display Annotation");
                }
                if(isToolBarPresent)
                    m_ToolBar.setItemEnabled("showUsernameWithAnnotation", false);

            }
            if(isToolBarPresent)
                m_ToolBar.setItemEnabled("enableAnnotationDrawing", false);


            ((ResizableSelectionView) ImageViewer).setPassThrough(true);//switches off mouse events in the viewer
        }

        //turning off transform mode
        else {
            if (isMenuBarPresent)
            {
             // Restored items stay disabled while annotations are dynamically disabled.
             if(m_bAnnotationDynamicallyDisabled)
             {
                   m_MenuBarBean.disableItem("Enable Annotation");
                   m_MenuBarBean.disableItem("Display Annotation");
             }
             else
             {
                   m_MenuBarBean.enableItem("Enable Annotation");
                   m_MenuBarBean.enableItem("Display Annotation");
             }
            }
            if(isToolBarPresent)
            {
                if(m_bAnnotationDynamicallyDisabled)
			    	m_ToolBar.setItemEnabled("enableAnnotationDrawing", false);
                else
                    m_ToolBar.setItemEnabled("enableAnnotationDrawing", true);

            }
            if(isToolBarPresent && !m_bAnnotationDynamicallyDisabled)
            	m_ToolBar.setItemEnabled("showUsernameWithAnnotation", true);

            // Editing comes back only when it was on before and the image has no rotation and no
            // flips.
            if (isAnnotModeBeforeTransforming && getRotation() == 0 && !getFlipVertical() && !getFlipHorizontal()) {
                enableAnnotationEditing(true);
                isAnnotModeBeforeTransforming = false;
            }
        }

        if (m_MenuBarBean != null)
            m_MenuBarBean.getComponents()[0].repaint();
    }

    /**
     * Zoom In is disabled at 200 percent or more, and Zoom Out at 25 percent or less; at 150
     * percent both stay enabled.
     */
    protected final void enableOrDisableZoomMenu() {
        float numZoom = 0.0f;
        if (m_MenuBarBean != null) {
            numZoom = ImageViewer.getZoom();
            if (numZoom >= 200.0f)
                m_MenuBarBean.disableItem("Zoom In");
            else
                m_MenuBarBean.enableItem("Zoom In");

            if (numZoom <= 25.0f)
                m_MenuBarBean.disableItem("Zoom Out");
            else
                m_MenuBarBean.enableItem("Zoom Out");

        }
    }

    /**
     * Returns 0 without showing the dialog when there is no image or it is not ready, otherwise 1.
     */
    public final int viewImageProperties() {
        if (BufferedImage == null)
            return 0;
        if (BufferedImage.ready == false)
            return 0;

        m_ImgPropertyDialog.showImageInfo(BufferedImage);
        m_ImgPropertyDialog.setVisible(true);
        return 1;
    }

    /**
     * Makes sure a group is selected before editing. When the manager has no selected group, the
     * group named m_NewGroupName is selected; if no stored name matches it ignoring case, it is
     * first created and added to the menu and the dialog. Undo and redo history is then cleared.
     * Nothing happens when a group is already selected.
     */
    protected final void checkIfGroupsPresent() {
        if (m_AnnotationController != null && annotations != null) {
            boolean isGroupPresent = false;
            String selectedGroupName;
            String groupName;
            String[] groupNames = annotations.getGroupNames();
            if (annotations.getSelectedGroup() == null) {
                selectedGroupName = m_NewGroupName;
                if (groupNames != null) {
                    for (int ii = 0; ii < groupNames.length; ii++) {
                        selectedGroupName = selectedGroupName.toLowerCase();
                        groupName = groupNames[ii].toLowerCase();
                        if (selectedGroupName.equals(groupName)) {
                            isGroupPresent = true;
                            break;
                        }
                    }
                }
                if (!isGroupPresent) {
                    m_AnnotationController.createGroup(m_NewGroupName);
                    if (isMenuBarPresent) {
                        m_MenuBarBean.addToggleItem(m_NewGroupName, "Select Group", m_NewGroupName);
                        m_MenuBarBean.updateGroupItem(m_NewGroupName, "ANNOTATIONGROUPNAMES");
                        m_MenuBarBean.selectGroupItem(m_NewGroupName, "ANNOTATIONGROUPNAMES");
                    }
                    m_AnnotationController.selectGroup(m_NewGroupName);
                    m_AnnotGrpDlg.addGroup(m_NewGroupName);
                }
                else {
                    if (isMenuBarPresent)
                        m_MenuBarBean.selectGroupItem(m_NewGroupName, "ANNOTATIONGROUPNAMES");
                    m_AnnotationController.selectGroup(m_NewGroupName);
                }
                m_AnnotationController.clearUndoHistory();
                setUndoEnabled(false);
                m_AnnotationController.clearRedoHistory();
                setRedoEnabled(false);
            }
        }
    }

    /**
     * Asks for a new group name and compares it with the stored names ignoring case. A new name is
     * created, listed and selected in the menu and the dialog; a duplicate only shows a message. A
     * cancelled dialog, which gives a null name, does nothing.
     */
    protected final void addGroup() {
        m_AnnotGrpDlg.showGroupDialog(true, true);
        String selectedGroupName = m_AnnotGrpDlg.getGroupName();
        if (selectedGroupName != null) {
            boolean isGroupPresent = false;
            String groupName;
            String[] groupNames = annotations.getGroupNames();
            if (groupNames != null) {
                // Null stored names are skipped, and a null name list counts as no match.
                for (int ii = 0; ii < groupNames.length; ii++) {
                    selectedGroupName = selectedGroupName.toLowerCase();
                    if (groupNames[ii] != null) {
                        groupName = groupNames[ii].toLowerCase();

                        if (selectedGroupName.equals(groupName)) {
                            isGroupPresent = true;
                            break;
                        }
                    }
                }
            }
            if (!isGroupPresent) {
                // The name was lower-cased for the comparison, so the original spelling is read
                // again from the dialog. Clearing the history below makes the new group permanent,
                // and the selection count restarts at 0.
                selectedGroupName = m_AnnotGrpDlg.getGroupName();
                m_AnnotationController.createGroup(selectedGroupName);
                m_AnnotationGpNames.addElement(selectedGroupName);
                m_MenuBarBean.addToggleItem(selectedGroupName, "Select Group", selectedGroupName);
                m_MenuBarBean.updateGroupItem(selectedGroupName, "ANNOTATIONGROUPNAMES");
                m_MenuBarBean.selectGroupItem(selectedGroupName, "ANNOTATIONGROUPNAMES");
                m_AnnotGrpDlg.addGroup(selectedGroupName);
                // The cleared history makes the new group permanent, and the selection count
                // restarts at 0.
                m_AnnotationController.clearUndoHistory();
                setUndoEnabled(false);
                m_AnnotationController.clearRedoHistory();
                setRedoEnabled(false);
                annotations.annotationCount = 0;
                setEditMenuItemsState();
            }
            else
                showMessage(getMessage("ERROR_sorrythespecifiedgroupalreadyexists", "Sorry, the specified group already exists"));
        }
    }

	/**
	 * Deletes groups specified
	 */
	protected final void deleteGroup() 
	{	
		// Deletes the group named in the dialog after confirmation. A "* " prefix is removed and
		// the name is matched ignoring case, but the stored spelling is used for removal. Groups
		// with rights "V" cannot be deleted. Afterwards history and selection count are reset and
		// the dialog list rebuilt. Editing ends when no group is left or the only one left has
		// rights "V"; otherwise the viewer stays out of pass-through.
		m_AnnotGrpDlg.showGroupDialog(true,false);
		String sGroup = null;
		boolean bGroupExists = false; 
	
		String sSelectedGroup=m_AnnotGrpDlg.getGroupName();
		if(sSelectedGroup!=null)
		{
			if (sSelectedGroup.startsWith("* ")) 
			{
				sSelectedGroup = sSelectedGroup.substring(2);
			}
		}
		if(sSelectedGroup==null)
			return;
				
		if(annotations==null)
			return;	
		
		String[] names = annotations.getGroupNames();
	 	if (names != null) 
	 	{
			for (int i=0; i<names.length; ++i) 
			{
				sSelectedGroup = sSelectedGroup.toLowerCase();
				if(sSelectedGroup.equals(names[i].toLowerCase()))
				{
					bGroupExists = true;
					sGroup = names[i];
					break;
				}
			}
	 	}
		if(!bGroupExists || m_AnnotationController==null)
		{
			showMessage(getMessage("ERROR_thespecifiedgroupdoesnotexist", "The specified group does not exist"));
			return;
		}
		
		if(annotations.getGroupRights(sGroup).equals("V")) 
		{
			showMessage(getMessage("ERROR_youdonthavetherightstodeletethisgroup", "Sorry, You don't have the rights to delete this group"));
			return;
		}
		MessageDialog confirmDel = null;
		try
		{
			confirmDel = new MessageDialog(m_ParentFrame,getMessage("DIALOG_Title_imageview", "ImageView"),true,this);		
		}
		catch(Exception exp){ }
			
		boolean removeAnnotations = false;
		String sMessage = null;
		// The prompt text differs between java.vendor values only in spacing.
		if(System.getProperty("java.vendor").indexOf("Microsoft")!= -1 ) 			
		{
			sMessage = 	getMessage("ERROR_allannotationsinspecifiedgroupwillbedeleted", "      All annotations in specified group will be deleted.Do you want                                                   to continue ?");
		}
		else if(System.getProperty("java.vendor").indexOf("Netscape")!= -1 ||System.getProperty("java.vendor").indexOf("Apple")!= -1 ||System.getProperty("java.vendor").indexOf("Sun")!= -1) 						
		{
			sMessage = 	getMessage("ERROR_allannotationsinspecifiedgroupwillbedeleted", "All annotations in specified group will be deleted.Do you want to continue ?");
		}
		else
		{
			sMessage = 	getMessage("ERROR_allannotationsinspecifiedgroupwillbedeleted", "All annotations in specified group will be deleted.Do you want to continue?");
		}
			
		confirmDel.setModal(true);
		confirmDel.show(sMessage,getMessage("DIALOG_Title_imageview", "ImageView"), 3, new Font("Dialog",Font.PLAIN,12));		
		// The answer is read from the static BaseDialog.confirmed once the modal dialog returns.
		removeAnnotations = BaseDialog.confirmed;					
		
		
		if(removeAnnotations)
		{
			m_AnnotationController.removeGroup(sGroup);
			if(isMenuBarPresent)
			{
				m_MenuBarBean.removeItem(sGroup);
			}
			//	to clear undo and redo stacks
			m_AnnotationController.clearUndoHistory();
			setUndoEnabled(false);
			m_AnnotationController.clearRedoHistory();
			setRedoEnabled(false);
		
			annotations.annotationCount=0;
			setEditMenuItemsState();
			if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView) 
			{
				((ResizableSelectionView)ImageViewer).refreshView();
			}
			// Refreshing the groupnames list ....
			String[] refreshedGroupNames = annotations.getGroupNames();
			m_AnnotGrpDlg.clearGroups();
			if(refreshedGroupNames!=null)
			{
				if(isMenuBarPresent)
				{
					m_MenuBarBean.selectGroupItem(annotations.getSelectedGroupName(),"ANNOTATIONGROUPNAMES");
				}
				for(int i=0;i<refreshedGroupNames.length;i++)
				{
					m_AnnotGrpDlg.addGroup(refreshedGroupNames[i]);
				}
			}
			if (refreshedGroupNames==null || refreshedGroupNames.length==0 ||
			   (refreshedGroupNames.length==1 && annotations.getGroupRights(refreshedGroupNames[0]).equals("V"))) 
			{
				enableAnnotationEditing(false);
			} 
			else
			{
				if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView)
					((ResizableSelectionView)ImageViewer).setPassThrough(false);
			}
		}
		if(confirmDel!=null)
		{
			confirmDel.dispose();
			confirmDel = null;
		}
	}

	/**
	 * Enables or disables the undo menu group.
	 * @param isUndo flag to set the undo operation
	 */
	public final void setUndoEnabled(boolean isUndo) 
	{
		// Acts only with a menu bar and editing permission, the only case in which UNDOGROUP
		// exists.
		if (m_MenuBarBean!=null && isAnnotationEditing) 
		{
			if (isUndo)
				m_MenuBarBean.enableGroup("UNDOGROUP");
			else
				m_MenuBarBean.disableGroup("UNDOGROUP");
		}
	}

	/**
	 * Enables or disables the redo menu group.
	 * @param isRedo flag to set the redo operation
	 */
	public final void setRedoEnabled(boolean isRedo) 
	{
		// Acts only with a menu bar and editing permission, the only case in which REDOGROUP
		// exists.
		if(m_MenuBarBean!=null && isAnnotationEditing) 
		{
			if(isRedo)
				m_MenuBarBean.enableGroup("REDOGROUP");
			else
				m_MenuBarBean.disableGroup("REDOGROUP");
		}
	}

	/**
	 * Sets the states of the edit menu items accoring to the selection of annotations
	 * by the user.
	 */
	protected final void setEditMenuItemsState() 
	{
		// Cut, Copy and Delete follow the selection count, and Paste follows the clipboard. Select
		// All is enabled only when the viewer reports a pending repaint and at least one
		// annotation is unselected. With two of three annotations selected it is enabled; with all
		// three selected it is disabled.
		if(m_MenuBarBean==null || !isAnnotationEditing || annotations==null) 
			return;
		
		//Setting state for selected annotation(s)
		if(annotations.annotationCount!=0)
		{
			m_MenuBarBean.enableItem("Cut");
			m_MenuBarBean.enableItem("Copy");
			m_MenuBarBean.enableItem("Delete"); 
		}
		else 
		{
			m_MenuBarBean.disableItem("Cut");
			m_MenuBarBean.disableItem("Copy");
			m_MenuBarBean.disableItem("Delete"); 
		}
		
		// Setting state for paste
		if(annotations.clipboard!=null)
		{
			m_MenuBarBean.enableItem("Paste");
		}
		else 
		{
			m_MenuBarBean.disableItem("Paste");
		}
	
		// Setting state for select all
		boolean foundUnSelected = false;
		Enumeration enumAnnotations = annotations.getAllAnnotations().elements();
		while(enumAnnotations.hasMoreElements()) 
		{
			Annotation note = (Annotation)enumAnnotations.nextElement();
			if(note.selected == false) {
				foundUnSelected = true;
			}
		}
		
		if(ImageViewer.isRepaintPending() && foundUnSelected==true)
			m_MenuBarBean.enableItem("Select All");
		else
			m_MenuBarBean.disableItem("Select All");
	}

	/**
	 * Enables/Disables annotation editing feature
	 * @param enable Flag to enable or disable annotation editing
	 */
	protected final void enableAnnotationEditing(boolean enable)
	{
		// Switches editing on or off together with menu groups, check marks and the toolbar
		// toggle. The viewer's pass-through and the toolbar item are inverted rather than set, so
		// calls must alternate between true and false to keep pass-through opposite to
		// isEditAnnotationMode.
		if(enable && isMenuBarPresent)
			displayAllAnnotations(true);
		
		if(enable)
		{		
			isEditAnnotationMode=true;
			// A group must exist before drawing, so one is selected or created here.
			checkIfGroupsPresent();
			if(isMenuBarPresent)
			{
				m_MenuBarBean.enableGroup("ANNOTATIONGROUP");
				setEditMenuItemsState();
				m_MenuBarBean.setItemChecked("Enable Annotation",true);
				setUndoEnabled(m_AnnotationController.canUndo());
				setRedoEnabled(m_AnnotationController.canRedo());
			}
			
			if(isToolBarPresent)
				m_ToolBar.toggleItem("enableAnnotationDrawing");

		}
		else
		{	
			isEditAnnotationMode=false;
			if(m_AnnotationController!=null)
				m_AnnotationController.selectedAnnotation = null;
			if(isMenuBarPresent)
			{
				m_MenuBarBean.disableGroup("ANNOTATIONGROUP");
				m_MenuBarBean.setItemChecked("Enable Annotation",false);
				setUndoEnabled(false);
				setRedoEnabled(false);
			}
			if(isToolBarPresent)
				m_ToolBar.toggleItem("enableAnnotationDrawing");
		}
		if(m_MenuBarBean!=null)
			m_MenuBarBean.getComponents()[0].repaint();	
		
		if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView)
		{
			((ResizableSelectionView)ImageViewer).refreshView();
			boolean passThrough = ((ResizableSelectionView)ImageViewer).isPassThrough();
			((ResizableSelectionView)ImageViewer).setPassThrough(!passThrough);
		}
	}

	/**
	 * Forwards a tool or edit command to the controller, entering editing mode first if needed.
	 * Annotations are accepted only on an image with rotation 0 and no flips. Otherwise a message
	 * names the transform and the annotation toolbar items are re-enabled.
	 */
	protected final void generateAnnotationEvent(StyleEvent event)
	{
		if (!isEditAnnotationMode &&
			getRotation()==0 && !getFlipVertical() && !getFlipHorizontal()) 
		{
			enableAnnotationEditing(true);
		}
	
		if (getRotation()==0 && !getFlipVertical() && !getFlipHorizontal()) 
		{
			if (m_AnnotationController!=null) 
			{
				// The same pixels-per-inch scale receiveUI computes, set before addEvent together
				// with the image size.
				float fDimScale=(float)(ImageViewer.getVerticalScale() *((ImageRotator)BufferedImage).dpiY /Toolkit.getDefaultToolkit().getScreenResolution());
				
				m_AnnotationController.setZoomScale(fDimScale);
				m_AnnotationController.setImageSize(BufferedImage.size.width, BufferedImage.size.height);
				m_AnnotationController.addEvent(event);
				((ResizableSelectionView) ImageViewer).setDocument(annotations);
			}
		}
		else 
		{
			if (getRotation()!=0 && !getFlipVertical() && !getFlipHorizontal())
			{
				showMessage(getMessage("ERROR_cannotapplyannotationsonrotatedimage", "Cannot apply annotations on rotated image"));
			}
			else if (getRotation()==0 && (getFlipVertical() || getFlipHorizontal()))
			{
				showMessage(getMessage("ERROR_cannotapplyannotationsonflippedimage", "Cannot apply annotations on flipped image"));
			}
			else 
			{
				showMessage(getMessage("ERROR_cannotapplyannotationsonrotatedandflippedimage", "Cannot apply annotations on rotated and flipped image"));
			}
			m_AnnotationToolBar.setItemEnabled(null,true);
		}
	}

	/**
	 * Used to save annotations using URLs provided.
	 * @return 0 failure to save annotations, 1 otherwise
	 */
	public final int saveAnnotations()
	{
		// Builds the write URL for the current page, saves through the controller and shows any
		// message it returns. Any exception returns 0. Otherwise the group list is rebuilt, which
		// clears undo and redo, and editing ends when no editable group remains. With no write URL
		// nothing is sent, but the refresh still runs and 1 is returned.
		String sFileURL = null;
		try
		{
			if(m_sSaveAnnotation!=null)
			{
				sFileURL = getPageURL(m_sSaveAnnotation, "PageNo", CurrentVisiblePage);
				m_SaveAnnotationURL = new URL(sFileURL);
				if(annotations!=null)
				{
					// The manager writes binary output when SaveWangAnnotation was "true".
					annotations.binaryOutput = isSaveAnnotationInWangFormat;
				}
				// saveTo returns an error message on failure, nothing on success
				String strResult = m_AnnotationController.saveTo(m_SaveAnnotationURL);
				if((strResult != null) && !"".equals( strResult ))
				{
					showMessage( strResult );
					strResult = null;
				}
				// The page callback runs only when the static confirmed flag left by the last
				// dialog is true.
				if(BaseDialog.confirmed)
					callJavaScriptSaveAnnotation();
			}
		}
		catch(Exception e)
		{
			showMessage(getMessage("ERROR_urlforsavingannotationsnotfound", "URL for saving annotations not found"));
			return 0;
		}
	
		String[] names = refreshAnnotationGroupList();
		if (isEditAnnotationMode && (names == null || names.length == 0 ||
		   (names.length == 1 && annotations.getGroupRights(names[0]).equals("V")))) 
		{
			enableAnnotationEditing(false);
		}
		
	  return 1;
	}

	/**
	 * Calls the page's isImageAnnotationSaved function with the current page number as a string;
	 * failures are only printed.
	 */
	public final void callJavaScriptSaveAnnotation()
	{
		try
		{
			  JSObject win = JSObject.getWindow(this);
			  Object[] args = new Object[1];
			  args[0]= (new Integer(CurrentVisiblePage)).toString();
			  win.call("isImageAnnotationSaved", args);
		  }
		catch(Exception e)
		{
			 System.out.println("Exception in callJavaScriptSaveAnnotation "+e);
		}
	
	}

	/**
	 *  Refreshes the values of the menubar accoring to the existing values of
	 *  the annotation groups
	 *
	 */
	private final String[] refreshAnnotationGroupList()
	{
		// Rebuilds the group lists from the manager. It clears undo and redo and removes every
		// name in m_AnnotationGpNames, plus m_NewGroupName, from the menu. It then adds one toggle
		// per stored group, disables groups with rights "V", checks the selected group and refills
		// the dialog. Returns the stored names, which may be null or empty, or null when the
		// controller or manager is missing.
		if(m_AnnotationController==null || annotations==null)
			return null;

		m_AnnotationController.clearUndoHistory();
		setUndoEnabled(false);
		
		m_AnnotationController.clearRedoHistory();
		setRedoEnabled(false);

		if(isMenuBarPresent)
		{	
			//to remove old  names from "Select Group" of menubar...
			for (int i=0; i<m_AnnotationGpNames.size () ; i++)
			{
				String label = (String)m_AnnotationGpNames.elementAt(i);
				m_MenuBarBean.removeItem(label);
			}
			m_MenuBarBean.removeItem(m_NewGroupName);
		}
		m_AnnotationGpNames.removeAllElements();
		String[] gNames = annotations.getGroupNames();
		if(gNames!=null && gNames.length > 0 )
		{		
			for(int i=0;i<gNames.length;i++)
			{  
				m_AnnotationGpNames.addElement(gNames[i]);
				if(isMenuBarPresent)
				{
					m_MenuBarBean.addToggleItem(gNames[i],"Select Group",gNames[i]);
					m_MenuBarBean.updateGroupItem(gNames[i],"ANNOTATIONGROUPNAMES");
					if(annotations.getGroupRights(gNames[i]).equals("V"))
					m_MenuBarBean.disableItem(gNames[i]);
				}
			}
			if(isMenuBarPresent)
			m_MenuBarBean.selectGroupItem(annotations.getSelectedGroupName(),"ANNOTATIONGROUPNAMES");
		}

		/* this is to refresh group list in add group dlg */
		m_AnnotGrpDlg.clearGroups();
		String[] refreshedGroupNames = annotations.getGroupNames();
		if (refreshedGroupNames != null && refreshedGroupNames.length>0) 
		{
			for (int i=0; i<refreshedGroupNames.length; i++) 
			{
				m_AnnotGrpDlg.addGroup(refreshedGroupNames[i]);
			}
		    return refreshedGroupNames;
		}
		/* refresing group list ends here */
		return refreshedGroupNames;
	}

	/**
	 * Secures annotations by opening the secure annotation URL
	 */
	protected final void secureAnnotations()
	{		
		// Opens the secure annotation page for the current page in the browser window named
		// "Secure". The toolbar button is re-enabled on success, on a null URL and on failure.
		String sFileURL = null;
		try
		{
			if(m_sSecureAnnotation!=null)
			{
				sFileURL = getPageURL(m_sSecureAnnotation, "PageNo", CurrentVisiblePage);
				m_SecureAnnotationURL = new URL(sFileURL);
				getAppletContext().showDocument(m_SecureAnnotationURL, "Secure");
			}
			m_AnnotationToolBar.setItemEnabled("secureAnnotation",true);
		}
		catch(Exception e)
		{
			showMessage(getMessage("ERROR_secureannotationurlnotconstructedaccordingtoprotocol", "Secure Annotation URL not constructed according to Protocol"));
			m_AnnotationToolBar.setItemEnabled("secureAnnotation",true);
		}
	}

	/**
	 * Displays notes in the browser by opening the URL for notes
	 */
	public final void openNotes()
	{
		// Opens the notes page for the current page in the "Notes" window. showPage calls it for
		// every page loaded; a null URL opens nothing.
		String sFileURL = null;
		try
		{
			if(m_sNotes==null)
				return;
	
			sFileURL = getPageURL(m_sNotes, "PageNo", CurrentVisiblePage);
			m_NotesURL = new URL(sFileURL);
			getAppletContext().showDocument(m_NotesURL, "Notes");
		}
		catch(Exception e)
		{
			showMessage(getMessage("ERROR_notesurlnotconstructedaccordingtoprotocol", "Notes URL not constructed according to Protocol"));
		}
	}

	/**
	 * Displays help information in the browser
	 */
	protected final void showHelpFile()
	{
		// Opens the help URL in the "Help" window; a malformed URL shows a message.
		try	
		{
			if(m_sHelpFile==null)
				return;
	
			m_HelpFileURL = new URL(m_sHelpFile);
			getAppletContext().showDocument(m_HelpFileURL, "Help");
		}
		catch(Exception e)
		{
			showMessage(getMessage("ERROR_urlofhelpfilenotfound", "URL of help file not found"));
		}
	}

	/**
	 * This method places any stamp on the image manually
	 * @param Index gives the index of the stamp to be used.
	 * @param x specifies the x coordinate at which the text is to be stamped.
	 * @param y specifies the y coordinate at which the text is to be stamped.
	 * @param bMoveAllowed Tells whether the stamp can be moved or not;
	 * @param bResizeAllowed Tells Whether the stamp can be resized or not;
	 * @param bdeleteAllowed Tells whether the stamp can be deleted or not;
	 */
	public final int showTextStamp(int Index, float x,float y,boolean bMoveAllowed,boolean bResizeAllowed,boolean bdeleteAllowed)
	{
		// Takes x and y in inches. They become image pixels through the image DPI for the bounds
		// check, then screen pixels at 96 per inch, or 72 when the screen is at most 640 wide. x =
		// 1.5 at 300 dpiX gives 450 image pixels and 144 screen pixels. Returns 0 with a message
		// for a negative index or coordinate, an empty stamp list, a point outside the image, a
		// failed index or text too large, otherwise 1.
		if ( Index < 0 )
		{	 
			showMessage(getMessage("ERROR_Improperindexofstamp", "Improper index of stamp"));
			  return 0;
		}

		if ( x < 0 || y < 0 ) 
		{
			showMessage(getMessage("ERROR_textStampcoordinatelessthen0", "Text Stamp Coordinate is less then 0"));	  
			return 0;
		}
	  
		try 
		{
			if ( annotations.textStamps.isEmpty())
			{
				m_AnnotationController.stampFileFound = false;
				showMessage(getMessage("ERROR_stampiniFilenotfound", "Stamp Ini File not found on server"));		  
				return 0;
			}
		}
		catch ( Exception exce ) 
		{
			showMessage(getMessage("ERROR_annotationfileurlformingexception", "Annotation file URL forming exception"));	 
			return 0;
		}
	  
		x = x * ((ImageRotator)BufferedImage).dpiX; y = y * ((ImageRotator)BufferedImage).dpiY;		   

		if ( x > CurrentDisplayedImage.getWidth(null)	|| 
			 y > CurrentDisplayedImage.getHeight(null)	)
		{
			showMessage(getMessage("ERROR_givelessercoordinatesthenimagedimension", "Give lesser coordinates then image dimension"));	        
			return 0;
		}

		int horReso = 96; 
		if(Toolkit.getDefaultToolkit().getScreenSize().width <= 640)
			horReso = 72;	

		x = (int)((x * horReso)/((ImageRotator)BufferedImage).dpiX + 0.5f);
		y = (int)((y * horReso)/((ImageRotator)BufferedImage).dpiY + 0.5f);		

		// Pass the parameters to the annotation controller
		m_AnnotationController.stampPending = true;
		m_AnnotationController.stampIndex   = Index;
		m_AnnotationController.stampX        = (int) x; 
		m_AnnotationController.stampY        = (int) y;
		// The permission flags travel in the controller's visible, bold and underline fields
		// (delete, move and resize, in that order) and are cleared after computeStampIndex.
		m_AnnotationController.visible       = bdeleteAllowed;
		m_AnnotationController.bold          = bMoveAllowed;
		m_AnnotationController.underline     = bResizeAllowed;
		m_AnnotationController.dynamicText   = m_sDynamicText;
		m_AnnotationController.viewSize      = getSize();
	  
		if (ImageViewer!=null)
		  {
		m_AnnotationController.horizontalScale = ImageViewer.getHorizontalScale();
		m_AnnotationController.verticalScale = ImageViewer.getVerticalScale();
		float fDimScale=(float)(ImageViewer.getVerticalScale() *((ImageRotator)BufferedImage).dpiY /Toolkit.getDefaultToolkit().getScreenResolution());
		m_AnnotationController.setZoomScale(fDimScale);
		}
		int stampResult = m_AnnotationController.computeStampIndex();
		m_AnnotationController.visible = false;
		m_AnnotationController.bold = false;
		m_AnnotationController.underline = false;
		// A failed stamp resets the index, pending and failure flags so the next call starts
		// clean.
		if(stampResult == 0 && m_AnnotationController.stampFailed == true)
		{
			showMessage(getMessage("ERROR_Improperindexofstamp", "Improper index of stamp"));
			m_AnnotationController.stampIndex = 0;
			m_AnnotationController.stampPending = false;
			m_AnnotationController.stampFailed = false;
			return 0;
		}
		if(m_AnnotationController.textTooBig == true)
		{
			m_AnnotationController.textTooBig = false;
				showMessage(getMessage("ERROR_textstampbiggerthanimage", "Text Stamp Bigger Than Image"));
			return 0;
		}
		if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView) 
		{
			((ResizableSelectionView)ImageViewer).refreshView();
		}
		return 1;
	}

	/**
	 * This method places any text on the image
	 * @param sText specifies the text which is to be stamped.
	 * @param nAngle Gives the angle by which text should be rotated in degrees;
	 * @param sFontName Tells the name of the font to be used
	 * @param nBox 0 for no box, 1 for rectangular box to be used.
	 * @param bBorder Tells whether a frame is to be drawn or not;
	 * @param nFontStyle Tells the style of the font to be used, 0 to 3;
	 * @param nFontSize Tells the size of the font to be used
	 */
	public final int showDynamicTextStamp(String sText, float x, float y, String sFontName, int nFontStyle, int nFontSize, int nAngle, int nBox, boolean bBorder, boolean bMoveAllowed, boolean bResizeAllowed, boolean bdeleteAllowed) throws DecodeException
	{
		// Places any text at x and y in inches after checking every argument. Bad text, font,
		// style, size, angle or box throw DecodeException with distinct codes, while bad
		// coordinates return 0 with a message. Accepted values: style 0 to 3, size 1 to 47, angle
		// 0 or more, box 0 or 1, and one of eight AWT font names in any case. Unlike
		// showTextStamp, an empty stamp list does not stop placement.
		if ( x < 0 || y < 0 )
		{	
			showMessage(getMessage("ERROR_textStampcoordinatelessthen0", "Text Stamp Coordinate is less then 0"));	  
			return 0;
		}
	  
		if ( sText == null ) {
	  		throw new DecodeException (-7055);
	    }
	
		if ( sFontName == null )
	    {
	  		throw new DecodeException(-7058);
	    }
		if ( !sFontName.equalsIgnoreCase("Serif") 		    &&
			 !sFontName.equalsIgnoreCase("SansSerif") 	&&
			 !sFontName.equalsIgnoreCase("Monospaced") 	&&
			 !sFontName.equalsIgnoreCase("Dialog") 		&&
			 !sFontName.equalsIgnoreCase("DialogInput") &&
			 !sFontName.equalsIgnoreCase("Helvetica") 	&&
			 !sFontName.equalsIgnoreCase("TimesRoman")	&&
			 !sFontName.equalsIgnoreCase("Courier") 	 
		  )
	    {
	  		throw new DecodeException(-7083);
	    }

	    if ( nFontStyle < 0 || nFontStyle > 3 ) 
	    {
	  		throw new DecodeException(-7084);
	    }
	
	    if ( nFontSize <= 0 || nFontSize >= 48 )
	    {
	  		throw new DecodeException(-7085);
	    }
	    
	    if ( nAngle < 0 )
	    {
	  		throw new DecodeException(-7086);
	    }
	
	    if ( nBox < 0 || nBox > 1 ) 
	    {
	  		throw new DecodeException(-7087);
	    }
	  
		try 
		{
			if ( annotations.textStamps.isEmpty())
			{
				m_AnnotationController.stampFileFound = false;
			}
		}
		catch ( Exception exce ) 
		{
			showMessage(getMessage("ERROR_annotationfileurlformingexception", "Annotation file URL forming exception"));	 
			return 0;
		}
	  
		x = x * ((ImageRotator)BufferedImage).dpiX; y = y * ((ImageRotator)BufferedImage).dpiY;		   

		if ( x > CurrentDisplayedImage.getWidth(null)	|| 
			 y > CurrentDisplayedImage.getHeight(null)		)
		{
			showMessage(getMessage("ERROR_givelessercoordinatesthenimagedimension", "Give lesser coordinates then image dimension"));	        
			return 0;
		}
	  
		int horReso = 96; 
		if(Toolkit.getDefaultToolkit().getScreenSize().width <= 640)
			horReso = 72;	

		x = (int)((x * horReso)/((ImageRotator)BufferedImage).dpiX + 0.5f);
		y = (int)((y * horReso)/((ImageRotator)BufferedImage).dpiY + 0.5f);		

		// Pass the parameters to the annotation controller
		m_AnnotationController.text = sText; //Text to be stamped
		m_AnnotationController.angle = nAngle; // Angle by which text should be rotated
		m_AnnotationController.fontName = sFontName; // Name of the font to be used
		m_AnnotationController.boxed = nBox; //0 for no box, 1 for rectangular box
		m_AnnotationController.frame = bBorder;// True for frame
		m_AnnotationController.style = nFontStyle; //Font style, 0 to 3
		m_AnnotationController.size = nFontSize; //Size of the font
	  
		// Here delete permission goes to italic, move to visible and resize to bold. visible, bold
		// and frame are cleared after placeText.
		m_AnnotationController.italic = bdeleteAllowed;
	  
		m_AnnotationController.stampX = (int) x; 
		m_AnnotationController.stampY = (int) y;
		m_AnnotationController.visible       = bMoveAllowed; //Movable
		m_AnnotationController.bold          = bResizeAllowed; //Resizable
	  
		m_AnnotationController.dynamicMode = true;
		m_AnnotationController.viewSize		= getSize();

		if (ImageViewer!=null)
		{
			m_AnnotationController.horizontalScale = ImageViewer.getHorizontalScale();
			m_AnnotationController.verticalScale	 = ImageViewer.getVerticalScale();
			float fDimScale=(float)(ImageViewer.getVerticalScale() *((ImageRotator)BufferedImage).dpiY /Toolkit.getDefaultToolkit().getScreenResolution());
			m_AnnotationController.setZoomScale(fDimScale);
		}
		m_AnnotationController.placeText();
		m_AnnotationController.visible = false;
		m_AnnotationController.bold = false;
		m_AnnotationController.frame = false;
	  
		if(m_AnnotationController.textTooBig == true)
		{
			m_AnnotationController.textTooBig = false;
			showMessage(getMessage("ERROR_textstampbiggerthanimage", "Text Stamp Bigger Than Image"));    
			return 0;
		}
		if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView) 
		{
			((ResizableSelectionView)ImageViewer).refreshView();
		}
	  
	  
		//resetting the controller for placing text the next time
		m_AnnotationController.dynamicMode = false;
		return 1;
	}

	/**
	 * Checks the index, the coordinates and the loaded bitmap stamps, converts inches to screen
	 * pixels, sets the controller's stamp state and refreshes the view. Returns 0 with a message
	 * when a check fails.
	 */
	public final int showImageStamp(int index, float x, float y) {
		if(index < 0) {
			showMessage(getMessage("ERROR_Improperindexofstamp", "Improper index of stamp"));
			return 0;
		} else if(x < 0.0F || y < 0.0F) {
			showMessage(getMessage("ERROR_textStampcoordinatelessthen0", "Image Stamp Coordinate is less then 0"));
			return 0;
		}
		try {
			if(annotations.bitmapStamps.isEmpty()) {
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
		if(fx > CurrentDisplayedImage.getWidth(null) || fy > CurrentDisplayedImage.getHeight(null)) {
			showMessage(getMessage("ERROR_givelessercoordinatesthenimagedimension", "Give lesser coordinates then image dimension"));
			return 0;
		} else {
			// Screen pixels use 72 per inch when the screen is at most 640 wide, otherwise 96.
			// Because x and y are never negative, adding 0.5 and truncating rounds to nearest.
			// With fx = 400, dpiX = 200 and 96 per inch, pixelX = 192.5 → 192.
			int screenDpi = ((Toolkit.getDefaultToolkit().getScreenSize()).width <= 640) ? 72 : 96;
			int pixelX = (int) (fx * screenDpi / ((ImageRotator) BufferedImage).dpiX + 0.5F);
			int pixelY = (int) (fy * screenDpi / ((ImageRotator) BufferedImage).dpiY + 0.5F);
			m_AnnotationController.stamping = true;
			m_AnnotationController.stampIndex = index;
			m_AnnotationController.stampPixelX = pixelX;
			m_AnnotationController.stampPixelY = pixelY;
			m_AnnotationController.viewSize = getSize();
			if(ImageViewer != null) {
				m_AnnotationController.horizontalScale = ImageViewer.getHorizontalScale();
				m_AnnotationController.verticalScale = ImageViewer.getVerticalScale();
				float zoomScale = (float) (ImageViewer.getVerticalScale() * ((ImageRotator) BufferedImage).dpiY / Toolkit.getDefaultToolkit().getScreenResolution());
				m_AnnotationController.setZoomScale(zoomScale);
			}
			// The controller reporting no stamps while awaiting one counts as a bad index, and its
			// index and waiting flag are reset.
			if(m_AnnotationController.getStampCount() == 0 && m_AnnotationController.awaitingStamp) {
				showMessage(getMessage("ERROR_Improperindexofstamp", "Improper index of stamp"));
				m_AnnotationController.stampIndex = 0;
				m_AnnotationController.awaitingStamp = false;
				return 0;
			}
			if(ImageViewer != null) {
				if(ImageViewer instanceof ResizableSelectionView) {
					((ResizableSelectionView) ImageViewer).refresh();
				}
			}
			m_AnnotationController.stamping = false;
			return 1;
		}
	}

	/**
	 * Like showImageStamp, but the stamp is named by stampName and placed at once through placeStamp. A
	 * null name throws rather than showing a message.
	 */
	public final int showDynamicImageStamp(String stampName, float x, float y) throws DecodeException {
		// No bitmap stamp list check is made here. The stamp name goes to the controller together
		// with the dynamicStamp flag.
		if(stampName == null) {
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
			int screenDpi = ((Toolkit.getDefaultToolkit().getScreenSize()).width <= 640) ? 72 : 96;
			int pixelX = (int) (fx * screenDpi / ((ImageRotator) BufferedImage).dpiX + 0.5F);
			int pixelY = (int) (fy * screenDpi / ((ImageRotator) BufferedImage).dpiY + 0.5F);
			m_AnnotationController.stamping = true;
			m_AnnotationController.stampName = stampName;
			m_AnnotationController.dynamicStamp = true;
			m_AnnotationController.stampPixelX = pixelX;
			m_AnnotationController.stampPixelY = pixelY;
			m_AnnotationController.viewSize = getSize();
			if(ImageViewer != null) {
				m_AnnotationController.horizontalScale = ImageViewer.getHorizontalScale();
				m_AnnotationController.verticalScale = ImageViewer.getVerticalScale();
				float zoomScale = (float) (ImageViewer.getVerticalScale() * ((ImageRotator) BufferedImage).dpiY / Toolkit.getDefaultToolkit().getScreenResolution());
				m_AnnotationController.setZoomScale(zoomScale);
			}
			// placeStamp runs between setting and clearing the stamping and dynamicStamp flags.
			m_AnnotationController.placeStamp();
			if(ImageViewer != null) {
				if(ImageViewer instanceof ResizableSelectionView) {
					((ResizableSelectionView) ImageViewer).refresh();
				}
			}
			m_AnnotationController.stamping = false;
			m_AnnotationController.dynamicStamp = false;
			return 1;
		}
	}

	/**
	 * Loads page pageNumber and its annotations, from the server or from a locally opened file,
	 * resets per-page state, and restores menus, toolbars, annotation mode, cursor and zoom lens.
	 * Returns 1 on success or when the page is already shown. Returns 0 when no image is loaded,
	 * the number is outside 1 to PagesInDoc, or loading fails. The modified-annotations callback
	 * runs first, even when the page stays the same.
	 */
	public final int showPage(int pageNumber) {
		callJavaScriptSaveIfAnnotModified();
		if(CurrentVisiblePage == pageNumber) {
			return 1;
		}
		if(PagesInDoc == -1) {
			showMessage(getMessage("ERROR_cannotperformtheoperationasimageisnotloaded", "Cannot perform the operation as Image is not loaded"));
			return 0;
		}
		// Page numbers count from 1.
		if(pageNumber < 1 || pageNumber > PagesInDoc) {
			showMessage(getMessage("ERROR_cannotgobeyondthepageboundaries", "Cannot go beyond the page boundaries"));
			return 0;
		}
		m_ActionsPerfomedOnPage = 0;
		m_SequenceOfActionsPerfomedOnPage = "";
		// Cursor type 3 is Cursor.WAIT_CURSOR. The failure paths below put the default cursor
		// back; a successful load ends by applying the annotation manager's cursor.
		setCursor(new Cursor(3));
		annotations.currentCursor = new Cursor(3);
		if(ImageViewer.getCanvas() != null) {
			ImageViewer.setCursorType(annotations.currentCursor);
		}
		// The producer's brightness and contrast are reset for every page.
		RegionImageProducer.brightness = 0;
		RegionImageProducer.contrast = 0;
		if(m_AnnotationController != null) {
			m_AnnotationController.pageChanging = false;
		}
		// Server branch: the save items follow the dynamic disable flag, the stamp and annotation
		// ini URLs are rewritten for the new page, and annotations are reloaded.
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
			if(m_URLImageStampFile != null)
				m_URLImageStampFile = getPageURL(m_URLImageStampFile, "PageNo", pageNumber);
			// Annotations are fetched only when display is on and an ini URL exists. Any result
			// other than 1, a null page URL, or display being off leaves an empty manager.
			if(IniURL != null && isAnnotationDisplay == true) {
				IniURL = getPageURL(IniURL, "PageNo", pageNumber);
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
			// The viewer draws from the same manager the controller receives later in this method.
			if(annotations != null) {
				((ResizableSelectionView) ImageViewer).setDocument(annotations);
			}
			prepareComponentsForNextImage();	
			if(callFromOpenNewImage == false) {
				// The mask clears the low 16 bits and bits 19 to 22 of nextOpenFileFlag, which
				// cover every zoom flag the menus send (1 to 256 and 0x80000 to 0x400000), and ORs
				// in getZoom().
				ViewFlag = (nextOpenFileFlag & -65536L & ~0x780000L) | getZoom();
			}
			GridCell gridcell = null;
			String pageURL = getPageURL(ImageURL, "PageNo", pageNumber);
			try {
				// When the server serves single pages, the page is fetched by its own URL and
				// decoded as cell 1. Otherwise the whole document is read and page pageNumber is chosen
				// through GridCell(pageNumber, 0).
				if(isServerSupportMultiPage == true) {
					if(isDocMultiPage == true) {
						if(pageURL == null) {
							showMessage(getMessage("ERROR_imageurlisnotconstructedaccordingtoprotocol", "Image URL is not constructed according to Protocol"));
							setCursor(Cursor.getDefaultCursor());
							if(ImageViewer.getCanvas() != null) {
								ImageViewer.setCursorType(Cursor.getDefaultCursor());
							}
							return 0;
						}
						if(BaseApplet.isImageGifJpeg == true) {
							CurrentDisplayedImage = decodeToImage(pageURL, true);
						} else {
							openImageStream(pageURL);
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
					gridcell = new GridCell(pageNumber, 0);
				} else {
					gridcell = new GridCell(1, 0);
				}
			} catch(OutOfMemoryError outofmemoryerror) {
				if(m_sOutOfMemoryErrorMessage != null) {
					showMessage((new StringBuilder()).append(m_sOutOfMemoryErrorMessage).toString());
				}
			} catch(Exception exception) {
				httpRequestErrors(exception.toString(), false);
				setCursor(Cursor.getDefaultCursor());
				if(ImageViewer.getCanvas() != null) {
					ImageViewer.setCursorType(Cursor.getDefaultCursor());
				}
				return 0;
			}
			try {
				// HTML pages are rendered through an HtmlPanel into a fresh rotator. Other
				// documents are decoded from the open stream and grid cell, unless a GIF or JPEG
				// was already decoded above.
				if(isDocHTML == true) {
			 		HtmlPanel htmlpanel = new HtmlPanel(0, ImageViewer);
			 		BufferedImage = new ImageRotator();
			 		BufferedImage.setErrorOwner(MsgBox, getMessage("DIALOG_Title_imageview", "ImageView"), m_sOutOfMemoryErrorMessage);
					CurrentDisplayedImage = decodeToImage(new URL(pageURL), htmlpanel);
					if(CurrentDisplayedImage != null) {
						BufferedImage.convert(CurrentDisplayedImage, true);
					}
				} else { 
			 		BufferedImage = new ImageRotator();
			 		BufferedImage.setErrorOwner(MsgBox, getMessage("DIALOG_Title_imageview", "ImageView"), m_sOutOfMemoryErrorMessage);
					if(BaseApplet.isImageGifJpeg == false) {
						CurrentDisplayedImage = decodeToImage(ImageStream, gridcell);
					}
					if(m_isImageBmp == true && m_isOptimizeBmpSize == true) {
						BufferedImage.convert(CurrentDisplayedImage, false);
					} else {
					      BufferedImage.convert(CurrentDisplayedImage, true);
					}
					// A GIF or JPEG was already decoded above and carries no DPI, so the
					// configured DPI is applied once convert has set the image's own.
					if(BaseApplet.isImageGifJpeg) {
						((ImageRotator) BufferedImage).dpiX = m_iXDPI;
						((ImageRotator) BufferedImage).dpiY = m_iYDPI;
					}
					// A DPI override other than 96 applies to this page only and is then set back
					// to 96.
					if(m_XDPI != 96) {
						((ImageRotator) BufferedImage).dpiX = m_XDPI;
						m_XDPI = 96;
					}
					if(m_YDPI != 96) {
						((ImageRotator) BufferedImage).dpiY = m_YDPI;
						m_YDPI = 96;
					}
				}
			} catch(OutOfMemoryError outofmemoryerror) {
				if(m_sOutOfMemoryErrorMessage != null) {
					showMessage((new StringBuilder()).append(m_sOutOfMemoryErrorMessage).toString());
				}
			} catch(Throwable throwable) {
				showMessage(throwable.getMessage());
				setCursor(Cursor.getDefaultCursor());
				if(ImageViewer.getCanvas() != null) {
					ImageViewer.setCursorType(Cursor.getDefaultCursor());
				}
				m_sCustomizedErrorMsg = null;
				return 0;
			}
		} else {
			// Local branch: the page is decoded from the opened source by cell number, annotations
			// start empty, and the save items stay disabled.
			try {
				if(m_MenuBarBean != null) {
	       				m_MenuBarBean.disableItem("Save Annotation");
        			}
        			if(m_AnnotationToolBar != null) {
					m_AnnotationToolBar.setItemEnabled("saveAnnotations", false);
				}
				BufferedImage = new ImageRotator();
				BufferedImage.setErrorOwner(MsgBox, getMessage("DIALOG_Title_imageview", "ImageView"), m_sOutOfMemoryErrorMessage);
				GridCell localCell = new GridCell(pageNumber, 0);
				CurrentDisplayedImage = decodeToImage(m_InputStreamSource, localCell);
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
					int colorInt = getIntegerValue(ViewerCanvasColor, -1);
					if(colorInt != -1) {
						ImageViewer.setBackground(new Color(colorInt));
					}
				} else {
					ImageViewer.setBackground(SystemColor.activeCaptionBorder);
				}
				if(ImageViewer.getCanvas() != null) {
 					ImageViewer.getCanvas().repaint();
 				}
			}
			// The page number changes only once loading has succeeded. Earlier failures leave the
			// previous page as current. It is set before the display starts, whose completion
			// tells the page's script of the current page.
			CurrentVisiblePage = pageNumber;
			// With isRetainDisplaySettings the position argument is null. In either case
			// DisplayPosition is reset to the origin afterwards.
			if(isRetainDisplaySettings == true) {
				ImageViewer.loadDocument(BufferedImage, ViewFlag, null);
			} else {
				ImageViewer.loadDocument(BufferedImage, ViewFlag, DisplayPosition);
			}
			DisplayPosition.x = 0;
			DisplayPosition.y = 0;
			if(callFromOpenNewImage == true) {
				NextViewFlag = nextOpenFileFlag; 
			}
			callFromOpenNewImage = false;
			openNotes();
			// The new annotations reach the controller before the group list is rebuilt and a
			// group is ensured.
			if(m_AnnotationController != null && annotations != null) {
				m_AnnotationController.setAnnotations(annotations);
				refreshAnnotationGroupList();
				checkIfGroupsPresent();
				boolean groupRequired = m_AnnotationController.isGroupRequired();
				m_AnnotationController.setGroupRequired(groupRequired);
				boolean skipNotes = m_AnnotationController.isSkipNotes();
				m_AnnotationController.setSkipNotes(skipNotes);
			}
			m_Brightness = 0;
			m_Contrast = 0;
			// Menu state is rebuilt for the new page: zoom check, Negate mark, and brightness and
			// contrast items, which stay disabled while transforms are dynamically disabled.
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
			// Annotation mode is re-evaluated for the new page when editing is allowed.
			if(ImageViewer != null) { 
				if(ImageViewer instanceof ResizableSelectionView && isAnnotationEditing) {
					setAnnotationMode();
				}
			}
			// The toolbar gets the same brightness and contrast treatment, and its page buttons
			// are updated.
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
					ViewerEvent viewerevent = new ViewerEvent(ImageViewer, mouseevent, 1, null, 0, null, 0, new Dimension(2000, 2000), new Dimension(2000, 2000), m_ScrollPosition, ImageViewer.getHorizontalScale(), ImageViewer.getVerticalScale());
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
					ViewerEvent viewerevent = new ViewerEvent(ImageViewer, mouseevent, 1, null, 0, null, 0, new Dimension(2000, 2000), new Dimension(2000, 2000), m_ScrollPosition, ImageViewer.getHorizontalScale(), ImageViewer.getVerticalScale());
					m_ZoomWindow.handleState(viewerevent);
					m_ZoomLens.setVisible(true);
					m_ZoomWindow.setVisible(true);
				}
			}
		}
		return 1;
	}

	/**
	 * Reports whether the controller holds unsaved changes; the controller must exist.
	 */
	public final boolean annotationModified() {
		return m_AnnotationController.isModified();
	}

	/**
	 * Calls the page's isAnnotationsModified function with m_iPageNumberToSet as a string, only
	 * when annotations have changed; errors are only printed.
	 */
	public final void callJavaScriptSaveIfAnnotModified() {
		if(m_AnnotationController.isModified()) {
			try {
				JSObject jsobject = JSObject.getWindow(this);
				Object args[] = { (new Integer(m_iPageNumberToSet)).toString() };
				jsobject.call("isAnnotationsModified", args);
			} catch(Exception exception) {
				System.out.println((new StringBuilder()).append("Exception in callJavaScriptDownloadStart ").append(exception).toString());
			}
		}
	}

	/**
	 * Escape (key code 27) hides the lens. It also cancels a pending zone, or a pending annotation
	 * when dynamic zones are on. After the base handler, a modifier text of exactly Ctrl, Meta or
	 * Command maps keys to menu labels sent through menuItemPressed, so the same mode checks
	 * apply. Any other modifier text, including the empty one for no modifier, lets N and P turn
	 * pages; Ctrl+Shift+N therefore turns the page.
	 */
	public final void keyPressed(KeyEvent e) {
		int m_keyCode = e.getKeyCode();
		if (((m_keyCode == 27) && (m_ZoomLens != null))) {
			m_ZoomLens.setVisible(false);
		}
		if ((m_AnnotationController != null) && (e.getKeyCode() == 27)
				&& (m_AnnotationController.pendingZone != null || (AnnotationConfig.dynamicZone
						&& m_AnnotationController.pendingAnnotation != null))) {
			m_AnnotationController.cancelDrawing();
			if (m_AnnotationController.drawing) {
				m_AnnotationController.drawing = false;
			}
			m_AnnotationToolBar.setItemEnabled("freeHand", true);
		}
		super.keyPressed(e);
		MessageEvent ME = null;
		String mStrModifierKey = KeyEvent.getKeyModifiersText(e.getModifiers());

		// The negated chain is true exactly when the modifier text equals Ctrl, Meta or Command.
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
			case KeyEvent.VK_M:
				// M calls the page's focus function directly and sends no menu message. As the
				// last case it needs no break.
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
	 * Checks the matching zoom menu item again only when the base zoom returns 1.
	 */
	public final int zoom(int zoomValue) {
		int ret = super.zoom(zoomValue);
		if (ret == 1) {
			selectZoomMenu();
		}
		return ret;
	}

	/**
	 * Asks for confirmation before rotating when annotations exist, the viewer reports a pending
	 * repaint, and at least one unselected annotation is not read-only. If every annotation is
	 * selected, no prompt appears. A declined prompt returns 0 without rotating. After a rotation
	 * that returned 1, setAnnotationMode updates editing when editing is allowed.
	 */
	public final int rotate(double theta) {
		int ret = 0;
		if (!(((this.annotations) == null)
				|| (this.annotations.getAllAnnotations().isEmpty()))) {
			int selFound = 0;
			int noReadOnly = 0;
			Enumeration enumAnnotations = this.annotations.getAllAnnotations().elements();
			while (enumAnnotations.hasMoreElements()) {
				Annotation ann = ((Annotation) (enumAnnotations.nextElement()));
				if (!ann.selected) {
					selFound = 1;
					if (!ann.readOnly) {
						noReadOnly++;
					}
				}
			}
			// Only the count of unselected, editable annotations decides the prompt, since any
			// unselected annotation also sets selFound.
			if (ImageViewer.isRepaintPending() && ((selFound != 0) && (noReadOnly > 0))) {
				MessageDialog msgDlg = null;
				String msg = "";
				try {
					msgDlg = new MessageDialog(m_ParentFrame,
							getMessage("DIALOG_Title_imageview", "ImageView"), true, this);
				} catch (Exception e) {
				}
				// The prompt text differs between java.vendor values only in spacing.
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
				if (BaseDialog.confirmed) {
					ret = super.rotate(theta);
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

	/**
	 * Keeps the Negate check mark in step after a base negate that returned 1.
	 */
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

	/**
	 * Flips only when displayDialogOnFlip allows it, otherwise returns 0. A flip that returned 1
	 * updates annotation mode, as in rotate; flipVertical follows the same steps.
	 */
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
	 * Returns false only when the flip prompt was shown and declined. It returns true without
	 * asking when there are no annotations, when no unselected annotation is editable, or when the
	 * viewer reports no pending repaint.
	 */
	private final boolean displayDialogOnFlip() {
		boolean ret = false;

		if (!(((this.annotations) == null)
				|| (this.annotations.getAllAnnotations().isEmpty()))) {
			int selFound = 0;
			int noReadOnly = 0;
			Enumeration enumAnnotations = this.annotations.getAllAnnotations().elements();
			while (enumAnnotations.hasMoreElements()) {
				Annotation ann = ((Annotation) (enumAnnotations.nextElement()));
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
	 * Clears the zoom group and checks the item for the viewer's command flag; an unknown flag
	 * leaves no item checked. It also updates the Zoom In and Zoom Out limits.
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
			baseName = urlBook.substring(0, urlBook.lastIndexOf("/") + 1);
			HtmlRenderer aRenderer = new HtmlRenderer(new HtmlPanel(0, gc.getContainer()),
					imageURL.openConnection().getInputStream(), baseName);
			return aRenderer.renderImage();
		} else {
			return super.decodeToImage(imageURL, gc);
		}
	}

	/**
	 * Brightness limits are -127 and 128. At a limit the item that would pass it is disabled and
	 * the method returns; otherwise both items are enabled.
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
	 * Contrast limits are -127 and 128. At a limit the item that would pass it is disabled and the
	 * method returns; otherwise both items are enabled.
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
	 * Drops references, and disposes the parent frame and both dialogs, before the base finalize
	 * runs.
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

	/**
	 * Returns the notes URL as stored, which may be null.
	 */
	public final String getNotesURL() {
		return m_sNotes;
	}

	/**
	 * A null value is logged with an error code but still stored, so openNotes then does nothing.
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
	 * Opens image properties when the clicked item's command equals the localised Properties label
	 * and the controller's owner is null.
	 */
	public final void actionPerformed(ActionEvent event) {
		MenuItem m_MenuItem = (MenuItem) event.getSource();
		String propertiesstr = getMessage("DIALOG_Properties", "Properties");
		if ((m_MenuItem.getActionCommand().equalsIgnoreCase(propertiesstr))
				&& ((m_AnnotationController != null) && (m_AnnotationController.owner == null))) {
			viewImageProperties();
		}
	}

	/**
	 * Calls the page's thumbnailClicked function with the document id; errors are ignored.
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
	 * Calls the page's ToggleFocus function with "D"; keyPressed triggers it on Ctrl+M.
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
	 * Lets script pick a tool by number. 1 to 14 and 16 to 18 go to receiveAnnotation as that tool
	 * group. 0 returns 0, while 15, 19 and any other number return 1 without doing anything.
	 */
	public final int setAnnotationOperation(int annotationType) {
		if (annotationType == 0) {
			return 0;
		} else {
			switch (annotationType) {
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
				receiveAnnotation(new StyleEvent(this, annotationType, 1, null, 0, null));
				return 1;
			case 15:
			default:
				return 1;
			}
		}
	}

	/**
	 * Draws a zone from image coordinates: type 1 uses tool 6, type 2 tool 11. Corners are scaled
	 * to view pixels with rounding, so x1 = 300 at scale 0.5 becomes 150. A synthetic click at the
	 * first corner is set as the controller's event before finishDrawing. Returns 0 for another
	 * type, a negative corner or width, a height below 1, a missing controller or an exception,
	 * otherwise 1.
	 */
	public final int drawExtractZone(int type, int x1, int y1, int x2, int y2, int width, int height,
			boolean bMultiPage) {
		if ((type == 1) || (type == 2)) {
			;
		} else {
			return 0;
		}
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
					mouseX = (int) (((float) ((x1 * scaleFactorX))) + 0.5F);
					mouseY = (int) (((float) ((y1 * scaleFactorY))) + 0.5F);
					m_AnnotationController.addZone(annType, mouseX, mouseY,
							(int) (((float) ((x2 * scaleFactorX))) + 0.5F),
							(int) (((float) ((y2 * scaleFactorY))) + 0.5F), width, height, bMultiPage);

					MouseEvent mev = new MouseEvent(ImageViewer,
							1, 0L, 0, mouseX, mouseY, 1,
							false);
					ViewerEvent viewerEvent = new ViewerEvent(ImageViewer, mev, 1, null, 0, null, 0,
							new Dimension(2000, 2000), new Dimension(2000, 2000), m_ScrollPosition, scaleFactorX,
							scaleFactorY);
					// Maps viewer scale to image DPI over screen DPI. For example, scale 0.5,
					// image dpiY 200 and a 96 DPI screen give 0.5 * 200 / 96, about 1.04.
					float dpiconversionfactor = 0.0F;
					dpiconversionfactor = (float) (ImageViewer.getVerticalScale()
							* ((ImageRotator) BufferedImage).dpiY
							/ Toolkit.getDefaultToolkit().getScreenResolution());
					m_AnnotationController.setZoomScale(dpiconversionfactor);
					m_AnnotationController.setEvent(viewerEvent);
					// The view is refreshed before finishing only in pass-through mode, and again
					// afterwards in either mode.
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
	 * Reports a zone change to the page's extractZoneModified function with seven string arguments
	 * in parameter order; errors are ignored.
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
	 * Returns whatever removeZone returns, or 0 for a negative index, a missing controller or an
	 * exception. The view is refreshed only in pass-through mode.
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

    /**
     * Scrolls the viewer to an image rectangle. Each corner moves back by its offset in inches
     * times the image DPI: x1 = 600 with offsetX1 = 0.5 at 200 DPI gives 500. Mode 2 scrolls to
     * the first corner; mode 1 centres the rectangle. Returns 0 for another mode, negative input,
     * a corner outside the image or an exception.
     */
    public final int setRectDisplayPosition(int x1, int y1, int x2, int y2, int positionMode, float offsetX1,
            float offsetY1, float offsetX2, float offsetY2) {
        if (positionMode != 1 && positionMode != 2)
            return 0;
        if (x1 < 0 || y1 < 0 || x2 < 0 || y2 < 0)
            return 0;
        if (offsetX1 < 0.0F || offsetY1 < 0.0F || offsetX2 < 0.0F || offsetY2 < 0.0F)
            return 0;
        try {
            int dpiX = ((ImageRotator) (BufferedImage)).dpiX;
            int dpiY = ((ImageRotator) (BufferedImage)).dpiY;
            int scrollX = 0;
            int scrollY = 0;
            int viewX1 = 0;
            int viewY1 = 0;
            double horizontalScale = ImageViewer.getHorizontalScale();
            double verticalScale = ImageViewer.getVerticalScale();
            int imageX1 = x1 - (int) (dpiX * offsetX1 + 0.5F);
            int imageY1 = y1 - (int) (dpiY * offsetY1 + 0.5F);
            int imageX2 = x2 - (int) (dpiX * offsetX2 + 0.5F);
            int imageY2 = y2 - (int) (dpiY * offsetY2 + 0.5F);
            if (imageX1 < 0 || imageY1 < 0 || imageX1 > BufferedImage.size.width
                    || imageY1 > BufferedImage.size.height || imageX2 < 0
                    || imageY2 < 0 || imageX2 > BufferedImage.size.width
                    || imageY2 > BufferedImage.size.height)
                return 0;
            if (positionMode == 2) {
                scrollX = (int) ((float) (imageX1 * horizontalScale) + 0.5F);
                scrollY = (int) ((float) (imageY1 * verticalScale) + 0.5F);
            } else if (positionMode == 1) {
                viewX1 = (int) ((float) (imageX1 * horizontalScale) + 0.5F);
                viewY1 = (int) ((float) (imageY1 * verticalScale) + 0.5F);
                int viewX2 = (int) ((float) (imageX2 * horizontalScale) + 0.5F);
                int viewY2 = (int) ((float) (imageY2 * verticalScale) + 0.5F);
                // The margins use integer division before becoming floats. viewX1 200, viewX2 400
                // and a visible width of 600 give (600 - 201) / 2 = 199, so scrollX is 1.
                float marginX = (ImageViewer.getVisibleRect().width - (viewX2 - viewX1 + 1)) / 2;
                float marginY = (ImageViewer.getVisibleRect().height - (viewY2 - viewY1 + 1)) / 2;
                scrollX = (int) (viewX1 - marginX + 0.5F);
                scrollY = (int) (viewY1 - marginY + 0.5F);
            }
            ImageViewer.scrollTo(scrollX, scrollY);
            if (ImageViewer != null
                    && (ImageViewer instanceof ResizableSelectionView)
                    && ((ResizableSelectionView) ImageViewer).isPassThrough())
                ((ResizableSelectionView) ImageViewer).refreshView();
            return 1;
        } catch (Exception _ex) {
            return 0;
        }
    }

    /**
     * Returns the lens zoom that the window reports and also stores it; returns 0 when no lens
     * window exists yet.
     */
    public final int getZoomLensPercent() {
        int percentage = 0;
        if (m_ZoomWindow != null) {
            m_ZoomLensPercentage = m_ZoomWindow.getRequestedZoom();
            percentage = m_ZoomLensPercentage;
        }
        return percentage;
    }

    /**
     * Returns 1 when the lens panel is visible, otherwise 0; the panel must already exist.
     */
    public final int isZoomLensOpen() {
        int lensOpen = 0;
        if (m_ZoomLens.isVisible())
            lensOpen = 1;
        return lensOpen;
    }

    /**
     * Showing usernames needs a toolbar, and enters editing mode first if needed. Hiding them
     * leaves editing mode. Both paths toggle the toolbar item and set the controller flag; the
     * method always returns 1.
     */
    public final int showUsernamesWithAnnotations(boolean showUsernames) {
        if (showUsernames) {
            if (isToolBarPresent) {
                if (ImageViewer != null
                        && (ImageViewer instanceof ResizableSelectionView)
                        && !isEditAnnotationMode)
                    enableAnnotationEditing(true);
                m_ToolBar.toggleItem("showUsernameWithAnnotation");
                m_AnnotationController.setShowUsernames(showUsernames);
                if (ImageViewer != null
                        && (ImageViewer instanceof ResizableSelectionView))
                    ((ResizableSelectionView) ImageViewer).refreshView();
            }
        } else {
            m_ToolBar.toggleItem("showUsernameWithAnnotation");
            m_AnnotationController.setShowUsernames(showUsernames);
            if (ImageViewer != null
                    && (ImageViewer instanceof ResizableSelectionView)) {
                if (isEditAnnotationMode)
                    enableAnnotationEditing(false);
                ((ResizableSelectionView) ImageViewer).refreshView();
            }
        }
        return 1;
    }

    /**
     * Records the display state, sets the Display Annotation check mark and shows or hides
     * annotations in the controller. The menu bar and the controller must both exist.
     */
    protected final void displayAllAnnotations(boolean display) {
        if (display) {
            isAnnotationDisplayMode = true;
            m_MenuBarBean.setItemChecked("Display Annotation", true);
            m_AnnotationController.setAnnotationsVisible(true);
        } else {
            isAnnotationDisplayMode = false;
            m_MenuBarBean.setItemChecked("Display Annotation", false);
            m_AnnotationController.setAnnotationsVisible(false);
        }
    }

    /**
     * Opens a local document. It resets the image type, HTML and DPI state, and marks the call as
     * coming from openNewImage so that showPage skips recomputing ViewFlag. On failure the view
     * flag returns to its default and local mode is dropped; on success ImageURL becomes the file
     * path. An unsupported TIFF flag is reported once and cleared.
     */
    protected final int openNewImage(ResourceLoader resourceloader, int pagesInDoc,
            int visiblePage, boolean multiPage) {
        isImageOpened = false;
        BaseApplet.isImageGifJpeg = false;
        isDocHTML = false;
        callFromOpenNewImage = true;
        m_iXDPI = 0;
        m_iYDPI = 0;
        prepareComponentsForNewImage();
        isDocMultiPage = multiPage;
        PagesInDoc = pagesInDoc;
        if (showPage(visiblePage) == 0) {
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

    /**
     * Starts a new server document with an empty annotation manager, then opens it through the
     * base method. Unless m_iDynamicHideNShowToolBar is 5, toolbarMode 1 passes (true, true) to
     * showNHideToolBars, 2 passes (false, false), 3 (false, true) and 4 (true, false). Errors
     * during this setup are ignored.
     */
    public final int openNewImage(String newImageURL, String iniURL, int pagesInDoc, int visiblePage,
            boolean multiPage, int toolbarMode) {
        try {
            IniURL = iniURL;
            annotations = new AnnotationManager(null, m_Notes_Image,
                    m_isUTF8Encoding, m_URLImageStampFile, null);
            ((ResizableSelectionView) ImageViewer).setDocument(annotations);
            if (m_iDynamicHideNShowToolBar != 5) {
                if (toolbarMode == 1)
                    showNHideToolBars(true, true);
                if (toolbarMode == 2)
                    showNHideToolBars(false, false);
                if (toolbarMode == 3)
                    showNHideToolBars(false, true);
                if (toolbarMode == 4)
                    showNHideToolBars(true, false);
            }
        } catch (Exception _ex) {
        }
        return super.openNewImage(newImageURL, pagesInDoc, visiblePage, multiPage);
    }

    /**
     * Opens a hyperlink annotation's target in the "Hyperlink" window. An empty string does
     * nothing; a null or malformed value shows the not-found message.
     */
    public final void openHyperlink(String hyperlink) {
        try {
            if (hyperlink.equals(""))
                return;
            URL url = new URL(hyperlink);
            getAppletContext().showDocument(url, "Hyperlink");
        } catch (Exception _ex) {
            showMessage(getMessage("ERROR_urlofhyperlinkfilenotfound",
                    "URL of hyperlink not found"));
        }
    }

    /**
     * While a freehand annotation is active, any text change commits it, clears its dirty flag and
     * re-enables the freeHand button before the base handler runs.
     */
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

    /**
     * Cuts the selected annotation's rectangle from the image and encodes it, with the document's
     * compression when the format is 1 and with setting 1 otherwise. It then POSTs the bytes to
     * postURL. Returns the first line of the server reply, or null when the reply has at most two
     * characters, no connection was made, or any step fails. With no selection the exception is
     * printed and null is returned.
     */
    public final String getCroppedImage(String postURL) {
        URLConnection connection = null;
        try {
            if (m_AnnotationController == null
                    || m_AnnotationController.selectedAnnotation == null)
                throw new Exception("No Zone Selected");
            cutImage(
                    ((Annotation) m_AnnotationController.selectedAnnotation).x1,
                    ((Annotation) m_AnnotationController.selectedAnnotation).y1,
                    ((Annotation) m_AnnotationController.selectedAnnotation).x2,
                    ((Annotation) m_AnnotationController.selectedAnnotation).y2);
            ProducerSource imageSource = new ProducerSource(
                    m_ngBuffImage);
            Image image = Toolkit.getDefaultToolkit().createImage(
                    imageSource);
            ByteArrayOutputStream imageOut = new ByteArrayOutputStream();
            ImageSettings settings = null;
            switch (m_FileFormat) {
                case 1:
                {
                    settings = new ImageSettings(m_CompType);
                    // scaleFactor is static, so the value 2 stays set for every later ImageCodec
                    // write.
                    ImageCodec.scaleFactor = 2;
                    ImageCodec.writeImage(image, imageOut,
                            settings);
                    break;
                }

                default: {
                    settings = new ImageSettings(1);
                    ImageCodec.scaleFactor = 2;
                    ImageCodec.writeImage(image, imageOut,
                            settings);
                    break;
                }
            }

            byte imageBytes[] = imageOut.toByteArray();
            if (postURL != null) {
                connection = new URL(postURL).openConnection();
                connection.setAllowUserInteraction(true);
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                DataOutputStream dataOut = new DataOutputStream(
                        outputStream);
                dataOut.write(imageBytes, 0, imageBytes.length);
                dataOut.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();

        }
        InputStreamReader reader = null;
        char buffer[] = null;
        String reply = null;
        int length = 0;
        try {
            reader = new InputStreamReader(
                    connection.getInputStream());
            buffer = new char[102400];
            int value = 0;
            while ((value = reader.read()) != -1)
                buffer[length++] = (char) value;
            reader.close();
            // A reply is kept only when it is longer than two characters, and it is cut before the
            // character that precedes the first newline: "OK12\r\n" gives "OK12".
            if (length > 2) {
                reply = new String(buffer, 0, length);
                if ((value = reply.indexOf('\n')) != -1) {
                	value--;
                    reply = reply.substring(0, value);
                }
            }
            
        } catch (Exception exception) {

        }
        
        return reply;

    }

     /**
      * Returns the selected annotation's corners as "x1,y1,x2,y2", or an empty string when nothing
      * is selected.
      */
     public final String getCroppedImageDim() {
    	 String dimensions= "";
    	try
    	{
    		if (m_AnnotationController != null
    				&& m_AnnotationController.selectedAnnotation != null)
    		{
    			dimensions += "" + ((Annotation) m_AnnotationController.selectedAnnotation).x1;
    			dimensions += "," + ((Annotation) m_AnnotationController.selectedAnnotation).y1;
    			dimensions += "," + ((Annotation) m_AnnotationController.selectedAnnotation).x2;
    			dimensions += "," + ((Annotation) m_AnnotationController.selectedAnnotation).y2;
    		}
    	} catch (Exception exception) {
    			exception.printStackTrace();
    	}
    	return dimensions;
    }

    /**
     * Calls the page's SaveZone function with the current page number; errors are only printed.
     */
    public final void callJavaScriptSaveZone() {
        try {
            JSObject jsobject = JSObject.getWindow(this);
            Object args[] = new Object[1];
            args[0] = (new Integer(CurrentVisiblePage)).toString();
            jsobject.call("SaveZone", args);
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

    /**
     * Converts an image point to view pixels, so x = 100 at scale 1.5 becomes 150. The point is
     * sent to the controller as a synthetic click together with the stored scroll position.
     */
    public final void selectZone(int x, int y){
    	try {
    	if(m_AnnotationController == null){
    		return ;
    	}
    	double horizontalScale = ImageViewer.getHorizontalScale();
        double verticalScale = ImageViewer.getVerticalScale();
        MouseEvent mouseevent = new MouseEvent(ImageViewer, 1, 0L, 0,
                (int) ((float) (x * horizontalScale) + 0.5F),
                (int) ((float) (y * verticalScale) + 0.5F), 1, false);
    	ViewerEvent viewereventNew = new ViewerEvent(ImageViewer, mouseevent, 1,
                null, 0, null, 0, new Dimension(2000, 2000),
                new Dimension(2000, 2000), m_ScrollPosition, horizontalScale, verticalScale);
        m_AnnotationController.handleEvent(viewereventNew);
    	}
    	catch(Exception e ){
    		System.out.println("Error in selecting zone while drawing");
    	}  	
    }

    /**
     * Returns the last drawn zone as "x1,y1,x2,y2", an empty string when there is no controller,
     * and "Error" when reading the zone throws.
     */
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
    	} catch (Exception exception) {
    		sZoneDim = "Error";
    	}   
    	return sZoneDim;
    }

    /**
     * With isLastDrawnZone set, a clone of the last drawn zone replaces the current selection
     * before cropping, so that zone's rectangle is what gets sent.
     */
    public final String getCroppedImage(String postURL, boolean isLastDrawnZone) {
    	
    	if(!isLastDrawnZone){
    		return getCroppedImage(postURL);
    	}
		if (m_AnnotationController != null
				)
		{
			Annotation zone = m_AnnotationController.getLastDrawnZone();

			m_AnnotationController.selectedAnnotation = (TextRegion)zone.clone();

		}
    	return getCroppedImage(postURL);


    }

}
