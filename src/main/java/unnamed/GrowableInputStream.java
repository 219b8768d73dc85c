package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Input stream over bytes that either sit in a backing RandomAccessFile or arrive from a loader
 * thread through write(). Reads from memory block until enough bytes are counted, and throw once
 * eof or failure is set.
 */
public class GrowableInputStream extends InputStream {

    // Set while a reader is waiting for more data
    private boolean waiting = false;

    // Set once no more data will arrive
    private boolean eof = false;

    // Store bytes of information
    private byte[] buffer;
    
    // Set when loading failed
    private boolean failed = false;
    // Backing file, if reading from disk
    private RandomAccessFile file;
    private long fileOffset;
    private String name = "";
    
    // Number of bytes available so far
    private volatile int count;
    /**
     * When set, the ByteOrder readers use little endian.
     */
    private boolean sealed;
    private int position;
    private int markPos;
    private int markLimit;
    
    public GrowableInputStream() {
        this(2500);
    }
    
    /**
     * A size of zero is allowed; the first write grows the array.
     */
    public GrowableInputStream(int size) throws IllegalArgumentException {
        super();
        if (size >= 0) {
            buffer = new byte[size];
            sealed = false;
        } else {
            throw(new IllegalArgumentException("Negative initial size: " + size));
        }
    }
    
    /**
     * The count is the file length cast to int, and eof is set at once since nothing else arrives.
     * No byte array is allocated.
     */
    public GrowableInputStream(RandomAccessFile file) throws IOException {
        sealed = false;
        this.file = file;
        count = (int) file.length();
        setEof();
    }
    
    protected final void finalize() {
        buffer = null;
        file = null;
    }
        
    // synchronize to ensure mutual exclusion among writers
    public final synchronized void write(byte[] newBytes, int offset, int num) {

        // Writes are ignored when a file backs the stream.
        if (file != null) {
            return;
        }

        // The offset + num < 0 test catches int overflow of the sum.
        if (offset < 0 || offset > newBytes.length || num < 0 || offset + num > newBytes.length || offset + num < 0) {
            throw(new IndexOutOfBoundsException());
        } else if (num == 0) {
            return;
        }
        
        int newcount = count + num;
        if (newcount > buffer.length) {
            // Grows to exactly newcount. For example, length 2500, count 2400 and num 2500 give a
            // new array of 4900, and the whole contents are copied.
            byte[] newbuf = new byte[Math.max(buffer.length, newcount)];
            System.arraycopy(buffer, 0, newbuf, 0, count);
            buffer = newbuf;
        }
        
        System.arraycopy(newBytes, offset, buffer, count, num);
        count = newcount;
    }

    // Allows skipping bytes of input_length not already loaded
    public final long skip(long numberToSkip) throws IOException {
        if (file != null) {
            int skipped = file.skipBytes((int) numberToSkip);
            position = position + skipped;
            return skipped;
        }

        // At eof, skipping past count throws and leaves the position unchanged.
        if (eof) {
            if (position + numberToSkip > count) {
                throw new IOException();
            } else {
                position = position + (int) numberToSkip;
            }
        } else {
            // If the file is still loading, go ahead and skip the extra bytes
            // Read function handles waiting for input, if necessary
            position = position + (int) numberToSkip;
        }
        return numberToSkip;
    }

    // Return to the marked position
    public final void reset() throws IOException {
        // The mark limit is stored but not consulted here.
        position = markPos;

        if (file != null) {
            // The file pointer is the stream position plus fileOffset.
            file.seek(position + fileOffset);
        }
    }
    
    public final int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }
    
    // Same as normal read, except now working in a concurrent world
    public final int read(byte[] bytes, int offset, int num) throws IOException {
        if (file != null) {
            // readFully blocks until num bytes are read or throws at end of file.
            file.readFully(bytes, offset, num);
            position = position + num;
            return num;
        } else {
            ensureAvailable(num);

            if (failed) {
                throw(new IOException("Read Failed"));
            }

            // Copy the available bytes from the array to the array given
            System.arraycopy(buffer, position, bytes, offset, num);
            position = position + num;
            return num;
        }
    }
    
    public final int read() throws IOException {
        if (file != null) {
            int temp = file.read();
            position++;
            return temp;
        } else {
            // Wait until there is a byte available
            ensureAvailable(1);

            byte thisByte;
            if (failed) {
                throw(new IOException("Read Failed"));
            } else {
                // Get byte and try to return as an int, may flip negative
                thisByte = buffer[position++];
            }

            // The mask maps signed bytes to 0..255; for example, byte -1 becomes 255.
            return (thisByte & 0xff);
        }
    }
    
    public final boolean markSupported() {
        return true;
    }
    
    // Remember the current position for a later reset

    public final void mark(int readLimit){
        markPos = position;
        markLimit = readLimit;
    }
    
    // Set the end of the input file
    public final void setEof() {
        eof = true;
    }           
    
    public final void close() throws IOException {
        buffer = null;
        if (file != null) {
            file.close();
        }
    }
    
    // Number of bytes available to read

    public final int available() throws IOException {
        return count;
    }
    
    public final void seal() { sealed = true; }
    
    public final boolean isSealed() { return sealed; }
        
    // get the size of the file when done loading
    public final int getCapacity() {
        // For memory, this is the array length, which can exceed count when the array was
        // presized.
        if (file != null) {
            return count;
        }
        return buffer.length;
    }       

    
    // Set position of the current reader

    public final void seek(int position) {

        // No bounds check; later reads wait or throw if the position is past count.
        this.position = position;

        if (file != null) {
            try {
                file.seek(this.position + fileOffset);
            } catch (Exception e) {
            }
        }
    }

    public final int getPosition() throws IOException {
        return position;
    }
    
    // Read a integer assuming big endian
    public final int readInt() throws IOException {
        int result = 0;
        if (file != null) {
            result = file.readInt();
        } else {
            ensureAvailable(4);
            // For example, bytes 12 34 56 78 (hex) give 0x12345678.
            result = ((buffer[position] & 0xff) << 24) | ((buffer[position + 1] & 0xff) << 16) | ((buffer[position + 2] & 0xff) << 8) | (buffer[position + 3] & 0xff);
        }
        
        position = position + 4;
        return result;
    }
    
    // Read an integer assuming little endian
    public final int readLittleEndianInt() throws IOException {
        int result;
        if (file != null) {
            // Reads the low byte first, so bytes 78 56 34 12 give 0x12345678.
            result = (file.read() & 0xff) | ((file.read() & 0xff) << 8) | ((file.read() & 0xff) << 16) | ((file.read() & 0xff) << 24);
        } else {
            ensureAvailable(4);
            result = ((buffer[position + 3] & 0xff) << 24) | ((buffer[position + 2] & 0xff) << 16) | ((buffer[position + 1] & 0xff) << 8) | (buffer[position] & 0xff);
        }
        
        position = position + 4;
        return result;
    }
    
    // Read an integer based in the byte order of the file
    public final int readIntByteOrder() throws IOException {
        if (sealed) {
            return readLittleEndianInt();
        } else {
            return readInt();
        }
    }
    
    // Read a short based on the order of the file
    public final short readShortByteOrder() throws IOException {
        if (sealed) {
            return readShortLittleEndian();
        } else {
            return readShortBigEndian();
        }
    }
    
    // Read a short assuming little endian
    public final short readShortLittleEndian() throws IOException {
        short result;
        if (file != null) {
            short temp = file.readShort();
            // Swaps the two bytes of the big-endian value; 0x1234 becomes 0x3412.
            result = (short) (((((temp & 0xff) << 8)) | ((temp & 0xff00) >> 8)) & 0xffff);
        } else {
            ensureAvailable(2);
            result = (short) ((buffer[position] & 0xff) | ((buffer[position + 1] & 0xff) << 8));
        }
        
        position = position + 2;
        return result;
    }
    
    // Read a short assuming big endian
    public final short readShortBigEndian() throws IOException {
        short result;
        if (file != null) {
            result = file.readShort();
        } else {
            ensureAvailable(2);
            result = (short) ((buffer[position + 1] & 0xff) | (((buffer[position] & 0xff) << 8)));
        }
        position = position + 2;
        return result;
    }

    /**
     * The condition is rechecked after every wakeup. Eof or failure ends the wait with an
     * exception. A wait without a timeout depends on a later signal() to wake it.
     */
    private final void ensureAvailable(int numberToEnsure) throws IOException {
        // Wait for enough bytes to be available in the buffer
        while (position + numberToEnsure > count) {
            // If at the end of the file, stop waiting
            if (eof && position + numberToEnsure > count) {
                throw(new IOException("Read Failed"));
            } else if (failed) {
                throw(new IOException("Read Failed"));
            } else {
                // Tell any other thread that we are waiting and wait for notification of more input
                waiting = true;
                try {
                    synchronized (this) {
                        if (position + numberToEnsure > count && !eof && !failed) {
                            wait();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
    
    // Used to tell the waiting threads that some data is ready
    final void signal(Object name) {
        // Set any signaling bits if necessary
        if (name != null) {
            // Any non-null argument marks failure and eof together.
            failed = true;
            eof = true;
        }
            
        // Tell sleeping threads that there is more data available
        synchronized (this) {
            waiting = false;
            // notify wakes only one waiting thread.
            notify();
        }
    }
    
    // Read the entire file into a byte array
    public final byte[] toByteArray() {
        if (file != null) {
            try {
                byte[] bytes = new byte[(int) file.length()];
                file.seek(0);
                file.readFully(bytes);
                return bytes;
            } catch (Exception e) {
            }
            
            return null;
        }

        waitForEof();
        // The internal array itself when it holds exactly count bytes, else a copy of them.
        return buffer.length == count ? buffer : Arrays.copyOf(buffer, count);
    }

    public final void waitForEof() {
        try {
            while (!eof) {
                try {
                    synchronized (this) {
                        wait(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
        }
    }

    public final long getFileOffset() {
        return fileOffset;
    }
    
    public final void setName(String name) {
        this.name = name;
    }
    
}
