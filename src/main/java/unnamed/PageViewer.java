/*
 * Shows a document image in an AWT container as square tiles of the zoomed, rotated page, each
 * rendered on demand by a RegionImageProducer and drawn by an ImageCanvas. loadDocument builds the
 * components once through initComponents; applyFlags, applyCommand and applyZoom then compute
 * zoomedSize, and layoutTiles rebuilds the tile list, scrollbars and scroll position before
 * starting a thread whose run() loads the first tiles. Scrollbar, key, drag and clampScroll input
 * keep the canvas offsets, scrollOffset and scrollbar values equal, then call loadVisibleTiles,
 * which renders the tiles under the view's corners and flushes the rest. Most failures are caught
 * and sent to the registered ErrorListeners.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Registers itself as the adjustment, key, text, focus and mouse listener of its parts, and is the
 * Runnable of the render thread: layoutTiles starts a new Thread on this object, so the first tile
 * load of each layout runs off the caller's thread.
 */
public class PageViewer extends ViewerBase implements Runnable {
    /**
     * Document being shown; its size, dpiX and dpiY drive every zoom and tile computation.
     * loadDocument sets it to null briefly while it resets state, then installs the new one.
     */
    protected ImageRotator document;
    /**
     * Created by initComponents, so it stays null until the first loadDocument; most methods
     * dereference it without a check.
     */
    protected ImageCanvas canvas;
    /**
     * Tracks every tile image started by startTileLoad, using the tile's bounds.y as the ID;
     * loadVisibleTiles waits on all of them except during a progressive first draw.
     */
    protected MediaTracker tracker;

    /**
     * Visible rectangle in page coordinates: x and y mirror the scrollbar values, width and height
     * come from getVisibleRect. scrollTo replaces it, so it is null until the first layout.
     */
    protected Rectangle scrollOffset;
    /**
     * Size of the laid-out page on screen; layoutTiles swaps zoomedSize's width and height into it
     * for 90° and 270°.
     */
    protected Dimension pageSize;
    /**
     * Low bits give the angle: 1 = 0°, 4 = 90°, 2 = 180°, 8 = 270°; bit 32 is toggled by flipPage.
     * layoutTiles chooses the tile builder from the low bits and passes the whole value to each
     * RegionImageProducer.
     */
    protected int rotationFlags;

    protected Scrollbar verticalScrollbar;
    protected Scrollbar horizontalScrollbar;

    /**
     * Every RegionImageProducer started for a tile; reset and loadVisibleTiles stop and join the
     * ones still alive.
     */
    protected Vector renderThreads;
    /**
     * ImageEntry tiles in row-major order with the column varying fastest; tileAt indexes it as
     * column + row × columnCount.
     */
    protected Vector tiles;

    /**
     * Set by layoutScrollbars when the page overflows the panel on that axis and cleared by
     * removeScrollbars and onResize; key and drag handlers leave an axis alone while its flag is
     * false.
     */
    protected boolean needsVerticalScroll;
    protected boolean needsHorizontalScroll;
    /**
     * mousePressed records the pointer position, the canvas offsets and the scrollbar values;
     * mouseDragged derives each new offset from these minus the pointer's movement.
     */
    protected int dragStartX;
    protected int dragStartY;
    protected int dragOriginX;
    protected int dragOriginY;
    protected int dragScrollX;
    protected int dragScrollY;

    protected int layoutX;
    protected int layoutY;
    /**
     * Grid size written by the tile builders; columnCount is the count of the last row, which
     * equals every row's count since all rows span the same width.
     */
    protected int rowCount;
    protected int columnCount;

    /**
     * Edge length of the square tiles, recomputed from the panel whenever the panel is measured.
     */
    public int tileSize = 500;

    /**
     * Thread running run() for the current layout; layoutTiles lets the previous one finish before
     * starting another.
     */
    protected Thread renderThread;
    /**
     * Viewer size captured by initComponents, refreshView and onResize; fit computations,
     * scrollbar maxima and getVisibleRect all measure against it.
     */
    protected Dimension panelSize;
    /**
     * True after each load or resize; the first loadVisibleTiles that starts at most one tile
     * clears it and lets the canvas draw progressively instead of waiting for all images.
     */
    protected boolean firstRender = true;
    /**
     * Holds the horizontal scrollbar in its centre and cornerCanvas at one end; it is added to the
     * South edge only while horizontal scrolling is needed.
     */
    protected Panel scrollPanel;
    /**
     * 15×15 filler at the end of the horizontal bar, added only when both bars show, so the
     * horizontal bar stops where the vertical bar starts.
     */
    protected Canvas cornerCanvas;
    /**
     * Cursor type 12 is Cursor.HAND_CURSOR and 3 is Cursor.WAIT_CURSOR. mouseDragged compares
     * currentCursor with handCursor by identity, so drag scrolling works only while that exact
     * object is current.
     */
    protected Cursor handCursor = new Cursor(12);
    protected Cursor waitCursor = new Cursor(3);
    protected Cursor currentCursor = new Cursor(12);
    /**
     * Reused by getScrollPosition, so every caller receives the same Point and sees it change on
     * the next call.
     */
    protected Point scrollPoint = new Point();

    /**
     * Screen resolution the zoom arithmetic converts document pixels to, in place of the
     * document's own dpiX and dpiY; fixed by the constructor.
     */
    protected int screenDpi;
    /**
     * Current rotation in degrees, kept in [0, 360) by the modulo in applyFlags and rotateBy; fit
     * computations swap axes when it is not a multiple of 180.
     */
    protected double rotationAngle;
    /**
     * Zoom in percent; in fit and actual-size modes applyZoom recomputes it from the resulting
     * page size.
     */
    protected float zoomFactor;
    /**
     * One of the zoom modes listed in applyCommand; applyZoom stores it before computing the size.
     */
    protected int zoomMode;
    protected Vector errorListeners;
    protected Vector uiListeners;

    /**
     * Set by initComponents so loadDocument builds the canvas and adds the scrollbars only once.
     */
    public boolean initialized;
    /**
     * Label, TextArea and Panel created hidden by the constructor, in that order, and handed out
     * by getControls.
     */
    protected Vector controls;
    /**
     * When true, loads ignore any caller scroll point and reuse the previous zoom, and layoutTiles
     * keeps the current offset instead of jumping to an initial position.
     */
    protected boolean autoFit;
    /**
     * Flags applied when loadDocument receives 0.
     */
    protected long defaultFlags;
    /**
     * Initial scroll position for non-autoFit loads without a target point and for every layout in
     * legacy mode; layoutTiles dereferences it in those cases.
     */
    protected Point defaultScroll;
    /**
     * Snapshot of rotationFlags, zoomFactor and zoomMode taken by every layoutTiles call; reloads
     * and setRenderParams reapply it.
     */
    protected int savedRotationFlags;
    protected float savedZoom;
    protected int savedZoomMode;
    /**
     * Scroll point passed to loadDocument with an explicit command; layoutTiles applies it once,
     * on the first layout after the load.
     */
    protected boolean hasTargetScroll;
    protected Point targetScroll;
    /**
     * Set by each load and cleared by the first non-autoFit, non-resizing layoutTiles after
     * positioning the view, so later relayouts keep the current offset.
     */
    protected boolean needsInitialScroll = true;
    /**
     * Zoomed page size in the document's own orientation, before layoutTiles swaps it for 90° and
     * 270°; a zero side means no page has been laid out.
     */
    protected Dimension zoomedSize = new Dimension();
    /**
     * Arguments of the last loadDocument call, replayed by refreshView.
     */
    protected long targetFlags;
    protected Point targetPoint;
    /**
     * True from refreshView until endResize; while set, loads reuse the saved zoom and layoutTiles
     * keeps the current offset.
     */
    protected boolean resizing = false;
    /**
     * Bit of the last zoom command chosen by applyCommand; 32, the actual-size command, makes an
     * OutOfMemoryError in loadVisibleTiles permanent.
     */
    public int commandFlag;
    protected boolean angleLocked = false;
    protected boolean scrollbarsUpdated = false;
    /**
     * "West", compared case-insensitively, puts the vertical bar and the corner filler on the
     * left; any other value puts them on the right.
     */
    protected String scrollbarSide = "East";
    /**
     * Last panel size with both sides positive seen by loadDocument.
     */
    protected Dimension lastSize = new Dimension();
    /**
     * Once true, loadVisibleTiles returns at once; no method in this class sets it back to false.
     */
    public boolean outOfMemory = false;

    public PageViewer() {
    }

    /**
     * Builds the scrollbars, cursors, listener lists and hidden controls but not the canvas, which
     * needs the final panel size and is made by initComponents on the first load.
     */
    public PageViewer(boolean autoFit, long controlFlags,
                      Point initialScrollPoint, String scrollbarPlacement) {
        this.autoFit = autoFit;
        defaultFlags = controlFlags;
        defaultScroll = initialScrollPoint;
        scrollbarSide = scrollbarPlacement;
        tracker = new MediaTracker(this);
        pageSize = new Dimension();
        setLayout(new BorderLayout());
        setBackground(new Color(212, 208, 200));

        verticalScrollbar = new Scrollbar(Scrollbar.VERTICAL);
        horizontalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
        cornerCanvas = new Canvas();
        scrollPanel = new Panel(new BorderLayout());
        cornerCanvas.setSize(15, 15);
        cornerCanvas.setBackground(new Color(212, 208, 200));
        // The arrow keys in keyPressed step by the 25-pixel unit increment.
        horizontalScrollbar.setUnitIncrement(25);
        horizontalScrollbar.setBlockIncrement(50);
        verticalScrollbar.setUnitIncrement(25);
        verticalScrollbar.setBlockIncrement(50);
        horizontalScrollbar.addAdjustmentListener(this);
        verticalScrollbar.addAdjustmentListener(this);
        currentCursor = handCursor;
        errorListeners = new Vector();
        uiListeners = new Vector();

        // A 640×480 screen gets 72, a 1024×768 screen 96.
        screenDpi = Toolkit.getDefaultToolkit().getScreenSize().width <= 640 ? 72 : 96;

        controls = new Vector();
        controls.addElement(new Label());
        controls.addElement(new TextArea("", 1, 1, TextArea.SCROLLBARS_NONE));
        controls.addElement(new Panel(null));
        // Each control is added hidden with zero bounds. Under BorderLayout a later Center add
        // replaces the earlier one as the laid-out centre, so the canvas added by initComponents
        // is what fills the middle.
        add("Center", (Label) controls.firstElement());
        ((Label) controls.firstElement()).setBounds(0, 0, 0, 0);
        ((Label) controls.firstElement()).setVisible(false);
        // The viewer listens to the TextArea's keys, text and focus.
        add("Center", (TextArea) controls.elementAt(1));
        ((TextArea) controls.elementAt(1)).setBounds(0, 0, 0, 0);
        ((TextArea) controls.elementAt(1)).setVisible(false);
        ((TextArea) controls.elementAt(1)).addKeyListener(this);
        ((TextArea) controls.elementAt(1)).addTextListener(this);
        ((TextArea) controls.elementAt(1)).addFocusListener(this);
        ((TextArea) controls.elementAt(1)).setBackground(Color.white);
        ((Panel) controls.lastElement()).setBounds(10, 10, 200, 180);
        // The Panel is given fixed bounds of 200×180 at (10, 10) but stays hidden.
        add("Center", (Panel) controls.lastElement());
        ((Panel) controls.lastElement()).setVisible(false);
    }

    /**
     * Does nothing before initComponents has created the canvas.
     */
    public final void focusCanvas() {
        if (canvas != null) {
            canvas.requestFocus();
        }

    }

    /**
     * Listeners are called in registration order; one added twice is called twice.
     */
    public final synchronized void addErrorListener(ErrorListener e) {
        errorListeners.addElement(e);
    }

    public final synchronized void addUiListener(ImageEventListener x) {
        uiListeners.addElement(x);
    }

    public final ImageCanvas getCanvas() {
        return canvas;
    }

    public final ImageRotator getDocument() {
        return document;
    }

    /**
     * Reads the scrollbar values, which the scrolling methods keep equal to the canvas offsets.
     */
    protected final Point getScrollPosition() {
        scrollPoint.x = horizontalScrollbar.getValue();
        scrollPoint.y = verticalScrollbar.getValue();
        return scrollPoint;
    }

    /**
     * Reloads the current document at the current panel size. angleLocked keeps the rotation, and
     * resizing, left true until endResize, makes the reload reuse the saved zoom and keep the
     * offset.
     */
    public void refreshView() {
        resizing = true;

        panelSize = getSize();
        angleLocked = true;
        // Tiles are as large as the panel's longer side, so a visible rectangle spans at most two
        // tiles per axis and loadVisibleTiles' four corner lookups reach every visible tile; an
        // unsized panel falls back to 500.
        tileSize = panelSize.width > panelSize.height ? panelSize.width :
                       panelSize.height;
        if (tileSize <= 0) {
            tileSize = 500;
        }

        // Needs the canvas from an earlier loadDocument.
        canvas.setPageSize(panelSize.width, panelSize.height);
        // Replays the flags and scroll point of the last load with the same document, so the new
        // size takes effect through a full relayout.
        loadDocument(document, targetFlags, targetPoint);
    }

    public final void endResize() {
        resizing = false;
    }

    /**
     * Installs doc and lays it out according to flags; scrollPoint is used only without autoFit,
     * outside a resize and with non-zero flags. Failures do not propagate: they reset the view and
     * notify the error listeners.
     */
    public final void loadDocument(ImageRotator doc, long flags, Point scrollPoint) {
        try {
            // A null document becomes an exception so it takes the same recovery path as any other
            // failure.
            if (doc == null) {
                throw new NullPointerException();
            }
            // initComponents reads getSize(), so the first load must come after the viewer has its
            // final size.
            if (!initialized) {
                initComponents();
            }
            // Rotation is set to 0° (bit 1) before the new document is installed, so the flags
            // computed next start from an upright page.
            document = null;
            rotationFlags = 1;

            // refreshView sets angleLocked, so a reload keeps the current angle and saved
            // rotation; the lock lasts for one call.
            if (!angleLocked) {
                // A fresh load starts from 0°, because applyFlags adds its rotation bits to the
                // current angle.
                rotationAngle = 0;
                savedRotationFlags = 1;
            }
            angleLocked = false;
            document = doc;
            // These make the next loadVisibleTiles try a progressive first draw, have the canvas
            // cleared, and let layoutTiles position the view once.
            firstRender = true;
            ((ImageCanvas) canvas).needsClear = true;
            ((ImageCanvas) canvas).loadedHeight = 0;
            needsInitialScroll = true;
            targetFlags = flags;
            targetPoint = scrollPoint;
            // autoFit or resize: the offset is kept and a previous zoom is reapplied under the
            // previous rotation; only when savedZoom and savedZoomMode are both 0, as before any
            // layout, are the flags applied to compute a zoom.
            if (autoFit || resizing) {
                hasTargetScroll = false;
                if (flags != 0L) {
                    if ((savedZoom == 0) && (savedZoomMode == 0)) {
                        applyFlags(flags);
                        // layoutTiles copies rotationFlags into savedRotationFlags, so after a
                        // successful layout this keeps the flags the layout used.
                        rotationFlags = savedRotationFlags;
                    } else {
                        // Set before applyZoom so the reload is laid out with the saved rotation.
                        rotationFlags = savedRotationFlags;
                        applyZoom(savedZoom, savedZoomMode);
                    }
                } else { // flags == 0L
                    applyFlags(defaultFlags);
                    rotationFlags = savedRotationFlags;
                }
            } else {
                // Only an explicit command honours the caller's scroll point; a null point falls
                // back to defaultScroll in layoutTiles.
                if (flags != 0L) {
                    if (scrollPoint != null) {
                        hasTargetScroll = true;
                        targetScroll = scrollPoint;
                    } else {
                        hasTargetScroll = false;
                    }
                    applyFlags(flags);
                } else { // flags == 0L
                    hasTargetScroll = false;
                    applyFlags(defaultFlags);
                }
            }
            if ((panelSize != null) &&
                    (panelSize.width > 0) &&
                    (panelSize.height > 0)) {
                // Stores the Dimension object itself, not a copy.
                lastSize = panelSize;
            }
        } catch (Exception e) {
            // Recovery clears tiles and renderers, removes the scrollbars and, outside legacy
            // mode, reports a download in progress.
            reset();
            removeScrollbars();
            if (!AnnotationConfig.legacyMode) {
                notifyDownloadInProgress();
            }
        }
    }

    /**
     * Rotation bits are relative: they add to rotationAngle, tested in the order 90, 270, 180, and
     * none resets the angle to 0. Example: an angle of 90 plus the 270 bit gives 360 % 360 = 0 and
     * rotation flag bit 1.
     */
    protected final void applyFlags(long flags) {
        if ((flags & 0x20000L) != 0L) { // rotate by 90 degrees
            rotationAngle += 90.0;
        } else if ((flags & 0x10000L) != 0L) { // rotate by 270 degrees
            rotationAngle += 270.0;
        } else if ((flags & 0x40000L) != 0L) { // rotate by 180 degrees
            rotationAngle += 180.0;
        } else {
            rotationAngle = 0;
        }
        rotationAngle = rotationAngle % 360;
        rotationFlags = 0;
        switch ((int) (rotationAngle)) {
        case 0:
        case 360:
            rotationFlags |= 1;
            break;
        case 90:
            rotationFlags |= 4;
            break;
        case 180:
            rotationFlags |= 2;
            break;
        case 270:
            rotationFlags |= 8;
            break;
        default:
            break;
        }
        // flipPage waits for the document stream to end and lays the page out itself, so a flip
        // together with a zoom command lays out twice.
        if ((flags & 0x4000000L) != 0L) {
            flipPage();
        }
        // 0x7801FF is the union of every bit applyCommand tests, so any zoom command goes there;
        // without one the saved zoom is reapplied under the new rotation.
        if ((flags & 0x7801FFL) != 0L) {
            applyCommand(flags);
        } else {
            applyZoom(savedZoom, savedZoomMode);
        }
    }

    /**
     * Recomputes panel and tile size and retiles at the existing zoomedSize; the zoom itself is
     * not recomputed, so fit modes are not refitted here.
     */
    public final void onResize() {
        needsVerticalScroll = false;
        needsHorizontalScroll = false;
        firstRender = true;
        panelSize = getSize();
        tileSize = panelSize.width > panelSize.height ? panelSize.width :
                       panelSize.height;
        if (tileSize <= 0) {
            tileSize = 500;
        }
        try {
            // A zero side means no page has been laid out yet, so there is nothing to retile.
            if ((zoomedSize.width == 0) ||
                    (zoomedSize.height == 0)) {
                return;
            }
            // initialLayout true makes layoutTiles set the vertical maximum from the new page
            // height before the full scrollbar layout.
            layoutTiles(zoomedSize.width, zoomedSize.height, true);
        } catch (Throwable t) {
            // Any failure, including an Error, is reported as a download in progress rather than
            // thrown to the resize caller.
            notifyDownloadInProgress();
        }
    }

    /**
     * Each user-driven adjustment copies the new value into the canvas offset and scrollOffset on
     * that axis and loads the tiles now visible; other adjustment types are ignored.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        switch (e.getAdjustmentType()) {
        case AdjustmentEvent.UNIT_INCREMENT:
        case AdjustmentEvent.UNIT_DECREMENT:
        case AdjustmentEvent.BLOCK_INCREMENT:
        case AdjustmentEvent.BLOCK_DECREMENT:
        case AdjustmentEvent.TRACK:
            if (e.getSource() == verticalScrollbar) {
                ((ImageCanvas) canvas).offsetY = e.getValue();
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
                loadVisibleTiles(scrollOffset);
            }
            if (e.getSource() == horizontalScrollbar) {
                canvas.offsetX = e.getValue();
                scrollOffset.x = canvas.offsetX;
                loadVisibleTiles(scrollOffset);
            }
            break;
        }
    }

    /**
     * Body of the render thread. With AnnotationConfig.slowStart it first sleeps 20 ms; it then
     * loads tiles for the scrollOffset set by the scrollTo that layoutTiles called before starting
     * it.
     */
    public final void run() {
        if (AnnotationConfig.slowStart) {
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
        loadVisibleTiles(scrollOffset);
    }

    /**
     * An axis whose view would pass the page edge is reset to 0. Example: page width 1000, panel
     * width 800, x = 300 gives 1100 > 1000, so x becomes 0.
     */
    public final void scrollTo(int x, int y) {
        if (x + panelSize.width > pageSize.width) {
            x = 0;
        }
        if (y + panelSize.height > pageSize.height) {
            y = 0;
        }

        // scrollOffset is rebuilt from getVisibleRect, which is where its width and height, used
        // by the corner lookups, come from; it therefore reads the need flags set by
        // layoutScrollbars.
        scrollOffset = getVisibleRect();
        canvas.offsetX = x;
        scrollOffset.x = x;
        ((ImageCanvas) canvas).offsetY = y;
        scrollOffset.y = y;
        // Only the values change; visible amount and range are passed back unchanged. No tiles are
        // loaded here: inside layoutTiles the render thread started afterwards does that.
        horizontalScrollbar.setValues(x, horizontalScrollbar.getVisibleAmount(),
                                      horizontalScrollbar.getMinimum(),
                                      horizontalScrollbar.getMaximum());
        verticalScrollbar.setValues(y, verticalScrollbar.getVisibleAmount(),
                                    verticalScrollbar.getMinimum(),
                                    verticalScrollbar.getMaximum());
    }

    /**
     * Rebuilds the scrollbars for the current pageSize and panelSize: values and maxima go to 0,
     * all bars are removed, then each needed bar is added back with its new range.
     */
    protected final void layoutScrollbars() {
        layoutX = 0;
        layoutY = 0;
        horizontalScrollbar.setValue(0);
        verticalScrollbar.setValue(0);
        horizontalScrollbar.setMaximum(0);
        verticalScrollbar.setMaximum(0);
        removeScrollbars();
        // Within this class the need flags become true only here, just after removeScrollbars
        // cleared them, so they reflect this page and panel size.
        if (pageSize.height > panelSize.height) {
            needsVerticalScroll = true;
        }
        if (pageSize.width > panelSize.width) {
            needsHorizontalScroll = true;
        }
        if (needsHorizontalScroll) {
            horizontalScrollbar.setMinimum(0);
            // Each bar's maximum is the overflow plus the other bar's thickness, using 15 before
            // that bar has been sized. Example: page 1200×900 in an 800×600 panel with an unsized
            // vertical bar gives a horizontal maximum of 1200 − 800 + 15 = 415.
            if (needsVerticalScroll) {
                if (verticalScrollbar.getSize().width == 0) {
                    horizontalScrollbar.setMaximum(pageSize.width -
                            panelSize.width + 15);
                } else {
                    horizontalScrollbar.setMaximum(pageSize.width -
                            panelSize.width +
                            verticalScrollbar.getSize().width);
                }
                // The corner filler goes on the same side as the vertical bar.
                if (scrollbarSide.equalsIgnoreCase("West")) {
                    scrollPanel.add("West", cornerCanvas);
                } else {
                    scrollPanel.add("East", cornerCanvas);
                }
            } else {
                horizontalScrollbar.setMaximum(pageSize.width - panelSize.width);
            }
            scrollPanel.doLayout();
            add("South", scrollPanel);
        }
        if (needsVerticalScroll) {
            verticalScrollbar.setMinimum(0);
            if (needsHorizontalScroll) {
                if (horizontalScrollbar.getSize().height == 0) {
                    verticalScrollbar.setMaximum(pageSize.height -
                            panelSize.height + 15);
                } else {
                    verticalScrollbar.setMaximum(pageSize.height -
                            panelSize.height +
                            horizontalScrollbar.getSize().height);
                }
            } else {
                verticalScrollbar.setMaximum(pageSize.height -
                        panelSize.height);
            }
            if (scrollbarSide.equalsIgnoreCase("West")) {
                add("West", verticalScrollbar);
            } else {
                add("East", verticalScrollbar);
            }
        }
        // Re-lays out the viewer so added and removed bars take effect at once.
        doLayout();
    }

    /**
     * Adjusts only the vertical maximum, using the need flags of the previous layout; layoutTiles
     * calls it for resizes before layoutScrollbars recomputes everything.
     */
    protected final void setVerticalMaximum(int newMaximum) {
        if (needsVerticalScroll) {
            if (needsHorizontalScroll) {
                verticalScrollbar.setMaximum(newMaximum - panelSize.height +
                        horizontalScrollbar.getSize().height);
            } else {
                verticalScrollbar.setMaximum(newMaximum - panelSize.height);
            }
        }
    }

    /**
     * Returns the view to an empty state: stops and joins each live renderer, clears the canvas
     * tiles and the tile list, zeroes both scrollbar maxima and marks the canvas for clearing
     * before a repaint.
     */
    public final void reset() {
        if (renderThreads != null) {
            Enumeration e = renderThreads.elements();
            while (e.hasMoreElements()) {
                RegionImageProducer renderer = (RegionImageProducer) e.nextElement();
                // Each renderer is stopped and waited for, so none is still producing a tile image
                // when the tile list is cleared; an interrupted wait is printed and the loop goes
                // on.
                if ((renderer != null) && (renderer.isAlive())) {
                    try {
                        renderer.stop();
                        renderer.join();
                    } catch (InterruptedException ex) {
                        System.out.println(
                                "Thread stop/join failure");
                        ex.printStackTrace();
                    }
                    renderer = null;
                }
            }
            renderThreads.removeAllElements();
        }
        if (canvas != null) {
            canvas.clearTiles();
        }
        if (tiles != null) {
            tiles.removeAllElements();
        }
        if (verticalScrollbar != null) {
            verticalScrollbar.setMaximum(0);
        }
        if (horizontalScrollbar != null) {
            horizontalScrollbar.setMaximum(0);
        }
        if (canvas != null) {
            ((ImageCanvas) canvas).needsClear = true;
            canvas.repaint();
        }
        // Finalization runs unless AnnotationConfig.forceGc is set; a collection is requested in
        // legacy mode or with forceGc.
        if (!AnnotationConfig.forceGc) {
            System.runFinalization();
        }
        if (AnnotationConfig.legacyMode || AnnotationConfig.forceGc) {
            System.gc();
        }
    }

    /**
     * Rebuilds the whole view for a zoomed page of width × height in document orientation. Order
     * matters: finish the old thread, reset, snapshot zoom state, size and tile the page, lay out
     * scrollbars, position the view, then start a new render thread.
     */
    protected void layoutTiles(int width, int height, boolean initialLayout) {
        if (renderThread != null) {
            endRenderThread();
        }
        reset();
        // This snapshot is what loadDocument and setRenderParams reapply later.
        savedRotationFlags = rotationFlags;
        savedZoom = zoomFactor;
        savedZoomMode = zoomMode;
        pageSize.width = width;
        pageSize.height = height;
        if (initialLayout) {
            // Only onResize passes true.
            setVerticalMaximum(pageSize.height);
        }
        // Bits are tested in the order 1, 2, 4, 8 and the first set one picks the builder; with no
        // angle bit set the previous tile list, already emptied by reset, is kept.
        if ((rotationFlags & 1) != 0) {
            tiles = buildTilesDefault();
        } else if ((rotationFlags & 2) != 0) {
            tiles = buildTilesMirroredX();
        } else if ((rotationFlags & 4) != 0) {
            // 90° and 270° turn the page, so its screen width is the zoomed height.
            pageSize.width = height;
            pageSize.height = width;
            tiles = buildTilesMirroredY();
        } else if ((rotationFlags & 8) != 0) {
            pageSize.width = height;
            pageSize.height = width;
            tiles = buildTilesMirroredXY();
        }
        // The canvas takes the page size so its coordinates match the tile bounds.
        canvas.setSize(pageSize.width, pageSize.height);
        if (renderThreads == null) {
            renderThreads = new Vector();
        } else {
            renderThreads.removeAllElements();
        }
        ((ImageCanvas) canvas).clearClip(0, 0);
        ((ImageCanvas) canvas).setClipSize(0, 0);
        // Must follow the pageSize update and precede scrollTo, which reads pageSize and, through
        // getVisibleRect, the need flags set here.
        layoutScrollbars();
        if (AnnotationConfig.legacyMode) {
            scrollTo(defaultScroll.x, defaultScroll.y);
        } else {
            // The initial position is applied once per load and only without autoFit and outside a
            // resize; otherwise the current offset is kept, and scrollTo still resets an axis now
            // past the page edge.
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
        }
        // Any previous render thread is let end before a new one is started (endRenderThread).
        if (renderThread != null) {
            if (!AnnotationConfig.legacyMode) {
                endRenderThread();
                renderThread = null;
            } else { // AnnotationConfig.legacyMode == true
                try {
                    endRenderThread();
                    renderThread = null;
                } catch (ThreadDeath tde) {
                    throw tde;
                }
            }
        }
        // The new thread's run() loads the tiles for the position just set; it is started at
        // maximum priority.
        renderThread = new Thread(this);
        if (AnnotationConfig.legacyMode) {
            if (renderThread != null) {
                renderThread.setPriority(Thread.MAX_PRIORITY);
                renderThread.start();
            }
        } else { // AnnotationConfig.legacyMode == false
            renderThread.setPriority(Thread.MAX_PRIORITY);
            renderThread.start();
        }
    }

    /**
     * Lets the previous render thread end (joined), so only one run() loads tiles at a time. The
     * render thread itself, relaying out after running out of memory, cannot wait for its own end.
     */
    final void endRenderThread() {
        if (renderThread.isAlive() && renderThread != Thread.currentThread()) {
            try {
                renderThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Drops references to the large members; it neither stops renderer threads nor flushes tile
     * images.
     */
    public void finalize() {
        renderThread = null;
        renderThreads = null;
        tracker = null;
        tiles = null;
        document = null;
        panelSize = null;
        canvas = null;
        scrollOffset = null;
        horizontalScrollbar = null;
        verticalScrollbar = null;
    }

    /**
     * Moves the view by keys, clamping to the scrollbar range, and keeps canvas offset, scrollbar
     * value and scrollOffset equal on the moved axis.
     */
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        int verticalValue = verticalScrollbar.getValue();
        int horizontalValue = horizontalScrollbar.getValue();
        switch (keyCode) {
        // 33 is KeyEvent.VK_PAGE_UP: up by the viewer's full height, or to the minimum when less
        // than that remains.
        case 33:
            if (!needsVerticalScroll) {
                return;
            }
            if ((verticalValue - getSize().height) >=
                    verticalScrollbar.getMinimum()) {
                ((ImageCanvas) canvas).offsetY = ((ImageCanvas) canvas).offsetY -
                        getSize().height;
                verticalScrollbar.setValue(verticalScrollbar.getValue() -
                                           getSize().height);
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            } else {
                ((ImageCanvas) canvas).offsetY = verticalScrollbar.getMinimum();
                verticalScrollbar.setValue(verticalScrollbar.getMinimum());
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            }
            break;
        // 34 is KeyEvent.VK_PAGE_DOWN: down by the viewer's full height, or to the maximum when
        // that would pass it.
        case 34:
            if (!needsVerticalScroll) {
                return;
            }
            if ((verticalValue + getSize().height) <=
                    verticalScrollbar.getMaximum()) {
                ((ImageCanvas) canvas).offsetY = ((ImageCanvas) canvas).offsetY +
                        getSize().height;
                verticalScrollbar.setValue(verticalScrollbar.getValue() +
                                           getSize().height);
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            } else {
                ((ImageCanvas) canvas).offsetY = verticalScrollbar.getMaximum();
                verticalScrollbar.setValue(verticalScrollbar.getMaximum());
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            }
            break;
        // 37 is KeyEvent.VK_LEFT; arrows step by the unit increment. Example: at value 30 the step
        // gives 5, above the minimum 0, so the view moves to 5; at value 20 it would give −5, so
        // it snaps to 0.
        case 37:
            if (!needsHorizontalScroll) {
                return;
            }
            if ((horizontalValue - horizontalScrollbar.getUnitIncrement()) >
                    horizontalScrollbar.getMinimum()) {
                canvas.offsetX = canvas.offsetX -
                        horizontalScrollbar.getUnitIncrement();
                horizontalScrollbar.setValue(horizontalScrollbar.getValue() -
                        horizontalScrollbar.getUnitIncrement());
                scrollOffset.x = canvas.offsetX;
            } else {
                horizontalScrollbar.setValue(horizontalScrollbar.getMinimum());
                canvas.offsetX = horizontalScrollbar.getMinimum();
                scrollOffset.x = canvas.offsetX;
            }
            break;
        // 38 is KeyEvent.VK_UP, with the same step-or-snap rule vertically.
        case 38:
            if (!needsVerticalScroll) {
                return;
            }
            if ((verticalValue - verticalScrollbar.getUnitIncrement()) >
                    verticalScrollbar.getMinimum()) {
                ((ImageCanvas) canvas).offsetY = ((ImageCanvas) canvas).offsetY -
                        verticalScrollbar.getUnitIncrement();
                verticalScrollbar.setValue(verticalScrollbar.getValue() -
                                           verticalScrollbar.getUnitIncrement());
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            } else {
                verticalScrollbar.setValue(verticalScrollbar.getMinimum());
                ((ImageCanvas) canvas).offsetY = verticalScrollbar.getMinimum();
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            }
            break;
        // 39 is KeyEvent.VK_RIGHT: one unit right while that stays below the maximum, otherwise it
        // snaps to the maximum.
        case 39:
            if (!needsHorizontalScroll) {
                return;
            }
            if ((horizontalValue + horizontalScrollbar.getUnitIncrement()) <
                    horizontalScrollbar.getMaximum()) {
                canvas.offsetX = canvas.offsetX +
                        horizontalScrollbar.getUnitIncrement();
                horizontalScrollbar.setValue(horizontalScrollbar.getValue() +
                        horizontalScrollbar.getUnitIncrement());
                scrollOffset.x = canvas.offsetX;
            } else {
                horizontalScrollbar.setValue(horizontalScrollbar.getMaximum());
                canvas.offsetX = horizontalScrollbar.getMaximum();
                scrollOffset.x = canvas.offsetX;
            }
            break;
        // 40 is KeyEvent.VK_DOWN, with the same rule as the right arrow vertically.
        case 40:
            if (!needsVerticalScroll) {
                return;
            }
            if ((verticalValue + verticalScrollbar.getUnitIncrement()) <
                    verticalScrollbar.getMaximum()) {
                ((ImageCanvas) canvas).offsetY = ((ImageCanvas) canvas).offsetY +
                        verticalScrollbar.getUnitIncrement();
                verticalScrollbar.setValue(verticalScrollbar.getValue() +
                                           verticalScrollbar.getUnitIncrement());
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            } else {
                verticalScrollbar.setValue(verticalScrollbar.getMaximum());
                ((ImageCanvas) canvas).offsetY = verticalScrollbar.getMaximum();
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            }
            break;
        }
        // Other keys also reach this call and reload tiles at the unchanged offset; an axis
        // without a scrollbar returns earlier without loading.
        loadVisibleTiles(scrollOffset);
    }

    /**
     * Drags the page with the pointer while the hand cursor is current, clamping each needed axis
     * to its scrollbar range.
     */
    public void mouseDragged(MouseEvent e) {
        if (currentCursor != handCursor) {
            return;
        }
        // Target offset is the value at press minus the pointer's movement. Example: pressed at x
        // = 100 with value 200 and dragged to x = 60 gives 200 − 60 + 100 = 240, so dragging left
        // moves the view right.
        int horizontalDifference = dragScrollX - e.getX() + dragStartX;
        int verticalDifference = dragScrollY - e.getY() + dragStartY;
        if (needsHorizontalScroll) {
            if ((horizontalDifference >= horizontalScrollbar.getMinimum()) &&
                    (horizontalDifference <=
                     horizontalScrollbar.getMaximum())) {
                // The canvas offset uses the offset captured at press and the scrollbar its
                // captured value; these are equal while the two are kept in sync.
                canvas.offsetX = dragOriginX - e.getX() + dragStartX;
                scrollOffset.x = canvas.offsetX;
                horizontalScrollbar.setValue(dragScrollX - e.getX() +
                                             dragStartX);
            }
            // Past the maximum the view pins there; at or below the minimum it goes to 0.
            if (horizontalDifference > horizontalScrollbar.getMaximum()) {
                canvas.offsetX = horizontalScrollbar.getMaximum();
                horizontalScrollbar.setValue(horizontalScrollbar.getMaximum());
                scrollOffset.x = canvas.offsetX;
            }
            if (horizontalDifference <= horizontalScrollbar.getMinimum()) {
                canvas.offsetX = 0;
                scrollOffset.x = canvas.offsetX;
                horizontalScrollbar.setValue(horizontalScrollbar.getMinimum());
            }
        }
        if (needsVerticalScroll) {
            if ((verticalDifference >= verticalScrollbar.getMinimum()) &&
                    (verticalDifference <= verticalScrollbar.getMaximum())) {
                ((ImageCanvas) canvas).offsetY = dragOriginY - e.getY() +
                        dragStartY;
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
                verticalScrollbar.setValue(dragScrollY - e.getY() + dragStartY);
            }
            if (verticalDifference > verticalScrollbar.getMaximum()) {
                ((ImageCanvas) canvas).offsetY = verticalScrollbar.getMaximum();
                verticalScrollbar.setValue(verticalScrollbar.getMaximum());
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            }
            if (verticalDifference <= verticalScrollbar.getMinimum()) {
                ((ImageCanvas) canvas).offsetY = 0;
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
                verticalScrollbar.setValue(verticalScrollbar.getMinimum());
            }
        }
        loadVisibleTiles(scrollOffset);
    }

    /**
     * Scrolls to an absolute point with the same clamping as a drag. Example: with a horizontal
     * maximum of 415, x = 500 gives 415 and x = −10 gives 0.
     */
    public final void clampScroll(int x, int y) {
        if (needsHorizontalScroll) {
            if ((x >= horizontalScrollbar.getMinimum()) &&
                    (x <= horizontalScrollbar.getMaximum())) {
                canvas.offsetX = x;
                scrollOffset.x = canvas.offsetX;
                horizontalScrollbar.setValue(x);
            }
            if (x > horizontalScrollbar.getMaximum()) {
                canvas.offsetX = horizontalScrollbar.getMaximum();
                horizontalScrollbar.setValue(horizontalScrollbar.getMaximum());
                scrollOffset.x = canvas.offsetX;
            }
            if (x <= horizontalScrollbar.getMinimum()) {
                canvas.offsetX = 0;
                scrollOffset.x = canvas.offsetX;
                horizontalScrollbar.setValue(horizontalScrollbar.getMinimum());
            }
        }
        if (needsVerticalScroll) {
            if ((y >= verticalScrollbar.getMinimum()) &&
                    (y <= verticalScrollbar.getMaximum())) {
                ((ImageCanvas) canvas).offsetY = y;
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
                verticalScrollbar.setValue(y);
            }
            if (y > verticalScrollbar.getMaximum()) {
                ((ImageCanvas) canvas).offsetY = verticalScrollbar.getMaximum();
                verticalScrollbar.setValue(verticalScrollbar.getMaximum());
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
            }
            if (y <= verticalScrollbar.getMinimum()) {
                ((ImageCanvas) canvas).offsetY = 0;
                scrollOffset.y = ((ImageCanvas) canvas).offsetY;
                verticalScrollbar.setValue(verticalScrollbar.getMinimum());
            }
        }
        loadVisibleTiles(scrollOffset);
    }

    /**
     * mouseMoved calls this with null, so it must not read the event.
     */
    public void mouseEntered(MouseEvent e) {
        canvas.setCursor(currentCursor);
    }

    /**
     * Beyond the page's right or bottom edge only the canvas cursor changes to the default;
     * currentCursor remains the hand cursor, so dragging still works.
     */
    public void mouseMoved(MouseEvent e) {
        if ((e.getX() > pageSize.width) ||
                (e.getY() > pageSize.height)) {
            setCursorType(Cursor.getDefaultCursor());
            return;
        }
        currentCursor = handCursor;
        mouseEntered(null);
    }

    public final void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        // Sends an empty message to the error listeners on every press.
        notifyErrorMessage("");
        // Baseline for mouseDragged.
        dragStartX = e.getX();
        dragStartY = e.getY();
        dragOriginX = canvas.offsetX;
        dragOriginY = ((ImageCanvas) canvas).offsetY;
        dragScrollX = horizontalScrollbar.getValue();
        dragScrollY = verticalScrollbar.getValue();
    }

    /**
     * Tiles an upright page (bit 1). Each tile pairs its screen rectangle with a source rectangle
     * in document pixels, scaled by document size over page size.
     */
    protected final Vector buildTilesDefault() {
        int tx;
        int ty;
        int tw;
        int th;
        Rectangle rectangle = new Rectangle(0, 0, 0, 0);
        Vector newTiles = new Vector();
        rowCount = 0;
        // Rows step down by tileSize and columns across; the last row and column are cut to what
        // remains of the page.
        for (ty = 0; ty < pageSize.height; ty += tileSize) {
            rowCount++;
            columnCount = 0;
            for (tx = 0; tx < pageSize.width; tx += tileSize) {
                if ((tx + tileSize) > pageSize.width) {
                    tw = pageSize.width - tx;
                } else { // (tx + tileSize) <= pageSize.width
                    tw = tileSize;
                }
                // Example: page 1000×800, tileSize 800, document 2000×1600. Column 0 has tw = 800
                // and source width 800 × 2000.5 / 1000 = 1600; column 1 has tw = 200, source width
                // 400 at x = 1600. The single row has source height 800 × 1600.5 / 800 = 1600.
                if (document.size != null) {
                    rectangle.width = (int) ((tw * (document.size.width + 0.5f)) /
                                             pageSize.width);
                }
                // A source rectangle reaching past the document's right edge is recomputed from
                // the width left.
                if ((document != null) &&
                        (document.size != null) &&
                        (rectangle.width + rectangle.x >
                         document.size.width)) {
                    tw = document.size.width - rectangle.x;
                    rectangle.width = (int) ((tw * (document.size.width + 0.5f)) /
                            pageSize.width);
                }
                if ((ty + tileSize) > pageSize.height) {
                    th = pageSize.height - ty;
                } else { // (ty + tileSize) <= pageSize.height
                    th = tileSize;
                }
                rectangle.height = (int) ((th * (document.size.height + 0.5f)) /
                                          pageSize.height);
                // The same check against the document's bottom edge.
                if (rectangle.height + rectangle.y > document.size.height) {
                    tw = document.size.height - rectangle.y;
                    rectangle.height = (int) ((th * (document.size.height + 0.5f)) /
                            pageSize.height);
                }
                // New tiles have no image and dirty false, so startTileLoad renders each one the
                // first time it is visible.
                newTiles.addElement(new ImageEntry(null,
                                             new Rectangle(tx, ty, tw, th),
                                             new Rectangle(rectangle), false));
                // Source x advances by each tile's width and, after the row, source y by the row's
                // height.
                rectangle.x += rectangle.width;
                columnCount++;
            }
            rectangle.y += rectangle.height;
            rectangle.x = 0;
        }
        return newTiles;
    }

    /**
     * Tiles a page turned 180° (bit 2): screen tiles run left to right and top to bottom while
     * their source rectangles are taken from the document's right and bottom.
     */
    protected final Vector buildTilesMirroredX() {
        int tx;
        int ty;
        int tw;
        int th;
        Rectangle rectangle = new Rectangle(0, 0, 0, 0);
        int cumulativeTileWidth = 0;
        int cumulativeTileHeight = 0;
        Vector newTiles = new Vector();
        rowCount = 0;
        boolean tileSizeAdjusted = false;
        for (ty = 0; ty < pageSize.height; ty += tileSize) {
            rowCount++;
            columnCount = 0;
            boolean rowHeightAdjusted = false;
            for (tx = 0; tx < pageSize.width; tx += tileSize) {
                if ((tx + tileSize) > pageSize.width) {
                    tw = pageSize.width - tx;
                } else { // (tx + tileSize) <= pageSize.width
                    tw = tileSize;
                }
                rectangle.width = (int) ((tw * (document.size.width + 0.5f)) /
                                         pageSize.width);
                // Source x counts back from the right edge by the widths used so far. Example:
                // document width 2000 with source widths 1600 then 400 gives x = 400, then x = 0.
                cumulativeTileWidth += rectangle.width;
                rectangle.x = document.size.width - cumulativeTileWidth;
                if (rectangle.width + rectangle.x > document.size.width) {
                    tw = document.size.width - rectangle.x;
                    rectangle.width = (int) ((tw * (document.size.width + 0.5f)) /
                            pageSize.width);
                    rectangle.x = document.size.width - cumulativeTileWidth;
                }
                if ((ty + tileSize) > pageSize.height) {
                    th = pageSize.height - ty;
                } else { // (ty + tileSize) <= pageSize.height
                    th = tileSize;
                }
                rectangle.height = (int) ((th * (document.size.height + 0.5f)) /
                                          pageSize.height);
                // A row's height is added once, at its first column, so source y steps back one
                // row height per screen row.
                if (!rowHeightAdjusted) {
                    cumulativeTileHeight += rectangle.height;
                    rowHeightAdjusted = true;
                }
                rectangle.y = document.size.height - cumulativeTileHeight;
                if (rectangle.height + rectangle.y > document.size.height) {
                    th = document.size.height - cumulativeTileHeight;
                    rectangle.height = (int) ((th * (document.size.height + 0.5f)) /
                            pageSize.height);
                    rectangle.y = document.size.height - cumulativeTileHeight;
                }
                newTiles.addElement(new ImageEntry(null,
                                             new Rectangle(tx, ty, tw, th),
                                             new Rectangle(rectangle), false));
                columnCount++;
            }
            // Width counting restarts for each screen row.
            cumulativeTileWidth = 0;
        }
        rectangle = null;
        return newTiles;
    }

    /**
     * Tiles a page turned 270° (bit 8), with pageSize already swapped. A screen tile's width
     * covers document rows and its height document columns.
     */
    protected final Vector buildTilesMirroredXY() {
        int tx;
        int ty;
        int tw;
        int th;
        Rectangle rectangle = new Rectangle(0, 0, 0, 0);
        int cumulativeTileWidth = 0;
        int cumulativeTileHeight = 0;
        Vector newTiles = new Vector();
        rowCount = 0;
        boolean tileSizeAdjusted = false;
        for (ty = 0; ty < pageSize.height; ty += tileSize) {
            rowCount++;
            columnCount = 0;
            boolean rowWidthAdjusted = false;
            for (tx = 0; tx < pageSize.width; tx += tileSize) {
                if ((tx + tileSize) > pageSize.width) {
                    tw = pageSize.width - tx;
                } else { // (tx + tileSize) <= pageSize.width
                    tw = tileSize;
                }
                // tw scales document height and th scales document width, since screen axes are
                // swapped against document axes here.
                rectangle.height = (int) ((tw * (document.size.height + 0.5f)) /
                                          pageSize.width);
                // Source y advances from the top by one height per column and restarts each row;
                // source x counts back from the right by one width per row.
                rectangle.y = cumulativeTileHeight;
                if (rectangle.height + rectangle.y > document.size.height) {
                    tw = document.size.height - cumulativeTileHeight;
                    rectangle.height = (int) ((tw * (document.size.height + 0.5f)) /
                            pageSize.width);
                    rectangle.y = document.size.height - cumulativeTileHeight;
                }
                cumulativeTileHeight += rectangle.height;
                if ((ty + tileSize) > pageSize.height) {
                    th = pageSize.height - ty;
                } else { // (ty + tileSize) <= pageSize.height
                    th = tileSize;
                }
                rectangle.width = (int) ((th * (document.size.width + 0.5f)) /
                                         pageSize.height);
                if (!rowWidthAdjusted) {
                    cumulativeTileWidth += rectangle.width;
                    rowWidthAdjusted = true;
                }
                rectangle.x = document.size.width - cumulativeTileWidth;
                if (rectangle.width + rectangle.x > document.size.width) {
                    th = document.size.width - cumulativeTileWidth;
                    rectangle.width = (int) ((th * (document.size.width + 0.5f)) /
                            pageSize.height);
                    rectangle.x = document.size.width - cumulativeTileWidth;
                }
                newTiles.addElement(new ImageEntry(null,
                                             new Rectangle(tx, ty, th, tw),
                                             new Rectangle(rectangle), false));
                columnCount++;
            }
            cumulativeTileHeight = 0;
        }
        rectangle = null;
        return newTiles;
    }

    /**
     * Tiles a page turned 90° (bit 4), with pageSize already swapped; screen width maps to
     * document height and screen height to document width.
     */
    protected final Vector buildTilesMirroredY() {
        int cumulativeTileWidth = 0;
        int cumulativeTileHeight = 0;
        boolean tileSizeAdjusted = false;
        Vector newTiles = new Vector();
        Rectangle rectangle = new Rectangle(0, 0, 0, 0);
        int tx;
        int ty;
        int tw;
        int th;
        rowCount = 0;
        for (ty = 0; ty < pageSize.height; ty += tileSize) {
            rowCount++;
            columnCount = 0;
            boolean rowWidthAdjusted = false;
            for (tx = 0; tx < pageSize.width; tx += tileSize) {
                if ((tx + tileSize) > pageSize.width) { // (tx + tileSize) > pageSize.width
                    tw = pageSize.width - tx;
                } else { // (tx + tileSize) <= pageSize.width
                    tw = tileSize;
                }
                rectangle.height = (int) ((tw * (document.size.height + 0.5f)) /
                                          pageSize.width);
                // Source y counts back from the bottom by one height per column and restarts each
                // row; source x advances from the left after each row by that row's last width.
                cumulativeTileHeight += rectangle.height;
                rectangle.y = document.size.height - cumulativeTileHeight;
                if (rectangle.height + rectangle.y > document.size.height) {
                    tw = document.size.height - cumulativeTileHeight;
                    rectangle.height = (int) ((tw * (document.size.height + 0.5f)) /
                            pageSize.width);
                    rectangle.y = document.size.height - cumulativeTileHeight;
                }
                if ((ty + tileSize) > pageSize.height) { // (ty + tileSize) > pageSize.height
                    th = pageSize.height - ty;
                } else { // (ty + tileSize) <= pageSize.height
                    th = tileSize;
                }
                rectangle.width = (int) ((th * (document.size.width + 0.5f)) /
                                         pageSize.height);
                rectangle.x = cumulativeTileWidth;
                if (rectangle.width + rectangle.x > document.size.width) {
                    th = document.size.width - cumulativeTileWidth;
                    rectangle.width = (int) ((th * (document.size.width + 0.5f)) /
                            pageSize.height);
                    rectangle.x = cumulativeTileWidth;
                }
                newTiles.addElement(new ImageEntry(null,
                                             new Rectangle(tx, ty, th, tw),
                                             new Rectangle(rectangle), false));
                columnCount++;
            }
            cumulativeTileWidth += rectangle.width;
            cumulativeTileHeight = 0;
        }
        rectangle = null;
        return newTiles;
    }

    /**
     * Renders the tiles under the four corners of vIntersection and, outside legacy mode, frees
     * every other tile's image. Since tileSize is at least the panel's longer side, those corners
     * reach every visible tile.
     */
    final void loadVisibleTiles(Rectangle vIntersection) {
        if (outOfMemory) {
            return;
        }
        if (tiles == null) { // layout not done yet
            return;
        }
        ImageEntry tile = null;
        ImageEntry t2 = null;
        ImageEntry t3 = null;
        ImageEntry t4 = null;
        int tilesCreated = 0;
        try {
            // A corner falling in a tile already started adds 0, so a view inside one tile counts
            // one new tile.
            tile = tileAt(vIntersection.x, vIntersection.y);
            if (tile != null) {
                tilesCreated += startTileLoad(tile);
            }
            t2 = tileAt(vIntersection.x + vIntersection.width - 1,
                        vIntersection.y);
            if (t2 != null) {
                tilesCreated += startTileLoad(t2);
            }
            t3 = tileAt(vIntersection.x,
                        vIntersection.y + vIntersection.height - 1);
            if (t3 != null) {
                tilesCreated += startTileLoad(t3);
            }
            t4 = tileAt(vIntersection.x + vIntersection.width - 1,
                        vIntersection.y + vIntersection.height - 1);
            if (t4 != null) {
                tilesCreated += startTileLoad(t4);
            }
            // A first draw needing at most one tile skips waiting and lets the canvas draw
            // progressively.
            if (firstRender && (tilesCreated <= 1)) {
                firstRender = false;
                ((ImageCanvas) canvas).setProgressive(true);
            } else {
                // Otherwise the caller blocks until every tracked tile image has loaded or failed,
                // then the clip grows to the whole page; for scrollbar, key and drag input the
                // caller is the AWT event thread.
                tracker.waitForAll();
                ((ImageCanvas) canvas).setClipSize(pageSize.width,
                        pageSize.height);
                ((ImageCanvas) canvas).setProgressive(false);
            }
            canvas.repaint();
            if (!AnnotationConfig.legacyMode) {
                // Each other tile holding an image is discarded and set back to not dirty, so
                // startTileLoad renders it again when it next comes into view; each discard also
                // runs finalization and requests a collection.
                Enumeration e = tiles.elements();
                while (e.hasMoreElements()) {
                    ImageEntry disposableTile = (ImageEntry) e.nextElement();
                    if ((disposableTile.image != null) &&
                            (!disposableTile.equals(tile)) &&
                            (!disposableTile.equals(t2)) &&
                            (!disposableTile.equals(t3)) &&
                            (!disposableTile.equals(t4))) {
                        RegionImageProducer tr = (RegionImageProducer) disposableTile.image.
                                getSource();
                        // A producer still listed and alive is stopped and joined before its image
                        // is flushed, then removed from renderThreads.
                        if ((tr != null) &&
                                (renderThreads.contains(tr))) {
                            if (tr.isAlive()) {
                                try {
                                    tr.stop();
                                    tr.join();
                                } catch (InterruptedException ex) {
                                    System.out.println(
                                            "Thread stop/join failure");
                                    ex.printStackTrace();
                                }
                                renderThreads.removeElement(tr);
                                tr = null;
                            }
                        }
                        tracker.removeImage(disposableTile.image);
                        disposableTile.image.flush();
                        disposableTile.dirty = false;
                        disposableTile.image = null;
                        System.runFinalization();
                        System.gc();
                    }
                }
            }
        } catch (OutOfMemoryError ie) {
            // After the actual-size command (commandFlag 32) the failure is final through
            // outOfMemory; other zoom levels only report a message. Either way the error is
            // rethrown, so from run() it ends the render thread.
            if (commandFlag == 32) {
                outOfMemory = true;
                notifyErrorMessage("OutOfMemoryErrorOccured");
            } else {
                notifyErrorMessage("ResizingToScanAfterOutOfMemoryError");
            }
            throw ie;
        } catch (Exception e) {
            // Other exceptions are printed and the tiles loaded so far remain.
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when it starts rendering a tile and 0 when the tile is already started. The image
     * is made from the producer, so its getSource() returns that producer, which loadVisibleTiles
     * uses to stop it.
     */
    protected final int startTileLoad(ImageEntry tile) {
        if ((tile.dirty) || (tile == null)) {
            return 0;
        }
        try {
            RegionImageProducer renderer = new RegionImageProducer(document, tile.clipBounds,
                    tile.bounds, rotationFlags);
            tile.image = Toolkit.getDefaultToolkit().createImage(renderer);
            renderThreads.addElement(renderer);
            tile.dirty = true;
            canvas.addTile(tile);
            // The ID is the tile's top edge, so tiles in one row share an ID.
            tracker.addImage(tile.image, tile.bounds.y);
        } catch (OutOfMemoryError oome) {
            // Memory is reclaimed as far as possible before the error is passed to
            // loadVisibleTiles.
            System.runFinalization();
            System.gc();
            throw oome;
        } catch (Exception e) {
            System.runFinalization();
            System.gc();
        }
        return 1;
    }

    /**
     * Panel size minus the thickness of each bar shown, always at origin 0,0. Example: an 800×600
     * panel with two 15-pixel bars gives 785×585.
     */
    public final Rectangle getVisibleRect() {
        int maxX = panelSize.width;
        int maxY = panelSize.height;
        if (needsHorizontalScroll) {
            maxY -= horizontalScrollbar.getSize().height;
        }
        if (needsVerticalScroll) {
            maxX -= verticalScrollbar.getSize().width;
        }
        return new Rectangle(0, 0, maxX, maxY);
    }

    /**
     * Maps a page point to its tile. Example: tileSize 800 and columnCount 2, point (900, 100)
     * gives column 1, row 0, index 1. An index past the list or any exception gives null.
     */
    protected final ImageEntry tileAt(int xTileCoOrdinate, int yTileCoOrdinate) {
        try {
            int xIndex = xTileCoOrdinate / tileSize;
            int yIndex = yTileCoOrdinate / tileSize;
            int offset = xIndex + (yIndex * columnCount);
            if (offset < tiles.size()) {
                return (ImageEntry) tiles.elementAt(offset);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Creates the canvas at the panel size and wires its key and mouse input; must run before any
     * other method touches the canvas.
     */
    protected void initComponents() {
        panelSize = getSize();
        tileSize = panelSize.width > panelSize.height ? panelSize.width :
                   panelSize.height;
        if (tileSize <= 0) {
            tileSize = 500;
        }
        canvas = new ImageCanvas(tracker, panelSize.width, panelSize.height,
                                this);
        scrollPanel.setSize(panelSize.width, 15);
        add("Center", canvas);
        add("South", scrollPanel);
        canvas.addKeyListener(this);
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        initialized = true;
        scrollPanel.add("Center", horizontalScrollbar);
        if (scrollbarSide.equalsIgnoreCase("West")) {
            scrollPanel.add("West", cornerCanvas);
            add("West", verticalScrollbar);
        } else {
            scrollPanel.add("East", cornerCanvas);
            add("East", verticalScrollbar);
        }
    }

    /**
     * Turns the first matching command bit into a zoom: fixed percentages, a fit mode, actual
     * size, or AnnotationConfig.resizePercentage. commandFlag records the bit; the locals shadow
     * the fields, which applyZoom sets.
     */
    public final int applyCommand(long flags) {
        int zoomMode = 0;
        float zoomFactor = 0f;
        int commandFlags = 0;
        flags = flags & ~0L;
        // zoom modes: 0 = factor, 1 = fit width, 2 = fit height, 3 = fit size, 4 = actual size
        if ((1L & flags) != 0) {
            // Bits are tested in this fixed order, so when several are set the first match wins.
            zoomFactor = 25;
            commandFlag = 1;
            zoomMode = 0;
        } else if ((2L & flags) != 0) {
            zoomFactor = 50;
            commandFlag = 2;
            zoomMode = 0;
        } else if ((4L & flags) != 0) {
            zoomFactor = 75;
            commandFlag = 4;
            zoomMode = 0;
        } else if ((8L & flags) != 0) {
            zoomFactor = 100;
            commandFlag = 8;
            zoomMode = 0;
        } else if ((0x80000L & flags) != 0) {
            zoomFactor = 125;
            commandFlag = 524288;
            zoomMode = 0;
        } else if ((0x100000L & flags) != 0) {
            zoomFactor = 150;
            commandFlag = 1048576;
            zoomMode = 0;
        } else if ((0x200000L & flags) != 0) {
            zoomFactor = 175;
            commandFlag = 2097152;
            zoomMode = 0;
        } else if ((0x10L & flags) != 0) {
            zoomFactor = 200;
            commandFlag = 16;
            zoomMode = 0;
        } else if ((0x40L & flags) != 0) {
            zoomMode = 1;
            commandFlag = 64;
        } else if ((0x80L & flags) != 0) {
            zoomMode = 2;
            commandFlag = 128;
        } else if ((0x100L & flags) != 0) {
            zoomMode = 3;
            commandFlag = 256;
        } else if ((0x20L & flags) != 0) {
            zoomMode = 4;
            commandFlag = 32;
        } else if ((0x400000L & flags) != 0) {
            zoomFactor = AnnotationConfig.resizePercentage;
            zoomMode = 0;
            commandFlag = 4194304;
        } else {
            // No known bit: report a download in progress and return 0 without a layout.
            notifyDownloadInProgress();
            return 0;
        }
        return applyZoom(zoomFactor, zoomMode);
    }

    /**
     * Computes zoomedSize for a mode and lays the page out, returning 1. It returns 0 without a
     * layout while the document is not ready, for an unknown mode, or on any Throwable, notifying
     * listeners in the first and last cases.
     */
    protected final int applyZoom(float zoomFactor, int zoomMode) {
        try {
            if (!document.ready) {
                notifyDownloadInProgress();
                return 0;
            }

            this.zoomMode = zoomMode;
            this.zoomFactor = zoomFactor;

            // Copy of the previous size, restored when the new one comes out degenerate.
            Dimension tempSize = new Dimension(zoomedSize);
            int unscaledWidth = 0;
            int unscaledHeight = 0;

            if ((document != null) && (document.size != null)) {
                switch (zoomMode) {
                case 0: // zoom factor
                    // Example: 2480×3508 document pixels at 300 dpi, screen 96, factor 100: width
                    // 2480 × 96 × 100 / 30000 + 0.5 = 794, height 1123.
                    zoomedSize.width = (int) ((((float) document.size.width *
                                                screenDpi * zoomFactor) /
                                               (document.dpiX * 100.0f)) + .5f);
                    zoomedSize.height = (int) ((((float) document.size.height *
                                                 screenDpi * zoomFactor) /
                                                (document.dpiY * 100.0f)) + .5f);
                    // If a side comes out at 2 pixels or less, each side becomes size × factor /
                    // 100, as if the document were at screen resolution.
                    if ((zoomFactor > 0) &&
                            ((zoomedSize.width <= 2) || (zoomedSize.height <= 2))) {
                        zoomedSize.width = (int) ((((float) document.size.width *
                                screenDpi * zoomFactor) / (screenDpi * 100.0f)) + .5f);
                        zoomedSize.height = (int) ((((float) document.size.height *
                                screenDpi * zoomFactor) / (screenDpi * 100.0f)) + .5f);
                    }
                    break;
                case 1: // fit width
                    // Fit modes start from the document converted to screen resolution, then fit
                    // it into the panel.
                    unscaledWidth = (int) ((((float) document.size.width *
                                             screenDpi) / document.dpiX) + .5f);
                    unscaledHeight = (int) ((((float) document.size.height *
                                              screenDpi) / document.dpiY) + .5f);
                    computeFitWidth(unscaledWidth, unscaledHeight);
                    break;
                case 2: // fit height
                    unscaledWidth = (int) ((((float) document.size.width *
                                             screenDpi) / document.dpiX) + .5f);
                    unscaledHeight = (int) ((((float) document.size.height *
                                              screenDpi) / document.dpiY) + .5f);
                    computeFitHeight(unscaledWidth, unscaledHeight);
                    break;
                case 3: // fit size
                    unscaledWidth = (int) ((((float) document.size.width *
                                             screenDpi) / document.dpiX) + .5f);
                    unscaledHeight = (int) ((((float) document.size.height *
                                              screenDpi) / document.dpiY) + .5f);
                    computeFitWidth(unscaledWidth, unscaledHeight);
                    // Fit size fits the width, then fits the height when the displayed height
                    // still exceeds the panel; when turned 90° or 270° the displayed height is
                    // zoomedSize.width.
                    if ((((rotationAngle % 180) == 0.00) &&
                         (zoomedSize.height > panelSize.height)) ||
                            (((rotationAngle % 180) != 0.00) &&
                             (zoomedSize.width > panelSize.height))) {
                        computeFitHeight(unscaledWidth, unscaledHeight);
                    }
                    break;
                case 4: // actual size
                    // Actual size stretches the lower-resolution axis by the dpi ratio. Example:
                    // 1000×1000 at dpiX 200 and dpiY 100 gives 1000×2000.
                    zoomedSize.width = document.size.width;
                    zoomedSize.height = document.size.height;
                    if (document.dpiX != document.dpiY) {
                        if (document.dpiX > document.dpiY) {
                            zoomedSize.height = (int) (document.size.height *
                                    ((float) document.dpiX / document.dpiY));
                        } else {
                            zoomedSize.width = (int) (document.size.width *
                                    ((float) document.dpiY / document.dpiX));
                        }
                    }
                    break;
                default:
                    return 0;
                }
            }
            // A side of 1 pixel or less keeps the previous size, and the layout goes ahead with
            // it.
            if ((zoomedSize.width <= 1) || (zoomedSize.height <= 1)) {
                if (!AnnotationConfig.legacyMode) {
                    notifyDownloadInProgress();
                }
                zoomedSize.width = tempSize.width;
                zoomedSize.height = tempSize.height;
            }
            // Outside factor mode zoomFactor becomes the larger per-axis percentage. Example: 785
            // pixels wide from 2480 at 300 dpi on a 96 dpi screen gives 785 × 30000 / (2480 × 96),
            // about 98.9.
            if (zoomMode != 0) {
                float widthZoom = zoomedSize.width * (document.dpiX * 100.0f) /
                        ((float) document.size.width * screenDpi);
                float heightZoom = zoomedSize.height * (document.dpiY * 100.0f) /
                        ((float) document.size.height * screenDpi);
                this.zoomFactor = widthZoom > heightZoom ? widthZoom : heightZoom;
            }
            if (zoomedSize != null) {
                // Layout uses the result in document orientation; layoutTiles turns it.
                layoutTiles(zoomedSize.width, zoomedSize.height, false);
            }
            tempSize = null;
        } catch (Throwable t) {
            if (!AnnotationConfig.legacyMode) {
                notifyDownloadInProgress();
            }
            return 0;
        }
        return 1;
    }

    /**
     * Sets zoomedSize so the page fills the panel width. Axes are swapped for 90° and 270° so the
     * work is in displayed orientation, then swapped back.
     */
    protected final void computeFitWidth(int documentSizeWidth,
                                         int documentSizeHeight) {
        int tempWidth = 0;
        int tempHeight = 0;
        Dimension scrollBarDimension = verticalScrollbar.getSize();
        if (scrollBarDimension.width == 0) {
            scrollBarDimension.width = 15;
        }
        // resolutions along the displayed width and height
        int horizontalDpi;
        int verticalDpi;
        if ((rotationAngle % 180) != 0.00) {
            horizontalDpi = document.dpiY;
            verticalDpi = document.dpiX;
            int swap = documentSizeWidth;
            documentSizeWidth = documentSizeHeight;
            documentSizeHeight = swap;
        } else { // (rotationAngle % 180) == 0.00
            horizontalDpi = document.dpiX;
            verticalDpi = document.dpiY;
        }
        // The lower-resolution axis is stretched by the dpi ratio so both axes share one scale.
        if (horizontalDpi < verticalDpi) {
            documentSizeHeight = (int) (documentSizeHeight *
                                        ((float) verticalDpi / horizontalDpi));
        } else if (verticalDpi < horizontalDpi) {
            documentSizeWidth = (int) (documentSizeWidth *
                                       ((float) horizontalDpi / verticalDpi));
        }
        // Outside legacy mode the width never exceeds the unscaled width; legacy mode always uses
        // the full panel width.
        if (!AnnotationConfig.legacyMode) {
            if (panelSize.width > documentSizeWidth) {
                zoomedSize.width = documentSizeWidth;
            } else {
                zoomedSize.width = panelSize.width;
            }
        } else {
            zoomedSize.width = panelSize.width;
        }
        // The product and division are integer before the dpi factor is applied, so the result is
        // truncated.
        zoomedSize.height = (int) ((zoomedSize.width * documentSizeHeight) /
                                   documentSizeWidth *
                                   ((float) horizontalDpi / verticalDpi));
        // A page too tall for the panel will get a vertical bar, so its width shrinks to leave
        // room. Example: unscaled 794×1123 in an 800×600 panel: width 794, height 1123 > 600, so
        // width becomes 800 − 15 = 785 and height 785 × 1123 / 794 = 1110.
        if (zoomedSize.height > panelSize.height) {
            if (!AnnotationConfig.legacyMode) {
                if ((panelSize.width -
                     scrollBarDimension.width) >
                        documentSizeWidth) {
                    zoomedSize.width = documentSizeWidth;
                } else {
                    zoomedSize.width = panelSize.width - scrollBarDimension.width;
                }
            } else {
                zoomedSize.width = panelSize.width - scrollBarDimension.width;
            }
            tempWidth = 0;
            tempHeight = (int) ((zoomedSize.width * documentSizeHeight) /
                                documentSizeWidth *
                                ((float) horizontalDpi / verticalDpi));
            // The height is replaced only when the narrower page is still taller than the panel.
            if (tempHeight > panelSize.height) {
                zoomedSize.height = tempHeight;
            }
        }
        if ((rotationAngle % 180) != 0.00) {
            tempHeight = zoomedSize.width;
            zoomedSize.width = zoomedSize.height;
            zoomedSize.height = tempHeight;
        }
        scrollBarDimension = null;
    }

    /**
     * Mirror of computeFitWidth for height: the page fills the panel height and, if then too wide,
     * the height shrinks by the vertical bar's width to leave room for a horizontal bar.
     */
    protected final void computeFitHeight(int documentSizeWidth,
                                          int documentSizeHeight) {
        int tempWidth = 0;
        int tempHeight = 0;
        Dimension scrollBarDimension = verticalScrollbar.getSize();
        if (scrollBarDimension.width == 0) {
            scrollBarDimension.width = 15;
        }
        // resolutions along the displayed width and height
        int horizontalDpi;
        int verticalDpi;
        if ((rotationAngle % 180) != 0.00) {
            horizontalDpi = document.dpiY;
            verticalDpi = document.dpiX;
            int swap = documentSizeWidth;
            documentSizeWidth = documentSizeHeight;
            documentSizeHeight = swap;
        } else { // (rotationAngle % 180) == 0.00
            horizontalDpi = document.dpiX;
            verticalDpi = document.dpiY;
        }
        // The lower-resolution axis is stretched by the dpi ratio, as in computeFitWidth.
        if (horizontalDpi > verticalDpi) {
            documentSizeWidth = (int) (documentSizeWidth *
                                       ((float) horizontalDpi / verticalDpi));
        } else if (verticalDpi > horizontalDpi) {
            documentSizeHeight = (int) (documentSizeHeight *
                                        ((float) verticalDpi / horizontalDpi));
        }
        if (!AnnotationConfig.legacyMode) {
            if (panelSize.height > documentSizeHeight) {
                zoomedSize.height = documentSizeHeight;
            } else {
                zoomedSize.height = panelSize.height;
            }
        } else {
            zoomedSize.height = panelSize.height;
        }
        zoomedSize.width = (int) ((zoomedSize.height * documentSizeWidth) /
                                  documentSizeHeight *
                                  ((float) verticalDpi / horizontalDpi));
        if (zoomedSize.width > panelSize.width) {
            if (!AnnotationConfig.legacyMode) {
                if ((panelSize.height -
                     scrollBarDimension.width) >
                        documentSizeHeight) {
                    zoomedSize.height = documentSizeHeight;
                } else {
                    zoomedSize.height = panelSize.height -
                            scrollBarDimension.width;
                }
            } else {
                zoomedSize.height = panelSize.height - scrollBarDimension.width;
            }
            tempHeight = 0;
            tempWidth = (int) ((zoomedSize.height * documentSizeWidth) /
                               documentSizeHeight *
                               ((float) verticalDpi / horizontalDpi));
            if (tempWidth > panelSize.width) {
                zoomedSize.width = tempWidth;
            }
        }
        if ((rotationAngle % 180) != 0.00) {
            tempWidth = zoomedSize.width;
            zoomedSize.width = zoomedSize.height;
            zoomedSize.height = tempWidth;
        }
        scrollBarDimension = null;
    }

    /**
     * Blocks the caller, polling every 100 ms, until the document stream has ended; then calls
     * document.invertColors(), toggles flag bit 32 and relays out at the current size. Returns 1,
     * or 0 after any Throwable.
     */
    public final int flipPage() {
        try {
            while (!document.theStreamEndedFlag) {
                Thread.currentThread().sleep(100);
            }
            document.invertColors();
            rotationFlags = rotationFlags ^ 32;
            layoutTiles(zoomedSize.width, zoomedSize.height, false);
        } catch (Throwable t) {
            notifyDownloadInProgress();
            return 0;
        }
        return 1;
    }

    /**
     * Waits like flipPage, then calls document.rotate(angle) and relays out; rotationAngle and
     * rotationFlags stay unchanged.
     */
    public final int rotateTo(double angle) {
        try {
            while (!document.theStreamEndedFlag) {
                Thread.currentThread().sleep(100);
            }
            document.rotate(angle);
            layoutTiles(zoomedSize.width, zoomedSize.height, false);
        } catch (Throwable t) {
            notifyDownloadInProgress();
            return 0;
        }
        return 1;
    }

    /**
     * Unlike flipPage and rotateTo, returns 0 at once while the document stream is still open.
     */
    public final int rotateBy(double angle) {
        try {
            if (!document.theStreamEndedFlag) {
                if (!AnnotationConfig.legacyMode) {
                    notifyDownloadInProgress();
                }
                return 0;
            }
            // Negative angles are made positive. Example: −450 gives 360 − (450 % 360) = 270;
            // added to a current 270 that gives 540 % 360 = 180.
            if (angle < 0) {
                angle = 360 - (Math.abs(angle) % 360);
            }
            rotationAngle = rotationAngle + angle;
            rotationAngle = rotationAngle % 360;
            // 240 keeps bits 16 to 128, including flipPage's bit 32, and clears the four angle
            // bits set again below.
            rotationFlags = rotationFlags & 240;
            // Turning to 180° while the document is both mirrored and flipped undoes both on the
            // document and shows it at 0°; if that throws, the angle stays 180.
            if ((rotationAngle == 180) && document.mirrored &&
                    document.flipped) {
                rotationAngle = 0;
                try {
                    document.mirrorHorizontal();
                    document.flipVertical();
                } catch (Throwable e) {
                    rotationAngle = 180;
                }
            }
            // An angle that is not a multiple of 90 returns 0 without a layout.
            switch ((int) (rotationAngle)) {
            case 0:
            case 360:
                rotationFlags |= 1;
                break;
            case 90:
                rotationFlags |= 4;
                break;
            case 180:
                rotationFlags |= 2;
                break;
            case 270:
                rotationFlags |= 8;
                break;
            default:
                return 0;
            }
            // In legacy mode the fit modes are refitted to the new orientation through
            // applyCommand; otherwise the page is relaid out at its current zoomedSize.
            if (AnnotationConfig.legacyMode) {
                switch (zoomMode) {
                case 1:
                    applyCommand(64L);
                    break;
                case 2:
                    applyCommand(128L);
                    break;
                case 3:
                    applyCommand(256L);
                    break;
                default:
                    layoutTiles(zoomedSize.width, zoomedSize.height, false);
                }
            } else {
                layoutTiles(zoomedSize.width, zoomedSize.height, false);
            }
        } catch (Throwable t) {
            notifyDownloadInProgress();
            return 0;
        }
        return 1;
    }

    /**
     * Returns goNext's or goPrevious' result.
     */
    public final int move(boolean forwards) {
        if (forwards) {
            return goNext();
        }
        return goPrevious();
    }

    /**
     * At 180° on a flipped document the flip is undone and rotateBy(180) turns the page back,
     * ending at 0°. Otherwise the document is mirrored at 0° or 180° and flipped at 90° or 270°,
     * an operation along the displayed horizontal axis, then the current zoom is reapplied.
     */
    protected final int goNext() {
        try {
            if ((rotationAngle == 180) && document.flipped) {
                try {
                    document.flipVertical();
                    rotateBy(180);
                } catch (Throwable e) {}
                // Set even when the inner calls throw.
                rotationAngle = 0;
            } else {
                if ((rotationAngle % 180) == 0) {
                    document.mirrorHorizontal();
                } else {
                    document.flipVertical();
                }
                applyZoom(zoomFactor, zoomMode);
            }
        } catch (Throwable t) {
            notifyDownloadInProgress();
            return 0;
        }
        return 1;
    }

    /**
     * Counterpart of goNext: at 180° on a mirrored document the mirror is undone and the page
     * turned back to 0°; otherwise flipped at 0° or 180° and mirrored at 90° or 270°, then
     * rezoomed.
     */
    protected final int goPrevious() {
        try {
            if ((rotationAngle == 180) && document.mirrored) {
                try {
                    document.mirrorHorizontal();
                    rotateBy(180);
                } catch (Throwable e) {}
                rotationAngle = 0;
            } else {
                if ((rotationAngle % 180) == 0) {
                    document.flipVertical();
                } else {
                    document.mirrorHorizontal();
                }
                applyZoom(zoomFactor, zoomMode);
            }
        } catch (Throwable t) {
            notifyDownloadInProgress();
            return 0;
        }
        return 1;
    }

    /**
     * Returns the list itself, holding the Label, TextArea and Panel in that order.
     */
    public final Vector getControls() {
        return controls;
    }

    /**
     * Screen pixels per document pixel across. After 90° or 270° pageSize is swapped but
     * document.size is not, so this compares page width with document width. Example: 794 / 2480
     * is about 0.32.
     */
    public final double getHorizontalScale() {
        if (document.size == null) {
            return 0;
        }
        return ((double) pageSize.width) / ((double) document.size.width);
    }

    public final double getVerticalScale() {
        if (document.size == null) {
            return 0;
        }
        return ((double) pageSize.height) / ((double) document.size.height);
    }

    public final float getZoom() {
        return zoomFactor;
    }

    public final int getCommandFlag() {
        return commandFlag;
    }

    /**
     * Reads the canvas's busy field.
     */
    public final boolean isRepaintPending() {
        return ((ImageCanvas) canvas).busy;
    }

    public final int getRotationFlags() {
        return rotationFlags;
    }

    /**
     * Ignores a null cursor or missing canvas; failures are printed.
     */
    public final void setCursorType(Cursor theCursor) {
        try {
            if ((canvas != null) && (theCursor != null)) {
                canvas.setCursor(theCursor);
            }
        } catch (Exception e) {
            System.out.println("Exception caught in setCursorType : " + e);
        }
    }

    public final void refresh() {
        canvas.repaint();
    }

    /**
     * Removes the scroll panel, corner filler and vertical bar and clears both need flags;
     * exceptions are ignored.
     */
    protected final void removeScrollbars() {
        try {
            remove(scrollPanel);
            scrollPanel.remove(cornerCanvas);
            if (verticalScrollbar != null) {
                remove(verticalScrollbar);
            }
            needsVerticalScroll = false;
            needsHorizontalScroll = false;
        } catch (Exception e) {
        }
    }

    /**
     * Recomputes the maxima with layoutScrollbars' formula but without adding or removing bars,
     * and uses the real bar thickness with no 15-pixel fallback.
     */
    protected final void updateScrollbarMaxima() {
        if (needsVerticalScroll) {
            if (needsHorizontalScroll) {
                verticalScrollbar.setMaximum(pageSize.height - panelSize.height +
                        horizontalScrollbar.getSize().height);
            } else {
                verticalScrollbar.setMaximum(pageSize.height - panelSize.height);
            }
        }
        if (needsHorizontalScroll) {
            if (needsVerticalScroll) {
                horizontalScrollbar.setMaximum(pageSize.width - panelSize.width +
                        verticalScrollbar.getSize().width);
            } else {
                horizontalScrollbar.setMaximum(pageSize.width - panelSize.width);
            }
        }
        scrollbarsUpdated = true;
    }

    /**
     * Builds a separate ViewerEvent for each listener and calls them in registration order.
     */
    protected final void fireUiEvent(Object source, MouseEvent mouseEvent,
                                     int mouseId, KeyEvent keyEvent,
                                     int keyEventId, FocusEvent focusEvent,
                                     int focusEventId, Dimension documentSize,
                                     Dimension panelSize, Point scrollOffset,
                                     double xScale, double yScale) {
        for (int z = 0; z < uiListeners.size(); z++) {
            ImageEventListener ui = (ImageEventListener) uiListeners.elementAt(z);
            ui.receiveUI(new ViewerEvent(source, mouseEvent, mouseId, keyEvent,
                    keyEventId, focusEvent, focusEventId,
                    documentSize, panelSize, scrollOffset, xScale, yScale));
        }
    }

    /**
     * Sends code 1 to each listener; legacy mode prefixes the text with a warning label.
     */
    protected final void notifyDownloadInProgress() {
        for (int i = 0; i < errorListeners.size(); i++) {
            ErrorListener el = (ErrorListener) errorListeners.elementAt(i);
            if (!AnnotationConfig.legacyMode) {
                el.receiveError(new ErrorEvent(this, "Download_In_Progress", 1));
            } else {
                el.receiveError(new ErrorEvent(this,
                        "Warning : Download_In_Progress", 1));
            }
        }
    }

    /**
     * Sends the message with code 2; mousePressed uses an empty message.
     */
    public final void notifyErrorMessage(String message) {
        for (int i = 0; i < errorListeners.size(); i++) {
            ErrorListener el = (ErrorListener) errorListeners.elementAt(i);
            el.receiveError(new ErrorEvent(this, message, 2));
        }
    }

    /**
     * Sets static fields of RegionImageProducer, shared by every viewer in the JVM, then reapplies
     * the saved zoom so all tiles are rendered again with the new values.
     */
    public final void setRenderParams(int contrast, int brightness) {
        RegionImageProducer.brightness = brightness;
        RegionImageProducer.contrast = contrast;
        applyZoom(savedZoom, savedZoomMode);
    }

}
