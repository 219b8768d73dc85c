/*
 * Drives the annotation applet end to end through its page. Each test calls start, which writes an
 * HTML page of applet parameters, opens it through AppletHost and waits until the captured
 * standard output shows the page's isImageDisplayed(1) script call. The test then acts as the
 * user: menu commands and toolbar presses run on the event thread, mouse events go to the image
 * canvas, and threads answer the modal dialogs. Assertions read the applet's annotation list and
 * menu states, the captured showDocument and script-call lines, and what the document server
 * stored. The server and the output buffer are shared by all tests; host and applet belong to one
 * test, and closePage closes the host afterwards.
 */
package com.garlevel.applet.AnnotationBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.AppletHost;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Label;
import java.awt.Point;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import com.garlevel.applet.Base.ViewerPage;
import server.DocumentServer;
import unnamed.Annotation;
import unnamed.AnnotationToolBar;
import unnamed.BevelPanel;
import unnamed.ColorSelectionDialog;
import unnamed.DecodeException;
import unnamed.ImageCanvas;
import unnamed.MenuBarPanel2;
import unnamed.OvalAnnotation;
import unnamed.PageViewer;
import unnamed.WrappedText;
import unnamed.ResizableSelectionView;
import unnamed.MessageEvent;

/**
 * The annotation applet as the page loads it: IVApplet started by the stand-in host on the sample
 * TIFF of the stand-in document server, which also keeps the annotations saved per document name.
 */
public class EditableAnnotationAppletTest {

    /**
     * Started once for the class by startServer and stopped by stopServer; every URL the tests
     * build begins with its base().
     */
    private static DocumentServer server;

    /** What the applet prints: the host's showDocument lines and the calls into the page's script. */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * The real standard output, kept so that stopServer can put it back; between the two,
     * everything printed goes into printed.
     */
    private static PrintStream console;

    /**
     * Every applet started stays referenced: its finalize disposes its frame and dialogs through the
     * event thread, which a later page's display may be holding in System.runFinalization.
     */
    private static final List<AppletHost> started = new ArrayList<>();

    /**
     * Host of the latest start; a test that starts a second page closes this one first, because
     * start overwrites it and closePage closes only the last.
     */
    private AppletHost host;

    /**
     * Set by start from the host's applet; every helper that touches the page reads it, so none of
     * them works before start.
     */
    private EditableAnnotationApplet applet;

    @BeforeClass
    public static void startServer() throws Exception {
        // Autoflush on the redirected stream makes each println reach the buffer at once, which is
        // what awaitPrinted polls.
        server = DocumentServer.start(0);
        console = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @AfterClass
    public static void stopServer() {
        // Restored before the server stops, so output after the last test goes to the console
        // again.
        System.setOut(console);
        server.stop();
    }

    @After
    public void closePage() {
        // Stays null when a test fails before AppletHost.start returns, since JUnit makes a new
        // instance for each test.
        if (host != null) {
            host.close();
        }
    }

    /**
     * Starts the applet on page 1 of the sample TIFF with the annotations stored for annotations
     * (a document name), saving to the same place, for user "guest", and with the given parameters.
     */
    private EditableAnnotationApplet start(String annotations, String... parameters) throws Exception {
        // The query's "&amp;" is written inside an HTML attribute, so the page parser turns it
        // back into "&"; stored() opens the same URL directly and uses a plain "&".
        String store = server.base() + "annotations?docname=" + annotations + "&amp;PageNo=1";
        // Name and value pairs in one flat array; loading and saving both go to the store URL
        // unless the caller passes another URL_AnnotCGI.
        String[] page = {"url_ImageFileName", server.base() + "document?docname=sample.tif&amp;PageNo=1",
            "flag_Multipage", "true", "NumberOfPages", "6", "num_VisiblePage", "1", "ResizeOption", "3", "AnnotationDisplay", "true",
            "URL_Annotation", store, "URL_AnnotCGI", store, "CurrentUserName", "guest"};
        // The cast at the end of start only holds if the host's applet is an
        // EditableAnnotationApplet; otherwise the test fails with a ClassCastException.
        StringBuilder html = new StringBuilder("<applet code=\"unnamed.IVApplet\" width=\"900\" height=\"700\">\n");
        // The page's pairs come first and the caller's after them, so a caller's URL_AnnotCGI is
        // written as a second param of the same name; the tests that read stored() under the
        // second name pass only if the later one is used.
        for (String[] list : new String[][] {page, parameters}) {
            // Steps by two, so an odd count of parameters throws ArrayIndexOutOfBoundsException at
            // list[i + 1].
            for (int i = 0; i < list.length; i += 2) {
                html.append("<param name=\"").append(list[i]).append("\" value=\"").append(list[i + 1]).append("\">\n");
            }
        }
        // The page is a real file because AppletHost.start takes a path; it is removed when the
        // JVM exits.
        File file = File.createTempFile("page", ".html");
        file.deleteOnExit();
        Files.write(file.toPath(), html.append("</applet>\n").toString().getBytes(StandardCharsets.UTF_8));
        // Cleared before the page starts; otherwise a second start in one test would find the
        // first page's isImageDisplayed(1) at once and return before the new page was ready.
        printed.reset();
        host = AppletHost.start(file.getPath());
        started.add(host);
        applet = (EditableAnnotationApplet) host.applet;
        // Blocks for up to ten seconds until the page reports its first image shown.
        awaitPrinted("JS call: isImageDisplayed(1)");
        return applet;
    }

    private static void awaitPrinted(String line) throws InterruptedException {
        // At most 200 polls of 50 ms, ten seconds in all; it returns as soon as the text appears
        // anywhere in the output, so a prefix such as "JS call: extractZoneModified(2, " is
        // enough.
        for (int i = 0; i < 200 && !printed().contains(line); i++) {
            Thread.sleep(50);
        }
        // On timeout the whole captured output goes into the failure message.
        assertTrue(line + " in:\n" + printed(), printed().contains(line));
    }

    private static String printed() {
        // Decodes the whole buffer on each call; the buffer only grows until the next start resets
        // it.
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A click on the toolbar's button of that name. */
    private static void press(AnnotationToolBar toolBar, String name) {
        // The toolbar's components list holds raw objects, and each is cast to Component only to
        // compare its name.
        for (Object button : toolBar.components) {
            if (name.equals(((Component) button).getName())) {
                // The button's name also serves as the action command; invokeAndWait returns only
                // after the toolbar's handler has finished.
                onEventThread(() -> toolBar.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, name)));
                return;
            }
        }
        throw new AssertionError("no button " + name);
    }

    private AnnotationToolBar mainToolBar() {
        // The first child of the toolbar panel is the main toolbar, as opposed to the annotation
        // toolbar that the applet holds in its own field.
        return (AnnotationToolBar) applet.m_ToolBarPanel.getComponent(0);
    }

    /** A menu command, chosen on the event thread as the user's are: off it, the page's painting goes on amid it. */
    private void menu(String command) {
        // The command is matched as written, trailing spaces included: the tests' "Solid", "Solid
        // " and "Solid  " pick different tools. A command that opens a modal dialog blocks here
        // until the dialog closes, so such commands go through answer.
        onEventThread(() -> applet.menuItemPressed(new MessageEvent(command, false, true)));
    }

    private static void onEventThread(Runnable action) {
        try {
            // Must not be called on the event thread itself, where invokeAndWait throws an Error;
            // the checked exceptions become an AssertionError so lambdas can call it.
            EventQueue.invokeAndWait(action);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Chooses a menu command that opens a modal dialog, and answers the dialogs as they come: text
     * for the dialog's text field (or null), then the label of the button to press.
     */
    private void menuWithDialogs(String command, String... answers) throws Exception {
        // Answers come in pairs; for example "Delete Group", "archive", "OK", null, "OK" fills the
        // first dialog with archive and presses OK, then presses OK on the message that follows.
        answer(() -> menu(command), answers);
    }

    /**
     * Does what opens modal dialogs, and answers them: the texts for the dialog's editable text
     * fields and areas, parted by "|" (or the item of its choice), or null, then the label of the
     * button to press.
     */
    private void answer(Runnable action, String... answers) throws Exception {
        // The action runs on its own thread because a modal dialog's show blocks its caller until
        // the dialog hides, and this thread must keep going to answer it.
        Thread thread = new Thread(action);
        thread.start();
        // An odd number of answers throws at answers[i + 1].
        for (int i = 0; i < answers.length; i += 2) {
            // Takes the first showing dialog, which is why each round ends by waiting for its
            // dialog to hide.
            Dialog dialog = awaitDialog(Dialog.class);
            // Text fields win over a choice: with any visible text component the answer is split
            // on "|" and fills the editable fields in order, e.g. "Logo|" + a URL sets the first
            // field to Logo and the second to the URL; extra fields keep their text.
            if (answers[i] != null && find(dialog, TextComponent.class, null) != null) {
                // The bar is escaped because split takes a regular expression.
                String[] texts = answers[i].split("\\|");
                int n = 0;
                for (Component field : all(dialog, TextComponent.class)) {
                    if (((TextComponent) field).isEditable() && n < texts.length) {
                        ((TextComponent) field).setText(texts[n++]);
                    }
                }
            } else if (answers[i] != null) {
                ((Choice) find(dialog, Choice.class, null)).select(answers[i]);
            }
            // The label is compared after trimming, so a button labelled " OK " matches "OK".
            Button button = (Button) find(dialog, Button.class, answers[i + 1]);
            // through the event queue: pressed straight away, it can hide the dialog before the
            // dialog's show has begun to wait, which then never ends
            ViewerPage.press(button);
            // the next dialog is not this one while its hiding is under way
            for (int wait = 0; wait < 100 && dialog.isShowing(); wait++) {
                // Up to 100 waits of 50 ms, five seconds, before the next answer looks for a
                // dialog.
                Thread.sleep(50);
            }
        }
        // After five seconds the action thread must have ended, meaning the last dialog closed and
        // the command returned.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    /** The first dialog of that type that shows. */
    private static Dialog awaitDialog(Class<? extends Dialog> type) throws InterruptedException {
        // Polls the application's windows for ten seconds and returns the first showing instance
        // in the order Window.getWindows gives.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return (Dialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** The first component of that class (and label, for a button) under container, or null. */
    private static Component find(Container container, Class<?> type, String label) {
        // Depth first: only visible components can match, but the search still descends into
        // hidden containers.
        for (Component child : container.getComponents()) {
            // A label is only passed with Button.class, so the cast to Button holds whenever the
            // type check has passed.
            if (type.isInstance(child) && child.isVisible()
                    && (label == null || label.equals(((Button) child).getLabel().trim()))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike find, collects every match whether visible or not, in the same depth-first order,
     * which is what lets an index such as get(1) name a particular choice.
     */
    private static List<Component> all(Container container, Class<?> type) {
        List<Component> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** A mouse event on the page view's canvas at a point of the image, as the window system delivers it. */
    private void mouse(int id, int x, int y, int button, int modifiers) throws Exception {
        // Turns image coordinates into canvas coordinates: each is multiplied by the view's scale,
        // rounded and reduced by the scroll position; at scale 0.5 and horizontal scroll 20, image
        // x 300 becomes 150 - 20 = 130.
        Component canvas = find(applet, ImageCanvas.class, null);
        ResizableSelectionView view = (ResizableSelectionView) find(applet, ResizableSelectionView.class, null);
        // getScrollPosition is private to PageViewer, so it is reached by reflection; invoking it
        // on view only works because view is a PageViewer.
        Method scroll = PageViewer.class.getDeclaredMethod("getScrollPosition");
        scroll.setAccessible(true);
        Point at = (Point) scroll.invoke(view);
        // The popup-trigger flag is set only for a press of the right button, which is what makes
        // properties() open the edit popup.
        MouseEvent event = new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, (int) Math.round(x * view.getHorizontalScale()) - at.x,
            (int) Math.round(y * view.getVerticalScale()) - at.y, 1, id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3, button);
        // dispatchEvent on the event thread delivers the event to the canvas's listeners before
        // invokeAndWait returns.
        EventQueue.invokeAndWait(() -> canvas.dispatchEvent(event));
    }

    /** The left button pressed at one point of the image, dragged to another and released there. */
    private void drag(int x1, int y1, int x2, int y2) {
        // Press, two drags and release; the middle point lies 10 pixels below the start, so a
        // freehand tool records three points, which the saved "NoOfPoints=3" checks.
        try {
            mouse(MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
            mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, y1 + 10, 0, InputEvent.BUTTON1_DOWN_MASK);
            mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0, InputEvent.BUTTON1_DOWN_MASK);
            mouse(MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1, 0);
        } catch (Exception e) {
            // Checked exceptions are wrapped so drag can run inside the Runnable given to answer.
            throw new RuntimeException(e);
        }
    }

    private void click(int x, int y) throws Exception {
        // Press and release at one point with no drag between them, which the tests treat as a
        // pick rather than a draw.
        mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, 0);
    }

    /** The text tool's drag, the text typed into the free-text area that it opens, and the area left. */
    private void typeText(String text, int x1, int y1, int x2, int y2) throws Exception {
        // The text tool is chosen first; the drag then opens the free-text area that the next line
        // finds as the first visible TextArea under the applet.
        menu("Insert Text");
        drag(x1, y1, x2, y2);
        TextArea area = (TextArea) find(applet, TextArea.class, null);
        area.setText(text);
        // straight to the area's listeners: the focus manager drops or moves a focus event for a
        // component that doesn't hold the focus, and whether it does depends on the window manager
        EventQueue.invokeAndWait(() -> {
            // Every focus listener of the area gets the loss, after which the applet is expected
            // to hide the area, as the next assertion checks.
            for (FocusListener listener : area.getFocusListeners()) {
                listener.focusLost(new FocusEvent(area, FocusEvent.FOCUS_LOST));
            }
        });
        assertFalse(area.isVisible());
    }

    /** A right click on the annotation at that point, then "Properties" from its popup, chosen in a thread that is returned. */
    private Thread properties(int x, int y) throws Exception {
        // The right press both picks the annotation under the point and brings up the edit popup;
        // item 6 of that popup is its Properties entry.
        mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK);
        MenuItem item = popup().getItem(6);
        // Run on a separate thread because the Properties dialog is modal and the action would not
        // return until the dialog closes; the item is the event's source, with id 0 and an empty
        // command.
        Thread thread = new Thread(() -> onEventThread(() -> applet.m_AnnotationController.actionPerformed(new ActionEvent(item, 0, ""))));
        thread.start();
        return thread;
    }

    private PopupMenu popup() throws Exception {
        // The popup is a private field of the applet, read by reflection.
        Field field = EditableAnnotationApplet.class.getDeclaredField("m_EditPropertiesMenu");
        field.setAccessible(true);
        return (PopupMenu) field.get(applet);
    }

    /** The OK button of the dialog pressed, and the thread that showed it ended. */
    private static void ok(Dialog dialog, Thread thread) throws InterruptedException {
        // Pressed through ViewerPage.press for the same reason as in answer, then the thread that
        // showed the dialog gets five seconds to end.
        Button ok = (Button) find(dialog, Button.class, "OK");
        ViewerPage.press(ok);
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    /** The guest's visible annotations: kind and corners. */
    private String drawn() {
        // Each listed annotation adds two tokens, e.g. "OvalAnnotation 150,250,450,500 ", so the
        // tests count them with split(" ").length / 2 and keep only the kinds with
        // replaceAll("[-0-9,]+ ", ""); selected ones and other users' are left out.
        StringBuilder list = new StringBuilder();
        for (Object annotation : applet.annotations.getAllAnnotations()) {
            Annotation a = (Annotation) annotation;
            if (!a.selected && "guest".equals(a.comment)) {
                list.append(a.getClass().getSimpleName()).append(' ').append(a.x1).append(',').append(a.y1).append(',')
                    .append(a.x2).append(',').append(a.y2).append(' ');
            }
        }
        return list.toString();
    }

    private boolean enabled(String item) throws Exception {
        // The menu bar's items are a private Vector read by reflection; the first item whose label
        // equals the text exactly gives the answer.
        Field items = MenuBarPanel2.class.getDeclaredField("menuItems");
        items.setAccessible(true);
        for (Object menuItem : (Vector<?>) items.get(applet.m_MenuBarBean)) {
            if (((MenuItem) menuItem).getLabel().equals(item)) {
                return ((MenuItem) menuItem).isEnabled();
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private static void assertNear(int expected, int actual) {
        // Allows two image pixels either way, for coordinates that pass through the view's scale
        // and rounding.
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= 2);
    }

    private static String annotationsUrl(String annotations) {
        // In the same escaped form as start's, because it is passed as a page parameter.
        return server.base() + "annotations?docname=" + annotations + "&amp;PageNo=1";
    }

    private static String stored(String annotations) throws Exception {
        // Opened directly, so the query takes a plain "&".
        try (InputStream in = new URL(server.base() + "annotations?docname=" + annotations + "&PageNo=1").openStream()) {
            // ISO-8859-1 maps each byte to one char, so a binary store can be checked byte by
            // byte, as the "\0\0\0\0\1\0\0\0" prefix is.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The user's press, drags and release on the page view, at points x, y, x, y... of its canvas. */
    private void mouse(int... points) throws Exception {
        // Unlike the other mouse, the points are canvas coordinates, with no scale or scroll
        // applied; all events go in one event-thread task so nothing else runs between them.
        Component canvas = find(applet, ImageCanvas.class, null);
        // With a single point, press and release land on the same spot, which the stamp test uses
        // to place a stamp with one press.
        int last = points.length - 2;
        EventQueue.invokeAndWait(() -> {
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, points[0], points[1], 1, false, MouseEvent.BUTTON1));
            for (int i = 2; i < points.length; i += 2) {
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, points[i], points[i + 1], 0, false, MouseEvent.NOBUTTON));
            }
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, points[last], points[last + 1], 1, false, MouseEvent.BUTTON1));
        });
    }

    /** The page view's pixels per image pixel. */
    private double scale() {
        // Only the horizontal scale is read; the tests take it for both axes.
        return ((ResizableSelectionView) find(applet, ResizableSelectionView.class, null)).getHorizontalScale();
    }

    /** The image pixel under a pixel of the unscrolled page view. */
    private int image(int view) {
        // Rounds half up for non-negative values: at scale 0.4, view pixel 40 gives image pixel
        // 100.
        return (int) (view / scale() + 0.5);
    }

    /** The first numbers of the text are the image pixels under the view's points x, y..., give or take the view's margin. */
    private void assertNear(String numbers, int... view) {
        // Splits on commas and spaces, so "98,152,300,200 image 1" yields numbers first; only the
        // first view.length of them are compared, within three pixels.
        String[] image = numbers.split("[, ]");
        for (int i = 0; i < view.length; i++) {
            assertTrue(numbers, Math.abs(Integer.parseInt(image[i]) - image(view[i])) <= 3);
        }
    }

    /** The guest's stamps on the page, in order: corners, then text and font, or the image's number. */
    private String stamps() {
        // A TreeSet sorts the lines as text, so "100,..." comes before "450,...", but a stamp at
        // 1000 would sort before one at 200; identical lines collapse into one.
        TreeSet<String> stamps = new TreeSet<>();
        for (Object annotation : applet.annotations.getAllAnnotations()) {
            if (annotation instanceof WrappedText && "guest".equals(((WrappedText) annotation).comment)) {
                WrappedText stamp = (WrappedText) annotation;
                // The colour is printed in hex from its int, so an opaque blue shows as the eight
                // digits ff0000ff.
                stamps.add(stamp.x1 + "," + stamp.y1 + "," + stamp.x2 + "," + stamp.y2 + (stamp.useImage ? " image " + stamp.scale
                    : " " + stamp.singleLineText + " " + stamp.fontFamily + " " + stamp.fontWeight + " " + stamp.fontStyle + " "
                    + stamp.baseFontSize + " " + stamp.underline + " " + Integer.toHexString(stamp.color)));
            }
        }
        return String.join("\n", stamps);
    }

    /** The pixels of the guest's image stamp. */
    private int[] imageStamp() throws InterruptedException {
        for (Object annotation : applet.annotations.getAllAnnotations()) {
            if (annotation instanceof WrappedText && ((WrappedText) annotation).useImage && "guest".equals(((WrappedText) annotation).comment)) {
                // Width and height -1 grab the whole image, and true asks for default RGB pixels;
                // grabPixels blocks until they are in.
                PixelGrabber grabber = new PixelGrabber(((WrappedText) annotation).alternateImage, 0, 0, -1, -1, true);
                grabber.grabPixels();
                return (int[]) grabber.getPixels();
            }
        }
        throw new AssertionError("no image stamp");
    }

    @Test
    public void startsWithMenusToolbarsAndThePagesAnnotationsWhichFollowThePage() throws Exception {
        // The sample document's store holds seven annotations for page 1 and none for page 2, so
        // the count follows each page change.
        start("sample.tif");
        StringBuilder menus = new StringBuilder();
        for (Component label : ((Container) applet.m_MenuBarBean.getComponent(0)).getComponents()) {
            menus.append(((Label) label).getText()).append(' ');
        }
        assertEquals("File Edit View Transform Annotate ", menus.toString());
        assertTrue(applet.m_ToolBarPanel.getComponent(0).isShowing());
        assertTrue(applet.m_AnnotationToolBar.isShowing());
        assertEquals(19, applet.m_AnnotationToolBar.components.size());
        assertEquals(7, applet.annotations.getAllAnnotations().size());
        assertEquals(1, applet.showPage(2));
        assertEquals(0, applet.annotations.getAllAnnotations().size());
        assertEquals(1, applet.showPage(1));
        assertEquals(7, applet.annotations.getAllAnnotations().size());
    }
    @Test
    public void editingCreatesTheUsersGroupAndGroupsAreAddedSelectedAndDeleted() throws Exception {
        start("sample.tif");
        // Entering edit mode makes the user's own name the selected group and stops the view from
        // passing events through.
        press(mainToolBar(), "enableAnnotationDrawing");
        assertTrue(applet.isEditAnnotationMode);
        assertEquals("guest", applet.annotations.getSelectedGroupName());
        assertFalse(((ResizableSelectionView) find(applet, ResizableSelectionView.class, null)).isPassThrough());
        menuWithDialogs("New Group", "team", "OK");
        assertEquals("team", applet.annotations.getSelectedGroupName());
        // A group is chosen by a menu command named after it.
        menu("reviewer");
        assertEquals("reviewer", applet.annotations.getSelectedGroupName());
        // archive is view only: the deletion is refused with a message
        menuWithDialogs("Delete Group", "archive", "OK", null, "OK");
        // The refused deletion leaves archive with its view-only rights.
        assertEquals("V", applet.annotations.getGroupRights("archive"));
        menuWithDialogs("Delete Group", "team", "OK", null, "OK");
        assertNull(applet.annotations.getGroupRights("team"));
        // Leaving a page with changes asks the page's script whether they were modified.
        applet.showPage(2);
        awaitPrinted("JS call: isAnnotationsModified(1)");
    }

    @Test
    public void annotationsAreHiddenOnEveryPageAndShownWithUserNames() throws Exception {
        start("sample.tif", "ShowUsernamesWithAllAnnotation", "true");
        // The command toggles the display; it stays off on the next page until chosen again.
        menu("Display Annotation");
        assertFalse(applet.annotations.drawAnnotations);
        applet.showPage(2);
        assertFalse(applet.annotations.drawAnnotations);
        menu("Display Annotation");
        assertTrue(applet.annotations.drawAnnotations);
        press(mainToolBar(), "showUsernameWithAnnotation");
        assertTrue(applet.annotations.drawLabels);
        applet.showUsernamesWithAnnotations(false);
        assertFalse(applet.annotations.drawLabels);
    }

    @Test
    public void savePostsThePagesAnnotationsAndTellsThePage() throws Exception {
        // Loads from sample.tif but saves to saved.tif, so the post can be read back separately.
        start("sample.tif", "URL_AnnotCGI", annotationsUrl("saved.tif"));
        menu("Enable Annotation");
        menu("Select All");
        menu("Delete");
        // Deleting everything marks the annotations modified until saveAnnotations succeeds.
        assertTrue(applet.annotationModified());
        assertEquals(1, applet.saveAnnotations());
        awaitPrinted("JS call: isImageAnnotationSaved(1)");
        assertFalse(applet.annotationModified());
        String saved = stored("saved.tif");
        // Even with every annotation deleted, the saved text still opens with a header of one
        // group named archive.
        assertTrue(saved, saved.startsWith("[AnnotationGroupHeader]\nTotalGroups=1\n\n[Group1]\nName=archive\n"));
    }

    @Test
    public void annotationsSavedInTheBinaryFormatLoadBack() throws Exception {
        // Saving goes to wang.tif in the binary format chosen by the last parameter.
        start("sample.tif", "URL_AnnotCGI", annotationsUrl("wang.tif"), "SaveWangAnnotation", "true");
        // an ellipse has no record, and the line drawn after it is read back whole
        press(applet.m_AnnotationToolBar, "hollowEllipse");
        drag(100, 600, 200, 700);
        menu("Solid");
        drag(300, 600, 400, 650);
        applet.saveAnnotations();
        // The binary store starts with these eight bytes, compared through the ISO-8859-1 decoding
        // of stored.
        assertTrue(stored("wang.tif").startsWith("\0\0\0\0\1\0\0\0"));
        host.close();
        // Reloaded from the binary store with the matching load parameter.
        start("wang.tif", "WangAnnotations", "true");
        StringBuilder loaded = new StringBuilder();
        for (Object annotation : applet.annotations.getAllAnnotations()) {
            Annotation a = (Annotation) annotation;
            loaded.append(a.getClass().getSimpleName()).append(' ').append(a.x1).append(',').append(a.y1).append(' ');
        }
        // The existing annotations keep exact positions while the drawn line's are left free with
        // \d+.
        assertTrue(loaded.toString(), loaded.toString().matches("TextRegion 50,50 TextRegion 70,390 FadedBox 75,90 ArrowLine 80,345 "
            + "WrappedText 80,830 WrappedText 300,700 WrappedText 560,600 ArrowLine \\d+,\\d+ "));
    }

    @Test
    public void eachToolDrawsItsAnnotationByPressDragAndReleaseWhichIsSavedAndLoadedBack() throws Exception {
        start("sample.tif", "URL_AnnotCGI", annotationsUrl("drawn.tif"));
        // Trailing spaces are part of the commands: the assertion below shows "Hollow " and "Solid
        // " drawing TextRegions and "Highlight" a FadedBox.
        String[] tools = {"Solid", "Dotted", "LeadArrow", "TrailArrow", "DoubleArrow", "Hollow ", "Solid ", "Highlight"};
        for (int i = 0; i < tools.length; i++) {
            menu(tools[i]);
            // Each drag starts 80 image pixels right of the last, from x 100 up to 660, so the
            // annotations do not overlap.
            drag(100 + 80 * i, 250, 160 + 80 * i, 300);
        }
        press(applet.m_AnnotationToolBar, "hollowEllipse");
        drag(100, 600, 200, 700);
        press(applet.m_AnnotationToolBar, "wipeOut");
        drag(250, 600, 350, 650);
        // The expected kinds show operation 9 drawing a RectangleAnnotation and 17 a Polyline.
        applet.setAnnotationOperation(9);
        drag(400, 600, 500, 700);
        applet.setAnnotationOperation(17);
        drag(550, 600, 650, 700);
        String drawn = drawn();
        assertEquals("ArrowLine ArrowLine ArrowLine ArrowLine ArrowLine TextRegion TextRegion FadedBox OvalAnnotation RectangleAnnotation "
            + "OvalAnnotation Polyline ", drawn.replaceAll("[-0-9,]+ ", ""));
        // The last drawn annotation starts near the last drag's x of 550.
        assertNear(550, ((Annotation) applet.annotations.getAllAnnotations().lastElement()).x1);
        assertEquals(1, applet.saveAnnotations());
        String saved = stored("drawn.tif");
        // Section names in the saved text, numbered per user and kind; NoOfPoints=3 comes from
        // drag's three points.
        for (String section : new String[] {"[guestLine5]", "Style=4", "[guestRectangle2]", "FillColor=255",
            "[guestEllipse2]", "[guestHighlight1]", "[guestWipeOut1]", "[guestFreehand1]", "NoOfPoints=3"}) {
            assertTrue(section + " in " + saved, saved.contains(section));
        }
        host.close();
        // Loading drawn.tif as the page's annotations must give back the same kinds and corners.
        start("drawn.tif");
        assertEquals(drawn, drawn());
    }

    @Test
    public void textNotesHyperlinksAndSignaturesTakeTheirDialogsLoadBackAndALinkIsFollowedInViewMode() throws Exception {
        // The password-stamp URL is where the signature's picture comes from.
        start("sample.tif", "URL_AnnotCGI", annotationsUrl("texts.tif"), "HyperlinkAnnotation", "true",
            "URL_passwordStamp", server.base() + "samples/logo.gif");
        // Two lines typed into the free text come back as Line1, Line2 and LinesOfText=2.
        typeText("first line\nsecond line", 100, 250, 400, 320);
        answer(() -> {
            menu("Sticky Note");
            drag(100, 600, 300, 700);
        }, "to do", "OK");
        answer(() -> {
            menu("Attach Note");
            drag(400, 600, 430, 640);
        }, "read me", "OK");
        answer(() -> {
            menu("Hyperlink");
            drag(500, 250, 650, 280);
        }, "Logo|" + server.base() + "samples/logo.gif", "OK");
        // the signature is the password stamp that the server gives for the user and the password asked
        answer(() -> {
            menu("Signature");
            drag(700, 600, 800, 650);
        }, "secret", "OK");
        // The signature, still selected, carries the stamp image in its alternate image.
        assertNotNull(((WrappedText) applet.m_AnnotationController.selectedAnnotation).alternateImage);
        String drawn = drawn();
        assertEquals("WrappedText WrappedText WrappedText TextBox WrappedText ", drawn.replaceAll("[-0-9,]+ ", ""));
        applet.saveAnnotations();
        String saved = stored("texts.tif");
        for (String section : new String[] {"[guestFreetext1]", "Line1=first line\nLine2=second line\nLinesOfText=2",
            "[guestStickyNote1]", "Line1=to do", "[guestNote1]", "Line1=read me", "HyperlinkName=Logo"}) {
            assertTrue(section + " in " + saved, saved.contains(section));
        }
        host.close();
        start("texts.tif", "HyperlinkAnnotation", "true");
        // The saved text is the failure message, so a mismatch shows what was stored.
        assertEquals(saved, drawn, drawn());
        // A click at 520,265 lies inside the hyperlink drawn from 500,250 to 650,280; with the
        // view-mode page it opens the link in the Hyperlink target.
        mouse(MouseEvent.MOUSE_CLICKED, 520, 265, MouseEvent.BUTTON1, 0);
        awaitPrinted("showDocument: " + server.base() + "samples/logo.gif target=Hyperlink");
    }

    @Test
    public void anEmptyTextACancelledDialogOrAClickWithAToolAddsNothing() throws Exception {
        start("sample.tif");
        // An empty text leaves nothing once the area loses focus.
        typeText("", 100, 250, 400, 320);
        answer(() -> {
            menu("Sticky Note");
            drag(100, 600, 300, 700);
        }, "to do", "Cancel");
        answer(() -> {
            menu("Hyperlink");
            drag(500, 250, 650, 280);
        }, null, "Cancel");
        menu("Hollow ");
        // A click with a drawing tool draws nothing, and nothing is added to the undo history.
        click(600, 600);
        assertEquals("", drawn());
        assertFalse(enabled("Undo"));
    }

    @Test
    public void theSelectionIsMovedResizedCutPastedDeletedAndEveryStepUndoneAndRedone() throws Exception {
        start("sample.tif");
        menu("Hollow ");
        drag(100, 250, 300, 400);
        Annotation drawn = applet.m_AnnotationController.selectedAnnotation;
        // Right after drawing, Undo and Cut are on, while Redo and Paste stay off until something
        // is undone or cut.
        assertTrue(enabled("Undo") && !enabled("Redo") && enabled("Cut") && !enabled("Paste"));
        // the bottom right handle, then the body
        drag(300, 400, 400, 450);
        drag(100, 300, 150, 350);
        Annotation moved = applet.m_AnnotationController.selectedAnnotation;
        // Worked through: the handle drag moves the corner from 300,400 to 400,450, then the body
        // drag adds 50 to each, giving x1 150, x2 450 and y2 500.
        assertNear(150, moved.x1);
        assertNear(450, moved.x2);
        assertNear(500, moved.y2);
        // One undo leaves more to undo and something to redo.
        menu("Undo");
        assertTrue(enabled("Undo") && enabled("Redo"));
        menu("Undo All");
        assertEquals("", drawn());
        assertTrue(!enabled("Undo") && enabled("Redo"));
        menu("Redo All");
        // After Redo All the annotation is back with the moved corners, which start the second
        // token of drawn().
        assertEquals(moved.x1 + "," + moved.y1, drawn().split(" ")[1].substring(0, (moved.x1 + "," + moved.y1).length()));
        // a click with the tool picks the annotation under the mouse, which the clipboard takes
        click(moved.x1, 400);
        menu("Cut");
        assertEquals("", drawn());
        assertTrue(enabled("Paste"));
        // Two pastes make two annotations, four tokens in drawn().
        menu("Paste");
        menu("Paste");
        assertEquals(2, drawn().split(" ").length / 2);
        menu("Delete");
        menu("Select All");
        // Select All after the deletion leaves seven annotations counted.
        assertEquals(7, applet.annotations.annotationCount);
        menu("Undo");
        // The undo brings back both pasted annotations, and the first one drawn is selected again.
        assertEquals(2, drawn().split(" ").length / 2);
        assertTrue(drawn.selected);
        // the view only group's rectangle is not picked, and nothing is drawn in that group
        click(50, 100);
        // A click on the view-only group's rectangle leaves nothing selected.
        assertNull(applet.m_AnnotationController.selectedAnnotation);
        menu("archive");
        drag(100, 700, 200, 800);
        // Still two annotations: the drag in the archive group drew nothing.
        assertEquals(2, drawn().split(" ").length / 2);
    }

    @Test
    public void thePopupOpensThePropertiesDialogWhichChangesTheAnnotationAndTheToolsDefaults() throws Exception {
        start("sample.tif");
        // With two trailing spaces the command draws an ellipse, cast to OvalAnnotation below.
        menu("Solid  ");
        drag(100, 250, 300, 400);
        // The right press lands at 200,325, the middle of the ellipse drawn from 100,250 to
        // 300,400.
        Thread thread = properties(200, 325);
        PopupMenu popup = popup();
        assertTrue(popup.getItem(0).isEnabled() && !popup.getItem(2).isEnabled() && !popup.getItem(5).isEnabled());
        // Kept to check that undoing the change restores this object's state.
        Annotation ellipse = applet.m_AnnotationController.owner;
        Dialog dialog = awaitDialog(Dialog.class);
        ((Choice) find(dialog, Choice.class, null)).select("5");
        ((Checkbox) find(dialog, Checkbox.class, null)).setState(true);
        Button colour = (Button) find(dialog, Button.class, "ForeColor");
        // The colour picker is modal too, so its button is pressed from another thread.
        Thread picker = new Thread(() -> onEventThread(() -> colour.dispatchEvent(new ActionEvent(colour, ActionEvent.ACTION_PERFORMED, ""))));
        picker.start();
        Dialog colours = awaitDialog(ColorSelectionDialog.class);
        for (Component swatch : all(colours, BevelPanel.class)) {
            // The swatch with colour 0,0,170 is clicked, which gives the 0xAA checked below.
            if (swatch.getBackground().equals(new Color(0, 0, 170))) {
                swatch.dispatchEvent(new MouseEvent(swatch, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
            }
        }
        ok(colours, picker);
        ok(dialog, thread);
        OvalAnnotation changed = (OvalAnnotation) applet.m_AnnotationController.selectedAnnotation;
        assertEquals(5, changed.lineWidth);
        // The alpha byte is masked off, leaving 0x0000AA.
        assertEquals(0xAA, changed.color & 0xFFFFFF);
        assertTrue(ellipse.selected);
        menu("Undo");
        // Undo sets the original ellipse back to unselected.
        assertFalse(ellipse.selected);
        drag(400, 250, 500, 300);
        // The next ellipse takes line width 5 as the tool's new default.
        assertEquals(5, ((OvalAnnotation) applet.m_AnnotationController.selectedAnnotation).lineWidth);
        // a text's font: bold, the second of the font styles
        typeText("bold", 100, 500, 400, 560);
        thread = properties(200, 530);
        dialog = awaitDialog(Dialog.class);
        // The second choice of the dialog, the font style.
        Choice style = (Choice) all(dialog, Choice.class).get(1);
        style.select(1);
        // Choice.select does not fire item events, so the change is sent to the dialog's listeners
        // by hand.
        style.dispatchEvent(new ItemEvent(style, ItemEvent.ITEM_STATE_CHANGED, style.getSelectedItem(), ItemEvent.SELECTED));
        ok(dialog, thread);
        // Weight 700 is bold.
        assertEquals(700, ((WrappedText) applet.m_AnnotationController.selectedAnnotation).fontWeight);
    }

    @Test
    public void textStampsFromTheScriptAreTheCataloguesOrGivenAndMustFitTheImage() throws Exception {
        start("sample.tif", "URL_StampINIPath", server.base() + "samples/stamps/stamps.ini");
        // The expected corners are 100 times the position arguments: 1, 3 give 100,300 and 4.5, 3
        // give 450,300.
        assertEquals(1, applet.showTextStamp(1, 1f, 3f, true, true, true));
        assertEquals(1, applet.showDynamicTextStamp("HELLO", 4.5f, 3f, "serif", 1, 24, 0, 0, false, true, true, true));
        String[] stamps = stamps().split("\n");
        assertTrue(stamps[0], stamps[0].matches("100,300,\\d+,\\d+ CONFIDENTIAL Serif 700 1 20 1 ff0000ff"));
        assertTrue(stamps[1], stamps[1].matches("450,300,\\d+,\\d+ HELLO serif 700 0 24 0 ff000000"));
        assertEquals("Improper index of stamp", ViewerPage.message(() -> applet.showTextStamp(2, 1f, 1f, true, true, true)));
        // At x 8 the stamp would run past the image's edge, so it is refused with a message.
        assertEquals("Text Stamp Bigger Than Image", ViewerPage.message(() -> applet.showDynamicTextStamp("HELLO", 8f, 1f, "Serif", 0, 24, 0, 0, false, true, true, true)));
        try {
            // A font family outside those accepted throws a DecodeException with its code instead
            // of a message.
            applet.showDynamicTextStamp("HELLO", 1f, 1f, "Arial", 0, 24, 0, 0, false, true, true, true);
            throw new AssertionError("Arial taken");
        } catch (DecodeException e) {
            assertEquals(-7083, e.getCode());
        }
        // The refused calls added nothing: only the first two stamps remain.
        assertEquals(2, stamps().split("\n").length);
    }

    @Test
    public void imageStampsFromTheScriptAreTheCataloguesOrWithoutOneGivenByTheirUrl() throws Exception {
        // the finished fetch thread of each stamp image is let end, never stopped
        List<Throwable> stopped = new Vector<>();
        // Catches what ends any thread named ImageStampThread, so the check at the end can show
        // that none was stopped.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (thread.getName().equals("ImageStampThread")) {
                stopped.add(e);
            }
        });
        start("sample.tif", "URL_StampINIPath", server.base() + "samples/stamps/stamps.ini");
        // The catalogue's image stamp at 4, 1 lands at 400,100 and the one named "approved" at
        // 100,500; stamps() sorts the latter first.
        assertEquals(1, applet.showImageStamp(0, 4f, 1f));
        assertEquals(1, applet.showDynamicImageStamp("approved", 1f, 5f));
        assertEquals("Improper index of stamp", ViewerPage.message(() -> applet.showImageStamp(1, 1f, 1f)));
        assertTrue(stamps(), stamps().matches("100,500,\\d+,\\d+ image 1\n400,100,\\d+,\\d+ image 1"));
        host.close();
        start("sample.tif");
        // Without URL_StampINIPath the catalogue is missing, and a catalogue stamp gets this
        // message.
        assertEquals("Stamp Ini File not found on server", ViewerPage.message(() -> applet.showTextStamp(0, 1f, 1f, true, true, true)));
        // A full URL is taken as the stamp's image with no catalogue.
        assertEquals(1, applet.showDynamicImageStamp(server.base() + "samples/stamps/approved.bmp", 2f, 2f));
        assertTrue(stamps(), stamps().matches("200,200,\\d+,\\d+ image 0"));
        // a GIF stamp (160 x 100) is as large as its own image, not the BMP's (220 x 70)
        assertEquals(1, applet.showDynamicImageStamp(server.base() + "samples/logo.gif", 5f, 2f));
        // Eight numbers: the BMP stamp at 200,200 sorts first, so its corners are placed[0..3] and
        // the GIF's placed[4..7].
        String[] placed = stamps().replaceAll(" image 0", "").split("[,\n]");
        int bmpWidth = Integer.parseInt(placed[2]) - 200;
        int bmpHeight = Integer.parseInt(placed[3]) - 200;
        assertEquals(bmpWidth * 160 / 220.0, Integer.parseInt(placed[6]) - Integer.parseInt(placed[4]), 2);
        assertEquals(bmpHeight * 100 / 70.0, Integer.parseInt(placed[7]) - Integer.parseInt(placed[5]), 2);
        // a truncated GIF does not load, and nothing is placed (twenty times, as a stop could only
        // land while the fetch thread is ending)
        File truncated = File.createTempFile("stamp", ".gif");
        truncated.deleteOnExit();
        // Read from a path relative to the working directory, so the tests must run from the
        // project root.
        byte[] gif = Files.readAllBytes(new File("stubs/samples/logo.gif").toPath());
        // A quarter of the file's bytes, which cuts the image short.
        Files.write(truncated.toPath(), Arrays.copyOf(gif, gif.length / 4));
        String before = stamps();
        for (int i = 0; i < 20; i++) {
            applet.showDynamicImageStamp(truncated.toURI().toString(), 1f, 1f);
            assertEquals(before, stamps());
        }
        // The default handler is cleared before the check so it does not outlive this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", stopped.toString());
    }

    @Test
    public void theStampToolsPlaceTheChosenStampWhereTheUserPressesAndItLoadsBackSaved() throws Exception {
        start("sample.tif", "URL_StampINIPath", server.base() + "samples/stamps/stamps.ini", "URL_AnnotCGI", annotationsUrl("stamped.tif"),
            "ImageStampBiggerThanImageMessage", "Stamp too large");
        menuWithDialogs("Text Stamp", "Received", "OK");
        // The one-point press places the chosen text stamp at canvas point 40,60.
        mouse(40, 60);
        menuWithDialogs("Select Image Stamp", "Approved", "OK");
        mouse(200, 300);
        String[] stamps = stamps().split("\n");
        assertTrue(stamps[0], stamps[0].endsWith(" image 1"));
        // Checked in image pixels near the view point 200,300 where the press was.
        assertNear(stamps[0], 200, 300);
        assertTrue(stamps[1], stamps[1].matches("\\d+,\\d+,\\d+,\\d+ RECEIVED SansSerif 700 0 24 0 ffff0000"));
        assertNear(stamps[1], 40, 60);
        // The view point over image x 800 leaves no room for the stamp, so the configured message
        // comes up and nothing is placed.
        assertEquals("Stamp too large", ViewerPage.message(() -> mouse((int) (800 * scale()), 300)));
        assertEquals(2, stamps().split("\n").length);
        assertEquals(1, applet.saveAnnotations());
        String placed = stamps();
        // The stamp's pixels are kept to compare with the copy loaded from the server's stamp
        // file.
        int[] approved = imageStamp();
        host.close();
        // with the same picture, from the server's image stamp file
        start("stamped.tif", "URL_ImageStampFile", server.base() + "samples/stamps/stamps.tif?PageNo=1");
        // Same corners and same pixels after the reload.
        assertEquals(placed, stamps());
        assertArrayEquals(approved, imageStamp());
    }

    @Test
    public void zonesFromTheScriptAreReportedSelectedCroppedToTheServerAndDeleted() throws Exception {
        start("sample.tif");
        // The returned dimensions are written with commas; the script call gets them with ", "
        // between numbers.
        assertEquals(1, applet.drawExtractZone(1, 100, 100, 300, 200, 2, 1, false));
        String zone = applet.getLastDrawnZoneDim();
        awaitPrinted("JS call: extractZoneModified(1, " + zone.replace(",", ", ") + ", false, 1)");
        assertEquals(1, applet.drawExtractZone(2, 400, 500, 600, 650, 0, 1, true));
        awaitPrinted("JS call: extractZoneModified(2, ");
        // 200,150 lies inside the first zone, from 100,100 to 300,200, so that zone becomes the
        // cropped one.
        applet.selectZone(200, 150);
        assertEquals(zone, applet.getCroppedImageDim());
        String reply = applet.getCroppedImage(server.base() + "zone");
        assertTrue(reply, reply.startsWith("Stored samples/zones/zone"));
        // The reply starts with "Stored " (seven characters) and the stored path runs up to the
        // first comma.
        BufferedImage cropped = ImageIO.read(new URL(server.base() + reply.substring(7, reply.indexOf(','))));
        BufferedImage page = ImageIO.read(new URL(server.base() + "document?docname=sample.tif&PageNo=1"));
        String[] corners = zone.split(",");
        int x = Integer.parseInt(corners[0]);
        int y = Integer.parseInt(corners[1]);
        // Corners are inclusive: a zone from x 100 to 300 crops 201 pixels wide.
        assertEquals(Integer.parseInt(corners[2]) - x + 1, cropped.getWidth());
        assertEquals(Integer.parseInt(corners[3]) - y + 1, cropped.getHeight());
        // Pixel i is column i % width and row i / width, compared with the page pixel offset by
        // the zone's corner.
        for (int i = 0; i < cropped.getWidth() * cropped.getHeight(); i++) {
            assertEquals(page.getRGB(x + i % cropped.getWidth(), y + i / cropped.getWidth()), cropped.getRGB(i % cropped.getWidth(), i / cropped.getWidth()));
        }
        // Deleting zone 2 returns 2, deleting it again returns 0, and the last drawn zone still
        // reports zone 1.
        assertEquals(2, applet.deleteExtractZone(2));
        assertEquals(0, applet.deleteExtractZone(2));
        assertEquals(zone, applet.getLastDrawnZoneDim());
    }

    @Test
    public void theUserDrawsAZoneWithTheDynamicZoneButtonAndThePageSavesIt() throws Exception {
        start("sample.tif");
        press(mainToolBar(), "dynamicZone");
        // Esc while the zone is being drawn abandons it
        mouse(MouseEvent.MOUSE_PRESSED, 300, 300, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, 400, 400, 0, InputEvent.BUTTON1_DOWN_MASK);
        Component canvas = find(applet, ImageCanvas.class, null);
        // Dispatched while the button is held, before the release.
        ViewerPage.dispatch(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        mouse(MouseEvent.MOUSE_RELEASED, 400, 400, MouseEvent.BUTTON1, 0);
        // The abandoned zone was never reported to the page's script.
        assertFalse(printed().contains("SaveZone"));
        // Canvas points: press at 100,100, drags through 150,120 to 200,160, release at 200,160.
        mouse(100, 100, 150, 120, 200, 160);
        awaitPrinted("JS call: SaveZone(1)");
        String zone = applet.getLastDrawnZoneDim();
        // The zone's corners, in image pixels, near the press and release points.
        assertNear(zone, 100, 100, 200, 160);
        awaitPrinted("JS call: extractZoneModified(1, " + zone.replace(",", ", ") + ", false, 1)");
        // The second argument is passed as true; the reply is checked the same way as
        // getCroppedImage's one-argument form.
        assertTrue(applet.getCroppedImage(server.base() + "zone", true).startsWith("Stored samples/zones/zone"));
    }

    @Test
    public void defaultAnnotationFontsComeFromTheFontSettings() throws Exception {
        File ini = File.createTempFile("fonts", ".ini");
        ini.deleteOnExit();
        // Spaces around "=" are used on purpose here; style 3 is Font.BOLD (1) plus Font.ITALIC
        // (2).
        Files.write(ini.toPath(), "[Annotation Font]\nName = Serif\nStyle=3\nSize=18\n".getBytes(StandardCharsets.UTF_8));
        start("sample.tif", "URL_DefaultFontSettings", ini.toURI().toString());
        assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 18), applet.m_AnnotationController.annotationFont);
        assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 18), applet.m_AnnotationController.noteFont);
        // a settings file that the server does not have leaves the controller's own fonts
        host.close();
        // A settings URL the server cannot serve leaves the controller at TimesRoman, plain, size
        // 14.
        start("sample.tif", "URL_DefaultFontSettings", server.base() + "samples/missing.ini");
        assertEquals(new Font("TimesRoman", Font.PLAIN, 14), applet.m_AnnotationController.annotationFont);
    }

    @Test
    public void notesSecureAnnotationsHelpAndHyperlinksOpenInTheBrowser() throws Exception {
        String samples = server.base() + "samples/";
        start("sample.tif", "URL_Notes", samples + "notes.html?PageNo=1", "URL_SecureAnnotations",
            samples + "secure.html?PageNo=1", "url_HelpFile", samples + "help.html");
        // The notes page opens on start for page 1 and again for each page shown.
        awaitPrinted("showDocument: " + samples + "notes.html?PageNo=1 target=Notes");
        applet.showPage(2);
        awaitPrinted("showDocument: " + samples + "notes.html?PageNo=2 target=Notes");
        press(applet.m_AnnotationToolBar, "secureAnnotation");
        // The secure annotations page is opened for the current page, 2 after the change.
        awaitPrinted("showDocument: " + samples + "secure.html?PageNo=2 target=Secure");
        menu("About Software");
        awaitPrinted("showDocument: " + samples + "help.html target=Help");
        applet.openHyperlink(samples + "logo.gif");
        awaitPrinted("showDocument: " + samples + "logo.gif target=Hyperlink");
    }

    @Test
    public void aJpegIsShownAtTheResolutionOfItsUrl() throws Exception {
        start("sample.tif");
        // The query's xdpi and ydpi give the JPEG's resolution; ViewerPage.input runs the call
        // that asks for input and returns its result.
        assertEquals(1, (int) ViewerPage.input(() -> applet.openNewImage(server.base() + "document?docname=sample.jpg&xdpi=150&ydpi=120", null, 1, 1, false, 1)));
        assertEquals(150, applet.getImageXDpi());
        assertEquals(120, applet.getImageYDpi());
    }

    @Test
    public void eachZoomLetsThePreviousRenderThreadEndInsteadOfStoppingIt() throws Exception {
        start("sample.tif");
        // ViewerPage.threadsStoppedByZooming returns the threads stopped while zooming; an empty
        // list shows each render thread was left to end.
        assertEquals("[]", ViewerPage.threadsStoppedByZooming(applet));
    }

    @Test
    public void thePagesScriptShowsAndHidesTheToolbars() throws Exception {
        start("sample.tif", "DynamicHideNShowToolBar", "1");
        Component toolBar = applet.m_ToolBarPanel.getComponent(0);
        // Hides the main toolbar and shows the annotation toolbar.
        applet.showNHideToolBars(false, true);
        assertFalse(toolBar.isVisible());
        assertTrue(applet.m_AnnotationToolBar.isVisible());
        // toolbar mode 4 of openNewImage, as DynamicHideNShowToolBar 4: the annotation toolbar hidden
        applet.openNewImage(server.base() + "document?docname=sample.tif&PageNo=1", null, 6, 1, true, 4);
        assertTrue(toolBar.isVisible());
        assertFalse(applet.m_AnnotationToolBar.isVisible());
    }
}
