package com.garlevel.applet.AnnotationBase;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.TextListener;
import java.io.IOException;
import netscape.security.PrivilegeManager;
import unnamed.AnnotationConfig;
import unnamed.AnnotationToolBar;
import unnamed.ResizableSelectionView;
import unnamed.BaseDialog;
import unnamed.ThumbnailViewer;
import unnamed.ViewerEvent;
import unnamed.AnnotationListener;
import unnamed.ImageEventListener;
import unnamed.MessageEvent;
import unnamed.TiffReader;
import unnamed.ZoomWindow2;
import unnamed.AnnotationController;
import unnamed.ResourceLoader;
import unnamed.GrowableInputStream;
import unnamed.ViewerListener;
import unnamed.MenuListener;
import unnamed.ViewerEvent2;
import unnamed.StyleEvent;
import unnamed.MenuBarPanel2;

// Menu handling of the applet: maps each menu label to its annotation style,
// toolbar state, zoom, rotation, file opening and group actions.
public class EditableAnnotationApplet extends AnnotationBaseApplet
        implements MenuListener, ImageEventListener, ActionListener, TextListener,
        ViewerListener, AnnotationListener {


    protected MenuBarPanel2 m_MenuBarBean;
    protected AnnotationToolBar m_AnnotationToolBar;
    protected AnnotationController m_AnnotationController;
    protected ZoomWindow2 m_ZoomWindow;
    protected Panel m_ZoomLens;
    protected Frame m_ParentFrame;
    private FileDialog m_FileDialog;
    protected TextArea m_FreeTextArea;

    /**
     * Gates whether the enable and display entries call displayAllAnnotations.
     */
    protected boolean isMenuBarPresent = true;
    protected boolean isAnnotationEditing;
    protected boolean isEditAnnotationMode;
    /**
     * This is never changed here, so the zoom window always receives (0,0).
     */
    private Point m_ScrollPosition = new Point(0,0);

    /**
     * The type from the last style event built by a menu action.
     */
    private int m_iAnnotationType;
    protected ThumbnailViewer m_ThumbNailViewer;
    private boolean isAnnotationDisplayMode = true;
    /**
     * True only from choosing Free Hand in the menu until another tool entry is chosen.
     */
    private boolean m_bMenuFreeHandSelected = false;


    /////////////////////////////////////////////////////////////////
    //                                                             //
    //               MENU LISTENER                                 //
    //                                                             //
    /////////////////////////////////////////////////////////////////
    public final void menuItemPressed(MessageEvent theMessage) {
        // Runs for every menu item, null or not. It cancels any pending shape and drawing, then
        // re-enables the freeHand tool so no half-drawn state survives a menu action.
        if(m_AnnotationController != null &&
                m_AnnotationController.pendingShape != null) {
            m_AnnotationController.cancelPending();
            if (m_AnnotationController.drawingInProgress) {
                m_AnnotationController.drawingInProgress = false;
            }
            m_AnnotationToolBar.setItemEnabled("freeHand", true);
        }
        // The status is cleared before the null check, so even a null message clears it.
        showStatus("");
        if (theMessage == null) {
            return;
        }
        StyleEvent styleEvent = null;
        Object frameObject = null;
        // The open free-text edit is committed before dispatching. Every menu action below
        // therefore runs after that commit.
        if (ImageViewer != null
                && ImageViewer instanceof ResizableSelectionView
                && isAnnotationEditing && m_FreeTextArea.isVisible()
                && m_AnnotationController != null) {
            m_AnnotationController.commitText();
        }
        if (theMessage.getMessage().equals("About Software")) {
            showHelpFile();
        } else if (theMessage.getMessage().equals("Solid")) {

            // m_bMenuFreeHandSelected is set only by "Free Hand". Every other tool entry clears it
            // and re-enables the freeHand item that the Free Hand entry disabled.
            if (m_bMenuFreeHandSelected) {
                m_AnnotationToolBar.setItemEnabled("freeHand", true);
                m_bMenuFreeHandSelected = false;
            }
            if (m_AnnotationToolBar != null) {
                m_AnnotationToolBar.setAllItemsEnabled(true);
                m_AnnotationToolBar.setItemEnabled("solidLine", false);
            }
            // Type codes used by the tool entries: lines 1 and 2, arrows 3 to 5, rectangles 6 and
            // 7, ellipses 8 and 9, text 10, highlight 11, wipe-out 12, sticky note 13, text stamp
            // 14, image stamp 15, note 16, free hand 17, hyperlink 18, signature 19. Every tool
            // entry enables all items and then disables only its own.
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
            // The flag is set so that the next tool chosen re-enables freeHand.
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
            // Undo leaves undo enabled only while history remains, and always enables redo
            // afterwards.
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
            // Undo All empties the history, so undo is disabled unconditionally.
            if (isEditAnnotationMode && m_AnnotationController.canUndo()) {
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
            // Redo mirrors Undo: redo stays enabled only while redo history remains, and undo is
            // always re-enabled.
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
            // Cut, Copy and Delete need a non-empty selection, and Paste needs a clipboard. Each
            // passes 0 and an action code (Cut 14, Copy 15, Paste 16, Delete 17), then re-reads
            // the undo state from the controller.
            if (isEditAnnotationMode && annotations.selectedCount != 0) {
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
            if (isEditAnnotationMode && annotations.selectedCount != 0) {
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

            // The selection region is the whole image, taken from the image size.
            if (isEditAnnotationMode) {
                m_AnnotationController.selectAll(BufferedImage.size.width,
                        BufferedImage.size.height);
            }

        } else if (theMessage.getMessage().equals("Delete")) {
            if (isEditAnnotationMode
                    && (annotations.selectedCount != 0)) {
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
            // A result of 0 from viewImageProperties is reported as properties not set.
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
            // Enable toggles editing. Turning it on also shows all annotations, but only when a
            // menu bar is present.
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
            // Hiding annotations also leaves edit mode, so editing is never left on while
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
            receiveViewer(new ViewerEvent2(theMessage.getSource(),
                    16384L));
        } else if (theMessage.getMessage().equals("Zoom Out")) {
            receiveViewer(new ViewerEvent2(theMessage.getSource(),
                    32768L));
        } else if (theMessage.getMessage().equals("Zoom Window")) {
            // The zoom window is set up only while the lens is hidden, so repeated requests do not
            // re-centre it. Orientation, clip and annotation source are set before handleState so
            // the first view uses them.
            if (!m_ZoomLens.isVisible()) {
                m_ZoomWindow.setOrientation(ImageViewer.getRotationFlags());
                m_ZoomWindow.setClip(BufferedImage);

                if (ImageViewer instanceof ResizableSelectionView
                        && annotations != null) {
                    m_ZoomWindow.attachSource(annotations);
                }
                // The synthetic press is placed at the applet centre. For example, a 800x600
                // applet gives x 400 and y 300.
                Dimension dmn = getSize();

                // setting the zoom region same as the center
                MouseEvent v = new MouseEvent(ImageViewer, 1, 0,// when
                        0, // modifier
                        dmn.width / 2, // x-coord
                        dmn.height / 2, // y-coord
                        1, // clickCount
                        false); // popupTrigger

                // Clip and canvas sizes are fixed at 2000x2000, and the scroll position stays
                // (0,0) because this class never changes it.
                ViewerEvent vev = new ViewerEvent(ImageViewer,
                        v, // sourceEvent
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

                m_ZoomWindow.handleState(vev);

                m_ZoomLens.setVisible(true);
                m_ZoomWindow.setVisible(true);

                // Focus is requested only after the lens is made visible; AWT does not give focus
                // to a hidden component.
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
            // The zoom arguments are codes, not percentages. Each entry passes a distinct power of
            // two, for example 25% passes 1, 100% passes 8 and 125% passes 524288, so the scale
            // cannot be derived from the label.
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
            m_CustomZoomDlg.setCustomZoom(ImageViewer.getZoom());
            m_CustomZoomDlg.setVisible(true);

            // The static confirmed flag is read as soon as setVisible returns, so this relies on
            // the dialog blocking until it is closed. The factor is stored in AnnotationConfig
            // before zoom(4194304), so that call can read it.
            if (BaseDialog.confirmed == true) {
                AnnotationConfig.customZoomFactor = (float) m_CustomZoomDlg.getCustomZoom();
                zoom(4194304);
            }
            // The choice box and zoom menu are resynced whether the dialog was accepted or
            // cancelled.
            setChoiceValue();
            selectZoomMenu();
        } else if (theMessage.getMessage().equals("Rotate Left")) {
            // Angles are in degrees, with left passed as -90.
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
            // PrivilegeManager is only present on some browser VMs. Catching Throwable also covers
            // the class being absent at run time, so the open still goes ahead where the privilege
            // call cannot run.
            if (System.getProperty("java.vendor").indexOf("Netscape") != -1
                    || System.getProperty("java.vendor").indexOf("Sun") != -1) {
                try {
                    PrivilegeManager.enablePrivilege("UniversalFileAccess");
                } catch (Throwable th) {
                }
            }
            // Close Current Buffer first if any.
            if (m_InputStreamSource != null) {
                try {
                    m_InputStreamSource.getBuffer().close();
                } catch (IOException ex) {
                    m_InputStreamSource = null;
                }
            }
            // The file dialog is created on first use and reused afterwards.
            if (m_FileDialog == null) {
                m_FileDialog = new FileDialog(m_ParentFrame,
                        getMessage("DIALOG_OpenFile", "Open File"),
                        FileDialog.LOAD);
            }
            m_FileDialog.setVisible(true);
            // A cancelled dialog returns a null file, and nothing is opened.
            if (m_FileDialog.getDirectory() != null
                    && m_FileDialog.getFile() != null) {
                String name = new StringBuffer(String.valueOf(m_FileDialog.getDirectory())).append(m_FileDialog.getFile()).toString();
                GrowableInputStream inputStream = null;
                // fileFormat starts at 1, the format whose pages are counted with TiffReader
                // below.
                int fileFormat = 1;
                try {
                    m_InputStreamSource = new ResourceLoader(name);
                    inputStream = m_InputStreamSource.getBuffer();

                    // Any path containing ".htm", in any letter case, is refused, which includes
                    // ".html".
                    if (m_InputStreamSource.getPath().toLowerCase().indexOf(".htm") != -1) {
                        boolean bOpenHTMFromLocalFileSystem = true;
                        if (bOpenHTMFromLocalFileSystem) {
                            showMessage(getMessage("ERROR_cannotopenhtmlfilefromlocalmachine", "Cannot open HTML file from local machine"));
                            return;
                        }
                    }

                    // A result of 0 from getFileFormat means the format is not recognised, and the
                    // open stops.
                    fileFormat = getFileFormat(inputStream);
                    if (fileFormat == 0) {
                        showMessage(getMessage("ERROR_invalidfileformat", "Invalid File Format"));
                        return;
                    }
                } catch (Exception fileNotFoundException) {
                    showMessage(getMessage("ERROR_fileDoesNotExist", "File Does Not Exist"));
                }
                int pageCount = 1;
                boolean isMultiPage = false;
                isOpenLocalFile = true;
                // If counting fails, pageCount stays 1 and the file opens as a single page.
                try {
                    if (fileFormat == 1) {
                        pageCount = TiffReader.countImages(inputStream);
                    }
                } catch (Exception e) {
                }
                // The file is marked multi-page only when it has more than one page, and always
                // opens at page 1.
                if (pageCount > 1) {
                    isMultiPage = true;
                }
                openNewImage(m_InputStreamSource, pageCount, 1, isMultiPage);
            }
        } else if (isEditAnnotationMode
                && (m_MenuBarBean.isItemInGroup(theMessage.getMessage(), "ANNOTATIONGROUPNAMES") ||
                    m_MenuBarBean.isItemInGroup("* " + theMessage.getMessage(), "ANNOTATIONGROUPNAMES") && m_AnnotationController != null
                    )) {
            // A prefixed group label has its first two characters, "* ", removed before the
            // lookup.
            if (theMessage.getMessage().startsWith("*")) {
                m_AnnotationController.selectGroup(theMessage.getMessage().substring(2));
            } else {
                m_AnnotationController.selectGroup(theMessage.getMessage());
            }
            // Applying a group clears both undo and redo and resets the selection count, so no
            // earlier history can be replayed over it.
            m_AnnotationController.applyGroup();
            setUndoEnabled(false);
            m_AnnotationController.clearGroupState();
            setRedoEnabled(false);
            annotations.selectedCount = 0;
            setEditMenuItemsState();
        }

        // The type is recorded only when a style event was built. Cut, Copy, Paste and Delete also
        // build one, so they update it too; other entries keep the previous type.
        if (styleEvent != null) {
            m_iAnnotationType = styleEvent.annotationType;
        }
        // The lens orientation is refreshed after every action, so rotations and flips carry over
        // to an open zoom window.
        if (m_ZoomLens != null && m_ZoomLens.isVisible()) {
            m_ZoomWindow.setOrientation(ImageViewer.getRotationFlags());
        }
    }

}
