/*
 * A modal dialog that shows a fixed login id and asks for a password. The caller calls
 * display(true), which blocks while the dialog is modal, and afterwards reads confirmed and
 * getPassword. OK or Enter sets confirmed to true; Cancel, Escape or closing the window sets it to
 * false, and each handler that settles confirmed also hides the dialog. Texts come from the
 * MessageBundle with English defaults, and a "DIALOG_Alignment" of RightToLeft puts Cancel before
 * OK. The login field is read-only and hands focus on when it first gets it after each display.
 */
package unnamed;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class LoginDialog extends Dialog implements ActionListener, WindowListener,
    FocusListener, KeyListener {
    private Button okButton = new Button();
    private Button cancelButton = new Button();
    /**
     * Set by whichever control closed the dialog; getPassword returns null while it is false.
     */
    public boolean confirmed = false;
    private Frame ownerFrame;
    private Panel fieldsPanel = new Panel();
    private GridBagLayout fieldLayout = new GridBagLayout();
    private GridBagConstraints fieldConstraints = new GridBagConstraints();
    private MessageBundle messages;
    private Font dialogFont = new Font("Dialog", Font.PLAIN, 14);
    private Label loginLabel = new Label("Login :");
    private Label passwordLabel = new Label("Enter Password :");
    private TextField loginField = new TextField(20);
    private TextField passwordField = new TextField(20);
    /**
     * Holds the last value returned by getPassword, and is set to null whenever that method
     * returns null.
     */
    private String password;
    /**
     * Copied into the read-only field on each display(true), so a change made before display
     * appears in the dialog.
     */
    public String login;

    public LoginDialog(Frame owner, MessageBundle messageBundle, String loginId) {
        super(owner);
        ownerFrame = owner;
        messages = messageBundle;
        login = loginId;
        setLayout(fieldLayout);
        // The size of 350 by 150 matches the 175 and 75 offsets that display uses to centre the
        // dialog.
        setSize(350, 150);
        setModal(true);
        setResizable(false);
        setBackground(new Color(212, 208, 200));
        setForeground(Color.black);

        addWindowListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.addKeyListener(this);
        cancelButton.addKeyListener(this);

        String okString = messages.getMessage("DIALOG_OK", "OK");
        // Spaces around the localized text widen the button beyond the width of its label alone.
        String okLabelString = new StringBuffer("     ").append(okString).
            append("     ").toString();
        okButton.setLabel(okLabelString);

        String cancelString = messages.getMessage("DIALOG_Cancel", "Cancel");
        String cancelLabelString = new StringBuffer("  ").append(cancelString)
            .append("  ").toString();
        cancelButton.setLabel(cancelLabelString);
        loginField.addKeyListener(this);
        loginField.setEditable(false);
        passwordField.addKeyListener(this);
        passwordField.setEditable(true);
        // A 2 by 2 grid keeps each label beside its field, in reading order.
        fieldsPanel.setLayout(new GridLayout(2, 2));
        fieldsPanel.add(loginLabel);
        fieldsPanel.add(loginField);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField);
        // The fields panel takes row 0 across both columns. One constraints object is reused
        // because setConstraints stores a copy of it.
        fieldConstraints.gridx = 0;
        fieldConstraints.gridy = 0;
        fieldConstraints.gridwidth = 2;
        fieldLayout.setConstraints(fieldsPanel, fieldConstraints);
        add(fieldsPanel);
        // A panel holding one empty label fills row 1 as a gap between the fields and the buttons.
        Container blankPanel = new Panel();
        blankPanel.setLayout(new GridLayout(1, 4));
        Label blankLabel = new Label();

        fieldConstraints.gridx = 0; 
        fieldConstraints.gridy = 1; 
        fieldConstraints.gridwidth = 2; 
        blankPanel.add(blankLabel);
        fieldLayout.setConstraints(blankPanel, fieldConstraints);
        add(blankPanel);
        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new GridLayout(1, 4));
        // The buttons sit in column 1 of row 2, centred and not stretched. These values stay in
        // the shared constraints for anything added later.
        fieldConstraints.gridx = 1; 
        fieldConstraints.gridy = 2; 
        fieldConstraints.gridwidth = 1; 
        fieldConstraints.weightx = 1.0; 
        fieldConstraints.fill = GridBagConstraints.NONE; 
        fieldConstraints.anchor = GridBagConstraints.CENTER; 
        
        if(messages.getMessage("DIALOG_Alignment",
                               "LeftToRight").equalsIgnoreCase("RightToLeft"))
            {
                buttonPanel.add(cancelButton);
                buttonPanel.add(okButton);
                fieldLayout.setConstraints(buttonPanel, fieldConstraints);
                add(buttonPanel);
            }
        else
            {
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
                fieldLayout.setConstraints(buttonPanel, fieldConstraints);
                add(buttonPanel);
            }        
        doLayout();
    }

    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == okButton) {
            confirmed = true;
            setVisible(false);
        }
        else if (event.getSource() == cancelButton) {
            confirmed = false;
            setVisible(false);
        }
    }

    public final String getPassword() {
        // Example: a confirmed dialog with an empty password field still returns null, the same as
        // a cancelled one.
        if (!confirmed) {
            password = null;
            return(null);
        }
        if (!passwordField.getText().equals("")) {
            password = passwordField.getText();
            return(password);
        }
        else {
            password = null;
            return(null);
        }
    }

    public final void display(boolean show) {
        if (show) {
            Dimension currentScreenDim = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the dialog using its fixed size: on a 1280 by 1024 screen it is placed at
            // (465, 437).
            setLocation(currentScreenDim.width / 2 - 175,
                        currentScreenDim.height / 2 - 75);
            setTitle(messages.getMessage("DIALOG_UserAuthentication",
                                         "User Authentication"));
            loginLabel.setText(messages.getMessage("DIALOG_YourLoginIDIs",
                                                   "Your Login ID Is : "));
            passwordLabel.setText(messages.getMessage("DIALOG_EnterYourPassword",
                "Enter Your Password : "));
            loginField.setText(login);
            // The listener is added on each show, and focusLost removes it, so the login field
            // passes focus on only the first time per display.
            loginField.addFocusListener(this);
            // The password is cleared and masked with '*' on every show, so a value from an
            // earlier display never carries over.
            passwordField.setText("");
            passwordField.setEchoChar('*');
            loginLabel.setAlignment(Label.LEFT);
            passwordLabel.setAlignment(Label.LEFT);
        }
        // Because the dialog is modal, this call blocks until one of the handlers hides it.
        super.setVisible(show);
    }


    public final void keyPressed(KeyEvent ke) {
        // Enter from any listened component, or any key on OK, confirms. The second check runs
        // afterwards and wins, so Escape anywhere, or Enter on Cancel, ends unconfirmed.
        if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getSource() == okButton) {
            confirmed = true;
            setVisible(false);
        }
        if (ke.getKeyCode() == KeyEvent.VK_ESCAPE ||
            (ke.getKeyCode() == KeyEvent.VK_ENTER && ke.getSource() == cancelButton)) {
            confirmed = false;
            setVisible(false);
        }
    }


    public final void keyReleased(KeyEvent ke) { // not used
    }

    public final void keyTyped(KeyEvent ke) { // not used
    }


    public final void windowClosing(WindowEvent event) {
        // Closing the window counts as Cancel.
        confirmed = false;
        setVisible(false);
    }

    public final void windowOpened(WindowEvent event) {

    }

    public final void windowIconified(WindowEvent event) { // not used
    }

    public final void windowDeiconified(WindowEvent event) { // not used
    }

    public final void windowDeactivated(WindowEvent event) { // not used
    }

    public final void windowClosed(WindowEvent event) { // not used
    }

    public final void windowActivated(WindowEvent event) { // not used
    }

    // the read-only login field passes focus on to the next component
    public final void focusGained(FocusEvent event) {
        loginField.transferFocus();
    }

    /**
     * Once focus leaves the login field its listener is removed, so a later click can still place
     * focus there.
     */
    public final void focusLost(FocusEvent event) {
        loginField.removeFocusListener(this);
    }
}
