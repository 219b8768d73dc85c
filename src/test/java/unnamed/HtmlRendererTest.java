/*
 * Checks HTML rendering through the pixels it produces. The first test starts the whole applet on
 * a served page and waits for its document. It then draws that document through
 * RegionImageProducer and checks where the logo and headings land. The second test renders an HTML
 * string directly with HtmlRenderer. It checks that text written with entities draws the same as
 * the same text written literally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlevel.applet.Base.ViewerPage;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

public class HtmlRendererTest {

    /** The box around the pixels of the given colour, or null. */
    private static Rectangle bounds(BufferedImage image, Color color) {
        // The box stays null until the first pixel that matches, and then grows by union to the
        // smallest rectangle covering all matches. Alpha is masked off on both sides of the
        // comparison.
        Rectangle box = null;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) {
                    box = box == null ? new Rectangle(x, y, 1, 1) : box.union(new Rectangle(x, y, 1, 1));
                }
            }
        }
        return box;
    }

    private static BufferedImage pixels(Image image) {
        // The image must already be loaded. Until then getWidth(null) and getHeight(null) return
        // −1, which the BufferedImage constructor rejects.
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image, 0, 0, null);
        return copy;
    }

    /** IVApplet as the host starts it on the stand-in server's HTML page shows the rendered page as its page image. */
    @Test
    public void showsTheServedHtmlPageAsThePageImage() throws Exception {
        ViewerPage page = ViewerPage.served("pages/html.html");
        try {
            PageViewer viewer = (PageViewer) page.find(PageViewer.class);
            // Polls at most 400 times, 50 ms apart, so the viewer has about 20 seconds to produce
            // its document.
            for (int i = 0; i < 400 && viewer.getDocument() == null; i++) {
                Thread.sleep(50);
            }
            ImageRotator document = viewer.getDocument();
            Rectangle all = new Rectangle(document.size);
            // The same rectangle covering the whole document is passed twice. MediaTracker then
            // blocks until the produced image is complete, which pixels() needs.
            Image image = viewer.createImage(new RegionImageProducer(document, all, all, 1));
            MediaTracker tracker = new MediaTracker(viewer);
            tracker.addImage(image, 0);
            tracker.waitForID(0);
            BufferedImage shown = pixels(image);

            // the logo below its div's top, 3 pixels down, at the size its tag gives
            assertEquals(120 + 100 + 8, shown.getHeight());
            // The 160 by 100 logo must match exactly when offset by 20 across and 123 down, which
            // is 3 below a top of 120.
            BufferedImage logo = ImageIO.read(new File("stubs/samples/logo.gif"));
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 160; x++) {
                    assertEquals(x + "," + y, logo.getRGB(x, y), shown.getRGB(20 + x, 123 + y));
                }
            }
            // the h1 in its style's navy in its div, the h2 in black below it
            Rectangle title = bounds(shown, new Color(0, 0, 128));
            // Navy pixels must start 20 to 24 pixels from the left, lie between rows 40 and 90,
            // and span more than 200 pixels.
            assertTrue("" + title, title.x >= 20 && title.x < 25 && title.y > 40 && title.y + title.height < 90 && title.width > 200);
            // Only rows 90 to 119 are searched for black, so the box covers the h2 below the
            // title.
            Rectangle text = bounds(shown.getSubimage(0, 90, shown.getWidth(), 30), Color.black);
            assertTrue("" + text, text.x > 15 && text.x < 25 && text.width > 400);
        } finally {
            page.close();
        }
    }

    /** Entities in a page's text are drawn as the characters they stand for; a position may be given in px. */
    @Test
    public void drawsEntitiesAsTheirCharacters() throws Exception {
        String html = "<html><head><style><!--\n"
            + ".note{font-size:9pt;font-family:Arial;font-weight:400;font-style:italic;color:#008000;}\n"
            + "--></style></head><body>\n"
            + "<div style=\"position:absolute;left:20;top:0\"><h2 class=\"note\">x&gt;y&nbsp;&quot;z&quot;&#39;</h2></div>\n"
            + "<div style=\"position:absolute;left:20px;top:30px\"><h2 class=\"note\">x>y \"z\"'</h2></div>\n"
            + "</body></html>\n";
        // addNotify creates the frame's native peer without showing the frame, so rendering can
        // use it.
        Frame frame = new Frame();
        try {
            frame.setSize(400, 300);
            frame.addNotify();
            BufferedImage page = pixels(new HtmlRenderer(new HtmlPanel(0, frame),
                new ByteArrayInputStream(html.getBytes("UTF-8")), "http://localhost/docs/").renderImage());
            Rectangle green = bounds(page, new Color(0, 128, 0));
            assertTrue(green.width > 20 && green.height > 30);
            // Each row is compared with the row 30 pixels below it, where the second div starts.
            // Identical rows mean &gt;, &nbsp;, &quot; and &#39; draw as >, space, " and ', and
            // that left:20 without a unit is placed like 20px.
            for (int y = 0; y + 30 < page.getHeight(); y++) {
                for (int x = 0; x < page.getWidth(); x++) {
                    assertEquals(x + "," + y, page.getRGB(x, y + 30), page.getRGB(x, y));
                }
            }
        } finally {
            frame.dispose();
        }
    }
}
