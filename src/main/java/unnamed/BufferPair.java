/*
 * Holds two scratch byte arrays, each Jbig2Image.maxBufferSize long.
 */
package unnamed;

public class BufferPair {

    byte[] leftBuffer = new byte[Jbig2Image.maxBufferSize];
    byte[] rightBuffer = new byte[Jbig2Image.maxBufferSize];

}
