/*
 * Stand-in for the browser and its Java plug-in, which no longer exist: it plays the browser's
 * part for one applet and no more. Given an HTML page (a file path or an http URL), it reads the
 * <applet code=... width=... height=...> tag and its <param name=... value=...> tags, creates
 * the class that code names, puts it into a Frame of that size, and gives it an AppletStub and
 * AppletContext. Status texts and the documents the applet asks the browser to show are printed.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {

    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    public final Frame frame;
    public final Applet applet;
    private final URL documentBase;
    private final URL codeBase;
    private final Map<String, String> parameters = new HashMap<>();
    private final Map<String, InputStream> streams = new HashMap<>();
    private boolean active;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: host.AppletHost <page.html | http://...>");
            System.exit(2);
        }
        start(args[0]);
    }

    /** Opens the page, creates its applet in a Frame, and calls init() and start(). */
    public static AppletHost start(String page) throws Exception {
        URL url = page.matches("(?i)(https?|file):.*") ? new URL(page) : new File(page).getAbsoluteFile().toURI().toURL();
        String html;
        try (InputStream in = url.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher tag = APPLET.matcher(html);
        if (!tag.find()) {
            throw new IllegalArgumentException("no <applet> tag in " + url);
        }
        Map<String, String> attributes = attributes(tag.group(1));
        String code = attributes.get("code").replaceAll("\\.class$", "");
        AppletHost host = new AppletHost(url, (Applet) Class.forName(code).getDeclaredConstructor().newInstance(),
                Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height")));
        Matcher param = PARAM.matcher(tag.group(2));
        while (param.find()) {
            Map<String, String> p = attributes(param.group(1));
            host.parameters.put(p.get("name").toLowerCase(), p.get("value"));
        }
        host.run();
        return host;
    }

    private AppletHost(URL page, Applet applet, int width, int height) throws Exception {
        this.documentBase = page;
        this.codeBase = new URL(page, ".");
        this.applet = applet;
        frame = new Frame(page.toString());
        frame.setLayout(new BorderLayout());
        frame.add("Center", applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        applet.setStub(this);
        frame.pack();
        frame.setSize(width + frame.getInsets().left + frame.getInsets().right,
                height + frame.getInsets().top + frame.getInsets().bottom);
    }

    private void run() {
        frame.setVisible(true);
        applet.init();
        active = true;
        applet.start();
        frame.validate();
    }

    /** What the browser does when the page is left: stop() and destroy(), then the Frame goes. */
    public void close() {
        if (active) {
            active = false;
            applet.stop();
            applet.destroy();
        }
        frame.dispose();
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            map.put(m.group(1).toLowerCase(), value.replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&amp;", "&"));
        }
        return map;
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    /**
     * This ignores the request. A browser's plug-in could resize the applet, but here the Frame
     * keeps the size taken from the tag.
     */
    public void appletResize(int width, int height) {
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return name.equalsIgnoreCase(parameters.getOrDefault("name", "")) ? applet : null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    /**
     * This only prints the URL and target. A browser would load the document into the named window
     * or frame, and no navigation happens here.
     */
    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " target=" + target);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }
}
