package unnamed;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Dialog with an OK and a Cancel button, which the subclasses label and place. The answer of the
 * last dialog closed is the static confirmed flag, which every BaseDialog shares. By default OK
 * and Cancel set it and hide the dialog; the other listener bodies do nothing.
 */
public class BaseDialog extends Dialog implements ActionListener, KeyListener, WindowListener
{
    public static boolean confirmed = false;

    public Button okButton = new Button("OK");
    public Button cancelButton = new Button("Cancel");

    public BaseDialog(Frame parent)
    {
        super(parent);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    public BaseDialog(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton || e.getSource() == cancelButton)
        {
            confirmed = e.getSource() == okButton;
            setVisible(false);
        }
    }

    public void handleResize(ComponentEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        confirmed = false;
        setVisible(false);
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }
}
