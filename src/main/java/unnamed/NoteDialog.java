/*
 * Modal note dialog with one text area and the OK and Cancel buttons and confirmed flag it
 * inherits from BaseDialog. The null layout means controls are placed by fixed bounds on the first
 * paint, with the button order swapped for right-to-left text. showText loads given text and shows
 * the dialog through BaseDialog's setVisible, so the text is kept. This class's setVisible clears
 * the area whenever it shows the dialog. getText returns the area's contents only when confirmed
 * is set.
 */
package unnamed;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextArea;

public class NoteDialog extends BaseDialog
{
    /** Text area for the note dialog */
    private TextArea textArea;
   /**
    * Makes paint set the control bounds only once.
    */
   private boolean painted;

   private MessageBundle messages;
    
    /** Defines whether the text is editable or not. */
    public boolean editable = true;

   public NoteDialog(Frame parent, MessageBundle aMessages)
   {
      super(parent);
      
      messages=aMessages;
     
      String titleString = null;

      titleString = messages.getMessage("DIALOG_Note","Note");

      setTitle(titleString);
      setSize(320, 212);
      setResizable(false);
      setLayout(null);
      setModal(true);

      // The rows and columns here are overridden by setBounds under the null layout; the final
      // argument 1 is TextArea.SCROLLBARS_VERTICAL_ONLY.
      textArea = new TextArea("", 5, 1, 1);
      Font textAreaFont = new Font("Arial", Font.BOLD, 10);
      textArea.setFont(textAreaFont);
      add(textArea);

      String okbuttonString = messages.getMessage("DIALOG_OK","OK");
      String cancelbuttonString = messages.getMessage("DIALOG_Cancel","Cancel");
      okButton.setLabel(okbuttonString);
      cancelButton.setLabel(cancelbuttonString);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      // Key events from the text area go to the key handling this dialog inherits.
      textArea.addKeyListener(this);

      add(okButton);
      add(cancelButton);
   }

   /** Lays out the controls once, on the first paint. */
   public final void paint(Graphics g)
   {
      if (!painted)
      {
         painted = true;
         textArea.setBounds(10, 30, 308, 150);

         // For right-to-left text, Cancel takes the left slot at x=100 and OK the right slot at
         // x=180; otherwise the two swap places.
         if (messages.getMessage("DIALOG_Alignment","LeftToRight").equalsIgnoreCase("RightToLeft") ) {
                cancelButton.setBounds(100, 190, 50, 22);  
                okButton.setBounds(180, 190, 50, 22);
                return;
         }
         okButton.setBounds(100, 190, 50, 22);  
         cancelButton.setBounds(180, 190, 50, 22);  
      }
   }

   /** Return the string entered into the dialog's text area. If Ok was not 
    *  selected, return null instead. 
    */
   public final String getText()
   {
      if (confirmed)
      {
         return textArea.getText();
      }
      return null;
   }

   public final Font getTextFont()
   {
      return textArea.getFont();
   }

   /**
    * Applies the editable flag on every call, then sets the text before calling BaseDialog's
    * setVisible, which skips this class's clearing override.
    */
   public final void showText(String textAnnotationString, boolean flag)
   {
      if (editable)
         textArea.setEditable(true);
      else
         textArea.setEditable(false);

      if (flag)
      {
         textArea.setText(textAnnotationString);
      }
      super.setVisible(flag);
   }

   /** Shows or hides the dialog; showing it clears the text area. */
   public final void setVisible(boolean flag)
   {
      if (editable)
          textArea.setEditable(true);
      else
          textArea.setEditable(false);
      // Focus is requested before the show call, whether the dialog is being shown or hidden.
      textArea.requestFocus();
      if (flag)
      {
         // Showing through this method always starts with an empty area; use showText to open the
         // dialog with existing text.
         textArea.setText("");
      }
      super.setVisible(flag);
   }
}
