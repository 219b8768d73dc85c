/*
 * Decodes a byte buffer of little-endian records into annotation objects and appends them to the
 * public document, along with per-kind counters. parse walks top-level blocks by id and hands any
 * type-5 block whose second int is 0xA4 to parseRecord. parseRecord reads a fixed header through
 * readHeader, then loops over sub-blocks, reading each tag and length through readBlockType, and
 * builds one annotation chosen by the header's scanWidth. All methods share the mutable offset,
 * stream, fileHeader, blockType and blockLength fields. Every read repositions by resetting the
 * stream to position zero and skipping to the absolute offset.
 */
package unnamed;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class RecordParser
{

	private int		version;
	/**
	 * Chooses which of two header bytes becomes the low byte of each assembled colour, and in
	 * scanWidth 6 how a box is added; readInt stays little-endian either way.
	 */
	public boolean	bigEndian;
	/**
	 * Absolute read position in data; every method that reads sets the stream from this value, and
	 * parse starts it at 8, past the 4 skipped bytes and the 4-byte version.
	 */
	private int		offset;

	/**
	 * Receives every annotation built by parseRecord; annotations added before a later failure
	 * remain in it.
	 */
	public AnnotationGroup		document;

	/**
	 * Payload length from the most recent readBlockType call, added to offset to step over a
	 * sub-block.
	 */
	private int					blockLength;
	/**
	 * Header of the record being decoded; replaced by each readHeader call and read by every
	 * scanWidth branch of parseRecord.
	 */
	private JpegFrameInfo fileHeader;
	public byte[]				data;
	private int					dataLength;
	/**
	 * Created over data in parse; its mark stays at zero, so each reset() rewinds to the first
	 * byte.
	 */
	private ByteArrayInputStream			stream;
	private String				sourceName;

	/**
	 * Eight-byte sub-block tag decoded with the platform default charset, compared against the
	 * OiAnoDat and OiAnText literals.
	 */
	private String				blockType;

	/**
	 * Static, so the count grows across all parser instances; each formatDate call adds one before
	 * using it.
	 */
	private static int	secondsOffset	= 0;


	/**
	 * Only stores the buffer and sets the starting state; nothing is decoded until parse is
	 * called.
	 */
	public RecordParser(byte[] inputData, String name)
	{
		this.version = 1;
		this.bigEndian = false;
		this.offset = 8;
		this.document = new AnnotationGroup();
		this.data = inputData;
		this.sourceName = name;
	}

	/**
	 * Returns 1 once offset reaches the end of data, or 0 after printing any exception; a null
	 * buffer fails at data.length and lands in the generic catch.
	 */
	public final int parse()
	{
		try
		{
			dataLength = data.length;

			// Create input stream from byte array
			stream = new ByteArrayInputStream(data);
			// Skip initial 4 bytes
			long skipped = stream.skip(4);
			// A buffer shorter than 4 bytes makes skip return less than 4.
			if (skipped != 4)
				throw new DecodeException(-6001);

			// Read the version number
			int fileVersion = readInt();
			// Only version 1 is accepted; the version occupies bytes 4 to 7, which is why offset
			// starts at 8.
			if (fileVersion != 1)
				throw new DecodeException(-6002);

			// Main record separator, we split out our records here
			while (offset < dataLength)
			{
				// Rewinds to byte zero so the following skip lands exactly on the absolute offset.
				stream.reset();
				long skip = stream.skip(offset);
				if (skip != offset)
					throw new DecodeException(-6001);

				int blockId = readInt();

				// Rewinds again so each case can skip from zero to its own absolute position.
				stream.reset();

				switch (blockId)
				{
					// For a block at 100 whose length int sits at 116: offset becomes 108, the
					// skip reaches 116 and reads 30, and offset then moves by 12 and 30 to 150. A
					// negative length is rejected, so offset never moves backwards.
					case 2:
						// skip this record using its stored length
						offset += 8;
						long skipResult2 = stream.skip(offset + 8);
						if (skipResult2 != offset + 8)
							throw new DecodeException(-6001);
						int box1Magic = readInt();
						if (box1Magic < 0)
							throw new DecodeException(-6001);
						offset += 12;
						offset += box1Magic;
						break;

					// Reads the int four bytes into the block and leaves offset eight bytes in,
					// where parseRecord expects the header to start; any value other than 0xA4
					// just resumes scanning from there.
					case 5:
						offset += 4;
						long skipResult5 = stream.skip(offset);

						if (skipResult5 != offset)
							throw new DecodeException(-6001);
						int block1Magic = readInt();
						offset += 4;
						if (block1Magic != 0xA4)
						{
							break;
						}
						// The result is not checked; parseRecord catches its own exceptions, so
						// scanning continues from wherever it left offset.
						parseRecord();
						break;

					// Same layout and arithmetic as case 2: a length int at block start plus 16,
					// and a step of 20 bytes plus that length.
					case 6:
						offset += 8;
						long skipResult6 = stream.skip(offset + 8);
						if (skipResult6 != offset + 8)
							throw new DecodeException(-6001);
						int box2Magic = readInt();
						if (box2Magic < 0)
							throw new DecodeException(-6001);
						offset += 12;
						offset += box2Magic;
						break;

					// Unknown ids advance a single byte, so the loop rescans byte by byte until it
					// meets a recognised id.
					default:
						offset += 1;
				}
			}

			return 1;
		}
		catch (DecodeException e1)
		{
			System.out.println(new StringBuffer("Exception occured").append(e1).toString());
			return 0;
		}
		catch (IOException e2)
		{
			System.out.println(new StringBuffer("IOException occured").append(e2).toString());
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads the header from the current stream position, which the caller sets; the inline offsets
	 * count from the start of the enclosing type-5 block, eight bytes before the read begins.
	 * Returns 1, or 0 on an IOException.
	 */
	private final int readHeader()
	{
		try
		{
			fileHeader = new JpegFrameInfo();

			// Read record type (in the serialized header, not the blocks)
			fileHeader.scanWidth = readInt();

			fileHeader.pointPair = new PointPair();
			fileHeader.pointPair.start.x = readInt();
			fileHeader.pointPair.start.y = readInt();
			fileHeader.pointPair.end.x = readInt();
			fileHeader.pointPair.end.y = readInt();
			// Clean up coordinates
			if (fileHeader.pointPair.start.x < 0)
			{
				fileHeader.pointPair.end.x += Math.abs(fileHeader.pointPair.start.x);
				fileHeader.pointPair.start.x = 0;
			}
			if (fileHeader.pointPair.start.y < 0)
			{
				fileHeader.pointPair.end.y += Math.abs(fileHeader.pointPair.start.y);
				fileHeader.pointPair.start.y = 0;
			}
			if (fileHeader.pointPair.start.y < 0)
			{
				fileHeader.pointPair.start.y = 0;
				fileHeader.pointPair.end.y += Math.abs(fileHeader.pointPair.start.y);
			}

			// Byte-by-byte read of a bunch of values from the stream
			fileHeader.rangeX = new Extent();
			// read() yields 0 to 255, or -1 past the end; the branches later combine rangeX bytes
			// into a 24-bit colour and scanWidth 10 also uses rangeY.
			fileHeader.rangeX.originY = stream.read(); // Byte 28
			fileHeader.rangeX.sizeX = stream.read(); // Byte 29
			fileHeader.rangeX.originX = stream.read(); // Byte 30
			fileHeader.rangeX.sizeY = stream.read(); // Byte 31

			fileHeader.rangeY = new Extent();
			fileHeader.rangeY.originY = stream.read(); // Byte 32
			fileHeader.rangeY.sizeX = stream.read(); // Byte 33
			fileHeader.rangeY.originX = stream.read(); // Byte 34
			fileHeader.rangeY.sizeY = stream.read(); // Byte 35

			fileHeader.precision = readInt(); // offset 36
			fileHeader.componentCount = readInt(); // offset 40
			fileHeader.channelCount = readInt(); // offset 44
			fileHeader.horizontalSampling = readInt(); // offset 48
			fileHeader.verticalSampling = readInt(); // offset 52

			fileHeader.frameInfo = new FrameInfo();
			fileHeader.frameInfo.width = readInt(); // offset 56
			fileHeader.frameInfo.height = readInt(); // offset 60
			fileHeader.frameInfo.depth = readInt(); // offset 64
			fileHeader.frameInfo.channels = readInt(); // offset 68

			fileHeader.frameInfo.horizontalSampling = readInt(); // offset 72
			fileHeader.frameInfo.verticalSampling = stream.read(); // byte offset 76
			// The byte casts make values above 127 negative.
			fileHeader.frameInfo.quantTableId = (byte) stream.read(); // byte offset 77
			fileHeader.frameInfo.huffmanDcTableId = (byte) stream.read(); // byte offset 78
			fileHeader.frameInfo.huffmanAcTableId = (byte) stream.read(); // byte offset 79
			fileHeader.frameInfo.componentId = (byte) stream.read(); // byte offset 80
			fileHeader.frameInfo.sampleId = (byte) stream.read(); // byte offset 81
			fileHeader.frameInfo.blockCount = (byte) stream.read(); // byte offset 82
			fileHeader.frameInfo.layout = (byte) stream.read(); // byte offset 83

			// Fixed 32-byte name field, cut at the first NUL ("\000" is the octal escape for
			// character 0); with no NUL, all 32 decoded characters are kept.
			byte[] tempBuffer = new byte[32]; // bytes 84 -116
			stream.read(tempBuffer);
			String tempString = new String(tempBuffer);
			int nulIndex = tempString.indexOf("\000");
			fileHeader.frameInfo.formatName = nulIndex == -1 ? tempString : tempString.substring(0, nulIndex);

			fileHeader.restartInterval = readInt(); // 0x74
			fileHeader.spectralStart = readInt(); // 0x78
			fileHeader.spectralEnd = readInt(); // 0x7C
			fileHeader.successiveApprox = readInt(); // 0x80
			// Fills fileHeader.headerBuffer to its own length; parseRecord later moves offset by
			// 0xA4 whatever this method consumed.
			stream.read(fileHeader.headerBuffer);

			return 1;
		}
		catch (IOException e)
		{
			return 0;
		}
	}

	/**
	 * Assembles four bytes least-significant first, so A4 00 00 00 gives 164. Past the end, read()
	 * returns -1, which masks to 0xFF, so four missing bytes give -1.
	 */
	private final int readInt() throws IOException
	{
		return (stream.read() & 0xFF)
				| ((stream.read() & 0xFF) << 8)
				| ((stream.read() & 0xFF) << 16)
				| ((stream.read() & 0xFF) << 24);
	}

	/**
	 * Mutates the passed Date by adding the incremented static count in seconds: the first call
	 * adds 1 s, the second 2 s, and so on, and the annotation's own timestamp changes with it.
	 * Returns six comma-separated fields in the default time zone, or null if formatting throws.
	 */
	public final String formatDate(Date inputDate)
	{
		// Date.setSeconds is lenient, so a total above 59 rolls into the minutes.
		inputDate.setSeconds(inputDate.getSeconds() + ++secondsOffset);

		String dateFormat = "yyyy,MM,dd,HH,mm,ss";

		try
		{
			StringBuffer dateBuffer = new StringBuffer();
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			// The FieldPosition is required by the format overload; the text is appended to
			// dateBuffer and returned through it.
			StringBuffer formatResult = formatter.format(inputDate, dateBuffer, new FieldPosition(0));
			String formattedString = formatResult.toString();
			return formattedString;
		}
		catch (Exception e)
		{
			System.out.println(e);
			return null;
		}
	}

	/**
	 * The header is followed by sub-blocks that each start with int 6 then int 12, then an 8-byte
	 * tag and a length. The loop in each branch stops at the first mismatch and leaves offset
	 * there for parse. A scanWidth with no case consumes only the header and still returns 1.
	 */
	private final int parseRecord()
	{
		try
		{

			stream.reset();
			long skip0xA4 = stream.skip(offset);
			if (skip0xA4 != offset)
				throw new DecodeException(-6001);

			int resultCode = readHeader();
			if (resultCode != 1)
			{
				throw new DecodeException(-7033);
			}

			// The header slot is treated as exactly 0xA4 (164) bytes.
			offset += 0xA4;// skip header

			switch (fileHeader.scanWidth)
			{
				case 3:
					// One arrow per record; each OiAnoDat sub-block overwrites its coordinates, so
					// only the last one counts.
					ArrowLine arrowLine = new ArrowLine();

					while (offset < dataLength)
					{
						stream.reset();
						long skippedBytes3 = stream.skip(offset);
						if (skippedBytes3 != offset)
							throw new DecodeException(-6001);

						int blockMagic6 = readInt();
						if (blockMagic6 != 6)
						{
							break;
						}

						stream.reset();
						long skippedBytes4 = stream.skip(offset + 4);
						if (skippedBytes4 != offset + 4)
							throw new DecodeException(-6001);
						int blockMagic12 = readInt();
						if (blockMagic12 != 12)
						{
							break;
						}
						// Steps past the two marker ints so readBlockType reads the tag that
						// follows them.
						offset += 8;
						resultCode = readBlockType();
						if (resultCode != 1)
						{
							throw new DecodeException(-7033);
						}
						if (blockType.equals("OiAnoDat"))
						{
							IntPair typeSizePair = new IntPair();
							stream.reset();
							long skippedBytes5 = stream.skip(offset);
							if (skippedBytes5 != offset)
							{
								throw new DecodeException(-6001);
							}
							typeSizePair.first = readInt();
							typeSizePair.second = readInt();
							offset += 8;
							// The second int of the pair must be 2, the two endpoints read next.
							if (typeSizePair.second != 2)
							{
								throw new DecodeException(-6003);
							}

							stream.reset();
							long skippedBytes6 = stream.skip(offset);
							if (skippedBytes6 != offset)
								throw new DecodeException(-6001);

							// Block coordinates are relative and are shifted by the header's start
							// point, after its clamping to non-negative values.
							arrowLine.x1 = (readInt() + fileHeader.pointPair.start.x);
							arrowLine.y1 = (readInt() + fileHeader.pointPair.start.y);
							arrowLine.x2 = (readInt() + fileHeader.pointPair.start.x);
							arrowLine.scaleToFit = true;
							arrowLine.y2 = (readInt() + fileHeader.pointPair.start.y);

							// With originX 0x10, sizeX 0x20 and originY 0x30, this gives 0x102030
							// when bigEndian and 0x302010 otherwise; each branch uses the same
							// rule.
							if (bigEndian)
								arrowLine.color = fileHeader.rangeX.originY
										| (fileHeader.rangeX.sizeX << 8)
										| (fileHeader.rangeX.originX << 16);
							else
								arrowLine.color = fileHeader.rangeX.originX
										| (fileHeader.rangeX.sizeX << 8)
										| (fileHeader.rangeX.originY << 16);

							arrowLine.lineWidth = (int) (fileHeader.channelCount);
							if (arrowLine.lineWidth < 1)
								arrowLine.lineWidth = 1;
							arrowLine.headStyle = 0;
							arrowLine.lineStyle = 0;
							// spectralStart is seconds since the epoch; multiplying by 1000L
							// widens to long before the product, so large values do not overflow
							// int.
							arrowLine.timestamp = new Date(fileHeader.spectralStart * 1000L);
							arrowLine.label = this.formatDate(arrowLine.timestamp);
							// Here blockLength is counted from just past the 8-byte type/size
							// pair.
							offset += blockLength;// skip block data
						}
						else
						{
							offset += blockLength;
						}
					}

					// Zero in all four coordinates, as when no OiAnoDat sub-block was seen, means
					// the arrow is dropped.
					if (arrowLine.x1 == 0 && arrowLine.x2 == 0 && arrowLine.y2 == 0 && arrowLine.y1 == 0)
					{
						// empty arrow, nothing to add
					}
					else
					{
						document.annotations.addElement(arrowLine);
						// Incremented once per arrow added; each annotation kind bumps its own
						// document counter.
						document.marginTop++;
					}
					break;

				case 4:
					Polyline polyLine = new Polyline();

					while (offset < dataLength)
					{
						stream.reset();
						long skipResult0 = stream.skip(offset);
						if (skipResult0 != offset)
							throw new DecodeException(-6001);
						int blockMarker0 = readInt();

						if (blockMarker0 != 6)
						{
							break;
						}

						stream.reset();
						long skipResult1 = stream.skip(offset + 4);
						if (skipResult1 != offset + 4)
							throw new DecodeException(-6001);
						int blockMarker1 = readInt();

						if (blockMarker1 != 12)
							break;
						offset += 8;

						resultCode = readBlockType();
						if (resultCode != 1)
							throw new DecodeException(-7033);
						if (blockType.equals("OiAnoDat"))
						{
							IntPair typeSizePair2 = new IntPair();
							stream.reset();
							long skipResult4 = stream.skip(offset);
							if (skipResult4 != offset)
								throw new DecodeException(-6001);
							typeSizePair2.first = readInt();
							typeSizePair2.second = readInt();
							offset += 8;

							stream.reset();
							long skipResult5 = stream.skip(offset);
							if (skipResult5 != offset)
								throw new DecodeException(-6001);

							// Each point takes 8 bytes, so with 40 bytes left at most 5 points are
							// allowed; a negative count passes and then reads no points.
							if (typeSizePair2.second > stream.available() / 8)
								throw new DecodeException(-6001);

							// Holds the point count of the latest block only, while points and
							// pointCount keep accumulating across every OiAnoDat block in the
							// record.
							polyLine.originX = typeSizePair2.second;// number of entries

							Point currentPoint = new Point();
							for (int q = 0; q < typeSizePair2.second; q++)
							{
								int tempX = readInt();
								int tempY = readInt();
								currentPoint = new Point(tempX + fileHeader.pointPair.start.x, tempY
										+ fileHeader.pointPair.start.y);
								// Grows the array when full; pointCount is the number of filled
								// slots.
								if (polyLine.pointCount >= polyLine.points.length)
								{ // need to enlarge
									polyLine.points = this.growArray(polyLine.points);
								}
								polyLine.points[polyLine.pointCount] = currentPoint;
								polyLine.pointCount++;
							}
							polyLine.scaleToFit = true;
							// The polyline's box comes from the header rectangle, not from its
							// points.
							polyLine.x1 = fileHeader.pointPair.start.x;
							polyLine.y1 = fileHeader.pointPair.start.y;
							polyLine.x2 = fileHeader.pointPair.end.x;
							polyLine.y2 = fileHeader.pointPair.end.y;

							if (bigEndian)
								polyLine.color = fileHeader.rangeX.originY
										| (fileHeader.rangeX.sizeX << 8)
										| (fileHeader.rangeX.originX << 16);
							else
								polyLine.color = fileHeader.rangeX.originX
										| (fileHeader.rangeX.sizeX << 8)
										| (fileHeader.rangeX.originY << 16);

							polyLine.lineWidth = (int) (fileHeader.channelCount);
							if (polyLine.lineWidth < 1)
								polyLine.lineWidth = 1;
							polyLine.originY = 1;
							polyLine.timestamp = new Date(fileHeader.spectralStart * 1000L);
							polyLine.label = this.formatDate(polyLine.timestamp);

		
							polyLine.normalize();
							
							
							// As with the arrow, blockLength is measured from past the type/size
							// pair.
							offset += blockLength;
						}
						else
						{
							offset += blockLength;
						}

					}

					if (polyLine.x1 == 0 && polyLine.x2 == 0 && polyLine.y2 == 0 && polyLine.y1 == 0)
					{
						// empty line, nothing to add
					}
					else
					{
						document.annotations.addElement(polyLine);
						document.textY++;
					}
					break;

				case 5:
					TextRegion textRegion = new TextRegion();

					while (offset < dataLength)
					{
						stream.reset();
						long skip5this = stream.skip(offset);
						if (skip5this != offset)
							throw new DecodeException(-6001);
						int block5header = readInt();
						if (block5header != 6)
						{
							break;
						}

						stream.reset();
						long skip0x0C = stream.skip(offset + 4);
						if (skip0x0C != offset + 4)
							throw new DecodeException(-6001);
						int block5child = readInt();
						if (block5child != 12)
						{
							break;
						}
						offset += 8;

						// Every sub-block sets the region from the header, whatever its tag, so
						// one region results however many sub-blocks follow.
						resultCode = readBlockType();
						if (resultCode != 1)
						{
							throw new DecodeException(-7033);
						}
						else
						{
							textRegion.x1 = fileHeader.pointPair.start.x;
							textRegion.y1 = fileHeader.pointPair.start.y;
							textRegion.x2 = fileHeader.pointPair.end.x;
							textRegion.y2 = fileHeader.pointPair.end.y;
							textRegion.scaleWithZoom = true;

							if (bigEndian)
								textRegion.color = fileHeader.rangeX.originY
										| (fileHeader.rangeX.sizeX << 8)
										| (fileHeader.rangeX.originX << 16);
							else
								textRegion.color = fileHeader.rangeX.originX
										| (fileHeader.rangeX.sizeX << 8)
										| (fileHeader.rangeX.originY << 16);

							// Clamped to at least 1 for every line width of zero or below.
							textRegion.lineWidth = ((int) (fileHeader.channelCount));
							if (textRegion.lineWidth < 1)
								textRegion.lineWidth = 1;

							textRegion.shadowed = false;
							textRegion.timestamp = new Date(fileHeader.spectralStart * 1000L);
							textRegion.label = this.formatDate(textRegion.timestamp);
							offset += blockLength;
						}

					}

					if (textRegion.x1 == 0 && textRegion.x2 == 0 && textRegion.y2 == 0 && textRegion.y1 == 0)
					{
						// empty region, nothing to add
					}
					else
					{
						document.annotations.addElement(textRegion);
						document.marginBottom++;
					}
					break;

				case 6: // greyout box
					TextRegion textRegion6 = new TextRegion();

					while (offset < dataLength)
					{
						stream.reset();
						long skip5this6 = stream.skip(offset);
						if (skip5this6 != offset)
							throw new DecodeException(-6001);
						int block5header6 = readInt();

						if (block5header6 != 6)
							break;

						stream.reset();
						long skipping4this6 = stream.skip(offset + 4);
						if (skipping4this6 != offset + 4)
								throw new DecodeException(-6001);
						int block5child6 = readInt();
						if (block5child6 != 12)
						{
							break;
						}
						offset += 8;

						resultCode = this.readBlockType();
						if (resultCode != 1)
						{
							throw new DecodeException(-7033);
						}
						else
						{
							textRegion6.x1 = fileHeader.pointPair.start.x;
							textRegion6.y1 = fileHeader.pointPair.start.y;
							textRegion6.x2 = fileHeader.pointPair.end.x;
							textRegion6.y2 = fileHeader.pointPair.end.y;
							// Marks the box as shadowed; unlike scanWidth 5, the colour is also
							// copied into colorCode and the line width is taken as is, without the
							// minimum of 1.
							textRegion6.shadowed = true;

							if (bigEndian)
								textRegion6.color = textRegion6.colorCode = (fileHeader.rangeX.originY
										| (fileHeader.rangeX.sizeX << 8) | (fileHeader.rangeX.originX << 16));
							else
								textRegion6.color = textRegion6.colorCode = (fileHeader.rangeX.originX
										| (fileHeader.rangeX.sizeX << 8) | (fileHeader.rangeX.originY << 16));

							textRegion6.lineWidth = fileHeader.channelCount;

							textRegion6.timestamp = new Date(fileHeader.spectralStart * 1000L);
							textRegion6.label = this.formatDate(textRegion6.timestamp);
							offset += blockLength;
						}
					}

					if (textRegion6.x1 == 0 && textRegion6.x2 == 0 && textRegion6.y2 == 0 && textRegion6.y1 == 0)
					{
						// empty region, nothing to add
					}
					else
					{
						// When not bigEndian the region is added at once. When bigEndian it is
						// added only when precision is 0; otherwise a FadedBox copy of its box,
						// colour, time and label is added instead. precision also selects
						// marginBottom or marginRight and sets markedFlag.
						if (!bigEndian)
							document.annotations.addElement(textRegion6);
						if (fileHeader.precision == 0)
						{
							document.marginBottom++;
							textRegion6.markedFlag = false;
							if (bigEndian)
								document.annotations.addElement(textRegion6);
						}
						else
						{
							document.marginRight++;
							textRegion6.markedFlag = true;
							if (bigEndian)
							{
								Annotation fadedBox = new FadedBox();
								fadedBox.x1 = textRegion6.x1;
								fadedBox.y1 = textRegion6.y1;
								fadedBox.x2 = textRegion6.x2;
								fadedBox.y2 = textRegion6.y2;
								fadedBox.color = textRegion6.color;
								fadedBox.timestamp = textRegion6.timestamp;
								fadedBox.label = textRegion6.label;
								document.annotations.addElement(fadedBox);
							}
						}
					}
					break;

				case 9:
				// Cases 7, 8 and 9 share one decoder and differ only in the counter bumped and the
				// wrap settings.
				case 7:// text annotation
				case 8:// text annotation
					WrappedText wrappedText = new WrappedText();

					while (offset < dataLength)
					{
						stream.reset();
						long skip5this6 = stream.skip(offset);
						if (skip5this6 != offset)
							throw new DecodeException(-6001);

						int block5header6 = readInt();

						if (block5header6 != 6)
						{
							break;
						}

						stream.reset();
						long skipping4this6 = stream.skip(offset + 4);
						if (skipping4this6 != offset + 4)
							throw new DecodeException(-6001);
						int block5child6 = readInt();

						if (block5child6 != 12)
						{
							break;
						}
						offset += 8;

						resultCode = this.readBlockType();
						if (resultCode != 1)
						{
							throw new DecodeException(-7033);
						}
						else
						{
							if (blockType.equals("OiAnText"))
							{
								Bounds tempBounds = new Bounds();

								stream.reset();
								long tempSkipResult = stream.skip(offset);
								if (tempSkipResult != offset)
									throw new DecodeException(-6001);
								// The OiAnText payload starts with four ints; the fourth is the
								// byte length of the text that follows.
								tempBounds.originX = this.readInt();
								tempBounds.originY = this.readInt();
								tempBounds.sizeX = this.readInt();
								tempBounds.sizeY = this.readInt();
								// Rejects a negative length or one larger than the bytes left,
								// which keeps the array allocation within the buffer.
								if (tempBounds.sizeY < 0 || tempBounds.sizeY > stream.available())
									throw new DecodeException(-6001);

								byte[] buf2 = new byte[tempBounds.sizeY];

								stream.read(buf2);
								String tempString2 = new String(buf2);

								// The text is cut at its first NUL; bytes after it are read but
								// dropped.
								if (tempString2.indexOf("\000") != -1)// chop the trailing NUL padding
									wrappedText.text2 = tempString2.substring(0, tempString2
											.indexOf("\000"));
								else
									wrappedText.text2 = tempString2;// copy

								wrappedText.linkedElements = this.splitLines(wrappedText.text2);
								// Stores the number of lines from splitLines; empty text still
								// counts as one line.
								wrappedText.charSpacing = wrappedText.linkedElements.size();

								// Keeps the text before line feeds and tabs in text2 are replaced
								// by character code 300.
								wrappedText.singleLineText = wrappedText.text2;
								wrappedText.text2 = wrappedText.text2.replace((char) 10, (char) 300);
								wrappedText.text2 = wrappedText.text2.replace((char) 9, (char) 300);
								wrappedText.forceSingleBorder = true;

								wrappedText.x1 = fileHeader.pointPair.start.x;
								wrappedText.y1 = fileHeader.pointPair.start.y;
								wrappedText.x2 = fileHeader.pointPair.end.x;
								wrappedText.y2 = fileHeader.pointPair.end.y;

								wrappedText.borderWidth = (fileHeader.channelCount);
								if (wrappedText.borderWidth < 1)
									wrappedText.borderWidth = 1;

								// font
								wrappedText.baseFontSize = (int) ((fileHeader.frameInfo.width * 16.0 / 9.0d) + 0.5);
								wrappedText.alignment = fileHeader.frameInfo.height;
								wrappedText.fontWeight = fileHeader.frameInfo.horizontalSampling;
								wrappedText.fontStyle = fileHeader.frameInfo.verticalSampling;
								wrappedText.underline = fileHeader.frameInfo.quantTableId;
								wrappedText.strikeThrough = fileHeader.frameInfo.huffmanDcTableId;
								wrappedText.offsetX = fileHeader.frameInfo.componentId;
								wrappedText.offsetY = fileHeader.frameInfo.sampleId;
								wrappedText.padding = fileHeader.frameInfo.layout;
								wrappedText.fontFamily = fileHeader.frameInfo.formatName.trim();

								if (bigEndian)
								{
									wrappedText.color = wrappedText.foregroundColor = (int) (fileHeader.rangeX.originY
											| (fileHeader.rangeX.sizeX << 8) | (fileHeader.rangeX.originX << 16));
								}
								else
								{
									wrappedText.color = wrappedText.foregroundColor = (int) (fileHeader.rangeX.originX
											| (fileHeader.rangeX.sizeX << 8) | (fileHeader.rangeX.originY << 16));
								}

								wrappedText.timestamp = new Date(fileHeader.spectralStart * 1000L);
								wrappedText.label = this.formatDate(wrappedText.timestamp);
								// Advances by the text length only, measured from where the four
								// ints begin, and the loop then checks for the next marker there.
								offset += tempBounds.sizeY;
							}
							else
							{
								offset += blockLength;
							}
						}
					}

					if (wrappedText.x1 == 0 && wrappedText.x2 == 0 && wrappedText.y2 == 0 && wrappedText.y1 == 0)
					{
						// empty text, nothing to add
					}
					else
					{
						if (fileHeader.scanWidth == 7 || fileHeader.scanWidth == 8)
						{
							document.indent++;
						}
						else
						if (fileHeader.scanWidth == 9)
						{
							document.baselineX++;
							// scanWidth 9 text is kept to a single column and marked not to wrap.
							wrappedText.columnCount = 1;// no wrap plz
							wrappedText.noWrap = true;
						}
						document.annotations.addElement(wrappedText);
					}
					break;

				case 10:
					WrappedText borderedText = new WrappedText();

					while (offset < dataLength)
					{
						stream.reset();
						long skip5this6 = stream.skip(offset);
						if (skip5this6 != offset)
							throw new DecodeException(-6001);

						int block5header6 = readInt();

						if (block5header6 != 6)
							break;

						stream.reset();
						long skippingsomethign4 = stream.skip(offset + 4);
						if (skippingsomethign4 != offset + 4)
							throw new DecodeException(-6001);
						int block5child6 = readInt();

						if (block5child6 != 12)
							break;
						offset += 8;
						resultCode = readBlockType();

						if (resultCode != 1)
							throw new DecodeException(-7033);

						// Same payload as scanWidth 7 to 9, but the text keeps any NUL bytes, and
						// singleLineText is not set.
						if (blockType.equals("OiAnText"))
						{
							Bounds tempBounds = new Bounds();
							stream.reset();
							long skipping5 = stream.skip(offset);
							if (skipping5 != offset)
								throw new DecodeException(-6001);
							tempBounds.originX = this.readInt();
							tempBounds.originY = this.readInt();
							tempBounds.sizeX = this.readInt();
							tempBounds.sizeY = this.readInt();
							if (tempBounds.sizeY < 0 || tempBounds.sizeY > stream.available())
								throw new DecodeException(-6001);

							byte[] buf2 = new byte[tempBounds.sizeY];

							stream.read(buf2);

							borderedText.linkedElements = this.splitLines(new String(buf2));
							borderedText.text2 = new String(buf2);
							borderedText.charSpacing = borderedText.linkedElements.size();
							borderedText.text2 = borderedText.text2.replace((char) 10, (char) 300);
							borderedText.text2 = borderedText.text2.replace((char) 9, (char) 300);

							borderedText.x1 = fileHeader.pointPair.start.x;
							borderedText.y1 = fileHeader.pointPair.start.y;
							borderedText.x2 = fileHeader.pointPair.end.x;
							borderedText.y2 = fileHeader.pointPair.end.y;

							borderedText.borderWidth = (fileHeader.channelCount);
							if (borderedText.borderWidth < 1)
								borderedText.borderWidth = 1;

							// font
							borderedText.baseFontSize = (int) ((fileHeader.frameInfo.width * 16.0 / 9.0d) + 0.5);
							borderedText.alignment = fileHeader.frameInfo.height;
							borderedText.fontWeight = fileHeader.frameInfo.horizontalSampling;
							borderedText.fontStyle = fileHeader.frameInfo.verticalSampling;
							borderedText.underline = fileHeader.frameInfo.quantTableId;
							borderedText.strikeThrough = fileHeader.frameInfo.huffmanDcTableId;
							borderedText.offsetX = fileHeader.frameInfo.componentId;
							borderedText.offsetY = fileHeader.frameInfo.sampleId;
							borderedText.padding = fileHeader.frameInfo.layout;
							borderedText.fontFamily = fileHeader.frameInfo.formatName.trim();

							if (bigEndian)
							{
								borderedText.color = (int) ((fileHeader.rangeX.originY) | (fileHeader.rangeX.sizeX << 8) | (fileHeader.rangeX.originX << 16));
							}
							else
							{
								borderedText.color = (int) ((fileHeader.rangeX.originX) | (fileHeader.rangeX.sizeX << 8) | (fileHeader.rangeX.originY << 16));
							}
							// The foreground colour comes from the rangeY bytes, while color uses
							// rangeX, so this kind carries two colours.
							if (bigEndian)
							{
								borderedText.foregroundColor = (int) ((fileHeader.rangeY.originY) | (fileHeader.rangeY.sizeX << 8) | (fileHeader.rangeY.originX << 16));
							}
							else
							{
								borderedText.foregroundColor = (int) ((fileHeader.rangeY.originX) | (fileHeader.rangeY.sizeX << 8) | (fileHeader.rangeY.originY << 16));
							}

							borderedText.timestamp = new Date(fileHeader.spectralStart * 1000L);
							borderedText.label = this.formatDate(borderedText.timestamp);
							offset += tempBounds.sizeY;
						}
						else
						{
							offset += blockLength;
						}
					}

					if (borderedText.x1 == 0 && borderedText.x2 == 0 && borderedText.y2 == 0 && borderedText.y1 == 0)
					{
						// empty text, nothing to add
					}
					else
					{
						document.gap++;
						// Marked bordered and counted in document.gap.
						borderedText.bordered = true;
						document.annotations.addElement(borderedText);
					}
					break;
			}

			return 1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads the 8-byte tag and the 4-byte length at offset and moves offset 12 bytes on; on every
	 * path that does not throw it returns 1.
	 */
	private final int readBlockType() throws DecodeException, IOException
	{
		byte[] buf = new byte[8];
		stream.reset();
		long skipped3 = stream.skip(offset);
		if (skipped3 != offset)
		{
			throw new DecodeException(-6001);
		}
		stream.read(buf);
		blockType = new String(buf);
		blockLength = readInt();
		offset += 12;
		return 1;
	}

	/**
	 * Splits at each "\r" and resumes after the first "\n" at or after it, or just past the "\r"
	 * when none follows; a lone "\n" does not split. The local offset here does not touch the
	 * field. "ab\r\ncd" gives "ab" and "cd", "ab\r\n" gives "ab" and "", and "" gives one empty
	 * string.
	 */
	private final Vector splitLines(String input)
	{
		Vector listOfLines = new Vector();

		String buffer;

		int cut = 0;
		int offset = 0;
		
		do
		{
			// split at "\r", continue after the following "\n"
			cut = input.indexOf("\r");
			offset = input.indexOf("\n", cut);
			if (cut == -1)
				break;// no more line breaks
			buffer = input.substring(0, cut);

			listOfLines.addElement(buffer);
			// a lone "\r" without "\n" would otherwise never be consumed
			input = input.substring((offset == -1 ? cut : offset) + 1);
		}
		while (true);

		// After the loop cut is -1, and offset is either -1 or an index inside the remainder, so
		// the remainder is always added, even when it is empty.
		if (cut < input.length() && offset < input.length())
		{
			listOfLines.addElement(input.substring(0, input.length()));
		}
		return listOfLines;
	}

	/**
	 * Returns a copy 6250 slots longer holding the same Point references; an empty array grows to
	 * 6250.
	 */
	private final Point[] growArray(Point[] input)
	{
		int oldLength = input.length;
		Point[] newPoints = new Point[oldLength + 2500 + 2500 + 1250];

		System.arraycopy(input, 0, newPoints, 0, oldLength);
		return newPoints;
	}

}
