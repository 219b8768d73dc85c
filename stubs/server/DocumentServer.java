/*
 * Stand-in for the document server that the applet talks to, which is not part of this project:
 * a small HTTP server on the JDK's com.sun.net.httpserver, listening on localhost at the port it
 * is given (0 takes a free one). It serves the files of the stand-in folder stubs/ (the sample
 * pages in pages/, the sample data in samples/) and does the server's side of the protocol:
 *   /document?docname=D[&PageNo=n]      document D of samples/documents, or page n of it (a TIFF
 *                                       page is cut out as a TIFF of its own); errors as "IV..."
 *   /annotations?docname=D&PageNo=n     GET: the annotations saved for that page (none: an empty
 *                                       file); POST: stores the body as them, replies nothing
 *   /thumb?thumbnail=n[&docname=D]      JPEG thumbnail of page n of D, or of page 1 of the n-th
 *                                       document
 *   /docinfo                            the multi-document info file of samples/documents
 *   /transform?OperationIndex=...       records and prints a view transformation, replies 1 byte
 *   /zone (POST)                        stores the TIFF of a cropped zone, replies what it stored
 * What it stores goes to a store folder laid over the stand-in folder (a new temporary folder
 * for each start), so the committed samples stay as they are. In the .html and .ini files that it
 * serves, {server} stands for its own address, so the pages work on any port.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public final class DocumentServer implements HttpHandler {

    private static final String[] OPERATIONS = {"none", "rotate right", "rotate left", "rotate 180",
            "negate", "flip horizontally", "flip vertically", "deskew"};
    private static final int THUMBNAIL_SIZE = 150;

    private final HttpServer http;
    private final Path folder;
    private final Path store;
    private int zones;

    /** Starts the server on the stand-in folder stubs/ (from the project root) with a new store. */
    public static DocumentServer start(int port) throws IOException {
        return new DocumentServer(port, Paths.get("stubs"), Files.createTempDirectory("docserver"));
    }

    /** Usage: DocumentServer [port [page]]; with a page (e.g. pages/main.html) the host opens it. */
    public static void main(String[] args) throws Exception {
        DocumentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("document server: " + server.base() + " serving " + server.folder.toAbsolutePath()
                + ", storing in " + server.store);
        if (args.length > 1) {
            host.AppletHost.start(server.base() + args[1]);
        }
    }

    private DocumentServer(int port, Path folder, Path store) throws IOException {
        this.folder = folder;
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** The server's address, ending in '/': pages are at base() + "pages/...". */
    public String base() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI().normalize();
        Map<String, String> query = new HashMap<>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0].toLowerCase(), URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        byte[] reply;
        int status = 200;
        try {
            switch (uri.getPath()) {
                case "/document":
                    reply = document(query.get("docname"), query.get("pageno"));
                    break;
                case "/annotations":
                    reply = annotations(exchange, query.get("docname"), query.getOrDefault("pageno", "1"));
                    break;
                case "/thumb":
                    reply = thumbnail(query.get("docname"), Integer.parseInt(query.get("thumbnail")));
                    break;
                case "/docinfo":
                    reply = info();
                    break;
                case "/transform":
                    reply = transformation(uri.getRawQuery(), Integer.parseInt(query.get("operationindex")));
                    break;
                case "/zone":
                    reply = zone(exchange.getRequestBody().readAllBytes());
                    break;
                default:
                    reply = file(uri.getPath().substring(1));
            }
        } catch (IOException | RuntimeException e) {
            status = e instanceof IOException ? 404 : 400;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status
                + ", " + reply.length + " bytes");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The whole document, or its page pageNo; what can't be had is an "IV" error text, as the applet expects. */
    private byte[] document(String name, String pageNo) throws IOException {
        Path file = find("samples/documents/" + name);
        if (file == null) {
            return ("IVDocument " + name + " not found on the server").getBytes(StandardCharsets.UTF_8);
        }
        if (pageNo == null) {
            return Files.readAllBytes(file);
        }
        int pages = pageCount(file);
        int page = pageNo.matches("\\d+") ? Integer.parseInt(pageNo) : 0;
        if (page < 1 || page > pages) {
            return ("IVPage " + pageNo + " not found: " + name + " has " + pages + " page(s)").getBytes(StandardCharsets.UTF_8);
        }
        return pages > 1 ? tiffPage(file, page) : Files.readAllBytes(file);
    }

    private byte[] annotations(HttpExchange exchange, String name, String pageNo) throws IOException {
        if (name == null || !pageNo.matches("\\d+")) {
            throw new IllegalArgumentException("docname and PageNo expected");
        }
        String annotationFile = "samples/annotations/" + name + "." + pageNo + ".ini";
        if (exchange.getRequestMethod().equals("POST")) {
            write(annotationFile, exchange.getRequestBody().readAllBytes(), false);
            return new byte[0];
        }
        Path file = find(annotationFile);
        return file != null ? Files.readAllBytes(file) : "[AnnotationGroupHeader]\nTotalGroups=0\n\n".getBytes(StandardCharsets.UTF_8);
    }

    /** Page n of the document named, or page 1 of the n-th document; scaled down as a JPEG. */
    private byte[] thumbnail(String name, int n) throws IOException {
        List<Path> documents = documents();
        Path file = name != null ? find("samples/documents/" + name) : n >= 1 && n <= documents.size() ? documents.get(n - 1) : null;
        int page = name != null ? n : 1;
        if (file == null || page < 1 || page > pageCount(file)) {
            throw new IOException("no thumbnail " + n + (name != null ? " of " + name : ""));
        }
        BufferedImage image = null;
        try (ImageInputStream in = ImageIO.createImageInputStream(file.toFile())) {
            ImageReader reader = reader(in);
            image = reader != null ? reader.read(page - 1) : null;
        }
        double scale = image == null ? 1 : Math.min(1.0, THUMBNAIL_SIZE / (double) Math.max(image.getWidth(), image.getHeight()));
        int width = image == null ? THUMBNAIL_SIZE * 3 / 4 : (int) Math.max(1, image.getWidth() * scale);
        int height = image == null ? THUMBNAIL_SIZE : (int) Math.max(1, image.getHeight() * scale);
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumbnail.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        if (image != null) {
            g.drawImage(image.getScaledInstance(width, height, java.awt.Image.SCALE_AREA_AVERAGING), 0, 0, null);
        } else {
            // No reader for this kind (JBIG2, HTML): a blank page that names the type.
            g.setColor(Color.BLACK);
            g.drawRect(0, 0, width - 1, height - 1);
            g.drawString(type(file).toUpperCase(), 10, height / 2);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "jpeg", bytes);
        return bytes.toByteArray();
    }

    /** The multi-document info file: one record per document, opened by its "ThumbNail No". */
    private byte[] info() throws IOException {
        StringBuilder text = new StringBuilder();
        List<Path> documents = documents();
        for (int i = 0; i < documents.size(); i++) {
            Path file = documents.get(i);
            text.append("ThumbNail No=").append(i + 1).append("\r\n")
                    .append("DocumentName=").append(file.getFileName()).append("\r\n")
                    .append("Owner=").append(Files.getOwner(file).getName()).append("\r\n")
                    .append("PageNo=").append(pageCount(file)).append("\r\n")
                    .append("Size=").append((Files.size(file) + 1023) / 1024).append(" KB\r\n")
                    .append("Type=").append(type(file)).append("\r\n")
                    .append("Checked Out By=\r\n")
                    .append("Modified On=").append(Files.getLastModifiedTime(file).toString().substring(0, 10)).append("\r\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] transformation(String query, int operation) throws IOException {
        String record = OPERATIONS[operation] + ": " + query + "\n";
        write("samples/transformations.txt", record.getBytes(StandardCharsets.UTF_8), true);
        System.out.print("server: transformation " + record);
        return new byte[] {'1'};
    }

    private byte[] zone(byte[] tiff) throws IOException {
        String name = "samples/zones/zone" + ++zones + ".tif";
        write(name, tiff, false);
        return ("Stored " + name + ", " + tiff.length + " bytes\r\n").getBytes(StandardCharsets.UTF_8);
    }

    /** A file of the folder; in .html and .ini files {server} becomes this server's address. */
    private byte[] file(String name) throws IOException {
        Path file = find(name);
        if (file == null) {
            throw new IOException("not found: /" + name);
        }
        byte[] data = Files.readAllBytes(file);
        if (name.endsWith(".html") || name.endsWith(".ini")) {
            data = new String(data, StandardCharsets.UTF_8).replace("{server}/", base())
                    .getBytes(StandardCharsets.UTF_8);
        }
        return data;
    }

    /** The file of that name in the store, else in the folder; null if neither has it. */
    private Path find(String name) {
        for (Path dir : new Path[] {store, folder}) {
            Path file = dir.resolve(name).normalize();
            if (file.startsWith(dir) && Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    private void write(String name, byte[] data, boolean append) throws IOException {
        Path file = store.resolve(name).normalize();
        if (!file.startsWith(store)) {
            throw new IllegalArgumentException("outside the store: " + name);
        }
        Files.createDirectories(file.getParent());
        Files.write(file, data, StandardOpenOption.CREATE, append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    }

    private List<Path> documents() throws IOException {
        try (Stream<Path> files = Files.list(folder.resolve("samples/documents"))) {
            return files.sorted().collect(Collectors.toList());
        }
    }

    private static String type(Path file) {
        String name = file.getFileName().toString();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** ImageIO's reader of the stream (TIFF, BMP, JPEG, GIF), or null (JBIG2, HTML). */
    private static ImageReader reader(ImageInputStream in) {
        Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        if (!readers.hasNext()) {
            return null;
        }
        ImageReader reader = readers.next();
        reader.setInput(in);
        return reader;
    }

    /** A TIFF has as many pages as images; every other document has one. */
    private static int pageCount(Path file) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(file.toFile())) {
            ImageReader reader = reader(in);
            return reader != null && reader.getFormatName().equals("tif") ? reader.getNumImages(true) : 1;
        }
    }

    /** Page n of a TIFF as a TIFF of its own, in the file's byte order, with the page's compression and tags. */
    private static byte[] tiffPage(Path file, int n) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageInputStream in = ImageIO.createImageInputStream(file.toFile());
             ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            ImageReader reader = reader(in);
            IIOImage page = reader.readAll(n - 1, null);
            ImageWriter writer = ImageIO.getImageWriter(reader);
            writer.setOutput(out);
            writer.write(reader.getStreamMetadata(), page, null);
        }
        return bytes.toByteArray();
    }
}
