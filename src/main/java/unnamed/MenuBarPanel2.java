/*
 * Builds an AWT menu bar from a properties file and forwards menu selections to registered
 * listeners. The constructor loads the default file and an optional locale file. Their numbered
 * entries S1..SN create menus, plain items, toggle items and separators in order, and the finished
 * bar, wrapped in a MenuBarPanel, goes at the top of this panel. Each element it creates is kept
 * in menuItems, and the keyToLabel and labelToKey tables link caller keys to visible labels, so
 * the public methods can enable, disable, check, group or remove items by label or key. Clicks and
 * checkbox changes become MessageEvents sent to each MenuListener, and group selection is kept in
 * step through MenuGroup.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as the one ActionListener for plain and marked items and the ItemListener for checkbox
 * items; the hiddenNames vector given to the constructor must be non-null, since loading calls
 * contains on it.
 */
public class MenuBarPanel2 extends Panel implements ItemListener,
	ActionListener {

    private int labelWidth, menuWidth;
    
    private MenuBar menuBar;
    private MenuProperties defaultProperties;
    /**
     * MenuGroup instances, at most one per name because addGroup skips a name already present.
     */
    private Vector menuGroups;
    /**
     * Menus and items in creation order; lookups scan from the start and act on the first match,
     * and removeItem drops entries again.
     */
    private Vector menuItems;
    private Vector menuListeners;    
    
    /**
     * Scratch slot for whichever loop is running; it is overwritten on every iteration and means
     * nothing between calls.
     */
    private Object currentElement;
    /**
     * Keys whose entries are still recorded in the key/label tables but never added to the menus.
     */
    private Vector hiddenNames;

    private boolean checkboxSupported;

    private MarkedMenuItem lastToggleItem;

    /**
     * Filled while loading: keyToLabel maps an entry key to its shown label and labelToKey the
     * reverse, and toggle items add the opposite pairs too. Both stay null if loading fails before
     * they are created, and the lookups below assume they exist.
     */
    private Hashtable keyToLabel, labelToKey;

    /**
     * Cleared when GUI_Alignment is righttoleft; read once when the MenuBarPanel is built.
     */
    private boolean leftToRight;

    private String localeUrl;

    /**
     * Null unless the locale file opened and loaded.
     */
    private MenuProperties localProperties;

    /**
     * Static, so every instance shares it; it decides whether New Group and Delete Group items end
     * up enabled when enableItem handles Increase Contrast.
     */
    private static boolean contrastIncreased;

    public MenuBarPanel2(String defaultUrl, String defaultResource,
	Vector hiddenNames, String localeUrl) {

	labelWidth = 40; menuWidth = 100;
        menuBar = new MenuBar();
        defaultProperties = new MenuProperties();
        menuGroups = new Vector();
        menuItems = new Vector();
        menuListeners = new Vector();        

        this.hiddenNames = hiddenNames;
        checkboxSupported = false;
        leftToRight = true;

        this.localeUrl = localeUrl;


	// To check if CheckboxMenuItem is supported.
	
	String versionStr = System.getProperty("java.version", "1.0");
    	// Traced cases: "1.0" parses to 0 both times and leaves the flag false; "1.2" gives 2 from
    	// the first parse; "1.4.2" makes the first parse read "4.2", which throws, and the catch
    	// sets the flag; a string with no period is parsed whole.
    	int firstPeriod = versionStr.indexOf('.');
    	int lastPeriod = versionStr.lastIndexOf('.');
    	try {
               if ((new Integer(versionStr.
                        substring(firstPeriod + 1))).intValue() > 1)
                    checkboxSupported = true;
               if (!checkboxSupported && (
                    (new Integer(versionStr.
                        substring(lastPeriod + 1))).intValue() >= 4))
                    checkboxSupported = true;
        } catch (NumberFormatException e){ 
	    checkboxSupported = true;
	}

        // Check if the java version 1.1.4 or 1.1.5
        if (versionStr.equalsIgnoreCase("1.1.4") || 
            versionStr.equalsIgnoreCase("1.1.5")) {
            checkboxSupported = true;
	}

	// The layout must be set before initMenus adds the bar panel under the North constraint.
	setLayout(new BorderLayout());
	initMenus(defaultUrl, defaultResource);
    }

    /**
     * Returns true when a group with this name exists and findMenuItem resolves the label (or the
     * key it maps to) among all created elements; the group's own members are not read.
     */
    public final boolean isItemInGroup(String label, String groupName) {
	Enumeration emun = menuGroups.elements();
	while (emun.hasMoreElements()) {
	    currentElement = emun.nextElement();

	    if (((MenuGroup)currentElement).getName().equals(groupName)) {
	        if (findMenuItem(label) != null) 
	            return true;	
	    }
        }

	return false;
    }
    
    /**
     * A null key puts a new top-level menu on the bar; otherwise key is the visible label of an
     * existing Menu, which receives the new one as a submenu. With no such Menu nothing is
     * created.
     */
    public final void addMenu(String label, String key) {
   	
	if (key == null) {
            Menu menu = new Menu(label);
	    menuBar.add(menu);

	    menuItems.addElement(menu);
	    return;
	}	

	Enumeration emun = menuItems.elements();
        while(emun.hasMoreElements()) {	
            currentElement = emun.nextElement();
	    if (currentElement instanceof Menu) {
	      if (((Menu)currentElement).getLabel().equals(key)) {
                 Menu menu = new Menu(label);
		 ((Menu)currentElement).add(menu);
                 menuItems.addElement(menu);
		 return;
              }
	    }
	}
    }

    /**
     * Adds a plain item under the first Menu labelled key and makes this panel its action
     * listener; if no Menu matches, including a null key, nothing is added.
     */
    public final void addMenuItem(String label, String key) {
	
	Enumeration emun = menuItems.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
	    if (currentElement instanceof Menu) {
              if (((Menu)currentElement).getLabel().equals(key)) {
                 MenuItem menuItem = new MenuItem(label);
                 ((Menu)currentElement).add(menuItem);
                 menuItems.addElement(menuItem);
                 
		 menuItem.addActionListener(this);
                 return;
	      }
            }
        }
    }

    /**
     * parentLabel may be a key, which is translated through keyToLabel first. Besides the pairs
     * loadProperties stored, this records parentKey to label in labelToKey and label back to
     * parentKey in keyToLabel, which is what lets setItemChecked find a label by key. labelToKey
     * must already exist.
     */
    public final void addToggleItem(String label, String parentLabel, String parentKey) {

	if (parentLabel != null && keyToLabel != null) {
	    if (keyToLabel.get(parentLabel) != null) {
	       parentLabel = (String)keyToLabel.get(parentLabel);
	    }
       }		

	Enumeration emun = menuItems.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
	    if (currentElement instanceof Menu) {
              if (((Menu)currentElement).getLabel().equals(parentLabel)) {
		 // The checkbox form reports through itemStateChanged, the fallback form through
		 // actionPerformed.
		 if (checkboxSupported) {
                     CheckboxMenuItem menuItem = new CheckboxMenuItem(label);
		     labelToKey.put(parentKey, label);
		     keyToLabel.put(label, parentKey);
		     
		     ((Menu)currentElement).add(menuItem);
                     menuItems.addElement(menuItem);
                     
		     menuItem.addItemListener(this);
                 } else {
                     lastToggleItem = new MarkedMenuItem(this,label);
		     labelToKey.put(parentKey, label);
		     keyToLabel.put(label, parentKey);

		     ((Menu)currentElement).add(lastToggleItem);
                     menuItems.addElement(lastToggleItem);

		     lastToggleItem.addActionListener(this);
		 }
                 return;
              }
            }
        }
    }

    /**
     * Only toggle items are removed, and only the first match; a MarkedMenuItem also matches when
     * its label carries a "* " prefix. The element leaves both its parent Menu and menuItems.
     */
    public final void removeItem(String label) {

	Enumeration emun = menuItems.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
            if (currentElement instanceof CheckboxMenuItem) {
             if (((CheckboxMenuItem)currentElement).getLabel().equals(label)) {
		((CheckboxMenuItem)currentElement).getParent().
		    remove((CheckboxMenuItem)currentElement);
		menuItems.removeElement(currentElement);
                return;
             }
	    } else if (currentElement instanceof MarkedMenuItem) {
             String currItemLabel = ((MarkedMenuItem)currentElement).getLabel();    

	     if (currItemLabel.equals(label) || 
		currItemLabel.equals("* "+label)) {
                ((MarkedMenuItem)currentElement).getParent().
		    remove((MarkedMenuItem)currentElement);
		menuItems.removeElement(currentElement);
                return;
             }
	    }
        }
    }

    /**
     * key is turned into a label through labelToKey, relying on the pairs addToggleItem added; the
     * first toggle item whose label equals it, plain or with a "* " prefix, takes the new state.
     * An unknown key gives a null label, and then nothing changes unless a label reads "* null".
     */
    public final void setItemChecked(String key, boolean state) {

	Enumeration emun = menuItems.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
            if (currentElement instanceof CheckboxMenuItem) {
	        String currItemLabel = 
		    ((CheckboxMenuItem)currentElement).getLabel();
             
	        if (currItemLabel.equals((String)labelToKey.get(key)) ||
		    currItemLabel.equals("* "+(String)labelToKey.get(key))) {
                ((CheckboxMenuItem)currentElement).setState(state);
                return;
                }
	    } else if (currentElement instanceof MarkedMenuItem) {
	        String currItemLabel = 
		    ((MarkedMenuItem)currentElement).getLabel();
             
	        if (currItemLabel.equals((String)labelToKey.get(key)) ||
		    currItemLabel.equals("* "+(String)labelToKey.get(key))) {
                ((MarkedMenuItem)currentElement).setMarked(state);
                return;
                }
	    } 
	}
    }

    /**
     * Only the first group with this name is touched; an unknown name is ignored.
     */
    public final void selectGroupItem(String label, String groupName) {
	
	Enumeration emun = menuGroups.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
	    if (currentElement instanceof MenuGroup) {              
	       if (((MenuGroup)currentElement).getName().equals(groupName)) {
		   ((MenuGroup)currentElement).setSelected(label, true);
                   return;
	       }
	    }
	}
    }

    public final void clearGroup(String groupName) {
        
	 Enumeration emun = menuGroups.elements();
         while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
            if (currentElement instanceof MenuGroup) {
               if (((MenuGroup)currentElement).getName().equals(groupName)) {
                   ((MenuGroup)currentElement).setSelected(null, false);
                   return;
               }
            }
        }
    }

    /**
     * An existing name returns without change, so the radio flag of the first registration stays.
     * The group receives the keyToLabel table itself, filled during construction.
     */
    public final void addGroup(String groupName, boolean radio) {

	Enumeration emun = menuGroups.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
            if (((MenuGroup)currentElement).getName().equals(groupName)) {
                return;
            }
        } 

	MenuGroup group = new MenuGroup(this, groupName, radio, keyToLabel);
	menuGroups.addElement(group);
    }

    /**
     * Adds the element found for label, a key or a visible label, to the named group; if
     * findMenuItem finds nothing the method returns without touching any group.
     */
    public final void updateGroupItem(String label, String groupName) {

	Enumeration emun = menuGroups.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
	    
	    if (!((MenuGroup)currentElement).getName().equals(groupName)) {    
	       continue;
	    }

	    Object menuItem = findMenuItem(label);

	    if (menuItem == null) 
		return;

	    ((MenuGroup)currentElement).add(menuItem);
	}
   }

    /**
     * On 1.6 the contrast flag is raised before enableItem runs for Increase Contrast, so the New
     * Group and Delete Group items it passes are enabled ahead of the group's own items.
     */
    public final void enableGroup(String groupName) {

        if (AnnotationConfig.javaVersion.startsWith("1.6")) {
		contrastIncreased = true;
		enableItem("Increase Contrast");
        }

        Enumeration emun = menuGroups.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();

            if (((MenuGroup)currentElement).getName().equals(groupName)) {
                ((MenuGroup)currentElement).enableAll();
                return;
            }
        }
    }

    /**
     * Only a group named annotationgroup, in any case, and only on 1.6, resets the flag;
     * enableItem then disables the New Group and Delete Group items it passes, while still
     * enabling the Increase Contrast item itself.
     */
    public final void disableGroup(String groupName) {

	if (groupName.equalsIgnoreCase("annotationgroup") && 
		AnnotationConfig.javaVersion.startsWith("1.6")) {
		contrastIncreased = false;
		enableItem("Increase Contrast");
	}

        Enumeration emun = menuGroups.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();

            if (((MenuGroup)currentElement).getName().equals(groupName)) {
                ((MenuGroup)currentElement).disableAll();
                return;
            }
        }
    }

    /**
     * Enables the first element whose label equals label, equals it with a "* " prefix, or merely
     * starts with it, so "Save" also matches "Save As" if that comes first. Menus count too, since
     * Menu extends MenuItem.
     */
    public final void enableItem(String label) {

        Enumeration emun = menuItems.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
	    if (currentElement instanceof MenuItem) {
		String currItemLabel = ((MenuItem)currentElement).getLabel();

		// Every New Group or Delete Group item scanned before the match follows contrastIncreased;
		// a Delete Group item clears the flag, so such items after it are disabled.
		if (label.equalsIgnoreCase("Increase Contrast") 
			&& AnnotationConfig.javaVersion.startsWith("1.6") &&
			(currItemLabel.startsWith("New Group") ||
				currItemLabel.startsWith("Delete Group"))) {
			if (!contrastIncreased) {
			   ((MenuItem)currentElement).setEnabled(false);
			}

			if (contrastIncreased) {
		        	((MenuItem)currentElement).setEnabled(true);
			}

			if (currItemLabel.startsWith("Delete Group"))
				contrastIncreased = false;
		}

              if (currItemLabel.equals(label) || 
		  currItemLabel.equals("* "+label) ||
		  currItemLabel.startsWith(label)) {
                ((MenuItem)currentElement).setEnabled(true);
                return;
              }
            }
        }
    }

    /**
     * Always clears the shared contrast flag, then disables the first element matched the same way
     * as in enableItem, prefix matches included.
     */
    public final void disableItem(String label) {

		contrastIncreased = false;

        Enumeration emun = menuItems.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
	    if (currentElement instanceof MenuItem) {
		String currItemLabel = ((MenuItem)currentElement).getLabel();

    	    	if (currItemLabel.equals(label) || 
		    currItemLabel.equals("* "+label) ||
		    currItemLabel.startsWith(label)) {
               	    ((MenuItem)currentElement).setEnabled(false);
               	    return;
		}
            }
        }
    }

    /**
     * Needs an exact label match. On 1.6 no MenuShortcut is installed: the label is padded until
     * it measures at least 80 pixels in 11-point plain Arial, then three spaces and the shortcut
     * text are appended. Otherwise the shortcut is set on the item.
     */
    public final void setShortcut2(MenuShortcut sc, String label) {

	Enumeration emun = menuItems.elements();
        while(emun.hasMoreElements()) {
            currentElement = emun.nextElement();
	    if (currentElement instanceof MenuItem) {
		String currItemLabel = ((MenuItem)currentElement).getLabel();
	        String scLabel = sc.toString();		 

	        if (currItemLabel.equals(label)) {

		    if (AnnotationConfig.javaVersion.startsWith("1.6")) {

		        FontMetrics fm =
                	getFontMetrics(new Font("Arial", Font.PLAIN, 11));

            		int w = 80;

		      	// Pad the label so the shortcut text lines up
		      	while (fm.stringWidth(currItemLabel) < w) {
                   		currItemLabel = currItemLabel+" ";
		      	}
		
			currItemLabel = currItemLabel+"   "+scLabel;
		
                	((MenuItem)currentElement).setLabel(currItemLabel);
			return;
	    	    }
			
                    ((MenuItem)currentElement).setShortcut(sc);
		    return;
		}
            }
        }
    }

    public final void addMenuListener(MenuListener listener) {
        menuListeners.addElement(listener);
    }   
    
    /**
     * Marked toggle items select their group, then send the key mapped from their label. Plain
     * items on 1.6 send the action command, which is the label when none was set; other plain
     * items send the key mapped from their label. Each listener receives the same event in
     * registration order.
     */
    public final void actionPerformed(ActionEvent e) {

	String commandStr = null;

	Object menuItem = e.getSource();

	if (menuItem instanceof MarkedMenuItem) {
	    
	    lastToggleItem = (MarkedMenuItem)menuItem;
	    
            Enumeration emun = menuGroups.elements();
            while(emun.hasMoreElements()) {
                currentElement = emun.nextElement();
		String groupName = ((MenuGroup)currentElement).getName();
            
		if (((MenuGroup)currentElement).containsLabel(lastToggleItem.getLabel())) {
               	    selectGroupItem(lastToggleItem.getLabel(), groupName);
               	    break;
            	}
            }

            MessageEvent message = new MessageEvent((String)labelToKey.get(
		lastToggleItem.getLabel()), false, false);

            for (int i = 0; i < menuListeners.size(); i++) 
       	        ((MenuListener)menuListeners.elementAt(i)).menuItemPressed(
                    message);

	    return;

	} else if (menuItem instanceof MenuItem) {

	    if (AnnotationConfig.javaVersion.startsWith("1.6")) {
		commandStr = null;

		commandStr = e.getActionCommand();
		MessageEvent message1 = null;

		// Strip the shortcut text appended to padded labels
		if (commandStr.length() > 20) {
			// setShortcut2 puts at least two spaces in a row right after the original label, so
			// cutting at the first double space restores it; commands of 20 characters or fewer
			// pass unchanged, and a label that itself holds two spaces is cut there as well.
			int pos = commandStr.indexOf("  ");
			if (pos != -1)
				commandStr = commandStr.substring(0, pos);
			message1 = new MessageEvent(commandStr, false, false);	
		} else 
			message1 = new MessageEvent(commandStr, false, false);	

		 // This branch sends the visible label, not a key from labelToKey.
		 for (int i = 0; i < menuListeners.size(); i++) 
                	((MenuListener)menuListeners.elementAt(i)).menuItemPressed(
                    		message1);

		 return;
	 }

	// A label with no entry gives the event a null key.
	MessageEvent message = new MessageEvent((String)labelToKey.get(
            ((MenuItem)menuItem).getLabel()), false, false);

	for (int i = 0; i < menuListeners.size(); i++) 
            ((MenuListener)menuListeners.elementAt(i)).menuItemPressed(
                message);

	return;
    
    } else {
	
	return;
    }
}
    
    /**
     * On 1.6 any deselection first resets the shared contrast flag through enableItem. Checkbox
     * items then update the first group containing their label and send their key, with true and
     * the new checked state as the two flags; other sources send nothing.
     */
    public final void itemStateChanged(ItemEvent e) {
	    
	Object menuItem = e.getSource();

	if (e.getStateChange() == ItemEvent.DESELECTED) {
	    if (AnnotationConfig.javaVersion.startsWith("1.6")) {
		contrastIncreased = false;
		enableItem("Increase Contrast");
	    }
	}
    
	if (menuItem instanceof CheckboxMenuItem) {
    
	CheckboxMenuItem menuItem1 = (CheckboxMenuItem)menuItem;
	    
	Enumeration emun = menuGroups.elements();
	    while(emun.hasMoreElements()) {
		currentElement = emun.nextElement();
		String groupName = ((MenuGroup)currentElement).getName();
		    
		if (((MenuGroup)currentElement).containsLabel(menuItem1.getLabel())) {
           		selectGroupItem(menuItem1.getLabel(), groupName);
			break;
	    	}
	    }
	    MessageEvent message = new MessageEvent((String)labelToKey.get(
	        ((CheckboxMenuItem)menuItem).getLabel()), true, menuItem1.getState());
	    
	    for (int i = 0; i < menuListeners.size(); i++) 
                   ((MenuListener)menuListeners.elementAt(i)).menuItemPressed(
	          		message);
	}
	return;	 
    }

    /**
     * Load failures are printed and swallowed, so construction still completes with whatever menus
     * were built before the failure. loadProperties must run first because it sets leftToRight,
     * which the MenuBarPanel receives.
     */
    private final void initMenus(String defaultUrl, String defaultResource) {

	try {
	    loadProperties(defaultUrl, defaultResource);
	} catch (Exception e) {
	    e.printStackTrace();
        }

	MenuBarPanel panel = new MenuBarPanel(leftToRight);
	panel.setMenuBar(menuBar);

	add("North", panel);
    }

    /**
     * name may be a key, translated through keyToLabel, or a visible label used as is; the first
     * element with that exact label is returned, else null. keyToLabel must exist.
     */
    private final Object findMenuItem(String name) {
	
	Enumeration emun = menuItems.elements();
        while(emun.hasMoreElements()) {
            Object element = emun.nextElement();

	    String elementLabel = "";

	    if (element instanceof Menu) {
		elementLabel = ((Menu)element).getLabel();
            } else if (element instanceof MenuItem) {
		elementLabel = ((MenuItem)element).getLabel();
	    } else {
		elementLabel = ((CheckboxMenuItem)element).getLabel();
	    }
		
	    String name2 = (String)keyToLabel.get(name);

	    if (name2==null) 
		name2 = name; 	    

            if (elementLabel.equals(name2)) {
		return element;
	    }
       }
	  
       return null;
    }

    /**
     * The default file comes from defaultUrl, falling back to defaultResource on the classpath
     * when the URL is null or cannot be opened; if neither yields a stream an Exception stops
     * loading. Any failure with the locale file leaves localIs and localProperties null, so
     * localIs != null below means a locale is in use.
     */
    private final void loadProperties(String defaultUrl,
	String defaultResource) throws Exception {
    
	InputStream defaultIs = null;
	InputStream localIs = null;

	if (defaultUrl != null) {
	    try {
		defaultIs = new URL(defaultUrl).openStream();
	    } catch (Exception e) {
		if (defaultResource != null) 
		    defaultIs = getClass().getResourceAsStream(
			defaultResource);
        	}
	} else if (defaultResource != null) {
		defaultIs = getClass().getResourceAsStream(
			defaultResource);
	}

	if (defaultIs==null)
	    throw new Exception("MenuBar Properties File not Found");

	defaultProperties.load(defaultIs);

        if (localeUrl != null) {
           try {
              localProperties = new MenuProperties();
              localIs = new URL(localeUrl).openStream();
              localProperties.load(localIs);
           } catch (Exception e) {
              localIs = null;
              localProperties = null;
           }
        }

	// NoOfKeys is required; if it is missing or not a number, parseInt throws before the tables
	// exist.
	int numberOfKeys = 
	    Integer.parseInt(defaultProperties.getProperty("NoOfKeys"));


	String language = null;
	boolean englishMode = true;

	String alignment = null;

	// Language and GUI_Alignment come from the locale file when it loaded, otherwise from the
	// default file; a language other than english turns off shortcut parsing below.
	if (localIs != null)
	    language = localProperties.getProperty("Language");
	else
	    language = defaultProperties.getProperty("Language");

	if (language!=null && !language.equalsIgnoreCase("english")) 
	    englishMode = false;


	if (localIs != null) {
	   alignment = localProperties.getProperty("GUI_Alignment");
	} else {
	   alignment = defaultProperties.getProperty("GUI_Alignment");
	}

	if (alignment != null) {
	   if (alignment.equalsIgnoreCase("righttoleft")) {
	      leftToRight = false;
	   }
	}

	keyToLabel = new Hashtable(numberOfKeys);
	labelToKey = new Hashtable(numberOfKeys);

	// Entries run in number order, so a parent must have a lower number than its children for its
	// label to be known; missing numbers are skipped.
	for (int i = 1; i <= numberOfKeys; i++) {
	
	    String keyStr = defaultProperties.getProperty("S"+i);
	    MenuShortcut ms = null;	

	    if (keyStr==null)
		continue;
	   
	    int pos = 0;
	    
	    // The shortcut suffix starts at the last '#', which must sit at index 2 or later. In
	    // englishMode "#VK_O" gives KeyEvent.VK_O, and "#SHIFT_VK_S" sets shift and looks up VK_S,
	    // the text after the first underscore. The suffix is cut off in either mode.
	    if ((pos = keyStr.lastIndexOf('#')) > 1) {
	
		String keyValue = keyStr.substring(pos+1).trim();

		if (englishMode) {

		    boolean shift = keyValue.regionMatches(true, 0, "shift", 0, 5);
	    	
		    String value = keyValue;

		    if (shift) {
                 	int index = keyValue.indexOf('_')+1;
	      	    	value = keyValue.substring(index);
	    	    }

		    try {
                        Class keyClass = Class.forName("java.awt.event.KeyEvent");

                        int keyCode = keyClass.getField(value).getInt(null);

                        ms = new MenuShortcut(keyCode, shift);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
		}
		keyStr = keyStr.substring(0, pos);
	    }

	    // Splits on '_' while one appears after the first character of the remainder, and the rest
	    // becomes the last token: "MI_FILE_OPEN_Open" yields MI, FILE, OPEN and Open, so an
	    // underscore inside a key or label splits it too.
	    Vector tokens = new Vector();


	    // Parsing of the menu entry
		
      	    if ((pos = keyStr.indexOf("_")) <= 0) {
                // Parsing the string with _ separators
            } else {
                while ((pos = keyStr.indexOf("_")) > 0) {
                    String token = keyStr.substring(0, pos);
                    keyStr = keyStr.substring(pos+1, keyStr.length());
                    tokens.addElement(token);
                }
            } 
	    
	    if (keyStr != null) {
		tokens.addElement(keyStr);
	    }

	    // The first token's prefix picks the type: MN menu, MI plain item, MC toggle item, MS
	    // separator; other prefixes and token counts are ignored.
	    String item = (String)tokens.elementAt(0);

	    if (item.startsWith("MN")) {
		// first Menu has no father:
		if (tokens.size()==3) {
		    
		    // Top-level menu: key then label; the pairs are stored even when the key is hidden.
		    String key = (String)tokens.elementAt(1);
          	    String label = (String)tokens.elementAt(2);

		    /////// For localization ///////////
 		    				
		    if (localIs != null) {
		    	String str1 = localize(label);
		   	 if (str1 != null ) 
		   	    label = str1;
		    }

		    keyToLabel.put(key, label);	
		    labelToKey.put(label, key);	

		    if (!hiddenNames.contains(key))
		        addMenu(label, null);
		} 
		
		if (tokens.size()==4) {
		    // Submenu: parent key, own key, label. A parent key with no entry yet gives a null
		    // fatherLabel, and addMenu then puts the submenu on the bar.
		    String key = (String)tokens.elementAt(1);
          	    String label = (String)tokens.elementAt(2);
		    String label1 = (String)tokens.elementAt(3);

		    /////// For localization ///////////
                    
                    if (localIs != null) {
			String str1 = localize(label1);
			if (str1 != null) {
			    label1 = str1;
			}
		    }

		    String fatherLabel = (String)keyToLabel.get(key);
		    keyToLabel.put(label, label1);	
		    labelToKey.put(label1, label);	

		    if (!hiddenNames.contains(label))
                        addMenu(label1, fatherLabel);
		}
	   } else if (item.startsWith("MI")) {
		if (tokens.size()==4) {
		    // Parent key, item key, label; the item is skipped when either key is hidden, and its
		    // shortcut is set only if it was added.
		    String key = (String)tokens.elementAt(1);
          	    String label = (String)tokens.elementAt(2);
		    String label1 = (String)tokens.elementAt(3);
				
		    /////// For localization ///////////
		    
		    if (localIs != null) {
			String str1 = localize(label1);
			if (str1 != null)
		    	    label1 = str1;
		    }

		    String fatherLabel = (String)keyToLabel.get(key);
		    keyToLabel.put(label, label1);	
		    labelToKey.put(label1, label);	

		    if (!hiddenNames.contains(label) &&
			!hiddenNames.contains(key)) {
                        addMenuItem(label1, fatherLabel);

			///////////////////////////////////////
			// Shortcuts should be assigned here //
			///////////////////////////////////////

			if (ms != null) 
                    	    setShortcut2(ms, label1);
                    }
		} else if (tokens.size()==5) {
		    
		    // Here the third token is the parent key and the fourth the item key. When localizing,
		    // any text from the first space of the item key is appended to the translated label,
		    // so a key "Zoom 50%" keeps " 50%". setShortcut2 is called even when the item is
		    // hidden.
		    String key = (String)tokens.elementAt(1);
                    String key1 = (String)tokens.elementAt(2);
                    String label = (String)tokens.elementAt(3);
                    String label1 = (String)tokens.elementAt(4);
				
		    /////// For localization ///////////
	
		    if (localIs != null) {
			String extra = null;
			int tmpIndex = label.indexOf(" ");
			if (tmpIndex != -1)
				extra = label.substring(tmpIndex);	
			String str1 = localize(label1);
			if (str1 != null) {
			   if (extra != null) {
			       str1 = str1+extra;
			   }
			   label1 = str1;
			}
		    }

		    String fatherLabel = (String)keyToLabel.get(key1);
		    keyToLabel.put(label, label1);	
          	    labelToKey.put(label1, label);	
		    							
		    if (!hiddenNames.contains(label) &&
                        !hiddenNames.contains(key1)) {
                    	addMenuItem(label1, fatherLabel);
		    }
                    
		    if (ms != null)
                        setShortcut2(ms, label1);
		}
	   } else if (item.startsWith("MC")) {
		if (tokens.size()==4) {
		    String key = (String)tokens.elementAt(1);
          	    String label = (String)tokens.elementAt(2);
		    String label1 = (String)tokens.elementAt(3);
				
		    /////// For localization ///////////
	
		    if (localIs != null) {
			String str1 = localize(label1);
			if (str1 != null)
		    	    label1 = str1;
		    }			

		    // The item key is passed as parentKey so addToggleItem can store the reverse pairs.
		    String fatherLabel = (String)keyToLabel.get(key);
		    keyToLabel.put(label, label1);	
		    labelToKey.put(label1, label);	
	    
		    if (!hiddenNames.contains(label) &&
			!hiddenNames.contains(key)) 
			addToggleItem(label1, fatherLabel, label);
		}
	   } else if (item.startsWith("MS")) {
		// The separator goes into the Menu found for the parent's label; that Menu must already
		// have been created, since the lookup result is cast and used directly.
		if (tokens.size()==2) {
		    String key = (String)tokens.elementAt(1);
		    String fatherLabel = (String)keyToLabel.get(key);
		    
		    if (!hiddenNames.contains(key))
		    	((Menu)findMenuItem(fatherLabel)).addSeparator();    
		} else if (tokens.size()==3)  {
		    // This form is also skipped when its second key is hidden.
		    String key = (String)tokens.elementAt(1);
		    String label = (String)tokens.elementAt(2);
		    String fatherLabel = (String)keyToLabel.get(key);
		    
		    if (!hiddenNames.contains(key) && 
			!hiddenNames.contains(label))
			((Menu)findMenuItem(fatherLabel)).addSeparator();
		}
	   }
       }
   }

   /**
    * "Save As" is looked up as MENUBAR_SaveAs. A missing key is printed and null returned, and
    * callers then keep the default label. Only reached when a locale file loaded, so
    * localProperties is non-null.
    */
   private final String localize(String localStr) {

	if (localStr == null)
	    return null;

	String menuKey = null;
	String str1 = null;

	menuKey = removeSpaces(localStr);

	// Check for KeyValue pair in Locale properties.
	
	String keyVal = "MENUBAR_"+menuKey;
	str1 = localProperties.getProperty(keyVal);
	if (str1 == null) {
	    System.out.println("Undefined Key : " + keyVal);
	}

	return str1;
   }

   /**
    * Removes every space character, but no other whitespace, by joining the text around each one
    * in turn: "Save As Copy" becomes "SaveAsCopy". Null gives null.
    */
   private final String removeSpaces(String name1) {

	String name2 = null;
	String name3 = null;

	if (name1 == null)
	    return null;

	int index = 0; 
	while ((index = name1.indexOf(" ")) != -1) {
	    name2 = name1.substring(0, index);
	    name3 = name1.substring(index+1);

	    name1 = name2 + name3;
	}	
	
	return name1;
    }
}
