/*
 * Decodes fax-style bilevel image data into rows and hands them to an Observer in batches; the
 * data may hold run-length codes or two-dimensional pass, horizontal and vertical modes.
 * decodeRows, decodeRowsWithEol and decodeTwoDimensional read bits straight from a
 * GrowableInputStream and paint bit-packed pixels into rowBuffer with paintRun. They find run
 * codes with readRunLength, and decodeRowsWithEol also finds EOLs with skipEol. decodeImage works
 * apart from them: it reads the whole input, unpacks it to one element per bit, matches codes
 * against tables built by initCodeTables and initMakeupTables, keeps one pixel per byte and packs
 * finished rows itself. Every path writes rows into imageBuffer as a ring of bufferRows rows and
 * notifies observers with that same array after each bufferRows rows and after row totalRows. Bit
 * position, rowsDone and reference data live in fields shared across calls, and rowsDone is never
 * reset here.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

final class FaxDecoder extends Observable {

	/**
	 * When true, decodeRows prints the compressed size and row count once and then clears the
	 * flag; decodeTwoDimensional uses it only to report its end code.
	 */
	private boolean verbose = false;
	// The byte position in the row buffer for the current row
	private int bytePos;
	// The number of bytes read in so far in current stream
	private int bytesRead;
	// The number of bits left over at current byte pos
	private int fillBits = 7;
	// The bit position within the current input byte
	private int bitIndex = 7;
	// The black/white status of the code currently being decoded
	private int color;
	// The number of bytes in issue in TIFF stream
	private int inputLength;
	// The length of the code current being decoded (in pixels)
	private int runLength;
	// Determines how many scan lines we buffer up before observers are notified
	private int bufferRows;
	// The actual number of rows in the uncompressed tile
	private int totalRows;
	// The row width used to size the row buffers
	private int rowBytes;
	// The fill order in which bytes stored in tile
	private int fillOrder;
	// The input byte currently being decoded
	private int currentByte;
	// How many rows of current tile have been delivered
	private int rowsDone;
	// Holding buffer for current uncompressed tile (in decoder
	// it's the current delivery cache ...)
	private byte[] imageBuffer;
	// Holding buffer in which current row is decompressed
	private byte[] rowBuffer;
	// And the actual stream
	private GrowableInputStream input;

	// Changing elements of the row being decoded and of the reference row
	private int[] currentChanges;
	/**
	 * Both change lists hold pairs of (position, color after that position), with positions
	 * 1-based within a row. Colors alternate from pair to pair, so stepping by four entries keeps
	 * the same color field. They are allocated only when the constructor gets compression 4, which
	 * decodeTwoDimensional therefore needs.
	 */
	private int[] referenceChanges;

	/**
	 * lowBitMasks[n] has the n lowest bits set, for n from 0 to 8; for example lowBitMasks[3] is
	 * 7.
	 */
	private static final int[] lowBitMasks;
	/**
	 * highBitMasks[n] has the n highest bits of a byte set; for example highBitMasks[3] is 7 << 5,
	 * which is 0xE0.
	 */
	private static final int[] highBitMasks;

	// Code word value lookups indexed by code length and code bits
	private byte[][] shortCodeIndex;
	/**
	 * codeIndex[len-2][bits] gives the run of 0 to 63 pixels for a code len bits long (2 to 12)
	 * whose bit value is bits, or -1 for no match; shortCodeIndex works the same way for lengths 4
	 * to 8.
	 */
	private byte[][] codeIndex;
	/**
	 * makeupIndexA[len-5][bits] and makeupIndexB[len-10][bits] give multiples of 64 for makeup
	 * codes, or -1; decodeImage adds them to the pending run without ending it. A is tried after
	 * shortCodeIndex and B after codeIndex.
	 */
	private short[][] makeupIndexA;
	private short[][] makeupIndexB;

	/**
	 * Pixels written so far in the current one-dimensional row of decodeImage; fillRun delivers
	 * the row when this reaches rowBytes exactly, and an EOL followed by a 1 bit resets it.
	 */
	private int filledPixels;
	/**
	 * Previous row for decodeImage's two-dimensional modes, one pixel (0 or 1) per byte; fillRun
	 * refreshes it after each one-dimensional row, and an EOL followed by a 0 bit refreshes it
	 * from a finished two-dimensional row.
	 */
	private byte[] referenceRow;
	/**
	 * Mode number from the prefix bits in decodeImage: 1 to 7 are vertical offsets, 8 is
	 * horizontal and 9 is pass.
	 */
	private int mode;

	/**
	 * Pixel index of the last change written to rowBuffer in the current two-dimensional row of
	 * decodeImage, which is a0; -1 at row start, where the color is taken as 1 and runs begin at
	 * pixel 0.
	 */
	int lastChange = -1;
	/**
	 * Positions shared by decodeImage's two-dimensional modes; a1Position holds the reference-row
	 * transition found as b1, and a0Position the position of the change being written.
	 */
	int a0Position;
	int endPos;
	int a1Position;
	int b2Position;
	/**
	 * Running count of packed output bytes; each write goes to outputIndex modulo one batch of
	 * bufferRows packed rows, so imageBuffer is reused as a ring.
	 */
	int outputIndex;

	static {
		int bitmask1 = 1;
		int bitmask2 = 3;
		int bitmask3 = 7;
		int bitmask4 = 15;
		int bitmask5 = 31;
		int bitmask6 = 63;
		int bitmask7 = 127;
		int bitmask8 = 255;

		int[] ltemp = { 0, bitmask1, bitmask2, bitmask3, bitmask4,
										bitmask5, bitmask6, bitmask7, bitmask8 };
		lowBitMasks = ltemp;

		// Each mask is moved up so that its ones end at bit 7.
		bitmask1 = 1 << 7;
		bitmask2 = 3 << 6;
		bitmask3 = 7 << 5;
		bitmask4 = 15 << 4;
		bitmask5 = 31 << 3;
		bitmask6 = 63 << 2;
		bitmask7 = 127 << 1;
		bitmask8 = 255;

		int[] itemp = { 0, bitmask1, bitmask2, bitmask3, bitmask4,
										bitmask5, bitmask6, bitmask7, bitmask8 };
		highBitMasks = itemp;
	}

	public FaxDecoder(Observer observer, int rowBytes,
											int bufferRows, int totalRows, int fillOrder, int compression) {
		this.bufferRows = bufferRows;
		this.rowBytes = rowBytes; // bytes per row in tile
		this.totalRows = totalRows;
		this.fillOrder = fillOrder;
		rowBuffer = new byte[this.rowBytes];
		// imageBuffer holds bufferRows rows of rowBytes bytes each; rows wrap into it modulo
		// bufferRows, so it is never grown.
		imageBuffer = new byte[this.rowBytes * this.bufferRows];

		// Only compression 4 gets change lists, of 3*4096 ints each; decodeTwoDimensional indexes
		// them directly, so it needs a decoder built this way.
		if (compression == 4) {
			currentChanges = new int[3*4096];
			referenceChanges = new int[3*4096];
		}

		// The given observer receives every batch published through notifyObservers.
		addObserver(observer);
	}

	/**
	 * Decodes rowsToDecode byte-aligned rows of alternating run-length codes, each row starting
	 * with color 0, and returns 1. The rowBytes parameter is compared with summed run lengths, so
	 * it counts pixels, while the field this.rowBytes gives the bytes copied per row.
	 */
	final int decodeRows(GrowableInputStream input, int inputLength,
															int rowBytes, int rowsToDecode
															) throws DecodeException, Exception {
		int rows = 0;
		int temp;
		if (verbose) {
			System.out.println("Compressed Bytes = "+inputLength+
												 "  NoOfRows = "+rowsToDecode);
			verbose = false;
		}
		// Bit state is reset for the whole call, so the input must start at a code boundary.
		bytePos = 0;
		bytesRead = 0;
		fillBits = 7;
		bitIndex = 7;
		color = 0;
		runLength = 0;

		// readRunLength refills bytes only while bytesRead is below inputLength.
		this.inputLength = inputLength;
		this.input = input;
	
		while (rows < rowsToDecode) {
			rows++;
			// Resetting bitIndex to 7 makes the next readRunLength fetch a fresh byte, so every
			// row starts on a byte boundary and leftover bits of the previous byte are dropped.
			bytePos = 0;
			fillBits = 7;
			bitIndex = 7;
			temp = 0;
			color = 0;
			// Runs of color 0 only move the bit position, so the row has to start white; color 1
			// runs flip bits over that background.
			PixelPacker.fillWhite(rowBuffer);

			while (temp < rowBytes) {
				// A result above 63 is a makeup run, and codes keep being read and added until one
				// of 63 or less ends the run; for example a makeup of 64 followed by 5 gives a run
				// of 69.
				runLength = readRunLength();
				int taken = runLength;

				// -1 means no code matched; the row ends early and its unpainted rest stays white,
				// but it is still stored and counted.
				if (runLength == -1) {
					break;
				}

				while (taken > 63) {
					taken = readRunLength();

					if (taken == -1) {
						break;
					}
					runLength += taken;
				}
				// temp counts the pixels covered so far in this row.
				temp += runLength;

				if (temp < rowBytes) {
					paintRun();
				} else {
					// Clips the last run so the row ends at exactly rowBytes pixels: with rowBytes
					// 100, temp 95 and a run of 10, temp becomes 105 and runLength 10 + (100-105)
					// = 5.
					runLength += (rowBytes-temp);
					paintRun();
				}
				// Colors alternate after every complete run, makeups included in that run.
				color = (color==0) ? 1 : 0;
			}
			
			// Actual decoding work done. Now write or
			// deliver out delivery

			System.arraycopy(rowBuffer,0,imageBuffer,
											 (rowsDone%bufferRows)*this.rowBytes,
											 this.rowBytes);

			// rowsDone counts rows across all calls and is never reset here; before the increment
			// it chose the slot in imageBuffer.
			rowsDone++;
			// && binds tighter than ||, and rowsDone is at least 1 here, so a batch goes out after
			// every bufferRows rows and after row totalRows. With bufferRows 16 and totalRows 40,
			// batches follow rows 16, 32 and 40, and the last still holds rows 24 to 31 in slots 8
			// to 15.
			if (((rowsDone%bufferRows) == 0) && (rowsDone != 0) ||
																					 (rowsDone == totalRows)) {
				// publish raw data
				byte imageData[] = imageBuffer;
				// Observers get the shared imageBuffer itself, which later rows overwrite, so an
				// observer has to use or copy the data before its update returns.
				this.setChanged();
				this.notifyObservers(imageData);
				this.clearChanged();
			}
		}
		// Always 1; runs that fail to decode show only as rows left partly white.
		return 1;
	}

	/**
	 * Decodes rows that are each preceded by an EOL code.
	 * @exception Exception if decode fails
	 * @return 1 on success, 0 if the data ends before an EOL
	 */
	final int decodeRowsWithEol(GrowableInputStream input,
																		 int inputLength, int rowBytes, int rowsToDecode)
																		 throws DecodeException, Exception {
		int rows = 0;
		int temp;
		bytePos = 0;
		bytesRead = 0;
		fillBits = 7;
		bitIndex = 7;
		color = 0;
		runLength = 0;

		this.inputLength = inputLength;
		this.input = input;
		while (rows < rowsToDecode) {
    		rows++;
		    // Unlike decodeRows, bitIndex is not reset per row; skipEol finds the EOL at any bit
		    // position and leaves bitIndex just past it.
		    bytePos = 0;
				fillBits = 7;
		    temp = 0;
		    // A missing EOL stops decoding with 0; rows already published stay published, and a
		    // partly filled batch is not sent.
		    if (skipEol() != 1) {
					return 0;
				}
		    color = 0;
		    PixelPacker.fillWhite(rowBuffer);
		    // Same run loop as decodeRows: makeup codes are summed until a terminating code, -1
		    // ends the row, and the last run is clipped at rowBytes pixels.
		    while (temp < rowBytes) {
					runLength = readRunLength();
					int taken = runLength;
					if (runLength == -1) {
						break;
					}
					while (taken > 63) {
						taken = readRunLength();
						if (taken == -1) {
							break;
						}
						runLength += taken;
					}
					temp += runLength;
					if (temp < rowBytes) {
						paintRun();
					} else {
						runLength += (rowBytes-temp);
						paintRun();
					}
					color = (color==0) ? 1 : 0;
    		}
				// Actual decoding work done. Now write or
				// deliver out delivery

				System.arraycopy(rowBuffer,0,
												 imageBuffer,(rowsDone%bufferRows)*this.rowBytes,this.rowBytes);
	
				// Same ring slot and batch rule as decodeRows.
				rowsDone++;
			
				if (((rowsDone%bufferRows) == 0) && (rowsDone != 0) ||
																						 (rowsDone == totalRows)) {
					// publish raw data
					byte imageData[] = imageBuffer;
					this.setChanged();
					this.notifyObservers(imageData);
					this.clearChanged();
				}
		 }
		return 1;
	}

	/**
	 * Decodes rows coded against the previous row's changing positions, starting from a reference
	 * row with no changes. Each code from modeTree chooses pass mode (4), horizontal mode (5) or a
	 * vertical offset (-3 to 3), and code 6 returns at once. Decoded changes are collected in
	 * currentChanges, which becomes the reference for the next row.
	 */
	final void decodeTwoDimensional(GrowableInputStream tiffStream,
																		int inputLength, int rowBytes,
                                    int rowsToDecode) throws DecodeException, Exception {
		// Code of the previous mode; after a negative vertical code the reference search point
		// steps back four entries before the next mode is handled.
		int prevCode = 0;
		// Tree of mode codes: a negative entry ends a code, whose value
		// lies two entries further on
		int[] modeTree = {
			8, -1, 6, 0, 24, 16,
			6, 6, -1, -1, -1, 1,
			32, -1, 6, 5, 40, -1,
			6, 4, 56, 48, 6, 6,
			-1, -1, -2, 2, -1, 64,
			6, 6, -1, -1, -3, 3
		};

		this.input = tiffStream;
		bytesRead = 0;
		bitIndex = 7;
		this.inputLength = inputLength;

		// Columns are 1-based here, so the width becomes one past the last pixel column; it serves
		// as the far-out position and as the largest legal a0.
		rowBytes++;
		// The first reference row has only two far-out pairs, one of each color, so every search
		// for b1 or b2 stops at rowBytes.
		referenceChanges[0] = rowBytes;
		referenceChanges[1] = 0;
		referenceChanges[2] = rowBytes;
		referenceChanges[3] = 1;
		// firstChange is b1 for a row start with color 0; it is recomputed after each row from the
		// first two reference pairs.
		int firstChange = rowBytes;

		for (int line = 0; line < rowsToDecode; line++) {
			// changesUsed counts entries written to currentChanges, two per change; refIndex is
			// the search point in referenceChanges and only moves forward, apart from the step
			// back after a negative vertical code.
			int changesUsed = 0;
			int refIndex = 0;
    	bytePos = 0;
    	fillBits = 7;
    	color = 0;
    	// column and a0 start at 1 and advance by the same lengths in every mode.
    	int column = 1;
    	int a0 = 1;
			PixelPacker.fillWhite(rowBuffer);
			boolean overflow = false;
    	while (column < rowBytes) {
				int treeIndex = 0;
				int node;

				// Walks modeTree one bit at a time: the entry index is treeIndex/2 plus the bit, a
				// non-negative entry is the next treeIndex, and a negative one ends the code. A
				// single 1 bit stops at entry 1 and yields code 0; bits 001 go to 8, then 24, then
				// stop at entry 13 and yield code 5.
				for (;;) {
					int bits;
					// bitIndex 7 means the current byte is used up, so a new one is read; with
					// fill order 2 it is mapped through BitExpandTables.reverseBits first. These
					// reads are not checked against inputLength.
					if (bitIndex == 7) {
						currentByte = ((fillOrder == 2)
													 ? (int)BitExpandTables.reverseBits[input.read()&0xFF]
													 : input.read())&0xFF;
						bytesRead++;
						bits = currentByte;
					} else {
						// Shifts the bit at bitIndex up to bit 7, where the 0x80 mask picks it.
						bits = currentByte << (7-bitIndex);
					}
					// (bits & 0x80) >>> 6 is 0 or 2, so node>>>1 selects entry treeIndex/2 or the
					// one after it.
					node = treeIndex + ((bits & 0x80) >>> 6);
					if (bitIndex == 0) {
						bitIndex = 7;
					} else {
						bitIndex--;
					}

					if (modeTree[node>>>1] < 0) {
						break; // Found
					}

					treeIndex = modeTree[node>>>1];
				}
				// The value lies two entries past the terminal entry, which is four in node units.
				node += 4;
				int code = modeTree[node>>>1];

				// The step back after a negative vertical code is clamped at 0.
				if (prevCode < 0 && refIndex > 0) {
    	    refIndex -= 4;

    	    if (refIndex < 0)
    	      refIndex = 0;
        }

				// Code 6 ends the whole call; the row under way is neither stored nor published.
				if (code == 6) {
					if (verbose) {
						System.out.println("Returning from the Function");
					}
					return;
				}
				if (overflow) {
					break;
				}

				// A malformed code can drive refIndex or changesUsed past the arrays, or paintRun
				// past rowBuffer; the exception only ends this row, which is still stored below
				// unless a0 has overflowed.
				try {
					switch (code) {
					case 4: // pass mode
						{
							// Pass mode: the +2 step aligns refIndex to pairs whose color field
							// differs from color, and the loop moves by four to the first such
							// change past a0, which is b1. At the row start with color 0 the pair
							// at refIndex 0 is used without alignment or search.
							if (color != 0) {
								if (referenceChanges[refIndex+1] != 0) {
									refIndex += 2;
								}
								while (referenceChanges[refIndex] <= a0) {
									refIndex += 4;
								}
							} else if (column != 1) {
								if (referenceChanges[refIndex+1] != 1) {
									refIndex += 2;
								}
								while (referenceChanges[refIndex] <= a0) {
									refIndex += 4;
								}
							}
							// b2 is the position of the pair after b1. Example: a0 5 and b2 14
							// paint 9 pixels of the current color and move a0 to 14; no change is
							// recorded and the color stays.
							int b2 = referenceChanges[refIndex+2];
							int length = b2 - a0;
							column += length;
							if (length > 0) {
								runLength = length;
								paintRun();
							}
							a0 = b2;
							break;
						}
					case 5: // horizontal mode: two runs follow
						{
							// Horizontal mode: two runs follow, each read with readRunLength from
							// the tree for the color current at that moment, and each ends with a
							// change recorded at its end column.
							int run = readRunLength();
							if (run == -1) {
								if (!DecoderOptions.quiet) {
									System.out.println("InValid runlength");
								}
								// On -1 the switch ends without painting; a0 and column keep their
								// values and decoding goes on with the next mode code.
								break;
							}
							int total = run;
							// Results above 63 are makeups followed by further codes that are
							// summed; a -1 among them stops the summing, but what was summed is
							// still painted.
							while (run > 63) {
								run = readRunLength();
								if (run != -1) {
									total += run;
									continue;
								}
								if (!DecoderOptions.quiet) {
									System.out.println("InValid runlength");
								}
								break;
							}
							column += total;
							if (total > 0) {
								runLength = total;
								paintRun();
							}
							color ^= 1;
							// The two changes go to changesUsed and changesUsed+2, and the count
							// moves by four only after both runs.
							currentChanges[changesUsed] = column;
							currentChanges[changesUsed+1] = color;

							int run2 = readRunLength();
							if (run2 == -1) {
								if (!DecoderOptions.quiet) {
									System.out.println("InValid runlength");
								}
								break;
							}
							int total2 = run2;
							while (run2 > 63) {
								run2 = readRunLength();
								if (run2 != -1) {
									total2 += run2;
									continue;
								}
								if (!DecoderOptions.quiet) {
									System.out.println("InValid runlength");
								}
								break;
							}
							column += total2;
							if (total2 > 0) {
								runLength = total2;
								paintRun();
							}
							color ^= 1;
							currentChanges[changesUsed+2] = column;
							currentChanges[changesUsed+3] = color;
							a0 = column;
							changesUsed += 4;
							break;
						}
					// Vertical mode: a1 = b1 + code, the run from a0 to a1 keeps the current
					// color, then one change is recorded and the color flips.
					default: // vertical mode: code is the offset of a1 from b1
						{
							int b1;
							if (color == 1) {
								if (referenceChanges[refIndex+1] != 0) {
									refIndex += 2;
								}
								while (referenceChanges[refIndex] <= a0) {
									refIndex += 4;
								}
								b1 = referenceChanges[refIndex];
							} else {
								// At the row start with color 0, b1 comes from firstChange instead
								// of a search. Example: b1 12 and code -1 give a1 11; from a0 1
								// that paints 10 pixels and records column 11.
								b1 = firstChange;
								if (column != 1) {
									if (referenceChanges[refIndex+1] != 1) {
										refIndex += 2;
									}
									while (referenceChanges[refIndex] <= a0) {
										refIndex += 4;
									}
									b1 = referenceChanges[refIndex];
								}
							}
							int a1 = b1 + code;
							int length = a1 - a0;
							a0 = a1;
							column += length;
							// Only positive lengths are painted; a0 and column move by the length
							// in any case.
							if (length > 0) {
								runLength = length;
								paintRun();
							}
							currentChanges[changesUsed] = column;
							changesUsed++;
							color ^= 1; // invert color
							currentChanges[changesUsed] = color;
							changesUsed++;
							break;
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					break;
				}

				// a0 may reach rowBytes, one past the last column; beyond that the row is flagged,
				// left out of imageBuffer and not counted, though its changes still become the
				// reference.
				if (a0 <= rowBytes) {
					prevCode = code;
					continue;
				}
				if (!DecoderOptions.quiet) {
					System.out.println(" a0 goes beyond the width boundaries");
				}
				overflow = true;
				break;
    	}

			//   Need to terminate with some far-out references
			currentChanges[changesUsed] = rowBytes;
			currentChanges[changesUsed+1] = color;
			currentChanges[changesUsed+2] = rowBytes;
			currentChanges[changesUsed+3] = (color^1);
			changesUsed += 4;

			// Now, swap the changes around frame to frame
			int tempRC[] = referenceChanges;
			referenceChanges = currentChanges;
			currentChanges = tempRC;

      	// firstChange is the first reference change to color 1, taken from whichever of the first
      	// two pairs has color field 1.
      	if (referenceChanges[1] == 1)
      	{
        		firstChange = referenceChanges[0];
      	}
      	else
      	{
        		firstChange = referenceChanges[2];
      	}

			// Only rows that stayed within the width are stored, counted and published, with the
			// same ring slot and batch rule as decodeRows.
			if (!overflow) {
				System.arraycopy(rowBuffer,0,
												 imageBuffer,(rowsDone%bufferRows)*this.rowBytes,
												 this.rowBytes);

				rowsDone++;
				if (((rowsDone%bufferRows) == 0) && (rowsDone != 0) ||
																						 (rowsDone == totalRows)) {
					// publish raw data
					byte imageData[] = imageBuffer;
					this.setChanged();
					this.notifyObservers(imageData);
					this.clearChanged();
				}
			}
		 }
	}

	/**
	 * Decodes a whole strip: reads inputLength bytes, unpacks them to one element per bit and
	 * walks those with the bit index byteCount. A 13-bit window of eleven zeros then 11 (value 3)
	 * starts one-dimensional rows, and eleven zeros then 10 (value 2) starts two-dimensional rows
	 * coded against referenceRow. Rows are built one pixel per byte in rowBuffer and packed most
	 * significant bit first into imageBuffer. Every return gives 1; a bad mode prefix throws
	 * DecodeException.
	 */
	public final int decodeImage(GrowableInputStream input,
															 int inputLength,
															 int rowBytes) throws DecodeException, Exception {
		// rowBuffer here holds one pixel per byte, so rowBytes counts pixels for this method and
		// for the tables and packing it drives.
		this.rowBytes = rowBytes;
		this.input = input ;
		rowBuffer = new byte[this.rowBytes];
		referenceRow = new byte[this.rowBytes];

    // Negative lengths and lengths near Integer.MAX_VALUE / 8 are rejected before any array is
    // sized.
    if (inputLength < 0 || inputLength > (Integer.MAX_VALUE - 8) / 8) {
      throw new DecodeException("NGIM_ERR_NOT_DEF");
    }
    byte[] bytes = new byte[inputLength+1];
    int byteCount = 0, codeWordLength = 0, controlCode = 0, decodedPixels = 0;
    boolean decodeState = true;
    byte success = -1, prevColor = -1;
    // onFirstColor is true from an EOL tagged 0 until the next EOL tagged 1, while rows are
    // decoded two-dimensionally; it tells whether a finished row still sits unpacked in rowBuffer,
    // since fillRun packs one-dimensional rows itself.
    boolean onFirstColor = false;
    // Tables are rebuilt on every call; the makeup tables depend on rowBytes, set above.
    initCodeTables();
    initMakeupTables();
    try
    {
      bytes = new byte[inputLength];
      this.input.read(bytes,0,inputLength);
    }
    catch (Exception e)
    {
      System.out.println("Error  : "+e.toString());
      throw e;
    }
    // dataBits has 16 zero elements past the data, so look-aheads just beyond the end read zeros.
    byte[] dataBits = unpackBits(bytes, inputLength);

		// Fill order comes from the static TiffDecoder.fillOrder here, not the field; order 2
		// swaps elements 0 and 7, 1 and 6, 2 and 5, 3 and 4 in each group of eight, reversing the
		// bits of every byte.
		if (TiffDecoder.fillOrder == 2) {
    	for (int i=0; i<dataBits.length/8; i++) {
      	int offset = 7;
    	  for (int j=0; j<4; j++) {
      	  int change = i*8 + j;
        	byte temp = dataBits[change];
        	dataBits[change] = dataBits[change+offset];
        	dataBits[change+offset] = temp;
        	offset -= 2;
      	}
    	}
		}

    // byteCount indexes dataBits, one element per bit; the loop runs until it passes eight bits
    // beyond the data.
    while (byteCount < (inputLength*8+8))
    {
			int codeWord = 0;
      // Gathers 13 bits most significant first without consuming them; any value other than 0, 2
      // or 3 leaves byteCount alone and goes on to the row decoding below.
      for (int i=0; i<13; i++)
        codeWord = codeWord + (dataBits[i+byteCount]<<(12-i));

      // Thirteen zero bits end decoding; if a two-dimensional row is under way it is packed and
      // published first.
      if (codeWord == 0)
      {
				// An all-zero code word ends the data.
				if (!onFirstColor) return(1); // a last one-dimensional row is delivered already
				byte prevByte = 0;

				// Packs rowBuffer into bytes most significant bit first: a byte goes out after
				// every eighth pixel and after the last, where i % (rowBytes-1) == 0 holds only at
				// i = rowBytes-1. For rowBytes 10, bytes go out at i 7 and 9; the second holds
				// pixels 8 and 9 in bits 7 and 6, and filler 0x3F sets its six unused bits.
				for (int i=0; i<rowBytes; i++) {
					prevByte |= (rowBuffer[i]<<(7-(i%8))); // fill order lr
					if (((i%8) == 7 && i != 0) || ((i%(rowBytes-1)) == 0 && i != 0)) {
						byte filler = 0;
						if (rowBytes%8 != 0)
							for (int j=0; j<(8-(rowBytes%8)); j++)
								filler |= (1<<j);

						// The index wraps at bytes per packed row times bufferRows, where bytes
						// per row is rowBytes/8 plus one for a partial byte, so 10 pixels take 2
						// bytes.
						imageBuffer[outputIndex%(((rowBytes/8)+Math.min((rowBytes%8),1))*bufferRows)] = (byte) (prevByte | (i == rowBytes-1 ? filler : 0));
						prevByte = 0;
						outputIndex++;
					}				
				}
				rowsDone++;
				if (((rowsDone%bufferRows) == 0) && (rowsDone != 0)||(rowsDone == totalRows)) {
					// publish raw data
					byte imageData[] = imageBuffer;
					this.setChanged();
					this.notifyObservers(imageData);
					this.clearChanged();
				}

        return(1);
      }
      else if (codeWord == 3)
      {
        if (onFirstColor) {
					byte prevByte = 0;

					for (int i=0; i<rowBytes; i++) {
						prevByte |= (rowBuffer[i]<<(7-(i%8))); // fill order lr
						if (((i%8) == 7 && i != 0) || ((i%(rowBytes-1)) == 0 && i != 0)) {
							byte filler = 0;
							if (rowBytes%8 != 0)
								for (int j=0; j<(8-(rowBytes%8)); j++)
									filler |= (1<<j);
							imageBuffer[outputIndex%(((rowBytes/8)+Math.min((rowBytes%8),1))*bufferRows)] = (byte) (prevByte | (i == rowBytes-1 ? filler : 0));
							prevByte = 0;
							outputIndex++;
						}				
					}
					rowsDone++;
					if (((rowsDone%bufferRows) == 0) && (rowsDone != 0)||(rowsDone == totalRows)) {
						// publish raw data
						byte imageData[] = imageBuffer;
						this.setChanged();
						this.notifyObservers(imageData);
						this.clearChanged();
					}
				}
        controlCode = codeWord;
        byteCount += 13;
        decodedPixels = 0;
        decodeState = true;
        // A short previous row is only reported, not padded; the byteCount test skips the report
        // for an EOL at the very start of the data.
        if ((filledPixels < rowBytes) && byteCount > 13)
          System.out.println("Error : Incorrect Pixel Width found..");
        filledPixels = 0;
        codeWordLength = 0;
        onFirstColor = false;
        if (rowsDone >= totalRows)
        {
          byte prevByte = 0;

					for (int i=0; i<rowBytes; i++) {
						prevByte |= (rowBuffer[i] << (7-(i%8))); // fill order lr
						if (((i%8) == 7 && i != 0) || ((i%(rowBytes-1)) == 0 && i != 0)) {
							byte filler = 0;
							if (rowBytes%8 != 0)
								for (int j=0; j<(8-(rowBytes%8)); j++)
									filler |= (1<<j);

							imageBuffer[outputIndex%(((rowBytes/8)+Math.min((rowBytes%8),1))*bufferRows)] = (byte) (prevByte | (i == rowBytes-1 ? filler : 0));
							prevByte = 0;
							outputIndex++;
						}				
					}
					rowsDone++;
					if (((rowsDone%bufferRows) == 0) && (rowsDone != 0)||(rowsDone == totalRows)) {
						// publish raw data
						byte imageData[] = imageBuffer;
						this.setChanged();
						this.notifyObservers(imageData);
						this.clearChanged();
					}
          return(1);
        }
      }
      else if (codeWord == 2)
      {
        controlCode = codeWord;
        byteCount += 13;
        decodedPixels = 0;
        decodeState = true;
        if (onFirstColor)
        {
          byte prevByte = 0;
          for (int i=0; i<rowBytes; i++) {
						referenceRow[i] = rowBuffer[i];
						prevByte |= (rowBuffer[i]<<(7-(i%8))); // fill order lr

						if (((i%8) == 7 && i != 0) || ((i%(rowBytes-1)) == 0 && i != 0)) {
							byte filler = 0;
							if (rowBytes%8 != 0)
								for (int j=0; j<(8-(rowBytes%8)); j++)
									filler |= (1<<j);

							imageBuffer[outputIndex%(((rowBytes/8)+Math.min((rowBytes%8),1))*bufferRows)] = (byte) (prevByte | (i == rowBytes-1 ? filler : 0));
							prevByte = 0;
							outputIndex++;
						}				
					}
					rowsDone++;
					if (((rowsDone%bufferRows) == 0) && (rowsDone != 0)||(rowsDone == totalRows)) {
						// publish raw data
						byte imageData[] = imageBuffer;
						this.setChanged();
						this.notifyObservers(imageData);
						this.clearChanged();
					}
          // Decoding stops as soon as the image's last row is out.
          if (rowsDone == totalRows)
            return(1);
        }
        lastChange = -1;
        a0Position = endPos = a1Position = b2Position = 0;
        prevColor = -1;
        codeWordLength = 0;
        onFirstColor = true;
      }
      // controlCode keeps the tag of the last EOL, so every code until the next EOL is read in
      // that dimension.
      if (controlCode == 3)
      {
        // one-dimensional row: alternating run length codes
	      boolean decodeOn = true;
	      // Counts leading zeros: tempBlack becomes the number of bits taken and bits their value,
	      // the leading zeros adding nothing. For 0111..., the zero and the first 1 give tempBlack
	      // 2, then the next bit makes bits 3 (binary 11) and tempBlack 3.
	      int value = byteCount;
	      int tempBlack = 1; // length of the code word
	      for (; dataBits[value] != 1; value++)
	        tempBlack++;
	      // Seven or more leading zeros where a run code should start are taken as the end of the
	      // data, and the method returns.
	      if (tempBlack > 8) return(1); // an EOL where a code begins: RTC ends the strip
	      int bits = 1 << 1;
	      value++;
	      tempBlack++;
	      bits += dataBits[value];
	      while (decodeOn)
	      {
	        // Codes read with decodeState true are looked up in shortCodeIndex and then
	        // makeupIndexA, the others in codeIndex and then makeupIndexB; each lookup is guarded
	        // by the code lengths and values its table covers.
	        if (decodeState)
	        {
	          success = -1;
	          short makeupSuccess = -1;
	          if (((tempBlack >= 4) && (tempBlack <= 8))&& (bits < 92))
	            success = shortCodeIndex[tempBlack-4][bits];
	          if ((success == -1) && (tempBlack >= 5) && (tempBlack <= 13) && (bits < 220))
	            makeupSuccess = makeupIndexA[tempBlack-5][bits];
	          if (success != -1 || makeupSuccess != -1)
	            decodeOn = false;
	          if (success != -1) codeWordLength += success;
	          if (makeupSuccess != -1) codeWordLength += makeupSuccess;
	        }
	        else
	        {
	          success = -1;
	          short makeupSuccess = -1;
	          if (((tempBlack >= 2) && (tempBlack < 13)) && (bits < 220))
	            success = codeIndex[tempBlack-2][bits];
	          if ((success == -1) && (tempBlack >= 10) && (tempBlack <= 13) && (bits < 202))
	            makeupSuccess = makeupIndexB[tempBlack-10][bits];
	          if (success != -1 || makeupSuccess != -1)
	            decodeOn = false;
	          if (success != -1) codeWordLength += success;
	          if (makeupSuccess != -1) codeWordLength += makeupSuccess;
	        }
	        // A makeup code is added to codeWordLength and its bits skipped, but decodeState stays
	        // and the outer loop comes back for the terminating code; only a terminating code
	        // paints the summed run through fillRun and flips decodeState.
	        if (!decodeOn)
	        {
	          byteCount += tempBlack;
	          if (success != -1)
	          {
	            decodedPixels += codeWordLength;
	            fillRun(decodeState, codeWordLength);
	            decodeState = !decodeState;
	            codeWordLength = 0;
	          }
	          break;
	        }
	        // No match yet: one more bit is taken and the lookup retried, so codes match shortest
	        // first.
	        value++;
	        tempBlack++;
	        bits = (bits << 1) + dataBits[value];
	      }
      }
      else
      {
        /*  Is it a pass or horizontal or vertical mode? */
        if (dataBits[byteCount] == 0)
        {
          // Reads the mode prefix: 1 gives mode 1, 011 gives 2, 010 gives 3, 001 gives 8, 0001
          // gives 9, 000011 gives 4, 000010 gives 5, 0000011 gives 6 and 0000010 gives 7; six
          // zeros throw DecodeException. Each case below advances byteCount by its prefix length.
          if (dataBits[byteCount+1] == 0)
          {
            if (dataBits[byteCount+2] == 0)
            {
              if (dataBits[byteCount+3] == 0)
              {
                if (dataBits[byteCount+4] == 0)
                {
                  if (dataBits[byteCount+5] == 0)
                  {
  	  	            System.out.println("Error : Continuous 0's btained while determining the mode.");
    	  	          throw new DecodeException("NGIM_ERR_NOT_DEF");
                  }
                  if (dataBits[byteCount+6] == 0)
                    mode = 7;
                  else
                    mode = 6;
                }
                else if (dataBits[byteCount+5] == 0)
                  mode = 5;
                else
                  mode = 4;
              }
              else
                mode = 9;
            }
            else
              mode = 8;
          }
          else if (dataBits[byteCount+2] == 0)
            mode = 3;
          else
            mode = 2;
        }
        else
          mode = 1;

        switch (mode)
        {
	        // The vertical modes share one search: b1, kept in a1Position, is the first reference
	        // transition right of a0 into the color opposite a0's color, rowBuffer[lastChange]. At
	        // row start, with color 1, it is the first 1-to-0 transition, or 0 if the reference
	        // row begins with 0; if none is found it is rowBytes.
	        case 1: // vertical, a1 under b1
  	        {
	            boolean found = false;
	            if (lastChange == -1)
              {
                for (int i=0; i<rowBytes; i++)
	              {
	                if (referenceRow[0] == 0) // initial object
	                {
		                a1Position = 0;
		                found = true;
                    break;
	                }
                  if (referenceRow[i] == 0 && referenceRow[i-1] == 1)
		              {
                    a1Position = i;
                    found = true;
	                  break;
                  }
		            }
              }
  	          else
            	{
                prevColor = rowBuffer[lastChange];
                for (int i=lastChange+1; i<rowBytes; i++) {/*check for a1*/
                  if (rowBuffer[lastChange] == 0) { // white
                    if (referenceRow[i]==1 && referenceRow[i-1]==0) {
                      a1Position = i;
                      found = true;
                      break;
                    }
                  }
                  else if (referenceRow[i]==0 && referenceRow[i-1]==1) {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }				
              if (!found)
                a1Position = rowBytes;

              // Pixels after a0 up to the change take a0's color, 1 at row start, and the change
              // pixel copies referenceRow at b1. Example: lastChange 4 holding 0 and b1 at 9 fill
              // pixels 5 to 8 with 0, copy referenceRow[9] to 9 and make 9 the new lastChange.
              a0Position = a1Position;

	    		    for (int i=lastChange+1; i<a0Position; i++) { // from a0 to a1, elems = inadvanced a0 color
		  		      if (lastChange == -1)
		  		      {
                  rowBuffer[i] = 1;
		  		      } else {
                  rowBuffer[i] = rowBuffer[lastChange];
                }
					    }

			        if (found && (a0Position < rowBytes))
			        {
                rowBuffer[a0Position] = referenceRow[a1Position];
              }
              
              lastChange = a0Position;
              byteCount += 1;
              break;
            }
	        case 2: // vertical, a1 one right of b1
            {
              boolean found = false;

			        if (lastChange == -1)
			        {
                for (int i=0; i<rowBytes; i++) { 
                  if (referenceRow[0] == 0) {
                    a1Position = 0;
                    found = true;
                    break;
                  }
                  if (referenceRow[i] == 0 && referenceRow[i-1] == 1) {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              else
              {
                prevColor = rowBuffer[lastChange];
                for (int i=lastChange+1; i<rowBytes; i++) {/*check for a1*/
							    if (rowBuffer[lastChange] == 0) {
                    if (referenceRow[i] == 1 && referenceRow[i-1] == 0) {
                      a1Position = i;
                      found = true;
                      break;
                    }
							    }
                  else if (referenceRow[i] == 0 && referenceRow[i-1] == 1) {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }

				      if (!found)
				      {
                a1Position = rowBytes;
				      }
              // The change lands one right of b1 and is written only inside the row.
              a0Position = a1Position+1;
              if (a0Position < rowBytes)
		  		    {
				        rowBuffer[a0Position] = referenceRow[a1Position];
				      }

				      for (int i=lastChange+1; i<a0Position; i++) {
							  if (lastChange == -1) {
								  rowBuffer[i] = 1;
							  } else {
                  rowBuffer[i] = rowBuffer[lastChange];
                }
              }

              lastChange = a0Position;
              byteCount += 3;
              break;
            }
	        case 3: // vertical, a1 one left of b1
            {
              boolean found = false;
              if (lastChange == -1)
              {
                for (int i=0; i<rowBytes; i++)
                {
				          if (referenceRow[i] == 0) {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              else
              {
                prevColor = rowBuffer[lastChange];
                for (int i=lastChange+1; i<rowBytes; i++) {/*check for a1*/
                  if (rowBuffer[lastChange] == 0) { // white
                    if (referenceRow[i] == 1 && referenceRow[i-1] == 0) {
                      a1Position = i;
                      found = true;
                      break;
                    }
                  }
                  else if (referenceRow[i] == 0 && referenceRow[i-1] == 1) {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              if (!found)
                a1Position = rowBytes;

              // The change lands one left of b1; with no b1 it goes just left of the row end and
              // gets 1 only when prevColor is 0, otherwise 0.
              a0Position = a1Position-1;
              if (found)
                rowBuffer[a0Position] = referenceRow[a1Position];
              else
              {
                // the opposite of the previous color
                int flipped = (prevColor == 0) ? 1 : 0;
                rowBuffer[a0Position] = (byte) flipped;
              }

		          // from a0 to a1, elems = inadvanced a0 color
				      for (int i=lastChange+1; i<a0Position; i++) {
                if (lastChange == -1)
                  rowBuffer[i] = 1;
				        else
                  rowBuffer[i] = rowBuffer[lastChange];
              }

              lastChange = a0Position;
              byteCount += 3;
              break;
            }
	        case 4: // vertical, a1 two right of b1
            {
              boolean found = false;
              if (lastChange == -1)
              {
                for (int i=0; i<rowBytes; i++)
                {
                  if (referenceRow[0] == 0) // initial object
                  {
                    a1Position = 0;
                    found = true;
                    break;
                  }
                  if (referenceRow[i] == 0 && referenceRow[i-1] == 1)
                  {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              else
              {
                prevColor = rowBuffer[lastChange];
                for (int i=lastChange+1; i<rowBytes; i++) {/*check for a1*/
                  if (rowBuffer[lastChange] == 0) {
                    if (referenceRow[i] == 1 && referenceRow[i-1] == 0) {
                      a1Position = i;
                      found = true;
                      break;
                    }
                  }
                  else if (referenceRow[i] == 0 && referenceRow[i-1] == 1) {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              if (!found)
                a1Position = rowBytes;

              // Two right of b1; the prefix took six bits.
              a0Position = a1Position+2;
              if (a0Position < rowBytes)
                rowBuffer[a0Position] = referenceRow[a1Position];

              // from a0 to a1, elems = inadvanced a0 color
              for (int i=lastChange+1; i<a0Position; i++) {
                if (lastChange == -1)
                  rowBuffer[i] = 1;
                else
                  rowBuffer[i] = rowBuffer[lastChange];
              }

              lastChange = a0Position;
              byteCount += 6;
              break;
            }
          case 5: // vertical, a1 two left of b1
            {
              boolean found = false;
              if (lastChange == -1)
              {
                for (int i=0; i<rowBytes; i++)
                {
                  if (referenceRow[i] == 0) // initial object
                  {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              else
              {
                prevColor = rowBuffer[lastChange];
                for (int i=lastChange+1; i<rowBytes; i++) {/*check for a1*/
                  if (rowBuffer[lastChange] == 0) {
                    if (referenceRow[i] == 1 && referenceRow[i-1] == 0) {
                      a1Position = i;
                      found = true;
                      break;
                    }
                  }
                  else if (referenceRow[i] == 0 && referenceRow[i-1] == 1) {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              if (!found)
                a1Position = rowBytes;

              // Two left of b1, with the same handling as one left when no b1 is found.
              a0Position = a1Position-2;
              if (found)
                rowBuffer[a0Position] = referenceRow[a1Position];
              else
              {
                // the opposite of the previous color
                int flipped = (prevColor == 0) ? 1 : 0;
                rowBuffer[a0Position] = (byte) flipped;
              }

              for (int i=lastChange+1; i<a0Position; i++) { // from a0 to a1, elems = inadvanced a0 color
                if (lastChange == -1)
                  rowBuffer[i] = 1;
                else
                  rowBuffer[i] = rowBuffer[lastChange];
              }

              lastChange = a0Position;
              byteCount += 6;
              break;
            }
          case 6: // vertical, a1 three right of b1
            {
              boolean found = false;
              if (lastChange == -1)
              {
                if (referenceRow[0] == 0) { // initial object
                  a1Position = 0;
                  found = true;
                }
                else
                {
                  for (int i=0; i<rowBytes; i++)
                  {
                    if (referenceRow[i] == 0 && referenceRow[i-1] == 1)
                    {
                      a1Position = i;
                      found = true;
                      break;
                    }
                  }
                }
              }
              else
              {
                prevColor = rowBuffer[lastChange];
                for (int i=lastChange+1; i<rowBytes; i++) {/*check for a1*/
                  if (rowBuffer[lastChange] == 0) {
                    if (referenceRow[i] == 1 && referenceRow[i-1] == 0) {
                      a1Position = i;
                      found = true;
                      break;
                    }
                  }
                  else if (referenceRow[i] == 0 && referenceRow[i-1] == 1) {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              if (!found)
                a1Position = rowBytes;

              // Three right of b1; the prefix took seven bits.
              a0Position = a1Position+3;
              if (a0Position < rowBytes)
                rowBuffer[a0Position] = referenceRow[a1Position];

              for (int i=lastChange+1; i<a0Position; i++) { // from a0 to a1, elems = inadvanced a0 color
                if (lastChange == -1)
                  rowBuffer[i] = 1;
                else
                  rowBuffer[i] = rowBuffer[lastChange];
              }

              lastChange = a0Position;
              byteCount += 7;
              break;
            }
          case 7: // vertical, a1 three left of b1
            {
              boolean found = false;
              if (lastChange == -1)
              {
                for (int i=0; i<rowBytes; i++)
                {
                  if (referenceRow[i] == 0) // initial object
                  {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              else
              {
                prevColor = rowBuffer[lastChange];
                for (int i=lastChange+1; i<rowBytes; i++) {/*check for a1*/
                  if (rowBuffer[lastChange] == 0) {
                    if (referenceRow[i] == 1 && referenceRow[i-1] == 0) {
                      a1Position = i;
                      found = true;
                      break;
                    }
                  }
                  else if (referenceRow[i] == 0 && referenceRow[i-1] == 1) {
                    a1Position = i;
                    found = true;
                    break;
                  }
                }
              }
              if (!found)
                a1Position = rowBytes;

              // Three left of b1, with the same handling when no b1 is found.
              a0Position = a1Position-3;
              if (found)
                rowBuffer[a0Position] = referenceRow[a1Position];
              else
              {
                // the opposite of the previous color
                int flipped = (prevColor == 0) ? 1 : 0;
                rowBuffer[a0Position] = (byte) flipped;
              }

              for (int i=lastChange+1; i<a0Position; i++) { // from a0 to a1, elems = inadvanced a0 color
                if (lastChange == -1)
                  rowBuffer[i] = 1;
                else
                  rowBuffer[i] = rowBuffer[lastChange];
              }

              lastChange = a0Position;
              byteCount += 7;
              break;
            }
          case 8: // horizontal mode, two runs follow
            {
              // Horizontal mode: after the three prefix bits two runs are read, first in a0's
              // color (1 at row start) and then in the other, each made of makeup codes ended by a
              // terminating code.
              byteCount += 3;
              boolean blackDone = false;
              boolean whiteDone = false;
              boolean firstRun = true;
              boolean decodeOn = true;

              while (decodeOn)
	            {
                int value = byteCount;
                int tempBlack = 1; // length of the code word
                for (; dataBits[value] != 1; value++)
                  tempBlack++;
                int bits = 1 << 1;
                value++;
                tempBlack++;
                int codeBits = bits + dataBits[value];
                boolean searching = true;
                // The first run's table follows a0's color: rowBuffer[lastChange] 0 picks the
                // codeIndex side, anything else the shortCodeIndex side.
                if (firstRun)
                {
                  if (lastChange != -1)
                  {
                    if (rowBuffer[lastChange] == 0)
                      decodeState = false;
                    else
                      decodeState = true;
                  }
                  else
                    decodeState = true;
                }

                while (searching)
	              {
	                if (decodeState)
	                {
		                if (!whiteDone)
		                {
                      success = -1;
                      short makeupSuccess = -1;
	        		        if (((tempBlack >= 4) && (tempBlack <= 8))&& (codeBits < 92)) {
		                    success = shortCodeIndex[tempBlack-4][codeBits];
                      }

		                  if ((success == -1) && (tempBlack >= 5) && (tempBlack <= 13) && (codeBits < 220)) {
                        makeupSuccess = makeupIndexA[tempBlack-5][codeBits];
		                  }

                      if (success != -1 || makeupSuccess != -1)
                      {
                        if (success != -1)
                          whiteDone = true;
                        searching = false;
                        if (success != -1)
                          codeWordLength += success;
                        if (makeupSuccess != -1)
                          codeWordLength += makeupSuccess;

                        // First run: from a0 to a0 plus its length. At row start lastChange is -1,
                        // so the run begins at pixel 0, with Math.max keeping the index in range;
                        // a run of 5 fills 0 to 4 and sets a0Position to 5.
                        if (firstRun && success != -1)
                        {
                          if (lastChange != -1) {
		    		                a0Position = lastChange+codeWordLength;
			                    }
				                  else {
                            a0Position = lastChange+1+codeWordLength;
                          }

                          // from a0 to a1, elems = inadvanced a0 color
				                  for (int i=lastChange; i<Math.min(a0Position, rowBuffer.length); i++) {
                            rowBuffer[Math.max(i,0)] = 1;
                          }

                          codeWordLength = 0;
                        }
                        else if (success != -1)
                        {
                          // Second run: fills from a0Position up to endPos and writes the opposite
                          // color at endPos as the new change, which becomes lastChange.
                          endPos = a0Position+codeWordLength;
                          for (int i=a0Position; i<Math.min(endPos, rowBuffer.length); i++)
                            rowBuffer[i] = 1;
                          if (endPos < rowBytes)
                            rowBuffer[endPos] = 0;
                          lastChange = endPos;
                        }
                        if (firstRun && success != -1)
                          firstRun = false;
                      }
                    }
                  }
  		            else if (!blackDone)
		              {
                    success = -1;
                    short makeupSuccess = -1;
                    if (((tempBlack >= 2) && (tempBlack < 13)) && (codeBits < 220)) {
                      success = codeIndex[tempBlack-2][codeBits];
                    }
                    if ((success == -1) && (tempBlack >= 10) && (tempBlack <= 13) && (codeBits < 202)) {
                      makeupSuccess = makeupIndexB[tempBlack-10][codeBits];
                    }

                    if (success != -1 || makeupSuccess != -1)
                    {
                      if (success != -1)
                        blackDone = true;
                      searching = false;
                      if (success != -1)
                        codeWordLength += success;
                      if (makeupSuccess != -1)
                        codeWordLength += makeupSuccess;

                      if (firstRun && success != -1)
                      {
                        if (lastChange != -1) {
                          a0Position = lastChange+codeWordLength;
		      	    	      }
				                else
				                {
                          a0Position = lastChange+1+codeWordLength;
                        }

		    	              for (int i=lastChange; i<Math.min(a0Position, rowBuffer.length); i++) { // from a0 to a1, elems = inadvanced a0 color
				                  rowBuffer[Math.max(i,0)] = 0;
		    	              }
                      }
                      else if (success != -1)
                      {
				                endPos = a0Position+codeWordLength;
				                for (int i=a0Position; i<Math.min(endPos, rowBuffer.length); i++)
				                  rowBuffer[i] = 0;
				                if (endPos < rowBytes)
				                  rowBuffer[endPos] = 1;
				                lastChange = endPos;
                      }
                      if (firstRun && success != -1)
                        firstRun = false;
                    }
		              }
                  if (searching)
                  {
		       	        value++;
				            tempBlack++;
		       	        codeBits = (codeBits << 1) + dataBits[value];
                    continue;
                  }
                  // The bits matched are skipped whether the code was a makeup or terminating;
                  // makeup totals stay in codeWordLength for the next pass.
                  byteCount += tempBlack;
                  if (success != -1)
                  {
                    decodeState = !decodeState;
                    codeWordLength = 0;
                  }
                  break;
                }
                // The mode ends once a terminating code of each kind has been read.
                if (blackDone && whiteDone)
                {
                  decodeOn = false;
                }
              }
              break;
            }
	        // Pass mode: b1 is found as in the vertical modes and b2 is the next reference
	        // transition after it; pixels from a0 through b2 keep a0's color, so lastChange moves
	        // to b2 with no color change. Written indexes are clamped to rowBytes-1.
	        case 9: // pass mode
            {
              boolean found = false;

              if (lastChange != -1)
              {
                for (int i=lastChange+1; i<rowBytes; i++) {/*check for a1*/
                  if (rowBuffer[lastChange] == 0) {
                    if (referenceRow[i] == 1 && referenceRow[i-1] == 0) {
                      a1Position = i;
                      break;
                    }
                  }
                  else if (referenceRow[i] == 0 && referenceRow[i-1] == 1) {
                    a1Position = i;
                    break;
                  }
                }
              }
              else if (referenceRow[0] != 0)
              {
                for (int i=0; i<rowBytes; i++)
                {
                  if (referenceRow[i] == 0 && referenceRow[i-1] == 1)
                  {
                    a1Position = i;
                    break;
                  }
                }
              }
              else
              {
                a1Position = 0;
              }

              byte a1Color = referenceRow[a1Position];
              for (int i=a1Position+1; i<rowBytes; i++) {/*check for b2*/
                if (a1Color == 0) {
                  if (referenceRow[i] == 1 && referenceRow[i-1] == 0) {
                    b2Position = i;
                    found = true;
                    break;
                  }
                }
                else if (referenceRow[i] == 0 && referenceRow[i-1] == 1) {
                  b2Position = i;
                  found = true;
                  break;
                }
              }
              if (!found)
                b2Position = rowBytes;

              // from a0 to b2, elems = inadvanced a0 color
              for (int i=lastChange+1; i<=b2Position; i++) {
                if (lastChange == -1)
                  rowBuffer[Math.min(i, rowBytes-1)] = 1;
                else
                  rowBuffer[Math.min(i, rowBytes-1)] = rowBuffer[lastChange];
              }
              lastChange = b2Position;
              byteCount += 4;
              break;
            }
          default:
            System.out.println("Default of Switch in G3_2D");
        }
      }
    }
    // Reached when byteCount runs past the data without an end code.
    return(1);
  }

  /**
   * Builds the terminating-code lookups from CodeTables: entry i of each code and length table
   * maps to run i, for runs 0 to 63, and every other slot stays -1, which decodeImage reads as no
   * match.
   */
  public final void initCodeTables() {
    shortCodeIndex = new byte[5][92];
    codeIndex = new byte[11][220];
    for (int i=0; i<5; i++)
      for (int j=0; j<92; j++)
        shortCodeIndex[i][j] = (byte)(-1);
    for (int i=0; i<11; i++)
      for (int j=0; j<220; j++)
        codeIndex[i][j] = (byte)(-1);
    for (int i=0; i<64; i++)
    {
      // BLACK_ tables feed shortCodeIndex, used while decodeState is true, and WHITE_ tables feed
      // codeIndex, used while it is false; the offsets need those code lengths to lie in 4 to 8
      // and 2 to 12.
      shortCodeIndex[(CodeTables.BLACK_CODE_LENGTHS[i]-4)][CodeTables.BLACK_CODES[i]] = (byte) (i);
    }
    for (int i=0; i<64; i++)
    {
      codeIndex[(CodeTables.WHITE_CODE_LENGTHS[i]-2)][CodeTables.WHITE_CODES[i]] = (byte) (i);
    }
  }

  /**
   * Builds makeup lookups where entry i, from 64 upward, maps to (i-63)*64, so entry 64 gives 64
   * and entry 65 gives 128.
   */
  public final void initMakeupTables() {
    // Only as many makeup entries as the width needs are loaded, capped below entry 104; for
    // rowBytes 1728 the limit is 1728/64 + 64 = 91, so entries 64 to 90 cover makeups 64 to 1728.
    int maxWidthLevel = this.rowBytes/64 + 64;
    int maxRunEntry = Math.min(maxWidthLevel, 104);
    makeupIndexA = new short[8][220];
    makeupIndexB = new short[4][202];
    for (int i=0; i<8; i++)
      for (int j=0; j<220; j++)
        makeupIndexA[i][j] = (short)(-1);
    for (int i=0; i<4; i++)
      for (int j=0; j<202; j++)
        makeupIndexB[i][j] = (short)(-1);

    for (int i=64; i<maxRunEntry; i++)
    {
      // Needs BLACK_CODE_LENGTHS of 5 to 12 and WHITE_CODE_LENGTHS of 10 to 13 for these entries,
      // matching the table heights.
      makeupIndexA[(CodeTables.BLACK_CODE_LENGTHS[i]-5)][CodeTables.BLACK_CODES[i]] = (short) (((i-63)*64));
    }
    for (int i=64; i<maxRunEntry; i++)
    {
      makeupIndexB[(CodeTables.WHITE_CODE_LENGTHS[i]-10)][CodeTables.WHITE_CODES[i]] = (short) (((i-63)*64));
    }
  }

  /**
   * Expands each byte into eight elements of 0 or 1, most significant bit first, followed by 16
   * zero elements; input[i] is signed, but masking before each shift keeps every element 0 or 1.
   */
  public final byte[] unpackBits(byte[] input, int inputLength) {
    byte[] output = new byte[(inputLength*8)+16];
    
    for (int i=0; i<inputLength; i++) {
      int value = input[i];
      output[i*8] = (byte)((value&0x80)>>7);
      output[i*8+1] = (byte)((value&0x40)>>6);
      output[i*8+2] = (byte)((value&0x20)>>5);
      output[i*8+3] = (byte)((value&0x10)>>4);
      output[i*8+4] = (byte)((value&0x08)>>3);
      output[i*8+5] = (byte)((value&0x04)>>2);
      output[i*8+6] = (byte)((value&0x02)>>1);
      output[i*8+7] = (byte)(value&0x01);
    }
    return output;
  }

  /**
   * Writes one run into decodeImage's one-dimensional row: decodeState true paints 1 and false
   * paints 0, from filledPixels on and clipped to rowBuffer. When filledPixels reaches rowBytes
   * exactly, the row is copied to referenceRow, packed, counted and possibly published. A run that
   * passes rowBytes only prints an error, and fillRun then never delivers that row.
   */
  public final void fillRun(boolean decodeState, int codeWordLength) {
		int color = 0;
		if (decodeState) {
			color = 1;
		}

		int runEnd = Math.min(filledPixels+codeWordLength, rowBuffer.length);
		for (int i=filledPixels; i<runEnd; i++)
		  rowBuffer[i] = (byte)color;

		filledPixels += codeWordLength;

		if (filledPixels == rowBytes) {
			byte prevByte = 0;
			for (int i=0; i<rowBytes; i++) {
				referenceRow[i] = rowBuffer[i]; // each elem in loop contains	
																			  // a 1 or a 0
				prevByte |= (rowBuffer[i] << (7-(i%8)));

				// Same packing as in decodeImage: one byte per eight pixels plus one for a partial
				// tail, whose unused low bits are set.
				if (((i%8) == 7 && i != 0) || ((i%(rowBytes-1)) == 0 && i != 0)) {
					byte filler = 0;
					if (rowBytes%8 != 0)
						for (int j=0; j<(8-(rowBytes%8)); j++ )
							filler |= (1<<j);

					imageBuffer[outputIndex%(((rowBytes/8)+Math.min((rowBytes%8),1))*bufferRows)] = (byte) (prevByte | (i == rowBytes-1 ? filler : 0));
				  prevByte = 0;
					outputIndex++;
				}
			}
			rowsDone++;
			if (((rowsDone%bufferRows) == 0) && (rowsDone != 0) ||(rowsDone == totalRows)) {
				byte imageData[] = imageBuffer;
				this.setChanged();
				this.notifyObservers(imageData);
				this.clearChanged();
			}
		}
		if (filledPixels > rowBytes) {
			System.out.println("Error : Incorrect Pixel Width found..");
    }
	}

	/**
	 * Reads one code bit by bit and returns the value stored in the tree for it: a run, a makeup
	 * above 63, or -1, which callers treat as no match. color 1 picks blackTree, any other value
	 * whiteTree. The layout matches modeTree: the index is node/2 plus the bit, a negative entry
	 * ends the code and the value lies two entries further on.
	 */
	final int readRunLength() throws Exception {
		short node = 0;
		short[] table;
		if (color == 1) {
			table = CodeTables.blackTree;
		} else {
			table = CodeTables.whiteTree;
		}

		// bitIndex 7 means no bit of a fresh byte is used yet, so a byte is read; this first read
		// is not checked against inputLength.
		if (bitIndex == 7) {
			currentByte = ((fillOrder == 2)
										 ? (int) BitExpandTables.reverseBits[input.read()&0xFF]
										 : input.read())&0xFF;
			bytesRead++;
		}

		// b1 carries the next bit at bit 7 and is shifted left after each bit.
		int b1 = currentByte << (7-bitIndex);
		int ndx;
		for (;;) {
			ndx = node + ((b1 & 0x80)>>6);
			b1 <<= 1;
			short entry = table[ndx >> 1];

			if (entry < 0) { // a negative entry ends the code
				break;
			}
			node = entry;
			// After bit 0 the next byte is fetched while data remains; past inputLength b1 is not
			// refilled, and the zeros shifted into it are read as further bits.
			if (bitIndex == 0) {
				bitIndex = 7;
				if (bytesRead < inputLength) {
					// Refill bits if buffer empty
					currentByte = ((fillOrder == 2) ?
												 (int) BitExpandTables.reverseBits[input.read()&0xFF] :
												 input.read())&0xFF;
					bytesRead++;
					b1 = currentByte;
				}
				continue;
			}
			bitIndex--;
		}
	
		// The bit that ended the code is consumed here, since the loop exits before moving
		// bitIndex.
		if (bitIndex == 0) {
			bitIndex = 7;
		} else {
			bitIndex--;
		}

		// Four in node units is two entries past the terminal one.
		ndx += 4;
		return table[ndx >> 1];
	}

	/**
	 * Skip to next eol.
	 * @exception Exception if error
	 * @return 1 on success, 0 if the data runs out
	 */
	final int skipEol() throws Exception {
		// Scans forward for an EOL, eleven zeros then a one, from the current bit, and leaves
		// currentByte and bitIndex on the bit right after it.
		int b1;
		int b2;
		// b2 holds a 24-bit window with the current byte in bits 16 to 23; the 12-bit field tested
		// for a given l has its top bit at 31-l, so the first test, l = 15-bitIndex, starts at the
		// current bit.
		int l = 14-bitIndex;
		if (bitIndex == 7) {
			currentByte = ((fillOrder == 2) ?
										 (int) BitExpandTables.reverseBits[input.read()&0xFF] :
										 input.read())&0xFF;
			bytesRead++;
		}

		b1 = currentByte;

		b2 = (b1&0xFF)<<16;
		// With no byte after the current one there is no room for an EOL, so 0 is returned; with
		// only one byte left the low byte of the window stays 0.
		if (bytesRead == inputLength) { // out of data
			return 0;
		} else if (bytesRead+1 == inputLength) {
			b2 |= (((fillOrder==2) ?
							(int) BitExpandTables.reverseBits[input.read()&0xFF] :
							input.read())&0xFF)<< 8;
			bytesRead++;
		} else if (bytesRead <= inputLength-2) {
			b2 |= (((fillOrder==2) ? 
							(int) BitExpandTables.reverseBits[input.read()&0xFF] :
							input.read())&0xFF)<< 8;
		
			b2 |= ((fillOrder==2) ? 
						 (int) BitExpandTables.reverseBits[input.read()&0xFF] :
						 input.read())&0xFF;

			bytesRead += 2;
		}

		do {
			l++;
			// True when those 12 bits equal 1, that is, when the EOL's final one sits at bit 20-l.
			if ((b2&(0xFFF<<20)>>>l) == (1<<20)>>>l) {
				// At l 20 the EOL ends at bit 0 of the window, so the next bit starts a fresh
				// byte.
				if (l == 20)
					bitIndex = 7;
				else {
					// The next bit is at shift-1 in the window; a shift of 9 to 12 puts it in the
					// middle byte, and at 8 bitIndex 7 makes the next read fetch the low byte
					// again, so the stream seeks back over the byte read ahead. Example: from
					// bitIndex 7 an EOL in the top 12 bits gives l 8, shift 12 and bitIndex 3 in
					// the middle byte.
					int shift = 20 - l;
					if ((shift&8) != 0) {
						currentByte = (b2&0xFF00) >> 8;
						input.seek(input.getPosition() - 1);
						bytesRead--;
					} else {
						currentByte = (b2&0xFF);
					}
					bitIndex = (shift-1)&7;
				}
				return 1;
			} else {
				// Once every position has been tried, another byte is shifted in and l drops by 8,
				// keeping unmatched bits in view; when the data runs out, 0 is returned.
				if (l == 20) {
					if (bytesRead == inputLength) {
						return 0;
					} else {
						b2 <<= 8;
						b2 |= ((fillOrder==2) ? 
									 (int) BitExpandTables.reverseBits[input.read()&0xFF] :
									 input.read())&0xFF;
						bytesRead++;
						l -= 8;
					}
				}
			}
		} while (true);
	}

	/**
	 * Fill memory pointed to by <code>bytePos</code> with
	 * alternating ones or zero's for <code>runLength</code> pixels
	 */
	private final void paintRun() {
		// Paints runLength pixels of the field color into the packed rowBuffer at bytePos, most
		// significant bit first; fillBits is the next free bit, so fillBits+1 bits remain in the
		// current byte. Color 0 only moves the position, color 1 XORs ones over the span, and
		// other values do nothing. runLength is consumed in place.
		int temp;
		int fillBytes;
		int lastBits;
		switch (color) {
		case 0 :
			// Example: fillBits 7 and runLength 10 move bytePos by (10-8+8)>>3 = 1, leave 2 bits
			// used in the new byte and set fillBits to 5.
			if (runLength >= (fillBits+1)) {
				bytePos += ((runLength-(fillBits+1))+8)>>3;
				runLength -= (fillBits+1);
				runLength &= 7;
				fillBits = 7-runLength;
			} else {
				fillBits -= runLength;
			}
			break;
		case 1 :
			if (runLength < (fillBits+1)) {
				// Example: fillBits 5 and runLength 3 give temp 3 and mask 7 << 3 = 0x38, flipping
				// bits 5, 4 and 3 and leaving fillBits 2; a runLength of 0 flips nothing.
				temp = fillBits+1-runLength;
				temp = ((1<<runLength)-1) << temp;
				rowBuffer[bytePos] ^= temp;
				fillBits -= runLength;
				break;
			} else if (runLength == (fillBits+1)) {
				// Flips bits fillBits down to 0 and moves on to a fresh byte.
				temp = 255>>>(7-fillBits);
				rowBuffer[bytePos] ^= temp;
				fillBits = 7;
				bytePos++;
				break;
			} else {
				// Long run: flip the rest of this byte, complement whole bytes, then flip the top
				// lastBits bits of the last byte, since 255 << (8-lastBits) keeps only those bits
				// once narrowed to a byte.
				temp = 255>>(7-fillBits); /* partial invert first byte */
				rowBuffer[bytePos] ^= temp;
				bytePos++;
				runLength -= (fillBits+1);

				fillBytes = runLength>>3;

				// last partial byte
				lastBits = runLength % 8;
				while (fillBytes > 0) { 
       					// bitwise complement
					rowBuffer[bytePos] = (byte) ~rowBuffer[bytePos]; 
					bytePos++;
					fillBytes--;
				}
				if (lastBits>0) {
					// partial invert last byte
					rowBuffer[bytePos] ^= 255<<(8-lastBits); 
				}
				fillBits = 7-lastBits; 
				break;
			}
		default:
			break;
		}
	}
}
