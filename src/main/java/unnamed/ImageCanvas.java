/*
 * Paints a page made of ImageEntry tiles and tracks how many image rows have arrived, so drawing
 * is clipped to the part already loaded. As the image observer, imageUpdate grows loadedHeight
 * while decoding reports rows and sets the clip to match. It then paints: in progressive mode,
 * directly once AnnotationConfig.rowsForDecoding rows have gathered; otherwise through repaint
 * when the whole image is in. Status text goes to the PageViewer through notifyErrorMessage, and
 * static AnnotationConfig flags are both read and reset here. paint draws each tile shifted by
 * offsetX and offsetY inside that clip, while clearTiles flushes the tiles and has the next paint
 * clear the background.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Enumeration;
import java.util.Vector;

public class ImageCanvas extends Canvas {
    int offsetY;
    int offsetX;
    int clipHeight;
    int clipWidth;
    /**
     * Rows reported so far: it grows with each progressive flush and with the final ALLBITS call,
     * and nothing in this class resets it.
     */
    public int loadedHeight;
    int pageWidth;
    int pageHeight;
    Vector tiles;
    MediaTracker tracker;
    boolean needsClear = false;
    boolean progressive = true;
    boolean busy;
    PageViewer viewer;
    /**
     * Set when all bits have arrived, so that the next paint reports "CanvasPainted" even when the
     * last tile's producer is not done.
     */
    boolean repaintPending;
    /**
     * Rows received in progressive mode but not yet painted; they move into loadedHeight once they
     * reach rowsForDecoding.
     */
    int pendingRows;
    boolean active = true;

    ImageCanvas(MediaTracker tracker, int pageWidth, int pageHeight, PageViewer viewer) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        tiles = new Vector();
        this.tracker = tracker;
        this.viewer = viewer;
    }

    final void setPageSize(int width, int height) {
        this.pageWidth = width;
        this.pageHeight = height;
    }

    final void setProgressive(boolean flag) {
        progressive = flag;
    }

    public final boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
        // The limit is the smaller of the tile size and the zoomed height: with tileSize 512 and a
        // zoomed height of 300, "Display Complete." is sent once loadedHeight plus height reaches
        // 299.
        int limit = viewer.tileSize;
        if (viewer.zoomedSize.height < limit) {
            limit = viewer.zoomedSize.height;
        }
        if (AnnotationConfig.printingGifJpeg || AnnotationConfig.displayComplete) {

            if (loadedHeight + height >= limit - 1 && viewer.zoomedSize.height >= limit - 1) {
                viewer.notifyErrorMessage("Display Complete.");

                // Clearing both flags means later callbacks skip this status block until something
                // sets a flag again.
                AnnotationConfig.printingGifJpeg = false;
                AnnotationConfig.displayComplete = false;
            } else {
                viewer.notifyErrorMessage("Displaying ...");

            }
        }

        // This runs on every callback until the viewer's scrollbarsUpdated flag is set.
        if (!viewer.scrollbarsUpdated) {
            viewer.updateScrollbarMaxima();
        }
        // This is re-read on every callback, so a value given through setProgressive lasts only
        // until the next image update.
        progressive = AnnotationConfig.progressiveDisplay;
        int flushRows = AnnotationConfig.rowsForDecoding;
        if ((infoflags & 8) != 0 && progressive) { // SOMEBITS: paint once enough rows have arrived
            // Example with rowsForDecoding 32 and 16-row callbacks: the first call returns with 16
            // pending, the second reaches 32, adds 32 to loadedHeight and paints at once.
            pendingRows += height;
            if (pendingRows < flushRows) {
                return true;
            }
            loadedHeight += pendingRows;
            setClipSize(width, loadedHeight);
            pendingRows = 0;
            // getGraphics returns null while the canvas is not displayable; then only the clip
            // grows. The context is disposed in finally because it was obtained here.
            Graphics g = getGraphics();
            if (g != null) {
                try {
                    paint(g);
                } finally {
                    g.dispose();
                }
            }
            return true;
        } else if ((infoflags & 0x20) != 0) { // ALLBITS
            // Returning false tells the image source that no more updates are wanted. Because
            // repaint is asynchronous, repaintPending carries the completion into paint.
            loadedHeight += height;
            setClipSize(width, loadedHeight);
            repaintPending = true;
            repaint();
            return false;
        } else {
            // Without progressive mode, SOMEBITS calls land here and return true without growing
            // loadedHeight, so nothing shows until ALLBITS.
            if ((infoflags & 0x40 | infoflags & 0x80) != 0) { // ERROR or ABORT
                repaint();
                return false;
            }

            return true;
        }
    }

    final void setClipSize(int width, int height) {
        this.clipWidth = width;
        this.clipHeight = height;
    }

    /**
     * The clip goes to zero whatever the arguments, so paint draws no tile until setClipSize is
     * called again.
     */
    final void clearClip(int param1, int param2) {
        clipWidth = 0;
        clipHeight = 0;
    }

    public void paint(Graphics graphics) {
        ImageEntry tile = null; // ends up holding the last tile drawn
        if (needsClear) {
            // The fill comes before clipRect, so it covers the whole canvas rather than just the
            // loaded rows.
            graphics.setColor(getBackground());
            graphics.fillRect(0, 0, getSize().width, getSize().height);
            needsClear = false;
        }
        graphics.clipRect(0, 0, clipWidth, clipHeight);
        if (tiles != null && tiles.size() > 0) {
            // The clip was set in canvas coordinates before this shift, so the loaded area stays
            // fixed on screen while tiles move by the scroll offset.
            graphics.translate(-offsetX, -offsetY);
            Enumeration enumeration = tiles.elements();

            while (enumeration.hasMoreElements()) {
                tile = (ImageEntry) enumeration.nextElement();
                // Drawing into an empty clip loads nothing, so the tile is loaded here, with this
                // canvas told of its rows. Loading may clear the tiles, so it comes before the
                // check of the image.
                prepareImage(tile.image, this);
                if (tile.image != null) {
                    graphics.drawImage(tile.image, tile.bounds.x, tile.bounds.y, this);
                }
            }
        }
        // && binds tighter than ||, so repaintPending alone is enough. The cast requires the last
        // tile's image to come from a RegionImageProducer.
        if (tile != null && tile.image != null && ((RegionImageProducer) tile.image.getSource()).done || repaintPending) {
            repaintPending = false;
            viewer.notifyErrorMessage("CanvasPainted");
        }
    }

    /**
     * Calling paint directly skips the default background clear; the background is cleared only
     * when needsClear is set.
     */
    public void update(Graphics graphics) {
        paint(graphics);
    }

    void addTile(ImageEntry tile) {
        tiles.addElement(tile);
    }

    void clearTiles() {
        Enumeration enumeration = tiles.elements();

        while (enumeration.hasMoreElements()) {
            ImageEntry tile = (ImageEntry) enumeration.nextElement();
            if (tile.image != null) {
                // Each image leaves the tracker before it is flushed, so the tracker no longer
                // waits on it. After removeAllElements, paint draws nothing until addTile adds
                // entries.
                if (tracker != null) {
                    tracker.removeImage(tile.image);
                }

                tile.image.flush();
                tile.image = null;
                tile.bounds = null;
                tile.clipBounds = null;
            }
        }

        tiles.removeAllElements();
        needsClear = true; // background is cleared on the next paint
        System.gc();
    }

    protected final void finalize() throws Throwable {
        tiles = null;
        tracker = null;
    }
}
