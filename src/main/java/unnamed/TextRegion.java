/*
 * Annotation that draws a rectangular frame, optionally filled, scaled from image coordinates to
 * the screen. layoutText must run before draw: it sets the inner rectangle, the stroke width and
 * the visibility flag that draw reads. It also places a text box right-aligned at the bottom edge
 * of the unscaled bounds.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class TextRegion extends Annotation {
	public boolean shadowed = false;
	private boolean visible = true;
	public int lineWidth;
	public int colorCode;
	private int strokeWidth;
	private int innerWidth;
	private int innerHeight;
	private int innerY;
	private int innerX;
	public boolean markedFlag = false;
	public boolean scaleWithZoom = false;

	public TextRegion() {
	}

	public final void draw(Graphics g, double xf, double yf, int AnchorX, int AnchorY, float zoom) {
		if (!visible)
			return;

		float z = zoom;

		if (scaleWithZoom)
			z = (float) yf;

		if (shadowed) {
			g.setColor(Color.getColor("", colorCode));
			g.fillRect(innerX, innerY, innerWidth, innerHeight);
		}

		g.setColor(Color.getColor("", color));

		drawInsetRect(g, innerX, innerY, innerWidth, innerHeight, strokeWidth);
	}

	// Draws lineWidth nested rectangles, each one pixel further inside
	private final void drawInsetRect(Graphics g, int x, int y, int width, int height, int lineWidth) {
		// With width 10 and lineWidth 3, the widths drawn are 10, 8 and 6.
		for (int k = 0; k < lineWidth; ++k) {
			g.drawRect(x, y, width, height);
			++x;
			++y;
			width -= 2;
			height -= 2;
		}
	}

	public final void layoutText(double xf, double yf, int AnchorX, int AnchorY, float zoomf) {
		float zoom = zoomf;
		Rectangle unscaledBounds = rectangleBetween(x1, y1, x2, y2);
		// Half the line width, at least 1, pads the unscaled bounds; lineWidth 6 gives lw 3, which
		// shifts x and y by 1 and grows width and height by 3.
		int lw = lineWidth / 2;
		if (lw <= 1)
			lw = 1;
		unscaledBounds.x -= lw / 2;
		unscaledBounds.y -= lw / 2;
		unscaledBounds.width += lw;
		unscaledBounds.height += lw;
		Font font = new Font("Arial", Font.BOLD, 10);
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		textX = unscaledBounds.x + unscaledBounds.width - fontMetrics.stringWidth(truncatedText());
		textY = unscaledBounds.y + unscaledBounds.height;
		textEndX = textX + fontMetrics.stringWidth(truncatedText());
		textBottom = textY + fontMetrics.getHeight();
		textAscent = fontMetrics.getAscent();
		if (scaleWithZoom)
			zoom = (float) yf;
		int first_corner_x = (int) (x1 * xf);
		int second_corner_x = (int) (x2 * xf);
		int first_corner_y = (int) (y1 * yf);
		int second_corner_y = (int) (y2 * yf);
		// The region is hidden unless both scaled corners pass contains against the anchor values;
		// draw then paints nothing.
		if (!contains(first_corner_x, first_corner_y, AnchorX, AnchorY)) {
			visible = false;
			return;
		}
		if (!contains(second_corner_x, second_corner_y, AnchorX, AnchorY)) {
			visible = false;
			return;
		}
		visible = true;
		Rectangle bounds = rectangleBetween(first_corner_x, first_corner_y, second_corner_x, second_corner_y);
		// The stroke is scaled by zoom, or by yf when scaleWithZoom is set, and clamped to at
		// least 1. The rectangle is shifted by half the stroke and grown by the full stroke, so a
		// stroke of 4 moves it by 2 and adds 4.
		strokeWidth = scale(lineWidth, zoom);
		if (strokeWidth < 1)
			strokeWidth = 1;
		innerX = bounds.x - strokeWidth / 2;
		innerY = bounds.y - strokeWidth / 2;
		innerWidth = bounds.width + strokeWidth;
		innerHeight = bounds.height + strokeWidth;
	}
}
