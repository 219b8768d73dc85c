/*
 * A 24x22 toolbar button panel that shows an icon loaded from a class-relative resource through an
 * ImageButton view and passes mouse activity on to an AnnotationToolBar listener. Clicks become an
 * ActionEvent with this panel as source, entering becomes a new MouseEvent with this panel as
 * source, and exits pass through unchanged, but only while enabled. Pressing draws a sunken bevel
 * straight onto the view, and releasing repaints the view to restore its normal look. setEnabled
 * keeps the enabled flag and the view's own enabled state together.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;

class ImageButton2 extends Panel implements MouseListener {
	ImageButton imageView;
	AnnotationToolBar listener;
	String name;
	Image image;
	Image hoverImage;
	String label;
	String text;
	String altText;
	boolean enabled;
	boolean state;
	public int posX;
	public int posY;

	public final void mousePressed(MouseEvent mouseevent) {
		Graphics g = imageView.getGraphics();
		if (enabled) {
			g.setColor(new Color(212, 208, 200));
			// A lowered 3D border just inside the 24x22 panel marks the button as pressed; the
			// repaint in mouseReleased removes it.
			g.draw3DRect(1, 1, 22, 20, false);
		}
		if (g != null)
			g.dispose();
	}

	public final void mouseReleased(MouseEvent mouseevent) {
		imageView.repaint();
	}

	public final void mouseClicked(MouseEvent mouseevent) {
		if (enabled) {
			ActionEvent actionevent = new ActionEvent(this, 0, "");
			listener.actionPerformed(actionevent);
		}
	}

	public final void mouseEntered(MouseEvent mouseevent) {
		if (enabled) {
			// The listener gets a fresh event whose source is this panel rather than the inner
			// view, with all coordinates zero.
			MouseEvent mouseevent2 = new MouseEvent(this, 0, 0L, 0, 0, 0, 0, true);
			listener.mouseEntered(mouseevent2);
		}
	}

	public final void mouseExited(MouseEvent mouseevent) {
		if (enabled)
			listener.mouseExited(mouseevent);
	}

	public ImageButton2(AnnotationToolBar owner, AnnotationToolBar listener, String name, String imagePath, int posX,
			int posY, String text) {
		this.owner = owner;
		state = true;
		// If loading throws, the constructor returns before text, bounds, layout and the view are
		// set, so imageView stays null.
		try {
			this.posX = posX;
			this.posY = posY;
			this.name = name;
			this.enabled = true;
			this.listener = listener;
			image = loadImage(imagePath);
		} catch (Throwable t) {
			return;
		}
		this.text = text;
		label = text;
		setBounds(this.posX, this.posY, 24, 22);
		setBackground(new Color(212, 208, 200));
		setLayout(new BorderLayout());
		imageView = new ImageButton(this, this, image);
		add(imageView, BorderLayout.CENTER);

		imageView.repaint();
	}

	/**
	 * Works like the first constructor, but also loads a second image into hoverImage and stores
	 * altText; the view still starts with the first image.
	 */
	public ImageButton2(AnnotationToolBar owner, AnnotationToolBar listener, String name, String imagePath,
			String imagePath2, int posX, int posY, String text, String altText) {
		this.owner = owner;
		state = true;
		try {
			this.posX = posX;
			this.posY = posY;
			this.name = name;
			this.enabled = true;
			this.listener = listener;
			state = true;
			image = loadImage(imagePath);
			hoverImage = loadImage(imagePath2);
		} catch (Throwable t2) {
			return;
		}
		this.text = text;
		this.altText = altText;
		label = text;
		setBounds(this.posX, this.posY, 24, 22);
		setBackground(new Color(212, 208, 200));
		setLayout(new BorderLayout());
		imageView = new ImageButton(this, this, image);
		add(imageView, BorderLayout.CENTER);

		imageView.repaint();
	}

	public final boolean isState() {
		return state;
	}

	public final void setImage(Image image) {
		// The icon is swapped without a repaint here, and state flips on each call, starting from
		// true, so after an odd number of calls isState returns false.
		imageView.icon = image;
		state = !state;
	}

	public final void paint(Graphics g) {
		try {
			// The fixed position and size are applied again on every paint before the view is
			// asked to repaint; any exception is ignored.
			setBounds(posX, posY, 24, 22);
			imageView.repaint();
		} catch (Exception exc) {
		}
	}

	public final void update(Graphics g) {
		// Goes straight to paint so the container's usual background clear in update is skipped.
		paint(g);
	}

	public final String getName() {
		return name;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	public final void setEnabled(boolean enabled) {
		imageView.setEnabled(enabled);
		this.enabled = enabled;
	}

	/**
	 * Reads the resource relative to this class until end of stream. Any failure
	 * while reading is swallowed.
	 */
	private final Image loadImage(String path) throws Throwable {
		byte byteimage[] = null;
		try {
			InputStream is = getClass().getResourceAsStream(path);

			// A missing resource makes getResourceAsStream return null; the exception that follows
			// is swallowed and byteimage stays null.
			byteimage = is.readAllBytes();
			is.close();
		} catch (Throwable t) {
		}
		return Toolkit.getDefaultToolkit().createImage(byteimage);
	}

	private final AnnotationToolBar owner;
}
