/*
 * Decodes a JBIG2 generic region with the MQ arithmetic decoder and ORs its set pixels into a page
 * buffer. decodeSegment parses the region header and flags, sizes the shared bitmap to the region,
 * starts the decoder and clears the contexts. decodeBitmap then works row by row: advanceContexts
 * reloads the per-row windows, and readBits turns them into each pixel's context number. Page size
 * reaches this class through static fields set by readPageInfo, and the bitmap is static too, so
 * all instances share them.
 */
package unnamed;

public class GenericRegionDecoder {

	public static int pageWidth;
	public static int pageHeight;
	public static int xResolution;
	public static int yResolution;
	private byte[] readBuffer = new byte[1];
	private byte lastByte;
	private MQState state = new MQState();
	private BufferPair contextArray = new BufferPair();
	private ParseState params = new ParseState();
	/**
	 * Holds the page right after setupBitmap, then the region being decoded inside decodeSegment;
	 * the static updateState reads it too.
	 */
	private static Bitmap bitmap = new Bitmap();
	private static int bitWidth = 32;
	private static long mask32 = 0xFFFFFFFFL;
	private TagBuffer tables = new TagBuffer();
	private RegionSegmentInfo regionInfo = new RegionSegmentInfo();

	/**
	 * Sizes the shared bitmap to the page and gives it a new zeroed buffer, first turning a height
	 * of -1 into 1. For example, width 100 gives stride 13 and padding 16, but the buffer is sized
	 * from stride only; the long product catches overflow.
	 */
	public static final void setupBitmap() {
		bitmap.width = pageWidth;
		if (pageHeight == -1) {
			pageHeight = 1;
		}
		bitmap.height = pageHeight;
		bitmap.stride = pageWidth / 8;
		if ((pageWidth & 7) != 0)
			bitmap.stride++;
		// Row padding is the stride rounded up to a multiple of four bytes
		bitmap.padding = bitmap.stride;
		while (bitmap.padding % 4 != 0)
			bitmap.padding++;
		long size = (long) bitmap.stride * pageHeight;
		if (size < 0 || size > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid page size: " + pageWidth + "x" + pageHeight);
		}
		bitmap.data = new byte[(int) size];
	}

	/**
	 * Returns the page with this region's set pixels ORed in at its location, or null if any step
	 * throws. The page buffer is new on each call, so pixels from earlier calls are not kept.
	 */
	public final byte[] decodeSegment(SegmentHeader header, GrowableInputStream input) {

		byte[] data = null;

		try {
			input.seek(header.dataStart);
			readRegionInfo(input, header.unknownLength);
			header.regionInfo = regionInfo;
			setupBitmap();
			// The region is decoded at its own size, then placed on the page at its location.
			byte[] page = bitmap.data;
			// With unknownLength set, the region height is not read, so the page height from
			// setupBitmap stays.
			bitmap.width = regionInfo.width;
			if (header.unknownLength == 0)
				bitmap.height = regionInfo.height;
			bitmap.stride = (bitmap.width + 7) / 8;
			long size = (long) bitmap.stride * bitmap.height;
			if (size < 0 || size > Integer.MAX_VALUE)
				throw new IllegalArgumentException("Invalid region size: " + bitmap.width + "x" + bitmap.height);
			bitmap.data = new byte[(int) size];
			params.attributes = header.contextSet;
			input.read(readBuffer);
			lastByte = readBuffer[0];
			params.offset = (byte) (lastByte & 0x1);
			params.depth = (byte) ((((byte) ((byte) (lastByte & (0xFF)))) >> 1) & 0x3);
			if (params.depth == 1 && params.offset == 1) {
				System.out.println("Invalid value of GBTEMPLATE");
			}
			params.start = (byte) ((lastByte >> 3) & 0x1);
			if (((byte) ((((byte) (lastByte & (0xFF))) >> 4))) == 1) {
				System.out.println("Invalid Reserved Bits");
			}
			// Only offset 0 reads the position bytes and starts the decoder: depth 0 has four
			// count and position pairs, and other depths have one. initDecoder must come after
			// them, because it takes the next two bytes.
			if (params.offset == 0) {
				input.read(readBuffer);
				params.counts[0] = readBuffer[0];
				input.read(readBuffer);
				params.positions[0] = readBuffer[0];
				if (params.depth == 0) {
					input.read(readBuffer);
					params.counts[1] = readBuffer[0];
					input.read(readBuffer);
					params.positions[1] = readBuffer[0];
					input.read(readBuffer);
					params.counts[2] = readBuffer[0];
					input.read(readBuffer);
					params.positions[2] = readBuffer[0];
					input.read(readBuffer);
					params.counts[3] = readBuffer[0];
					input.read(readBuffer);
					params.positions[3] = readBuffer[0];
				}
				initDecoder(input);
				params.attributes.state = state;
				clearContexts(Jbig2Image.maxBufferSize);
				params.attributes.contextA = contextArray;
			}
			params.end = 0;
			params.attributes = header.contextSet;
			decodeBitmap(input);
			// This is the same stride setupBitmap used for the page. Pixels outside the page are
			// dropped and only set pixels are written, so page bits are never cleared.
			int pageStride = (pageWidth + 7) / 8;
			for (int y = 0; y < bitmap.height; y++)
				for (int x = 0; x < bitmap.width; x++) {
					int px = x + regionInfo.xLocation, py = y + regionInfo.yLocation;
					if (px >= 0 && px < pageWidth && py >= 0 && py < pageHeight && getPixel(bitmap, x, y) > 0)
						page[py * pageStride + (px >> 3)] |= Bitmap.BIT_MASKS[px & 7];
				}
			data = page;

		} catch (Exception ex) {
			System.out.println("Exception in DecodeGenericRegionSegment... : " + ex.toString());
		}
		return data;
	}

	/**
	 * Fills bitmap.data row by row when offset is not 1; otherwise it returns the buffer
	 * untouched. Each context index from readBits selects a probability index in leftBuffer and an
	 * MPS in rightBuffer, and both are rewritten from MQDecoder's static results after every bit.
	 */
	private final byte[] decodeBitmap(GrowableInputStream input) {

		int PIX = 0, LTP = 0, i = 0, P0 = 0, P = 0, cx_index = 0;
		byte D = 0;
		MQState mq = params.attributes.state;
		byte[] leftBuffer = params.attributes.contextA.leftBuffer;
		byte[] rightBuffer = params.attributes.contextA.rightBuffer;
		MQDecoder dec = new MQDecoder();
		

		if (params.offset != 1) {

			initTemplate(bitmap, params.depth, params.counts, params.positions);
			LTP = 1;
			int height = 0;
			while (height < bitmap.height) {

				advanceContexts();
				D = 0;
				P0 = 0;
				// With start set, one bit per row, decoded in a fixed context picked by depth,
				// flips LTP, which starts at 1. When LTP is 0 the row is copied from the row
				// above, or zeroed for the first row, instead of being decoded.
				if (params.start > 0) {
					switch (params.depth) {
					case 0:
						PIX = 0x9B25;
						break;
					case 1:
						PIX = 0x0795;
						break;
					case 2:
						PIX = 0x00E5;
						break;
					case 3:
						PIX = 0x0195;
						break;
					default:
						break;
					}
					LTP ^= dec.decodeBit(input, mq, leftBuffer[PIX], rightBuffer[PIX]);
					mq = MQDecoder.lastState;
					leftBuffer[PIX] = MQDecoder.lastPixel;
					rightBuffer[PIX] = MQDecoder.lastMps;
				}
				if (LTP == 0) {
					if (height == 0) {
						for (i = 0; i < bitmap.stride; i++) {
                            bitmap.data[height * bitmap.stride + i] = (byte)(0);
                        }
					} else {
						for (i = 0; i < bitmap.stride; i++) {
							bitmap.data[height
									* bitmap.stride + i] = bitmap.data[(height - 1)
									* bitmap.stride + i];
						}
					}
				} else {
					for (i = 0; i < bitmap.width; i++) {
						cx_index = (int)(readBits( D, P));
						if (params.end > 0) {
							if (getPixel(bitmap, i, height) > 0) {
								D = 0;
							} else {
								D = dec.decodeBit(input, mq, leftBuffer[cx_index], rightBuffer[cx_index]);
							}
						} else {
							D = dec.decodeBit(input, mq, leftBuffer[cx_index], rightBuffer[cx_index]);
						}
						mq = MQDecoder.lastState;
						leftBuffer[cx_index] = MQDecoder.lastPixel;
						rightBuffer[cx_index] = MQDecoder.lastMps;
						if (D > 0) {
							// P0 is the bit within output byte P. Both move only for decoded
							// pixels, and a row's last pixel moves P on even when that byte is not
							// full.
							bitmap.data[P] |= Bitmap.BIT_MASKS[P0];
						} else {
							bitmap.data[P] &= Bitmap.INVERSE_BIT_MASKS[P0];
						}
						P0++;
						
						if ((P0 == 8) || (i + 1) == bitmap.width) {
							P++;
							P0 = 0;
						}

					}
				}

				height++;

			}
			
		}
		return bitmap.data;
	}
	
	
	/**
	 * Sums the context number for the next pixel from the tag windows, the block pixels and the
	 * row's recent bits. It then slides every window one pixel right, refilling a tag after eight
	 * shifts.
	 */
	private final long readBits(long newBitValue, int regType) {
		int i;
		long context;
		context = 0;
		TemplateEntry localEntry;
		Block blocks;
		for (i = 0; i < tables.tagCount; i++) {
			localEntry = tables.tags[i];
			// Example: y 5 keeps bits 31 to 27 of the window, and shift 6 plus 16 moves them to
			// context bits 9 to 5.
			context += (localEntry.value & localEntry.mask) >> localEntry.shift;
			localEntry.value <<= 1;
			if (--localEntry.count == 0) {
				localEntry = updateState(localEntry);
			}
			tables.tags[i] = localEntry;
		}

		for (i = 0; i < tables.blockCount; i++) {
			blocks = tables.blocks[i];

			// A set pixel goes to bit 31 and then right by shift, so y 5 lands on context bit 10.
			// At row h and pixel i, this samples column initial plus i of row h plus the stored
			// row offset, or 0 outside the bitmap.
			context += ((sampleAtCurrent(bitmap, blocks.current, blocks.row - 1) << 3) << (28)) >> blocks.shift;
			blocks.current++;
		}

		// startTime keeps the latest decoded bits of this row; with endTime 0xF, the last four
		// pixels become context bits 3 to 0.
		tables.startTime = ((tables.startTime) << 1) + newBitValue;
		tables.startTime &= tables.endTime;
		context += tables.startTime;
		
		return context;
	}
	
	private final long sampleAtCurrent(Bitmap map,	int currentIndex, int rowNo) {
		if (rowNo < 0  || currentIndex < 0) {
			return 0;
		} else if (currentIndex >= map.width || rowNo >= map.height) {
			return 0;
		}
		long bit = getPixel(map, currentIndex, rowNo);
		return bit;
	}
	
	private final int getPixel(Bitmap bitmap, int x, int y) {
		int current =  bitmap.data[(x >> 3) + (y * bitmap.stride)] & (0xFF);
		current = Block.bitTable[current][x & 7];
		return current;
	}
	
	/**
	 * Runs before each row: it reloads every tag window, resets the block columns and clears
	 * startTime. Each entry's row is used and then advanced, so an entry added with row -1 reads
	 * the row above the current one.
	 */
	private final void advanceContexts() {
		int i;
        int val;
		TemplateEntry localEntry, next, newEntry;
        for (i = 0; i < tables.tagCount; i++) {
            localEntry = tables.tags[i];
            localEntry.value = 0;
            localEntry.done = false;
            localEntry.count = 0;
            if (localEntry.row >= 0 && localEntry.row < bitmap.height && localEntry.column <= bitmap.width) {
                localEntry.byteIndex = localEntry.column / 8;
                // Division truncates toward zero, so a negative column off a byte boundary steps
                // back one byte; column -2 gives byte index -1.
                if (localEntry.column < 0 && (localEntry.column & 7) != 0)
                    localEntry.byteIndex--;
                localEntry.byteOffset = localEntry.row * bitmap.stride + localEntry.byteIndex;
                // Four loads with eight-bit shifts between them fill a 32-bit window. A load
                // before the row start adds nothing, which pads the left with zeros.
                next = updateState(localEntry);
                next.value <<= 8;
                newEntry = updateState(next);
                newEntry.value <<= 8;
                next = updateState(newEntry);
                next.value <<= 8;
                localEntry = updateState(next);	
                // Drops the bits left of the column so the window's top bit is that column; column
                // -2 gives 6, which leaves count at 2 before the next refill.
                val = localEntry.column & 7;
                if (val < 0)
                    val += 8;
                localEntry.value <<= val;
                localEntry.count -= val;
            } else {
                localEntry.done = true;
            }
            localEntry.row++;
            tables.tags[i] = localEntry;
        }
        for (i = 0; i < tables.blockCount; i++) {
            tables.blocks[i].current = tables.blocks[i].initial;
            tables.blocks[i].row++;
        }
        tables.startTime = 0;
	}
	
	/**
	 * Adds the next row byte into the low eight bits and allows eight shifts. After the row's last
	 * byte, bits past the width are cleared and done is set, so later calls load nothing and set
	 * count to 65536.
	 */
	private static final TemplateEntry updateState(TemplateEntry c) {
		if (c.done) {
			c.count = 65536;
		} else {
			c.byteIndex++;
			if (c.byteIndex > 0) {
				c.value += (bitmap.data[c.byteOffset] & (0xFF));
				// Example: width 100 leaves 4 valid bits in the last byte, so the low 4 bits are
				// cleared.
				if (c.byteIndex - bitmap.stride == 0) { 
					if ((bitmap.width & 7) != 0) {
						c.value &= mask32 << (8 - (bitmap.width & 7));
					}
					c.done = true;
				}
			}
			c.byteOffset++;
			c.count = 8;
		}
		return c;
	}
	
	private final void clearContexts(int contextSize) {
		int i;
		for (i = 0; i < contextSize; i++) {
			contextArray.leftBuffer[i] = contextArray.rightBuffer[i] = 0;
		}
	}
	
	/**
	 * Adds a single-pixel source at column offset x and row offset row; shifting by y plus 16 from
	 * bit 31 puts it on context bit 15 minus y.
	 */
	private final void  addRefEntry(int x, int y, int row) {
		Block entry = new Block();
		entry.initial = x;
		entry.row = row;
		entry.shift = y + 16;
		entry.current = x;
		tables.blocks[tables.blockCount] = entry;
		tables.blockCount++;
	}
	
	private final  void addTemplateEntry( int x, int y, int shift,  int row)
	{
		TemplateEntry entry = new TemplateEntry();
		entry.column = x;
		entry.mask =  mask32 << (bitWidth - y) & 0xFFFFFFFFL;
		entry.shift = shift + 16;
		entry.row = row;
		tables.tags[tables.tagCount] = entry;
		tables.tagCount++;
	}
	
	/**
	 * Builds the sources for depths 0 to 3, with counts giving each block's column and positions
	 * giving its row. endTime keeps the last 4, 3, 2 or 4 decoded pixels, and any other depth
	 * leaves both tables empty.
	 */
	private final void initTemplate(Bitmap data, int depth, int[] xPos, int[] yPos)
	{
		tables.tagCount = 0;
		tables.blockCount = 0;
		switch (depth)
		{
			case 0:
				addRefEntry(xPos[1], 5, yPos[1]);
				addTemplateEntry( -2, 5, 6, -1);
				addRefEntry(xPos[0], 11, yPos[0]);
				addRefEntry(xPos[3], 0, yPos[3]);
				addTemplateEntry( -1, 3, 1, -2);
				addRefEntry(xPos[2], 4, yPos[2]);
				tables.endTime = mask32 >> (bitWidth - 4);
				break;
			case 1:
				addTemplateEntry( -1, 4, 3, -2);
				addTemplateEntry( -2, 5, 7, -1);
				addRefEntry(xPos[0], 12, yPos[0]);
				tables.endTime = mask32 >> (bitWidth - 3);
				break;
			case 2:
				addTemplateEntry( -1, 3, 6, -2);
				addTemplateEntry( -2, 4, 9, -1);
				addRefEntry(xPos[0], 13, yPos[0]);
				tables.endTime = mask32 >> (bitWidth - 2);
				break;
			case 3:
				addTemplateEntry( -3, 5, 6, -1);
				addRefEntry(xPos[0], 11, yPos[0]);
				tables.endTime = mask32 >> (bitWidth - 4);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Reads four ints and a byte; with type 1 the height is read but dropped, leaving
	 * regionInfo.height as it was. Failures are rethrown, so decodeSegment returns null.
	 */
	private final void readRegionInfo(GrowableInputStream input, int type) {
		try {
			 regionInfo.width = input.readIntByteOrder();
			if (type == 1) {
				input.readIntByteOrder(); 
			} else {
				regionInfo.height = input.readIntByteOrder();
			}
			 regionInfo.xLocation = input.readIntByteOrder();
            regionInfo.yLocation = input.readIntByteOrder();
			 input.read(readBuffer);
			 lastByte = readBuffer[0];
			 regionInfo.externalCombOp = (byte) (lastByte & (0xFF));
		} catch (Exception ex) {
			System.out.println("Exception in DecodeRegionSegment : "+ ex.toString());
			throw new IllegalStateException("Exception in DecodeRegionSegment", ex);
		}
	}
	
	/**
	 * After a 0xFF byte, a value above 143 sets markerFound; otherwise the byte adds seven bits at
	 * shift 9. Other bytes add eight bits at shift 8, and once markerFound is set no byte is read
	 * and 0xFF00 is added instead.
	 */
	private final void readByteIn(MQState mqState, GrowableInputStream input) {
		short lastByte = mqState.byteValue;
		if (mqState.markerFound == 0) {
			try {
				input.read(this.readBuffer); 
				mqState.byteValue = (short) ((this.readBuffer[0]) & 0xFF);
				if (lastByte == 255) {
					if (mqState.byteValue > 143) {
						mqState.markerFound = 1;
					} else {
						mqState.code += mqState.byteValue << 9;
						mqState.bitCount = 7;
					}
				} else {
					mqState.code += mqState.byteValue << 8;
					mqState.bitCount = 8;
				}
			} catch (Exception ex) {
			System.out.println(	"Exception in MQByteIn : " + ex.toString());
			throw new IllegalStateException("Exception in MQByteIn", ex);
			}
		}
		if (mqState.markerFound == 1) {
			mqState.code += 0xFF00;
			mqState.bitCount = 8;
		}
	}
	
	/**
	 * The first coded byte goes in at bit 16 and readByteIn adds the second; shifting by 7 and
	 * setting range to 0x8000 readies the state for decodeBit.
	 */
	private final void initDecoder(GrowableInputStream input) {
		state.markerFound = 0;
		state.code = 0;
		try {
			input.read(readBuffer);
			state.byteValue = (short) ((readBuffer[0]) & (0xFF));
			state.code += (state.byteValue << 16);
			readByteIn(state, input);
			state.code <<= 7;
			state.bitCount -= 7;
			state.range = 32768;
		} catch (Exception ex) {
			System.out.println("Exception in MQInitDec : "+ ex.toString());
			throw new IllegalStateException("Exception in MQInitDec", ex);
		}
	}
	
	/**
	 * Reads the width, height and both resolutions as ints, then skips three bytes. Failures are
	 * only printed, so the static values keep their old contents.
	 */
	public final void readPageInfo(	SegmentHeader currentSegment, 	GrowableInputStream input) {
		try {
			input.seek(currentSegment.dataStart);
			pageWidth = input.readIntByteOrder();
			pageHeight = input.readIntByteOrder();
			xResolution = input.readIntByteOrder();
            yResolution = input.readIntByteOrder();
			input.skip(3);
		} catch (Exception ex) {			
			System.out.println("Exception in PageInformationSegment... : "+ ex.toString());
		}
	}

}
