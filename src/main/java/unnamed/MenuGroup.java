/*
 * Keeps a named list of menu entries so they can be marked, checked, enabled or disabled together.
 * setSelected first resolves an alias through the optional labels table. It then walks every
 * entry, turning on only the one whose label equals the title and turning off all the rest, which
 * leaves at most one selected checkbox or marked item per label match. containsLabel and
 * setSelected only look at CheckboxMenuItem and MarkedMenuItem entries, while enableAll and
 * disableAll also handle plain Menu and MenuItem entries.
 */
package unnamed;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class MenuGroup {

    private final MenuBarPanel2 owner;

    /**
     * Holds mixed entry types in insertion order, and add allows duplicates.
     */
    private Vector items;
    private String name;
    private boolean radio;
    /**
     * Maps a short alias to the full item label, and may be null.
     */
    private Hashtable labels;

    public MenuGroup(MenuBarPanel2 owner, String name, boolean radio, Hashtable labels) {
        this.owner = owner;
        items = new Vector();
        this.name = name;
        this.radio = radio;
        this.labels = labels;
    }

    public final String getName() {
        return name;
    }

    // Add an item to this menu
    public final void add(Object thisItem) {
        items.addElement(thisItem);
    }

    // Returns true if this menu contains a label with the given name
    public final boolean containsLabel(String label) {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Object nextObject = e.nextElement();

            // Entries of any other type never match, so a plain MenuItem with the same label
            // returns false.
            if (nextObject instanceof CheckboxMenuItem) {
                if (((CheckboxMenuItem) nextObject).getLabel().equals(label)) {
                    return true;
                }
            } else if (nextObject instanceof MarkedMenuItem) {
                if (((MarkedMenuItem) nextObject).getLabel().equals(label)) {
                    return true;
                }
            }
        }

        return false;
    }

    // Set all elements of this menu group based on the label and if the item was selected
    public final void setSelected(String title, boolean selected) {
        // Get the full title if an alias was given
        String thisTitle = null;
        // With labels {"fit" -> "Fit Width"}, setSelected("fit", true) compares against "Fit
        // Width". An unknown alias keeps the given title unchanged.
        if ((labels != null) && (title != null)) {
            thisTitle = (String) labels.get(title);
        }

        if ((thisTitle != null) && (title != null)) {
            title = thisTitle;
        }

        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Object nextObject = e.nextElement();

            if (nextObject instanceof CheckboxMenuItem) {
                String text = ((CheckboxMenuItem) nextObject).getLabel();
                // A disabled checkbox is cleared even when its label matches, and every
                // non-matching checkbox is cleared too. Calling with selected false therefore
                // unchecks the whole group.
                if (selected && text.equals(title) && ((CheckboxMenuItem) nextObject).isEnabled()) {
                    ((CheckboxMenuItem) nextObject).setState(true);
                } else {
                    ((CheckboxMenuItem) nextObject).setState(false);
                }
            } else if (nextObject instanceof MarkedMenuItem) {
                String text = ((MarkedMenuItem) nextObject).getLabel();
                // Compares against the item's current label, which includes the "* " prefix once
                // the item has been marked.
                if (selected && text.equals(title)) {
                    ((MarkedMenuItem) nextObject).setMarked(true);
                } else {
                    ((MarkedMenuItem) nextObject).setMarked(false);
                }
            }
        }
    }

    // Enable all the menu items in this menu
    public final void enableAll() {
        // Enable all items in this menu group
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Object thisObject = e.nextElement();

            // Every entry must be a MenuItem; Menu, CheckboxMenuItem and MarkedMenuItem all are.
            // Any other object reaches the final cast and throws ClassCastException.
            if (thisObject instanceof Menu) {
                ((Menu) thisObject).setEnabled(true);
            } else if (thisObject instanceof MenuItem) {
                ((MenuItem) thisObject).setEnabled(true);
            } else if (thisObject instanceof CheckboxMenuItem) {
                ((CheckboxMenuItem) thisObject).setEnabled(true);
            } else // MarkedMenuItem
            {
                ((MarkedMenuItem) thisObject).setEnabled(true);
            }
        }
    }

    // Disable all the menu items in this menu
    public final void disableAll() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Object thisObject = e.nextElement();

            // Uses the same type dispatch and MenuItem requirement as enableAll.
            if (thisObject instanceof Menu) {
                ((Menu) thisObject).setEnabled(false);
            } else if (thisObject instanceof MenuItem) {
                ((MenuItem) thisObject).setEnabled(false);
            } else if (thisObject instanceof CheckboxMenuItem) {
                ((CheckboxMenuItem) thisObject).setEnabled(false);
            } else // MarkedMenuItem
            {
                ((MarkedMenuItem) thisObject).setEnabled(false);
            }
        }
    }

}
