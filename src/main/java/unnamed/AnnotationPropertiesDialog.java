/*
 * Builds and runs a modal AWT dialog that shows an annotation's descriptive labels and lets the
 * user edit its colors, pen thickness, border, font and, for hyperlinks, a name and URL. The
 * constructor decides which control groups exist from the annotation's runtime type, or from a
 * cursor style number when no annotation is given. It reads the starting values into fields and
 * creates the widgets, and setVisible positions them once using a running y offset. Listener
 * methods update pending fields and change flags as the user works. OK or Enter passes the values
 * to the TextStyle through applyChanges, Cancel restores the widgets through revertChanges, and
 * the confirmed flag records which of these happened.
 */
package unnamed;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.Locale;

/**
 * Serves as its own item and text listener, and the constructor also registers it for window,
 * action and key events, so every event handler is a method of this class.
 */
public class AnnotationPropertiesDialog
  extends BaseDialog
  implements ItemListener, TextListener
{
  /**
   * Running vertical pixel position where setVisible places the next row of controls; its final
   * value also sets the dialog height.
   */
  private int yPos;
  /**
   * Set on the first setVisible call so the layout is computed only once, even when the dialog is
   * shown again.
   */
  private boolean initialized;
  /**
   * These flags record which control groups the constructor created; later methods test them so
   * they never touch widgets that do not exist.
   */
  private boolean hasFontControls;
  private boolean hasPenControls;
  private boolean hasBorderControls;
  private Button foreColorButton;
  private Button backColorButton;
  private Panel foreColorSwatch;
  private Panel backColorSwatch;
  private Choice penThicknessChoice;
  private Choice borderChoice;
  private Checkbox underlineCheckbox;
  private Checkbox strikeOutCheckbox;
  private Checkbox defaultCheckbox;
  private Panel fontPanel;
  private Label fontLabel;
  private Label styleLabel;
  private Label sizeLabel;
  private Label penLabel;
  private Label borderLabel;
  private ColorSelectionDialog colorDialog;
  private Annotation annotation;
  /**
   * Receives every edit in applyChanges, and supplies the info labels and, when no annotation is
   * given, the starting values.
   */
  private TextStyle propertyStore;
  /**
   * Pending values are filled in the constructor, overwritten by listeners or applyChanges, and
   * read back by revertChanges to reset the widgets.
   */
  private Color foreColor = Color.red;
  private Color backColor = Color.yellow;
  private int borderWidth;
  private int penThickness = 3;
  private Font font = new Font("TimesRoman", Font.PLAIN, 14);
  private boolean underline;
  private boolean strikeOut;
  /**
   * Change flags are raised by the listeners and cleared after OK, Cancel or Enter.
   */
  private boolean foreColorChanged;
  private boolean backColorChanged;
  private boolean fontChanged;
  private boolean penChanged;
  private boolean borderChanged;
  private TextArea sampleArea;
  private Label fontCaption = new Label("Font", Label.LEFT);
  private Label styleCaption = new Label("Style", Label.LEFT);
  private Label sizeCaption = new Label("Size", Label.LEFT);
  private Component[] fontEditorComponents;
  private Choice fontNameChoice;
  private Choice fontStyleChoice;
  private Choice fontSizeChoice;
  private PropertyEditorManager editorManager = new PropertyEditorManager();
  private PropertyEditor fontEditor;
  private String fontName = "TimesRoman";
  private int fontStyle = 0;
  private int fontSize = 14;
  private Frame ownerFrame;
  private boolean setAsDefault;
  private MessageBundle messages;
  /**
   * Replaced in the constructor by the localized message; "RightToLeft" mirrors the info labels
   * and swaps the OK and Cancel positions.
   */
  String alignment = "LeftToRight";

  private Panel textPanel = new Panel();
  private Label typeLabel;
  private Label groupLabel;
  private Label userLabel;
  private Label dateLabel;
  private String blankText1 = new String();
  
  //---- fields for the hyperlink name and hyperlink url ---//
  private Label urlLabel;
  private TextField urlField;
  private String blankText2 = new String();
  private Label nameLabel;
  private TextField nameField;
  /**
   * Raised when a font widget or style checkbox changes on a hyperlink, so applyChanges adds the
   * style again under the name field's text.
   */
  private boolean nameOrUrlChanged;
  private boolean nameChanged;
  private boolean urlChanged;
  private String hyperlinkName = "";
  private String hyperlinkUrl = "";
  
  /**
   * Uses absolute positioning through a null layout, and registers this dialog for window, button
   * and key events before building any content that depends on the annotation. The messages bundle
   * is used at once, so it must not be null.
   */
  public AnnotationPropertiesDialog(Frame parent, 
                                    TextStyle styler, 
                                    Annotation selected, 
                                    Font defaultFont, 
                                    int cursorStyle, 
                                    MessageBundle theMessages)
  {
    super(parent);
     messages=theMessages;
     alignment=messages.getMessage("DIALOG_Alignment","LeftToRight");
     String titleString=
        messages.getMessage("DIALOG_AnnotationProperties","Annotation Properties");
    setTitle(titleString);
    ownerFrame = parent;
    propertyStore = styler;
    annotation = selected;
    setLayout(null);
    setModal(true);
    setResizable(false);
    setBackground(new Color(212, 208, 200));
    setForeground(Color.black);
    addWindowListener(this);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    okButton.addKeyListener(this);
    cancelButton.addKeyListener(this);
    
    String okString=messages.getMessage("DIALOG_OK","OK");
    String cancelString=messages.getMessage("DIALOG_Cancel","Cancel");
    okButton.setLabel(okString);
    cancelButton.setLabel(cancelString);   

    // The first instanceof test that matches decides the type word, and an annotation that matches
    // none of them leaves it empty.
    if (annotation != null) { 
       String type="";
       String g_name=null;
       String userLabelT1;
       String annotationString=messages.getMessage("DIALOG_Annotation","Annotation");;  
      String g_string=messages.getMessage("DIALOG_Groupname","Group Name");
      String userString=messages.getMessage("DIALOG_Username","User Name");
      String dateString=messages.getMessage("DIALOG_Dateandtime","Date & Time");
      if (annotation instanceof ArrowLine) 
        type=type+messages.getMessage("DIALOG_Line","LINE"); 
      else if (annotation instanceof TextRegion) 
        type=type+messages.getMessage("DIALOG_Rectangle","RECTANGLE");
      else if (annotation instanceof OvalAnnotation) 
        type=type+messages.getMessage("DIALOG_Ellipse","ELLIPSE");
      else if (annotation instanceof FadedBox) 
        type=type+messages.getMessage("DIALOG_Highlight","HIGHLIGHT");
      else if (annotation instanceof RectangleAnnotation) 
        type=type+messages.getMessage("DIALOG_Wipeout","WIPEOUT");
      else if (annotation instanceof Polyline) 
        type=type+messages.getMessage("DIALOG_Freehand","FREEHAND");
      else if (annotation instanceof WrappedText) {
        // The flags are tested in this order, so a bordered note is labelled a sticky note even
        // when another flag is also set.
        if (((WrappedText) annotation).bordered)
          type=type+messages.getMessage("DIALOG_Stickynote","STICKYNOTE");
        else if (((WrappedText) annotation).noWrap) 
          type=type+messages.getMessage("DIALOG_Textstamp","TEXTSTAMP"); 
        else if (((WrappedText) annotation).useImage) 
          type=type+messages.getMessage("DIALOG_Imagestamp","IMAGESTAMP");     
        else if (((WrappedText) annotation).backgroundImage != null ) 
          type=type+messages.getMessage("DIALOG_Attachnote","ATTACHNOTE");  
        else type=type+messages.getMessage("DIALOG_Freetext","FREETEXT");
      }
      else if (annotation instanceof TextBox) 
        type=type+messages.getMessage("DIALOG_Hyperlink","HYPERLINK"); 
      
       // Left-to-right labels show the caption, colon padding and then the value; the group and
       // user values come from the property store's getFontName and getText.
       if (alignment.equalsIgnoreCase("LeftToRight") )
      {
        annotationString=annotationString+" :     ";
        g_string=g_string+" :  ";
        userString=userString+" :    ";
        dateString=dateString+" :  ";
     
        String nanno="";
        String ngname="";
        String nuser="";
        String ndate="";

        nanno=annotationString+type;
        ngname=g_string+propertyStore.getFontName(); 
        nuser=userString+propertyStore.getText();    
         
        // The six parts are joined as indices 2, 1 and 0 with dashes, then 3, 4 and 5 with colons.
        String[] tempString = propertyStore.getStyleNames();
        try
        {
           // the Thai locale counts years in the Buddhist era
           Locale lc = Locale.getDefault();
           if ( (lc != null) &&  
                ( lc.toString().indexOf("th_TH") != -1 ) )
           {
             // If index 0 is not a number, the exception is swallowed and the text is left as it
             // was.
             int iTemp = new Integer(tempString[0]).intValue();
             iTemp+=543;
             String sTemp = new Integer(iTemp).toString();
             tempString[0]=sTemp;
           }
        }catch (Exception thaiException){}

      
        ndate=dateString+tempString[2]+"-"+tempString[1]+"-"+tempString[0]+", "+
            tempString[3]+":"+tempString[4]+":"+tempString[5];
       

        typeLabel = new Label(nanno);
        groupLabel = new Label(ngname);
        userLabel = new Label(nuser);
        dateLabel = new Label(ndate);
       
      }
      else
      {
           
        annotationString=annotationString+" :         ";
        String nanno="";
        String ngname="";
        String nuser="";
        String ndate="";

        nanno=annotationString+type;

        g_name=propertyStore.getFontName();
  
        // Only an ASCII letter counts as a first character here (97 to 122 is a-z, 65 to 90 is
        // A-Z). Such a value is put first, so "Admin" gives "Admin   : Group Name", while any
        // other first character gives "Group Name :  " followed by the value. The value must be
        // non-empty because charAt(0) is read.
        char first_char_name=g_name.charAt(0);
        if ((first_char_name > 96 && first_char_name < 123) || (first_char_name > 64 && first_char_name < 91) ) 
        {
          ngname = "   : "+g_string;
          ngname = g_name+ngname;
        }
        else {
          ngname = g_string+" :  ";
          ngname = ngname+g_name;
        }

        userLabelT1=propertyStore.getText();
        char first_char_userLabel=userLabelT1.charAt(0);
        if ((first_char_userLabel > 96 && first_char_userLabel < 123) || (first_char_userLabel > 64 && first_char_userLabel < 91) ) 
        {
          nuser = "  : "+userString;
          nuser = userLabelT1+nuser;
        }
        else {
          nuser = userString+" :  ";
          nuser = nuser+userLabelT1;
        }    
         
        String[] tempString = propertyStore.getStyleNames();
        // Right-to-left dates list the time parts 5, 4 and 3, then the date parts 0, 1 and 2, with
        // the caption last; no Buddhist-era adjustment happens in this branch.
        ndate = "   : "+dateString;
      
        ndate= tempString[5]+":"+tempString[4]+":"+tempString[3]+" ,"+tempString[0]+
            "-"+tempString[1]+"-"+tempString[2]+ndate;
              

        typeLabel = new Label(nanno, Label.RIGHT);
        groupLabel = new Label(ngname, Label.RIGHT);
        userLabel = new Label(nuser, Label.RIGHT);
        dateLabel = new Label(ndate, Label.RIGHT);
       
      }
      
      // With a null layout the labels are given their 20-pixel rows in setVisible.
      textPanel.setLayout(null);
      textPanel.add(typeLabel);
      textPanel.add(groupLabel);
      textPanel.add(userLabel);
      textPanel.add(dateLabel);
      add(textPanel);
    

      // Text annotations get font controls, and bordered notes also get border controls. Every
      // other annotation gets pen controls, and the thickness is read from lineWidth for the four
      // listed types, keeping the default of 3 otherwise.
      if (annotation instanceof WrappedText) { 
        hasFontControls = true; 
        if (((WrappedText) annotation).bordered) 
          hasBorderControls = true; 
      }
      else if (annotation instanceof TextBox) {
        hasFontControls = true;
      }
      else   {
        hasPenControls = true; 
        
        if (annotation instanceof TextRegion) 
          penThickness = ((TextRegion) annotation).lineWidth; 
        if (annotation instanceof ArrowLine) 
          penThickness = ((ArrowLine) annotation).lineWidth; 
        if (annotation instanceof OvalAnnotation) 
          penThickness = ((OvalAnnotation) annotation).lineWidth; 

        if (annotation instanceof Polyline) 
          penThickness = ((Polyline) annotation).lineWidth; 
      }

      // The hyperlink name and URL widgets are created here but are added to the font panel later.
      if ((annotation != null ) && (annotation instanceof TextBox)) {
        
        String nameString=messages.getMessage("DIALOG_HyperlinkName","Hyperlink Name:");
        nameLabel =new Label(nameString);
        nameField = new TextField(300);
        String URLString=messages.getMessage("DIALOG_HyperlinkURL","Hyperlink URL:");
        urlLabel = new Label(URLString);
        urlField = new TextField(300);
       
  }
      // Text stamps, image stamps and notes with a background image get only OK and Cancel. The
      // constructor stops here, so no color, font or default widgets exist, which is why
      // setVisible, applyChanges and revertChanges repeat these same three tests.
      if ((annotation != null ) && 
          ((annotation instanceof WrappedText && ((WrappedText) annotation).noWrap) 
          || (annotation instanceof WrappedText && ((WrappedText) annotation).useImage) 
          || (annotation instanceof WrappedText && ((WrappedText) annotation).backgroundImage != null)) ) {
        add(okButton);
        add(cancelButton);
        
        return;
      }
    }
    else if (cursorStyle == 10 || cursorStyle == 14 || cursorStyle == 18) {
       hasFontControls = true;
 }
    else if (cursorStyle == 13) {
       hasFontControls = true;
       hasBorderControls = true;
 }
     else if (cursorStyle == 18) {
       hasFontControls = true;
      
 }
    else {
      hasPenControls = true;
      penThickness = propertyStore.getMargin(cursorStyle);
    }

    // The foreground button and swatch exist for every dialog that gets this far; the swatch
    // background holds the color being edited until applyChanges reads it.
    String foreColorString=messages.getMessage("DIALOG_ForeColor","ForeColor");
    foreColorButton = new Button(foreColorString);
    foreColorButton.addKeyListener(this);
    foreColorSwatch = new Panel();

    if (annotation != null) {
      // Wrapped text that wraps stores its text color in foregroundColor, and other annotations
      // use the color field. The OR fills the top byte, and Color(int) takes only the low 24 bits
      // as RGB.
      if ( annotation instanceof WrappedText && !((WrappedText) annotation).noWrap)
        foreColor = new Color(0xff000000 | ((WrappedText) annotation).foregroundColor); 
      else 
      {
        foreColor = new Color(0xff000000 | ((Annotation) annotation).color);
      }
    }
    else {
        foreColor = new Color(0xff000000 | propertyStore.getLineHeight(cursorStyle));
    }
    foreColorSwatch.setBackground(foreColor);

    foreColorButton.addActionListener(this);
    add(foreColorButton);
    add(foreColorSwatch);

    if (hasFontControls) {
      
      Font f1=null;
      // The size comes from baseFontSize rather than from the current font. Underline and
      // strike-out are stored as ints, and only the value 1 turns the checkbox on.
      if (annotation != null && annotation instanceof WrappedText) {
         f1 = ((WrappedText) annotation).currentFont;
        WrappedText tempAnnotation = ((WrappedText) annotation);
          fontName =  tempAnnotation.currentFont.getName();
          fontSize = (int)tempAnnotation.baseFontSize; 
          fontStyle =  tempAnnotation.currentFont.getStyle();
        underline = tempAnnotation.underline == 1;
        strikeOut = tempAnnotation.strikeThrough == 1;
        if (tempAnnotation.bordered) {
          borderWidth = tempAnnotation.borderWidth;
          backColor = new Color(0xff000000 | ((Annotation) tempAnnotation).color);
        }
      }
      else if (annotation != null &&  annotation instanceof TextBox) {
        f1 = ((TextBox) annotation).font;
        TextBox tempAnnotation = ((TextBox) annotation);
          fontName =  tempAnnotation.font.getName();
          fontSize = (int)tempAnnotation.baseFontSize; 
          fontStyle =  tempAnnotation.font.getStyle();
        underline = tempAnnotation.underline == 1;
        strikeOut = tempAnnotation.strikethrough == 1;
        
        // The hyperlink caption and tooltip seed the name and URL fields; they are copied into the
        // fields in setVisible.
        hyperlinkName=tempAnnotation.caption;
        hyperlinkUrl=tempAnnotation.tooltip;
        
      }
         else {
        f1 = propertyStore.getFont(cursorStyle);
        fontName =  f1.getName();
        fontSize = f1.getSize();
        fontStyle = f1.getStyle();
        underline = propertyStore.getOutlineWidthAt(cursorStyle) == 1;
        strikeOut = propertyStore.getTextWidth(cursorStyle) == 1;
        // Cursor style 13 also seeds the border width and back color from the store.
        if (cursorStyle == 13) {
          borderWidth = propertyStore.getTextSize();
          backColor = propertyStore.getTextColor();
        }
      }
      font = new Font(fontName, fontStyle, fontSize);
      fontPanel = new Panel();
      fontPanel.setLayout(null);
      // The Font property editor's custom component supplies ready-made name, style and size
      // Choice widgets, taken as its first three children in that order, and they are then moved
      // into fontPanel. If the editor has no custom component, these Choice fields stay null.
      fontEditor = PropertyEditorManager.findEditor(f1.getClass());
      if (fontEditor.supportsCustomEditor()) {
        fontEditorComponents = ((Container) fontEditor.getCustomEditor()).getComponents();
        fontNameChoice  = (Choice) fontEditorComponents[0];
        fontStyleChoice = (Choice) fontEditorComponents[1];
        fontSizeChoice  = (Choice) fontEditorComponents[2];
        // replace the editor's style names with localized ones
        String PlainString=messages.getMessage("DIALOG_Plain","plain");
        String BoldString=messages.getMessage("DIALOG_Bold","bold");
        String ItalicString=messages.getMessage("DIALOG_Italic","italic");
        fontStyleChoice.add(PlainString);
        fontStyleChoice.add(BoldString);
        fontStyleChoice.add(ItalicString);
        fontStyleChoice.remove(0);
        fontStyleChoice.remove(0);
        fontStyleChoice.remove(0);
        // Each font name starting with "T" is selected in turn, so the last one stays selected.
        // The first name starting with w, W, z or Z is removed and ends the loop, so names after
        // it are not checked. setVisible later selects the annotation's own font name over this
        // choice.
        String[] fontList = Toolkit.getDefaultToolkit().getFontList();
        for (int i = 0; i < fontList.length; i++) {
          if (fontList[i].startsWith("T"))
          {
              fontNameChoice.select(fontList[i]);             
          } 
          if (fontList[i].startsWith("w") || 
              fontList[i].startsWith("W") || 
              fontList[i].startsWith("z") || 
              fontList[i].startsWith("Z") ){
             fontNameChoice.remove(fontList[i]);
             break;
          }
        }
        fontNameChoice.addItemListener(this);
        fontStyleChoice.addItemListener(this);
        fontSizeChoice.addItemListener(this);
      }
      String SampleString=messages.getMessage("DIALOG_Sample","Sample");
      String UnderlineString=messages.getMessage("DIALOG_UnderLine","UnderLine");
      String StrikeOutString=messages.getMessage("DIALOG_StrikeOut","StrikeOut");
       // The sample area previews the pending font; it is refreshed by setting its font and then
       // resetting its own text.
       sampleArea = new TextArea(SampleString, 100, 5, TextArea.SCROLLBARS_NONE);     
       underlineCheckbox = new Checkbox(UnderlineString, false);
       
      strikeOutCheckbox = new Checkbox(StrikeOutString, false);

      underlineCheckbox.setState(underline);
      strikeOutCheckbox.setState(strikeOut);
     
      underlineCheckbox.addItemListener(this);
      strikeOutCheckbox.addItemListener(this);
      
      String fontString=messages.getMessage("DIALOG_Font","Font");
      String styleString=messages.getMessage("DIALOG_Style","Style");
      String sizeString=messages.getMessage("DIALOG_Size","Size");
      fontLabel = new Label(fontString);
      styleLabel =new Label(styleString);
      sizeLabel =new Label(sizeString);
      
      fontPanel.add(fontLabel);
      fontPanel.add(styleLabel);
      fontPanel.add(sizeLabel);

      fontPanel.add(fontNameChoice);
      fontPanel.add(fontStyleChoice);
      fontPanel.add(fontSizeChoice);
      
      //--- label and textfield for the hyperlink dialog panel ---//
      if ((annotation != null ) && (annotation instanceof TextBox ))
      {
        nameField.addTextListener(this);
        urlField.addTextListener(this);
        fontPanel.add(nameLabel);
        fontPanel.add(nameField);
        fontPanel.add(urlLabel);
        fontPanel.add(urlField);
      }
      else       
      fontPanel.add(sampleArea);
      fontPanel.add(underlineCheckbox);
      fontPanel.add(strikeOutCheckbox);
      add(fontPanel);
    }
    if (hasBorderControls) {
      String backColorString=messages.getMessage("DIALOG_BackColor","BackColor");
      backColorButton = new Button(backColorString);
      backColorSwatch = new Panel();
      backColorSwatch.setBackground(backColor);
      backColorButton.addActionListener(this);
      add(backColorButton);
      add(backColorSwatch);
      String borderString=messages.getMessage("DIALOG_Border","Border");
      borderLabel = new Label(borderString);
      borderChoice = new Choice();
      borderChoice.add("0");
      borderChoice.add("1");
      borderChoice.add("2");
      // A border width other than 0, 1 or 2 matches no item, so the Choice keeps its first entry.
      borderChoice.select(Integer.toString(borderWidth));
      borderChoice.addItemListener(this);
      add(borderLabel);
      add(borderChoice);
    }
    
    if (hasPenControls) {
      penThicknessChoice = new Choice();
      String penThicknessString=messages.getMessage("DIALOG_PenThickness","Pen Thickness");
      penLabel = new Label(penThicknessString);
      penThicknessChoice.add("1");
      penThicknessChoice.add("2");
      penThicknessChoice.add("3");
      penThicknessChoice.add("4");
      penThicknessChoice.add("5");
      // Only 1 to 5 can match here; a thickness of 7, for example, leaves "1" selected.
      penThicknessChoice.select(String.valueOf(penThickness));
      penThicknessChoice.addItemListener(this);
      add(penLabel);
      add(penThicknessChoice);
    }

    // The state of this checkbox is read on OK or Enter and passed as setAsDefault to every
    // property store setter.
    String DefaultString=messages.getMessage("DIALOG_Setasdefaultpropertiesforannotation","Set as default properties for annotation");
    defaultCheckbox = new Checkbox(DefaultString);
    add(defaultCheckbox);
    add(okButton);
    add(cancelButton);
    defaultCheckbox.addKeyListener(this);
  }

  /**
   * A new color chooser is made each time the dialog is shown.
   */
  public final void setVisible(boolean visible) {
    if (visible) 
      colorDialog = new ColorSelectionDialog(ownerFrame, true, messages);
    if (!initialized) {
      initialized = true;
      // For a pen-only annotation the info panel fills 20 to 120, the color row sits at 120, yPos
      // becomes 155 for the default checkbox and 185 for the buttons, and the dialog ends up 390
      // by 217.
      yPos = 20;
      textPanel.setBounds(0,yPos,350,100);
        
      if (typeLabel != null) {
      typeLabel.setBounds(20,0,330,20);
     
      groupLabel.setBounds(20,21,330,20);
      userLabel.setBounds(20,42,330,20);
      dateLabel.setBounds(20,63,330,20);
      }
    
      yPos += 100;
      // The hyperlink layout puts the name field between the font choices and the style
      // checkboxes, with the URL field below them, in a panel 180 pixels tall.
      if (annotation != null && annotation instanceof TextBox) {
        int coeff=0;
        try 
        { 
        // When the vendor string contains "Apple", the narrow Choices are widened by 20 pixels; if
        // the property is missing, the exception is swallowed and the width stays unchanged.
        String vendor=System.getProperty("java.vendor");
        if (vendor.indexOf("Apple")!=-1)
          coeff=20;
        
        }catch(Exception e){}
        foreColorButton.setBounds(20, yPos, 80, 22);
        foreColorSwatch.setBounds(110, yPos, 60, 22);
        if (hasPenControls) {
          penLabel.setBounds(210, yPos, 83, 15);
          penThicknessChoice.setBounds(300, yPos, 40+coeff, 20);
        }
        yPos += 35;
        
        nameField.setText(hyperlinkName);
        urlField.setText(hyperlinkUrl);
        
        if (hasFontControls) {
          fontPanel.setBounds(0, yPos, 430, 180);
          fontLabel.setBounds(20,0,80,15);
          styleLabel.setBounds(150,0,80,15);
          sizeLabel.setBounds(300,0,80,15);
          fontNameChoice.setBounds(20, 20, 80, 20);
          fontStyleChoice.setBounds(150, 20, 80, 20);
          fontSizeChoice.setBounds(300, 20, 40+coeff, 20);
          nameLabel.setBounds(20,50,100,20);
          nameField.setBounds(20,70, 300, 20);
          underlineCheckbox.setBounds(60, 100, 110, 20);
          strikeOutCheckbox.setBounds(180, 100, 110, 20);
          urlLabel.setBounds(20,130,100,20);
          urlField.setBounds(20,150, 300, 20); 
          yPos += 190;
          // The font selections are made after the constructor's font loop, so they win. Style
          // values other than 0 to 2, such as bold italic (3), leave the style choice as it is.
          fontNameChoice.select(fontName);
          switch (fontStyle) {
            case 0:
              fontStyleChoice.select(0);
              break;
            case 1:
              fontStyleChoice.select(1);
              break;
            case 2:
              fontStyleChoice.select(2);
              break;
          }
          fontSizeChoice.select(Integer.toString(fontSize));
         

        }
        defaultCheckbox.setBounds(20, yPos, 300, 20);
        yPos += 30;
      }
      else      
      if ( 
           (! (annotation instanceof WrappedText) || ! ((WrappedText) annotation).noWrap) 
       && (! (annotation instanceof WrappedText) || ! ((WrappedText) annotation).useImage) 
       && (! (annotation instanceof WrappedText) || ((WrappedText) annotation).backgroundImage == null) ) {
         
        int coeff=0;
        try 
        { 
        String vendor=System.getProperty("java.vendor");
        if (vendor.indexOf("Apple")!=-1)
          coeff=20;
        }catch(Exception e){}
        foreColorButton.setBounds(20, yPos, 80, 22);
        foreColorSwatch.setBounds(110, yPos, 60, 22);
        if (hasPenControls) {
          penLabel.setBounds(210, yPos, 83, 15);
          penThicknessChoice.setBounds(300, yPos, 40+coeff, 20);
        }
        yPos += 35;
        if (hasBorderControls) {
          backColorButton.setBounds(20, yPos, 80, 22);
          backColorSwatch.setBounds(110, yPos, 60, 22);
          borderLabel.setBounds(250, yPos, 40, 15);
          borderChoice.setBounds(300, yPos, 40+coeff, 20);
          yPos += 35;
        }
        if (hasFontControls) {
          fontPanel.setBounds(0, yPos, 390, 140);
          fontLabel.setBounds(20,0,80,15);
          styleLabel.setBounds(150,0,80,15);
          sizeLabel.setBounds(300,0,80,15);
          fontNameChoice.setBounds(20, 20, 80, 20);
          fontStyleChoice.setBounds(150, 20, 80, 20);
          fontSizeChoice.setBounds(300, 20, 40+coeff, 20);
          sampleArea.setBounds(20, 50, 240, 80);
          underlineCheckbox.setBounds(300, 70, 110, 20);
          strikeOutCheckbox.setBounds(300, 100, 110, 20);

          // The sample area starts in the annotation's own font.
          sampleArea.setFont(new Font(fontName, fontStyle, fontSize));
          sampleArea.setText(sampleArea.getText());
        
          yPos += 150;
          fontNameChoice.select(fontName);
          switch (fontStyle) {
            case 0:
              fontStyleChoice.select(0);
              break;
            case 1:
              fontStyleChoice.select(1);
              break;
            case 2:
              fontStyleChoice.select(2);
              break;
          }
          fontSizeChoice.select(Integer.toString(fontSize));


        }
        defaultCheckbox.setBounds(20, yPos, 300, 20);
        yPos += 30;
      }
      // Right-to-left swaps only the x positions of OK and Cancel.
      if (alignment.equalsIgnoreCase("RightToLeft")  )
      {
        cancelButton.setBounds(100, yPos, 60, 22);
        okButton.setBounds(240, yPos, 60, 22);
      }
      else
      {
        okButton.setBounds(100, yPos, 60, 22);
        cancelButton.setBounds(240, yPos, 60, 22);
      }
      // 32 extra pixels leave room below the button row.
      setSize(390, yPos + 32);
    }
    // BaseDialog does the actual showing or hiding; a call with false still computes the layout if
    // it has not been done yet.
    super.setVisible(visible);
  } 

  /**
   * Each font change rebuilds the sample font from the three pending values. Hyperlinks have no
   * sample area, so for them only nameOrUrlChanged is raised.
   */
  public final void itemStateChanged(ItemEvent event) {
    
    if (event.getSource() == fontNameChoice) {
      fontChanged = true;
      fontName = fontNameChoice.getSelectedItem();
      if (annotation != null && annotation instanceof TextBox) {
	nameOrUrlChanged = true;
      }
      else {
      sampleArea.setFont(new Font(fontName, fontStyle, fontSize));
      sampleArea.setText(sampleArea.getText());
      }
    }
    else if (event.getSource() == fontStyleChoice) 
    {
        fontChanged = true;
      if (annotation != null && annotation instanceof TextBox) {
	nameOrUrlChanged = true;
    }
      // The index is mapped to a Font constant, relying on the plain, bold, italic order set up in
      // the constructor.
      switch (fontStyleChoice.getSelectedIndex()) {
            case 0:
              fontStyle = Font.PLAIN;
              break;
            case 1:
              fontStyle = Font.BOLD;
              break;
            case 2:
              fontStyle = Font.ITALIC;
              break;
          }
          if (annotation != null && annotation instanceof TextBox) {
	nameOrUrlChanged = true;
        }
       else { 
       sampleArea.setFont(new Font(fontName, fontStyle, fontSize));
       sampleArea.setText(sampleArea.getText());
       }
    }
    else if (event.getSource() == fontSizeChoice) {
       fontChanged = true;
      if (annotation != null && annotation instanceof TextBox) {
	nameOrUrlChanged = true;
    }
      // The size Choice holds numeric strings, which are parsed directly into points.
      fontSize = Integer.parseInt(fontSizeChoice.getSelectedItem());
       if (annotation != null && annotation instanceof TextBox) {
	nameOrUrlChanged = true;
      }
     else { 
     sampleArea.setFont(new Font(fontName, fontStyle, fontSize));
    sampleArea.setText(sampleArea.getText());
     }
  }
    
    else  if (event.getSource() == penThicknessChoice) {
        penChanged = true;
    }
    else  if (event.getSource() == borderChoice) {
        borderChanged = true;
    }
    else  if (event.getSource() == underlineCheckbox || event.getSource() == strikeOutCheckbox) {
        fontChanged = true;
	if (annotation != null && annotation instanceof TextBox) {
	nameOrUrlChanged = true;
    }
    }
    // Fonts whose name starts with "Dialog" are held to at least 10 points: picking 8 sets
    // fontSize to 10 and reselects "10".
    if (fontName.startsWith("Dialog") && fontSize < 10) {
       fontSize = 10;
        fontSizeChoice.select(Integer.toString(fontSize));
    }
     // Repainting is done only on the Apple vendor; any other vendor returns here.
     try 
        { 
        String vendor=System.getProperty("java.vendor");
        if (vendor.indexOf("Apple")==-1)
          return;
        if (fontPanel != null) fontPanel.repaint();
        repaint();
        }catch(Exception e){}
   
  }

    
  /**
   * OK reads the default checkbox before applyChanges because every setter takes its state, then
   * clears the flags so the next showing starts clean.
   */
  public final void actionPerformed(ActionEvent event) {
    
    if (event.getSource() == okButton) {
        if (defaultCheckbox != null) 
             setAsDefault = defaultCheckbox.getState();
        confirmed = true;
        applyChanges();
        foreColorChanged = false;
        backColorChanged = false;
        fontChanged = false;
                nameOrUrlChanged = false;
                nameChanged = false;
                urlChanged = false;
        penChanged = false;
        super.setVisible(false); // remove dialog
    }
    else if (event.getSource() == cancelButton) {
        // Cancel puts the widgets back to the pending values held in the fields.
        confirmed = false;
        revertChanges();
        foreColorChanged = false;
        backColorChanged = false;
        fontChanged = false;
                nameOrUrlChanged = false;
                nameChanged = false;
                urlChanged = false;
        penChanged = false;
        super.setVisible(false); //remove dialog
    }
    else if (event.getSource() == foreColorButton) {        

      colorDialog.setPreviewColor(foreColorSwatch.getBackground());
      colorDialog.setVisible(true);
      Color selectedColor = colorDialog.getPreviewColor();
        if (selectedColor != null) {
      foreColorChanged = true;
      foreColorSwatch.setBackground(selectedColor);
                foreColorSwatch.repaint();
        }
        
    }
    else if (event.getSource() == backColorButton) {
      colorDialog.setPreviewColor(backColorSwatch.getBackground());
      colorDialog.setVisible(true);
      Color selectedColor = colorDialog.getPreviewColor();
        if (selectedColor != null) {
      backColorChanged = true;
      backColorSwatch.setBackground(selectedColor);
          backColorSwatch.repaint();
        }
    }
    
  }
    
  /**
   * Enter from any source except the foreground button closes the dialog. From Cancel it closes
   * with confirmed false and without calling revertChanges; from anywhere else it applies like OK.
   */
  public final void keyPressed(KeyEvent event) {
    
    if (event.getKeyCode() == KeyEvent.VK_ENTER) {
        if (event.getSource() != foreColorButton)  {
        if (defaultCheckbox != null) 
             setAsDefault = defaultCheckbox.getState();
        if (event.getSource() == cancelButton) {
          confirmed = false;
        }
        else {
            confirmed = true;
            applyChanges();
            foreColorChanged = false;
            backColorChanged = false;
            fontChanged = false;
                    nameOrUrlChanged = false;
                    nameChanged = false;
                    urlChanged = false;
            penChanged = false;
        }
        super.setVisible(false); // remove dialog
      }
    }
    // Escape closes the dialog with confirmed false and calls neither applyChanges nor
    // revertChanges.
    if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
        confirmed = false;
        super.setVisible(false); //remove dialog
    }
    
    // Enter on the foreground button applies the current values first and then opens the chooser,
    // so a color picked there stays only in the swatch until the next apply.
    if (event.getSource() == foreColorButton) {
      if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
        confirmed = false;
        super.setVisible(false); //remove dialog
      }
      if (event.getKeyCode() == KeyEvent.VK_ENTER) {
         if (defaultCheckbox != null) 
             setAsDefault = defaultCheckbox.getState();
          confirmed = true;
          applyChanges();
          foreColorChanged = false;
          backColorChanged = false;
          fontChanged = false;
                  nameOrUrlChanged = false;
                  nameChanged = false;
                  urlChanged = false;
          penChanged = false;

          colorDialog.setPreviewColor(foreColorSwatch.getBackground());
          colorDialog.setVisible(true);
          Color selectedColor = colorDialog.getPreviewColor();
          if (selectedColor != null) {
             foreColorChanged = true;
             foreColorSwatch.setBackground(selectedColor);
             foreColorSwatch.repaint();
          }
      }
    }	
    // Any key pressed with the back-color button as the source opens the chooser for the back
    // swatch.
    if (event.getSource() == backColorButton) {
      colorDialog.setPreviewColor(backColorSwatch.getBackground());
      colorDialog.setVisible(true);
      Color selectedColor = colorDialog.getPreviewColor();
        if (selectedColor != null) {
          backColorChanged = true;
          backColorSwatch.setBackground(selectedColor);
          backColorSwatch.repaint();
    }
    }
    // Focus returns to the default checkbox after every key press.
    if (defaultCheckbox != null) 
      defaultCheckbox.requestFocus();
  }

  public final void keyReleased(KeyEvent event) { }

  public final void keyTyped(KeyEvent event) { }

  /**
   * Stamps and attached notes have none of the widgets read below, so they return here, matching
   * the constructor's early exit.
   */
  private final void applyChanges() {
    if ((annotation != null ) && 
        ((annotation instanceof WrappedText && ((WrappedText) annotation).noWrap) 
        || (annotation instanceof WrappedText && ((WrappedText) annotation).useImage) 
        || (annotation instanceof WrappedText && ((WrappedText) annotation).backgroundImage != null)) ) {
      return;
    }
    // The foreground color is always written, taken from the swatch rather than from a field.
    foreColor = foreColorSwatch.getBackground();
    propertyStore.setTextColor(foreColor, setAsDefault);
   // If either parse throws a NumberFormatException, the rest of this block is skipped, but the
   // font step below still runs.
   try {
    // For a hyperlink, the name goes to setFontName and the URL to setText only when that text
    // changed, then a style is added under the name field's current text.
    if ((annotation != null ) && (annotation instanceof TextBox))  {
           if (nameChanged) { 
           propertyStore.setFontName(hyperlinkName);
           }
           if (urlChanged) { 
           propertyStore.setText(hyperlinkUrl);
           }
      font = new Font(fontName, fontStyle, fontSize );
      propertyStore.addStyle(nameField.getText(), font, setAsDefault);
    }
    if (hasBorderControls) {
 
      backColor = backColorSwatch.getBackground();
      propertyStore.setBackgroundColor(backColor, setAsDefault);
      borderWidth = Integer.parseInt(borderChoice.getSelectedItem());
      propertyStore.setTextSize(borderWidth, setAsDefault);
    }
                    
    if (hasPenControls) {
      penThickness = Integer.parseInt(penThicknessChoice.getSelectedItem());
      propertyStore.setOutlineWidth(penThickness, setAsDefault);
    }
   }catch (NumberFormatException e) { }
    // The font is rebuilt from the pending name, style and size, and the style is added a second
    // time when nameOrUrlChanged is set.
    if (hasFontControls) { 
      font = new Font(fontName, fontStyle, fontSize );
      underline = underlineCheckbox.getState();
      strikeOut = strikeOutCheckbox.getState();
      propertyStore.setFont(font, underline, strikeOut, setAsDefault);
      if (nameOrUrlChanged)
      propertyStore.addStyle(nameField.getText(), font, setAsDefault);
    }
  }

  /**
   * Resets each widget from its field. These fields hold the values from construction or from the
   * last applyChanges, which updates the color, border, pen and font fields.
   */
  private final void revertChanges() {
    if ((annotation != null ) && 
        ((annotation instanceof WrappedText && ((WrappedText) annotation).noWrap) 
        || (annotation instanceof WrappedText && ((WrappedText) annotation).useImage) 
        || (annotation instanceof WrappedText && ((WrappedText) annotation).backgroundImage != null)) ) {
      return;
    }
    foreColorSwatch.setBackground(foreColor);

    if (hasBorderControls) {
      backColorSwatch.setBackground(backColor);
      borderChoice.select(String.valueOf(borderWidth));
    }
    if (hasPenControls) {
      penThicknessChoice.select(String.valueOf(penThickness));
    }
    if (hasFontControls) {
      fontName = font.getName();
      fontNameChoice.select(fontName);
      fontStyle = font.getStyle();
      // Bold italic (3) has no entry, so the style choice is left as it is.
      if (fontStyle <= Font.ITALIC) fontStyleChoice.select(fontStyle);
      fontSize = font.getSize();
      fontSizeChoice.select(String.valueOf(fontSize));
      underlineCheckbox.setState(underline);
      strikeOutCheckbox.setState(strikeOut);
     // Only dialogs that have a sample area refresh it.
     if (annotation == null || !(annotation instanceof TextBox)) { 
      sampleArea.setFont(font);
      sampleArea.setText(sampleArea.getText());
     }

    }
    
  }
  
  
  /**
   * Records the latest text of the name or URL field and raises its flag, so applyChanges writes
   * only the values that changed.
   */
  public final void textValueChanged(TextEvent event) {
        if (event.getSource() == nameField) { 
        nameChanged = true;
        hyperlinkName = nameField.getText();
            
        }  
        else if (event.getSource() == urlField) { 
        urlChanged = true;
        hyperlinkUrl = urlField.getText();
            
        } 
        
       }
}
