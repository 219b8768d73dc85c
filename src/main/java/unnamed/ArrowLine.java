package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Arrow between two scaled endpoints, with an optional dashed shaft and heads as set by headStyle.
 * layoutText must run before draw, since it sets the scaled coordinates, headSize, visibility and
 * the start and end points that draw reads.
 */
public class ArrowLine extends Annotation
{
	private int headSize;
	public int headStyle;                            //1 = dashed shaft; as head ends: 2 = start, 3 = end, 4 = both
	public int lineWidth;
	public int lineStyle;

	private boolean visible = true;
	private int scaledX1;
	private int scaledY1;
	private int scaledX2;
	private int scaledY2;
	private int tipX, tipY, wingX, wingY;
	private int startX, startY;
	private int endX, endY;
	private Point startBarb = new Point(), endBarb = new Point();
	private int headEnds;
	private boolean firstPass;
	private boolean secondPass;

	public boolean scaleToFit = false;

	public final void draw(Graphics g, double scaleX, double scaleY, int offsetX, int offsetY, float vectorSize)
	{
		if(visible == false) return;

		if(scaleToFit) vectorSize = (float)scaleY;


		g.setColor(Color.getColor("", color));

		if(headStyle == 1)
		{
			//if the arrow is supposed to have a dashed shaft...
			drawDashed(g, scaledX1, scaledY1, scaledX2, scaledY2, 5.0, 5.0);
 		}
 		else drawSegment(g, scaledX1, scaledY1, scaledX2, scaledY2, headSize);

		//we have to do some more clever calculations.  first we have to figure out which
		//direction we're drawing the wings.

		boolean vertical;
		double angle;

		// Order the points left to right, because atan only covers -π/2..π/2. Swapping the head
		// ends keeps each head on its own end. The swap changes the fields, and layoutText
		// rewrites them.
		if(startX > endX)
		{
			int swap = startX;
			startX = endX;
			endX = swap;
			swap = startY;
			startY = endY;
			endY = swap;

			if(headEnds == 2) headEnds = 3;
			else if(headEnds == 3) headEnds = 2;
		}

		if(startX == endX)
		{
			//a vertical line
			angle = Math.PI / 2;
			vertical = true;
		}
		else if(startY == endY)
		{
			//a horizontal line
			angle = 0;
			vertical = false;
		}
		else //if the line is at an angle...
		{
			angle = Math.atan((double)(endY - startY) / (endX - startX));	//get the angle of the line
			vertical = false;
		}

		//now figure out the angles of the lines that we need to add...there'll
		//be at least two, but there might four if the arrow has two heads
		double newAngle1 = angle + (Math.PI / 6);
		double newAngle2 = angle - (Math.PI / 6);

		// Example: a headSize of 3 gives an 11-pixel wing.
		int r = 5 + (int)(headSize * 2);	//the length of the hypotenuse

		// Wings sit 30° either side of the shaft. Example: angle 0 and r 11 give offsets of 9, 5
		// and 9, -5 after truncation.
		int negHorizontal = (int)(r * Math.cos(newAngle1));
		int negVertical = (int)(r * Math.sin(newAngle1));
		int posHorizontal = (int)(r * Math.cos(newAngle2));
		int posVertical = (int)(r * Math.sin(newAngle2));

		boolean up = (startY < endY) ? true : false;

		//draw some lines
		if(headEnds == 2 || headEnds == 4)
		{
			tipX = startX + negHorizontal;
			tipY = startY + negVertical;
			wingX = startX + posHorizontal;
			wingY = startY + posVertical;

			// A vertical line always gets angle π/2, so for a downward run the Y offsets are
			// mirrored to keep the wings pointing back along the shaft.
			if(up == false && vertical == true)
			{
				tipY = startY - negVertical;
				wingY = startY - posVertical;
			}

			// The first call computes the barbs and fills one wing. The second call reuses them
			// and also fills the back half. Both flags are then cleared so the shaft and dashes
			// take the plain path.
			firstPass = true;
			// startY holds a negated Y, so it is negated again for the screen.
			drawSegment(g, startX, -startY, tipX, -tipY, headSize);
			secondPass = true;
			drawSegment(g, startX, -startY, wingX, -wingY, headSize);
			firstPass = secondPass = false;
		}

		if(headEnds == 4 || headEnds == 3)
		{
			// Offsets are subtracted here so the wings point back toward the start.
			tipX = endX - negHorizontal;
			tipY = endY - negVertical;
			wingX = endX - posHorizontal;
			wingY = endY - posVertical;

			if(up == false && vertical == true)
			{
				tipY = endY + negVertical;
				wingY = endY + posVertical;
			}

			firstPass = true;
			drawSegment(g, endX, -endY, tipX, -tipY, headSize);
			secondPass = true;
			drawSegment(g, endX, -endY, wingX, -wingY, headSize);
			firstPass = secondPass = false;
		}
	}

	//this function draws a segment, the shaft or arrowhead of a line, including the thickness
	private final void drawSegment(Graphics g, int x1, int y1, int x2, int y2, int width)
	{
		if(width == 1)
		{
			g.drawLine(x1, y1, x2, y2);
			return;
		}

		boolean spike;
		// This reads the arrow's own endpoints, not the arguments, so a zero-length arrow gets no
		// centre line.
		if(startX != endX || startY != endY) g.drawLine(x1, y1, x2, y2);
		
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
			// Rotated a quarter turn so the offset runs across the segment.
			angle = Math.atan((height / base)) + (Math.PI / 2);	//get the angle of the line
		}

		int newX = (int)(width * Math.cos(angle));
		int newY = (int)(width * Math.sin(angle));

		//figure out how long the hypotenuse is
		double h = Math.sqrt(((x1 - x1 + newX) * (x1 - x1 + newX)) + 
			((y1 - y1 + newY) * (y1 - y1 + newY))) - width;

		// Truncation can shorten the offset, so grow it a unit at a time until it is at least
		// width long. Example: width 3 at slope 1 gives (-2, 2), about 2.83 long, then (-3, 3).
		while(h < 0)
		{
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

		// Putting half the offset on each side centres the band on the segment; odd values put the
		// extra pixel on the positive side.
		int oddX = newX / 2;
		int oddY = newY / 2;

		//draw a wide line
		if(firstPass)
		{
			if(startX == endX && startY == endY) return;
			if(secondPass == false)
			{
				// The rectangles carry x1, y1, x2, y2 as intersectLines expects, and abs undoes
				// the negated Y. The barbs are where the wing band's edges cross the shaft.
				Rectangle lineSeg1 = new Rectangle(startX, Math.abs(startY), endX, Math.abs(endY));
				Rectangle lineSeg2 = new Rectangle(x1 - oddX, y1 - oddY, x2 - oddX, y2 - oddY);
				Rectangle lineSeg3 = new Rectangle(x1 + (newX - oddX), y1 + (newY - oddY), x2 + (newX - oddX), y2 + (newY - oddY));

				startBarb = intersectLines(lineSeg1, lineSeg2);
				endBarb = intersectLines(lineSeg1, lineSeg3);
			}
			//draw the front shaft
			g.fillPolygon(
				new int[] {Math.abs(startBarb.x), x2 - oddX, x2 + (newX - oddX), Math.abs(endBarb.x)},
				new int[] {Math.abs(startBarb.y), y2 - oddY, y2 + (newY - oddY), Math.abs(endBarb.y)},
				4);

			if(secondPass == false) return;
			//draw the back shaft
			g.fillPolygon(
				new int[] {Math.abs(endBarb.x), x2 - oddX, x2 + (newX - oddX), Math.abs(startBarb.x)},
				new int[] {Math.abs(endBarb.y), y2 - oddY, y2 + (newY - oddY), Math.abs(startBarb.y)},
				4);
		}
		else
		{
			g.fillPolygon(
				new int[] {x1 - oddX, x2 - oddX, x2 + (newX - oddX), x1 + (newX - oddX)},
				new int[] {y1 - oddY, y2 - oddY, y2 + (newY - oddY), y1 + (newY - oddY)},
				4);
		}
	}

	//figure out where these two lines intersect; each rectangle holds the
	//end points of a line as x, y, width, height = x1, y1, x2, y2
	private final Point intersectLines(Rectangle line1, Rectangle line2)
	{
		int m1 = 0;
		int m2 = 0;
		int b1 = 0;
		int b2 = 0;
		int Xnum = 0;
		int Xdenom = 0;
		Point intersectPoint = new Point();

		// Each line is written as A·x + B·y = C through its two points and solved by Cramer's
		// rule.
		m1 = line1.y - line1.height;	//y1-y2
		b1 = line1.width - line1.x;		//x2-x1
		int c1 = line1.width * line1.y - line1.x * line1.height;
		m2 = line2.y - line2.height;	//y1-y2
		b2 = line2.width - line2.x;		//x2-x1
		int c2 = line2.width * line2.y - line2.x * line2.height;

		//Xnum = (C1*B2) - (C2*B1)
		Xnum = (c1 * b2) - (c2 * b1);

		//Xdenom = (A1*B2) - (A2*B1)
		Xdenom = ((m1 * b2) - (m2 * b1));

		// Parallel lines leave the coordinate at 0, and integer division truncates.
		if(Xdenom != 0) intersectPoint.x = Xnum / Xdenom;

		Xnum = (c1 * m2) - (c2 * m1);

		Xdenom = ((m2 * b1) - (m1 * b2));

		if(Xdenom != 0) intersectPoint.y = Xnum / Xdenom;

		return intersectPoint;
	}

	private final void drawDashed(Graphics g, int x1, int y1, int x2, int y2, double dash, double space)
	{
		double h;
		double a;
		double b;
		double bi;
		double ai;

		//figure out how long the line is
		h = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));

		// a and b step one dash-plus-gap period along the line, while ai and bi span a single
		// dash. Example: a 20-pixel horizontal line with 5 and 5 gives dashes at 0-5 and 10-15.
		a = (x2 - x1) / (h / (dash + space));
		b = (y2 - y1) / (h / (dash + space));
		ai = (x2 - x1) / (h / (dash));
		bi = (y2 - y1) / (h / (dash));

		int i = 0;
		// A trailing dash shorter than dash is not drawn, and a zero-length line draws nothing.
		for(double n = 0; n < h - (dash); n += dash + space)
		{
			drawSegment(g, (int)(x1 + (a * i)), (int)(y1 + (b * i)),
				 (int)(x1 + (a * i) + ai), (int)(y1 + (b * i) + bi),
				 headSize);
			i++;	//increment counter
		}
	}

	//puts a label on the start, end or side of the line
	public final void layoutText(double scaleX, double scaleY, int offsetX, int offsetY, float vectorSize)
	{
		int textHeight;
		int lineHeight;

		Rectangle bounds = rectangleBetween(x1, y1, x2, y2);
		int space = lineWidth / 2;
		if(space <= 1) space = 1;
		bounds.x -= space / 2;
		bounds.y -= space / 2;
		bounds.width += space;
		bounds.height += space;

		Font font = new Font("Arial", Font.BOLD, 10);
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		textHeight = fontMetrics.getHeight();
		// Holds the label's pixel width, used to pull the text left of a point.
		lineHeight = fontMetrics.stringWidth(truncatedText());

		//if the arrow starts left of where it ends, draw the label
		//on the end of the arrow
		if(x2 > x1)	//draw to the right
		{
			//if the arrow goes up to the right...
			if(y1 > y2)
			{
				textX = (int)(x1 + (lineWidth));
				textY = (int)(y1 + textHeight);
			}
			else if(y1 < y2)	//arrow goes down to the right
			{
				textX = (int)(x2 - (lineHeight));
				textY = (int)(y2 + textHeight);
			}
			else if(y1 == y2) //arrow goes straight to the right
			{
				textX = (int)(x2 - (lineHeight));
				textY = (int)(y2 + textHeight);
			}
		}
		else if(x2 < x1)	//draw to the left
		{
			if(y1 > y2)	//arrow goes up to the left
			{
				textX = (int)(x1 - (lineHeight));
				textY = (int)(y1 + textHeight);
			}
			else if(y1 < y2)	//arrow goes down to the left
			{
				textX = (int)(x2 + lineWidth);
				textY = (int)(y2 + textHeight);
			}
			else if(y1 == y2)	//arrow goes straight to the left
			{
				textX = (int)(x1 - (lineHeight));
				textY = (int)(y2 + textHeight);
			}
		}
		else if(x1 == x2)	//draw vertically
		{
			if(y1 > y2)	//arrow goes up
			{
				textX = (int)(x1 - (lineHeight));
				textY = (int)(y1);
			}
			else if(y1 < y2) //arrow goes down
			{
				textX = (int)(x1 - (lineHeight));
				textY = (int)(y2);
			}
		}

		// If both endpoints coincide, no branch above matches and textX and textY keep their
		// previous values.
		textEndX = textX + fontMetrics.stringWidth(truncatedText());
		textBottom = textY + fontMetrics.getHeight();
		textAscent = fontMetrics.getAscent();

		if(scaleToFit) vectorSize = (float)scaleY;

		scaledX1 = (int)(x1 * scaleX);
		scaledX2 = (int)(x2 * scaleX);
		scaledY1 = (int)(y1 * scaleY);
		scaledY2 = (int)(y2 * scaleY);

		// Kept at least 1, so thin arrows take drawSegment's single-line path.
		headSize = scale(lineWidth, vectorSize);
		if(headSize <= 1) headSize = 1;

		// An endpoint outside the area hides the arrow. Each layout starts out visible.
		visible = true;
		if(contains(scaledX1, scaledY1, offsetX, offsetY) == false)
		{
			visible = false;
			return;
		}

		if(contains(scaledX2, scaledY2, offsetX, offsetY) == false)
		{
			visible = false;
			return;
		}

		// Stored with Y negated; draw negates it again when painting.
		startY = -scaledY1;		//save it in the correct coord space
		endY = -scaledY2;
		startX = scaledX1;
		endX = scaledX2;

		// Copied because draw may swap the head ends, and each layout restores them from
		// headStyle.
		headEnds = headStyle;

		return;
	}
}
