package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlevel.applet.AnnotationBase.EditableAnnotationApplet;
import com.garlevel.applet.Base.ViewerPage;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/** The thumbnails of IVApplet as the host starts it on the stand-in server's sample pages. */
public class ThumbnailViewerTest {
    private ViewerPage page;

    @After
    public void close() {
        if (page != null) {
            page.close();
        }
    }

    /** Waits until the viewer holds that many thumbnails and each knows its size, as once drawn. */
    private static void awaitImages(Vector<?> images, int size) throws InterruptedException {
        for (int i = 0; i < 400 && (images.size() < size || images.stream().anyMatch(image -> ((Image) image).getHeight(null) < 0)); i++) {
            Thread.sleep(50);
        }
        assertEquals(size, images.size());
    }

    private static void mouse(ThumbnailPanel panel, int id, int x, int y) throws Exception {
        ViewerPage.dispatch(new MouseEvent(panel, id, 0, 0, x, y, id == MouseEvent.MOUSE_PRESSED ? 1 : 0, false));
    }

    /** A press on the grid's document n (from 0), three to a row, in the middle of its 200-pixel cell. */
    private static void pressDocument(ThumbnailPanel grid, int n) throws Exception {
        mouse(grid, MouseEvent.MOUSE_PRESSED, n % 3 * 205 + 105, n / 3 * 205 + 105);
    }

    /** A press on page n's thumbnail (from 0), drawn in the middle of its square row, below its top edge by dy. */
    private static void pressPage(ThumbnailViewer viewer, int n, int dy) throws Exception {
        int width = viewer.thumbnailView.getWidth();
        int height = ((Image) viewer.singleDocImages.get(n)).getHeight(null);
        mouse(viewer.thumbnailView, MouseEvent.MOUSE_PRESSED, width / 2, n * width + 5 + (width - 10 - height) / 2 + dy);
    }

    /** Opens the sample page of all documents and waits for the grid's six thumbnails. */
    private ThumbnailViewer openGrid() throws Exception {
        page = ViewerPage.served("pages/multidoc.html");
        ThumbnailViewer viewer = (ThumbnailViewer) page.find(ThumbnailViewer.class);
        awaitImages(viewer.getMultiDocImages(), 6);
        return viewer;
    }

    @Test
    public void pageStripStandsBesideThePageAndAClickShowsThatPage() throws Exception {
        page = ViewerPage.served("pages/main.html");
        page.await("JS call: isImageDisplayed(1)");
        ThumbnailViewer viewer = (ThumbnailViewer) page.find(ThumbnailViewer.class);
        awaitImages(viewer.singleDocImages, 6);
        assertTrue(viewer.getLocationOnScreen().x < page.find(ImageCanvas.class).getLocationOnScreen().x);
        Rectangle strip = new Rectangle(viewer.thumbnailView.getLocationOnScreen(), viewer.thumbnailView.getSize());
        double dark = 0;
        for (int i = 0; i < 100 && dark < 0.01; i++) {
            Thread.sleep(50);
            dark = ViewerPage.dark(new Robot().createScreenCapture(strip), strip.width, strip.height);
        }
        assertTrue("thumbnails drawn: " + dark, dark >= 0.01);
        pressPage(viewer, 2, 75);
        page.await("JS call: isImageDisplayed(3)");
        assertEquals(3, page.applet.getCurrentPage());
        // inside the last thumbnail's top edge, below the page above (150-pixel thumbnails overlap
        // their 140-pixel rows): the press meets the thumbnail where it is drawn
        pressPage(viewer, 5, 20);
        page.await("JS call: isImageDisplayed(6)");
    }

    @Test
    public void documentGridShowsInfoAndOpensADocumentOrHandsItToThePage() throws Exception {
        ThumbnailViewer viewer = openGrid();
        ThumbnailPanel grid = viewer.thumbnailView;
        mouse(grid, MouseEvent.MOUSE_MOVED, 105, 105);
        assertTrue(grid.showInfo);
        assertEquals("sample.bmp", ((DocumentInfo) viewer.thumbnailInfos.get(grid.infoIndex)).documentName);
        // GIF is left out of MultiDoc_DisplayedByApplet
        pressDocument(grid, 1);
        page.await("JS call: thumbnailClicked(../document?docname=sample.gif&PageNo=1)");
        page.mark();
        pressDocument(grid, 4);
        page.printed("server: GET /annotations?docname=sample.jpg&PageNo=1 ");
        page.printed("server: GET /pages/../document?docname=sample.jpg&PageNo=1 ");
        page.await("JS call: isImageDisplayed(1)");
        EditableAnnotationApplet applet = (EditableAnnotationApplet) page.applet;
        assertEquals(1, applet.m_iCurrent_Applet_View_Mode);
        assertTrue(applet.m_sSaveAnnotation, applet.m_sSaveAnnotation.contains("docname=sample.jpg&"));
        awaitImages(viewer.singleDocImages, 1);
    }

    @Test
    public void multiDocThumbnailViewGoesBackToTheGridForAnotherDocument() throws Exception {
        ThumbnailViewer viewer = openGrid();
        pressDocument(viewer.thumbnailView, 5);
        page.await("JS call: isImageDisplayed(1)");
        ((EditableAnnotationApplet) page.applet).menuItemPressed(new MessageEvent("MultiDoc Thumbnail View", false, true));
        assertEquals(2, viewer.thumbnailView.viewMode);
        page.mark();
        pressDocument(viewer.thumbnailView, 0);
        page.printed("server: GET /pages/../document?docname=sample.bmp&PageNo=1 ");
        // the viewer made for this document reports its display too
        page.await("JS call: isImageDisplayed(1)");
    }
}
