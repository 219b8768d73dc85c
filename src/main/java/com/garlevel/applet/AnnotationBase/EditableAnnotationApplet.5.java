package com.garlevel.applet.AnnotationBase;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextListener;
import java.util.Vector;

import unnamed.AddGroupDialog;
import unnamed.AnnotationController;
import unnamed.AnnotationListener;
import unnamed.AnnotationToolBar;
import unnamed.ImageEventListener;
import unnamed.ImagePropertiesDialog;
import unnamed.MenuBarPanel2;
import unnamed.MenuListener;
import unnamed.RasterImage;
import unnamed.ResizableSelectionView;
import unnamed.ViewerEvent;
import unnamed.ViewerEvent2;
import unnamed.ViewerListener;
import unnamed.ZoomWindow2;

/**
 * Adds a menu bar, annotation toolbar, zoom lens and group handling to the base applet, routing
 * viewer and mouse events to the annotation controller.
 */
public class EditableAnnotationApplet extends AnnotationBaseApplet
        implements MenuListener,
        ImageEventListener,
        ActionListener,
        TextListener,
        ViewerListener,
        AnnotationListener
{

    protected MenuBarPanel2 m_MenuBarBean;

    protected AnnotationToolBar m_AnnotationToolBar;

    protected AnnotationController m_AnnotationController;

    protected AddGroupDialog m_AnnotGrpDlg;

    protected ImagePropertiesDialog m_ImgPropertyDialog;

    protected ZoomWindow2 m_ZoomWindow;
    protected Panel m_ZoomLens;


    public String m_sSaveAnnotation;
    protected String m_sSecureAnnotation;
    protected Vector m_AnnotationGpNames = new Vector();
    protected boolean isMenuBarPresent = true;

    protected boolean isEditAnnotationMode;

    private PopupMenu m_EditPropertiesMenu = new PopupMenu();

    /**
     * Updated on every UI event; read when the zoom lens is opened.
     */
    private Point m_ScrollPosition = new Point(0,0);

    /**
     * Records whether annotation editing was on when pass-through mode began, so it can be
     * restored later.
     */
    private boolean isAnnotModeBeforeTransforming;

    /**
     * Name of the group created or selected when no group is active.
     */
    protected String m_NewGroupName = "Default";
    protected String m_sImageStampBiggerThanImageMessage;

    /**
     * Set when annotations are disabled through enableOrDisableAnnotations; checked when leaving
     * transform mode.
     */
    private boolean m_bAnnotationDynamicallyDisabled = false;

public final void receiveViewer(ViewerEvent2 viewerEvent) {

        // A pending annotation is cancelled and the freehand tool re-enabled before the base class
        // handles the event.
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

        // Opening the zoom lens attaches the source and feeds it one built event, then shows the
        // lens and gives it focus.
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

                // The event is placed at the centre of the applet, e.g. an 800x600 applet gives
                // (400, 300).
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

    public final void receiveUI(ViewerEvent uiEvent) {

        if (uiEvent.getMouseState() == 1) {
            showStatus("");
        }

        // The latest scroll position is kept so the event built in receiveViewer starts the zoom
        // window at the current scroll offset.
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

                 int imacModifier = 0;
                 // On Apple JVMs these exact modifier values are treated like a popup trigger; any
                 // exception, such as a missing vendor property or mouse event, leaves it at 0.
                 try{
                    if(System.getProperty("java.vendor").indexOf("Apple") != -1) {
                        if(uiEvent.getMouseEvent().getModifiers() == 18 || uiEvent.getMouseEvent().getModifiers() == 10 || uiEvent.getMouseEvent().getModifiers() == 8)
                            imacModifier = 1;
                    }
                 }catch (Exception exp){
                    imacModifier = 0;
                 }

                    if (uiEvent.mouseEvent != null &&
                        uiEvent.mouseState == 2&&
						m_AnnotationController.drawing)
                    {
                        // While drawing, a state-2 event with modifiers equal to 4 is dropped
                        // before the controller sees it, with no repaint or undo update.
                        if (uiEvent.getMouseEvent().getModifiers() == 4)
                            return;
                    }
                    // The menu opens when nothing is selected or it is not already shown; the
                    // return keeps the gesture from reaching the controller.
                    if (uiEvent.mouseEvent != null && (uiEvent.mouseEvent.isPopupTrigger() || imacModifier != 0) &&
                         uiEvent.mouseState == 2 &&
                         (m_AnnotationController.selectedAnnotation == null || !m_AnnotationController.menuShown))

                    {
                        m_EditPropertiesMenu.getItem(0).setEnabled(false);
                        m_EditPropertiesMenu.getItem(1).setEnabled(false);
                        // Item 2 is enabled only when annotations have a current selection; item 4
                        // is not changed here.
                        m_EditPropertiesMenu.getItem(2).setEnabled(annotations.selection != null);
                        m_EditPropertiesMenu.getItem(3).setEnabled(false);
                        m_EditPropertiesMenu.getItem(5).setEnabled(true);
                        m_EditPropertiesMenu.getItem(6).setEnabled(false);
                        m_EditPropertiesMenu.show(ImageViewer,uiEvent.mouseEvent.getX(),uiEvent.mouseEvent.getY());
                            m_AnnotationController.menuShown = true;

                        return;
                    }

                    // calculate number of pixels per inch at the current zoom
                    float zoom = (float) ((ImageViewer.getVerticalScale()
                                           * ((RasterImage) BufferedImage).height)
                                          / Toolkit.getDefaultToolkit().
                                          getScreenResolution());
                    m_AnnotationController.setZoomScale(zoom);
                    m_AnnotationController.setImageSize(((RasterImage) BufferedImage).width,
                            ((RasterImage) BufferedImage).height);
					
                    m_AnnotationController.handleEvent(uiEvent);
                    // The flag is cleared before the message is shown so later events do not show
                    // it again.
                    if (m_AnnotationController.stampTooLarge) {
                        if(m_sImageStampBiggerThanImageMessage != null)
                        {
                            m_AnnotationController.stampTooLarge = false;
                            showMessage(getMessage("ERROR_imagestampbiggerthanimage", m_sImageStampBiggerThanImageMessage));
                        }
                    }

                    ((ImageViewer.getCanvas())).repaint();

                    // Undo, redo and edit items are refreshed after every event the controller
                    // handles.
                    setUndoEnabled(m_AnnotationController.canUndo());
                    setRedoEnabled(m_AnnotationController.canRedo());
                    setEditMenuItemsState();
                    return;
                }

                //  "select mode"
                if (uiEvent.mouseEvent.isPopupTrigger()) {

                    // In select mode a popup trigger clears the selected annotation before the
                    // menu shows.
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
                                           * ((RasterImage) BufferedImage).height)
                                          / Toolkit.getDefaultToolkit().
                                          getScreenResolution());
                    m_AnnotationController.setZoomScale(zoom);
                    m_AnnotationController.setImageSize(((RasterImage) BufferedImage).width,
                            ((RasterImage) BufferedImage).height);
                    m_AnnotationController.handleEvent(uiEvent);                    
             	}
            }
        }
    }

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
            // The event source must be a Choice; a text that matches none of the entries leaves
            // the menu bar unchanged.
            String strItem = ((Choice)ie.getSource()).getSelectedItem();
            // Matching ignores case, but the menu group always gets the fixed spelling shown here.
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

    public final void enableOrDisableAnnotations(boolean bEnable)
    {
        if(isToolBarPresent)
        {
            // The flag is recorded only when the toolbar is present, and setAnnotationMode reads
            // it when leaving transform mode.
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
                // Editing is switched off first if the viewer is not in pass-through, so drawing
                // cannot go on after annotations are disabled.
                if(!((ResizableSelectionView) ImageViewer).isPassThrough())
                    enableAnnotationEditing(false);

                m_MenuBarBean.disableItem("Enable Annotation");
                m_MenuBarBean.disableItem("Display Annotation");
            }
        }

        if(m_AnnotationToolBar!=null)
            m_AnnotationToolBar.setAllItemsEnabled(bEnable);

    }

public final void enableOrDisableTransform(boolean bEnable)
    {
        super.enableOrDisableTransform(bEnable);

        // The flag is set after the base class call has run.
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

                // Brightness and contrast items change only when those options are present, so
                // absent items are never enabled.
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
     * Returns 1 when the URL is stored and 0 for null, leaving the earlier value in place.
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
     * Returns 1 when the URL is stored and 0 for null, leaving the earlier value in place.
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

    protected final void setAnnotationMode() {

        // When isTransforming() is false, annotation editing and its menu and toolbar items are
        // switched off and the viewer is put in pass-through; the else branch restores them.
        if (!ImageViewer.isTransforming()) {

            if (isEditAnnotationMode)
            {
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

                // The remembered mode is cleared only for an untransformed view, so a rotated or
                // flipped view keeps the earlier value.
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
             // The restored state follows the last enableOrDisableAnnotations call, so a transform
             // cannot re-enable annotations that were disabled there.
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

            // Editing comes back only if it was on before and the view has no rotation or flip;
            // otherwise the flag stays set until such a state is reached.
            if (isAnnotModeBeforeTransforming && getRotation() == 0 && !getFlipVertical() && !getFlipHorizontal()) {
                enableAnnotationEditing(true);
                isAnnotModeBeforeTransforming = false;
            }
        }

        if (m_MenuBarBean != null)
            m_MenuBarBean.getComponents()[0].repaint();
    }

    protected final void enableOrDisableZoomMenu() {
        float numZoom = 0.0f;
        if (m_MenuBarBean != null) {
            numZoom = ImageViewer.getZoom();
            // The limits match the 25% to 200% range of the zoom list; e.g. 200 disables Zoom In
            // and 25 disables Zoom Out.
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
     * Returns 0 when there is no image or it is not ready yet, and 1 once the dialog is shown.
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

    protected final void checkIfGroupsPresent() {
        if (m_AnnotationController != null && annotations != null) {
            boolean isGroupPresent = false;
            String selectedGroupName;
            String groupName;
            String[] groupNames = annotations.getGroupNames();
            // Runs only when no group is active; the group named by m_NewGroupName is then created
            // if needed and selected.
            if (annotations.getActiveGroup() == null) {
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
                // Changes are committed and history cleared, so creating or selecting the group
                // cannot be undone.
                m_AnnotationController.commitChanges();
                setUndoEnabled(false);
                m_AnnotationController.clearHistory();
                setRedoEnabled(false);
            }
        }
    }

    protected final void addGroup() {
        m_AnnotGrpDlg.showGroupDialog(true, true);
        String selectedGroupName = m_AnnotGrpDlg.getGroupName();
        // A null name from the dialog means nothing is added.
        if (selectedGroupName != null) {
            boolean isGroupPresent = false;
            String groupName;
            String[] groupNames = annotations.getGroupNames();
            if (groupNames != null) {
                // Group names are compared case-insensitively and null entries are skipped, so
                // "Review" counts as a duplicate of an existing "review".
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
                // The name is read again from the dialog because the loop above lowercased
                // selectedGroupName, and the group must keep the case the user typed.
                selectedGroupName = m_AnnotGrpDlg.getGroupName();
                m_AnnotationController.createGroup(selectedGroupName);
                m_AnnotationGpNames.addElement(selectedGroupName);
                m_MenuBarBean.addToggleItem(selectedGroupName, "Select Group", selectedGroupName);
                m_MenuBarBean.updateGroupItem(selectedGroupName, "ANNOTATIONGROUPNAMES");
                m_MenuBarBean.selectGroupItem(selectedGroupName, "ANNOTATIONGROUPNAMES");
                m_AnnotGrpDlg.addGroup(selectedGroupName);
                // The commit and cleared history make the new group permanent, and the annotation
                // index restarts at 0.
                m_AnnotationController.commitChanges();
                setUndoEnabled(false);
                m_AnnotationController.clearHistory();
                setRedoEnabled(false);
                annotations.annotationIndex = 0;
                setEditMenuItemsState();
            }
            else
                showMessage(getMessage("ERROR_sorrythespecifiedgroupalreadyexists", "Sorry, the specified group already exists"));
        }
    }
  
}
