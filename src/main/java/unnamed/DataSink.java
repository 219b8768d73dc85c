/*
 * Wraps a StreamWriter around either a file opened for reading and writing or a caller's
 * OutputStream, and exposes it through getOut.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class DataSink {

    // Write data to a file or other stream
    private StreamWriter out;
    
    public DataSink(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        out = new StreamWriter(file);
        // Only the path constructor records a name on the writer.
        out.name = path;
    }
    
    public DataSink(OutputStream stream) throws IOException {
        out = new StreamWriter(stream);
    }
    
    public final StreamWriter getOut() {
        return out;
    }

    /**
     * Only drops the reference to the writer.
     */
    protected final void finalize() {
        out = null;
    }

}
