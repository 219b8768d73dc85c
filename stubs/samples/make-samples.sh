#!/usr/bin/env bash
# Remakes the committed sample documents of the stand-in document server (stubs/samples):
# pages drawn with Java2D and ImageIO, the TIFF compressions by Debian's libtiff-tools (tiffcp),
# the JBIG2 file by the generic-region encoder stubs/jbig2/Jbig2Writer (built with the project),
# checked with jbig2dec.
# Needs a JDK, Maven and: apt-get install libtiff-tools jbig2dec
set -euo pipefail
cd "$(dirname "$0")"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
cat > "$tmp/Draw.java" <<'EOF'
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import javax.imageio.ImageIO;

public class Draw {
    static final String[] NAMES = {"no compression", "CCITT Group 3, 1-D", "CCITT Group 3, 2-D",
            "CCITT Group 4", "LZW, RGB colour", "PackBits, 8-bit grey"};

    public static void main(String[] args) throws Exception {
        String out = args[0];
        for (int n = 1; n <= 6; n++) {
            int type = n == 5 ? BufferedImage.TYPE_INT_RGB : n == 6 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_BYTE_BINARY;
            pnm(page(type, "Page " + n + " of 6", NAMES[n - 1], n), out + "/page" + n);
        }
        BufferedImage jbig2 = page(BufferedImage.TYPE_BYTE_BINARY, "JBIG2 document", "generic region, arithmetic coding", 1);
        pnm(jbig2, out + "/jbig2");
        ImageIO.write(jbig2, "png", new File(out + "/jbig2.png"));
        // the image stamp file: the stamp list's images in its order, then the sample annotations' RECEIVED
        pnm(stamp("APPROVED"), out + "/stamp1");
        pnm(stamp("RECEIVED"), out + "/stamp2");
        ImageIO.write(stamp("APPROVED"), "bmp", new File("stamps/approved.bmp"));
        ImageIO.write(picture(BufferedImage.TYPE_BYTE_INDEXED, 400, 300, "BMP document"), "bmp", new File("documents/sample.bmp"));
        ImageIO.write(picture(BufferedImage.TYPE_INT_RGB, 640, 480, "JPEG document"), "jpeg", new File("documents/sample.jpg"));
        ImageIO.write(picture(BufferedImage.TYPE_BYTE_INDEXED, 400, 300, "GIF document"), "gif", new File("documents/sample.gif"));
        ImageIO.write(picture(BufferedImage.TYPE_BYTE_INDEXED, 160, 100, "Logo"), "gif", new File("logo.gif"));
    }

    /** A letter page at 100 dpi: title, a paragraph, a table, shapes and a large page number. */
    static BufferedImage page(int type, String title, String kind, int n) {
        BufferedImage image = new BufferedImage(850, 1100, type);
        Graphics2D g = image.createGraphics();
        boolean colour = type == BufferedImage.TYPE_INT_RGB, grey = type == BufferedImage.TYPE_BYTE_GRAY;
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 850, 1100);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(3));
        g.drawRect(40, 40, 770, 1020);
        g.setColor(colour ? new Color(0, 0, 160) : Color.BLACK);
        g.setFont(new Font("Serif", Font.BOLD, 44));
        g.drawString("Sample document", 80, 130);
        g.setFont(new Font("SansSerif", Font.PLAIN, 28));
        g.drawString(title + " - " + kind, 80, 180);
        g.setColor(Color.BLACK);
        g.setFont(new Font("Serif", Font.PLAIN, 20));
        String[] text = {"This page belongs to the samples of the stand-in document server.",
                "The viewer fetches it page by page, draws the annotations saved for it,",
                "and sends its annotations, transformations and cropped zones back.",
                "Rulers, a table and shapes help to check zoom, rotation and scrolling."};
        for (int i = 0; i < text.length; i++) {
            g.drawString(text[i], 80, 240 + 30 * i);
        }
        g.setStroke(new BasicStroke(2));
        for (int i = 0; i <= 4; i++) {
            g.drawLine(80, 400 + 40 * i, 770, 400 + 40 * i);
        }
        for (int i = 0; i <= 3; i++) {
            g.drawLine(80 + 230 * i, 400, 80 + 230 * i, 560);
        }
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 3; c++) {
                g.drawString(r == 0 ? "Column " + (c + 1) : "Cell " + r + "." + (c + 1), 95 + 230 * c, 428 + 40 * r);
            }
        }
        for (int x = 80; x <= 770; x += 10) {
            g.drawLine(x, 1010, x, x % 100 == 0 ? 990 : 1000);
        }
        if (colour || grey) {
            for (int i = 0; i < 6; i++) {
                g.setColor(colour ? Color.getHSBColor(i / 6f, 0.8f, 0.9f) : new Color(i * 50, i * 50, i * 50));
                g.fillRect(80 + 115 * i, 600, 100, 80);
            }
        } else {
            g.drawOval(80, 600, 200, 200);
            g.fillRect(340, 600, 160, 80);
            g.drawLine(560, 600, 770, 800);
        }
        g.setColor(colour ? new Color(160, 0, 0) : Color.BLACK);
        g.setFont(new Font("SansSerif", Font.BOLD, 220));
        g.drawString(String.valueOf(n), 560, 960);
        g.dispose();
        return image;
    }

    /** A bilevel stamp: the word in a double frame. */
    static BufferedImage stamp(String word) {
        BufferedImage image = new BufferedImage(220, 70, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 220, 70);
        g.setColor(Color.BLACK);
        g.drawRect(2, 2, 215, 65);
        g.drawRect(6, 6, 207, 57);
        g.setFont(new Font("SansSerif", Font.BOLD, 30));
        g.drawString(word, (220 - g.getFontMetrics().stringWidth(word)) / 2, 47);
        g.dispose();
        return image;
    }

    /** A small colour picture: sky, sun, hills and a caption. */
    static BufferedImage picture(int type, int w, int h, String caption) {
        BufferedImage image = new BufferedImage(w, h, type);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(90, 150, 230), 0, h, Color.WHITE));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.ORANGE);
        g.fillOval(w * 3 / 4, h / 10, h / 5, h / 5);
        g.setColor(new Color(40, 140, 60));
        g.fillOval(-w / 4, h / 2, w, h);
        g.setColor(new Color(20, 100, 40));
        g.fillOval(w / 3, h * 3 / 5, w, h);
        g.setColor(Color.BLACK);
        g.setFont(new Font("SansSerif", Font.BOLD, h / 10));
        g.drawString(caption, w / 20, h / 5);
        g.dispose();
        return image;
    }

    /** Writes the image as PBM, PGM or PPM (by its type), the input of ppm2tiff. */
    static void pnm(BufferedImage image, String name) throws IOException {
        int w = image.getWidth(), h = image.getHeight(), type = image.getType();
        String magic = type == BufferedImage.TYPE_BYTE_BINARY ? "P4" : type == BufferedImage.TYPE_BYTE_GRAY ? "P5" : "P6";
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write((magic + "\n" + w + " " + h + "\n" + (magic.equals("P4") ? "" : "255\n")).getBytes());
        for (int y = 0; y < h; y++) {
            int bits = 0;
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                if (magic.equals("P4")) {
                    bits = bits << 1 | ((rgb & 0xFF) < 128 ? 1 : 0);
                    if (x % 8 == 7 || x == w - 1) {
                        data.write(bits << (7 - x % 8));
                        bits = 0;
                    }
                } else if (magic.equals("P5")) {
                    data.write(rgb & 0xFF);
                } else {
                    data.write(rgb >> 16 & 0xFF);
                    data.write(rgb >> 8 & 0xFF);
                    data.write(rgb & 0xFF);
                }
            }
        }
        Files.write(Paths.get(name + "." + magic.toLowerCase().replace("p4", "pbm").replace("p5", "pgm").replace("p6", "ppm")), data.toByteArray());
    }
}
EOF
java "$tmp/Draw.java" "$tmp"
compressions=(none g3:1d g3:2d g4 lzw packbits)
pages=()
for n in 1 2 3 4 5 6; do
  in=$(ls "$tmp"/page$n.p?m)
  ppm2tiff -R 100 -c none "$in" "$tmp/raw$n.tif"
  tiffcp -c "${compressions[n-1]}" "$tmp/raw$n.tif" "$tmp/page$n.tif"
  pages+=("$tmp/page$n.tif")
done
rm -f documents/sample.tif stamps/stamps.tif
tiffcp "${pages[@]}" documents/sample.tif
for n in 1 2; do
  ppm2tiff -R 100 -c g4 "$tmp/stamp$n.pbm" "$tmp/stamp$n.tif"
done
tiffcp "$tmp/stamp1.tif" "$tmp/stamp2.tif" stamps/stamps.tif
(cd ../.. && mvn -q compile && java -cp target/classes jbig2.Jbig2Writer "$tmp/jbig2.png" stubs/samples/documents/sample.jb2)
jbig2dec -t pbm -o "$tmp/check.pbm" documents/sample.jb2
cmp "$tmp/check.pbm" "$tmp/jbig2.pbm"
ls -l documents stamps logo.gif
