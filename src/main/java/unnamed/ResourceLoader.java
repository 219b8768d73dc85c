/*
 * Fills a GrowableInputStream from either a local file or a URL. A path is opened at construction
 * as a RandomAccessFile-backed stream whose whole length is available at once, so load returns
 * without reading. A URL is opened at construction. load, called directly or through run on
 * another thread, then copies it chunk by chunk into the growable buffer, waking a waiting reader
 * after each chunk and marking end of input when done. Readers get the stream from getBuffer and
 * may read while loading continues. abort ends the loop early.
 */
package unnamed;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import netscape.security.PrivilegeManager;

public class ResourceLoader implements Runnable {

    private GrowableInputStream buffer;
    private InputStream input;
    private int chunkSize;
    private int contentLength;
    private URL url;
    private String path;
    private boolean fromFile;
    /**
     * Volatile because abort is called from another thread while load polls it.
     */
    private volatile boolean aborted;
    private boolean finished;
    
    public ResourceLoader(String path) throws FileNotFoundException, IOException {
        // Load a document file from a path on this system
        RandomAccessFile file = new RandomAccessFile(path, "r");
        buffer = new GrowableInputStream(file);
        buffer.setName(path);
        this.path = path;
        fromFile = true;
    }
    
    public ResourceLoader(URL url, int chunkSize) throws IOException {
        try {
            // Ask the browser's security manager for extra privileges
            if (System.getProperty("java.vendor").indexOf("Microsoft") != -1) {
                try {
                    PolicyEngine.assertPermission(PermissionID.SYSTEM);
                    PolicyEngine.assertPermission(PermissionID.NETIO);
                } catch (Throwable err) {
                }
            } else if (System.getProperty("java.vendor").indexOf("Netscape") != -1 ||
                System.getProperty("java.vendor").indexOf("Sun") != -1) {
                try {
                    PrivilegeManager.enablePrivilege("UniversalExecAccess");
                    PrivilegeManager.enablePrivilege("UniversalFileAccess");
                    PrivilegeManager.enablePrivilege("UniversalConnect");
                    PrivilegeManager.enablePrivilege("UniversalPropertyRead");
                } catch (Throwable err) {
                }
            }
        } catch (Exception e) {
        }

        fromFile = false;
        this.url = url;
        URLConnection connection = url.openConnection();
        input = connection.getInputStream();
        // Returns -1 when the length is unknown. In that case the buffer starts at 2500 bytes and
        // grows with each write.
        contentLength = connection.getContentLength();
        if (contentLength > 0) {
            buffer = new GrowableInputStream(contentLength);
        } else {
            buffer = new GrowableInputStream();
        }
        // A chunk size of zero or less falls back to 2500 bytes.
        if (chunkSize > 0) {
            this.chunkSize = chunkSize;
        } else {
            this.chunkSize = 2500;
        }
    }

    protected final void finalize() {
        buffer = null;
        input = null;
        url = null;
    }
    
    public final GrowableInputStream getBuffer() {
        return buffer;
    }
    
    public final void run() {
        load();
    }
    
    public final void load() {
        if (fromFile) {
            return;
        }
        
        int totalLength = 0;
        // One array is reused for every chunk, since write copies its contents into the buffer.
        byte[] bytes = new byte[chunkSize];
        int thisRead = 0;
        aborted = false;
        
        try {
            // Read a chunk of bytes and add them to the buffer
            while ((thisRead = input.read(bytes, 0, chunkSize)) != -1 && !aborted) {
                buffer.write(bytes, 0, thisRead);                
                totalLength += thisRead;
                // A null argument wakes a reader without marking failure.
                buffer.signal(null);
            }
            
            // If connection aborted before finished reading, report it
            if (!aborted && contentLength > 0 && totalLength < contentLength) {
                throw new InterruptedIOException();
            }
            
            // If no bytes were read, there was most likely a problem, so signal the error
            if (totalLength == 0) {
                String msg = new String("Error Occured In Reading File");
                buffer.signal(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            buffer.signal(e);
        } finally {
            try {
                // End of input is set on every exit path, so waitForEof stops polling and reads
                // past the loaded bytes throw instead of waiting.
                buffer.setEof();
                if (input != null) {
                    input.close();
                }
            } catch (Throwable e) {
            }
            
            input = null;
            bytes = null;
            
            // Mark this resourceloader as finished
            finished = true;
        }
    }
    
    /**
     * Only sets the flag, so the loop exits after its current blocking read returns.
     */
    public final void abort() {
        // Set the flag so the reading loop can exit gracefully
        aborted = true;
    }

    public final URL getUrl() {
        return url;
    }
    
    public final String getPath() {
        return path;
    }

}
