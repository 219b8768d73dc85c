/*
 * Reads a JBIG2 byte stream into a one-bit page image for the ImageDecoder base class. decodeImage
 * first runs setupImage, which parses the file header and every segment header, reads type 48
 * segments into GenericRegionDecoder's static page size and resolution, and fills the image
 * header. It then calls sendProperties, and finally finishDecoding, which decodes the remaining
 * segments and passes the page buffer to update. Page values live in static fields of the region
 * decoder, so type 48 segments must be handled before the others.
 */
package unnamed;

import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.Arrays;

public class Jbig2Image extends ImageDecoder {

	/**
	 * Filled by readFileHeader with one header per segment, each carrying the data start recorded
	 * after parsing.
	 */
	private SegmentTable segmentTable;
	private int initialSize = 16;
	private BufferPair contextArray = new BufferPair();
	public static int maxBufferSize = 65536;
	private GenericRegionDecoder genericDecoder;
	private Bitmap bitmapHolder = new Bitmap();
	private GrowableInputStream input;

	public Jbig2Image(IndexedPanel panel, GrowableInputStream input)
			throws DecodeException, IOException {
		super(panel, input);
		this.segmentTable = new SegmentTable(input.getCapacity());
		this.segmentTable.ensureSegments(initialSize);
		this.input = input;
	}

	/**
	 * Always returns 1; the whole page is decoded inside decodeImage rather than row by row.
	 */
	public final int decodeRow(int y) throws DecodeException, IOException {
		return 1;
	}

	/**
	 * Decodes the encoded image to a Buffer.
	 */
	public final void decodeImage() throws DecodeException, Exception, Error {

		setupImage();
		sendProperties();
		finishDecoding();
	}

	public final void finalize() throws Throwable {
		super.finalize();
		segmentTable = null;
		contextArray = null;
		genericDecoder = null;
		bitmapHolder.data = null;
	}

	private final void setupImage() throws DecodeException, Exception {
		int i = 0;
		readFileHeader(input);
		GenericRegionDecoder.setupBitmap();
		for (i = 0; i < segmentTable.segmentCount; i++) {
			if(segmentTable.segments[i].type == 48) {
				decodeSegmentData(segmentTable.segments[i], input);
			} 
		}
		byte b[] = null, g[] = null, r[] = null;
		int m = 0;
		// These checks run after the page information is read, so a page size of zero or less
		// fails here.
		if (GenericRegionDecoder.pageWidth <= 0) {
			System.out.println("Width of jbig2 file is negative");
			throw new DecodeException(-6005);
		}
		if (GenericRegionDecoder.pageHeight <= 0) {
			System.out.println("Height of jbig2 file is negative");
			throw new DecodeException(-6006);
		}
		// The resolution is divided by 39.37 and rounded half up, so 11811 gives 300; a result of
		// zero or less falls back to 96.
		int horizontalDpi = (int) ((GenericRegionDecoder.xResolution / 39.37) + 0.5);
		int verticalDpi = (int) ((GenericRegionDecoder.yResolution / 39.37) + 0.5);

		if (horizontalDpi <= 0) {
			horizontalDpi = 96;
		}
		if (verticalDpi <= 0) {
			verticalDpi = 96;
		}

		// Index 0 is white and index 1 is black, so a set bit in the page buffer shows as black.
		b = new byte[2];
		g = new byte[2];
		r = new byte[2];
		b[0] = (byte)0xFF;
		g[0] = (byte)0xFF;
		r[0] = (byte)0xFF;
		b[1] = 0x00;
		g[1] = 0x00;
		r[1] = 0x00;
		IndexColorModel colorModel = new IndexColorModel(2, 2, r, g, b);
		// Bytes per row is the width rounded up to whole bytes, the same stride as the page
		// buffer; width 100 gives 13.
		int stride = (GenericRegionDecoder.pageWidth + 7) >> 3;
		if (stride % 4 == 0) {
			m = stride;
		} else {
			m = stride + (4 - (stride % 4));
		}
		header.width = GenericRegionDecoder.pageWidth;
		header.height = GenericRegionDecoder.pageHeight;
		header.flags = ImageConstants.BILEVEL;
		header.resolutionX = horizontalDpi;
		header.resolutionY = verticalDpi;
		header.bytesPerRow = stride;
		header.bitsPerSample = 2;
		header.orientation = 0;
		header.formatName = "Jbig2";
		header.colorModel = colorModel;
	}
	
	/**
	 * Returns 1 only when all eight bytes match the signature, and 0 otherwise.
	 */
	private final int checkFileHeader(byte[] tempArray) {
		int value = 0;
		if (tempArray[0] == (byte) 0x97 && tempArray[1] == 0x4A && tempArray[2] == 0x42
				&& tempArray[3] == 0x32 && tempArray[4] == 0x0D
				&& tempArray[5] == 0x0A && tempArray[6] == 0x1A
				&& tempArray[7] == 0x0A) {
			value = 1;
		}
		return value;
	}
	
	private final void readSegmentHeader(GrowableInputStream input) {
		long pageAssociationSize = 0;
		byte[] temp = new byte[1];
		byte tempByte = 0;
		try {
			ensureSegmentCapacity(segmentTable.segmentCount + 1);
			segmentTable.segments[segmentTable.segmentCount] = new SegmentHeader();
			segmentTable.segments[segmentTable.segmentCount].segmentNumber = input.readIntByteOrder();
			input.read(temp);
			tempByte = temp[0];
			// The low six bits give the type. Bit 6 chooses a four-byte rather than one-byte page
			// association field, and bit 7 is stored as pageAssociationSize.
			segmentTable.segments[segmentTable.segmentCount].type = (byte) (tempByte & (0x3F));
			if ((byte) ((tempByte >> 6) & 0x01) == 1) {
				pageAssociationSize = 32;
			} else {
				pageAssociationSize = 8;
			}
			segmentTable.segments[segmentTable.segmentCount].pageAssociationSize = (byte) ((tempByte >> 7) & 0x01);
			input.read(temp);
			tempByte = temp[0];
			// The top three bits give the referred-to count.
			byte referredCount = (byte) ((byte) (tempByte & (0xFF)) >> 5);
			if (referredCount <= 4) {
				segmentTable.segments[segmentTable.segmentCount].retainFlag = (byte) (tempByte & 0x01) ;
				segmentTable.segments[segmentTable.segmentCount].referredCount = referredCount;
				if (segmentTable.segments[segmentTable.segmentCount].referredCount > 0) {
					System.out.println(	"Code not written for : jb2file.SegmentHeaders[jb2file.numSegments].ReferredCount > 0");
				}
			} else {
				System.out.println("Code not written for : countOfReferedToSegments > 4");
			}			
			if (segmentTable.segments[segmentTable.segmentCount].referredCount > 0) {
				System.out.println(	"Code not written for : jb2file.SegmentHeaders[jb2file.numSegments].ReferredCount > 0");
			}			
			if (pageAssociationSize == 8) {
				input.read(temp);
				tempByte = temp[0];
				segmentTable.segments[segmentTable.segmentCount].pageAssociation = tempByte;
			} else {
				segmentTable.segments[segmentTable.segmentCount].pageAssociation = input.readIntByteOrder();
			}
			segmentTable.segments[segmentTable.segmentCount].dataLength = input.readIntByteOrder();
			// A length of -1 is kept and flagged through unknownLength.
			if (segmentTable.segments[segmentTable.segmentCount].dataLength == -1) {
				segmentTable.segments[segmentTable.segmentCount].unknownLength = 1;
			} else {
				segmentTable.segments[segmentTable.segmentCount].unknownLength = 0;
			}
			// ensureSegmentCapacity ran for segmentCount + 1, so the blank header placed in the
			// next slot always fits; for example, with 16 slots and count 15, the array grows to
			// 32 first.
			segmentTable.segmentCount++;
			segmentTable.segments[segmentTable.segmentCount] = new SegmentHeader();
		} catch (Exception ex) {
			System.out.println("Error while ReadSegmentHeader "+ ex.toString());
			throw new RuntimeException("Error while ReadSegmentHeader", ex);
		}
	}	
	
	/**
	 * Grows by doubling, or to index + 1 if that is larger, and keeps the existing headers.
	 */
	private void ensureSegmentCapacity(int index) {
		if (index >= segmentTable.segments.length) {
			int newSize = Math.max(index + 1, segmentTable.segments.length * 2);
			segmentTable.segments = Arrays.copyOf(segmentTable.segments, newSize);
		}
	}

	/**
	 * A new region decoder is made per segment, but page values stay in its static fields. Types
	 * 36, 38 and 39 replace bitmapHolder.data with the returned page, or null on failure, so the
	 * last region segment decoded decides the output.
	 */
	private final void decodeSegmentData(SegmentHeader currentSegment,	GrowableInputStream input) {
		genericDecoder = new GenericRegionDecoder();
		switch (currentSegment.type) {
		case 36:
		case 38:
		case 39:
			bitmapHolder.data = genericDecoder.decodeSegment(currentSegment, input);
			break;
		case 48:
			genericDecoder.readPageInfo(currentSegment, input);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the signature, failing with -6004, and reads the flags byte: bit 0 set selects the
	 * sequential layout handled here, and bit 1 clear means an extra int follows, which is read
	 * and dropped. Headers are then read until the stream capacity is reached, each data part is
	 * skipped by its length, and all segments share one context set.
	 */
	private final int readFileHeader(GrowableInputStream input) throws DecodeException, Exception {
		byte tempByte = 0;
		byte[] temp2 = new byte[9];
		int segmentNumber = 0;
		int organisation = -1;	
		input.read(temp2, 0, 8);
		if (checkFileHeader(temp2) == 0) {
			System.out.println("Error file");
			throw new DecodeException(-6004);
		}
		input.read(temp2, 8, 1);
		tempByte = (byte) (temp2[8] & 0x1);
		if (tempByte == 1) {
			organisation = 0;
		} else {
			organisation = 1;
		}
		tempByte = (byte) (temp2[8] >> 1);
		tempByte = (byte) (tempByte & 0x01);
		if (tempByte == 0) {
			input.readIntByteOrder();
		}
		if (organisation == 0) {
			while ((input.getPosition()) < segmentTable.capacity) {
				readSegmentHeader(input);
				// Data starts right after the header, which is where decodeSegment and
				// readPageInfo seek to.
				segmentTable.segments[segmentTable.segmentCount - 1].dataStart = 
					input.getPosition();
				if (segmentTable.segments[segmentTable.segmentCount - 1].unknownLength == 1) {
					System.out
					.println("Code not written for : jb2file.SegmentHeaders[jb2file.numSegments - 1].bUnknownLength == 1");
				} else {
					input.skip(segmentTable.segments[segmentTable.segmentCount - 1].dataLength);
				}
			}
		} else {
			System.out.println("Code not written for : RandomAccess jbig2 file");
		}
		for (segmentNumber = 0; segmentNumber < segmentTable.segmentCount; 
		segmentNumber++) {
			segmentTable.segments[segmentNumber].contextSet = segmentTable.contextSet;
		}
		return 1;
	}
	
	/**
	 * Decodes every segment except type 48 in stream order, then sends the page at its full height
	 * as one strip and drops the buffer.
	 */
	private final void finishDecoding() throws IOException, Exception {
		sendHints(14);
		if (aborted) {
			throw new Exception("Production aborted");
		}
		int i = 0;
		for(i = 0; i < segmentTable.segmentCount; i++) {
			if(segmentTable.segments[i].type != 48) {
				decodeSegmentData(segmentTable.segments[i], input);
			}
		}
		stripHeight = header.height;
		update(null, bitmapHolder.data);
		bitmapHolder.data = null;
		System.runFinalization();
		System.gc();
	}
}
