package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Canvas of the ResizableSelectionView: draws the tiles into an offscreen image of one tile, then
 * the view's annotations and selection handles over them, and shows the result at once. Without an
 * offscreen image it draws the tiles alone.
 */
public class ImageCanvas3 extends ImageCanvas {
    public Image offscreen;
    ResizableSelectionView view;

    public ImageCanvas3(MediaTracker tracker, int pageWidth, int pageHeight, ResizableSelectionView view) {
        super(tracker, pageWidth, pageHeight, view);
        this.view = view;
    }

    public void paint(Graphics graphics) {
        if (!active || offscreen == null) {
            super.paint(graphics);
            return;
        }
        Graphics g = offscreen.getGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, offscreen.getWidth(null), offscreen.getHeight(null));
        super.paint(g);
        // Annotations are laid out only for an unturned page (busy), in page pixels like the tiles.
        if (busy && view.document != null) {
            view.paintSelection(g);
            view.paintShapes(g);
        }
        g.dispose();
        graphics.drawImage(offscreen, 0, 0, this);
    }
}
