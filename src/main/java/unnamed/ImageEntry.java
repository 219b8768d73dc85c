/*
 * Groups an image with its bounds, clip bounds and dirty flag. The constructor stores all four as
 * given, and the fields are package-private.
 */
package unnamed;

import java.awt.Image;
import java.awt.Rectangle;

class ImageEntry {

    Image image;
    Rectangle bounds;
    Rectangle clipBounds;
    boolean dirty;
    
    ImageEntry(Image img, Rectangle bnds, Rectangle clipBnds, boolean isDirty) {
        image = img;
        bounds = bnds;
        clipBounds = clipBnds;
        dirty = isDirty;
    }

    /**
     * Clears the references and does nothing else.
     */
    protected final void finalize() throws Throwable {
        image = null;
        bounds = null;
        clipBounds = null;
    }

}
