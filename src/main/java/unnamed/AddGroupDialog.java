/*
 * Modal AWT dialog that, by switching cards in one panel, either takes a new annotation group name
 * in a text field, lets the user pick a group to delete, or lets the user pick an image stamp. A
 * caller fills the choice lists with addGroup and addStamp, then opens the dialog with
 * showGroupDialog or showStampDialog, and afterwards reads the outcome through getGroupName or
 * getStampName, which check the shared confirmed flag. OK, ENTER, Cancel, ESC and closing the
 * window each set confirmed and hide the dialog. In add mode, OK and ENTER first run
 * validateGroupName and show an error dialog on failure, leaving this dialog open. The grid layout
 * is built once in the constructor, and addNotify then grows the window and shifts the children by
 * the frame insets.
 */
package unnamed;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Dialog for adding or deleting annotation groups and for choosing image stamps.
 */
public
class AddGroupDialog extends Dialog implements ActionListener, WindowListener, KeyListener
{
        /**
         * Owner frame for the error dialogs raised when a typed group name fails validation.
         */
        private Frame parentFrame= null ;
        
    /** Controls for the dialog */
    private Button okButton = new Button();
    private Button cancelButton = new Button();
    private Label messageLabel = new Label();
    private TextField nameField = new TextField();
    private Choice groupChoice = new Choice();
    private Panel groupPanel = new Panel();
    /**
     * Despite its name this is the dialog's GridBagLayout, not a CardLayout; only groupPanel uses
     * a CardLayout.
     */
    private GridBagLayout cardLayout = new GridBagLayout();
    /**
     * One constraints object is reused for every component, so a value set for one component
     * carries over to the next unless it is reset.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    /**
     * Set by the first addNotify so that the insets adjustment is applied only once, even if the
     * peer is created again.
     */
    boolean laidOut = false;
    
    /** Flag indicates whether ok button or cancel button has been selected */
    public boolean confirmed = false;

    /** Flag indicates whether we are in 'add' or 'delete' mode */
    private boolean addMode = false;

    /** Guards against a held-down ENTER key */
    private boolean enterPending;
    /**
     * Supplies every visible string with a built-in fallback, and its DIALOG_Alignment entry
     * decides the order of the buttons.
     */
    private MessageBundle messages;
    /**
     * These are set by each constructor. They also serve as CardLayout card
     * names, so the show() calls must use the same values.
     */
    private String addGroupText = "Add Group";
    private String deleteGroupText = "Delete Group";
    private String imageStampsText = "Image Stamps";
    /**
     * addStamp ignores names unless this is true; only the three-argument constructor sets it.
     */
    private boolean stampsEnabled = false;
    private Choice stampChoice = new Choice();
    /** Initialize dialog */
    public
      AddGroupDialog(Frame parent, MessageBundle aMessages)
    {
        super(parent);
                parentFrame = parent;
        
        messages = aMessages;
        
        // These localized texts become the card names, and the show() calls read the same fields,
        // so the names match in any language.
        addGroupText = messages.getMessage("AddGroup", "Add Group" );
        deleteGroupText = messages.getMessage("DeleteGroup", "Delete Group" );
        imageStampsText = messages.getMessage("ImageStamps", "Image Stamps" );

        setLayout(cardLayout);
        // This 300x150 size is taken by addNotify as the client area, and the window is enlarged
        // by the insets around it.
        setSize(300, 150);
        setModal(true);
        setResizable(false);
        setBackground(new Color(212, 208, 200));
        setForeground(Color.black);
        addWindowListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Every focusable control reports to keyPressed, so ENTER and ESC work whichever control
        // has focus.
        okButton.addKeyListener(this);
        cancelButton.addKeyListener(this);
        String okbuttonString = messages.getMessage("DIALOG_OK","OK");
        // Padding the label with spaces widens the button, because the buttons use fill NONE and
        // take their natural width.
        okbuttonString = "     " + okbuttonString + "     ";
        okButton.setLabel(okbuttonString);
        String cancelbuttonString = messages.getMessage("DIALOG_Cancel","Cancel");
        cancelbuttonString = "  " + cancelbuttonString + "  ";
        cancelButton.setLabel(cancelbuttonString);
        nameField.addKeyListener(this);
        nameField.setEditable(true);
        groupChoice.addKeyListener(this);
        stampChoice.addKeyListener(this);
        // Place controls into panel
        groupPanel.setLayout(new CardLayout());
        // Each control is registered under its card name; CardLayout.show with that same string
        // brings it to the front.
        groupPanel.add(addGroupText, nameField);
        groupPanel.add(deleteGroupText, groupChoice);
        groupPanel.add(imageStampsText, stampChoice);

        // Spacer labels along the first row
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0.0;
        // Six spacers define columns 0 to 5. The outer two get weightx 1.0 and span six rows, so
        // they absorb extra width and keep columns 1 to 4 centred.
        Label spacers[] = new Label[6];
        for (int i = 0; i < 6; i++)
        {
            spacers[i] = new Label();
            spacers[i].setSize(40, 10);
            // For i=0, height is 6 and weight is 1.0. For i=1 to 4, height is 1 and weight is
            // 0.16. At i=5, height is 6 and weight is 1.0, and REMAINDER also ends row 0.
            if (i != 0 && i != 5)
            {
                constraints.gridheight = 1;
                constraints.weightx = 0.16;
            }
            else
            {
                constraints.gridheight = 6;
                constraints.weightx = 1.0;
            }
            if (i == 5)
                constraints.gridwidth = GridBagConstraints.REMAINDER;
            cardLayout.setConstraints(spacers[i], constraints);
            add(spacers[i]);
        }

        // Message label
        constraints.gridx = 1;
        // The message spans columns 1 to 4 of row 1, anchored top-left, and takes a full share of
        // extra height.
        constraints.gridy = 1;
        constraints.gridwidth = 4;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        cardLayout.setConstraints(messageLabel, constraints);
        add(messageLabel);

        // Card panel holding the text field and the choice lists
        constraints.gridx = 2;
        // The card panel sits in columns 2 and 3 of row 2, and the stretched text field or choice
        // fills that width.
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.weighty = 0.5;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.SOUTH;
        cardLayout.setConstraints(groupPanel, constraints);
        add(groupPanel);

        // Empty filler in row 3 that spans to the end of the row and soaks up vertical space
        // between the input and the buttons.
        Panel gapPanel = new Panel();
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        cardLayout.setConstraints(gapPanel, constraints);
        add(gapPanel);

        // Buttons, ordered by the text direction
        constraints.weighty = 0.0;
        // Both buttons share row 4. The first one takes column 2 anchored EAST, and the second
        // takes column 3 anchored CENTER.
        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // If the alignment string is RightToLeft, in any case, Cancel comes first; any other
        // value, including the fallback, puts OK first.
        if (messages.getMessage("DIALOG_Alignment","LeftToRight").equalsIgnoreCase("RightToLeft"))
        {
            cardLayout.setConstraints(cancelButton, constraints);
            add(cancelButton);
            constraints.gridx = 3;
            constraints.anchor = GridBagConstraints.CENTER;
            cardLayout.setConstraints(okButton, constraints);
            add(okButton);
        }
        else
        {
            cardLayout.setConstraints(okButton, constraints);
            add(okButton);
            constraints.gridx = 3;
            constraints.anchor = GridBagConstraints.CENTER;
            cardLayout.setConstraints(cancelButton, constraints);
            add(cancelButton);
        }

        // Empty filler in row 6 that gives the bottom edge weighted space below the buttons.
        Panel bottomPanel = new Panel();
        constraints.gridy = 6;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.SOUTH;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 1.0;
        cardLayout.setConstraints(bottomPanel, constraints);
        add(bottomPanel);
        // Places the children now. addNotify later shifts these positions by the frame insets.
        doLayout();
     }

    public
		AddGroupDialog(Frame parent, MessageBundle aMessages, boolean onlyImageArchiving)
    {
		// The full build runs first, so stampsEnabled is set only after every control exists.
		this(parent,aMessages);
        stampsEnabled = onlyImageArchiving;
	}

    /** Defines who to handle events from controls in dialog - OK or Cancel */
    public
    final void actionPerformed(ActionEvent ae)
    {
        // Only the two buttons are registered with this listener, so any other source just falls
        // through to the focus request.
        if(ae.getSource() == okButton){
                if(addMode) {
                        
                        // The result is 1 for too long, 2 for a bad character, or 3 for valid; on
                        // 1 or 2, confirmed is not changed and the dialog stays open.
                        int value = validateGroupName();
                        MessageDialog dialog = null;
                        
                        switch(value) {
                                // The error is shown modally over the parent frame, so the user
                                // must dismiss it before correcting the name.
                                case 1 : dialog = new MessageDialog(parentFrame,"Invalid Group name",true,messages);
                                                 dialog.setModal(true);
                                                 dialog.show(messages.getMessage("ERROR_groupnamecannotexceed64characters", "Group name cannot exceed 64 characters !" ),
                                                 messages.getMessage("DIALOG_Title_imageview", "ImageView" ));
                                                 break;
                                case 2 : dialog = new MessageDialog(parentFrame,"Invalid Group name",true,messages);
                                                 dialog.setModal(true);
                                                 dialog.show(messages.getMessage("ERROR_groupnamecannotcontainspecialcharacters", " Special characters ~ ` ! @ # $ % ^ & * ( ) - _ + = < , > . ? / | \\ ; : ' \" { } [ ] are not allowed in group name" )
                                                 ,messages.getMessage("DIALOG_Title_imageview", "ImageView" ));
                                                 break;
                                // Only a name that passes validation confirms and closes the
                                // dialog in add mode.
                                case 3 : confirmed = true;
                                                 setVisible(false);
                                                 break;
                        }
                }        
                else {
                        // In delete or stamp mode the current selection is accepted without any
                        // check.
                        confirmed = true;
                        setVisible(false);  
                }      
        }
    	else if (ae.getSource() == cancelButton){
        	confirmed = false;
        	setVisible(false);    
		}
        // Runs after every button action, even after the dialog has been hidden.
        nameField.requestFocus();
    }

    /* Centers the dialog over its parent and shows the card for adding
     * or deleting a group.
     */
    public
    final void showGroupDialog(boolean flag, boolean mode)
    {
        // When flag is true the dialog is positioned and configured before showing; when it is
        // false it is only hidden, and addMode keeps its last value.
        if (flag)
	{
            // Centring example: a parent at (100,50) of size 800x600 and a 300x150 dialog give
            // offsets 250 and 225, so the dialog goes to (360,285). An axis where the dialog is
            // larger than the parent gets offset 0.
            Rectangle parent = getParent().getBounds();
            Rectangle child = getBounds();
            int x = parent.x;
            int y = parent.y;
            int height = 0;
            int width = 0;
	    
            if (parent.width > child.width)
                width = (parent.width - child.width) / 2;
            if (parent.height > child.height)
                height = (parent.height - child.height) / 2;
            
            setLocation(x + width + 10, y + height + 10);
            // getGroupName, actionPerformed and keyPressed all branch on this stored mode.
            addMode = mode;
            if (addMode)
            {
                setTitle(messages.getMessage("DIALOG_AddNewAnnotationGroup","Add New Annotation Group"));
                messageLabel.setText(messages.getMessage("DIALOG_EnterAnnotationGroupToBeAdded","Enter Annotation Group To Be Added"));
                ((CardLayout)groupPanel.getLayout()).show(groupPanel, addGroupText);
                // The text field is cleared every time the add card is shown, so an earlier name
                // never reappears.
                nameField.setText("");
            }
            else{
                setTitle(messages.getMessage("DIALOG_DeleteAnnotationGroup","Delete Annotation Group"));
                messageLabel.setText(messages.getMessage("DIALOG_SelectAnnotationGroupToBeDeleted","Select Annotation Group To Be Deleted"));
                ((CardLayout)groupPanel.getLayout()).show(groupPanel, deleteGroupText);
            }
            messageLabel.setAlignment(Label.CENTER);
        }
        // The constructor registered this listener once. Removing it and adding it again keeps a
        // single registration instead of stacking a duplicate on each show.
        nameField.removeKeyListener(this);
        nameField.addKeyListener(this);
        // The dialog is modal, so this call returns only after the dialog is hidden, and the focus
        // requests below run after it closes.
        super.setVisible(flag);
        if (addMode)
            nameField.requestFocus();
        else
            groupChoice.requestFocus();
    }
    
    /** Return the string entered into the dialog's text field.  If Ok
    was not selected, return null instead. */
    public
    final String getGroupName()
    {
        // Returns null on cancel, and also when the trimmed text is empty or nothing is selected.
        // A name of only spaces passes validation but comes back as null here.
        String name = null;
        if (!confirmed) return null;
        if (addMode)
            name = nameField.getText().trim();
        else
            name = groupChoice.getSelectedItem();
        if ((name == null) || (name.equalsIgnoreCase("")))
            return null;
        else
            return name;
    }
    
    /** Return the string selected in the image stamps dialog's choice field.  If Ok
    was not selected, return null instead. */
    
    public
		final String getStampName()
    {
        // Same rules as getGroupName, applied to the stamp list: null on cancel or when the
        // selection is missing or empty.
        String name = null;
        if (!confirmed) return null;
        name = stampChoice.getSelectedItem();
        if ((name == null) || (name.equalsIgnoreCase("")))
            return null;
        else
            return name;
    }
    
    
    /**
     * Uses the same centring as showGroupDialog. It leaves addMode unchanged, so the key and
     * button handlers still branch on the last group mode.
     */
    public
    final void showStampDialog(boolean flag) 
    {
        if (flag)
        {
            Rectangle parent = getParent().getBounds();
            Rectangle child = getBounds();
            int x = parent.x;
            int y = parent.y;
            int height = 0;
            int width = 0;
	    
            if (parent.width > child.width)
                width = (parent.width - child.width) / 2;
            if (parent.height > child.height)
                height = (parent.height - child.height) / 2;
            
            setLocation(x + width + 10, y + height + 10);
            setTitle(messages.getMessage("DIALOG_ImageStampAvailable","Image Stamps Available"));
            messageLabel.setText(messages.getMessage("DIALOG_SelectImageStampToBeDisplayed","Select Image Stamp To Be Displayed"));
            ((CardLayout)groupPanel.getLayout()).show(groupPanel, imageStampsText);
            messageLabel.setAlignment(Label.CENTER);
        }
        super.setVisible(flag);
        // Runs after the modal dialog has closed, because the show call above blocks until then.
        stampChoice.requestFocus();
        
    }

    /** Add an item to the group's "removal" choice list */
    public
    final void addGroup(String name)
    {
        // Null names are skipped; duplicate names are added again without any check.
        if (name != null)
            groupChoice.addItem(name);
        
    }
    public
		final void addStamp (String name)
		{
			// Only the three-argument constructor can enable stamps; otherwise every name is
			// dropped.
			if(stampsEnabled)
				stampChoice.addItem (name);
		}

    /** Remove all items from the group's "removal" choice list */
    public
    final void clearGroups()
    {
		 
        // Clears the delete list so that a caller can refill it before the next showGroupDialog.
        if (groupChoice.getItemCount()>0) 
            groupChoice.removeAll();
   }

    /** Handles pressing the ENTER key and ESC key */
    public
    final void keyPressed(KeyEvent event)
    {
        // Only ENTER reaches the validation logic; any other key clears the repeat guard in the
        // else branch.
        if (event.getKeyCode() == KeyEvent.VK_ENTER)
	{
            if (addMode)
            {
                // Make sure the user didn't hold ENTER down by accident
                if (enterPending) return;
                // Auto-repeat sends repeated ENTER presses, and only the first is handled. The
                // guard is reset only when a different key is pressed, such as one typed while
                // correcting the name.
                enterPending = true;
                
                // Uses the same validation codes and error messages as the OK button path in
                // actionPerformed.
                int value = validateGroupName();
                MessageDialog dialog = null;
                
                switch(value) {
                        case 1 : dialog = new MessageDialog(parentFrame,"Invalid Group name",true,messages);
                                                 dialog.setModal(true);
                                                 dialog.show(messages.getMessage("ERROR_groupnamecannotexceed64characters", "Group name cannot exceed 64 characters !" ),
                                                 messages.getMessage("DIALOG_Title_imageview", "ImageView" ));
                                                 break;
                        case 2 : dialog = new MessageDialog(parentFrame,"Invalid Group name",true,messages);
                                                 dialog.setModal(true);
                                                 dialog.show(messages.getMessage("ERROR_groupnamecannotcontainspecialcharacters", " Special characters ~ ` ! @ # $ % ^ & * ( ) - _ + = < , > . ? / | \\ ; : ' \" { } [ ] are not allowed in group name" )
                                                 ,messages.getMessage("DIALOG_Title_imageview", "ImageView" ));
                                                 break;
                        // A valid name pressed with ENTER confirms and hides the dialog.
                        case 3 : if ((event.getSource() == okButton)||(event.getKeyCode() == KeyEvent.VK_ENTER))
                                                         confirmed = true;
                                                 if ((event.getSource() == cancelButton)||(event.getKeyCode() == KeyEvent.VK_ESCAPE))
                                                         confirmed = false;
                                                 setVisible(false);
                                                 break;
                }
            }
            else{
                // In delete or stamp mode, ENTER accepts the current selection without validation.
                if ((event.getSource() == okButton)||(event.getKeyCode() == KeyEvent.VK_ENTER))
                    confirmed = true;
                if ((event.getSource() == cancelButton)||(event.getKeyCode() == KeyEvent.VK_ESCAPE))
                    confirmed = false;
                setVisible(false);   
            }
        }
	else 
	    enterPending = false;
        // ESC cancels and hides the dialog in every mode and from every control.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
	{
            confirmed = false;
            setVisible(false);
        }
        nameField.requestFocus();
        groupChoice.requestFocus();
    stampChoice.requestFocus();
    
    }

/* Valid group name can be alphanumeric or space.
 * It must be shorter than 64 characters.
 * Returns 1 if too long, 2 if it has other characters, 3 if valid.
 */
  public final int validateGroupName()
  {
          // Checks the raw untrimmed text. For example, "Team 7" returns 3, "a-b" returns 2 at the
          // '-', and any name of 64 or more characters returns 1 before characters are checked.
          // Character.isLetterOrDigit also accepts non-ASCII letters such as 'é'.
          int ret = 3 ;
          
          String intext = this.nameField.getText() ;
          int length = intext.length() ;
          if (length >= 64) return 1;
          
          for (int i=0 ; i < length ; i++)
          {
                  if (!Character.isLetterOrDigit(intext.charAt(i)) && intext.charAt(i) != ' ')
                                  return 2;
          }        
          return ret;
  }

    public
    final void keyReleased(KeyEvent event)
    {
    }

    public
    final void keyTyped(KeyEvent event)
    {
    }

    /**
     * Closing the window counts as Cancel, so getGroupName and getStampName then return null.
     */
    public
    final void windowClosing(WindowEvent evt)
    {
        confirmed = false;
        setVisible(false);
    }

    public
    final void windowOpened(WindowEvent evt)
    {
    }

    public
    final void windowIconified(WindowEvent evt)
    {
    }

    public
    final void windowDeiconified(WindowEvent evt)
    {
    }

    public
    final void windowDeactivated(WindowEvent evt)
    {
    }

    public
    final void windowClosed(WindowEvent evt)
    {
    }

    public
    final void windowActivated(WindowEvent evt)
    {
    }

    /**
     * The size set in the constructor is read before the peer exists, because insets are only
     * known once super.addNotify has created the peer.
     */
    @Override
	public
    final void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();

        // The peer is always created, and only the resize and shift below are guarded.
        super.addNotify();

        if (laidOut)
            return;


        Insets insets = getInsets();
        // Example: insets of left 4, top 23, right 4 and bottom 4 turn 300x150 into 308x177, so
        // the client area keeps its intended size.
        setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);

        // Moves every child right by the left inset and down by the top inset, so the positions
        // from doLayout clear the title bar and border.
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++)
	{
            Point p = components[i].getLocation();
            p.translate(insets.left, insets.top);
            components[i].setLocation(p);
        }
        // Used by addNotify to check if layout has been done.
        laidOut = true;
    }

}
