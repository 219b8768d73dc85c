/*
 * Builds an AWT toolbar panel from a properties file whose numbered entries S1..Sn describe image
 * buttons, a text field, a caption label and a choice list. Item texts can be translated from an
 * optional locale file, and the items are mirrored when that file asks for right-to-left layout.
 * The constructor runs loadProperties to create the items into the components vector, adds them to
 * the panel, and paint then repositions them on every repaint from coordinates computed while
 * loading. Button clicks reach actionPerformed, which maps the button name to a StyleEvent for
 * annotation listeners or a ViewerEvent2 for viewer listeners. Hovering shows the button's label
 * in one of two tooltip labels handed in through setters, which must be set, together with the
 * size hint and boundary, before mouseEntered relies on them.
 */
package unnamed;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextListener;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves as the ActionListener for button clicks and as the MouseListener for hover tooltips.
 * Press, release and click callbacks do nothing.
 */
public class AnnotationToolBar extends Panel implements MouseListener, ActionListener {
    /**
     * Base properties: NoOfKeys, the S1..Sn item entries and an optional GUI_Alignment.
     */
    private MenuProperties properties;

    /**
     * Items in the order their Sn keys were read. Hidden buttons are never stored here. The
     * constructor, paint and the enable and toggle methods all walk this vector.
     */
    public Vector components;
    /**
     * Receivers of StyleEvents. They are called in registration order, and a listener added twice
     * is called twice.
     */
    private Vector annotationListeners;

    private Vector viewerListeners;

    private Label tooltip;
    /**
     * Scratch reference reused by the loading and lookup loops, so it holds whichever button the
     * last loop touched.
     */
    private ImageButton2 currentButton;

    /**
     * Button names to skip while loading, matched against the untranslated name part of TG and TB
     * entries. It must be non-null whenever such entries exist, because contains is called on it
     * for each one.
     */
    private Vector hiddenItems;

    private TextField textField;

    private Label captionLabel;

    private Choice choice;

    /**
     * Left x of the choice and of the text field, saved at load time because paint places these
     * two itself.
     */
    private int choiceX;
    private int textFieldX;

    /**
     * Scratch reference shared by the constructor, paint and the lookup loops.
     */
    private Object currentItem;

    /**
     * Placement 1 or 3 gives a horizontal FlowLayout toolbar, and any other value gives a vertical
     * toolbar with absolute positions. mouseEntered uses values 1 to 4 to pick where the tooltip
     * appears.
     */
    private int placement;
    /**
     * Read only for tooltip placement 3 (its height) and placement 2 (its width), so those
     * placements need setSizeHint called first.
     */
    private Dimension sizeHint;

    /**
     * Widens the boundary margin in mouseEntered from 20 to 40 and shifts placement 1 tooltips.
     */
    private boolean largeIcons;

    /**
     * Shows the tooltip for buttons whose label would end just past the boundary. It must be set
     * whenever boundary is nonzero.
     */
    private Label secondaryTooltip;

    /**
     * Boundary x for tooltips. 0 turns off the secondary tooltip logic in mouseEntered.
     */
    private int boundary;

    /**
     * Maps each choice item's display text, translated when a locale file loaded, to the value
     * written beside it in the CH entry.
     */
    public Hashtable choiceValues;

    /**
     * Cleared only when GUI_Alignment equals "righttoleft" in any case. When false, paint and
     * mouseEntered mirror x coordinates against the panel width.
     */
    private boolean leftToRight;

    private String localeUrl;

    /**
     * Null when no locale URL was given or when loading it failed.
     */
    private MenuProperties localeProperties;
    /**
     * x of the caption label in left-to-right mode. Right-to-left mode ignores it.
     */
    private int labelX;

    public boolean flag = false;

    /**
     * Uses placement 1, a horizontal toolbar at the top.
     */
    public AnnotationToolBar(String propertiesUrl, String resourceName, Vector hiddenItems, String localeUrl) {
        this(propertiesUrl, resourceName, hiddenItems, 1, localeUrl);
    }

    public AnnotationToolBar(String propertiesUrl, String resourceName, Vector hiddenItems, int placement, String localeUrl) {
        this.properties = new MenuProperties();
        this.components = new Vector();
        this.annotationListeners = new Vector();
        this.viewerListeners = new Vector();
        this.placement = 1;
        this.choiceValues = new Hashtable();
        this.leftToRight = true;
        this.placement = placement;
        this.hiddenItems = hiddenItems;
        this.localeUrl = localeUrl;
        try {
            // Must run before the layout is chosen, because it sets leftToRight from
            // GUI_Alignment.
            loadProperties(propertiesUrl, resourceName);
            if (this.placement == 1 || this.placement == 3) {
                if (this.leftToRight) {
                    // FlowLayout(0) is FlowLayout.LEFT and FlowLayout(2) is FlowLayout.RIGHT, so
                    // right-to-left packs the items against the right edge.
                    setLayout(new FlowLayout(0));
                } else {
                    setLayout(new FlowLayout(2));
                }
            } else {
                // No layout manager, so the buttons keep the coordinates assigned while loading.
                setLayout(null);
            }
            // Labels are skipped here and the caption label is added after the loop, so it is
            // always the panel's last child.
            int i = 0;
            while (i < this.components.size()) {
                this.currentItem = this.components.elementAt(i);
                if (this.currentItem instanceof ImageButton2) {
                    add((ImageButton2) this.currentItem);
                } else if (this.currentItem instanceof TextField) {
                    add(this.textField);
                } else if (this.currentItem instanceof Choice) {
                    add(this.choice);
                }
                i++;
            }
            if (this.captionLabel != null) {
                add(this.captionLabel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The resize and mouse adapters are registered even when loading failed.
        addComponentListener(new ComponentResizeAdapter(this));
        addMouseListener(new MousePressAdapter(this));
    }

    /**
     * Reads the base file (propertiesUrl as a URL, resourceName as a class resource) and the optional locale file,
     * then builds the items from keys S1..S<NoOfKeys>.
     */
    private final void loadProperties(String propertiesUrl, String resourceName) throws Exception {
        InputStream inputStream = null;
        InputStream localeStream = null;
        if (propertiesUrl != null) {
            try {
                // The URL is tried first. The resource in resourceName is used only when opening the URL
                // fails.
                inputStream = new URL(propertiesUrl).openStream();
            } catch (Exception e) {
                if (resourceName != null) {
                    inputStream = getClass().getResourceAsStream(resourceName);
                }
            }
        } else if (resourceName != null) {
            inputStream = getClass().getResourceAsStream(resourceName);
        }
        // Reached when no source was given or both sources failed.
        if (inputStream == null) {
            throw new Exception("ToolBar Properties File not Found");
        }
        this.properties.load(inputStream);
        // The locale file is optional. When it fails to load, localeStream stays null, and
        // everything below treats that as "no translation".
        if (this.localeUrl != null) {
            try {
                this.localeProperties = new MenuProperties();
                URL url = new URL(this.localeUrl);
                localeStream = url.openStream();
                this.localeProperties.load(localeStream);
            } catch (Exception e) {
                localeStream = null;
                this.localeProperties = null;
            }
        }
        // The locale file's GUI_Alignment takes precedence. The base file's value is read only
        // when no locale file loaded.
        String alignment = null;
        if (localeStream != null) {
            alignment = this.localeProperties.getProperty("GUI_Alignment");
        } else {
            alignment = this.properties.getProperty("GUI_Alignment");
        }
        if (alignment != null && alignment.equalsIgnoreCase("righttoleft")) {
            this.leftToRight = false;
        }
        // Upper bound for the Sn scan. Gaps in the numbering are allowed because a missing Sn is
        // skipped.
        int keyCount = Integer.parseInt(this.properties.getProperty("NoOfKeys"));
        // Vertical toolbars: buttons are stacked downwards at x = 5
        if (this.placement != 1 && this.placement != 3) {
            // Starting at -19 and adding 23 per shown button gives y values of 4, 27, 50 and so
            // on.
            int buttonY = -19;
            for (int keyIndex = 1; keyIndex <= keyCount; keyIndex++) {
                String entry = this.properties.getProperty("S".concat(String.valueOf(keyIndex)));
                if (entry != null) {
                    int partCount = 0;
                    // Only TG and TB entries are recognized in a vertical toolbar. Entries with
                    // other prefixes are ignored.
                    if (entry.startsWith("TG")) {
                        // Parts separated by '_' are collected from the end backwards
                        String[] parts = new String[3];
                        // Tracing "TG_name_text_alt": parts[0]="alt", parts[1]="text",
                        // parts[2]="name", then "TG" has no '_' and the loop stops. At most three
                        // segments may follow the prefix, the size of parts.
                        while (true) {
                            int separator = entry.lastIndexOf('_');
                            if (separator == -1) {
                                break;
                            }
                            parts[partCount++] = entry.substring(separator + 1);
                            entry = entry.substring(0, separator);
                        }
                        // Only the two texts are translated. The name in parts[2] stays as
                        // written, so hiddenItems and the image file names always use the
                        // untranslated name.
                        if (localeStream != null) {
                            for (int i = 0; i < 2; i++) {
                                String translated = translate(parts[i]);
                                if (translated != null) {
                                    parts[i] = translated;
                                }
                            }
                        }
                        // A hidden button does not advance buttonY, so it leaves no gap.
                        if (!this.hiddenItems.contains(parts[2])) {
                            String name = parts[2];
                            // TG buttons get two image paths, for example "name1.gif" and
                            // "name2.gif".
                            String imagePath = String.valueOf(name).concat("1.gif");
                            String hoverImagePath = String.valueOf(name).concat("2.gif");
                            buttonY += 23;
                            this.currentButton = new ImageButton2(this, this, name, imagePath, hoverImagePath, 5, buttonY, parts[1], parts[0]);
                            this.components.addElement(this.currentButton);
                            this.currentButton.addMouseListener(this.currentButton);
                        }
                    } else if (entry.startsWith("TB")) {
                        // "TB_name_text" yields parts[0]="text" and parts[1]="name". At most two
                        // segments may follow the prefix.
                        String[] parts = new String[2];
                        while (true) {
                            int separator = entry.lastIndexOf('_');
                            if (separator == -1) {
                                break;
                            }
                            parts[partCount++] = entry.substring(separator + 1);
                            entry = entry.substring(0, separator);
                        }
                        if (localeStream != null) {
                            String translated = translate(parts[0]);
                            if (translated != null) {
                                parts[0] = translated;
                            }
                        }
                        if (!this.hiddenItems.contains(parts[1])) {
                            String name = parts[1];
                            // TB buttons have a single image, "name.gif".
                            String imagePath = String.valueOf(name).concat(".gif");
                            buttonY += 23;
                            this.currentButton = new ImageButton2(this, this, name, imagePath, 5, buttonY, parts[0]);
                            this.components.addElement(this.currentButton);
                            this.currentButton.addMouseListener(this.currentButton);
                        }
                    }
                }
            }
            // Ends loading, so the horizontal parsing below runs only for placements 1 and 3.
            return;
        }
        // Horizontal toolbars: items are laid out to the right at y = 5
        int itemX = -19;
        // Starting at -19 and stepping by 24 gives x values of 5, 29, 53 and so on. Each item
        // takes its x from the running itemX.
        for (int keyIndex = 1; keyIndex <= keyCount; keyIndex++) {
            String entry = this.properties.getProperty("S".concat(String.valueOf(keyIndex)));
            if (entry != null) {
                int partCount = 0;
                // Same parsing as the vertical TG case, but the button advances x instead of y.
                if (entry.startsWith("TG")) {
                    String[] parts = new String[3];
                    while (true) {
                        int separator = entry.lastIndexOf('_');
                        if (separator == -1) {
                            break;
                        }
                        parts[partCount++] = entry.substring(separator + 1);
                        entry = entry.substring(0, separator);
                    }
                    if (localeStream != null) {
                        for (int i = 0; i < 2; i++) {
                            String translated = translate(parts[i]);
                            if (translated != null) {
                                parts[i] = translated;
                            }
                        }
                    }
                    if (!this.hiddenItems.contains(parts[2])) {
                        String name = parts[2];
                        String imagePath = String.valueOf(name).concat("1.gif");
                        String hoverImagePath = String.valueOf(name).concat("2.gif");
                        itemX += 24;
                        this.currentButton = new ImageButton2(this, this, name, imagePath, hoverImagePath, itemX, 5, parts[1], parts[0]);
                        this.components.addElement(this.currentButton);
                        this.currentButton.addMouseListener(this.currentButton);
                    }
                } else if (entry.startsWith("TF")) {
                    // The field takes the next slot. itemX then advances by the width reserved for
                    // this OS: 48 when os.name contains Linux, 32 when it contains Sun, otherwise
                    // 24. For example, after buttons at 5 and 29 the field sits at 53, and on
                    // Linux the next button lands at 101.
                    this.textFieldX = itemX + 24;
                    this.textField = new TextField();
                    if (System.getProperty("os.name").indexOf("Linux") != -1) {
                        // Font style 1 is Font.BOLD.
                        this.textField.setFont(new Font("Dialog", 1, 12));
                        this.textField.setBackground(Color.white);
                        itemX += 48;
                    } else if (System.getProperty("os.name").indexOf("Sun") != -1) {
                        itemX += 32;
                    } else {
                        itemX += 24;
                    }
                    // Text after the last '_' becomes the initial content, untranslated. A bare
                    // "TF" leaves the field empty.
                    int separator = entry.lastIndexOf('_');
                    if (separator != -1) {
                        String text = entry.substring(separator + 1);
                        if (text != null) {
                            this.textField.setText(text);
                        }
                    }
                    this.components.addElement(this.textField);
                } else if (entry.startsWith("TB")) {
                    String[] parts = new String[2];
                    while (true) {
                        int separator = entry.lastIndexOf('_');
                        if (separator == -1) {
                            break;
                        }
                        parts[partCount++] = entry.substring(separator + 1);
                        entry = entry.substring(0, separator);
                    }
                    if (localeStream != null) {
                        String translated = translate(parts[0]);
                        if (translated != null) {
                            parts[0] = translated;
                        }
                    }
                    if (!this.hiddenItems.contains(parts[1])) {
                        String name = parts[1];
                        String imagePath = String.valueOf(name).concat(".gif");
                        itemX += 24;
                        this.currentButton = new ImageButton2(this, this, name, imagePath, itemX, 5, parts[0]);
                        this.components.addElement(this.currentButton);
                        this.currentButton.addMouseListener(this.currentButton);
                    }
                } else if (entry.startsWith("TL") && this.captionLabel == null) {
                    // The label reserves one 24-pixel slot in itemX whatever its text width.
                    this.labelX = itemX + 24;
                    itemX += 24;
                    this.captionLabel = new Label();
                    this.captionLabel.setBackground(new Color(212, 208, 200));
                    int separator = entry.lastIndexOf('_');
                    if (separator != -1) {
                        String caption = entry.substring(separator + 1);
                        if (localeStream != null) {
                            String translated = translate(caption);
                            if (translated != null) {
                                // A translation without a colon gets " : " on the side facing the
                                // next item. For example, a translation "Page" becomes "Page : "
                                // left-to-right and " : Page" right-to-left. Untranslated captions
                                // are used exactly as written.
                                if (translated.indexOf(":") == -1) {
                                    if (this.leftToRight) {
                                        translated = translated.concat(" : ");
                                    } else {
                                        translated = " : ".concat(translated);
                                    }
                                }
                                caption = translated;
                            }
                        }
                        if (caption != null) {
                            this.captionLabel.setText(caption);
                        }
                    }
                    this.components.addElement(this.captionLabel);
                } else if (entry.startsWith("CH") && this.choice == null) {
                    Vector values = new Vector();
                    // Reserves a 100-pixel slot, matching the width paint gives the choice.
                    this.choiceX = itemX + 24;
                    itemX += 100;
                    this.choice = new Choice();
                    // Font style 0 is Font.PLAIN. Only the Microsoft vendor gets size 12.
                    if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) {
                        this.choice.setFont(new Font("Dialog", 0, 12));
                    } else if (System.getProperty("java.vendor").indexOf("Netscape") != -1 || System.getProperty("java.vendor").indexOf("Sun") != -1) {
                        this.choice.setFont(new Font("Dialog", 0, 10));
                    } else {
                        this.choice.setFont(new Font("Dialog", 0, 10));
                    }
                    // Even-numbered parts are the display texts, odd-numbered parts their values
                    int partIndex = 0;
                    // Tracing "CH_v1_t1_v2_t2": values becomes [t2, v2, t1, v1], so the items are
                    // t2 then t1 and choiceValues maps t2 to v2 and t1 to v1. Each pair is
                    // therefore written value first, and items appear in reverse of their written
                    // order.
                    while (true) {
                        int separator = entry.lastIndexOf('_');
                        if (separator == -1) {
                            break;
                        }
                        String part = entry.substring(separator + 1);
                        // Only even indices, the display texts, are translated. Values stay as
                        // written, and choiceValues is keyed by the translated text.
                        if (localeStream != null && partIndex % 2 == 0) {
                            String translated = translate(part);
                            if (translated != null) {
                                part = translated;
                            }
                        }
                        partIndex++;
                        values.addElement(part);
                        entry = entry.substring(0, separator);
                    }
                    int index = 0;
                    while (true) {
                        if (index < values.size()) {
                            // Consumes values two at a time: the text as the key and list item,
                            // the following element as its value.
                            this.choiceValues.put(values.elementAt(index), values.elementAt(index + 1));
                            this.choice.add((String) values.elementAt(index));
                            index += 2;
                        } else {
                            break;
                        }
                    }
                    this.components.addElement(this.choice);
                }
            }
        }
    }

    /**
     * Looks up "TOOLBAR_" plus the normalized text, so "Zoom In :" becomes TOOLBAR_ZoomIn. A
     * missing key is printed and null is returned, and callers then keep the untranslated text.
     * Call this only when localeProperties is loaded; every caller checks localeStream first.
     */
    private final String translate(String text) {
        if (text == null) {
            return null;
        }
        String result = null;
        String key = normalizeKey(text);
        String propertyKey = "TOOLBAR_".concat(String.valueOf(key));
        String value = this.localeProperties.getProperty(propertyKey);
        if (value != null) {
            result = value;
        } else {
            System.out.println("Undefined Key : ".concat(propertyKey));
        }
        return result;
    }

    // Removes all spaces and colons
    private final String normalizeKey(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        // Each pass splices out the first remaining space and rescans. For example, "Fit To :
        // Page" becomes "FitTo:Page", and the colon loop then gives "FitToPage".
        int index = result.indexOf(" ");
        while (true) {
            if (index == -1) {
                break;
            }
            String before = result.substring(0, index);
            String after = result.substring(index + 1);
            result = before.concat(after);
            index = result.indexOf(" ");
        }
        index = result.indexOf(":");
        while (true) {
            if (index == -1) {
                // Returns only once no colon remains, after all spaces were already removed.
                return result;
            }
            String before = result.substring(0, index);
            String after = result.substring(index + 1);
            result = before.concat(after);
            index = result.indexOf(":");
        }
    }

    /**
     * Redraws the frame and repositions items on every paint, so right-to-left positions follow
     * the current panel width.
     */
    public final void paint(Graphics graphics) {
        // The background colour is reapplied on each paint.
        setBackground(new Color(212, 208, 200));
        graphics.setColor(Color.black);
        // Black lines along the top (2 pixels) and left, and white lines along the bottom and
        // right, inset 2 pixels horizontally, form the panel's edge.
        graphics.fillRect(2, 0, getSize().width - 4, 2);
        graphics.fillRect(2, 0, 1, getSize().height);
        graphics.setColor(Color.white);
        graphics.fillRect(2, getSize().height - 1, getSize().width - 4, 1);
        graphics.fillRect(getSize().width - 2, 0, 1, getSize().height);
        try {
            for (int i = 0; i < this.components.size(); i++) {
                this.currentItem = this.components.elementAt(i);
                if (this.currentItem instanceof ImageButton2) {
                    ImageButton2 imageButton2 = (ImageButton2) this.currentItem;
                    if (this.leftToRight) {
                        // Buttons always get 24x22 at the posX and posY assigned while loading.
                        imageButton2.setBounds(imageButton2.posX, imageButton2.posY, 24, 22);
                    } else {
                        // Mirrors the button against the panel. With a panel 400 wide, a button 24
                        // wide and posX 5, the button goes to x 371.
                        int panelWidth = getBounds().width;
                        imageButton2.setBounds(panelWidth - imageButton2.getBounds().width - imageButton2.posX, imageButton2.posY, 24, 22);
                    }
                }
                if (this.currentItem instanceof TextField) {
                    if (this.leftToRight) {
                        // The Linux and Sun widths (48 and 32) equal the slots reserved in
                        // loadProperties.
                        if (System.getProperty("os.name").indexOf("Linux") != -1) {
                            this.textField.setBounds(this.textFieldX, 5, 48, 28);
                        } else if (System.getProperty("os.name").indexOf("Sun") != -1) {
                            this.textField.setBounds(this.textFieldX, 5, 32, 28);
                        } else {
                            this.textField.setBounds(this.textFieldX, 5, 28, 22);
                        }
                    } else {
                        // Right-to-left uses 28x22 on every OS, mirrored like the buttons.
                        int panelWidth = getBounds().width;
                        this.textField.setBounds(panelWidth - this.textField.getBounds().width - this.textFieldX, 5, 28, 22);
                    }
                }
                if (this.currentItem instanceof Choice) {
                    if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) {
                        if (this.leftToRight) {
                            // Bounds are reset only when the location differs from the target, so
                            // an already placed choice is not re-bounded on each paint. The
                            // Microsoft vendor uses y 6, other vendors y 5.
                            if (this.choice.getBounds().x != this.choiceX || this.choice.getBounds().y != 6) {
                                this.choice.setBounds(this.choiceX, 6, 100, 22);
                            }
                        } else {
                            int mirroredX = getBounds().width - this.choice.getBounds().width - this.choiceX;
                            if (this.choice.getBounds().x != mirroredX || this.choice.getBounds().y != 6) {
                                this.choice.setBounds(mirroredX, 6, 100, 22);
                            }
                        }
                    } else if (System.getProperty("java.vendor").indexOf("Netscape") != -1 || System.getProperty("java.vendor").indexOf("Sun") != -1) {
                        if (this.leftToRight) {
                            if (this.choice.getBounds().x != this.choiceX || this.choice.getBounds().y != 5) {
                                // Under Netscape or Sun vendors, an os.name containing Sun gets a
                                // 28-pixel-tall choice; otherwise it is 21 tall.
                                if (System.getProperty("os.name").indexOf("Sun") != -1) {
                                    this.choice.setBounds(this.choiceX, 5, 100, 28);
                                } else {
                                    this.choice.setBounds(this.choiceX, 5, 100, 21);
                                }
                            }
                        } else {
                            int mirroredX = getBounds().width - this.choice.getBounds().width - this.choiceX;
                            if (this.choice.getBounds().x != mirroredX || this.choice.getBounds().y != 5) {
                                this.choice.setBounds(mirroredX, 5, 100, 21);
                            }
                        }
                    } else if (this.leftToRight) {
                        if (this.choice.getBounds().x != this.choiceX || this.choice.getBounds().y != 5) {
                            this.choice.setBounds(this.choiceX, 5, 100, 21);
                        }
                    } else {
                        int mirroredX = getBounds().width - this.choice.getBounds().width - this.choiceX;
                        if (this.choice.getBounds().x != mirroredX || this.choice.getBounds().y != 5) {
                            this.choice.setBounds(mirroredX, 5, 100, 21);
                        }
                    }
                }
            }
            if (this.captionLabel != null) {
                if (this.leftToRight) {
                    this.captionLabel.setLocation(this.labelX, 5);
                } else {
                    // In right-to-left mode the label's right edge is held at x 70 whatever the
                    // panel width. For example, a label 50 wide goes to x 20. Only the location is
                    // set here, never the size.
                    int labelLeft = 70 - this.captionLabel.getBounds().width;
                    this.captionLabel.setLocation(labelLeft, 5);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Calls paint directly, skipping AWT's default background clear before painting.
     */
    public final void update(Graphics graphics) {
        paint(graphics);
    }

    /**
     * Matches names exactly and case-sensitively, unlike setItemEnabled. It does not change the
     * button's state; it makes the image and label agree with isState: true shows hoverImage and
     * altText, false shows image and text. Returns the state of the last matching button, or false
     * when none matches.
     */
    public final boolean toggleItem(String name) {
        boolean state = false;
        Enumeration elements = this.components.elements();
        while (true) {
            if (elements.hasMoreElements()) {
                this.currentItem = elements.nextElement();
                if (this.currentItem instanceof ImageButton2) {
                    this.currentButton = (ImageButton2) this.currentItem;
                    if (this.currentButton.getName().equals(name)) {
                        if (this.currentButton.isState()) {
                            this.currentButton.setImage(this.currentButton.hoverImage);
                            this.currentButton.repaint();
                            this.currentButton.setLabel(this.currentButton.altText);
                            state = true;
                        } else {
                            this.currentButton.setImage(this.currentButton.image);
                            this.currentButton.repaint();
                            this.currentButton.setLabel(this.currentButton.text);
                            state = false;
                        }
                    }
                }
            } else {
                return state;
            }
        }
    }

    public final void setSizeHint(Dimension dimension) {
        this.sizeHint = dimension;
    }

    public final void setLargeIcons(boolean largeIcons) {
        this.largeIcons = largeIcons;
    }

    public final boolean isLargeIcons() {
        return this.largeIcons;
    }

    /**
     * Selects by item text, which is the translated text when a locale file loaded. Does nothing
     * when no CH entry created a choice.
     */
    public final void selectChoice(String item) {
        if (this.choice != null) {
            this.choice.select(item);
        }
    }

    /**
     * AWT's Choice.select(int) throws IllegalArgumentException for an index outside the item
     * range.
     */
    public final void selectChoiceByIndex(int index) {
        if (this.choice != null) {
            this.choice.select(index);
        }
    }

    public final void setLabelText(String text) {
        if (this.captionLabel != null) {
            this.captionLabel.setText(text);
        }
    }

    public final String getLabelText() {
        if (this.captionLabel == null) {
            return null;
        }
        return this.captionLabel.getText();
    }

    public final void setFieldText(String text) {
        if (this.textField != null) {
            this.textField.setText(text);
        }
    }

    public final String getFieldText() {
        return this.textField.getText();
    }

    /**
     * Both tooltip setters restyle both labels through initTooltips, so calling either one hides
     * any tooltip currently shown.
     */
    public final void setTooltip(Label label) {
        this.tooltip = label;
        initTooltips();
    }

    public final void setSecondaryTooltip(Label label) {
        this.secondaryTooltip = label;
        initTooltips();
    }

    public final void setBoundary(int boundary) {
        this.boundary = boundary;
    }

    /**
     * Pale yellow background and bold 10-point Arial. The labels get zero bounds and stay hidden
     * until mouseEntered sizes and shows them.
     */
    private final void initTooltips() {
        if (this.tooltip != null) {
            Color color = new Color(255, 255, 200);
            this.tooltip.setBackground(color);
            this.tooltip.setForeground(Color.black);
            Font font = new Font("Arial", 1, 10);
            this.tooltip.setFont(font);
            this.tooltip.setBounds(0, 0, 0, 0);
            this.tooltip.setVisible(false);
        }
        if (this.secondaryTooltip != null) {
            Color color = new Color(255, 255, 200);
            this.secondaryTooltip.setBackground(color);
            this.secondaryTooltip.setForeground(Color.black);
            Font font = new Font("Arial", 1, 10);
            this.secondaryTooltip.setFont(font);
            this.secondaryTooltip.setBounds(0, 0, 0, 0);
            this.secondaryTooltip.setVisible(false);
        }
    }

    /**
     * Matches case-insensitively and affects every button with that name. Disabling also hides the
     * primary tooltip, which mouseEntered may be showing for that button.
     */
    public final void setItemEnabled(String name, boolean enabled) {
        Enumeration elements = this.components.elements();
        while (true) {
            if (elements.hasMoreElements()) {
                this.currentItem = elements.nextElement();
                if (this.currentItem instanceof ImageButton2) {
                    this.currentButton = (ImageButton2) this.currentItem;
                    if (this.currentButton.getName().equalsIgnoreCase(name)) {
                        this.currentButton.setEnabled(enabled);
                        if (!enabled && this.tooltip != null) {
                            this.tooltip.setVisible(false);
                        }
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Affects buttons only. The text field has its own setFieldEnabled, and the choice is never
     * changed here.
     */
    public final void setAllItemsEnabled(boolean enabled) {
        Enumeration elements = this.components.elements();
        while (true) {
            if (elements.hasMoreElements()) {
                this.currentItem = elements.nextElement();
                if (this.currentItem instanceof ImageButton2) {
                    this.currentButton = (ImageButton2) this.currentItem;
                    this.currentButton.setEnabled(enabled);
                }
            } else {
                return;
            }
        }
    }

    public final void setFieldEnabled(boolean enabled) {
        if (this.textField != null) {
            if (enabled) {
                this.textField.setEnabled(true);
            } else {
                this.textField.setEnabled(false);
            }
        }
    }

    public final void addAnnotationListener(AnnotationListener annotationListener) {
        this.annotationListeners.addElement(annotationListener);
    }

    public final void addViewerListener(ViewerListener viewerListener) {
        this.viewerListeners.addElement(viewerListener);
    }

    /**
     * Does nothing when no TF entry created the text field. The other field and choice listener
     * methods below follow the same rule.
     */
    public final void addTextChangeListener(TextListener textListener) {
        if (this.textField != null) {
            this.textField.addTextListener(textListener);
        }
    }

    /**
     * Overrides Component.addKeyListener, so key listeners go to the text field and never to the
     * panel itself. addFocusListener and the two remove methods redirect the same way.
     */
    public final void addKeyListener(KeyListener keyListener) {
        if (this.textField != null) {
            this.textField.addKeyListener(keyListener);
        }
    }

    public final void addChoiceListener(ItemListener itemListener) {
        if (this.choice != null) {
            this.choice.addItemListener(itemListener);
        }
    }

    public final void removeKeyListener(KeyListener keyListener) {
        if (this.textField != null) {
            this.textField.removeKeyListener(keyListener);
        }
    }

    /**
     * Dispatches on the clicked button's exact name. Events from sources other than ImageButton2,
     * and unknown names, are ignored.
     */
    public final void actionPerformed(ActionEvent actionEvent) {
        StyleEvent styleEvent;
        if (actionEvent.getSource() instanceof ImageButton2) {
            ImageButton2 imageButton2 = (ImageButton2) actionEvent.getSource();
            if (imageButton2.getName().equals("print")) {
                // Print sends its event without changing which buttons are enabled.
                styleEvent = new StyleEvent(imageButton2, 0, 4, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            // The tool pattern: enable every button, then disable the clicked one, so the active
            // tool shows as disabled and the previous tool becomes clickable again. Reversing
            // these two calls would leave the clicked button enabled.
            if (imageButton2.getName().equals("solidLine")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 1, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("dashedLine")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 2, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("leadArrow")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 3, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("trailArrow")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 4, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("doubleArrow")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 5, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("hollowRectangle")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 6, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("filledRectangle")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 7, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("hollowEllipse")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 8, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("filledEllipse")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 9, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("highlight")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 11, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("wipeOut")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 12, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("freeHand")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 17, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("freetext")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 10, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("stickyNote")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 13, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("textStamp")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 14, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("notes")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 16, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            // Toggle button: the event's third argument is chosen from the button's current
            // isState.
            if (imageButton2.getName().equals("enableAnnotationDrawing")) {
                if (imageButton2.isState()) {
                    styleEvent = new StyleEvent(imageButton2, 0, 6, null, 0, null);
                } else {
                    styleEvent = new StyleEvent(imageButton2, 0, 5, null, 0, null);
                }
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("saveAnnotations")) {
                styleEvent = new StyleEvent(imageButton2, 0, 3, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            // Follows the tool pattern, but with a first StyleEvent argument of 0 like the
            // non-tool commands.
            if (imageButton2.getName().equals("secureAnnotation")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 0, 13, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            // Toggle button like enableAnnotationDrawing, choosing between two codes from isState.
            if (imageButton2.getName().equals("showUsernameWithAnnotation")) {
                if (imageButton2.isState()) {
                    styleEvent = new StyleEvent(imageButton2, 0, 20, null, 0, null);
                } else {
                    styleEvent = new StyleEvent(imageButton2, 0, 21, null, 0, null);
                }
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("imageStamp")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 15, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("hyperlink")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 18, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("signature")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 19, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            // Viewer commands send a distinct long code to viewer listeners and leave enablement
            // unchanged.
            if (imageButton2.getName().equals("zoomIn")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 16384L));
                return;
            }
            if (imageButton2.getName().equals("zoomOut")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 32768L));
                return;
            }
            if (imageButton2.getName().equals("zoomLens")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 8192L));
                return;
            }
            if (imageButton2.getName().equals("fitToWidth")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 64L));
                return;
            }
            if (imageButton2.getName().equals("fitToHeight")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 128L));
                return;
            }
            if (imageButton2.getName().equals("fitToPage")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 256L));
                return;
            }
            if (imageButton2.getName().equals("rotateLeft")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 65536L));
                return;
            }
            if (imageButton2.getName().equals("rotateRight")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 131072L));
                return;
            }
            if (imageButton2.getName().equals("negate")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 67108864L));
                return;
            }
            if (imageButton2.getName().equals("deSkew")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, -2147483648L));
                return;
            }
            if (imageButton2.getName().equals("flipHorizontal")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 16777216L));
                return;
            }
            if (imageButton2.getName().equals("flipVertical")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 33554432L));
                return;
            }
            if (imageButton2.getName().equals("firstPage")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 512L));
                return;
            }
            if (imageButton2.getName().equals("lastPage")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 1024L));
                return;
            }
            if (imageButton2.getName().equals("previousPage")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 4096L));
                return;
            }
            if (imageButton2.getName().equals("nextPage")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 2048L));
                return;
            }
            if (imageButton2.getName().equals("increaseBrightness")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 134217728L));
                return;
            }
            if (imageButton2.getName().equals("decreaseBrightness")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 268435456L));
                return;
            }
            if (imageButton2.getName().equals("increaseContrast")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 536870912L));
                return;
            }
            if (imageButton2.getName().equals("decreaseContrast")) {
                dispatchViewerEvent(new ViewerEvent2(imageButton2, 1073741824L));
            } else if (imageButton2.getName().equals("dynamicZone")) {
                // Sets the static AnnotationConfig.dynamicZone flag, which nothing in this class
                // clears, then sends the same StyleEvent arguments as hollowRectangle without the
                // tool enable pattern.
                AnnotationConfig.dynamicZone = true;
                styleEvent = new StyleEvent(imageButton2, 6, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
            }
        }
    }

    /**
     * Calls listeners synchronously in registration order. An exception from one listener stops
     * the rest of the loop.
     */
    private final void dispatchAnnotation(StyleEvent styleEvent) {
        for (int i = 0; i < this.annotationListeners.size(); i++) {
            ((AnnotationListener) this.annotationListeners.elementAt(i)).receiveAnnotation(styleEvent);
        }
    }

    private final void dispatchViewerEvent(ViewerEvent2 viewerEvent2) {
        for (int i = 0; i < this.viewerListeners.size(); i++) {
            ((ViewerListener) this.viewerListeners.elementAt(i)).receiveViewer(viewerEvent2);
        }
    }

    public final void mousePressed(MouseEvent mouseEvent) {
    }

    public final void mouseReleased(MouseEvent mouseEvent) {
    }

    /**
     * Positions and shows a tooltip with the hovered button's label, in two stages. First x is
     * clamped against the panel width and the boundary; then placement chooses the final bounds.
     * Every tooltip is stringWidth + 6 wide and 13 tall.
     */
    public final void mouseEntered(MouseEvent mouseEvent) {
        int posX;
        Object source = mouseEvent.getSource();
        if ((source instanceof ImageButton2) && this.tooltip != null) {
            // In right-to-left mode x is measured from the right. With panel width 400 and button
            // posX 5, posX becomes 395.
            if (this.leftToRight) {
                posX = ((ImageButton2) source).getPosX();
            } else {
                int panelWidth = getBounds().width;
                int buttonX = ((ImageButton2) source).getPosX();
                posX = panelWidth - buttonX;
            }
            int posY = ((ImageButton2) source).getPosY();
            FontMetrics fontMetrics = this.tooltip.getFontMetrics(this.tooltip.getFont());
            this.tooltip.setText(((ImageButton2) source).getLabel());
            int stringWidth = fontMetrics.stringWidth(this.tooltip.getText());
            // Keeps the text inside the panel. With panel width 300, posX 269 and a text 60 wide,
            // 329 is at least 300, so posX becomes 235.
            if (posX + stringWidth >= getBounds().width) {
                posX = (getBounds().width - stringWidth) - 5;
            }
            int margin = 20;
            if (this.largeIcons) {
                margin = 40;
            }
            // Tooltips near the boundary are shown in the secondary label
            if (this.boundary != 0) {
                // A label whose right edge falls before boundary + margin goes to the secondary
                // tooltip. With boundary 200, margin 20, posX 150 and width 60, the right edge 210
                // is below 220 and above 200, so posX becomes 140, then 120 after the 20-pixel
                // shift.
                if (stringWidth + posX < this.boundary + margin) {
                    if (stringWidth + posX > this.boundary) {
                        posX = this.boundary - stringWidth;
                    }
                    posX -= 20;
                    if (posX < 0) {
                        posX = 0;
                    }
                    this.secondaryTooltip.setBounds(posX, 0, stringWidth + 6, 13);
                    this.secondaryTooltip.setText(((ImageButton2) source).getLabel());
                    this.secondaryTooltip.setVisible(true);
                    return;
                }
                // Otherwise x is made relative to the boundary and clamped at 0.
                posX -= this.boundary;
                if (posX < 0) {
                    posX = 0;
                }
            }
            // Placement 1 puts the tooltip in the top row at y 0. With large icons the net x
            // offset is +5 below 10, -19 strictly between 10 and 30, and -35 for any other x,
            // including exactly 10.
            if (this.placement == 1) {
                if (this.largeIcons) {
                    if (posX < 10) {
                        posX += 10;
                        this.tooltip.setBounds(posX - 5, 0, stringWidth + 6, 13);
                    } else if (posX > 10 && posX < 30) {
                        posX += 10;
                        this.tooltip.setBounds(posX - 29, 0, stringWidth + 6, 13);
                    } else {
                        this.tooltip.setBounds(posX - 35, 0, stringWidth + 6, 13);
                    }
                } else {
                    this.tooltip.setBounds(posX, 0, stringWidth + 6, 13);
                }
            } else if (this.placement == 4) {
                this.tooltip.setBounds(0, posY, stringWidth + 6, 13);
            } else if (this.placement == 3) {
                this.tooltip.setBounds(posX, this.sizeHint.height - 15, stringWidth + 6, 13);
            } else if (this.placement == 2) {
                this.tooltip.setBounds(this.sizeHint.width - (stringWidth + 6), posY, stringWidth + 6, 13);
            }
            this.tooltip.setVisible(true);
        }
    }

    /**
     * Hides both tooltips whatever the event source, so both setters' labels are covered.
     */
    public final void mouseExited(MouseEvent mouseEvent) {
        if (this.tooltip != null) {
            this.tooltip.setVisible(false);
        }
        if (this.secondaryTooltip != null) {
            this.secondaryTooltip.setVisible(false);
        }
    }

    public final void mouseClicked(MouseEvent mouseEvent) {
    }

    public final void addFocusListener(FocusListener focusListener) {
        if (this.textField != null) {
            this.textField.addFocusListener(focusListener);
        }
    }

    public final void removeFocusListener(FocusListener focusListener) {
        if (this.textField != null) {
            this.textField.removeFocusListener(focusListener);
        }
    }

    public final void setCaretPosition(int position) {
        if (this.textField != null) {
            this.textField.setCaretPosition(position);
        }
    }

    public final void focusChoice() {
        this.choice.requestFocus();
    }

    final void onComponentEvent(ComponentEvent componentEvent) {
    }

    final void onMouseEvent(MouseEvent mouseEvent) {
    }
}
