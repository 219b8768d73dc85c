/*
 * Prints from the viewer applets through the real print path and checks the printed pages as
 * images. Each test opens the host page with an applet and its print parameters, opens the
 * applet's range dialog from the toolbar and picks a choice. It then clicks OK with a Robot and
 * Print in the JDK dialog, waits for a new PDF in the queue's output folder and renders that PDF's
 * pages with pdftoppm. Printed pages are matched to the TIFF's pages by a coarse 16 by 16 darkness
 * grid, and annotations are detected by the share of coloured pixels.
 */
package com.garlevel.applet.ToolbarBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.garlevel.applet.Base.ViewerPage;

import unnamed.PrintRangeDialog;

/**
 * Printing from the toolbar applet and the annotation applet as the host starts them. The printer
 * is CUPS's PDF queue (set up by .ci/run): each job leaves a PDF in the folder that
 * /etc/cups/cups-pdf.conf names, whose pages are compared with the document's pages.
 */
public class PrintTest {
    /**
     * Darkness grids of the TIFF's six pages, indexed by page number so slot 0 stays empty;
     * pageShown fills a slot on first use, and being static the grids are kept for the class's
     * later tests.
     */
    private static final double[][] documentPages = new double[7][];
    /**
     * The host page opened last; open replaces it, so a test that opens twice must close the first
     * page itself, as the after-method closes only this one.
     */
    private ViewerPage page;

    /**
     * Opens the toolbar applet with print parameter "0".
     */
    private ToolBarBaseApplet open(String printOption) throws Exception {
        return open(ToolBarBaseApplet.class.getName(), printOption, "0");
    }

    /**
     * Loads print.html with the applet class and both print parameters, then waits until page 1 is
     * logged as displayed, so every test starts from a shown first page.
     */
    private ToolBarBaseApplet open(String applet, String printOption, String printParameter) throws Exception {
        page = ViewerPage.open(getClass(), "print.html", "applet", applet, "print", printOption, "parameter", printParameter);
        page.await("JS call: isImageDisplayed(1)");
        return (ToolBarBaseApplet) page.applet;
    }

    @After
    public void close() {
        if (page != null) {
            page.close();
        }
    }

    private static Window window(Class<?> type) throws InterruptedException {
        // Polls up to 200 times, 100 ms apart (about 20 seconds), and returns the first visible
        // window of the type; windows of that type that are not visible are passed over.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isVisible()) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        // fail throws, so the null return is not reached.
        fail("no " + type.getSimpleName());
        return null;
    }

    private static Checkbox choice(PrintRangeDialog dialog, String label) {
        for (Component box : ViewerPage.all(dialog, Checkbox.class)) {
            // Matching is by prefix, so "Current page with" would also match "Current page
            // without"; callers pass "Current page with " with a trailing space to tell the two
            // apart.
            if (((Checkbox) box).getLabel().startsWith(label)) {
                return (Checkbox) box;
            }
        }
        fail("no choice " + label);
        return null;
    }

    /** Clicks the toolbar's print button and, in the applet's dialog, picks the choice whose label starts with the text (if any). */
    private PrintRangeDialog dialog(String label) throws Exception {
        page.click("print");
        PrintRangeDialog dialog = (PrintRangeDialog) window(PrintRangeDialog.class);
        if (label != null) {
            Checkbox box = choice(dialog, label);
            // setState changes the box without notifying its item listeners, so the SELECTED event
            // is dispatched by hand for the dialog to act on the choice.
            box.setState(true);
            box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED));
        }
        return dialog;
    }

    /** Types the first and last page into the dialog's fields. */
    private static void range(PrintRangeDialog dialog, String from, String to) {
        // The first text field is taken as the first page and the second as the last, in the order
        // ViewerPage.all returns them.
        List<Component> fields = ViewerPage.all(dialog, TextField.class);
        ((TextField) fields.get(0)).setText(from);
        ((TextField) fields.get(1)).setText(to);
    }

    /** A click on the dialog's OK button, where it shows on the screen. */
    private static void ok(PrintRangeDialog dialog) throws Exception {
        // A width of 0 means the dialog is not laid out yet, so the button has no place on screen
        // to click.
        while (dialog.okButton.getWidth() == 0) {
            Thread.sleep(100);
        }
        Point at = dialog.okButton.getLocationOnScreen();
        // A real mouse press and release at the button's centre: a 60 by 24 button at (400, 300)
        // is clicked at (430, 312).
        Robot robot = new Robot();
        robot.mouseMove(at.x + dialog.okButton.getWidth() / 2, at.y + dialog.okButton.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove(Toolkit.getDefaultToolkit().getScreenSize().width - 1, Toolkit.getDefaultToolkit().getScreenSize().height - 1);
    }

    /** Clicks OK, then Print in the JDK's print dialog; returns the pages of the PDF that the queue writes. */
    private List<BufferedImage> print(PrintRangeDialog dialog) throws Exception {
        // (?m) lets ^ and $ match at each line, so the folder is the rest of the line that starts
        // with Out.
        Matcher out = Pattern.compile("(?m)^Out\\s+(.+)$").matcher(Files.readString(Paths.get("/etc/cups/cups-pdf.conf")));
        assertTrue("no Out folder in cups-pdf.conf", out.find());
        // ${HOME} and ${USER} become the JVM's user.home and user.name; any other placeholder
        // stays as written.
        File folder = new File(out.group(1).trim().replace("${HOME}", System.getProperty("user.home"))
                .replace("${USER}", System.getProperty("user.name")));
        // CUPS numbers jobs anew when it restarts, so a new PDF may take an old one's name
        Map<String, Long> before = new HashMap<>();
        // If the folder does not exist yet, nothing is recorded and any PDF found later counts as
        // new.
        for (String file : folder.exists() ? folder.list() : new String[0]) {
            before.put(file, new File(folder, file).lastModified());
        }
        ok(dialog);
        // The JDK print dialog appears only after OK; each button labelled Print in the first
        // visible JDialog is clicked.
        for (Component button : ViewerPage.all(window(JDialog.class), JButton.class)) {
            if ("Print".equals(((JButton) button).getText())) {
                // invokeLater runs doClick on the event thread and returns at once, so this thread
                // goes on to wait for the status line.
                SwingUtilities.invokeLater(((JButton) button)::doClick);
            }
        }
        page.await("status: Print operation complete.");
        for (int i = 0; i < 300; i++) {
            // the PDF is whole once the queue has no job left
            String[] files = folder.list();
            // lpstat -o lists pending jobs; its output must be blank before a PDF is read, so the
            // file is not read while still being written.
            String queue = new String(new ProcessBuilder("lpstat", "-o").start().getInputStream().readAllBytes());
            for (String file : files == null ? new String[0] : files) {
                // A PDF is new when its modification time differs from the recorded one; for a
                // name not seen before, before.get gives null and equals is false, so it counts as
                // new. The first such file in the listing order is returned.
                if (file.endsWith(".pdf") && !Long.valueOf(new File(folder, file).lastModified()).equals(before.get(file)) && queue.isBlank()) {
                    return pages(new File(folder, file));
                }
            }
            Thread.sleep(100);
        }
        fail("no new PDF in " + folder);
        return null;
    }

    /** The PDF's pages, rendered by pdftoppm. */
    private static List<BufferedImage> pages(File pdf) throws Exception {
        Path dir = Files.createTempDirectory("pages");
        // Renders each page at 30 dots per inch as PNG files named after the page prefix; pdftoppm
        // must exit with 0.
        assertEquals(0, new ProcessBuilder("pdftoppm", "-r", "30", "-png", pdf.toString(), dir + "/page").inheritIO().start().waitFor());
        File[] files = dir.toFile().listFiles();
        // listFiles gives no set order, so the names are sorted to put the pages in order.
        Arrays.sort(files);
        List<BufferedImage> pages = new ArrayList<>();
        for (File file : files) {
            pages.add(ImageIO.read(file));
        }
        return pages;
    }

    /** The drawing on the page, without its margins, as the mean darkness of 16 by 16 cells. */
    private static double[] shape(BufferedImage image) {
        // Bounding box of pixels darker than 55, right and bottom exclusive; it starts inverted so
        // the first dark pixel sets all four edges.
        int left = image.getWidth(), top = image.getHeight(), right = 0, bottom = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (darkness(image.getRGB(x, y)) > 55) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        // If no pixel is dark the box stays inverted, the loops below do not run, and all 256
        // cells stay 0.
        double[] cells = new double[256];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // Each pixel is binned by its place in the box: in a 160 by 80 box the pixel at
                // offset (100, 40) goes to row 40*16/80 = 8, column 100*16/160 = 10, cell 138. The
                // weight 256/area makes each cell about the mean darkness of its pixels, whatever
                // the box size.
                cells[(y - top) * 16 / (bottom - top) * 16 + (x - left) * 16 / (right - left)] += darkness(image.getRGB(x, y)) * 256.0 / ((right - left) * (bottom - top));
            }
        }
        return cells;
    }

    private static int darkness(int rgb) {
        // 255 less the mean of the three channels: white gives 0, black 255, and 0x808080 gives
        // 255 - 128 = 127.
        return 255 - ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
    }

    /** Which page of the six-page TIFF the printed page shows: the one it differs least from. */
    private static int pageShown(BufferedImage printed) throws Exception {
        double[] shape = shape(printed);
        int best = 0;
        double least = Double.MAX_VALUE;
        // Sum of absolute cell differences against pages 1 to 6; the strict < keeps the lower page
        // on a tie.
        for (int n = 1; n <= 6; n++) {
            if (documentPages[n] == null) {
                // Each page is fetched from the test server's document URL with a PageNo query and
                // reduced by shape like the printed page, so margins and scale count for little.
                documentPages[n] = shape(ImageIO.read(new URL(ViewerPage.url("sample.tif") + "&PageNo=" + n)));
            }
            double difference = 0;
            for (int i = 0; i < shape.length; i++) {
                difference += Math.abs(shape[i] - documentPages[n][i]);
            }
            if (difference < least) {
                least = difference;
                best = n;
            }
        }
        return best;
    }

    /** The share of coloured pixels: the TIFF's page 1 is black and white, its annotations are coloured. */
    private static double coloured(BufferedImage image) {
        int coloured = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                // A pixel counts as coloured when its channels spread over more than 100: red
                // (255, 0, 0) spreads 255 and counts, any grey spreads 0.
                coloured += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 100 ? 1 : 0;
            }
        }
        return coloured / (double) (image.getWidth() * image.getHeight());
    }

    @Test
    public void printsTheCurrentPageWithOrWithoutItsAnnotations() throws Exception {
        // The annotation applet with print parameter "0" offers both choices; the page printed
        // with annotations must have over 1% coloured pixels, and the one without must have none.
        open("unnamed.IVApplet", "true", "0");
        BufferedImage with = print(dialog("Current page with ")).get(0);
        BufferedImage without = print(dialog("Current page without")).get(0);
        assertEquals(1, pageShown(without));
        assertTrue(coloured(with) > 0.01);
        assertEquals(0, coloured(without), 0.0001);
    }

    @Test
    public void printParameterForcesOrLeavesOutTheAnnotations() throws Exception {
        // Parameter "1" disables the choice without annotations and "2" the one with them;
        // printing with no choice picked must then give the page with or without colour to match.
        open("unnamed.IVApplet", "true", "1");
        PrintRangeDialog dialog = dialog(null);
        assertFalse(choice(dialog, "Current page without").isEnabled());
        assertTrue(coloured(print(dialog).get(0)) > 0.01);
        // Closed here, since open replaces the field and the after-method closes only the second
        // page.
        page.close();
        open("unnamed.IVApplet", "true", "2");
        dialog = dialog(null);
        assertFalse(choice(dialog, "Current page with ").isEnabled());
        assertEquals(0, coloured(print(dialog).get(0)), 0.0001);
    }

    @Test
    public void printsTheCurrentPage() throws Exception {
        ToolBarBaseApplet applet = open("true");
        // Page 3 is shown and awaited first, so the current page is 3 and not the start page.
        ViewerPage.input(() -> applet.showPage(3));
        page.await("JS call: isImageDisplayed(3)");
        List<BufferedImage> pages = print(dialog("Current page without"));
        assertEquals(1, pages.size());
        assertEquals(3, pageShown(pages.get(0)));
    }

    @Test
    public void printsAllPagesDownloadedAgain() throws Exception {
        open("true");
        PrintRangeDialog dialog = dialog("All");
        // The mark is set after the dialog opens and before printing, so the six GET requests
        // checked below are those made while printing.
        page.mark();
        List<BufferedImage> pages = print(dialog);
        assertEquals(6, pages.size());
        for (int n = 1; n <= 6; n++) {
            page.printed("server: GET /document?docname=sample.tif&PageNo=" + n + " ");
        }
        for (int n = 1; n <= 6; n++) {
            // The n-th printed page must match page n best, so pages come out in document order.
            assertEquals(n, pageShown(pages.get(n - 1)));
        }
    }

    @Test
    public void printsARange() throws Exception {
        open("true");
        PrintRangeDialog dialog = dialog("Pages");
        // The empty invokeAndWait returns only after the event thread has handled every event
        // queued before it, so the reversed range is seen before the fields are set to 2 and 3.
        range(dialog, "2", "1");
        java.awt.EventQueue.invokeAndWait(() -> { });
        // corrected before OK
        range(dialog, "2", "3");
        List<BufferedImage> pages = print(dialog);
        assertEquals(2, pages.size());
        assertEquals(2, pageShown(pages.get(0)));
        assertEquals(3, pageShown(pages.get(1)));
    }

    @Test
    public void refusesARangeThatEndsBeforeItStarts() throws Exception {
        open("true");
        PrintRangeDialog dialog = dialog("Pages");
        range(dialog, "4", "2");
        // 4 to 2 must bring up this message when OK is clicked, and the print must then be logged
        // as aborted.
        assertEquals("Invalid Range Of Pages.", ViewerPage.message(() -> ok(dialog)));
        page.await("status: Printing aborted.");
    }

    @Test
    public void printOptionFalseLeavesPrintingOut() throws Exception {
        // With print option "false" printDocument returns 0 and no component named print exists in
        // the applet.
        assertEquals(0, open("false").printDocument());
        assertTrue(ViewerPage.all(page.applet, "print").isEmpty());
    }
}
