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
 * Toolbar panel built from a properties file: image buttons, at most one text field, one caption
 * label and one choice. Button clicks go out as StyleEvent to annotation listeners or as
 * ViewerEvent2 to viewer listeners. Placement 1 and 3 lay items out in a row; any other placement
 * stacks buttons in a column.
 */
public class AnnotationToolBar extends Panel implements MouseListener, ActionListener {
    private MenuProperties properties;

    /**
     * Items in the order they were read from the file. Painting, enabling and toggling all walk
     * this vector.
     */
    public Vector components;
    private Vector annotationListeners;

    private Vector viewerListeners;

    private Label tooltip;
    private ImageButton2 currentButton;

    private Vector hiddenItems;

    private TextField textField;

    private Label captionLabel;

    private Choice choice;

    private int choiceX;
    private int textFieldX;

    /**
     * Scratch field that paint, toggleItem and the enabling methods all overwrite, so its value
     * means something only inside the loop that just set it.
     */
    private Object currentItem;

    private int placement;
    private Dimension sizeHint;

    private boolean largeIcons;

    private Label secondaryTooltip;

    /**
     * Zero turns the boundary logic in mouseEntered off. Any other value needs secondaryTooltip to
     * be set first.
     */
    private int boundary;

    /**
     * Maps each choice's display text to its value. When a locale file is loaded, the keys are the
     * translated texts.
     */
    public Hashtable choiceValues;

    private boolean leftToRight;

    private String localeUrl;

    private MenuProperties localeProperties;
    private int labelX;

    public boolean flag = false;

    /**
     * Defaults to placement 1, a horizontal row.
     */
    public AnnotationToolBar(String str, String str2, Vector vector, String str3) {
        this(str, str2, vector, 1, str3);
    }

    public AnnotationToolBar(String str, String str2, Vector vector, int i, String str3) {
        this.properties = new MenuProperties();
        this.components = new Vector();
        this.annotationListeners = new Vector();
        this.viewerListeners = new Vector();
        this.placement = 1;
        this.choiceValues = new Hashtable();
        this.leftToRight = true;
        this.placement = i;
        this.hiddenItems = vector;
        this.localeUrl = str3;
        try {
            // This has to run before the layout is chosen, because it sets leftToRight from
            // GUI_Alignment.
            loadProperties(str, str2);
            // FlowLayout 0 is LEFT and 2 is RIGHT. Other placements use no layout manager, so
            // items are placed only by the setBounds calls in paint.
            if (this.placement == 1 || this.placement == 3) {
                if (this.leftToRight) {
                    setLayout(new FlowLayout(0));
                } else {
                    setLayout(new FlowLayout(2));
                }
            } else {
                setLayout(null);
            }
            // Buttons, the field and the choice are added in file order. The caption label is in
            // components but is skipped here and added last, after the loop.
            int i2 = 0;
            while (i2 < this.components.size()) {
                this.currentItem = this.components.elementAt(i2);
                if (this.currentItem instanceof ImageButton2) {
                    add((ImageButton2) this.currentItem);
                } else if (this.currentItem instanceof TextField) {
                    add(this.textField);
                } else if (this.currentItem instanceof Choice) {
                    add(this.choice);
                }
                i2++;
            }
            if (this.captionLabel != null) {
                add(this.captionLabel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addComponentListener(new ComponentResizeAdapter(this));
        addMouseListener(new MousePressAdapter(this));
    }

    /**
     * Reads the base file (str as a URL, str2 as a class resource) and the optional locale file,
     * then builds the items from keys S1..S<NoOfKeys>.
     */
    private final void loadProperties(String str, String str2) throws Exception {
        InputStream inputStream = null;
        InputStream inputStream2 = null;
        if (str != null) {
            try {
                // The URL is tried first. The resource in str2 is used only when opening the URL
                // fails.
                inputStream = new URL(str).openStream();
            } catch (Exception e) {
                if (str2 != null) {
                    inputStream = getClass().getResourceAsStream(str2);
                }
            }
        } else if (str2 != null) {
            inputStream = getClass().getResourceAsStream(str2);
        }
        if (inputStream == null) {
            throw new Exception("ToolBar Properties File not Found");
        }
        try {
            this.properties.load(inputStream);
        } finally {
            closeQuietly(inputStream);
        }
        // The locale file is optional. When it fails to load, inputStream2 stays null, and
        // everything below treats that as "no translation".
        if (this.localeUrl != null) {
            try {
                this.localeProperties = new MenuProperties();
                URL url = new URL(this.localeUrl);
                inputStream2 = url.openStream();
                try {
                    this.localeProperties.load(inputStream2);
                } finally {
                    closeQuietly(inputStream2);
                }
            } catch (Exception e2) {
                inputStream2 = null;
                this.localeProperties = null;
            }
        }
        String alignment = null;
        // A loaded locale file supplies the alignment, and the base file's GUI_Alignment is then
        // ignored.
        if (inputStream2 != null) {
            alignment = this.localeProperties.getProperty("GUI_Alignment");
        } else {
            alignment = this.properties.getProperty("GUI_Alignment");
        }
        if (alignment != null && alignment.equalsIgnoreCase("righttoleft")) {
            this.leftToRight = false;
        }
        // NoOfKeys is required. If it is missing or not a number, parseInt throws and construction
        // falls into the constructor's catch. Missing Sn keys in between are skipped.
        int parseInt = Integer.parseInt(this.properties.getProperty("NoOfKeys"));
        // Vertical toolbars: buttons are stacked downwards at x = 5
        if (this.placement != 1 && this.placement != 3) {
            // Starting at -19 and stepping by 23 gives button y values of 4, 27, 50 and so on.
            int i3 = -19;
            for (int i4 = 1; i4 <= parseInt; i4++) {
                String p2 = this.properties.getProperty("S".concat(String.valueOf(String.valueOf(i4))));
                if (p2 != null) {
                    int i6 = 0;
                    if (p2.startsWith("TG")) {
                        // Parts separated by '_' are collected from the end backwards
                        String[] strArr = new String[3];
                        while (true) {
                            int lastIndexOf = p2.lastIndexOf('_');
                            if (lastIndexOf == -1) {
                                break;
                            }
                            // For example, "TG_a_b_c" gives {c, b, a}. The name is a, and b and c
                            // are passed on in that order.
                            strArr[i6++] = p2.substring(lastIndexOf + 1);
                            p2 = p2.substring(0, lastIndexOf);
                        }
                        if (inputStream2 != null) {
                            // Only the two texts are translated. The name in [2] stays as written,
                            // so the hidden list and the image file names use the untranslated
                            // name.
                            for (int i7 = 0; i7 < 2; i7++) {
                                String translated = translate(strArr[i7]);
                                if (translated != null) {
                                    strArr[i7] = translated;
                                }
                            }
                        }
                        // A hidden button does not advance i3, so it leaves no gap.
                        if (!this.hiddenItems.contains(strArr[2])) {
                            String str3 = strArr[2];
                            String str4 = strArr[2];
                            String str5 = "1.gif";
                            String concat = String.valueOf(str4).concat(str5);
                            String str6 = strArr[2];
                            String str7 = "2.gif";
                            String concat2 = String.valueOf(str6).concat(str7);
                            i3 += 23;
                            // A toggle button uses two images, <name>1.gif and <name>2.gif.
                            this.currentButton = new ImageButton2(this, this, str3, concat, concat2, 5, i3, strArr[1], strArr[0]);
                            this.components.addElement(this.currentButton);
                            this.currentButton.addMouseListener(this.currentButton);
                        }
                    } else if (p2.startsWith("TB")) {
                        String[] strArr2 = new String[2];
                        while (true) {
                            int lastIndexOf = p2.lastIndexOf('_');
                            if (lastIndexOf == -1) {
                                break;
                            }
                            // For example, "TB_a_b" gives {b, a}: name a, text b, image a.gif.
                            strArr2[i6++] = p2.substring(lastIndexOf + 1);
                            p2 = p2.substring(0, lastIndexOf);
                        }
                        if (inputStream2 != null) {
                            String translated = translate(strArr2[0]);
                            if (translated != null) {
                                strArr2[0] = translated;
                            }
                        }
                        if (!this.hiddenItems.contains(strArr2[1])) {
                            String str8 = strArr2[1];
                            String str9 = strArr2[1];
                            String str10 = ".gif";
                            String concat3 = String.valueOf(str9).concat(str10);
                            i3 += 23;
                            this.currentButton = new ImageButton2(this, this, str8, concat3, 5, i3, strArr2[0]);
                            this.components.addElement(this.currentButton);
                            this.currentButton.addMouseListener(this.currentButton);
                        }
                    }
                }
            }
            return;
        }
        // Horizontal toolbars: items are laid out to the right at y = 5
        int i8 = -19;
        // Starting at -19 and stepping by 24 gives x values of 5, 29, 53 and so on. Each item
        // takes its x from the running i8.
        for (int i9 = 1; i9 <= parseInt; i9++) {
            String p3 = this.properties.getProperty("S".concat(String.valueOf(String.valueOf(i9))));
            if (p3 != null) {
                int i11 = 0;
                if (p3.startsWith("TG")) {
                    String[] strArr3 = new String[3];
                    while (true) {
                        int lastIndexOf = p3.lastIndexOf('_');
                        if (lastIndexOf == -1) {
                            break;
                        }
                        strArr3[i11++] = p3.substring(lastIndexOf + 1);
                        p3 = p3.substring(0, lastIndexOf);
                    }
                    if (inputStream2 != null) {
                        for (int i12 = 0; i12 < 2; i12++) {
                            String translated = translate(strArr3[i12]);
                            if (translated != null) {
                                strArr3[i12] = translated;
                            }
                        }
                    }
                    if (!this.hiddenItems.contains(strArr3[2])) {
                        String str11 = strArr3[2];
                        String str12 = strArr3[2];
                        String str13 = "1.gif";
                        String concat4 = String.valueOf(str12).concat(str13);
                        String str14 = strArr3[2];
                        String str15 = "2.gif";
                        String concat5 = String.valueOf(str14).concat(str15);
                        i8 += 24;
                        this.currentButton = new ImageButton2(this, this, str11, concat4, concat5, i8, 5, strArr3[1], strArr3[0]);
                        this.components.addElement(this.currentButton);
                        this.currentButton.addMouseListener(this.currentButton);
                    }
                } else if (p3.startsWith("TF")) {
                    // The field sits at the next slot. The advance (48 on Linux, 32 on Sun OSes,
                    // otherwise 24) matches the width paint gives the field.
                    this.textFieldX = i8 + 24;
                    this.textField = new TextField();
                    if (System.getProperty("os.name").indexOf("Linux") != -1) {
                        this.textField.setFont(new Font("Dialog", 1, 12));
                        this.textField.setBackground(Color.white);
                        i8 += 48;
                    } else if (System.getProperty("os.name").indexOf("Sun") != -1) {
                        i8 += 32;
                    } else {
                        i8 += 24;
                    }
                    // The initial text is whatever follows the last underscore. "TF_12" starts
                    // with "12", and a bare "TF" starts empty. TF entries are not checked against
                    // the hidden list.
                    String str16 = p3;
                    int lastIndexOf = str16.lastIndexOf('_');
                    if (lastIndexOf != -1) {
                        String substring = str16.substring(lastIndexOf + 1);
                        if (substring != null) {
                            this.textField.setText(substring);
                        }
                    }
                    this.components.addElement(this.textField);
                } else if (p3.startsWith("TB")) {
                    String[] strArr4 = new String[2];
                    while (true) {
                        int lastIndexOf = p3.lastIndexOf('_');
                        if (lastIndexOf == -1) {
                            break;
                        }
                        strArr4[i11++] = p3.substring(lastIndexOf + 1);
                        p3 = p3.substring(0, lastIndexOf);
                    }
                    if (inputStream2 != null) {
                        String translated = translate(strArr4[0]);
                        if (translated != null) {
                            strArr4[0] = translated;
                        }
                    }
                    if (!this.hiddenItems.contains(strArr4[1])) {
                        String str17 = strArr4[1];
                        String str18 = strArr4[1];
                        String str19 = ".gif";
                        String concat6 = String.valueOf(str18).concat(str19);
                        i8 += 24;
                        this.currentButton = new ImageButton2(this, this, str17, concat6, i8, 5, strArr4[0]);
                        this.components.addElement(this.currentButton);
                        this.currentButton.addMouseListener(this.currentButton);
                    }
                } else if (p3.startsWith("TL") && this.captionLabel == null) {
                    this.labelX = i8 + 24;
                    // The label advances by a single 24 px slot, whatever the length of its text.
                    i8 += 24;
                    this.captionLabel = new Label();
                    this.captionLabel.setBackground(new Color(212, 208, 200));
                    String str20 = p3;
                    int lastIndexOf2 = str20.lastIndexOf('_');
                    if (lastIndexOf2 != -1) {
                        String substring2 = str20.substring(lastIndexOf2 + 1);
                        if (inputStream2 != null) {
                            String translated = translate(substring2);
                            if (translated != null) {
                                // " : " is added unless the translation already has a colon. It
                                // goes after the text left to right and before it right to left,
                                // so "Page" becomes "Page : " or " : Page". Untranslated text is
                                // used exactly as written.
                                if (translated.indexOf(":") == -1) {
                                    if (this.leftToRight) {
                                        String stringBuffer = String.valueOf(String.valueOf(translated));
                                        translated = stringBuffer.concat(String.valueOf(" : "));
                                    } else {
                                        translated = String.valueOf(" : ").concat(String.valueOf(String.valueOf(translated)));
                                    }
                                }
                                substring2 = translated;
                            }
                        }
                        if (substring2 != null) {
                            this.captionLabel.setText(substring2);
                        }
                    }
                    this.components.addElement(this.captionLabel);
                } else if (p3.startsWith("CH") && this.choice == null) {
                    Vector vector = new Vector();
                    this.choiceX = i8 + 24;
                    // The 100 px advance matches the choice width set in paint.
                    i8 += 100;
                    this.choice = new Choice();
                    // The Microsoft VM gets 12 pt Dialog; every other vendor gets 10 pt.
                    if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) {
                        this.choice.setFont(new Font("Dialog", 0, 12));
                    } else if (System.getProperty("java.vendor").indexOf("Netscape") != -1 || System.getProperty("java.vendor").indexOf("Sun") != -1) {
                        this.choice.setFont(new Font("Dialog", 0, 10));
                    } else {
                        this.choice.setFont(new Font("Dialog", 0, 10));
                    }
                    // Even-numbered parts are the display texts, odd-numbered parts their values
                    int i13 = 0;
                    while (true) {
                        int lastIndexOf = p3.lastIndexOf('_');
                        if (lastIndexOf == -1) {
                            break;
                        }
                        String str21 = p3.substring(lastIndexOf + 1);
                        if (inputStream2 != null && i13 % 2 == 0) {
                            String translated = translate(str21);
                            if (translated != null) {
                                str21 = translated;
                            }
                        }
                        i13++;
                        vector.addElement(str21);
                        p3 = p3.substring(0, lastIndexOf);
                    }
                    // Parts are stored from the end, so "CH_b_B_a_A" gives [A, a, B, b]. The
                    // choice shows A then B (reverse of file order), and choiceValues maps A to a
                    // and B to b. The index steps by two, one pair at a time.
                    int i14 = 0;
                    while (true) {
                        int i15 = i14;
                        if (i15 < vector.size()) {
                            this.choiceValues.put(vector.elementAt(i15), vector.elementAt(i15 + 1));
                            this.choice.add((String) vector.elementAt(i15));
                            i14 = i15 + 1 + 1;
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
     * Call this only when localeProperties is loaded; every caller checks inputStream2 first.
     */
    private final String translate(String str) {
        if (str == null) {
            return null;
        }
        String str2 = null;
        String key = normalizeKey(str);
        String str3 = "TOOLBAR_";
        String concat = str3.concat(String.valueOf(key));
        String str4 = concat;
        String p = this.localeProperties.getProperty(str4);
        if (p != null) {
            str2 = p;
        } else {
            String str5 = "Undefined Key : ";
            String concat2 = str5.concat(String.valueOf(str4));
            System.out.println(concat2);
        }
        return str2;
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    // Removes all spaces and colons
    private final String normalizeKey(String str) {
        if (str == null) {
            return null;
        }
        String str2 = str;
        int indexOf = str2.indexOf(" ");
        while (true) {
            int i = indexOf;
            if (i == -1) {
                break;
            }
            String substring = str2.substring(0, i);
            String substring2 = str2.substring(i + 1);
            str2 = String.valueOf(substring).concat(String.valueOf(substring2));
            indexOf = str2.indexOf(" ");
        }
        int indexOf2 = str2.indexOf(":");
        while (true) {
            int i2 = indexOf2;
            if (i2 == -1) {
                return str2;
            }
            String substring3 = str2.substring(0, i2);
            String substring4 = str2.substring(i2 + 1);
            str2 = String.valueOf(substring3).concat(String.valueOf(substring4));
            indexOf2 = str2.indexOf(":");
        }
    }

    /**
     * Draws a bevel (black top and left, white bottom and right) and then sets every item's bounds
     * again. The computed positions therefore win over whatever the layout manager last did.
     */
    public final void paint(Graphics graphics) {
        setBackground(new Color(212, 208, 200));
        graphics.setColor(Color.black);
        int width = getSize().width;
        graphics.fillRect(2, 0, width - 4, 2);
        graphics.fillRect(2, 0, 1, getSize().height);
        graphics.setColor(Color.white);
        int width2 = getSize().width;
        graphics.fillRect(2, getSize().height - 1, width2 - 4, 1);
        graphics.fillRect(getSize().width - 2, 0, 1, getSize().height);
        try {
            for (int i = 0; i < this.components.size(); i++) {
                this.currentItem = this.components.elementAt(i);
                if (this.currentItem instanceof ImageButton2) {
                    ImageButton2 imageButton2 = (ImageButton2) this.currentItem;
                    if (this.leftToRight) {
                        // Buttons are always 24 x 22.
                        imageButton2.setBounds(imageButton2.posX, imageButton2.posY, 24, 22);
                    } else {
                        // Mirrored x is panel width minus button width minus posX. For example,
                        // 400 - 24 - 5 = 371.
                        int i2 = getBounds().width;
                        imageButton2.setBounds(i2 - imageButton2.getBounds().width - imageButton2.posX, imageButton2.posY, 24, 22);
                    }
                }
                if (this.currentItem instanceof TextField) {
                    if (this.leftToRight) {
                        if (System.getProperty("os.name").indexOf("Linux") != -1) {
                            this.textField.setBounds(this.textFieldX, 5, 48, 28);
                        } else if (System.getProperty("os.name").indexOf("Sun") != -1) {
                            this.textField.setBounds(this.textFieldX, 5, 32, 28);
                        } else {
                            this.textField.setBounds(this.textFieldX, 5, 28, 22);
                        }
                    } else {
                        int i3 = getBounds().width;
                        this.textField.setBounds(i3 - this.textField.getBounds().width - this.textFieldX, 5, 28, 22);
                    }
                }
                if (this.currentItem instanceof Choice) {
                    // The choice is moved only when its x or y has drifted, so an unchanged choice
                    // is not reset on every repaint.
                    if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) {
                        if (this.leftToRight) {
                            if (this.choice.getBounds().x != this.choiceX || this.choice.getBounds().y != 6) {
                                this.choice.setBounds(this.choiceX, 6, 100, 22);
                            }
                        } else {
                            int width3 = getBounds().width - this.choice.getBounds().width - this.choiceX;
                            if (this.choice.getBounds().x != width3 || this.choice.getBounds().y != 6) {
                                this.choice.setBounds(width3, 6, 100, 22);
                            }
                        }
                    } else if (System.getProperty("java.vendor").indexOf("Netscape") != -1 || System.getProperty("java.vendor").indexOf("Sun") != -1) {
                        if (this.leftToRight) {
                            if (this.choice.getBounds().x != this.choiceX || this.choice.getBounds().y != 5) {
                                if (System.getProperty("os.name").indexOf("Sun") != -1) {
                                    this.choice.setBounds(this.choiceX, 5, 100, 28);
                                } else {
                                    this.choice.setBounds(this.choiceX, 5, 100, 21);
                                }
                            }
                        } else {
                            int width4 = getBounds().width - this.choice.getBounds().width - this.choiceX;
                            if (this.choice.getBounds().x != width4 || this.choice.getBounds().y != 5) {
                                this.choice.setBounds(width4, 5, 100, 21);
                            }
                        }
                    } else if (this.leftToRight) {
                        if (this.choice.getBounds().x != this.choiceX || this.choice.getBounds().y != 5) {
                            this.choice.setBounds(this.choiceX, 5, 100, 21);
                        }
                    } else {
                        int width5 = getBounds().width - this.choice.getBounds().width - this.choiceX;
                        if (this.choice.getBounds().x != width5 || this.choice.getBounds().y != 5) {
                            this.choice.setBounds(width5, 5, 100, 21);
                        }
                    }
                }
            }
            if (this.captionLabel != null) {
                if (this.leftToRight) {
                    this.captionLabel.setLocation(this.labelX, 5);
                } else {
                    // Right to left, the label goes at x = 70 minus its width. labelX is not used
                    // here.
                    int labelLeft = 70 - this.captionLabel.getBounds().width;
                    this.captionLabel.setLocation(labelLeft, 5);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Painting straight away, without the default background clear, avoids a blank flash between
     * repaints.
     */
    public final void update(Graphics graphics) {
        paint(graphics);
    }

    /**
     * Matches names case-sensitively, unlike setItemEnabled. Returns true when the matched
     * button's isState() is true, and shows the hover image and altText. If several buttons match,
     * the last one decides; with no match the result is false.
     */
    public final boolean toggleItem(String str) {
        boolean z = false;
        Enumeration elements = this.components.elements();
        while (true) {
            Enumeration enumeration = elements;
            if (enumeration.hasMoreElements()) {
                this.currentItem = enumeration.nextElement();
                if (this.currentItem instanceof ImageButton2) {
                    this.currentButton = (ImageButton2) this.currentItem;
                    if (this.currentButton.getName().equals(str)) {
                        if (this.currentButton.isState()) {
                            this.currentButton.setImage(this.currentButton.hoverImage);
                            this.currentButton.repaint();
                            this.currentButton.setLabel(this.currentButton.altText);
                            z = true;
                        } else {
                            this.currentButton.setImage(this.currentButton.image);
                            this.currentButton.repaint();
                            this.currentButton.setLabel(this.currentButton.text);
                            z = false;
                        }
                    }
                }
                elements = enumeration;
            } else {
                return z;
            }
        }
    }

    public final void setSizeHint(Dimension dimension) {
        this.sizeHint = dimension;
    }

    public final void setLargeIcons(boolean z) {
        this.largeIcons = z;
    }

    public final boolean isLargeIcons() {
        return this.largeIcons;
    }

    public final void selectChoice(String str) {
        if (this.choice != null) {
            this.choice.select(str);
        }
    }

    public final void selectChoiceByIndex(int i) {
        if (this.choice != null) {
            this.choice.select(i);
        }
    }

    public final void setLabelText(String str) {
        if (this.captionLabel != null) {
            this.captionLabel.setText(str);
        }
    }

    public final String getLabelText() {
        if (this.captionLabel == null) {
            return null;
        }
        return this.captionLabel.getText();
    }

    public final void setFieldText(String str) {
        if (this.textField != null) {
            this.textField.setText(str);
        }
    }

    public final String getFieldText() {
        return this.textField.getText();
    }

    /**
     * Each setter restyles and hides both tooltips, so setting one never leaves the other visible.
     */
    public final void setTooltip(Label label) {
        this.tooltip = label;
        initTooltips();
    }

    public final void setSecondaryTooltip(Label label) {
        this.secondaryTooltip = label;
        initTooltips();
    }

    public final void setBoundary(int i) {
        this.boundary = i;
    }

    /**
     * Tooltips start hidden with zero bounds; mouseEntered sizes and shows them.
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
            Color color2 = new Color(255, 255, 200);
            this.secondaryTooltip.setBackground(color2);
            this.secondaryTooltip.setForeground(Color.black);
            Font font2 = new Font("Arial", 1, 10);
            this.secondaryTooltip.setFont(font2);
            this.secondaryTooltip.setBounds(0, 0, 0, 0);
            this.secondaryTooltip.setVisible(false);
        }
    }

    /**
     * Matches names case-insensitively. Disabling any button also hides the tooltip, even one
     * shown for another button.
     */
    public final void setItemEnabled(String str, boolean z) {
        Enumeration elements = this.components.elements();
        while (true) {
            Enumeration enumeration = elements;
            if (enumeration.hasMoreElements()) {
                this.currentItem = enumeration.nextElement();
                if (this.currentItem instanceof ImageButton2) {
                    this.currentButton = (ImageButton2) this.currentItem;
                    if (this.currentButton.getName().equalsIgnoreCase(str)) {
                        this.currentButton.setEnabled(z);
                        if (!z && this.tooltip != null) {
                            this.tooltip.setVisible(false);
                        }
                    }
                }
                elements = enumeration;
            } else {
                return;
            }
        }
    }

    /**
     * Affects only buttons. The text field and the choice are left as they are.
     */
    public final void setAllItemsEnabled(boolean z) {
        Enumeration elements = this.components.elements();
        while (true) {
            Enumeration enumeration = elements;
            if (enumeration.hasMoreElements()) {
                this.currentItem = enumeration.nextElement();
                if (this.currentItem instanceof ImageButton2) {
                    this.currentButton = (ImageButton2) this.currentItem;
                    this.currentButton.setEnabled(z);
                }
                elements = enumeration;
            } else {
                return;
            }
        }
    }

    public final void setFieldEnabled(boolean z) {
        if (this.textField != null) {
            if (z) {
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

    public final void addTextChangeListener(TextListener textListener) {
        if (this.textField != null) {
            this.textField.addTextListener(textListener);
        }
    }

    /**
     * This overrides Component.addKeyListener. The listener goes on the text field, not the panel,
     * and nothing happens when there is no TF entry.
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
     * Maps the clicked button's name to an event. Names not listed are ignored.
     */
    public final void actionPerformed(ActionEvent actionEvent) {
        StyleEvent styleEvent;
        if (actionEvent.getSource() instanceof ImageButton2) {
            ImageButton2 imageButton2 = (ImageButton2) actionEvent.getSource();
            if (imageButton2.getName().equals("print")) {
                styleEvent = new StyleEvent(imageButton2, 0, 4, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
            if (imageButton2.getName().equals("solidLine")) {
                // Drawing tools act as a radio group: every button is enabled, then the chosen
                // tool's button is disabled until another tool is picked.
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
            if (imageButton2.getName().equals("enableAnnotationDrawing")) {
                // The event code follows the button's current toggle state: 6 when isState() is
                // true, 5 otherwise.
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
            if (imageButton2.getName().equals("secureAnnotation")) {
                setAllItemsEnabled(true);
                setItemEnabled(imageButton2.getName(), false);
                styleEvent = new StyleEvent(imageButton2, 0, 13, null, 0, null);
                dispatchAnnotation(styleEvent);
                return;
            }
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
                // Sets the shared static flag and then sends the same code as hollowRectangle.
                // Unlike the other tools, the enabled states are not changed.
                AnnotationConfig.dynamicZone = true;
                styleEvent = new StyleEvent(imageButton2, 6, 1, null, 0, null);
                dispatchAnnotation(styleEvent);
            }
        }
    }

    /**
     * Listeners run in registration order. A listener added twice is called twice.
     */
    private final void dispatchAnnotation(StyleEvent styleEvent2) {
        for (int i = 0; i < this.annotationListeners.size(); i++) {
            ((AnnotationListener) this.annotationListeners.elementAt(i)).receiveAnnotation(styleEvent2);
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
     * Places the tooltip beside the hovered button, keeps it inside the panel, and sends it to the
     * secondary label when it falls left of the boundary.
     */
    public final void mouseEntered(MouseEvent mouseEvent) {
        int posX;
        Object source = mouseEvent.getSource();
        if ((source instanceof ImageButton2) && this.tooltip != null) {
            if (this.leftToRight) {
                posX = ((ImageButton2) source).getPosX();
            } else {
                // Right to left, the button's x is measured from the panel's right edge.
                int width2 = getBounds().width;
                int posX2 = ((ImageButton2) source).getPosX();
                posX = width2 - posX2;
            }
            int posY = ((ImageButton2) source).getPosY();
            FontMetrics fontMetrics = this.tooltip.getFontMetrics(this.tooltip.getFont());
            this.tooltip.setText(((ImageButton2) source).getLabel());
            int stringWidth = fontMetrics.stringWidth(this.tooltip.getText());
            // Clamp so the text ends 5 px short of the right edge. With width 400 and text 60,
            // posX becomes 335.
            if (posX + stringWidth >= getBounds().width) {
                posX = (getBounds().width - stringWidth) - 5;
            }
            // Large icons widen the band past the boundary in which the secondary tooltip is used.
            int margin = 20;
            if (this.largeIcons) {
                margin = 40;
            }
            // Tooltips near the boundary are shown in the secondary label
            if (this.boundary != 0) {
                // With boundary 300, margin 20, posX 250 and text 40: 290 < 320 and not > 300, so
                // the secondary tooltip goes at x 230. With posX 290, 330 ≥ 320, so posX becomes
                // -10 and is clamped to 0.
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
                posX -= this.boundary;
                if (posX < 0) {
                    posX = 0;
                }
            }
            if (this.placement == 1) {
                if (this.largeIcons) {
                    // posX equal to exactly 10 falls through to the last branch.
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
                // Placement 4 keeps the tooltip at the left edge, level with the button.
                this.tooltip.setBounds(0, posY, stringWidth + 6, 13);
            } else if (this.placement == 3) {
                // Placements 3 and 2 read sizeHint, so setSizeHint must be called before the first
                // hover.
                this.tooltip.setBounds(posX, this.sizeHint.height - 15, stringWidth + 6, 13);
            } else if (this.placement == 2) {
                this.tooltip.setBounds(this.sizeHint.width - (stringWidth + 6), posY, stringWidth + 6, 13);
            }
            this.tooltip.setVisible(true);
        }
    }

    /**
     * Hides both tooltips, whichever one was shown.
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

    /**
     * Like addKeyListener, this registers on the text field only, and does nothing without one.
     */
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

    public final void setCaretPosition(int i) {
        if (this.textField != null) {
            this.textField.setCaretPosition(i);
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
