package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Output mirror of GrowableInputStream: writes to a RandomAccessFile, or to an OutputStream
 * through a growable byte array. Writers seek back to patch offsets after they have flushed, so
 * the bytes meant for a stream are held in memory and only go out on close().
 */
public class StreamWriter {

    // Set by DataSink for file-backed writers
    String name = "";

    // Backing file, if writing to disk
    private RandomAccessFile file;

    // Destination stream and the bytes held for it
    private OutputStream stream;
    private byte[] buffer;

    // Number of bytes held so far, and where the next byte goes
    private int count;
    private int position;

    /**
     * When set, int and short writers use little endian.
     */
    private boolean littleEndian = false;

    public StreamWriter(RandomAccessFile file) {
        this.file = file;
    }

    public StreamWriter(OutputStream stream) {
        this.stream = stream;
        buffer = new byte[2500];
    }

    public final void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public final void write(byte[] bytes, int offset, int num) throws IOException {
        if (file != null) {
            file.write(bytes, offset, num);
            return;
        }

        if (position + num > buffer.length) {
            // Grows to at least twice the length, so appending byte by byte stays cheap.
            byte[] newbuf = new byte[Math.max(buffer.length * 2, position + num)];
            System.arraycopy(buffer, 0, newbuf, 0, count);
            buffer = newbuf;
        }

        System.arraycopy(bytes, offset, buffer, position, num);
        position = position + num;
        count = Math.max(count, position);
    }

    // Writes the low byte of value
    public final void write(int value) throws IOException {
        write(new byte[] {(byte) value}, 0, 1);
    }

    // Set position of the next write; a seek past the end leaves zero bytes in the gap
    public final void seek(int position) throws IOException {
        this.position = position;

        if (file != null) {
            file.seek(position);
        }
    }

    public final int getPosition() throws IOException {
        if (file != null) {
            return (int) file.getFilePointer();
        }
        return position;
    }

    // Write an integer in the order of the file; big endian unless set to little endian
    public final void writeInt(int value) throws IOException {
        if (littleEndian) {
            // For example, 0x12345678 gives bytes 78 56 34 12 (hex).
            write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
        } else {
            write(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
        }
    }

    // Write a short in the order of the file
    public final void writeShort(short value) throws IOException {
        if (littleEndian) {
            write(new byte[] {(byte) value, (byte) (value >> 8)});
        } else {
            write(new byte[] {(byte) (value >> 8), (byte) value});
        }
    }

    // Write an integer based in the byte order of the file
    public final void writeIntByteOrder(int value) throws IOException {
        writeInt(value);
    }

    // Write a short based on the order of the file
    public final void writeShortByteOrder(short value) throws IOException {
        writeShort(value);
    }

    public final void setLittleEndian() {
        littleEndian = true;
    }

    /**
     * Readies the writer for a little-endian file, as GrowableInputStream.seal() does for the
     * reader.
     */
    public final void prepare() {
        setLittleEndian();
    }

    // Nothing is pushed here: bytes flushed to a stream could no longer be patched by a seek
    public final void flush() throws IOException {
    }

    // Sends the held bytes to the stream, then closes the stream or file
    public final void close() throws IOException {
        if (file != null) {
            file.close();
        } else if (buffer != null) {
            stream.write(buffer, 0, count);
            stream.close();
            buffer = null;
        }
    }
}
