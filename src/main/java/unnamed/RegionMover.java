/*
 * Moves or resizes an annotation's corner coordinates by a drag delta while keeping them inside a
 * width by height area. Both methods start from the coordinates passed in rather than from the
 * region's current fields, write the results into the region and return that same region. A
 * rejected change leaves the fields as they were.
 */
package unnamed;

import java.awt.Rectangle;

public abstract class RegionMover extends Annotation {

	public final Annotation moveWithin(Annotation region, int deltax, int deltay, int xBegin, int xEnd, int yBegin,
			int yEnd, int width, int height) {
		// The whole move is rejected if any shifted edge leaves 0..width or 0..height; for example
		// width 100, xEnd 95 and deltax 10 give 105, so nothing changes.
		if (xBegin + deltax < 0 || xBegin + deltax > width || xEnd + deltax < 0 || xEnd + deltax > width
				|| yBegin + deltay < 0 || yBegin + deltay > height || yEnd + deltay < 0 || yEnd + deltay > height)
			return region;

		region.x1 = xBegin + deltax;
		region.x2 = xEnd + deltax;
		region.y1 = yBegin + deltay;
		region.y2 = yEnd + deltay;

		return region;
	}

	public final Annotation resizeWithin(Annotation region, int deltax, int deltay, int xBegin, int xEnd, int yBegin,
			int yEnd, int handle, int width, int height) {
		// Handles 1, 3, 5 and 7 move two coordinates at once (x1/y1, x2/y1, x2/y2, x1/y2) and
		// check the normalized rectangle from rectangleBetween. Handles 2, 4, 6 and 8 move one
		// coordinate and check only that value. Any other handle changes nothing.
		switch (handle) {
		case 1: // '\001'
			Rectangle r = rectangleBetween(xBegin + deltax, yBegin + deltay, xEnd, yEnd);
			if (r.x >= 0 && r.y >= 0 && r.x + r.width <= width && r.y + r.height <= height) {
				region.x1 = xBegin + deltax;
				region.y1 = yBegin + deltay;
			}
			break;

		case 2: // '\002'
			if (yBegin + deltay >= 0 && yBegin + deltay <= height)
				region.y1 = yBegin + deltay;
			break;

		case 3: // '\003'
			Rectangle r1 = rectangleBetween(xBegin, yBegin + deltay, xEnd + deltax, yEnd);
			if (r1.x >= 0 && r1.y >= 0 && r1.x + r1.width <= width && r1.y + r1.height <= height) {
				region.x2 = xEnd + deltax;
				region.y1 = yBegin + deltay;
			}
			break;

		case 4: // '\004'
			if (xEnd + deltax >= 0 && xEnd + deltax <= width)
				region.x2 = xEnd + deltax;
			break;

		case 5: // '\005'
			Rectangle r2 = rectangleBetween(xBegin, yBegin, xEnd + deltax, yEnd + deltay);
			if (r2.x >= 0 && r2.y >= 0 && r2.x + r2.width <= width && r2.y + r2.height <= height) {
				region.x2 = xEnd + deltax;
				region.y2 = yEnd + deltay;
			}
			break;

		case 6: // '\006'
			if (yEnd + deltay >= 0 && yEnd + deltay <= height)
				region.y2 = yEnd + deltay;
			break;

		case 7: // '\007'
			Rectangle r3 = rectangleBetween(xBegin + deltax, yBegin, xEnd, yEnd + deltay);
			if (r3.x >= 0 && r3.y >= 0 && r3.x + r3.width <= width && r3.y + r3.height <= height) {
				region.x1 = xBegin + deltax;
				region.y2 = yEnd + deltay;
			}
			break;

		case 8: // '\b'
			if (xBegin + deltax >= 0 && xBegin + deltax <= width)
				region.x1 = xBegin + deltax;
			break;
		}
		return region;
	}
}
