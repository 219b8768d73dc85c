package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Polyline stored in a fixed array where a (-1, -1) point separates runs. originalPoints mirrors
 * points index for index and is the source for every rescale, so repeated resizes do not compound
 * rounding.
 */
public class Polyline extends Annotation implements Cloneable
{
	/**
	 * Fixed capacity; only the first pointCount entries are used.
	 */
	public Point points[] = new Point[6250];
	public int pointCount;
	public Vector originalPoints = new Vector();
	public int originX;
	public int originY;

	public int lineWidth;
	private boolean visible = true;
	private boolean firstLayout = true;
	private int prevX;
	private int prevY;
	private int prevRight;
	private int prevBottom;
	public int boundsX1;
	public int boundsY1;
	public int boundsX2;
	public int boundsY2;
	public boolean flipX;
	public boolean flipY;
	public String label2;
	public String tag;

	private int scaledStartX;
	private int scaledStartY;
	private int scaledEndX;
	private int scaledEndY;

	private double scaleX;
	private double scaleY;

	private int segmentLength;

	public boolean scaleToFit = false;

	public final void draw(Graphics g, double scaleX, double scaleY, int offsetX, int offsetY, float vectorSize)
	{
		if(visible == false) return;

		if(scaleToFit) vectorSize = (float)scaleY;
		// Forces full alpha whatever the top byte of color holds.
		g.setColor(new Color(0xFF000000 | color));

		Point previousPoint = null;
		Point nextPoint = null;
		Point nextNextPoint = null;
		previousPoint = points[0];

		// points[0] seeds the previous point, so drawing starts from the second entry.
		for(int i = 1; i < pointCount; i++)
		{
			Point currentPoint = points[i];

			if(currentPoint.x == -1 && currentPoint.y == -1)
			{
				//a (-1, -1) point separates segments
				if(i == pointCount - 1) return;
				previousPoint = points[i + 1];
				nextPoint = (i + 2 < pointCount) ? points[i + 2] : null;

				if(nextPoint != null && nextPoint.x == -1 && nextPoint.y == -1)
				{
					nextNextPoint = previousPoint;
				}
			}
			else	//draw a segment
			{
				if((previousPoint.x != -1 || previousPoint.y != -1) && 
					(currentPoint.x != -1 || currentPoint.y != -1))
				{
					// Uses the scale saved by layoutText, not the arguments. Adding 0.5 rounds
					// non-negative values to the nearest pixel.
					drawSegment(g, (int)(previousPoint.x * this.scaleX + 0.5),
						(int)(previousPoint.y * this.scaleY + 0.5),
						(int)(currentPoint.x * this.scaleX + 0.5),
						(int)(currentPoint.y * this.scaleY + 0.5), segmentLength);
				}
				previousPoint = currentPoint;
			}
		}
	}

	//lays out the label, then fits the points to the current bounds and saves the line width and scale
	public final void layoutText(double scaleX, double scaleY, int offsetX, int offsetY, float vectorSize)
	{
		// The label is placed only for positive, non-empty bounds, at the bottom-right corner of
		// the padded box.
		if(x1 > 0 && y1 > 0 && (x2 - x1) > 0 && (y2 - y1) > 0)
		{
			Rectangle bounds = rectangleBetween(x1, y1, x2, y2);
			int space = lineWidth / 2;
			if(space <= 1) space = 1;
			bounds.x -= space / 2;
			bounds.y -= space / 2;
			bounds.width += space;
			bounds.height += space;

			Font font = new Font("Arial", Font.BOLD, 10);
			FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
			textX = (int)(bounds.x + bounds.width - fontMetrics.stringWidth(truncatedText()));
			textY = (int)(bounds.y + bounds.height);
			textEndX = textX + fontMetrics.stringWidth(truncatedText());
			textBottom = textY + fontMetrics.getHeight();
			textAscent = fontMetrics.getAscent();
		}

		if(scaleToFit) vectorSize = (float)scaleY;

		scaledStartX = (int)(x1 * scaleX);
		scaledEndX = (int)(x2 * scaleX);
		scaledStartY = (int)(y1 * scaleY);
		scaledEndY = (int)(y2 * scaleY);

		// firstLayout set means this is the first layout since normalize, so nothing is
		// rescaled and the bounds are only recorded.
		if(firstLayout == false)
		{
			boolean useBlunderedCoords = false;

			//rescale width
			if((x2 - x1) != (prevRight - prevX))
			{
				useBlunderedCoords = true;
				//if one edge stayed where it was, scale from the other edge
				if(x1 == boundsX1 || x2 == boundsX2)
				{
					// The left edge moved, so scale around the right edge. Example: with bounds
					// 100-200 and x1 dragged to 150, the factor is 0.5 and a point at 120 goes to
					// 160.
					if(x1 != prevX) rescaleAxis(points, boundsX2 - boundsX1, boundsX2 - x1, true, boundsX2);
					if(x2 != prevRight) rescaleAxis(points, boundsX2 - boundsX1, x2 - boundsX1, true, boundsX1);
				}
				else
				{
					//both edges changed, so translate the polyline so the bounds start in the right place
					translate(x1 - boundsX1, 0);
					//then scale it
					rescaleAxis(points, boundsX2 - boundsX1, x2 - boundsX1, true, boundsX1);
				}
			}
			//rescale height
			if((y2 - y1) != (prevBottom - prevY))
			{
				useBlunderedCoords = true;
				//if one edge stayed where it was, scale from the other edge
				if(y1 == boundsY1 || y2 == boundsY2)
				{
					if(y1 != prevY) rescaleAxis(points, boundsY2 - boundsY1, boundsY2 - y1, false, boundsY2);
					if(y2 != prevBottom) rescaleAxis(points, boundsY2 - boundsY1, y2 - boundsY1, false, boundsY1);
				}
				else
				{
					//both edges changed, so translate the polyline so the bounds start in the right place
					translate(0, y1 - boundsY1);
					//then scale it
					rescaleAxis(points, boundsY2 - boundsY1, y2 - boundsY1, false, boundsY1);
				}
			}

			// Size unchanged, so just shift by the change of the top-left corner.
			if(useBlunderedCoords == false)
			{
				int transX = 0;
				int transY = 0;

				if(prevX != x1) transX = x1 - prevX;
				if(prevY != y1) transY = y1 - prevY;

				translate(transX, transY);
			}
		}

		// Remembered so the next call can tell a move from a resize.
		prevX = x1;
		prevY = y1;
		prevRight = x2;
		prevBottom = y2;
		// Until normalize has filled originalPoints (while a freehand line is drawn) nothing moves.
		firstLayout = originalPoints.isEmpty();

		segmentLength = scale(lineWidth, vectorSize);
		if(segmentLength < 1) segmentLength = 1;

		visible = true;

		if(contains(scaledStartX, scaledStartY, offsetX, offsetY) == false)
		{
			visible = false;
			return;
		}

		if(contains(scaledEndX, scaledEndY, offsetX, offsetY) == false)
		{
			visible = false;
			return;
		}

		// Saved only when visible; draw reads these.
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	//move the polyline by the given offsets
	private final void translate(int xOffset, int yOffset)
	{
		//take each point in the polyline and translate it by the specified
		//x and y offsets
		for(int i = 0; i < pointCount; i++)
		{
			Point p = points[i];
			// Separator coordinates are skipped so they stay markers. originalPoints moves in
			// step, so later rescales start from the moved positions.
			if(p.x != -1 && p.y != -1)
			{
				p.x += xOffset;
				p.y += yOffset;

				// Needs normalize to have filled originalPoints first.
				Point o = (Point)originalPoints.elementAt(i);
				o.x += xOffset;
				o.y += yOffset;
			}
		}

		//move the bounding rectangle too
		boundsX1 += xOffset;
		boundsY1 += yOffset;
		boundsX2 += xOffset;
		boundsY2 += yOffset;
	}

	//computes the bounds of the points and keeps a copy of the original points
	public final void normalize()
	{
		// Bounds cover all non-separator points, with points[0] seeding them; at least one point
		// is needed.
		int minX = 0;
		int maxX = 0;
		int minY = 0;
		int maxY = 0;

		Point point = new Point(points[0]);
		minX = maxX = point.x;
		minY = maxY = point.y;

		for(int i = 1; i < pointCount; i++)
		{
			point = new Point(points[i]);

			if(point.x != -1 && point.y != -1)
			{
				if(point.x < minX) minX = point.x;
				if(point.y < minY) minY = point.y;
				if(point.x > maxX) maxX = point.x;
				if(point.y > maxY) maxY = point.y;
			}

		}

		x1 = minX;
		x2 = maxX;
		y1 = minY;
		y2 = maxY;

		Point p;
		//now give the originalPoints the original points
		for(int i = 0; i < pointCount; i++)
		{
			p = new Point(points[i]);
			// Stores copies, so later edits to points leave this list intact. Each call appends.
			originalPoints.addElement(new Point(p.x, p.y));
		}

		boundsX1 = x1;
		boundsY1 = y1;
		boundsX2 = x2;
		boundsY2 = y2;

		// Makes the next layoutText treat the bounds as fresh.
		prevX = prevY = 0;
		firstLayout = true;
	}

	//this function draws a segment of the line, including the thickness
	private final void drawSegment(Graphics g, int x1, int y1, int x2, int y2, int width)
	{
		// Width 1 draws a plain line; wider widths fill a four-sided band centred on the segment.
		if(width == 1)
		{
			g.drawLine(x1, y1, x2, y2);
			return;
		}
		double base = x2 - x1;
		double height = y2 - y1;
		double angle;

		if(x1 == x2)
		{
			//a vertical line
			angle = Math.PI;
		}
		else	//if the line is at an angle...
		{
			angle = Math.atan((height / base)) + (Math.PI / 2);	//get the angle of the line
		}

		int newX = (int)(width * Math.cos(angle));
		int newY = (int)(width * Math.sin(angle));

		//figure out how long the hypotenuse is
		double h = Math.sqrt(((x1 - x1 + newX) * (x1 - x1 + newX)) + 
			((y1 - y1 + newY) * (y1 - y1 + newY))) - width;

		// Grows the truncated offset until it reaches width.
		while(h < 0)
		{
			boolean spike;
			spike = ((x1 - x2) * (y1 - y2) <= 0) ? true : false;

			if(spike == true)
			{
				++newX;
				++newY;
			}
			else
			{
				--newX;
				++newY;
			}

			h = Math.sqrt(((x1 - x1 + newX) * (x1 - x1 + newX)) + 
				((y1 - y1 + newY) * (y1 - y1 + newY))) - width;
		}

		int oddX = newX / 2;
		int oddY = newY / 2;

		//draw a wide line
		g.fillPolygon(
			new int[] {x1 - oddX, x2 - oddX, x2 + (newX - oddX), x1 + (newX - oddX)},
			new int[] {y1 - oddY, y2 - oddY, y2 + (newY - oddY), y1 + (newY - oddY)},
			4);
	}

	//scale the polyline by setting each of the points based on the original OR changed (if
	//the user moved one of the selection handles) bounds
	private final void rescaleAxis(Point[] points, int originalSize, int newSize, boolean vertical, int fixedEdge)
	{
		// A zero original extent leaves the points unchanged.
		if(originalSize == 0) return;

		double SF;
		int i = 0;
		// The flag named vertical selects x. Each coordinate is mapped from its original as (old -
		// fixedEdge) * SF + fixedEdge, then rounded.
		SF = (double)newSize / (double)originalSize;
		Enumeration enm = originalPoints.elements();
		while(enm.hasMoreElements())
		{
			Point old = (Point)enm.nextElement();
			Point np = points[i++];
			// Separators are skipped, but i still advances, which keeps the two lists aligned.
			if(np.x == -1 || np.y == -1) continue;

			if(vertical)
			{
				np.x = old.x - fixedEdge;
				np.x = (int)(np.x * SF + fixedEdge + 0.5);
			}
			else
			{
				np.y = old.y - fixedEdge;
				np.y = (int)(np.y * SF + fixedEdge + 0.5);
			}
		}
	}

	/**
	 * Reversed bounds force a flip on that axis and set flipX or flipY. Only originalPoints are
	 * mirrored across the bounds. Example: bounds 100-200 map 120 to 180.
	 */
	public final void flip(boolean horizontal, boolean vertical)
	{
		//alter the points
		if(x1 > x2)
		{
			flipX = true;
			horizontal = true;
		}

		if(y1 > y2)
		{
			flipY = true;
			vertical = true;
		}

		if(horizontal == false && vertical == false) return;

		Point p;

		for(int i = 0; i < originalPoints.size(); i++)
		{
			p = (Point)originalPoints.elementAt(i);
			if(p.x != -1 && p.y != -1)
			{
				if(horizontal) p.x = boundsX2 - p.x + boundsX1;
				if(vertical) p.y = boundsY2 - p.y + boundsY1;
			}
		}
	}
}
