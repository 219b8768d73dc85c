package com.garlevel.applet.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import host.AppletHost;
import server.DocumentServer;
import unnamed.ImageCanvas;
import unnamed.MessageDialog;

/**
 * A test page of the viewer applets, opened by the stand-in host against the stand-in document
 * server: what the applet prints (status, script calls, the server's log) is kept line by line.
 */
public class ViewerPage {
    static DocumentServer server;
    static final List<String> output = new ArrayList<>();
    static {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            public synchronized void write(int b) {
                console.write(b);
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                synchronized (output) {
                    output.add(line.toString(StandardCharsets.UTF_8));
                    output.notifyAll();
                }
                line.reset();
            }
        }, true));
    }

    /**
     * Every applet started stays referenced: the annotation applet's finalize disposes its frame and
     * dialogs through the event thread, which a later page's display may be holding in
     * System.runFinalization.
     */
    private static final List<AppletHost> started = new ArrayList<>();

    public final AppletHost host;
    public final BaseApplet applet;
    private int seen;
    private int mark;

    /** Opens the test page (a resource beside the test) with the server's address and the given values put in. */
    public static ViewerPage open(Class<?> test, String page, String... keysAndValues) throws Exception {
        if (server == null) {
            server = DocumentServer.start(0);
        }
        String html = new String(test.getResourceAsStream(page).readAllBytes(), StandardCharsets.UTF_8)
                .replace("{server}/", server.base());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            html = html.replace("{" + keysAndValues[i] + "}", keysAndValues[i + 1]);
        }
        Path file = Files.createTempFile("page", ".html");
        Files.write(file, html.getBytes(StandardCharsets.UTF_8));
        return new ViewerPage(file.toString());
    }

    /** Opens a sample page of the server, as stubs/run.sh does (pages/...: page-relative URLs work). */
    public static ViewerPage served(String page) throws Exception {
        if (server == null) {
            server = DocumentServer.start(0);
        }
        return new ViewerPage(server.base() + page);
    }

    private ViewerPage(String page) throws Exception {
        mark();
        host = AppletHost.start(page);
        started.add(host);
        applet = (BaseApplet) host.applet;
    }

    public static String url(String document) {
        return server.base() + "document?docname=" + document;
    }

    /** From here on, printed lines count for await and printed. */
    public void mark() {
        synchronized (output) {
            seen = mark = output.size();
        }
    }

    /** Waits for a line starting with the text, printed since the mark in whatever order. */
    public void printed(String start) throws InterruptedException {
        synchronized (output) {
            int from = seen;
            seen = mark;
            await(start);
            seen = Math.max(from, seen);
        }
    }

    /** Waits for the next printed line that starts with the text, and returns it. */
    public String await(String start) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        synchronized (output) {
            while (true) {
                for (; seen < output.size(); seen++) {
                    if (output.get(seen).startsWith(start)) {
                        return output.get(seen++);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail("no line \"" + start + "...\"");
                }
                output.wait(left);
            }
        }
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs what the page's script or the user does that shows a message box; returns its text after pressing OK. */
    public static String message(Action action) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                action.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof MessageDialog && window.isVisible()) {
                    Field lines = MessageDialog.class.getDeclaredField("messageLines");
                    lines.setAccessible(true);
                    String text = String.join("", (Vector<String>) lines.get(window));
                    press(((MessageDialog) window).okButton);
                    thread.join(10000);
                    return text;
                }
            }
            Thread.sleep(100);
        }
        fail("no message box");
        return null;
    }

    /** A press of the button, as the window system delivers it. */
    public static void press(Button button) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
    }

    /** The components inside the parent with that name (toolbar buttons are named after their command), or of that class. */
    public static List<Component> all(Container parent, Object nameOrClass) {
        List<Component> found = new ArrayList<>();
        for (Component child : parent.getComponents()) {
            if (nameOrClass.equals(child.getName()) || nameOrClass instanceof Class && ((Class<?>) nameOrClass).isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, nameOrClass));
            }
        }
        return found;
    }

    public Component find(Object nameOrClass) {
        List<Component> found = all(applet, nameOrClass);
        assertFalse("no " + nameOrClass, found.isEmpty());
        return found.get(0);
    }

    /**
     * Does what the user does, or what the page's script calls, on the event thread, where the
     * window system delivers input, and returns its result (null while it waits in a modal dialog).
     * Done off that thread, a repaint of the page shown can fall amid a page change and take the
     * "Display Complete." of the new page, which the page's script is then not told of.
     */
    public static <T> T input(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        EventQueue.invokeLater(task);
        EventQueue.invokeAndWait(() -> { });
        return task.isDone() ? task.get() : null;
    }

    /** The user's input event, delivered to its component on the event thread. */
    public static void dispatch(AWTEvent event) throws Exception {
        input(() -> {
            ((Component) event.getSource()).dispatchEvent(event);
            return null;
        });
    }

    /** A mouse click on the toolbar button of that command. */
    public void click(String command) throws Exception {
        Component button = find(command);
        dispatch(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    }

    /** What the page view shows on the screen. */
    public BufferedImage screen() throws Exception {
        Component canvas = find(ImageCanvas.class);
        Thread.sleep(500);
        return new Robot().createScreenCapture(new Rectangle(canvas.getLocationOnScreen(), canvas.getSize()));
    }

    /** The share of dark pixels in the part of the view that the page covers (width by height from the top left). */
    public static double dark(BufferedImage screen, int width, int height) {
        int dark = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = screen.getRGB(x, y);
                dark += ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) < 3 * 128 ? 1 : 0;
            }
        }
        return dark / (double) (width * height);
    }

    /** Zooms out and in a hundred times in a row; returns the deaths by a stop of any thread meanwhile. */
    public static String threadsStoppedByZooming(BaseApplet applet) {
        List<Throwable> stopped = new Vector<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (e instanceof ThreadDeath) {
                stopped.add(e);
            }
        });
        for (int i = 0; i < 100; i++) {
            assertEquals(1, applet.zoom(i % 2 == 0 ? 2 : 32));
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        return stopped.toString();
    }

    public void close() {
        host.close();
    }
}
