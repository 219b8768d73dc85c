/*
 * Holds the settings of one image stamp and fetches its picture from a URL with help from the
 * AnnotationManager.
 */
package unnamed;

import java.awt.Image;
import java.net.URL;

class ImageStamp {
	public boolean enabled;
	public String caption;
	public String text;
	public String url;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int spacing;
	public String hoverText;
	public boolean loaded;
	public Image stampImage;
	private AnnotationManager loader;
	public int index;

	public ImageStamp(boolean enabled, AnnotationManager loader) {
		this.loaded = false;
		this.enabled = true;
		this.enabled = enabled;
		this.loader = loader;
	}

	public final boolean loadStampImage() {
		if (!this.enabled) {
			return false;
		} else if (this.url != null && this.url != "") {
			try {
				// The download runs on a thread stored in the manager's imageStampThread field;
				// this call blocks until the buffer reports end of stream, decodes through the
				// manager, then stops the thread. Any exception returns false and leaves loaded
				// unchanged.
				ResourceLoader resourceLoader = new ResourceLoader(new URL(this.url), 5000);
				this.loader.imageStampThread = new Thread(resourceLoader, "ImageStampThread");
				this.loader.imageStampThread.start();
				resourceLoader.getBuffer().waitForEof();
				GridCell gridCell = new GridCell(1, 128);
				this.stampImage = this.loader.loadStampImage(resourceLoader, gridCell);
				this.loaded = true;
				this.loader.stopImageThread();
				return true;
			} catch (Exception exception) {
				return false;
			}
		} else {
			return false;
		}
	}
}
