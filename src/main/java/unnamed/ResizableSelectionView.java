/*
 * Displays a page through the PageViewer base and switches user input between two modes with the
 * passThrough flag. When passThrough is true, most mouse and key input goes to the base viewer and
 * only some button events are reported through fireUiEvent. When it is false, presses, releases,
 * moves, drags, keys, focus changes and scrolling are all forwarded through fireUiEvent, and the
 * cursor is taken from the AnnotationManager. layoutTiles sizes the canvas for the current
 * rotation bits, has the AnnotationManager lay out its items, scrolls, and starts a new render
 * thread. mouseMoved finds a resize handle on the last panel in controls and records it in
 * onHandle and handleCursor, which mouseDragged then uses to resize that panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class ResizableSelectionView extends PageViewer {

    /**
     * Annotation manager for the page. It shadows the base class field of the same name, so every
     * super.document in this class means the base viewer's page, not this manager.
     */
    AnnotationManager document = null;

    /**
     * True routes input mainly to the base viewer. False forwards it through fireUiEvent and
     * applies document.currentCursor, so document must be non-null whenever this is false.
     */
    boolean passThrough = true;


    /**
     * Only stored by setActive; nothing in this class reads it.
     */
    boolean active = false;

    private PopupMenu popupMenu;

    private Panel overlay;
    /**
     * Set by mouseMoved when the pointer is over a resize handle of the last control panel. While
     * it is true, mouseDragged resizes that panel and skips all other drag handling.
     */
    protected boolean onHandle;
    /**
     * Cursor type constant of the handle found by mouseVoved, such as Cursor.SE_RESIZE_CURSOR.
     * mouseDragged switches on it to decide which edges move.
     */
    protected int handleCursor;

    /**
     * One-shot flag: when true, mouseClicked clears it and ignores that click.
     */
    public boolean suppressClick = false;


    /**
     * The overlay panel has a null layout and starts hidden. Nothing in this class shows it again.
     */
    public ResizableSelectionView(boolean hasScrollbars, long defaultRequestFlags, Point defaultPos, String scrollbarSide) {
        super(hasScrollbars, defaultRequestFlags, defaultPos, scrollbarSide);
        overlay = new Panel(null);
        this.add("Center", overlay);
        overlay.setVisible(false);

        // Stores the side string that initComponents reads when it places the vertical scrollbar.
        this.scrollbarSide = scrollbarSide;
    }


    public final Panel getOverlay() {
        return overlay;
    }

    /**
     * Adds the canvas, the scroll panel and the scrollbars, and registers this view as the
     * canvas's key, mouse and mouse-motion listener.
     */
    final protected void initComponents() {
        panelSize = getSize();
        // A zero or negative size is likely before the first layout. The last good size is reused
        // then, and lastSize is only updated from a size that is positive in both directions.
        if (panelSize.width > 0 && panelSize.height > 0) {
            lastSize = panelSize;
        } else {
            panelSize = lastSize;
        }

        // The tile is a square as large as the larger panel side. An 800x600 panel gives 800, and
        // 500 is used when both sides are zero.
        tileSize = panelSize.width > panelSize.height ? panelSize.width : panelSize.height;
        if (tileSize <= 0) {
            tileSize = 500;
        }

        canvas = new ImageCanvas3(tracker, panelSize.width, panelSize.height, this);
        scrollPanel.setSize(panelSize.width, 15);
        this.add("Center", canvas);

        this.add("South", scrollPanel);

        canvas.addKeyListener(this);
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);

        initialized = true;

        scrollPanel.add("Center", horizontalScrollbar);

        // The comparison ignores case, so "west" or "WEST" selects the left side. Any other value
        // puts the scrollbar on the right.
        if (scrollbarSide.equalsIgnoreCase("West")) {
            scrollPanel.add("West", cornerCanvas);
            this.add("West", verticalScrollbar);
        } else {
            scrollPanel.add("East", cornerCanvas);
            this.add("East", verticalScrollbar);
        }

    }


    /**
     * The annotation manager is stored before the page is loaded, so it is already set if the load
     * reaches layoutTiles or paintSelection, which both read it.
     */
    public final void openDocument(ImageRotator doc, AnnotationManager document, long defaultRequestFlags, Point defaultPos) {
        this.document = document;
        super.loadDocument(doc, defaultRequestFlags, defaultPos);
    }

    /**
     * Rebuilds the page layout. It stops rendering, records the view state, sizes the canvas from
     * the rotation bits, lets the annotation manager lay out, positions the scrollbars and scroll,
     * allocates the offscreen tile, and starts a new render thread.
     */
    final protected void layoutTiles(int canvasWidth, int canvasHeight, boolean updateVerticalMax) {
        if (renderThread != null) {
            endRenderThread();
        }
        reset();

        // Records the rotation, zoom and zoom mode this layout was built with.
        savedRotationFlags = rotationFlags;
        savedZoom = zoomFactor;
        savedZoomMode = zoomMode;

        pageSize.width = canvasWidth;
        pageSize.height = canvasHeight;

        canvas.active = true;

        // Set before the rotation branches below swap pageSize, so the maximum always comes from
        // the unswapped canvasHeight.
        if (updateVerticalMax) {
            setVerticalMaximum(pageSize.height);
        }

        // The bits are tested in the order 1, 2, 4, 8, and only the first set bit counts. If none
        // is set, tiles and canvas.busy are not reassigned here.
        if ((rotationFlags & 1) != 0) {
            this.tiles = buildTilesDefault();
            // canvas.busy decides below whether the annotation manager gets laid out. For bit 1 it
            // is true only when the page is neither mirrored nor flipped. When the manager is null
            // it is left unchanged.
            if (document != null) {
                if (!super.document.mirrored && !super.document.flipped)
                    canvas.busy = true;
                else
                    canvas.busy = false;
            }

        } else if ((rotationFlags & 2) != 0) {
            this.tiles = buildTilesMirroredX();
            if (document != null) {
                // For bit 2, busy is true only when the page is both mirrored and flipped.
                if (super.document.mirrored && super.document.flipped)
                    canvas.busy = true;
                else
                    canvas.busy = false;
            }

        } else if ((rotationFlags & 4) != 0) {
            // Bits 4 and 8 always clear busy, so annotations are not laid out for these
            // orientations.
            canvas.busy = false;
            //mirrored rotation: swap width and height!!
            pageSize.width = canvasHeight;
            pageSize.height = canvasWidth;

            this.tiles = buildTilesMirroredY();
        } else if ((rotationFlags & 8) != 0) {
            canvas.busy = false;
            //mirrored rotation: swap width and height!!
            pageSize.width = canvasHeight;
            pageSize.height = canvasWidth;

            tiles = buildTilesMirroredXY();
        }

        canvas.setSize(pageSize.width, pageSize.height);

        // The thread list is created once and then emptied on later layouts, not replaced.
        if (renderThreads == null) {
            renderThreads = new Vector<Thread>();
        } else {
            renderThreads.removeAllElements();
        }


        canvas.clearClip(0, 0);

        // Ratio of the displayed page height to the page's height at screen resolution. For
        // example, a 1100-pixel-high page whose source is 2200 units at 200 dpi on a 96 dpi screen
        // gives 1100*200/(2200*96), about 1.04.
        float factor = (float) pageSize.height * ((ImageRotator) super.document).dpiY / (super.document.size.height * Toolkit.getDefaultToolkit().getScreenResolution());

        // The manager receives the x and y scale from source size to page size, the page size, the
        // factor above, and the source size.
        if (document != null && canvas.busy)
            document.layoutAnnotations(pageSize.width / (double) super.document.size.width, pageSize.height / (double) super.document.size.height,
                    pageSize.width, pageSize.height, factor, super.document.size.width, super.document.size.height);

        canvas.setClipSize(0, 0);

        layoutScrollbars();

        //posizione iniziale della scollbar
        if (!autoFit && needsInitialScroll && !resizing) {
            if (hasTargetScroll) {
                scrollTo(targetScroll.x, targetScroll.y);
            } else {
                scrollTo(defaultScroll.x, defaultScroll.y);
            }

            needsInitialScroll = false;
        } else {
            scrollTo(canvas.offsetX, ((ImageCanvas) canvas).offsetY);
        }

        // If the square offscreen tile cannot be created, the canvas is marked inactive instead of
        // the error being passed on.
        try {
            ((ImageCanvas3) canvas).offscreen = canvas.createImage(this.tileSize, this.tileSize);
            canvas.active = true;
        } catch (Exception ex) {
            canvas.active = false;
        }


        // Any previous render thread is let end before a new one starts (endRenderThread).
        if (renderThread != null) {
            endRenderThread();
            renderThread = null;
        }
        // Runs this view's run method at maximum thread priority. Each layout replaces the
        // previous render thread.
        renderThread = new Thread(this);
        renderThread.setPriority(Thread.MAX_PRIORITY);
        renderThread.start();
    }

    /**
     * Drops the annotation manager reference before the base class cleanup.
     */
    public final void finalize() {
        document = null;
        super.finalize();
    }


    /**
     * Paints the annotations at the current page scale. It does nothing when the page size is
     * unknown, and draws only when a manager is set.
     */
    final protected void paintSelection(Graphics g) {
        if (super.document.size != null) {

            // Same ratio as the factor in layoutTiles: page height times dpiY over source height
            // times screen dpi.
            float fScale = (float) pageSize.height * super.document.dpiY / (super.document.size.height * Toolkit.getDefaultToolkit().getScreenResolution());

            if (document != null)
                document.paintAnnotations(g, pageSize.width / (double) super.document.size.width, pageSize.height / (double) super.document.size.height, pageSize.width, pageSize.height, fScale);

        }
    }

    /**
     * Re-lays out the view at the panel's current size by reopening the same page and manager with
     * the stored target flags and point.
     */
    public final void refreshView() {
        try {
            // A failing reset is reported as a download in progress, and the refresh still goes
            // on.
            reset();
        } catch (Exception ex) {
            notifyDownloadInProgress();
        }

        // With resizing set, layoutTiles keeps the current scroll offsets instead of doing the
        // initial scroll.
        resizing = true;

        panelSize = this.getSize();

        angleLocked = true;

        // Same tile rule as initComponents: the larger side, or 500 when that is not positive.
        tileSize = panelSize.width > panelSize.height ? panelSize.width : panelSize.height;
        if (tileSize <= 0) {
            tileSize = 500;
        }

        canvas.setPageSize(panelSize.width, panelSize.height);

        openDocument(super.document, document, targetFlags, targetPoint);
    }

    public final void setDocument(AnnotationManager document) {
        this.document = document;
    }


    public final ImageCanvas3 getCanvas2() {
        return (ImageCanvas3) canvas;
    }

    /**
     * Switching to pass-through sets the manager's annotationCount to zero, so paintShapes then
     * draws no annotation handles. A manager must be set when true is passed.
     */
    public final void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;

        if (passThrough) document.annotationCount = 0;
    }

    public final boolean isPassThrough() {
        return passThrough;
    }

    // MouseListener interface
    public final void mousePressed(MouseEvent mouseevent) {
        // The base handling, focus request and clearing of the error message happen before the
        // bounds check, so they happen even for presses outside the page.
        super.mousePressed(mouseevent);

        mouseevent.getComponent().requestFocus();
        notifyErrorMessage("");

        // Adding the scroll position turns the canvas point into page coordinates. A press exactly
        // on the right or bottom edge still counts, because only values beyond the width or height
        // are rejected.
        int x = mouseevent.getX() + getScrollPosition().x;
        int y = mouseevent.getY() + getScrollPosition().y;

        if (x < 0 || x > pageSize.width || y < 0 || y > pageSize.height) return;

        if (!passThrough) {
            fireUiEvent(this, mouseevent, 1, null, 0, null, 0,
                    pageSize, new Dimension(this.getVisibleRect().width, this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
            canvas.setCursor(document.currentCursor);

        } else {
            // In pass-through mode only primary presses are reported. The modifier tests compare
            // for equality, so a middle or right press held together with another modifier key
            // does not match these masks and is still reported.
            if (!mouseevent.isPopupTrigger() &&
                    mouseevent.getModifiers() != java.awt.event.InputEvent.BUTTON2_MASK &&
                    mouseevent.getModifiers() != java.awt.event.InputEvent.BUTTON3_MASK) {
                fireUiEvent(this, mouseevent, 1, null, -10, null, 0,
                        pageSize, new Dimension(this.getVisibleRect().width, this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
            }
        }
        canvas.repaint();
    }

    // MouseListener interface
    public final void mouseClicked(MouseEvent mouseevent) {
        // A suppressed click is swallowed once and the flag is reset, so the next click is handled
        // normally.
        if (suppressClick) {
            suppressClick = false;
            return;
        }

        // Clicks are reported only in pass-through mode, and only for the primary button. In the
        // other mode clicks are ignored here.
        if (passThrough) {

            if (!mouseevent.isPopupTrigger() &&
                    mouseevent.getModifiers() != java.awt.event.InputEvent.BUTTON2_MASK &&
                    mouseevent.getModifiers() != java.awt.event.InputEvent.BUTTON3_MASK) {
                fireUiEvent(this, mouseevent, 3, null, -10, null, 0,
                        pageSize, new Dimension(this.getVisibleRect().width, this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
            }

            canvas.repaint();


        }
    }

    // MouseMotionListener interface
    public final void mouseMoved(MouseEvent mouseevent) {
        // An empty controls vector makes lastElement throw; the catch then reports it and drops the
        // whole move, so no cursor change and no event.
        try {
            //gestione dei cursori dell'overlay
            if (((Panel) controls.lastElement()).isVisible()) {

                // Resize handles are checked only while the last control panel is visible. An
                // empty controls list throws here, and the catch below prints it.
                onHandle = false;
                Rectangle oRect = ((Panel) controls.lastElement()).getBounds();
                Point oPoint = new Point(mouseevent.getX(), mouseevent.getY());

                // The loop runs exactly once, so each break stops at the first matching handle.
                // Corners are tested first: NW, SW, SE, NE, then the W, E, N and S edges.
                for (int i = 0; i < 1; i++) {
                    // Each corner zone is 5x5 pixels centred on the corner. For a panel at x=100,
                    // it spans x 98 to 102.
                    if ((new Rectangle(oRect.x - 2, oRect.y - 2, 5, 5)).contains(oPoint)) {
                        currentCursor = new Cursor(Cursor.NW_RESIZE_CURSOR);
                        canvas.setCursor(currentCursor);
                        onHandle = true;
                        break;
                    }

                    if ((new Rectangle(oRect.x - 2, oRect.y + oRect.height - 2, 5, 5)).contains(oPoint)) {
                        currentCursor = new Cursor(Cursor.SW_RESIZE_CURSOR);
                        canvas.setCursor(currentCursor);
                        onHandle = true;
                        break;
                    }

                    if ((new Rectangle(oRect.x + oRect.width - 2, oRect.y + oRect.height - 2, 5, 5)).contains(oPoint)) {
                        currentCursor = new Cursor(Cursor.SE_RESIZE_CURSOR);
                        canvas.setCursor(currentCursor);
                        onHandle = true;
                        break;
                    }

                    if ((new Rectangle(oRect.x + oRect.width - 2, oRect.y - 2, 5, 5)).contains(oPoint)) {
                        currentCursor = new Cursor(Cursor.NE_RESIZE_CURSOR);
                        canvas.setCursor(currentCursor);
                        onHandle = true;
                        break;
                    }

                    // Edge zones are 5 pixels thick and start 2 pixels in from each corner, so
                    // they do not overlap the corner zones.
                    if ((new Rectangle(oRect.x - 2, oRect.y + 2, 5, oRect.height - 4)).contains(oPoint)) {
                        currentCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
                        canvas.setCursor(currentCursor);
                        onHandle = true;
                        break;
                    }

                    if ((new Rectangle(oRect.x + oRect.width - 2, oRect.y + 2, 5, oRect.height - 4)).contains(oPoint)) {
                        currentCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
                        canvas.setCursor(currentCursor);
                        onHandle = true;
                        break;
                    }

                    if ((new Rectangle(oRect.x + 2, oRect.y - 2, oRect.width - 4, 5)).contains(oPoint)) {
                        currentCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
                        canvas.setCursor(currentCursor);
                        onHandle = true;
                        break;
                    }

                    if ((new Rectangle(oRect.x + 2, oRect.y + oRect.height - 2, oRect.width - 4, 5)).contains(oPoint)) {
                        currentCursor = new Cursor(Cursor.S_RESIZE_CURSOR);
                        canvas.setCursor(currentCursor);
                        onHandle = true;
                        break;
                    }
                }

                // The handle type is kept for mouseDragged. The method then returns, so hovering
                // over a handle fires no move event and leaves the base viewer untouched.
                if (onHandle) {
                    handleCursor = currentCursor.getType();
                    return;
                }
            }


            // Move events are sent with code 5 in both modes. Pass-through also lets the base
            // viewer handle the move first.
            if (passThrough) {
                super.mouseMoved(mouseevent);
                fireUiEvent(this, mouseevent, 5, null, -10, null,
                        0, pageSize, new Dimension(this.getVisibleRect().width, this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
            } else {
                fireUiEvent(this, mouseevent, 5, null, 0, null,
                        0, pageSize, new Dimension(this.getVisibleRect().width, this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
                canvas.setCursor(document.currentCursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void mouseEntered(MouseEvent mouseevent) {
        // Entering the view in pass-through mode clears any remembered handle, so a drag does not
        // resize until mouseMoved finds a handle again.
        if (passThrough) {
            onHandle = false;
            canvas.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
        } else canvas.setCursor(document.currentCursor);
    }

    /**
     * While a handle is held, resizes the last control panel by the moved edges and keeps each
     * side at least 50 pixels. The drag is then finished and nothing else receives it.
     */
    public final void mouseDragged(MouseEvent mouseevent) {
        if (onHandle) {
            Rectangle oRect = ((Panel) controls.lastElement()).getBounds();

            switch (handleCursor) {
                case Cursor.S_RESIZE_CURSOR:
                    // Bottom edge: height follows the pointer. With y=100, a pointer at 200 gives
                    // height 100, and a pointer at 130 or above the edge gives the 50 minimum.
                    if (mouseevent.getY() > oRect.y + 50) oRect.height = mouseevent.getY() - oRect.y;
                    else oRect.height = 50;
                    ((Panel) controls.lastElement()).setBounds(oRect);
                    break;

                case Cursor.SE_RESIZE_CURSOR:
                    if (mouseevent.getY() > oRect.y + 50) oRect.height = mouseevent.getY() - oRect.y;
                    else oRect.height = 50;

                    if (mouseevent.getX() > oRect.x + 50) oRect.width = mouseevent.getX() - oRect.x;
                    else oRect.width = 50;

                    ((Panel) controls.lastElement()).setBounds(oRect);
                    break;
                case Cursor.E_RESIZE_CURSOR:
                    if (mouseevent.getX() > oRect.x + 50) oRect.width = mouseevent.getX() - oRect.x;
                    else oRect.width = 50;
                    ((Panel) controls.lastElement()).setBounds(oRect);
                    break;

                case Cursor.W_RESIZE_CURSOR:
                    // Left edge: the right edge stays fixed. With x=100 and width 200, a pointer
                    // at 80 gives x=80 and width 220. A pointer at 280 stops at x=250 with width
                    // 50, so the right edge stays at 300.
                    if (mouseevent.getX() <= oRect.x + oRect.width - 50) {
                        oRect.width += oRect.x - mouseevent.getX();
                        oRect.x = mouseevent.getX();
                    } else {
                        oRect.x = oRect.x + oRect.width - 50;
                        oRect.width = 50;
                    }

                    ((Panel) controls.lastElement()).setBounds(oRect);
                    break;

                case Cursor.N_RESIZE_CURSOR:
                    // Top edge works like the left edge but vertically: the bottom stays fixed and
                    // height never drops below 50.
                    if (mouseevent.getY() <= oRect.y + oRect.height - 50) {
                        oRect.height += oRect.y - mouseevent.getY();
                        oRect.y = mouseevent.getY();
                    } else {
                        oRect.y = oRect.y + oRect.height - 50;
                        oRect.height = 50;
                    }

                    ((Panel) controls.lastElement()).setBounds(oRect);
                    break;

                // Each corner combines the rules of its two edges. For SW, the left edge moves
                // with the right edge fixed, and the height grows downward from the top.
                case Cursor.SW_RESIZE_CURSOR:
                    if (mouseevent.getX() <= oRect.x + oRect.width - 50) {
                        oRect.width += oRect.x - mouseevent.getX();
                        oRect.x = mouseevent.getX();
                    } else {
                        oRect.x = oRect.x + oRect.width - 50;
                        oRect.width = 50;
                    }

                    if (mouseevent.getY() > oRect.y + 50)
                        oRect.height = mouseevent.getY() - oRect.y;
                    else oRect.height = 50;

                    ((Panel) controls.lastElement()).setBounds(oRect);
                    break;

                case Cursor.NW_RESIZE_CURSOR:
                    if (mouseevent.getX() <= oRect.x + oRect.width - 50) {
                        oRect.width += oRect.x - mouseevent.getX();
                        oRect.x = mouseevent.getX();
                    } else {
                        oRect.x = oRect.x + oRect.width - 50;
                        oRect.width = 50;
                    }

                    if (mouseevent.getY() <= oRect.y + oRect.height - 50) {
                        oRect.height += oRect.y - mouseevent.getY();
                        oRect.y = mouseevent.getY();
                    } else {
                        oRect.y = oRect.y + oRect.height - 50;
                        oRect.height = 50;
                    }

                    ((Panel) controls.lastElement()).setBounds(oRect);
                    break;

                case Cursor.NE_RESIZE_CURSOR:
                    if (mouseevent.getX() > oRect.x + 50) oRect.width = mouseevent.getX() - oRect.x;
                    else oRect.width = 50;


                    if (mouseevent.getY() <= oRect.y + oRect.height - 50) {
                        oRect.height += oRect.y - mouseevent.getY();
                        oRect.y = mouseevent.getY();
                    } else {
                        oRect.y = oRect.y + oRect.height - 50;
                        oRect.height = 50;
                    }

                    ((Panel) controls.lastElement()).setBounds(oRect);
                    break;
            }

            return;

        }

        // Drags that are not on a handle go to the base viewer in pass-through mode. Otherwise
        // they are forwarded with code 4.
        if (passThrough) {
            super.mouseDragged(mouseevent);
        } else {
            fireUiEvent(this, mouseevent, 4, null, 0, null,
                    0, pageSize, new Dimension(this.getVisibleRect().width,
                    this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
            canvas.setCursor(document.currentCursor);
        }
    }

    public final void mouseReleased(MouseEvent mouseevent) {

        // In pass-through mode only popup-trigger, middle and right releases are reported, which
        // is the opposite of presses and clicks, where only primary-button events are reported.
        if (!passThrough) {
            fireUiEvent(this, mouseevent, 2, null, 0, null,
                    0, pageSize, new Dimension(this.getVisibleRect().width,
                    this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
            canvas.setCursor(document.currentCursor);
            canvas.repaint();

        } else if (mouseevent.isPopupTrigger() || mouseevent.getModifiers() == java.awt.event.InputEvent.BUTTON2_MASK ||
                mouseevent.getModifiers() == java.awt.event.InputEvent.BUTTON3_MASK) {
            fireUiEvent(this, mouseevent, 2, null, -10, null,
                    0, pageSize, new Dimension(this.getVisibleRect().width,
                    this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
        }
    }

    // KeyListener interface
    public final void keyPressed(KeyEvent keyevent) {
        if (passThrough) {
            super.keyPressed(keyevent);
        } else {
            // Key presses are forwarded with key code 1 and typed keys with 3. The mouse event is
            // null and the mouse code is 0 for both.
            fireUiEvent(this, null, 0, keyevent, 1, null,
                    0, pageSize, new Dimension(this.getVisibleRect().width,
                    this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
            canvas.setCursor(document.currentCursor);
            canvas.repaint();
        }
    }

    public final void keyTyped(KeyEvent keyevent) {
        if (passThrough) {
            super.keyTyped(keyevent);
        } else {
            fireUiEvent(this, null, 0, keyevent, 3, null,
                    0, pageSize, new Dimension(this.getVisibleRect().width,
                    this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());
            canvas.setCursor(document.currentCursor);
            canvas.repaint();
        }
    }

    // AdjustmentListener interface

    public final void adjustmentValueChanged(AdjustmentEvent adjustmentevent) {
        // The base viewer always scrolls. Outside pass-through mode, a scroll is also reported as
        // a synthetic FOCUS_LOST event with focus code 2, the same code that focusLost uses.
        super.adjustmentValueChanged(adjustmentevent);
        if (!passThrough) {

            fireUiEvent(this, null, 0, null, 0,
                    new FocusEvent(this, FocusEvent.FOCUS_LOST), 2, pageSize,
                    new Dimension(this.getVisibleRect().width, this.getVisibleRect().height),
                    getScrollPosition(), getHorizontalScale(), getVerticalScale());

            canvas.setCursor(document.currentCursor);
            canvas.repaint();
        }
    }

    // FocusListener interface
    public final void focusLost(FocusEvent focusevent) {
        if (!passThrough) {

            // The event source is passed on as given, not replaced by this view. focusLost uses
            // focus code 2 and focusGained uses 1.
            fireUiEvent(focusevent.getSource(), null, 0, null, 0,
                    focusevent, 2, pageSize, new Dimension(this.getVisibleRect().width,
                    this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());

            canvas.setCursor(document.currentCursor);
            canvas.repaint();

        }
    }

    public final void focusGained(FocusEvent focusevent) {
        if (!passThrough) {
            fireUiEvent(focusevent.getSource(), null, 0, null, 0,
                    focusevent, 1, pageSize, new Dimension(this.getVisibleRect().width,
                    this.getVisibleRect().height), getScrollPosition(), getHorizontalScale(), getVerticalScale());

            canvas.setCursor(document.currentCursor);
            canvas.repaint();
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Draws grab handles for the first annotationCount items of the manager's extraItems list.
     * When that count is zero, it may draw the manager's bounds outline instead.
     */
    public final void paintShapes(Graphics g) {
        if (document.annotationCount != 0) {
            for (int i = 0; i < document.annotationCount; i++) {
                Annotation ann = ((Annotation) document.extraItems.elementAt(i));
                // Read-only items are skipped unless they are also hidden.
                if (ann.readOnly && !ann.hidden) continue;

                Rectangle r;
                if (ann instanceof ArrowLine) {
                    // Handles contrast with the item: red on black items and black otherwise. The
                    // 0xffffff mask leaves alpha out of the comparison.
                    if ((ann.color & 0xffffff) == (Color.black.getRGB() & 0xffffff))
                        g.setColor(Color.red);
                    else
                        g.setColor(Color.black);

                    // Arrows get three 6x6 squares, one centred on each end and one on the
                    // midpoint, all in scaled page coordinates.
                    g.fillRect((int) (ann.x1 * getHorizontalScale()) - 3, (int) (ann.y1 * getVerticalScale()) - 3, 6, 6);
                    g.fillRect((int) (ann.x2 * getHorizontalScale()) - 3, (int) (ann.y2 * getVerticalScale()) - 3, 6, 6);
                    g.fillRect((int) ((ann.x2 + ann.x1) * getHorizontalScale() / 2.0) - 3, (int) ((ann.y2 + ann.y1) * getVerticalScale() / 2.0) - 3, 6, 6);

                } else {
                    if ((ann.color & 0xffffff) == (Color.black.getRGB() & 0xffffff))
                        g.setColor(Color.red);
                    else
                        g.setColor(Color.black);

                    r = Annotation.rectangleBetween((int) (ann.x1 * getHorizontalScale()), (int) (ann.y1 * getVerticalScale()), (int) (ann.x2 * getHorizontalScale()), (int) (ann.y2 * getVerticalScale()));

                    int widx = 0;
                    if (ann instanceof OvalAnnotation) widx = ((OvalAnnotation) ann).lineWidth;
                    else if (ann instanceof TextRegion) widx = ((TextRegion) ann).lineWidth;

                    // The stroke width is scaled to the screen and rounded by adding 0.5. A width
                    // of 3 at scale 0.5 with 200 dpi on a 96 dpi screen gives 3.125+0.5, which
                    // truncates to 3.
                    int lineWidth = (int) ((float) widx * (float) (getVerticalScale() * ((ImageRotator) super.document).dpiY / Toolkit.getDefaultToolkit().getScreenResolution()) + 0.5F);

                    // The rectangle is widened by the stroke width, half on each side, using
                    // integer halves. With lineWidth 3, x and y move back by 1 and width and
                    // height grow by 3, so the handles sit outside the stroke.
                    if (lineWidth <= 1) lineWidth = 1;
                    r.x -= lineWidth / 2;
                    r.y -= lineWidth / 2;
                    r.width += lineWidth;
                    r.height += lineWidth;

                    // Eight 7x7 squares mark the four corners and the four edge midpoints, each
                    // placed just outside the widened rectangle.
                    g.fillRect(r.x - 5, r.y - 5, 7, 7);
                    g.fillRect(r.x - 5, r.y + r.height / 2 - 3, 7, 7);
                    g.fillRect(r.x + r.width - 2, r.y + r.height / 2 - 3, 7, 7);
                    g.fillRect(r.x + r.width / 2 - 3, r.y - 5, 7, 7);
                    g.fillRect(r.x + r.width / 2 - 3, r.y + r.height - 2, 7, 7);
                    g.fillRect(r.x - 5, r.y + r.height - 2, 7, 7);
                    g.fillRect(r.x + r.width - 2, r.y - 5, 7, 7);
                    g.fillRect(r.x + r.width - 2, r.y + r.height - 2, 7, 7);
                }
            }
        } else //no annotations in view
        {
            // With no annotations in the count, the manager's bounds are outlined only while a
            // redraw is pending with the default cursor, or after a change.
            if ((document.pendingRedraw && document.currentCursor == document.cursorDefault) || (document.changed)) {
                g.setColor(Color.black);
                g.drawRect((int) (document.bounds.x * getHorizontalScale()), (int) (document.bounds.y * getVerticalScale()),
                        (int) (document.bounds.width * getHorizontalScale()), (int) (document.bounds.height * getVerticalScale()));
            }
        }
    }

    /**
     * The menu is also added to this component, so it has a parent to be shown from.
     */
    public final void setPopupMenu(PopupMenu popupMenu) {

        this.popupMenu = popupMenu;
        this.add(this.popupMenu);
    }
}
