/*
 * Decodes a run-length coded byte stream into fixed-width rows and hands them to an observer in
 * blocks. decodeRows reads a header byte: 0..127 copies that many plus one literal bytes, -1..-127
 * repeats the following byte 1 minus the header times, and -128 is only logged. Finished rows are
 * copied into blockBuffer, and rowsWritten, which persists across calls, picks each row's slot and
 * decides when the observer registered in the constructor is notified. With compression 2, every
 * byte read, headers included, first goes through BitExpandTables.reverseBits.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

final class RowDecoder extends Observable {
    private int compression;
    private int depth;
    private int rowBytes;
    private int totalRows;
    /**
     * Counts every row finished since construction; it is never reset, so slot positions and block
     * boundaries carry over between decodeRows calls.
     */
    private int rowsWritten;
    private int rowsPerBlock;
    private byte rowBuffer[];
    /**
     * Holds rowsPerBlock rows. The same array is passed to the observer every time, so later rows
     * overwrite what an earlier notification delivered.
     */
    private byte blockBuffer[];

    public RowDecoder(Observer observer, int depth, int rowsPerBlock,
    		int rowBytes, int totalRows, int compression){
        this.depth = depth;
    	this.compression = compression;
        this.rowsPerBlock = rowsPerBlock;
        this.rowBytes = rowBytes;
        this.totalRows = totalRows;
        rowBuffer = new byte[this.rowBytes];
        blockBuffer = new byte[this.rowBytes * this.rowsPerBlock];
        addObserver(observer);
    }

    /**
     * Returns the number of bytes placed into completed rows. decodedBytes counts header and data
     * bytes until it reaches bytesLeft. rowIndex is local, so a row still partly built when the
     * call returns is dropped.
     */
    final int decodeRows(GrowableInputStream gistream, int bytesLeft)
        throws Exception
    {
        int i = 0;
        int rowIndex = 0;
        int count = 0;
        int decodedBytes = 0;
        try {
            while (decodedBytes < bytesLeft) {
            	int unit;
            	int value;
            	// compression 2 maps every read byte through the lookup table
            	if(this.compression==2){
            		value = BitExpandTables.reverseBits[gistream.read()&0xff] & 0xff;
            	} else {
            		value = gistream.read();
            	}
                // The cast makes the header signed, so a read of 0xFD becomes -3 and takes the
                // repeat branch.
                unit = (byte) (value & 0xff);
                decodedBytes++;
                if (unit >= 0 && unit <= 127) {
                    // A literal run that would cross the row end stops the call, with its header
                    // byte already consumed.
                    if (unit + 1 > rowBytes - rowIndex) {
                        return count;
                    }
                    i = 0;
                    for (i = 0; i <= unit; i++) {
                    	if(this.compression==2){
                    		value = BitExpandTables.reverseBits[gistream.read()&0xff] & 0xff;
                    	} else {
                    		value = gistream.read();
                    	}
                	    rowBuffer[rowIndex++] = (byte) (value & 0xff);
                    }
                    decodedBytes += (unit + 1);
                    if (rowIndex == rowBytes) {
                        // Slot example: rowBytes 100, rowsPerBlock 8, rowsWritten 9 gives slot 1,
                        // offset 100.
                        System.arraycopy(rowBuffer, 0, blockBuffer, (rowsWritten % rowsPerBlock) * rowBytes, rowBytes);
                        rowsWritten++;
                        // && binds tighter than ||. With rowsPerBlock 8 and totalRows 20,
                        // notification follows rows 8, 16 and 20; the last block fills only its
                        // first 4 slots.
                        if ((rowsWritten % rowsPerBlock) == 0 && (rowsWritten != 0) || rowsWritten == totalRows) {
                            byte ba[] = blockBuffer;
                            setChanged();
                            notifyObservers(ba);
                            clearChanged();
                        }
                        count += rowIndex;
                        rowIndex = 0;
                    }
                } else if (unit == -128) {
                    System.out.println(" Received = " + unit);
                } else if (unit >= -127 && unit <= -1) {
                    // Header -3 repeats the next byte 4 times; header -127 repeats it 128 times.
                    int repeat = -unit + 1;
                    if (repeat > rowBytes - rowIndex) {
                        return count;
                    }
                	if(this.compression==2){
                		value = BitExpandTables.reverseBits[gistream.read()&0xff] & 0xff;
                	} else {
                		value = gistream.read();
                	}
                    byte color = (byte) (value & 0xff);
                    decodedBytes++;
                    int j = 0;
                    for (j = 0; j < repeat; j++)
                        rowBuffer[rowIndex++] = color;
                    if (rowIndex == rowBytes) {
                        System.arraycopy(rowBuffer, 0, blockBuffer, (rowsWritten % rowsPerBlock) * rowBytes, rowBytes);
                        rowsWritten++;
                        if ((rowsWritten % rowsPerBlock) == 0 && (rowsWritten != 0) || rowsWritten == totalRows) {
                            byte ba[] = blockBuffer;
                            setChanged();
                            notifyObservers(ba);
                            clearChanged();
                        }
                        count += rowIndex;
                        rowIndex = 0;
                    }
                }
            }
            return count;
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            return count;
        }
    }
}
