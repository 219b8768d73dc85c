/*
 * Shows a modal AWT dialog that collects a hyperlink name and URL. The constructor lays out a
 * four-row panel of labels and text fields, an empty spacer row and a button row whose order
 * depends on the DIALOG_Alignment message. The button, key and window handlers set the shared
 * confirmed flag and then hide the dialog. Because the dialog is modal, a caller's
 * setVisible(true) blocks until it is hidden; the caller then calls getEnteredLink to read the
 * entry.
 */
package unnamed;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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

//Purpose: A class to implement a dialog box for gathering information to create a link.

public class HyperlinkDialog extends Dialog implements ActionListener, 
	WindowListener, KeyListener {

	//Members.
	private Button okButton = new Button();
	private Button cancelButton = new Button();
	private Panel buttonPanel = new Panel();
	private GridBagLayout layout = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();
	/**
	 * Set after addNotify has grown the dialog by its insets, so that a later peer creation does
	 * not grow it a second time.
	 */
	boolean sized = false;
	/**
	 * True only after OK or Enter; getEnteredLink returns nothing unless it is set.
	 */
	boolean confirmed = false;
	private Frame owner = null;
	private MessageBundle messages = null;
	private Font labelFont = new Font("Dialog", 0, 14);
	private TextField nameField = new TextField(30);
	private TextField urlField = new TextField(30);
	/**
	 * The same array is returned on every successful call, so a caller that keeps an earlier
	 * result sees it overwritten.
	 */
	private String[] result = new String[2];
	private Label nameLabel = new Label("Enter Hyperlink Name:");
	private Label urlLabel = new Label("Enter Hyperlink URL:");
	private String title = "Add Hyperlink";
	
	//Constructor.
	public HyperlinkDialog(Frame parent, MessageBundle resources){
		super(parent);
		owner = parent;
		messages = resources;
		setLayout(layout);
		setSize(300, 150);
		setModal(true);
		setResizable(false);
		setBackground(new Color(212,208,200));
		setForeground(Color.black);
		addWindowListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okButton.addKeyListener(this);
		cancelButton.addKeyListener(this);
		String temp = "DIALOG_OK";
		String ok = messages.getMessage(temp, "OK");
		// The spaces around the localized text widen the buttons, so OK gets more padding than
		// Cancel.
		String buttonText = new StringBuffer("     ").append(ok).append("     ").toString();
		okButton.setLabel(buttonText); 
		temp = "DIALOG_Cancel";
		String cancel = messages.getMessage(temp, "Cancel");
		buttonText = new StringBuffer("  ").append(cancel).append("  ").toString();
		cancelButton.setLabel(buttonText); 
		nameField.addKeyListener(this);
		nameField.setEditable(true);
		urlField.addKeyListener(this);
		urlField.setEditable(true);		
		buttonPanel.setLayout(new GridLayout(4, 1));
		buttonPanel.add(nameLabel);
		buttonPanel.add(nameField);
		buttonPanel.add(urlLabel);
		buttonPanel.add(urlField);
		// Row 0 spans both columns with the fields, row 1 is an empty spacer panel, and row 2
		// holds the two buttons in columns 0 and 1.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		layout.setConstraints(buttonPanel, constraints);
		add(buttonPanel);
		Panel bPanel = new Panel();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		layout.setConstraints(bPanel, constraints);
		add(bPanel);
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		temp = "DIALOG_Alignment";
		String repr = messages.getMessage(temp, "LeftToRight");
		// For right-to-left text, Cancel goes in column 0 and OK in column 1; otherwise OK comes
		// first.
		if (repr.equalsIgnoreCase("RightToLeft")){
			layout.setConstraints(cancelButton, constraints);
			add(cancelButton);
			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.CENTER;
			layout.setConstraints(okButton, constraints);
			add(okButton);
		}
		else {
			layout.setConstraints(okButton, constraints);
			add(okButton);
			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.EAST;
			layout.setConstraints(cancelButton, constraints);
			add(cancelButton);
		}
		doLayout();
		
	}
	
	 public final void actionPerformed(ActionEvent e) {
	   //gets triggered by ok or cancel button   
	        if(e.getSource()==okButton) 
	        	{   
	        		confirmed = true;
	                setVisible(false);
	        	}
	                else if(e.getSource()==cancelButton) 
	                	{   
	                		confirmed = false;
	                        setVisible(false);
	                	}
	               }
	 
	 //method to pass entered data to calling object.
	 public final String[] getEnteredLink(){
		 // A cancelled or closed dialog yields null and clears the shared array.
		 if (!confirmed){
			 result[0] = null;
			 result[1] = null;
			 return (String[])null;
		 }
		 // Both fields must be non-empty: name "Home" with an empty URL returns null. Text made
		 // only of spaces still passes.
		 if (nameField.getText().equals("") || urlField.getText().equals("")){
			 result[0] = null;
			 result[1] = null;
			 return (String[])null;
		 }
		 else{
			 result[0] = nameField.getText();
			 result[1] = urlField.getText();
			 return result;
		 }
	 }
	 
	 //keyboard support for the dialog.
	 public final void keyPressed( KeyEvent e ){
		 // Enter in any listened component confirms, and so does any key pressed while OK has
		 // focus.
		 if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getSource() == okButton){
			confirmed = true;
			setVisible(false);	 
		 }
		 // This check runs after the first, so it overrides it. Escape on the OK button, or Enter
		 // on Cancel, first sets confirmed and then clears it, and the result is a cancel.
		 if (e.getKeyCode() == KeyEvent.VK_ESCAPE || (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() == cancelButton)){
			confirmed = false;
			setVisible(false);	 
		 }
	 }
	 public final void keyReleased(KeyEvent e){}
	 public final void keyTyped(KeyEvent e){}
	 
	 /**
	  * Closing the window counts as a cancel.
	  */
	 public final void windowClosing(WindowEvent e) 
	 {   
	 	confirmed = false;
	     setVisible(false);
	 }
	 public final void windowOpened( WindowEvent e ){}
     public final void windowIconified( WindowEvent e ){}
     public final void windowDeiconified( WindowEvent e ){}
     public final void windowDeactivated( WindowEvent e ){}
     public final void windowClosed( WindowEvent e ){}
     public final void windowActivated( WindowEvent e ){}
	   
	 /**
	  * The size is read before super.addNotify, while it is still the 300 by 150 content size.
	  * With insets of 4, 4, 23 and 4, the dialog grows to 308 by 177.
	  */
	 public final void addNotify() {
			/* grow the dialog by its insets once the peer exists */
			Dimension dimension = getSize();
			super.addNotify();
			if (sized)
				return;
			Insets insets = getInsets();
			setSize(insets.left + insets.right + dimension.width,
				insets.top + insets.bottom + dimension.height);
			Component components[] = getComponents();
			// shift all components down by size of insets...
			for (int i = 0; i < components.length; i++) {
				// Each child moves right and down by the insets, so it is not hidden under the
				// title bar or border.
				Point point = components[i].getLocation();
				point.translate(insets.left, insets.top);
				components[i].setLocation(point);
			}
			sized = true;
		}
		
		// show dialog centered on its parent and request focus
		// for the name field.
	public final void setVisible(boolean doit) {
		if (doit) {
			// Centres the dialog over its parent with a 10-pixel offset. For a parent at x 100 and
			// width 800 and a dialog 300 wide, the left edge is 100 + 250 + 10 = 360. If the
			// dialog is wider than the parent, the offset starts at the parent's own edge.
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();
			int lx = bounds.x + (bounds.width > abounds.width ? (bounds.width - abounds.width)/ 2 : 0) + 10;
			int ly = bounds.y + (bounds.height > abounds.height ? (bounds.height - abounds.height)/ 2 : 0) + 10;			
			setLocation(lx, ly);
			// The localized title and label texts are fetched again each time the dialog is shown.
			String temp = "DIALOG_AddNewHyperlink";
			String desc = messages.getMessage(temp, "Add New Hyperlink");
			setTitle(desc);
			temp = "DIALOG_EnterHyperlinkName";
			desc = messages.getMessage(temp, "Enter Hyperlink Name:");
			nameLabel.setText(desc);
			temp = "DIALOG_EnterHyperlinkURL";
			desc = messages.getMessage(temp, "Enter Hyperlink URL:");
			urlLabel.setText(desc);
			// The fields are cleared on each show, so an earlier entry never appears again.
			nameField.setText("");
			urlField.setText("");
			nameLabel.setAlignment(Label.CENTER);
			urlLabel.setAlignment(Label.CENTER);
		}
		// Removing the listener before adding it keeps one registration instead of adding another
		// on every call.
		nameField.removeKeyListener(this);
		nameField.addKeyListener(this);
		urlField.removeKeyListener(this);
		urlField.addKeyListener(this);
		// For this modal dialog, showing it returns only after one of the handlers hides it.
		super.setVisible(doit);
		nameField.requestFocus();
	}
	 
	 
}
