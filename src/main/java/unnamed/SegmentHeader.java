package unnamed;

/**
 * Header of a JBIG2 segment: its number, type, flags, page and where its data lies in the file.
 */
public class SegmentHeader {
	public int segmentNumber;
	public byte type;
	public byte pageAssociationSize;
	public byte retainFlag;
	public int referredCount;
	public int pageAssociation;
	public int dataLength;
	public int unknownLength;
	public int dataStart;
	public ContextSet contextSet;
	public RegionSegmentInfo regionInfo;

	public SegmentHeader() {
	}
}
