/*
 * Checks the zoom lens against a page view. A sample GIF is shown in a ResizableSelectionView, and
 * a ZoomWindow2 is placed in the view's last control panel. The lens is handed a press at (300,
 * 250), and Robot reads the screen to check that the centre of the lens shows that spot's colour.
 * Presses on the lens must then step the zoom from 150 to 200 to 100. Close must hide the panel
 * and put the zoom back to 150.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

/** The zoom lens on the page view, opened the way the annotation applet opens it. */
public class ZoomWindow2Test {

    @Test
    public void magnifiesWhereTheViewWasClickedStepsItsZoomAndCloses() throws Exception {
        // These are static fields, shared by every use of RegionImageProducer, so they are set
        // before anything is drawn.
        RegionImageProducer.brightness = RegionImageProducer.contrast = 0;
        Frame frame = new Frame();
        ResizableSelectionView view = new ResizableSelectionView(false, 8L, new Point(), "East");
        frame.add(view);
        frame.setSize(600, 500);
        frame.setVisible(true);
        try {
            ImageRotator page = new ImageRotator();
            page.convert(Toolkit.getDefaultToolkit().createImage(ImageIO.read(new File("stubs/samples/documents/sample.gif")).getSource()), true);
            // convert finishes asynchronously, so this polls its end flag with no time limit.
            while (!page.theStreamEndedFlag) {
                Thread.sleep(50);
            }
            view.openDocument(page, null, 8L, new Point());
            Panel lensPanel = (Panel) view.getControls().lastElement();
            // The lookup lambda returns each text unchanged. The 150 matches the requested zoom
            // asserted below.
            ZoomWindow2 lens = new ZoomWindow2(lensPanel, (key, text) -> text, 150);
            lensPanel.add(lens);
            lensPanel.addComponentListener(lens);
            lens.setOrientation(view.getRotationFlags());
            lens.attachSource(page);
            // The press at (300, 250) in view coordinates is the point that Robot reads on the
            // view below.
            lens.handleState(new ViewerEvent(view, new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 300, 250, 1, false), 1, null, 0,
                    null, 0, new Dimension(2000, 2000), new Dimension(2000, 2000), new Point(), view.getHorizontalScale(), view.getVerticalScale()));
            lensPanel.setVisible(true);
            // The sleep gives the view and the lens time to paint before the screen is read.
            Thread.sleep(1500);
            // the middle of the lens shows the place under the pointer
            Robot robot = new Robot();
            Point viewAt = view.getCanvas().getLocationOnScreen();
            Point lensAt = lens.imageCanvas.getLocationOnScreen();
            // (100, 80) on the lens canvas is the centre of the lens, where the pressed spot must
            // appear.
            assertEquals(robot.getPixelColor(viewAt.x + 300, viewAt.y + 250), robot.getPixelColor(lensAt.x + 100, lensAt.y + 80));
            assertEquals(150, lens.getRequestedZoom());
            // Each press with button 1 steps the zoom: 150 becomes 200, and then 200 becomes 100.
            lens.imageCanvas.dispatchEvent(new MouseEvent(lens.imageCanvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 50, 50, 1, false));
            assertEquals(200, lens.getRequestedZoom());
            lens.imageCanvas.dispatchEvent(new MouseEvent(lens.imageCanvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 50, 50, 1, false));
            assertEquals(100, lens.getRequestedZoom());
            Button close = lens.closeButton;
            close.dispatchEvent(new ActionEvent(close, ActionEvent.ACTION_PERFORMED, ""));
            assertFalse(lensPanel.isVisible());
            // Closing the lens hides its panel and resets the requested zoom to 150.
            assertEquals(150, lens.getRequestedZoom());
        } finally {
            frame.dispose();
        }
    }
}
