/*
 * Holds a region's size, page location and combination byte, each starting at zero.
 */
package unnamed;

public class RegionSegmentInfo {

	public int width;
	public int height;
	public int xLocation;
	public int yLocation;
	public int externalCombOp;

	public RegionSegmentInfo() {
		width = 0;
		height = 0;
		xLocation = 0;
		yLocation = 0;
		externalCombOp = 0;
	}
}
