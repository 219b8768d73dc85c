/*
 * Drives the viewer applet's toolbar from the test thread as a user would, and checks the applet's
 * getters, the server and script log lines and the screen. Each test gets a freshly opened
 * toolbar.html, shown at page 1, and closes it afterwards. Components are found by type or by name
 * through ViewerPage; selections and key presses are dispatched by hand, since changing a Choice
 * or a text field in code sends no event.
 */
package com.garlevel.applet.ToolbarBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.garlevel.applet.Base.ViewerPage;

import unnamed.AnnotationToolBar;
import unnamed.ZoomDialog;

/** The viewer applet with its toolbar, as the host starts it and a user works it. */
public class ToolBarBaseAppletTest {
    private ViewerPage page;
    private ToolBarBaseApplet applet;

    @Before
    public void open() throws Exception {
        page = ViewerPage.open(getClass(), "toolbar.html");
        applet = (ToolBarBaseApplet) page.applet;
        page.await("JS call: isImageDisplayed(1)");
    }

    @After
    public void close() {
        page.close();
    }

    /** Types into the page field and presses Enter. */
    private void enterPage(String text) throws Exception {
        TextField field = (TextField) page.find(TextField.class);
        field.setText(text);
        // Only the dispatched Enter press carries the typed number to the applet; setText alone
        // sends no event.
        ViewerPage.dispatch(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    }

    private void choose(String item) {
        Choice choice = (Choice) page.find(Choice.class);
        // select sends no ItemEvent, so one is built with the item and dispatched.
        choice.select(item);
        choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    /** Whether the toolbar button takes clicks (its own flag, not the component's). */
    private boolean enabled(String button) throws Exception {
        // getDeclaredField looks only at the button's own class, so the flag must be declared
        // there and not in a superclass; setAccessible lets a private field be read.
        Field enabled = page.find(button).getClass().getDeclaredField("enabled");
        enabled.setAccessible(true);
        return enabled.getBoolean(page.find(button));
    }

    @Test
    public void pagesWithTheButtonsAndThePageField() throws Exception {
        TextField field = (TextField) page.find(TextField.class);
        // The first Label inside the annotation toolbar holds the page count; spaces are removed
        // so "Pages: 6" and "Pages:6" both match.
        Label pages = (Label) ViewerPage.all((Container) page.find(AnnotationToolBar.class), Label.class).get(0);
        assertEquals("Pages:6", pages.getText().replace(" ", ""));
        // On page 1 previous is off, and on page 6, reached with lastPage, next is off.
        assertFalse(enabled("previousPage"));
        page.click("nextPage");
        page.await("server: GET /document?docname=sample.tif&PageNo=2 ");
        page.await("JS call: isImageDisplayed(2)");
        assertEquals("2", field.getText());
        page.click("lastPage");
        page.await("JS call: isImageDisplayed(6)");
        assertFalse(enabled("nextPage"));
        page.click("previousPage");
        page.await("JS call: isImageDisplayed(5)");
        page.click("firstPage");
        page.await("JS call: isImageDisplayed(1)");
        enterPage("4");
        page.await("JS call: isImageDisplayed(4)");
        assertEquals(4, applet.getCurrentPage());
        // 9 is past the last of the 6 pages, so the field returns to 4 and the page stays 4.
        enterPage("9");
        assertEquals("4", field.getText());
        assertEquals(4, applet.getCurrentPage());
    }

    @Test
    public void zoomsWithTheChoiceTheButtonsAndTheCustomDialog() throws Exception {
        Choice choice = (Choice) page.find(Choice.class);
        assertEquals("Fit to Page", choice.getSelectedItem());
        choose("Fit to Width");
        page.await("status: Fit-to-width operation complete.");
        assertEquals(64, applet.getZoom());
        // From Fit to Width the first zoom-in lands on 100%; in again, then out twice, ends the
        // resize at 75%.
        page.click("zoomIn");
        assertEquals("100%", choice.getSelectedItem());
        page.click("zoomIn");
        page.click("zoomOut");
        page.click("zoomOut");
        assertEquals(75, applet.getResizePercentage(), 0);
        page.click("fitToHeight");
        assertEquals("Fit to Height", choice.getSelectedItem());
        choose("Scan Resolution");
        assertEquals(32, applet.getZoom());
        // The selection runs on its own thread so this one can find the custom zoom dialog, fill
        // it and press OK meanwhile; join then waits up to 10 seconds for that thread.
        Thread chooser = new Thread(() -> choose("Custom..."));
        chooser.start();
        ZoomDialog dialog = null;
        // Polls every 100 ms, with no time limit, until a ZoomDialog is found and visible.
        while (dialog == null || !dialog.isVisible()) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                dialog = window instanceof ZoomDialog ? (ZoomDialog) window : dialog;
            }
        }
        TextField value = (TextField) ViewerPage.all(dialog, TextField.class).get(0);
        Button ok = dialog.okButton;
        value.setText("2000");
        // 2000 is above 1600%, so the dialog reports the allowed range; 140 is within it and
        // becomes the resize percentage.
        assertEquals("Enter zoom percentage value between 1% to 1600%", ViewerPage.message(() -> ViewerPage.press(ok)));
        value.setText("140");
        ViewerPage.press(ok);
        chooser.join(10000);
        assertEquals(140, applet.getResizePercentage(), 0);
        assertEquals("Custom...", choice.getSelectedItem());
    }

    /** The darkest grey of the page's left part on the screen. */
    private int darkest() throws Exception {
        BufferedImage screen = page.screen();
        int darkest = 255;
        for (int y = 0; y < screen.getHeight(); y++) {
            // Only the blue byte is read, which for a grey pixel equals its level; the left part
            // is x below 300.
            for (int x = 0; x < 300; x++) {
                darkest = Math.min(darkest, screen.getRGB(x, y) & 255);
            }
        }
        return darkest;
    }

    @Test
    public void transformsAndAdjustsWithTheButtons() throws Exception {
        // Each transformation click is awaited on its server log line before the next, so the
        // actions reach the server in order.
        String transformation = "server: transformation ";
        page.click("rotateRight");
        page.await(transformation + "rotate right");
        page.click("rotateLeft");
        page.await(transformation + "rotate left");
        page.click("flipVertical");
        page.await(transformation + "flip vertically");
        page.click("negate");
        page.await(transformation + "negate");
        page.click("deSkew");
        page.await(transformation + "deskew");
        assertEquals("1,2,6,4,7,0.0", applet.getSaveActions());
        enterPage("6");
        page.await("JS call: isImageDisplayed(6)");
        // Page 6 has a pure black pixel in that area before any adjustment; one brightness step
        // lifts the darkest above 10.
        assertEquals(0, darkest());
        page.click("increaseBrightness");
        page.await("status: Brightness operation complete.");
        assertTrue(darkest() > 10);
        // Seven more presses, eight in all, leave increaseBrightness disabled; one contrast
        // decrease then enables increaseContrast.
        for (int i = 0; i < 7; i++) {
            page.click("increaseBrightness");
        }
        assertFalse(enabled("increaseBrightness"));
        page.click("decreaseContrast");
        page.await("status: Contrast operation complete.");
        assertTrue(enabled("increaseContrast"));
    }
}
