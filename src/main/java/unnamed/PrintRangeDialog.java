/*
 * A modal print-range chooser built on BaseDialog, with four exclusive options: current page with
 * annotations, current page without, all pages, or a From–To range. open must be called before
 * each showing, since it resets the fields and the enabled options for the page count; paint then
 * places the components with fixed bounds the first time. Typed page numbers are pulled back into
 * 1..pageCount by textValueChanged, and checkRange keeps rangeInvalid matching the fields. OK,
 * Cancel and key presses hide the dialog and pass confirmed to the PrintJobThread through
 * requestPrint. The caller then reads getRangeChoice, getFromPage and getToPage.
 */
package unnamed;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public final class PrintRangeDialog extends BaseDialog implements ItemListener, TextListener, ActionListener {
    private CheckboxGroup rangeGroup = new CheckboxGroup();
    private Checkbox currentWithAnnotations;

    private Checkbox currentWithoutAnnotations;

    private Checkbox allPages;

    private Checkbox pagesRange;

    private TextField fromPageField = new TextField("", 5);

    private TextField toPageField = new TextField("", 5);

    private Label separatorLabel = new Label("--", 0);

    /**
     * Bounds are set on the first paint only; later paints skip layout.
     */
    private boolean laidOut = false;

    /**
     * The upper bound for both page fields and the default To page; open sets it.
     */
    private int pageCount = 1;

    private Font dialogFont;

    private PrintJobThread resultCallback;

    /**
     * Applied by open: 1 selects the with-annotations option and disables the without option, and
     * 2 disables the with-annotations option; other values change neither.
     */
    private int defaultChoice ;

    private MessageBundle messages;

    /**
     * True when the To page is below the From page in the current fields; checkRange sets it, and
     * OK refuses the range while it holds.
     */
    private boolean rangeInvalid = false;

    private MessageDialog errorDialog;

    public PrintRangeDialog(Frame owner, PrintJobThread jobThread,
                            int choice, MessageBundle messageBundle) {
        super(owner);
        setModal(true);
        defaultChoice = choice;
        messages = messageBundle;
        resultCallback = jobThread;
        // With no layout manager, every position comes from paint.
        setLayout(null);

        errorDialog = new MessageDialog(owner, messages.
                getMessage("DIALOG_Title_errorWhilePrinting", "Error While Printing")
                , true, messages);

        try
            {
                // The size is 295 by 210 unless reading java.vendor throws, for example a
                // SecurityException, or a null vendor raising NullPointerException at indexOf;
                // then it is 295 by 185.
                if (System.getProperty("java.vendor").indexOf("Apple") != -1)
                    setSize(295,210);

                else
                    setSize(295,210);
            }
        catch(Exception _e)
            {
                setSize(295,185);
            }
        setBackground(new Color(212, 208, 200));
        setResizable(false);
        String currentWithAnnotationsString = messages.getMessage
                ("DIALOG_CurrentpagewithAnnotations", "Current page with Annotations");
        String currentWithoutAnnotationsString = messages.getMessage
                ("DIALOG_CurrentpagewithoutAnnotations", "Current page without Annotations");
        String allPagesString = messages.getMessage("DIALOG_Allpage(s)", "All page(s)");
        String rangeString = messages.getMessage("DIALOG_Pages", "Pages:");

        currentWithAnnotations = new Checkbox(currentWithAnnotationsString, rangeGroup, false);
        // Sharing rangeGroup makes the four boxes exclusive, with the without-annotations option
        // selected at the start.
        currentWithoutAnnotations = new Checkbox(currentWithoutAnnotationsString, rangeGroup, true);
        allPages = new Checkbox(allPagesString, rangeGroup, false);
        pagesRange = new Checkbox(rangeString, rangeGroup, false);

        dialogFont = new Font("Dialog", Font.PLAIN, 10);

        currentWithAnnotations.setFont(dialogFont);
        currentWithoutAnnotations.setFont(dialogFont);
        allPages.setFont(dialogFont);
        pagesRange.setFont(dialogFont);
        fromPageField.setFont(dialogFont);
        separatorLabel.setFont(dialogFont);
        toPageField.setFont(dialogFont);
        super.okButton.setFont(dialogFont);
        super.cancelButton.setFont(dialogFont);

        currentWithAnnotations.addItemListener(this);
        currentWithoutAnnotations.addItemListener(this);
        allPages.addItemListener(this);
        pagesRange.addItemListener(this);
        toPageField.addTextListener(this);
        fromPageField.addTextListener(this);
        add(currentWithAnnotations);
        add(currentWithoutAnnotations);
        add(allPages);
        add(pagesRange);

        String okString = messages.getMessage("DIALOG_OK", "OK");
        String cancelString = messages.getMessage("DIALOG_Cancel", "Cancel");

        super.okButton.setLabel(new StringBuffer("   ").append(okString).
                          append("   ").toString());
        super.cancelButton.setLabel(new StringBuffer(" ").append(cancelString).
                              append(" ").toString());
        add(fromPageField);
        add(separatorLabel);
        add(toPageField);
        // With these listeners, Enter or Escape pressed while a radio has focus reaches
        // keyPressed.
        currentWithAnnotations.addKeyListener(this);
        currentWithoutAnnotations.addKeyListener(this);
        allPages.addKeyListener(this);
        pagesRange.addKeyListener(this);
        add(super.okButton);
        add(super.cancelButton);
        repaint();
    }

    public final void open(boolean visible, int pageCount, boolean hasAnnotations) {
        // The range fields are reset to 1 and pageCount, and a one-page document disables both the
        // all and range options. The switch runs after these defaults, so its choice wins.
        this.pageCount = pageCount;
        super.setTitle(messages.getMessage("DIALOG_Print", "Print"));
        fromPageField.setText("1");
        toPageField.setText(Integer.toString(this.pageCount));
        currentWithAnnotations.setEnabled(hasAnnotations);
        currentWithoutAnnotations.setState(true);
        if(this.pageCount ==1) {
            allPages.setEnabled(false);
            pagesRange.setEnabled(false);
        }
        else {
            allPages.setEnabled(true);
            pagesRange.setEnabled(true);
        }
        fromPageField.setEnabled(false);
        separatorLabel.setEnabled(false);
        toPageField.setEnabled(false);
        switch (defaultChoice) {
        case 1:
            currentWithoutAnnotations.setEnabled(false);
            currentWithAnnotations.setState(true);
            break;
        case 2:
            currentWithAnnotations.setEnabled(false);
            break;
        }
        super.setVisible(visible);
        super.okButton.requestFocus();
    }

    public final void itemStateChanged(ItemEvent itemev) {
        // Choosing the range enables the fields and resets them to the full range. Any other
        // choice only disables them and keeps the text.
        if (itemev.getSource() == pagesRange) {
            fromPageField.setEnabled(true);
            separatorLabel.setEnabled(true);
            toPageField.setEnabled(true);
            fromPageField.setText(Integer.toString(1));
            toPageField.setText(Integer.toString(pageCount));
            fromPageField.requestFocus();
        }
        else {
            fromPageField.setEnabled(false);
            separatorLabel.setEnabled(false);
            toPageField.setEnabled(false);
        }
    }


    public final void paint(Graphics g) {
        if (!laidOut) {
            Insets insets = this.getInsets();
            currentWithAnnotations.setBounds(insets.left + 50, insets.top + 15, 200, 20);
            currentWithoutAnnotations.setBounds(insets.left + 50, insets.top + 45, 200, 20);
            allPages.setBounds(insets.left + 50, insets.top + 75, 200, 20);
            pagesRange.setBounds(insets.left + 50, insets.top + 105, 50, 20);
            // On Linux the page fields are 25 high instead of 20.
            if(System.getProperty("os.name").indexOf("Linux") != -1) {
            fromPageField.setBounds(insets.left + 115, insets.top + 105, 30, 25);
            }
            else {
                fromPageField.setBounds(insets.left + 115, insets.top + 105, 30,20);
            }
            separatorLabel.setBounds(insets.left + 150, insets.top + 108, 10, 12);
            if(System.getProperty("os.name").indexOf("Linux") != -1) {
            toPageField.setBounds(insets.left + 165, insets.top + 105, 30, 25);
            }
            else {
               toPageField.setBounds(insets.left + 165, insets.top + 105, 30,20);
            }

            if(messages.getMessage("DIALOG_Alignment",
                                   "LeftToRight").equalsIgnoreCase("RightToLeft"))
            {
                // Buttons are placed from a fixed height of 205 rather than the actual size: with
                // a bottom inset of 5 their top edge is at 180. RightToLeft swaps the x positions
                // 70 and 164.
                super.cancelButton.setBounds(insets.left + 70, 205 - insets.bottom - 20, 50, 20);
                super.okButton.setBounds(insets.left + 164, 205 - insets.bottom - 20, 50, 20);
            }
            else
            {
                super.okButton.setBounds(insets.left + 70, 205 - insets.bottom - 20, 50, 20);
                super.cancelButton.setBounds(insets.left + 164, 205 - insets.bottom - 20, 50, 20);
            }
            laidOut = true;
        }
    }

    public final int getRangeChoice() {
        // The range option, and anything not matched above, gives 4.
        Checkbox currentRadio = rangeGroup.getSelectedCheckbox();
        if (currentRadio == currentWithAnnotations)
            return 1;
        else if (currentRadio == currentWithoutAnnotations)
            return 2;
        else if (currentRadio == allPages)
            return 3;
        else
            return 4;
    }

    public final int getFromPage() {
        // The field is read only for a confirmed range choice. Otherwise, or when the text is not
        // a number, the result is 1, so confirmed All pages gives 1 to pageCount.
        if (super.confirmed && rangeGroup.getSelectedCheckbox() == pagesRange) {
            try {
                return(Integer.parseInt(fromPageField.getText()));
            }
            catch (NumberFormatException nfe) {
                return(1);
            }
        }
        else
            return(1);
    }

    public final int getToPage() {
        // Same rule as getFromPage, but the fallback is pageCount.
        if (super.confirmed && rangeGroup.getSelectedCheckbox() == pagesRange) {
            try {
                return(Integer.parseInt(toPageField.getText()));
            }
            catch (NumberFormatException nfe) {
                return(pageCount);
            }
        }
        else
            return(pageCount);
    }

    public final void textValueChanged(TextEvent te) {
        String intStr;

        if (te.getSource() == fromPageField) {
            try {
                intStr = fromPageField.getText();
                // Empty text returns at once, so a field can be cleared while typing without being
                // reset.
                if (intStr == null || intStr.equals(""))
                    return;
                int pageno = Integer.parseInt(intStr);
                // Example with 10 pages: typing 12 or 0 in From resets it to "1". A non-number
                // resets the field without calling checkRange, so rangeInvalid keeps its earlier
                // value.
                if (pageno < 1 || pageno > pageCount)
                    fromPageField.setText("1");
                checkRange();
            }
            catch (NumberFormatException nfe) {
                fromPageField.setText("1");
            }
        }
        else if (te.getSource() == toPageField)
        {
            intStr = toPageField.getText();
            if (intStr == null || intStr.equals(""))
                return;
            try {
                // Example with 10 pages: typing 12 in To resets it to "10".
                int pageno = Integer.parseInt(intStr);
                // The check against the from page uses the field values after any reset to
                // pageCount.
                if (pageno < 1 || pageno > pageCount)
                    toPageField.setText(String.valueOf(pageCount));

                // the flag follows the current field values
                checkRange();
            }
            catch (NumberFormatException nfe) {
                toPageField.setText(String.valueOf(pageCount));
            }
        }
    }

    private void checkRange() {
        try {
            // Example: From 5 and To 3 give true. If either field is empty or not a number, the
            // flag is false.
            rangeInvalid = Integer.parseInt(toPageField.getText())
                    < Integer.parseInt(fromPageField.getText());
        }
        catch (NumberFormatException nfe) {
            rangeInvalid = false;
        }
    }


    /**
     * OK with rangeInvalid set shows the error, withdraws the confirmation and clears the flag.
     * The dialog hides in every case. The callback runs only when AnnotationConfig.standalone is false.
     */
    public final void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == super.okButton) {

            // confirmed is set first and then withdrawn if the range is invalid. Clearing
            // rangeInvalid lets the next OK through unless the fields are changed again.
            super.confirmed = true;
            if(rangeInvalid) {
               if((errorDialog != null))
                   errorDialog.show(messages.getMessage("DIALOG_invalidRangeOfPages",
                                                  "Invalid Range Of Pages."));
                super.confirmed = false;
                rangeInvalid = false;
            }
        }
        else if (ae.getSource() == super.cancelButton)
            super.confirmed = false;
        setVisible(false);
        if(!AnnotationConfig.standalone)
            resultCallback.requestPrint(super.confirmed);
    }



    public final void keyPressed(KeyEvent ke) {
        // Enter anywhere other than Cancel confirms unless rangeInvalid is set. This path leaves
        // rangeInvalid as it is and calls requestPrint whatever AnnotationConfig.standalone holds.
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
            if( ke.getSource() == super.cancelButton)
                super.confirmed = false;
            else {
                super.confirmed = true;
                if(rangeInvalid) {
                  if((errorDialog != null))
                      errorDialog.show(messages.getMessage
                                 ("DIALOG_invalidRangeOfPages","Invalid Range Of Pages."));
                    super.confirmed = false;
                }
            }
            setVisible(false);
            resultCallback.requestPrint(super.confirmed);
        }
        if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                super.confirmed = false;
                setVisible(false);
                resultCallback.requestPrint(false);
            }
    }

    public final void keyReleased(KeyEvent ke) { // not used

    }

    public final void keyTyped(KeyEvent ke) {// not used

    }
}
