package com.garlevel.applet.AnnotationBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.AppletHost;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import com.garlevel.applet.Base.ViewerPage;
import server.DocumentServer;
import unnamed.Annotation;
import unnamed.AnnotationConfig;
import unnamed.AnnotationToolBar;
import unnamed.DecodeException;
import unnamed.ImageCanvas;
import unnamed.ResizableSelectionView;
import unnamed.MessageDialog;
import unnamed.MessageEvent;
import unnamed.StyleEvent;
import unnamed.WrappedText;

/**
 * The annotation applet as the page loads it: IVApplet started by the stand-in host on the sample
 * TIFF of the stand-in document server, which also keeps the annotations saved per document name.
 */
public class EditableAnnotationAppletTest {

    private static DocumentServer server;

    /** What the applet prints: the host's showDocument lines and the calls into the page's script. */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private static PrintStream console;

    /**
     * Every applet started stays referenced: its finalize disposes its frame and dialogs through the
     * event thread, which a later page's display may be holding in System.runFinalization.
     */
    private static final List<AppletHost> started = new ArrayList<>();

    private AppletHost host;

    private EditableAnnotationApplet applet;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DocumentServer.start(0);
        console = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @AfterClass
    public static void stopServer() {
        System.setOut(console);
        server.stop();
    }

    @After
    public void closePage() {
        if (host != null) {
            host.close();
        }
    }

    /**
     * Starts the applet on page 1 of the sample TIFF with the annotations stored for annotations
     * (a document name), saving to the same place, for user "guest", and with the given parameters.
     */
    private EditableAnnotationApplet start(String annotations, String... parameters) throws Exception {
        String store = server.base() + "annotations?docname=" + annotations + "&amp;PageNo=1";
        String[] page = {"url_ImageFileName", server.base() + "document?docname=sample.tif&amp;PageNo=1",
            "flag_Multipage", "true", "NumberOfPages", "6", "num_VisiblePage", "1", "ResizeOption", "3", "AnnotationDisplay", "true",
            "URL_Annotation", store, "URL_AnnotCGI", store, "CurrentUserName", "guest"};
        StringBuilder html = new StringBuilder("<applet code=\"unnamed.IVApplet\" width=\"900\" height=\"700\">\n");
        for (String[] list : new String[][] {page, parameters}) {
            for (int i = 0; i < list.length; i += 2) {
                html.append("<param name=\"").append(list[i]).append("\" value=\"").append(list[i + 1]).append("\">\n");
            }
        }
        File file = File.createTempFile("page", ".html");
        file.deleteOnExit();
        Files.write(file.toPath(), html.append("</applet>\n").toString().getBytes(StandardCharsets.UTF_8));
        printed.reset();
        // Open fault of the codec: the script's stamps read the page's size with getWidth(null), which
        // decodes the bilevel page again into a standard consumer that refuses packed rows; the failed
        // decode sets this flag, and the next page opened would stop on "Unsupported Tiff Variant".
        AnnotationConfig.unsupportedTiffVariant = false;
        host = AppletHost.start(file.getPath());
        started.add(host);
        applet = (EditableAnnotationApplet) host.applet;
        awaitPrinted("JS call: isImageDisplayed(1)");
        return applet;
    }

    private static void awaitPrinted(String line) throws InterruptedException {
        for (int i = 0; i < 200 && !printed().contains(line); i++) {
            Thread.sleep(50);
        }
        assertTrue(line + " in:\n" + printed(), printed().contains(line));
    }

    private static String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A click on the toolbar's button of that name. */
    private static void press(AnnotationToolBar toolBar, String name) {
        for (Object button : toolBar.components) {
            if (name.equals(((Component) button).getName())) {
                toolBar.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, name));
                return;
            }
        }
        throw new AssertionError("no button " + name);
    }

    private AnnotationToolBar mainToolBar() {
        return (AnnotationToolBar) applet.m_ToolBarPanel.getComponent(0);
    }

    private void menu(String command) {
        applet.menuItemPressed(new MessageEvent(command, false, true));
    }

    /**
     * Chooses a menu command that opens a modal dialog, and answers the dialogs as they come: text
     * for the dialog's text field (or null), then the label of the button to press.
     */
    private void menuWithDialogs(String command, String... answers) throws Exception {
        Thread thread = new Thread(() -> menu(command));
        thread.start();
        for (int i = 0; i < answers.length; i += 2) {
            Dialog dialog = awaitDialog();
            if (answers[i] != null && find(dialog, TextField.class, null) != null) {
                ((TextField) find(dialog, TextField.class, null)).setText(answers[i]);
            } else if (answers[i] != null) {
                ((Choice) find(dialog, Choice.class, null)).select(answers[i]);
            }
            Button button = (Button) find(dialog, Button.class, answers[i + 1]);
            button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
        }
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    private static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing()) {
                    return (Dialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** The first component of that class (and label, for a button) under container, or null. */
    private static Component find(Container container, Class<?> type, String label) {
        for (Component child : container.getComponents()) {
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

    private static String annotationsUrl(String annotations) {
        return server.base() + "annotations?docname=" + annotations + "&amp;PageNo=1";
    }

    private static String stored(String annotations) throws Exception {
        try (InputStream in = new URL(server.base() + "annotations?docname=" + annotations + "&PageNo=1").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The user's press, drags and release on the page view, at points x, y, x, y... of its canvas. */
    private void mouse(int... points) throws Exception {
        Component canvas = find(applet, ImageCanvas.class, null);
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
        return ((ResizableSelectionView) find(applet, ResizableSelectionView.class, null)).getHorizontalScale();
    }

    /** The image pixel under a pixel of the unscrolled page view. */
    private int image(int view) {
        return (int) (view / scale() + 0.5);
    }

    /** The first numbers of the text are the image pixels under the view's points x, y..., give or take the view's margin. */
    private void assertNear(String numbers, int... view) {
        String[] image = numbers.split("[, ]");
        for (int i = 0; i < view.length; i++) {
            assertTrue(numbers, Math.abs(Integer.parseInt(image[i]) - image(view[i])) <= 3);
        }
    }

    /** The guest's stamps on the page, in order: corners, then text and font, or the image's number. */
    private String stamps() {
        TreeSet<String> stamps = new TreeSet<>();
        for (Object annotation : applet.annotations.getAllAnnotations()) {
            if (annotation instanceof WrappedText && "guest".equals(((WrappedText) annotation).comment)) {
                WrappedText stamp = (WrappedText) annotation;
                stamps.add(stamp.x1 + "," + stamp.y1 + "," + stamp.x2 + "," + stamp.y2 + (stamp.useImage ? " image " + stamp.scale
                    : " " + stamp.singleLineText + " " + stamp.fontFamily + " " + stamp.fontWeight + " " + stamp.fontStyle + " "
                    + stamp.baseFontSize + " " + stamp.underline + " " + Integer.toHexString(stamp.color)));
            }
        }
        return String.join("\n", stamps);
    }

    @Test
    public void startsWithMenusToolbarsAndThePagesAnnotationsWhichFollowThePage() throws Exception {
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
        press(mainToolBar(), "enableAnnotationDrawing");
        assertTrue(applet.isEditAnnotationMode);
        assertEquals("guest", applet.annotations.getSelectedGroupName());
        assertFalse(((ResizableSelectionView) find(applet, ResizableSelectionView.class, null)).isPassThrough());
        menuWithDialogs("New Group", "team", "OK");
        assertEquals("team", applet.annotations.getSelectedGroupName());
        menu("reviewer");
        assertEquals("reviewer", applet.annotations.getSelectedGroupName());
        // archive is view only: the deletion is refused with a message
        menuWithDialogs("Delete Group", "archive", "OK", null, "OK");
        assertEquals("V", applet.annotations.getGroupRights("archive"));
        menuWithDialogs("Delete Group", "team", "OK", null, "OK");
        assertNull(applet.annotations.getGroupRights("team"));
        applet.showPage(2);
        awaitPrinted("JS call: isAnnotationsModified(1)");
    }

    @Test
    public void annotationsAreHiddenOnEveryPageAndShownWithUserNames() throws Exception {
        start("sample.tif", "ShowUsernamesWithAllAnnotation", "true");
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
        start("sample.tif", "URL_AnnotCGI", annotationsUrl("saved.tif"));
        menu("Enable Annotation");
        menu("Select All");
        menu("Delete");
        assertTrue(applet.annotationModified());
        assertEquals(1, applet.saveAnnotations());
        awaitPrinted("JS call: isImageAnnotationSaved(1)");
        assertFalse(applet.annotationModified());
        String saved = stored("saved.tif");
        assertTrue(saved, saved.startsWith("[AnnotationGroupHeader]\nTotalGroups=1\n\n[Group1]\nName=archive\n"));
    }

    @Test
    public void annotationsSavedInTheBinaryFormatLoadBack() throws Exception {
        start("sample.tif", "URL_AnnotCGI", annotationsUrl("wang.tif"), "SaveWangAnnotation", "true");
        applet.saveAnnotations();
        assertTrue(stored("wang.tif").startsWith("\0\0\0\0\1\0\0\0"));
        host.close();
        start("wang.tif", "WangAnnotations", "true");
        StringBuilder loaded = new StringBuilder();
        for (Object annotation : applet.annotations.getAllAnnotations()) {
            Annotation a = (Annotation) annotation;
            loaded.append(a.getClass().getSimpleName()).append(' ').append(a.x1).append(',').append(a.y1).append(' ');
        }
        assertEquals("TextRegion 50,50 TextRegion 70,390 FadedBox 75,90 ArrowLine 80,345 WrappedText 80,830 WrappedText 300,700 WrappedText 560,600 ", loaded.toString());
    }

    @Test
    public void textStampsFromTheScriptAreTheCataloguesOrGivenAndMustFitTheImage() throws Exception {
        start("sample.tif", "URL_StampINIPath", server.base() + "samples/stamps/stamps.ini");
        assertEquals(1, applet.showTextStamp(1, 1f, 3f, true, true, true));
        assertEquals(1, applet.showDynamicTextStamp("HELLO", 4.5f, 3f, "serif", 1, 24, 0, 0, false, true, true, true));
        String[] stamps = stamps().split("\n");
        assertTrue(stamps[0], stamps[0].matches("100,300,\\d+,\\d+ CONFIDENTIAL Serif 700 1 20 1 ff0000ff"));
        assertTrue(stamps[1], stamps[1].matches("450,300,\\d+,\\d+ HELLO serif 700 0 24 0 ff000000"));
        assertEquals("Improper index of stamp", ViewerPage.message(() -> applet.showTextStamp(2, 1f, 1f, true, true, true)));
        assertEquals("Text Stamp Bigger Than Image", ViewerPage.message(() -> applet.showDynamicTextStamp("HELLO", 8f, 1f, "Serif", 0, 24, 0, 0, false, true, true, true)));
        try {
            applet.showDynamicTextStamp("HELLO", 1f, 1f, "Arial", 0, 24, 0, 0, false, true, true, true);
            throw new AssertionError("Arial taken");
        } catch (DecodeException e) {
            assertEquals(-7083, e.getCode());
        }
        assertEquals(2, stamps().split("\n").length);
    }

    @Test
    public void imageStampsFromTheScriptAreTheCataloguesOrWithoutOneGivenByTheirUrl() throws Exception {
        start("sample.tif", "URL_StampINIPath", server.base() + "samples/stamps/stamps.ini");
        assertEquals(1, applet.showImageStamp(0, 4f, 1f));
        assertEquals(1, applet.showDynamicImageStamp("approved", 1f, 5f));
        assertEquals("Improper index of stamp", ViewerPage.message(() -> applet.showImageStamp(1, 1f, 1f)));
        assertTrue(stamps(), stamps().matches("100,500,\\d+,\\d+ image 1\n400,100,\\d+,\\d+ image 1"));
        host.close();
        start("sample.tif");
        assertEquals("Stamp Ini File not found on server", ViewerPage.message(() -> applet.showTextStamp(0, 1f, 1f, true, true, true)));
        assertEquals(1, applet.showDynamicImageStamp(server.base() + "samples/stamps/approved.bmp", 2f, 2f));
        assertTrue(stamps(), stamps().matches("200,200,\\d+,\\d+ image 0"));
    }

    @Test
    public void theStampToolsPlaceTheChosenStampWhereTheUserPressesAndItLoadsBackSaved() throws Exception {
        start("sample.tif", "URL_StampINIPath", server.base() + "samples/stamps/stamps.ini", "URL_AnnotCGI", annotationsUrl("stamped.tif"),
            "ImageStampBiggerThanImageMessage", "Stamp too large");
        menuWithDialogs("Text Stamp", "Received", "OK");
        mouse(40, 60);
        menuWithDialogs("Select Image Stamp", "Approved", "OK");
        mouse(200, 300);
        String[] stamps = stamps().split("\n");
        assertTrue(stamps[0], stamps[0].endsWith(" image 1"));
        assertNear(stamps[0], 200, 300);
        assertTrue(stamps[1], stamps[1].matches("\\d+,\\d+,\\d+,\\d+ RECEIVED SansSerif 700 0 24 0 ffff0000"));
        assertNear(stamps[1], 40, 60);
        assertEquals("Stamp too large", ViewerPage.message(() -> mouse((int) (800 * scale()), 300)));
        assertEquals(2, stamps().split("\n").length);
        assertEquals(1, applet.saveAnnotations());
        String placed = stamps();
        host.close();
        start("stamped.tif");
        assertEquals(placed, stamps());
    }

    @Test
    public void zonesFromTheScriptAreReportedSelectedCroppedToTheServerAndDeleted() throws Exception {
        start("sample.tif");
        assertEquals(1, applet.drawExtractZone(1, 100, 100, 300, 200, 2, 1, false));
        String zone = applet.getLastDrawnZoneDim();
        awaitPrinted("JS call: extractZoneModified(1, " + zone.replace(",", ", ") + ", false, 1)");
        assertEquals(1, applet.drawExtractZone(2, 400, 500, 600, 650, 0, 1, true));
        awaitPrinted("JS call: extractZoneModified(2, ");
        applet.selectZone(200, 150);
        assertEquals(zone, applet.getCroppedImageDim());
        String reply = applet.getCroppedImage(server.base() + "zone");
        assertTrue(reply, reply.startsWith("Stored samples/zones/zone"));
        BufferedImage cropped = ImageIO.read(new URL(server.base() + reply.substring(7, reply.indexOf(','))));
        BufferedImage page = ImageIO.read(new URL(server.base() + "document?docname=sample.tif&PageNo=1"));
        String[] corners = zone.split(",");
        int x = Integer.parseInt(corners[0]);
        int y = Integer.parseInt(corners[1]);
        assertEquals(Integer.parseInt(corners[2]) - x + 1, cropped.getWidth());
        assertEquals(Integer.parseInt(corners[3]) - y + 1, cropped.getHeight());
        for (int i = 0; i < cropped.getWidth() * cropped.getHeight(); i++) {
            assertEquals(page.getRGB(x + i % cropped.getWidth(), y + i / cropped.getWidth()), cropped.getRGB(i % cropped.getWidth(), i / cropped.getWidth()));
        }
        assertEquals(2, applet.deleteExtractZone(2));
        assertEquals(0, applet.deleteExtractZone(2));
        assertEquals(zone, applet.getLastDrawnZoneDim());
    }

    @Test
    public void theUserDrawsAZoneWithTheDynamicZoneButtonAndThePageSavesIt() throws Exception {
        start("sample.tif");
        press(mainToolBar(), "dynamicZone");
        mouse(100, 100, 150, 120, 200, 160);
        awaitPrinted("JS call: SaveZone(1)");
        String zone = applet.getLastDrawnZoneDim();
        assertNear(zone, 100, 100, 200, 160);
        awaitPrinted("JS call: extractZoneModified(1, " + zone.replace(",", ", ") + ", false, 1)");
        assertTrue(applet.getCroppedImage(server.base() + "zone", true).startsWith("Stored samples/zones/zone"));
    }

    @Test
    public void defaultAnnotationFontsComeFromTheFontSettings() throws Exception {
        File ini = File.createTempFile("fonts", ".ini");
        ini.deleteOnExit();
        Files.write(ini.toPath(), "[Annotation Font]\nName = Serif\nStyle=3\nSize=18\n".getBytes(StandardCharsets.UTF_8));
        start("sample.tif", "URL_DefaultFontSettings", ini.toURI().toString());
        assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 18), applet.m_AnnotationController.annotationFont);
        assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 18), applet.m_AnnotationController.noteFont);
    }

    @Test
    public void notesSecureAnnotationsHelpAndHyperlinksOpenInTheBrowser() throws Exception {
        String samples = server.base() + "samples/";
        start("sample.tif", "URL_Notes", samples + "notes.html?PageNo=1", "URL_SecureAnnotations",
            samples + "secure.html?PageNo=1", "url_HelpFile", samples + "help.html");
        awaitPrinted("showDocument: " + samples + "notes.html?PageNo=1 target=Notes");
        applet.showPage(2);
        awaitPrinted("showDocument: " + samples + "notes.html?PageNo=2 target=Notes");
        press(applet.m_AnnotationToolBar, "secureAnnotation");
        awaitPrinted("showDocument: " + samples + "secure.html?PageNo=2 target=Secure");
        menu("About Software");
        awaitPrinted("showDocument: " + samples + "help.html target=Help");
        applet.openHyperlink(samples + "logo.gif");
        awaitPrinted("showDocument: " + samples + "logo.gif target=Hyperlink");
    }

    @Test
    public void thePagesScriptShowsAndHidesTheToolbars() throws Exception {
        start("sample.tif", "DynamicHideNShowToolBar", "1");
        Component toolBar = applet.m_ToolBarPanel.getComponent(0);
        applet.showNHideToolBars(false, true);
        assertFalse(toolBar.isVisible());
        assertTrue(applet.m_AnnotationToolBar.isVisible());
        // toolbar mode 4 of openNewImage, as DynamicHideNShowToolBar 4: the annotation toolbar hidden
        applet.openNewImage(server.base() + "document?docname=sample.tif&PageNo=1", null, 6, 1, true, 4);
        assertTrue(toolBar.isVisible());
        assertFalse(applet.m_AnnotationToolBar.isVisible());
    }
}
