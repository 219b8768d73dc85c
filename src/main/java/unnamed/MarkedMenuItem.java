/*
 * Shows a menu item's selected state with a bold Dialog font and a "* " label prefix, which
 * setMarked adds or strips.
 */
package unnamed;

import java.awt.Font;
import java.awt.MenuItem;

class MarkedMenuItem extends MenuItem {
    
    private final MenuBarPanel2 owner;
    
    public MarkedMenuItem(MenuBarPanel2 owner, String label) {
        super(label);
        this.owner = owner;
    }

    // Set this item as marked or not
    public final void setMarked(boolean selected) {
        if (selected) {
            setFont(new Font("Dialog", Font.BOLD, 11));

            // An already-prefixed label is kept as it is, so marking twice never gives "* * Zoom".
            if (getLabel().startsWith("*")) {
                setLabel(getLabel());
            } else {
                setLabel("* " + getLabel());
            }
        } else {
            setFont(new Font("Dialog", Font.PLAIN, 11));

            String title = getLabel();
            if (title.startsWith("*")) {
                // Drops the two-character "* " prefix added when marking, so "* Zoom" becomes
                // "Zoom".
                title = title.substring(2);
            }

            setLabel(title);
        }
    }

}
