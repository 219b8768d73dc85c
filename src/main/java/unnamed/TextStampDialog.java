/*
 * Lets the user pick one text stamp from a drop-down in a modal dialog and hands back the chosen
 * stamp object. Stamps are registered with addStamp, which builds a WrappedText, appends it to the
 * stamps vector and adds its name to the Choice, keeping the two index-aligned. displayDialog
 * positions and shows the dialog. The buttons, Enter, Escape or the window close set accepted and
 * hide it, and getSelectedStamp then maps the Choice index back into the vector. Layout is a
 * GridBagLayout with spacer labels and empty panels around the controls.
 */
package unnamed;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class TextStampDialog extends Dialog implements ActionListener, WindowListener, KeyListener
{
	private Button okButton = new Button();
	private Button cancelButton = new Button();
	private Panel cardPanel = new Panel();
	private Label descriptionLabel = new Label();
	private GridBagLayout layout = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();
	/**
	 * Guards addNotify so the inset adjustment is applied only once.
	 */
	boolean insetsApplied = false;
	/**
	 * Set by every path that hides the dialog; getSelectedStamp returns null unless it is true.
	 */
	boolean accepted = false;
	private Frame owner;
	private boolean ignoreKey;
	private MessageBundle messages;
	private Choice stampChoice = new Choice();
	/**
	 * Static, so the localized name set by the latest constructor is shared by all instances; it
	 * names the only card in cardPanel.
	 */
	private static String cardName = "Text Stamps";
	private Vector stamps = new Vector();
	private WrappedText pendingStamp;
	private WrappedText selectedStamp;
	private Color textColor = Color.black;
	private Font defaultFont = new Font("Dialog", 0, 14);
	private boolean ready;
	private boolean dirty;

	public TextStampDialog(Frame frame, MessageBundle messagebundle)
	{
		super(frame);
		owner = frame;
		messages = messagebundle;
		cardName = messages.getMessage("TextStamps", "Text Stamps");
		setLayout(layout);
		setSize(300, 150);
		setModal(true);
		setResizable(false);
		setBackground(new Color(212, 208, 200));
		setForeground(java.awt.Color.black);
		addWindowListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okButton.addKeyListener(this);
		cancelButton.addKeyListener(this);
		String s = messages.getMessage("DIALOG_OK", "OK");
		// The padding spaces widen the buttons, OK more than Cancel.
		s = "     " + s + "     ";
		okButton.setLabel(s);
		s = messages.getMessage("DIALOG_Cancel", "Cancel");
		s = "  " + s + "  ";
		cancelButton.setLabel(s);
		cardPanel.setLayout(new CardLayout());
		cardPanel.add(cardName, stampChoice);
		stampChoice.addKeyListener(this);
		constraints.gridy = 0;
		constraints.fill = 2;
		constraints.weighty = 0.0D;
		// Six spacer labels fill row 0; the first and last span six rows with weightx 1.0 to act
		// as side margins, and gridwidth 0 (REMAINDER) on the last one ends the row.
		Label label[] = new Label[6];
		for(int i = 0; i < 6; i++)
		{
			label[i] = new Label();
			label[i].setSize(40, 10);
			if(i == 0 || i == 5)
			{
				constraints.gridheight = 6;
				constraints.weightx = 1.0D;
			} else
			{
				constraints.gridheight = 1;
				constraints.weightx = 0.16D;
			}
			if(i == 5)
				constraints.gridwidth = 0;
			layout.setConstraints(label[i], constraints);
			add(label[i]);
		}

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 4;
		constraints.gridheight = 1;
		constraints.weightx = 0.0D;
		constraints.weighty = 1.0D;
		// Anchor 18 is NORTHWEST; the later values 15, 13 and 10 are SOUTH, EAST and CENTER, and
		// fill 1, 2 and 0 are BOTH, HORIZONTAL and NONE.
		constraints.anchor = 18;
		layout.setConstraints(descriptionLabel, constraints);
		add(descriptionLabel);
		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.gridwidth = 2;
		constraints.weighty = 0.5D;
		constraints.fill = 2;
		constraints.anchor = 15;
		layout.setConstraints(cardPanel, constraints);
		add(cardPanel);
		Panel panel = new Panel();
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 0;
		constraints.weighty = 1.0D;
		constraints.fill = 1;
		layout.setConstraints(panel, constraints);
		add(panel);
		constraints.weighty = 0.0D;
		constraints.gridx = 2;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = 0;
		constraints.anchor = 13;
		// In right-to-left mode Cancel takes column 2 and OK column 3, swapping their usual order.
		String s1 = messages.getMessage("DIALOG_Alignment", "LeftToRight");
		if(s1.equalsIgnoreCase("RightToLeft"))
		{
			layout.setConstraints(cancelButton, constraints);
			add(cancelButton);
			constraints.gridx = 3;
			constraints.anchor = 10;
			layout.setConstraints(okButton, constraints);
			add(okButton);
		} else
		{
			layout.setConstraints(okButton, constraints);
			add(okButton);
			constraints.gridx = 3;
			constraints.anchor = 10;
			layout.setConstraints(cancelButton, constraints);
			add(cancelButton);
		}
		Panel panel1 = new Panel();
		constraints.gridy = 6;
		constraints.gridwidth = 0;
		constraints.anchor = 15;
		constraints.gridheight = 1;
		constraints.fill = 2;
		constraints.weighty = 1.0D;
		layout.setConstraints(panel1, constraints);
		add(panel1);
		doLayout();
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		if(actionevent.getSource() == okButton)
		{
			accepted = true;
			setVisible(false);
		} else
		if(actionevent.getSource() == cancelButton)
		{
			accepted = false;
			setVisible(false);
		}
	}

	public final void displayDialog(boolean flag)
	{
		if(flag)
		{
			// Centres over the parent, then shifts 10 pixels right and down; a 300×150 dialog over
			// an 800×600 parent at (0,0) lands at (260,235).
			Rectangle rectangle = getParent().getBounds();
			Rectangle rectangle1 = getBounds();
			int i = rectangle.x;
			int j = rectangle.y;
			if(rectangle.width > rectangle1.width)
				i += (rectangle.width - rectangle1.width) / 2;
			if(rectangle.height > rectangle1.height)
				j += (rectangle.height - rectangle1.height) / 2;
			i += 10;
			j += 10;
			setLocation(i, j);
			setTitle(messages.getMessage("DIALOG_TextStampAvailable", "Text Stamps Available"));
			descriptionLabel.setText(messages.getMessage("DIALOG_SelectTextStampToBeDisplayed", "Select Text Stamp To Be Displayed"));
			((CardLayout)cardPanel.getLayout()).show(cardPanel, cardName);
			descriptionLabel.setAlignment(1);
		}
		// The dialog is modal, so showing it blocks here until a handler hides it, and the focus
		// request runs only after that.
		super.setVisible(flag);
		stampChoice.requestFocus();
	}

	public final void addStamp(String s, String s1, String s2, int i, int j, int k, int l, int i1, int j1)
	{
		int flag = 0;
		pendingStamp = new WrappedText(false, true, null, "");
		pendingStamp.singleLineText = s1;
		pendingStamp.baseFontSize = i;
		pendingStamp.underline = i1;
		pendingStamp.strikeThrough = j1;
		((Annotation) pendingStamp).color = j;
		int c = 0;
		// Style comes from the two flags: (1,0) gives Font.BOLD, (0,1) gives Font.ITALIC, (0,0)
		// gives plain, and any other pair, such as (2,0), gives bold italic.
		if(k != 0 || l != 0)
			if(k == 1 && l == 0)
				c = 1;
			else
			if(k == 0 && l == 1)
				c = 2;
			else
				c = 3;
		Font font = new Font(s2, c, i);
		pendingStamp.currentFont = font;
		// Appending to both stamps and stampChoice keeps vector index equal to Choice index, which
		// getSelectedStamp and getStamp rely on.
		stamps.addElement(pendingStamp);
		stampChoice.add(s);
		ready = false;
		dirty = false;
	}

	public final WrappedText getSelectedStamp()
	{
		if(!accepted)
		{
			selectedStamp = null;
		} else
		{
			int i = stampChoice.getSelectedIndex();
			if(i != -1)
				selectedStamp = (WrappedText)stamps.elementAt(i);
			else
				selectedStamp = null;
		}
		return selectedStamp;
	}

	public final WrappedText getStamp(int i)
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the stamps
		// added so far.
		selectedStamp = (WrappedText)stamps.elementAt(i);
		return selectedStamp;
	}

	public final void keyPressed(KeyEvent keyevent)
	{
		// Enter anywhere, or any key on the OK button, accepts; the cancel check below still runs
		// and overrides it, so Escape anywhere or any key on the Cancel button ends as a cancel,
		// even Escape pressed on OK.
		if(keyevent.getSource() != okButton && keyevent.getKeyCode() != 10)
			ignoreKey = false;
		else
		{
			accepted = true;
			setVisible(false);
		}
		if(keyevent.getSource() == cancelButton || keyevent.getKeyCode() == 27)
		{
			accepted = false;
			setVisible(false);
		}
		stampChoice.requestFocus();
	}

	public final void keyReleased(KeyEvent keyevent)
	{
	}

	public final void keyTyped(KeyEvent keyevent)
	{
	}

	public final void windowClosing(WindowEvent windowevent)
	{
		accepted = false;
		setVisible(false);
	}

	public final void windowOpened(WindowEvent windowevent)
	{
	}

	public final void windowIconified(WindowEvent windowevent)
	{
	}

	public final void windowDeiconified(WindowEvent windowevent)
	{
	}

	public final void windowDeactivated(WindowEvent windowevent)
	{
	}

	public final void windowClosed(WindowEvent windowevent)
	{
	}

	public final void windowActivated(WindowEvent windowevent)
	{
	}

	public final void addNotify()
	{
		// The size is read before the peer exists; after super.addNotify the insets are known, the
		// dialog grows by them and every child shifts by the top-left inset, so 300×150 with
		// insets of 30 top and 4 elsewhere becomes 308×184.
		Dimension dimension = getSize();
		super.addNotify();
		if(insetsApplied)
			return;
		Insets insets = getInsets();
		setSize(insets.left + insets.right + dimension.width, insets.top + insets.bottom + dimension.height);
		Component acomponent[] = getComponents();
		for(int i = 0; i < acomponent.length; i++)
		{
			Point point = acomponent[i].getLocation();
			point.translate(insets.left, insets.top);
			acomponent[i].setLocation(point);
		}

		insetsApplied = true;
	}

}
