/*
 * Drives the viewer applet through a generated HTML page and checks it against the lines it
 * prints: status messages, calls to the page's script and the document server's log. open fills
 * the document, page count and resize option into document.html through ViewerPage and keeps the
 * result in page, so close after each test shuts its host. Calls the page's script would make go
 * through ViewerPage.input, on the event thread. Each check then waits with await or printed for
 * the line that proves the step, before it reads getters or captures the screen.
 */
package com.garlevel.applet.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Scrollbar;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import unnamed.ImageCanvas;
import unnamed.PageViewer;

/** The viewer applet as the host starts it, on documents of the stand-in server. */
public class BaseAppletTest {
    /**
     * Only the most recently opened page is held, so a test that opens several pages closes the
     * earlier ones itself.
     */
    private ViewerPage page;

    private ViewerPage open(String document, int pages, String resizeOption) throws Exception {
        // The keys fill the {document}, {pages} and {resize} placeholders; the page count becomes
        // text by concatenation, so 6 gives "6".
        page = ViewerPage.open(getClass(), "document.html", "document", document, "pages", "" + pages, "resize", resizeOption);
        return page;
    }

    /** The six-page TIFF, fitted to the page and shown. */
    private BaseApplet openTiff() throws Exception {
        // Waiting for the script call for page 1 means the first page is displayed before the
        // caller reads or drives the applet.
        open("sample.tif", 6, "3").await("JS call: isImageDisplayed(1)");
        return page.applet;
    }

    @After
    public void close() {
        // page stays null when the test opened no page.
        if (page != null) {
            page.close();
        }
    }

    @Test
    public void showsEachFormatWithProgressAndCompletion() throws Exception {
        // Each pair is a file name and its expected image width, held as text and parsed below.
        String[][] documents = {{"sample.tif", "850"}, {"sample.bmp", "400"}, {"sample.jpg", "640"}, {"sample.gif", "400"}, {"sample.jb2", "850"}};
        for (String[] document : documents) {
            open(document[0], 1, "3").await("JS call: isImageDisplayed(1)");
            page.printed("JS call: isImageDownloadStart(1)");
            page.printed("status: Display Complete.");
            // The file name is the assertion message, so a failure names the format.
            assertEquals(document[0], Integer.parseInt(document[1]), page.applet.getImageWidth());
            // fitted to the page, whose left part is neither blank nor black
            BufferedImage screen = page.screen();
            // ViewerPage.dark counts pixels whose red, green and blue sum to under 384 in the
            // leftmost 100 columns at full height; a blank or black view gives a share outside the
            // 1 % to 90 % range.
            double dark = ViewerPage.dark(screen, 100, screen.getHeight());
            assertTrue(document[0] + " shows " + dark, dark > 0.01 && dark < 0.9);
            // Each format gets its own host; the page opened after the loop is closed by close.
            page.close();
        }
        // await only needs a line starting with the downloading status, whatever follows it.
        open("sample.tif", 6, "3").await("status: Downloading and Displaying");
    }

    @Test
    public void pagesThroughThePageScriptsCalls() throws Exception {
        BaseApplet applet = openTiff();
        // input runs the call on the event thread and returns its result, which is 1 for each
        // navigation here.
        assertEquals(1, (int) ViewerPage.input(applet::showNextPage));
        // await consumes lines in order, so the script call for page 2 must be printed after the
        // server's request for that page.
        page.await("server: GET /document?docname=sample.tif&PageNo=2 ");
        page.await("JS call: isImageDisplayed(2)");
        assertEquals(1, (int) ViewerPage.input(applet::showLastPage));
        page.await("JS call: isImageDisplayed(6)");
        assertEquals(1, (int) ViewerPage.input(applet::showPreviousPage));
        page.await("JS call: isImageDisplayed(5)");
        assertEquals(1, (int) ViewerPage.input(applet::showFirstPage));
        page.await("server: GET /document?docname=sample.tif&PageNo=1 ");
        assertEquals(1, (int) ViewerPage.input(() -> applet.showPage(3)));
        page.await("JS call: isImageDisplayed(3)");
        assertEquals(3, applet.getCurrentPage());
        assertEquals(6, applet.getTotalPages());
    }

    @Test
    public void zoomsAsThePageScriptAsks() throws Exception {
        BaseApplet applet = openTiff();
        Component view = page.find(ImageCanvas.class);
        // an 850 x 1100 page at 100 dpi is 816 x 1056 screen pixels at 100 %
        applet.zoom(64);
        page.await("status: Fit-to-width operation complete.");
        // The tolerance is 3 pixels; for example, 80 % gives 80 × 8.16 = 652.8 pixels of width.
        assertEquals(view.getWidth(), applet.getResizePercentage() * 8.16, 3);
        applet.zoom(128);
        page.await("status: Fit-to-height operation complete.");
        assertEquals(view.getHeight(), applet.getResizePercentage() * 10.56, 3);
        assertEquals(1, applet.zoom(2));
        assertEquals(50, applet.getResizePercentage(), 0);
        assertEquals(1, applet.zoom(32));
        assertEquals(104.17, applet.getResizePercentage(), 0.01);
        // With two arguments, getZoom reports a different value for 150 than for 123.5, while
        // getResizePercentage keeps 123.5 exactly.
        assertEquals(1, applet.zoom(150, 0));
        assertEquals(1048576, applet.getZoom());
        assertEquals(1, applet.zoom(123.5f, 0));
        assertEquals(4194304, applet.getZoom());
        assertEquals(123.5, applet.getResizePercentage(), 0);
        assertEquals(1, applet.zoom(0, 3));
        assertEquals(256, applet.getResizeOption());
        // each relayout lets the previous render thread end: none is stopped amid its painting
        assertEquals("[]", ViewerPage.threadsStoppedByZooming(applet));
    }

    @Test
    public void scrollsWithTheKeysAndTheHand() throws Exception {
        BaseApplet applet = openTiff();
        applet.zoom(8);
        page.await("status: Zoom operation complete.");
        Component view = page.find(ImageCanvas.class);
        List<Component> bars = ViewerPage.all(page.applet, Scrollbar.class);
        // all walks the tree depth first in child order, so the first Scrollbar is taken as
        // horizontal; only the second one's orientation is checked.
        Scrollbar horizontal = (Scrollbar) bars.get(0);
        Scrollbar vertical = (Scrollbar) bars.get(1);
        assertEquals(Scrollbar.VERTICAL, vertical.getOrientation());
        BufferedImage top = page.screen();
        // Both keys are dispatched on the test thread; PAGE_DOWN moves the vertical bar by the
        // height of the view's parent and RIGHT moves the horizontal bar by 25.
        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        assertEquals(view.getParent().getHeight(), vertical.getValue());
        assertEquals(25, horizontal.getValue());
        // The drag goes from (100,100) to (80,60), 20 left and 40 up; the bars move the other way,
        // vertical by 40 and horizontal from 25 to 45.
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, 0, 80, 60, 1, false));
        assertEquals(view.getParent().getHeight() + 40, vertical.getValue());
        assertEquals(45, horizontal.getValue());
        // A change in the dark share of the top-left 300 x 300 shows that the screen content
        // moved.
        assertTrue(ViewerPage.dark(top, 300, 300) != ViewerPage.dark(page.screen(), 300, 300));
    }

    @Test
    public void transformsTheViewAndTellsTheServer() throws Exception {
        BaseApplet applet = openTiff();
        String transformation = "server: transformation ";
        // await returns the whole matching line, so its query can be compared exactly, with its
        // running OperationIndex.
        assertEquals(1, applet.rotate(90));
        assertEquals(transformation + "rotate right: docname=sample.tif&OperationIndex=1&RotateAngle=90.0&CurrentPageNo=1", page.await(transformation));
        assertEquals(90, applet.getRotation(), 0);
        applet.rotate(-90);
        // RotateAngle is the resulting angle, not the step: 90 and then -90 gives 0.0.
        assertEquals(transformation + "rotate left: docname=sample.tif&OperationIndex=2&RotateAngle=0.0&CurrentPageNo=1", page.await(transformation));
        applet.rotate(180);
        page.await(transformation + "rotate 180: docname=sample.tif&OperationIndex=3&RotateAngle=180.0");
        applet.flipHorizontal();
        // The horizontal flip is logged with index 5 and negation with 4, and getSaveActions lists
        // them in call order as "1,2,3,5,4,6".
        page.await(transformation + "flip horizontally: docname=sample.tif&OperationIndex=5");
        assertTrue(applet.getFlipHorizontal());
        // printed searches from the mark in any order, because this status may come before the
        // server line that was already consumed.
        page.printed("status: Flip operation complete.");
        BufferedImage screen = page.screen();
        // The left half at full height is measured; after negation its share should be near 1 -
        // dark within 0.05, for example 0.2 becomes 0.8.
        double dark = ViewerPage.dark(screen, screen.getWidth() / 2, screen.getHeight());
        applet.negate();
        page.await(transformation + "negate: docname=sample.tif&OperationIndex=4");
        page.printed("status: Negation operation complete.");
        assertTrue(applet.getNegate());
        screen = page.screen();
        assertEquals(1 - dark, ViewerPage.dark(screen, screen.getWidth() / 2, screen.getHeight()), 0.05);
        applet.flipVertical();
        page.await(transformation + "flip vertically: docname=sample.tif&OperationIndex=6");
        assertEquals("1,2,3,5,4,6", applet.getSaveActions());
    }

    @Test
    public void deskewsALeaningPage() throws Exception {
        // The image is 400 x 300, white, with black bars 3 pixels thick every 12 pixels from y 30
        // to 258. They are drawn rotated -4 degrees about the centre (200,150), which is the
        // SkewAngle the server line expects.
        BufferedImage leaning = new BufferedImage(400, 300, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = leaning.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 300);
        g.rotate(Math.toRadians(-4), 200, 150);
        g.setColor(Color.BLACK);
        for (int y = 30; y < 270; y += 12) {
            g.fillRect(50, y, 300, 3);
        }
        File file = File.createTempFile("leaning", ".tif");
        ImageIO.write(leaning, "tiff", file);
        BaseApplet applet = openTiff();
        // The deskew line still names the served sample.tif, and getSaveActions pairs index 7 with
        // the angle -4.0.
        ViewerPage.input(() -> applet.openLocalFile(file.getPath()));
        page.await("JS call: isImageDisplayed(1)");
        BufferedImage before = page.screen();
        applet.deSkew();
        page.await("server: transformation deskew: docname=sample.tif&OperationIndex=7&SkewAngle=-4.0&CurrentPageNo=1");
        assertEquals("7,-4.0", applet.getSaveActions());
        assertTrue(ViewerPage.dark(before, 200, 200) != ViewerPage.dark(page.screen(), 200, 200));
    }

    @Test
    public void answersTheImagesProperties() throws Exception {
        BaseApplet applet = openTiff();
        // The TIFF's first page is 850 x 1100 at 100 dpi; page 4 reports compression 4 instead of
        // 1.
        assertEquals(850, applet.getImageWidth());
        assertEquals(1100, applet.getImageHeight());
        assertEquals(100, applet.getImageXDpi());
        assertEquals(100, applet.getImageYDpi());
        assertEquals(1, applet.getImageCompression());
        ViewerPage.input(() -> applet.showPage(4));
        page.await("JS call: isImageDisplayed(4)");
        assertEquals(4, applet.getImageCompression());
        // a JPEG's or GIF's resolution is the xdpi and ydpi of its URL: at 150 %, a pixel at 72 dpi is 2 on the 96 dpi screen
        assertEquals(1, (int) ViewerPage.input(() -> applet.openNewImage(ViewerPage.url("sample.jpg") + "&xdpi=150&ydpi=120", 1, 1, false)));
        // The xdpi and ydpi added to the URL become the resolution the applet reports.
        assertEquals(150, applet.getImageXDpi());
        assertEquals(120, applet.getImageYDpi());
        assertEquals(1, (int) ViewerPage.input(() -> applet.openNewImage(ViewerPage.url("sample.gif") + "&xdpi=72&ydpi=72", 1, 1, false)));
        assertEquals(72, applet.getImageXDpi());
        assertEquals(72, applet.getImageYDpi());
        assertEquals(1, applet.zoom(150, 0));
        // At 150 %, a 72 dpi pixel spans 1.5 × 96 / 72 = 2 screen pixels on PageViewer's
        // horizontal scale.
        assertEquals(2, ((PageViewer) page.find(PageViewer.class)).getHorizontalScale(), 0.01);
    }

    @Test
    public void opensALocalFileAndAnotherRemoteDocument() throws Exception {
        BaseApplet applet = openTiff();
        // The path is resolved against the working directory, and the page number opens the local
        // file at page 4.
        File file = new File("stubs/samples/documents/sample.tif").getAbsoluteFile();
        assertEquals(1, (int) ViewerPage.input(() -> applet.openLocalFile(file.getPath(), 4)));
        page.await("JS call: isImageDisplayed(4)");
        assertEquals("sample.tif", applet.getLocalFileName());
        assertEquals(6, applet.getTotalPages());
        // Paging goes on from the local file's page 4 to page 5.
        assertEquals(1, (int) ViewerPage.input(applet::showNextPage));
        page.await("JS call: isImageDisplayed(5)");
        assertEquals(1, (int) ViewerPage.input(() -> applet.openNewImage(ViewerPage.url("sample.gif"), 1, 1, false)));
        assertEquals(400, applet.getImageWidth());
        // the page's script is told of page 1, also when the GIF shows before openNewImage returns
        page.await("JS call: isImageDisplayed(1)");
        // The remote load is followed through the server's GET; the pause gives the JPEG time to
        // replace the GIF before its width is read.
        assertEquals(1, (int) ViewerPage.input(() -> applet.openRemoteImage(ViewerPage.url("sample.jpg"), 1, 1, false)));
        page.await("server: GET /document?docname=sample.jpg");
        page.await("JS call: isImageDisplayed(1)");
        Thread.sleep(1500);
        assertEquals(640, applet.getImageWidth());
    }

    @Test
    public void tellsOfAMissingPageTheServersErrorAndABadZoomValue() throws Exception {
        BaseApplet applet = openTiff();
        // message runs the call on its own thread, reads the message box's text and presses OK;
        // page 7 lies beyond the 6 pages.
        assertEquals("Cannot go beyond the page boundaries", ViewerPage.message(() -> applet.showPage(7)));
        assertEquals("Invalid zoom value", ViewerPage.message(() -> applet.zoom(0)));
        page.close();
        // open runs inside message because the error box shows while the page is opening; when it
        // returns, open stores that page, which the next line closes.
        assertEquals("Document missing.tif not found on the server", ViewerPage.message(() -> open("missing.tif", 1, "3")));
        page.close();
        // without a zoom option the page opens at 100 %
        open("sample.tif", 1, "").await("JS call: isImageDisplayed(1)");
        // An empty resize option leaves the zoom at 8, which the comment above equates with 100 %.
        assertEquals(8, page.applet.getZoom());
    }
}
