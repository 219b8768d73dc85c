/*
 * Tracks parsed segment headers, their count and the stream capacity; its one context set is
 * shared by every header after file-header parsing.
 */
package unnamed;

public class SegmentTable {

	public long capacity;
	public int segmentCount;
	public SegmentHeader[] segments;
	public long position;
	public ContextSet contextSet;

	public SegmentTable(int capacity) {
		contextSet = new ContextSet();
		this.capacity = capacity;
		segmentCount = 0;
		segments = null;
		position = 0;
	}

	public final void ensureSegments(int initialSize) {
		if (segments == null) {
			segments = new SegmentHeader[initialSize];
		}
	}
}
