package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import javax.imageio.ImageIO;
import org.junit.Test;

public class HtmlRendererTest {

    static final String PAGE = "<html>\n<head>\n<style>\n<!--\n"
        + ".head{font-size:18pt;font-family:Arial;font-weight:700;font-style:normal;color:#000080;}\n"
        + ".note{font-size:9pt;font-family:Arial;font-weight:400;font-style:italic;color:#008000;}\n"
        + "-->\n</style>\n</head>\n<body>\n"
        + "<div style=\"position:absolute;left:20;top:10\"><h1 class=\"head\">Title</h1></div>\n"
        + "<div style=\"position:absolute;left:250;top:10\"><img src=\"img/red.png\" width=\"30\" height=\"20\"></div>\n"
        + "<div style=\"position:absolute;left:20;top:60\"><h2 class=\"note\">x&gt;y&nbsp;&quot;z&quot;</h2></div>\n"
        + "<div style=\"position:absolute;left:20;top:90\"><h2 class=\"note\">x>y \"z\"</h2></div>\n"
        + "</body>\n</html>\n";

    /** The box around the pixels of the given colour, or null. */
    private static Rectangle bounds(BufferedImage image, Color color) {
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

    @Test
    public void rendersAServedPageWithItsStylesPositionsImageAndEntities() throws Exception {
        BufferedImage red = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        Graphics paint = red.getGraphics();
        paint.setColor(Color.red);
        paint.fillRect(0, 0, 3, 2);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/img/red.png") ? png.toByteArray()
                : exchange.getRequestURI().getPath().equals("/docs/page.htm") ? PAGE.getBytes("UTF-8") : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Frame viewer = new Frame();
        try {
            viewer.setSize(400, 300);
            viewer.addNotify();
            // as EditableAnnotationApplet.decodeToImage renders an .htm URL
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/docs/page.htm");
            String urlBook = url.toString();
            HtmlRenderer renderer = new HtmlRenderer(new HtmlPanel(0, viewer),
                url.openConnection().getInputStream(), urlBook.substring(0, urlBook.lastIndexOf("/") + 1));
            Image rendered = renderer.renderImage();
            BufferedImage page = new BufferedImage(rendered.getWidth(null), rendered.getHeight(null),
                BufferedImage.TYPE_INT_RGB);
            page.getGraphics().drawImage(rendered, 0, 0, null);

            assertEquals(390, page.getWidth());
            Rectangle title = bounds(page, new Color(0, 0, 128));
            assertTrue("" + title, title.x >= 20 && title.x < 25 && title.y > 10 && title.y < 30 && title.height > 10);
            assertEquals(new Rectangle(250, 13, 30, 20), bounds(page, Color.red));
            Rectangle note = bounds(page, new Color(0, 128, 0));
            assertTrue("" + note, note.y > 60 && note.y + note.height < 120);
            for (int y = 60; y + 30 < page.getHeight(); y++) {
                for (int x = 0; x < page.getWidth(); x++) {
                    assertEquals(x + "," + y, page.getRGB(x, y + 30), page.getRGB(x, y));
                }
            }
        } finally {
            viewer.dispose();
            server.stop(0);
        }
    }
}
