/*
 * Encodes an image pushed through the ImageConsumer callbacks into a TIFF stream, written through
 * a StreamWriter that can seek. The color model and dimensions classify the image and size a row
 * buffer that holds one strip. The first pixel call, or a "Properties" entry in setProperties,
 * then writes the 8-byte header and an IFD. Values that don't fit in an IFD entry are reserved as
 * zero placeholders and later patched to point at deferred data. Rows are appended to the buffer,
 * and each full strip, or the last partial one, is compressed by the configured scheme and written
 * at the running file offset, with its offset and byte count patched back into the strip arrays.
 * setColorModel and setDimensions must run before the header is written, since initBuffers and
 * writeIfd read the flags and size they store.
 */
package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Implements ImageConsumer so an image producer can push dimensions, color model and pixel rows
 * into it; the StreamWriter must support seeking back, because IFD fields are patched after the
 * data they point to has been written.
 */
public class TiffImageWriter implements ImageConsumer {
	/**
	 * Number of IFD entries written so far; writeDeferredValues writes it over the provisional
	 * count of 12.
	 */
	private int tagCount;
	/**
	 * Next free file position; deferred values and strips are appended here, and each write moves
	 * it to output.getPosition().
	 */
	private int offset;
	/**
	 * -10 marks "not configured", which initBuffers replaces with a 65536-byte default; a
	 * configured value is a byte budget until initBuffers divides it by the row length.
	 */
	private int rowsPerStrip = -10;
	/**
	 * ceil(height / rowsPerStrip), or 1 for compression 6; it sets the count of the StripOffsets
	 * and StripByteCounts entries.
	 */
	private int stripCount;
	/**
	 * Uncompressed bytes per strip, row length times rowsPerStrip; setPixels writes a strip when
	 * bufferPos reaches it.
	 */
	private int stripSize;
	private int bufferPos;
	/**
	 * Zero-based index of the next strip to write, used to address its slots in the strip offset
	 * and byte count arrays.
	 */
	private int stripIndex;
	/**
	 * Rows received so far; reaching imageInfo.height flushes the last strip, which may be
	 * partial.
	 */
	private int rowCount;
	/**
	 * TIFF compression code, default 1 (none); writeStrip dispatches on it.
	 */
	private int compression = 1;
	/**
	 * Holds the length of one uncompressed row in bytes, not of one pixel.
	 */
	private int bytesPerPixel;
	private boolean littleEndian = true;
	private boolean hasProperties = false;
	/**
	 * Cleared once setPixels has written the header, so later calls only append rows.
	 */
	private boolean needsHeader = true;
	private boolean rawPixels = true;
	private StreamWriter output;
	private ImageConstants imageInfo = new ImageConstants();
	private byte[] buffer;
	/**
	 * Position of the IFD entry count, patched with tagCount.
	 */
	private int ifdOffset;
	/**
	 * This field and the others through stripCountsOffset hold the file positions of 4-byte IFD
	 * value fields whose data is written elsewhere; 0 means the entry was not written, and
	 * writeDeferredValues skips it.
	 */
	private int bitsOffset;
	private int xResOffset;
	private int yResOffset;
	private int colorMapOffset;
	private int dateOffset;
	private int nameOffset;
	private int stripOffsetsOffset;
	private int softwareOffset;
	private int stripCountsOffset;
	/**
	 * Start of the strip offset array; strip i's offset goes at this base plus 4 × i.
	 */
	private int stripOffsetBase;
	/**
	 * Start of the strip byte count array, addressed the same way.
	 */
	private int stripCountBase;
	/**
	 * PhotometricInterpretation value for bilevel images, chosen in setColorModel.
	 */
	private int photometric = 1;
	private byte[] fullImage;
	private int jpegOffset;
	private int jpegLength;
	private int qTablesValue;
	private int dcTablesValue;
	private int acTablesValue;
	private int dcTablesEntry;
	private int stripStartOffset;
	/**
	 * These positions hold the IFD value fields of the JPEG-related entries, patched in
	 * writeDeferredValues and imageComplete.
	 */
	private int jpegOffsetPos;
	private int qTablesPos;
	private int acTablesPos;
	private int dcTablesPos;
	/**
	 * Start of three reserved 4-byte slots each, which imageComplete fills with table positions.
	 */
	private int qTablesEntry;
	private int acTablesEntry;
	private int whitePointPos;
	private int[] headerOffsets=new int[4];
	private int[] headerSizes=new int[5];
	private int[] redTableOffsets=new int[3];
	private int[] greenTableOffsets=new int[3];
	private int[] blueTableOffsets=new int[3];
	/**
	 * Static, so every instance shares it and whichever instance completes sets it.
	 */
	public static boolean imageFinished;
	// 256 16-bit entries written as the colour map when a full image is embedded
	private static byte[] lookupTable = {-3, 4, -26, 4, -48, 4, -69, 4, -89, 4, -108, 4, -126, 4, 113, 4, 96, 4, 80, 4, 64, 4, 49, 4, 35, 4, 21, 4, 7, 4, -6, 3, -19, 3, -31, 3, -44, 3, -55, 3, -67, 3, -78, 3, -89, 3, -100, 3, -110, 3, -120, 3, 126, 3, 116, 3, 107, 3, 98, 3, 89, 3, 80, 3, 71, 3, 62, 3, 54, 3, 46, 3, 38, 3, 30, 3, 22, 3, 14, 3, 7, 3, 0, 3, -8, 2, -15, 2, -22, 2, -29, 2, -36, 2, -42, 2, -49, 2, -55, 2, -62, 2, -68, 2, -74, 2, -80, 2, -86, 2, -92, 2, -98, 2, -104, 2, -110, 2, -115, 2, -121, 2, -127, 2, 124, 2, 119, 2, 113, 2, 108, 2, 103, 2, 98, 2, 93, 2, 88, 2, 83, 2, 78, 2, 73, 2, 68, 2, 64, 2, 59, 2, 54, 2, 50, 2, 45, 2, 41, 2, 36, 2, 32, 2, 28, 2, 23, 2, 19, 2, 15, 2, 11, 2, 6, 2, 2, 2, -2, 1, -6, 1, -10, 1, -14, 1, -18, 1, -21, 1, -25, 1, -29, 1, -33, 1, -37, 1, -40, 1, -44, 1, -48, 1, -51, 1, -55, 1, -59, 1, -62, 1, -66, 1, -69, 1, -72, 1, -76, 1, -79, 1, -83, 1, -86, 1, -89, 1, -93, 1, -96, 1, -99, 1, -102, 1, -106, 1, -109, 1, -112, 1, -115, 1, -118, 1, -121, 1, -124, 1, -127, 1, 126, 1, 123, 1, 120, 1, 117, 1, 114, 1, 111, 1, 108, 1, 105, 1, 102, 1, 99, 1, 97, 1, 94, 1, 91, 1, 88, 1, 85, 1, 83, 1, 80, 1, 77, 1, 75, 1, 72, 1, 69, 1, 67, 1, 64, 1, 61, 1, 59, 1, 56, 1, 54, 1, 51, 1, 49, 1, 46, 1, 44, 1, 41, 1, 39, 1, 36, 1, 34, 1, 31, 1, 29, 1, 27, 1, 24, 1, 22, 1, 19, 1, 17, 1, 15, 1, 12, 1, 10, 1, 8, 1, 6, 1, 3, 1, 1, 1, -1, 0, -3, 0, -6, 0, -8, 0, -10, 0, -12, 0, -15, 0, -17, 0, -19, 0, -21, 0, -23, 0, -25, 0, -27, 0, -29, 0, -32, 0, -34, 0, -36, 0, -38, 0, -40, 0, -42, 0, -44, 0, -46, 0, -48, 0, -50, 0, -52, 0, -54, 0, -56, 0, -58, 0, -60, 0, -62, 0, -64, 0, -66, 0, -68, 0, -70, 0, -72, 0, -73, 0, -75, 0, -77, 0, -79, 0, -81, 0, -83, 0, -85, 0, -87, 0, -88, 0, -90, 0, -92, 0, -94, 0, -96, 0, -98, 0, -99, 0, -101, 0, -103, 0, -105, 0, -106, 0, -108, 0, -110, 0, -112, 0, -113, 0, -115, 0, -117, 0, -119, 0, -120, 0, -122, 0, -124, 0, -125, 0, -127, 0, 127, 0, 126, 0, 124, 0, 122, 0, 121, 0, 119, 0, 117, 0, 116, 0, 114, 0, 112, 0, 111, 0, 109, 0, 108, 0, 106, 0, 104, 0};
	/**
	 * Rows in the current strip; it is reset after each strip and passed to the compression 4
	 * encoder as the strip height.
	 */
	private int stripRowCount;
	public TiffImageWriter() {
	}
	/**
	 * In the ImageSettings branch it takes the strip budget, compression and byte order; the
	 * byte-order flag and output.setLittleEndian are set together so the header mark matches the
	 * integers written.
	 */
	public TiffImageWriter(DecoderOptions options, StreamWriter output) {
		this.output = output;
		if (options instanceof ImageSettings) {
			// A zero value keeps the -10 sentinel, so initBuffers uses its default.
			if (((ImageSettings)options).getPlaneIndex() != 0) {
				this.rowsPerStrip = ((ImageSettings)options).getPlaneIndex();
			}

			this.compression = ((ImageSettings)options).getSamplesPerPixel();
			this.littleEndian = ((ImageSettings)options).isValid();
			if (this.littleEndian) {
				this.output.setLittleEndian();
			}
		}

		// Resolution is later written as the rationals dpi/1 for both axes.
		this.imageInfo.resolutionX = options.dpiX;
		this.imageInfo.resolutionY = options.dpiY;
	}
	/**
	 * When false, bilevel and 4-bit rows pass through PixelPacker before being copied into the
	 * strip buffer; when true they are copied as given.
	 */
	public final void setRawPixels(boolean rawPixels) {
		this.rawPixels = rawPixels;
	}
	/**
	 * A "Properties" entry replaces imageInfo and writes the header at once, so its width, height
	 * and flags must already be complete; without it the header waits for the first setPixels
	 * call.
	 */
	public final void setProperties(Hashtable props) {
		if (props.containsKey("Properties")) {
			this.imageInfo = (ImageConstants)props.get("Properties");
			this.initBuffers(this.imageInfo);
			this.beginImage();
			this.hasProperties = true;
		}
		else {
			this.hasProperties = false;
		}

	}
	/**
	 * Classifies the model into imageInfo.flags, which decides row length, BitsPerSample,
	 * PhotometricInterpretation and whether a color map is written.
	 */
	public final void setColorModel(ColorModel model) {
		this.imageInfo.colorModel = model;
		if (model instanceof IndexColorModel) {
			int mapSize;
			// With two or fewer entries, exactly white and black in either order is bilevel; any
			// other pair keeps its palette.
			if ((mapSize = ((IndexColorModel)model).getMapSize()) <= 2) {
				int first = model.getRGB(0) & 16777215;
				int second = model.getRGB(1) & 16777215;
				if (first == 16777215 && second == 0 || second == 16777215 && first == 0) {
					this.imageInfo.flags = ImageConstants.BILEVEL;
					// For fax compressions 2, 3 and 4 the photometric value is the opposite of the
					// one chosen otherwise; for example, white at index 0 gives 0 without fax
					// compression and 1 with it.
					if (this.compression != 3 && this.compression != 4 && this.compression != 2) {
						if (first == 16777215 && second == 0) {
							this.photometric = 0;
						}
						else {
							this.photometric = 1;
						}
					}
					else if (first == 16777215 && second == 0) {
						this.photometric = 1;
					}
					else {
						this.photometric = 0;
					}
				}
				else {
					this.imageInfo.flags = ImageConstants.BILEVEL_PALETTE;
				}
			}
			else if (mapSize <= 16) {
				this.imageInfo.flags = ImageConstants.PALETTE_4BIT;
			}
			else {
				this.imageInfo.flags = ImageConstants.PALETTE_8BIT;
			}
		}
		else {
			this.imageInfo.flags = ImageConstants.RGB;
		}

	}
	/**
	 * Copies each delivered row of byte pixels into the strip buffer and writes a strip whenever
	 * it fills or the image's last row arrives; x, y and model are not read, so rows land in the
	 * file in the order they arrive.
	 */
	public final void setPixels(int x, int y, int width, int height, ColorModel model, byte[] pixels, int pixelOffset, int scanSize) {
		if (this.fullImage == null) {
			byte[] packed = null;
			// Lazy header: without a Properties entry, the first pixel call sizes the buffer and
			// writes header, IFD and deferred values.
			if (!this.hasProperties && this.needsHeader) {
				this.initBuffers(this.imageInfo);
				this.beginImage();
				this.needsHeader = false;
			}

			int rowBytes;
			// Row length in bytes is ceil(width / 8) for bilevel, ceil(width / 2) for 4-bit and
			// width otherwise; a scanSize of 0 means input rows are packed at that same length.
			// For a bilevel width of 13, rowBytes is 2.
			if ((this.imageInfo.flags & ImageConstants.BILEVEL) != 0) {
				if (scanSize == 0) {
					scanSize = width / 8;
					if (width % 8 != 0) {
						++scanSize;
					}
				}

				rowBytes = width / 8;
				if (width % 8 != 0) {
					++rowBytes;
				}
			}
			else if (this.imageInfo.flags != ImageConstants.PALETTE_4BIT && this.imageInfo.flags != ImageConstants.GRAY_4BIT) {
				if (scanSize == 0) {
					scanSize = width;
				}

				rowBytes = width;
			}
			else {
				if (scanSize == 0) {
					scanSize = width / 2;
					if (width % 2 != 0) {
						++scanSize;
					}
				}

				rowBytes = width / 2;
				if (width % 2 != 0) {
					++rowBytes;
				}
			}

			for (int row = 0; row < height; ++row) {
				// Any exception while copying a row is discarded; the row still counts and
				// bufferPos still advances, leaving that row's buffer bytes as they were.
				try {
					if ((this.imageInfo.flags & ImageConstants.BILEVEL) != 0) {
						if (!this.rawPixels) {
							packed = new byte[rowBytes];
							// The packed row is rowBytes long and takes the input row's place in
							// the buffer.
							PixelPacker.unpackBits(pixels, pixelOffset + scanSize * row, width, packed, 0);
							System.arraycopy(packed, 0, this.buffer, this.bufferPos, rowBytes);
							packed = null;
						}
						else {
							System.arraycopy(pixels, pixelOffset + scanSize * row, this.buffer, this.bufferPos, rowBytes);
						}
					}
					else if (this.imageInfo.flags != ImageConstants.PALETTE_4BIT && this.imageInfo.flags != ImageConstants.GRAY_4BIT) {
						System.arraycopy(pixels, pixelOffset + scanSize * row, this.buffer, this.bufferPos, rowBytes);
					}
					else if (!this.rawPixels) {
						packed = new byte[scanSize];
						// Here packed is scanSize bytes long, but only rowBytes of it are copied.
						PixelPacker.unpack4Bit(pixels, pixelOffset + scanSize * row, width, packed, 0);
						System.arraycopy(packed, 0, this.buffer, this.bufferPos, rowBytes);
						packed = null;
					}
					else {
						System.arraycopy(pixels, pixelOffset + scanSize * row, this.buffer, this.bufferPos, rowBytes);
					}
				}
				catch (Exception e) {
				}

				++this.rowCount;
				this.bufferPos += rowBytes;
				++this.stripRowCount;
				// Example: height 50 with 21 rows per strip writes strips after rows 21 and 42,
				// then a final 8-row strip at row 50; bufferPos != 0 keeps an empty buffer from
				// being written.
				if (this.bufferPos == this.stripSize || this.rowCount == this.imageInfo.height && this.bufferPos != 0) {
					this.writeStrip(this.buffer);
					this.bufferPos = 0;
					// Advancing stripIndex sends the next strip to the following array slot;
					// stripRowCount restarts for the compression 4 encoder.
					++this.stripIndex;
					this.stripRowCount = 0;
				}
			}

		}
	}
	/**
	 * Converts int pixels to 3-byte RGB first, then appends rows like the byte overload;
	 * stripRowCount is not advanced here.
	 */
	public final void setPixels(int x, int y, int width, int height, ColorModel model, int[] pixels, int pixelOffset, int scanSize) {
		if (this.fullImage == null) {
			if (!this.hasProperties && this.needsHeader) {
				this.initBuffers(this.imageInfo);
				this.beginImage();
				this.needsHeader = false;
			}

			if (scanSize == 0) {
				scanSize = width;
			}

			// Sized for the whole block including row padding: scanSize * 3 bytes per row, times
			// height.
			byte[] rgb = new byte[scanSize * 3 * height];

			try {
				// Conversion failures are discarded, leaving unconverted RGB bytes at zero.
				PixelPacker.argbToRgb(pixels, pixelOffset, rgb, 0, scanSize * height);
			}
			catch (Exception e) {
			}

			for (int row = 0; row < height; ++row) {
				// Only width * 3 bytes of each row are copied, dropping the padding between width
				// and scanSize.
				System.arraycopy(rgb, scanSize * 3 * row, this.buffer, this.bufferPos, width * 3);
				++this.rowCount;
				this.bufferPos += width * 3;
				if (this.bufferPos == this.stripSize || this.rowCount == this.imageInfo.height && this.bufferPos != 0) {
					this.writeStrip(this.buffer);
					this.bufferPos = 0;
					++this.stripIndex;
				}
			}

		}
	}
	public final void setHints(int hints) {
	}
	/**
	 * When fullImage is set, it writes header and data and patches the JPEG-related offsets;
	 * exceptions are printed, not thrown.
	 */
	public final void imageComplete(int status) {
		try {
			// Runs only when fullImage is set and no header has been written yet; the single strip
			// then holds the whole fullImage array.
			if (this.fullImage != null && this.needsHeader) {
				this.initBuffers(this.imageInfo);
				this.beginImage();
				this.writeStrip(this.fullImage);
				// The value field reserved at jpegOffsetPos receives the position where the strip
				// data began.
				this.output.seek(this.jpegOffsetPos);
				this.jpegOffset = this.stripStartOffset;
				this.output.writeInt(this.stripStartOffset);
				int position;
				if (this.imageInfo.flags == ImageConstants.RGB || this.imageInfo.flags == ImageConstants.RGB_ALPHA) {
					// Table positions are found by stepping from the strip start over fixed
					// segment sizes; headerOffsets[0] and headerSizes[0] start at 0, so
					// headerOffsets[0] becomes the strip start.
					position = this.stripStartOffset;
					this.headerOffsets[0] += position;
					position += this.headerSizes[0];

					for (int table = 0; table < 2; ++table) {
						this.redTableOffsets[table] = position + 3;
						position += 69;
					}

					this.redTableOffsets[2] = this.redTableOffsets[1];
					position += 19;
					this.greenTableOffsets[0] = this.headerOffsets[0] + 3;
					position += 33;
					this.blueTableOffsets[0] = position + 5;
					position += 183;
					this.greenTableOffsets[2] = this.greenTableOffsets[1] = position + 5;
					position += 33;
					this.blueTableOffsets[2] = this.blueTableOffsets[1] = position + 5;
					// Each set of three offsets goes into the three 4-byte slots
					// writeDeferredValues reserved for it.
					this.output.seek(this.qTablesEntry);
					this.output.writeInt(this.redTableOffsets[0]);
					this.output.writeInt(this.redTableOffsets[1]);
					this.output.writeInt(this.redTableOffsets[2]);
					this.output.seek(this.dcTablesEntry);
					this.output.writeInt(this.greenTableOffsets[0]);
					this.output.writeInt(this.greenTableOffsets[1]);
					this.output.writeInt(this.greenTableOffsets[2]);
					this.output.seek(this.acTablesEntry);
					this.output.writeInt(this.blueTableOffsets[0]);
					this.output.writeInt(this.blueTableOffsets[1]);
					this.output.writeInt(this.blueTableOffsets[2]);
				}
				else {
					// In the non-RGB case one offset per table is written directly into the IFD
					// value fields.
					position = this.stripStartOffset + 20;
					this.output.getPosition();
					this.output.seek(this.qTablesPos);
					this.output.writeInt(position + 5);
					position += 82;
					this.output.seek(this.dcTablesPos);
					this.output.writeInt(position + 5);
					position += 33;
					this.output.seek(this.acTablesPos);
					this.output.writeInt(position + 5);
				}

				// The strip offset and byte count fields are set inline, as writeRawStrip does for
				// a single strip.
				this.output.seek(this.stripOffsetsOffset);
				this.output.writeInt(this.jpegLength + this.jpegOffset);
				this.output.seek(this.stripCountsOffset);
				this.output.writeInt(this.fullImage.length - this.jpegLength);
				this.needsHeader = false;
				imageFinished = true;
				this.output.flush();
			}

			// ImageConsumer statuses 1 and 4 (IMAGEERROR, IMAGEABORTED) and 2 and 3
			// (SINGLEFRAMEDONE, STATICIMAGEDONE) all flush, close the output and set
			// imageFinished; other status values leave the stream open.
			if (status == 1 | status == 4) {
				imageFinished = true;
				this.output.flush();
				this.output.close();
			}

			if (status == 3 | status == 2) {
				imageFinished = true;
				this.output.flush();
				this.output.close();
			}
		}
		catch (Exception e) {
			System.out.println(e);
		}

	}
	/**
	 * Must be called before the header is written, since initBuffers and writeIfd read width and
	 * height.
	 */
	public final void setDimensions(int width, int height) {
		this.imageInfo.width = width;
		this.imageInfo.height = height;
	}
	/**
	 * Writes length bytes of data at the running offset and records length as the strip's byte
	 * count: in the IFD field itself for a single strip, otherwise in slot stripIndex of the byte
	 * count array.
	 */
	private final void writeRawStrip(byte[] data, int length) {
		try {
			// With one strip, the count fits in the entry's 4-byte field, so it overwrites the
			// pointer writeDeferredValues stored there.
			if (this.stripCount == 1) {
				this.output.seek(this.stripCountsOffset);
				this.output.writeInt(length);
			}
			else {
				this.output.seek(this.stripCountBase + this.stripIndex * 4);
				this.output.writeInt(length);
			}

			// stripStartOffset keeps where this strip began, which imageComplete uses as the JPEG
			// data offset.
			this.stripStartOffset = this.offset;
			this.output.seek(this.offset);
			this.output.write(data, 0, length);
			this.offset = this.output.getPosition();
			data = null;
			this.output.flush();
		}
		catch (Exception e) {
			// I/O errors become IllegalStateException, which writeStrip rethrows.
			throw new IllegalStateException(e);
		}

	}
	/**
	 * Writes the 8-byte TIFF header: the byte-order mark "II" or "MM", the value 42, and 8 as the
	 * first IFD offset, so the IFD starts right after the header.
	 */
	private final void writeFileHeader() throws IOException {
		if (this.littleEndian) {
			this.output.write(73);
			this.output.write(73);
		}
		else {
			this.output.write(77);
			this.output.write(77);
		}

		this.output.writeShort((short)42);
		this.output.writeInt(8);
	}
	/**
	 * Each writeIfdEntry call adds one entry. Entries whose values need more than 4 bytes get a 0
	 * placeholder, and the position of that field, output.getPosition() - 4, is kept for
	 * writeDeferredValues. tagCount counts each write, including repeated tags such as 258 and
	 * 277.
	 */
	private final void writeIfd() throws IOException {
		int count;
		int entryCount = count = 1;
		this.ifdOffset = this.output.getPosition();
		// Provisional entry count; writeDeferredValues overwrites it with tagCount.
		this.output.writeShort((short)12);
		this.writeIfdEntry((short)256, (short)4, count, this.imageInfo.width);
		this.writeIfdEntry((short)257, (short)4, count, this.imageInfo.height);
		this.writeIfdEntry((short)254, (short)3, count, 1);
		this.writeIfdEntry((short)258, (short)3, count, 1);
		this.writeIfdEntry((short)266, (short)3, count, 1);
		this.writeIfdEntry((short)277, (short)3, count, 1);
		this.writeIfdEntry((short)274, (short)3, count, 1);
		this.writeIfdEntry((short)284, (short)3, count, 1);
		int bits;
		if (this.imageInfo.flags == ImageConstants.PALETTE_4BIT || this.imageInfo.flags == ImageConstants.GRAY_4BIT || this.imageInfo.flags == ImageConstants.PALETTE_8BIT || this.imageInfo.flags == ImageConstants.GRAY_8BIT) {
			if (this.imageInfo.flags == ImageConstants.PALETTE_4BIT || this.imageInfo.flags == ImageConstants.GRAY_4BIT) {
				bits = 4;
			}
			else {
				bits = 8;
			}

			this.writeIfdEntry((short)258, (short)3, count, bits);
		}
		else if (this.imageInfo.flags == ImageConstants.RGB || this.imageInfo.flags == ImageConstants.RGB_ALPHA) {
			// RGB BitsPerSample holds three SHORTs, six bytes, so its values go out of line.
			this.writeIfdEntry((short)258, (short)3, 3, 0);
			this.bitsOffset = this.output.getPosition() - 4;
		}

		this.writeIfdEntry((short)259, (short)3, entryCount, this.compression);
		if ((this.imageInfo.flags & ImageConstants.BILEVEL) != 0) {
			this.writeIfdEntry((short)262, (short)3, entryCount, this.photometric);
		}
		else {
			if (this.imageInfo.flags == ImageConstants.PALETTE_4BIT || this.imageInfo.flags == ImageConstants.GRAY_4BIT || this.imageInfo.flags == ImageConstants.PALETTE_8BIT || this.imageInfo.flags == ImageConstants.GRAY_8BIT) {
				if (this.fullImage != null) {
					this.writeIfdEntry((short)262, (short)3, entryCount, 0);
				}
				else if (this.imageInfo.flags == ImageConstants.PALETTE_4BIT || this.imageInfo.flags == ImageConstants.PALETTE_8BIT) {
					this.writeIfdEntry((short)262, (short)3, entryCount, 3);
					this.writeIfdEntry((short)277, (short)3, entryCount, 1);
				}
				else if (this.imageInfo.flags == ImageConstants.GRAY_4BIT || this.imageInfo.flags == ImageConstants.GRAY_8BIT) {
					// The grayscale photometric value depends on ImageCodec.scaleFactor: 1 gives
					// 0, 2 gives 1, anything else gives 3.
					if (ImageCodec.scaleFactor == 1) {
						this.writeIfdEntry((short)262, (short)3, entryCount, 0);
					}
					else if (ImageCodec.scaleFactor == 2) {
						this.writeIfdEntry((short)262, (short)3, entryCount, 1);
					}
					else {
						this.writeIfdEntry((short)262, (short)3, entryCount, 3);
					}
				}
			}
			else if (this.imageInfo.flags == ImageConstants.RGB || this.imageInfo.flags == ImageConstants.RGB_ALPHA) {
				if (this.fullImage != null) {
					this.writeIfdEntry((short)262, (short)3, entryCount, 6);
				}
				else {
					this.writeIfdEntry((short)262, (short)3, entryCount, 2);
				}
			}
		}

		// Count 16 matches the 16-byte name string written later.
		this.writeIfdEntry((short)269, (short)2, 16, 0);
		this.nameOffset = this.output.getPosition() - 4;
		// StripOffsets and StripByteCounts hold one LONG per strip; their fields are patched to
		// array pointers in writeDeferredValues and, with a single strip, to the value itself when
		// the strip is written.
		this.writeIfdEntry((short)273, (short)4, this.stripCount, 0);
		this.stripOffsetsOffset = this.output.getPosition() - 4;
		if (this.imageInfo.flags == ImageConstants.RGB || this.imageInfo.flags == ImageConstants.RGB_ALPHA) {
			this.writeIfdEntry((short)277, (short)3, entryCount, 3);
		}

		// Uses the row count per strip computed by initBuffers.
		this.writeIfdEntry((short)278, (short)4, entryCount, this.rowsPerStrip);
		this.writeIfdEntry((short)279, (short)4, this.stripCount, 0);
		this.stripCountsOffset = this.output.getPosition() - 4;
		// Each resolution RATIONAL is eight bytes, so both go out of line.
		this.writeIfdEntry((short)282, (short)5, entryCount, 0);
		this.xResOffset = this.output.getPosition() - 4;
		this.writeIfdEntry((short)283, (short)5, entryCount, 0);
		this.yResOffset = this.output.getPosition() - 4;
		// ResolutionUnit 2 marks the resolution as per inch.
		this.writeIfdEntry((short)296, (short)3, entryCount, 2);
		this.writeIfdEntry((short)305, (short)2, 16, 0);
		this.softwareOffset = this.output.getPosition() - 4;
		this.writeIfdEntry((short)306, (short)2, 20, 0);
		this.dateOffset = this.output.getPosition() - 4;
		if (this.imageInfo.flags == ImageConstants.PALETTE_4BIT || this.imageInfo.flags == ImageConstants.GRAY_4BIT || this.imageInfo.flags == ImageConstants.PALETTE_8BIT || this.imageInfo.flags == ImageConstants.GRAY_8BIT || this.imageInfo.flags == ImageConstants.BILEVEL_PALETTE) {
			if (this.imageInfo.flags == ImageConstants.BILEVEL_PALETTE) {
				bits = 1;
			}
			else if (this.imageInfo.flags == ImageConstants.PALETTE_4BIT || this.imageInfo.flags == ImageConstants.GRAY_4BIT) {
				bits = 4;
			}
			else {
				bits = 8;
			}

			// ColorMap size is 3 × 2^bits 16-bit values, for example 48 for a 4-bit palette and
			// 768 for 8-bit.
			int mapEntries = 3 * (int)Math.pow(2.0, (double)bits);
			if (this.fullImage == null) {
				this.writeIfdEntry((short)320, (short)3, mapEntries, 0);
			}
			else {
				// With a full image, the 256-entry lookupTable is written under tag 291 instead of
				// a color map.
				this.writeIfdEntry((short)291, (short)3, 256, 0);
			}

			this.colorMapOffset = this.output.getPosition() - 4;
		}

		int jpegCount = 1;
		// JPEG-related entries, written only when fullImage is set; their offset and table fields
		// start as the current field values and are patched later.
		if (this.fullImage != null) {
			count = 1;
			if (this.imageInfo.flags == ImageConstants.RGB || this.imageInfo.flags == ImageConstants.RGB_ALPHA) {
				count = 3;
				this.writeIfdEntry((short)318, (short)5, 2, 0);
				this.whitePointPos = this.output.getPosition() - 4;
			}
			else {
				this.writeIfdEntry((short)290, (short)3, jpegCount, 3);
				this.writeIfdEntry((short)321, (short)3, 2, 16646145);
			}

			this.writeIfdEntry((short)512, (short)3, jpegCount, 1);
			this.writeIfdEntry((short)284, (short)3, jpegCount, 1);
			this.writeIfdEntry((short)513, (short)4, jpegCount, this.jpegOffset);
			this.jpegOffsetPos = this.output.getPosition() - 4;
			this.writeIfdEntry((short)514, (short)4, jpegCount, this.jpegLength);
			this.writeIfdEntry((short)515, (short)3, jpegCount, 0);
			this.writeIfdEntry((short)519, (short)4, count, this.qTablesValue);
			this.qTablesPos = this.output.getPosition() - 4;
			this.writeIfdEntry((short)520, (short)4, count, this.dcTablesValue);
			this.dcTablesPos = this.output.getPosition() - 4;
			this.writeIfdEntry((short)521, (short)4, count, this.acTablesValue);
			this.acTablesPos = this.output.getPosition() - 4;
		}

		// A next-IFD offset of 0 ends the IFD chain; offset now points at the first byte after the
		// IFD, where deferred values go.
		this.output.writeInt(0);
		this.offset = this.output.getPosition();
		this.output.flush();
	}
	private final void writeIfdEntry(short tag, short type, int count, int value) throws IOException {
		this.output.writeShort(tag);
		this.output.writeShort(type);
		this.output.writeInt(count);
		// in big-endian files a SHORT value sits in the first half of the 4-byte field
		if (!this.littleEndian && type == 3) {
			this.output.writeInt(value << 16);
		}
		else {
			this.output.writeInt(value);
		}

		// tagCount counts every entry, so the patched IFD count matches the entries actually
		// written.
		++this.tagCount;
		this.output.flush();
	}
	// Fills in the values the IFD entries point to and patches their offsets
	private final void writeDeferredValues() throws IOException, IllegalAccessException {
		int i = 0;
		// Every position recorded by writeIfd lies past the 8-byte header, so 0 in these fields
		// means the entry was not written.
		if (this.ifdOffset != 0) {
			this.output.seek(this.ifdOffset);
			this.output.writeShort((short)this.tagCount);
		}

		byte[] text;
		// Each block stores the current offset in the entry's value field, writes the data there
		// and moves offset past it, so values are laid out one after another in this order.
		if (this.bitsOffset != 0) {
			this.output.seek(this.bitsOffset);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			// One 8 for each RGB sample.
			this.output.writeShort((short)8);
			this.output.writeShort((short)8);
			this.output.writeShort((short)8);
			this.offset = this.output.getPosition();
		}

		if (this.xResOffset != 0) {
			this.output.seek(this.xResOffset);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			// Written as resolutionX / 1.
			this.output.writeInt(this.imageInfo.resolutionX);
			this.output.writeInt(1);
			this.offset = this.output.getPosition();
		}

		if (this.yResOffset != 0) {
			this.output.seek(this.yResOffset);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			this.output.writeInt(this.imageInfo.resolutionY);
			this.output.writeInt(1);
			this.offset = this.output.getPosition();
		}

		if (this.dateOffset != 0) {
			this.output.seek(this.dateOffset);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			// This pattern yields 19 characters plus a NUL, matching the count of 20 declared for tag 306.
			text = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).format(new Date()).getBytes();
			this.output.write(text);
			this.output.write(0);
			text = null;
			this.offset = this.output.getPosition();
		}

		if (this.nameOffset != 0) {
			this.output.seek(this.nameOffset);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			// 16 bytes, matching the count declared for tags 269 and 305.
			text = "SAMPLE - IMGLB1 ".getBytes();
			this.output.write(text);
			this.offset = this.output.getPosition();
		}

		if (this.softwareOffset != 0) {
			this.output.seek(this.softwareOffset);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			text = "SAMPLE - IMGLB1 ".getBytes();
			this.output.write(text);
			this.offset = this.output.getPosition();
		}

		if (this.stripOffsetsOffset != 0) {
			this.output.seek(this.stripOffsetsOffset);
			this.output.writeInt(this.offset);
			// Each array slot starts as 1 and is overwritten per strip; stripOffsetBase and
			// stripCountBase let writeStrip and writeRawStrip address slot i at base + 4 × i.
			this.stripOffsetBase = this.offset;

			for (i = 0; i < this.stripCount; ++i) {
				this.output.seek(this.offset);
				this.output.writeInt(1);
				this.offset = this.output.getPosition();
			}
		}

		if (this.stripCountsOffset != 0) {
			this.output.seek(this.stripCountsOffset);
			this.output.writeInt(this.offset);
			this.stripCountBase = this.offset;

			for (i = 0; i < this.stripCount; ++i) {
				this.output.seek(this.offset);
				this.output.writeInt(1);
				this.offset = this.output.getPosition();
			}
		}

		if (this.colorMapOffset != 0) {
			if (this.fullImage == null) {
				this.output.seek(this.colorMapOffset);
				this.output.writeInt(this.offset);
				this.output.seek(this.offset);
				IndexColorModel palette = (IndexColorModel)this.imageInfo.colorModel;
				// Each channel array has at least 2, 16 or 256 bytes for 1-, 4- and 8-bit images,
				// so a smaller palette is padded with zero entries up to the declared ColorMap
				// count; for example, a 10-color 4-bit palette gives 16-byte arrays.
				byte[] channel = new byte[Math.max(palette.getMapSize(), this.imageInfo.flags == ImageConstants.BILEVEL_PALETTE ? 2 : this.imageInfo.flags == ImageConstants.PALETTE_4BIT || this.imageInfo.flags == ImageConstants.GRAY_4BIT ? 16 : 256)];
				palette.getReds(channel);
				// Channels go red, green, blue, each widened to 16 bits.
				this.output.write(this.duplicateBytes(channel));
				palette.getGreens(channel);
				this.output.write(this.duplicateBytes(channel));
				palette.getBlues(channel);
				this.output.write(this.duplicateBytes(channel));
				channel = null;
			}
			else {
				this.output.seek(this.colorMapOffset);
				this.output.writeInt(this.offset);
				this.output.seek(this.offset);
				this.output.write(lookupTable);
			}

			this.offset = this.output.getPosition();
		}

		// Writes the two WhitePoint rationals 3127/10000 and 3290/10000, then reserves three
		// zeroed 4-byte slots for each of the three JPEG table entries; imageComplete fills them
		// once the table positions are known.
		if (this.fullImage != null && (this.imageInfo.flags == ImageConstants.RGB || this.imageInfo.flags == ImageConstants.RGB_ALPHA)) {
			this.output.seek(this.whitePointPos);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			this.output.writeInt(3127);
			this.output.writeInt(10000);
			this.output.writeInt(3290);
			this.output.writeInt(10000);
			this.offset = this.output.getPosition();
			this.output.seek(this.qTablesPos);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			this.qTablesEntry = this.offset;
			this.output.writeInt(0);
			this.output.writeInt(0);
			this.output.writeInt(0);
			this.offset = this.output.getPosition();
			this.output.seek(this.dcTablesPos);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			this.dcTablesEntry = this.offset;
			this.output.writeInt(0);
			this.output.writeInt(0);
			this.output.writeInt(0);
			this.offset = this.output.getPosition();
			this.output.seek(this.acTablesPos);
			this.output.writeInt(this.offset);
			this.output.seek(this.offset);
			this.acTablesEntry = this.offset;
			this.output.writeInt(0);
			this.output.writeInt(0);
			this.output.writeInt(0);
			this.offset = this.output.getPosition();
		}

		this.output.flush();
	}
	// Widens 8-bit palette entries to 16-bit values
	private final byte[] duplicateBytes(byte[] source) {
		int pos = 0;
		byte[] result = new byte[2 * source.length];

		// Each byte is written twice, so 0xAB becomes 0xABAB; 0xFF maps to 0xFFFF and 0 to 0.
		for (int i = 0; i < source.length; ++i) {
			result[pos] = source[i];
			++pos;
			result[pos] = source[i];
			++pos;
		}

		return result;
	}
	/**
	 * Integer division rounded up: for example 100 and 30 give 3 with remainder 10, so 4. The
	 * divisor must be nonzero.
	 */
	private final int ceilDiv(int value, int divisor) {
		int result = value / divisor;
		if (value % divisor != 0) {
			++result;
		}

		return result;
	}
	/**
	 * Computes the row length, rows per strip and strip size, then allocates the strip buffer; it
	 * must run before beginImage, which uses rowsPerStrip.
	 */
	private final void initBuffers(ImageConstants properties) {
		if (this.imageInfo.flags == ImageConstants.BILEVEL) {
			// Bilevel images with a compression other than 2, 3, 4, 5 or 32773 fall back to 1;
			// other image kinds keep the configured code.
			if (this.compression != 3 && this.compression != 4 && this.compression != 2 && this.compression != 5 && this.compression != 32773) {
				this.compression = 1;
			}
		}

		// Row length in bytes is ceil(width / 8) for bilevel, width * 3 for RGB, width for 8-bit
		// and ceil(width / 2) for 4-bit; other flags leave the previous value.
		if ((this.imageInfo.flags & ImageConstants.BILEVEL) != 0) {
			if (properties.width % 8 == 0) {
				this.bytesPerPixel = properties.width / 8;
			}
			else {
				this.bytesPerPixel = properties.width / 8 + 1;
			}
		}
		else if (properties.flags == ImageConstants.RGB || properties.flags == ImageConstants.RGB_ALPHA) {
			this.bytesPerPixel = properties.width * 3;
		}
		else if (properties.flags != ImageConstants.PALETTE_4BIT && properties.flags != ImageConstants.GRAY_4BIT) {
			if (properties.flags == ImageConstants.PALETTE_8BIT || properties.flags == ImageConstants.GRAY_8BIT) {
				this.bytesPerPixel = properties.width;
			}
		}
		else if (properties.width % 2 == 0) {
			this.bytesPerPixel = properties.width / 2;
		}
		else {
			this.bytesPerPixel = properties.width / 2 + 1;
		}

		// Default strip of about 65536 bytes: width 1000 RGB gives 3000-byte rows and 65536 / 3000
		// = 21 rows, capped at the image height. The row length must be nonzero here.
		if (this.rowsPerStrip == -10) {
			this.rowsPerStrip = 65536 / this.bytesPerPixel;
			if (this.rowsPerStrip > properties.height) {
				this.rowsPerStrip = properties.height;
			}
		}
		else {
			// A configured value is divided the same way; for example, 30000 bytes with 3000-byte
			// rows gives 10 rows per strip.
			this.rowsPerStrip /= this.bytesPerPixel;
			if (this.rowsPerStrip > properties.height) {
				this.rowsPerStrip = properties.height;
			}
		}

		// An embedded full image is one strip covering every row.
		if (this.fullImage != null) {
			this.rowsPerStrip = properties.height;
		}

		this.stripSize = this.bytesPerPixel * this.rowsPerStrip;
		// Compression 4 gets one spare row of buffer past stripSize.
		if (this.compression == 4) {
			this.buffer = new byte[this.stripSize + this.bytesPerPixel];
		}
		else {
			this.buffer = new byte[this.stripSize];
		}

	}
	/**
	 * Writes header, IFD and deferred values in that order: writeIfd needs stripCount for the
	 * strip entry counts and records the placeholder positions that writeDeferredValues then
	 * fills. I/O failures become IllegalStateException.
	 */
	private final void beginImage() {
		try {
			this.writeFileHeader();
			this.stripCount = this.ceilDiv(this.imageInfo.height, this.rowsPerStrip);
			// Compression 6 keeps a single strip regardless of height.
			if (this.compression == 6) {
				this.stripCount = 1;
			}

			this.writeIfd();
			this.writeDeferredValues();
			this.output.flush();
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
		catch (IllegalAccessException e) {
		}

	}
	/**
	 * Records the running offset as this strip's offset, then compresses data by the configured
	 * code and writes it there through writeRawStrip, so the recorded offset is where the strip
	 * bytes land.
	 */
	private final void writeStrip(byte[] data) {
		try {
			// A single strip stores its offset inline in the StripOffsets field; otherwise it goes
			// to slot stripIndex of the array, for example strip 2 at stripOffsetBase + 8.
			if (this.stripCount == 1) {
				this.output.seek(this.stripOffsetsOffset);
				this.output.writeInt(this.offset);
			}
			else {
				this.output.seek(this.stripOffsetBase + this.stripIndex * 4);
				this.output.writeInt(this.offset);
			}

			// Each encoder is built per strip from the row length and strip height; a code not
			// listed here writes no data for the strip.
			switch (this.compression) {
				case 1:
					this.writeRawStrip(data, data.length);
					break;
				case 2:
					FaxEncoder faxEncoder = new FaxEncoder(this.bytesPerPixel, this.rowsPerStrip, this.imageInfo.width, this.compression);
					this.writeRawStrip(faxEncoder.encodeRuns(data, 0, this.imageInfo.width), faxEncoder.getOutLength());
					break;
				case 3:
					faxEncoder = new FaxEncoder(this.bytesPerPixel, this.rowsPerStrip, this.imageInfo.width, this.compression);
					this.writeRawStrip(faxEncoder.encodeRowsPacked(data, 0, this.imageInfo.width, 0), faxEncoder.getOutLength());
					break;
				case 4:
					// Compression 4 uses stripRowCount, the rows actually collected, where the
					// other encoders use rowsPerStrip.
					faxEncoder = new FaxEncoder(this.bytesPerPixel, this.stripRowCount, this.imageInfo.width, this.compression);
					this.writeRawStrip(faxEncoder.encodeTwoDimensional(data, 0), faxEncoder.getOutLength());
					break;
				case 5:
					LzwEncoder lzwEncoder = new LzwEncoder(this.bytesPerPixel, this.rowsPerStrip);
					this.writeRawStrip(lzwEncoder.encode(data, 0), lzwEncoder.getLength());
					break;
				case 6:
					if (this.fullImage != null) {
						this.writeRawStrip(this.fullImage, this.fullImage.length);
					}
					break;
				case 32773:
					PackBitsEncoder packBitsEncoder = new PackBitsEncoder(this.bytesPerPixel, this.rowsPerStrip);
					this.writeRawStrip(packBitsEncoder.encode(data, 0), packBitsEncoder.getLength());
			}

			// offset moves past the written strip so the next one follows it.
			this.offset = this.output.getPosition();
			this.output.flush();
		}
		catch (IllegalStateException e) {
			// Failures from writeRawStrip propagate; other exceptions are printed and swallowed.
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
			System.out.println(e);
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
			System.out.println(e);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}

	}

}
