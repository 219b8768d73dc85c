package com.garlevel.applet.AnnotationBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.TextListener;
import java.util.Vector;
import unnamed.AnnotationConfig;
import unnamed.AnnotationToolBar;
import unnamed.ResizableSelectionView;
import unnamed.ThumbnailViewer;
import unnamed.AnnotationListener;
import unnamed.ImageEventListener;
import unnamed.ZoomWindow2;
import unnamed.ViewerListener;
import unnamed.MenuListener;
import unnamed.StyleEvent;
import unnamed.MenuBarPanel2;

/**
 * Applet that adds a menu bar, toolbars, a zoom lens and a thumbnail viewer around the base image
 * view, and passes annotation commands on to the base class.
 */
public class EditableAnnotationApplet extends AnnotationBaseApplet implements MenuListener, ImageEventListener, ActionListener, TextListener, ViewerListener, AnnotationListener
{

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
     * ZoomWindow to provide Zoom Lens functionality on the the image being
     * displayed in the Applet.
     *
     * @see ZoomWindow2
     */
    protected ZoomWindow2 m_ZoomWindow;

    /**
     * Panel in which ZoomWindow is added.
     */
    protected Panel m_ZoomLens;

    /**
     * Zooming percentage of Zoom Lens.
     */
    private int m_ZoomLensPercentage = 100;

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
     * Secure annotation setting; the secure annotation tool is left out when null.
     */
    protected String m_sSecureAnnotation;

    /**
     * Help file path.
     */
    protected String m_sHelpFile;

    /**
     * Annotations Toolbar properties file path.
     */
    protected String m_sAnnotToolBarPropertiesFile;

    /**
     * Menubar properties file path.
     */
    protected String m_sMenuBarPropertiesFile;

    /**
     * Alignment variable for the toolbar
     */
    protected int m_ToolbarAlignment;

    /**
     * Boolean to display menubar
     */
    protected boolean isMenuBarPresent = true;

    /**
     * Boolean to tell whether annotation editing is enabled or not.
     */
    protected boolean isAnnotationEditing;

    /**
     * Variable to keep current annotation type.
     */
    private int m_iAnnotationType;

    /**
     * Applet view mode.
     */
    public int m_iApplet_View_Mode;
    /**
     * View mode 1 shows the image with a thumbnail strip beside it; mode 2 shows only the
     * thumbnail viewer.
     */
    public int m_iCurrent_Applet_View_Mode;
    public int m_iSingleDoc_ThumbNail_View_Area=200;
    /**
     * global variable to access the ThumbnailViewer
     */
    protected ThumbnailViewer m_ThumbNailViewer;
    /**
     * Once true in view mode 1, prepareComponents builds a fresh ResizableSelectionView instead of
     * calling the base class, and skips rebuilding the menu bar.
     */
    protected boolean m_Is_Initialized=false;
    /**
     * Whether hyperlink annotation is provided; the hyperlink items are
     * left out when false.
     */
    private boolean m_isHyperlinkAnnotationProvided = false;

	/**
     * Method prepares Components to be displayed in the Applet.
     */
    public final void prepareComponents()
    {
        // Both the pending list and the applet's children are cleared so a repeated call does not
        // add components twice.
        ComponentVector.removeAllElements();

        removeAll();
    // && binds tighter than ||, so the base components are built either on the first pass in view
    // mode 1 or whenever m_iApplet_View_Mode is 0, whatever m_Is_Initialized holds.
    if(!m_Is_Initialized && m_iCurrent_Applet_View_Mode==1 || m_iApplet_View_Mode==0)
        super.prepareComponents();
    // Only a ResizableSelectionView supplies the overlay used for notes and can be made active for
    // editing below.
    if(m_Is_Initialized && m_iCurrent_Applet_View_Mode==1)
    {
    	ImageViewer = new ResizableSelectionView( false, DefaultViewFlag, DisplayPosition , m_VerticalScrollbarAlignment );
    	ImageViewer.commandFlag=iResizeOption;
		m_NotesPanel = ((ResizableSelectionView)ImageViewer).getOverlay();
		/* Canvas color */
			if( ViewerCanvasColor != null )
			{
				// A value of -1 from the parse means no usable colour, and the default background
				// is kept.
				int j = getIntegerValue( ViewerCanvasColor, -1);
				if( j != -1 )
					ImageViewer.setBackground( new Color( j ) );
			}
    	// ComponentVector holds pairs: a component, then its BorderLayout constraint string. Every
    	// add or remove must keep the pairs together, or later components get the wrong
    	// constraint.
    	ComponentVector.addElement(ImageViewer);
        ComponentVector.addElement("Center");
    }
     if( m_iCurrent_Applet_View_Mode==1 || m_iApplet_View_Mode==0 )
    {
        // The zoom lens panel is taken as the last control of the viewer, and the tooltip label as
        // the first control.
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
            Object Component = ComponentVector.elementAt(i);

            if (Component instanceof AnnotationToolBar)
            {
                ComponentVector.removeElement((AnnotationToolBar) Component);
                ComponentVector.removeElement("North");
            }
        }
        if (isMenuBarPresent)
        {
            // This list names the menu items to leave out, not to show. Each entry is added when
            // its feature is off or unset, for example "Help" when no help file is given.
            Vector MenuBarList = new Vector();

            // Without annotation editing the save, edit and annotate menus are left out.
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
            // Groups must exist before disableGroup("ANNOTATIONGROUP") below, and that group is
            // only created when annotation editing is on.
            prepareMenuBarGroups();
            m_MenuBarBean.addMenuListener(this);
            m_MenuBarPanel.add("North", m_MenuBarBean);

            // In editing mode the annotation items start disabled, and undo and redo stay off
            // until there is something to undo or redo.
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
            // When the shared toolbar is already initialized, the else branch reuses m_ToolBar, so
            // it must already have been built by an earlier call.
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
                // With transformations disallowed, brightness and contrast tools are dropped as
                // well, whatever their own options say.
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

                if(m_sSecureAnnotation == null)
                    AnnotationToolBarList.addElement("secureAnnotation");
                if( !m_isHyperlinkAnnotationProvided )
                    AnnotationToolBarList.addElement("hyperlink");
                // The annotation toolbar is built once and reused on later calls.
                if (m_AnnotationToolBar ==  null)
                    m_AnnotationToolBar = new AnnotationToolBar( m_sAnnotToolBarPropertiesFile , "AnnotationToolbar.properties" , AnnotationToolBarList , m_ToolbarAlignment , m_sInternationalPropertiesFile  );

                // Dynamic hide modes 2 and 4 start with the annotation toolbar hidden.
                if( m_iDynamicHideNShowToolBar == 2 || m_iDynamicHideNShowToolBar == 4 )
                    m_AnnotationToolBar.setVisible(false);

                Vector listVector = ImageViewer.getControls();
                m_AnnotationToolBar.setTooltip((Label) listVector.firstElement());
                // Alignment 4 is left and 2 is right: both get a vertical bar 33 pixels wide and
                // as tall as the applet. Any other value fills the panel's centre.
                if( (m_ToolbarAlignment == 4) || (m_ToolbarAlignment == 2) )
                {
                    m_AnnotationToolBar.setSize(33, getSize().height);
                    if(m_ToolbarAlignment == 2)
                        m_AnnotationToolBarPanel.add("East", m_AnnotationToolBar);
                    else
                    {
                        // In view mode 1 with left alignment, the thumbnail viewer takes the
                        // panel's west side, so the toolbar moves east within the panel.
                        if(m_iCurrent_Applet_View_Mode == 1)
                            m_AnnotationToolBarPanel.add("East", m_AnnotationToolBar);
                        else
                            m_AnnotationToolBarPanel.add("West", m_AnnotationToolBar);
                    }
                }
                else
                    m_AnnotationToolBarPanel.add("Center", m_AnnotationToolBar);
                m_AnnotationToolBar.addAnnotationListener((AnnotationListener)this);

                // This toggles rather than sets, so each call to prepareComponents with left
                // alignment flips the icon size again.
                if( m_ToolbarAlignment == 4 )
                    m_ToolBar.setLargeIcons( !m_ToolBar.isLargeIcons() );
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
                // Alignment 1 already sits south inside m_UpperPanel, so only the other alignments
                // add the panel to the applet, at west (4), east (2) or south (3).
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
        if((isAnnotationEditing) && (ImageViewer != null))
        {
            if(ImageViewer instanceof ResizableSelectionView)
                ((ResizableSelectionView)ImageViewer).setActive(true);
        }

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
                    // The toolbar is given the thumbnail area width, 200 unless changed.
                    m_ToolBar.setBoundary(m_iSingleDoc_ThumbNail_View_Area);
            	    m_ToolBar.setSecondaryTooltip(m_ThumbNailViewer.getStatusLabel());
            }
        }
 if(m_iCurrent_Applet_View_Mode == 2)
 {
	// Thumbnail-only mode discards everything prepared above, so only the thumbnail viewer is laid
	// out, centred.
	ComponentVector.removeAllElements();
 	if(m_ThumbNailViewer==null)
    {
        m_ThumbNailViewer=new ThumbnailViewer(m_iApplet_View_Mode,EditableAnnotationApplet.this);
    }
    ComponentVector.addElement(m_ThumbNailViewer);
    ComponentVector.addElement(new String("Center"));
 }
     // "Display Annotation" is checked again on every rebuild.
     if( isMenuBarPresent )
        m_MenuBarBean.setItemChecked("Display Annotation" , true );
    }

     /**
     * Method prepares disabling groups in the Menu bar.
     */
    protected final void prepareMenuBarGroups()
    {
        // Other code refers to these groups by these exact strings.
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

        // The annotation, undo and redo groups exist only when annotation editing is on.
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
        // Clears any earlier status text before each command.
        showStatus("");

        // Group 0 holds applet-level commands and groups 1 to 19 are annotation tools. Any other
        // group, or an unlisted command in group 0, is ignored.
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
                    // Command 5 turns annotation editing off and command 6 turns it on.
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
                // The group number is kept as the current annotation type before the event is
                // forwarded.
                m_iAnnotationType = event.group;
                generateAnnotationEvent(event);
            }
            return;
        }
    }
    
	
	
}
