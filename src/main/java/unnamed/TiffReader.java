/*
 * Walks the chain of TIFF image file directories in a GrowableInputStream. readFirstIfdOffset
 * checks the header and returns the first directory offset, and readNextIfdOffset reads a
 * directory's link to the next. countImages and getIfdOffset follow those links, and
 * readCompression reads tag 259 from a single directory. Image indexes are 1-based, and a next
 * offset of 0 ends the chain. The header check seeks to 0, so callers need not position the stream
 * first, but these methods leave it moved.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public class TiffReader
{
    private static int defaultDpiX = 96;
    private static int defaultDpiY = 96;

    /**
     * The header is two byte-order bytes, "II" or "MM", then the 16-bit value 42, then the 32-bit
     * offset of the first directory. On either failure the stream is closed before DecodeException
     * is thrown.
     */
    public static final int readFirstIfdOffset(GrowableInputStream gistream)
    	throws DecodeException, IOException{
        byte MSB = 0;
        byte LSB = 0;
        if(gistream==null){
        	throw new DecodeException(-7036);
        }
        gistream.seek(0);
        MSB = (byte)gistream.read();
        LSB = (byte)gistream.read();
        if ((MSB == 'I' && LSB == 'I') ||
        	(MSB == 'M' && LSB == 'M')){

            if(MSB=='I' && LSB == 'I'){
                // seal() is called only for the II mark, and before any multi-byte read, so the
                // byte-order reads below come after it.
                gistream.seal();
            }
            final int MAGIC = gistream.readShortByteOrder();
            if (MAGIC == 42) {
                return gistream.readIntByteOrder();
            }
            gistream.close();
            throw new DecodeException(-8002);
        }else{
            gistream.close();
        	throw new DecodeException(-8001);
        }
    }

    /**
     * Expects the stream at the start of a directory, reads its next-directory link, and restores
     * the position so the caller can still parse the directory.
     */
    static final int readNextIfdOffset(GrowableInputStream ras)
    	throws IOException, DecodeException{
        if(ras==null){
        	throw new DecodeException(-7036);
        }
        int currentPos = ras.getPosition();
        int i=0;
        int numEntries = 0;
        int	nextOffset = 0;
        // A directory is a 2-byte entry count, 12 bytes per entry, then the 4-byte link. For
        // example, 10 entries at offset 8 put the link at 8 + 2 + 120 = 130.
        ras.seek(currentPos + 2 + ras.readShortByteOrder()*12);
        nextOffset = ras.readIntByteOrder();
        ras.seek(currentPos);
        return nextOffset;
    }

    /**
     * The index check calls countImages, which walks the whole chain once; the loop then walks it
     * again from the header. Index 1 returns the first offset without following any link. An
     * out-of-range index closes the stream before throwing.
     */
    public static final int getIfdOffset(GrowableInputStream ras, int imageIndex)
    	throws IOException, DecodeException{
    	int i = 0;
    	int imageCount = 0;
        int currentIfdOffset = 0;
        if(ras==null){
        	throw new DecodeException(-7055);
        }
        imageCount = countImages(ras);
        if(imageIndex<=0 || imageIndex>imageCount){
        	ras.close();
    	    throw new DecodeException(-7081);
        }
        currentIfdOffset = TiffReader.readFirstIfdOffset(ras);
        while(currentIfdOffset!=0){
            i++;
        	if(i>=imageIndex){
                return currentIfdOffset;
        	}else{
        		ras.seek(currentIfdOffset);
        		currentIfdOffset = readNextIfdOffset(ras);
        	}
        }
        if(i<imageIndex){
            return 0;
        }
        return 0;
    }

    public static final int countImages(GrowableInputStream gistream)
    	throws IOException, DecodeException{
        int imageCount = 0;
        int currentIfdOffset = 0;
        currentIfdOffset = readFirstIfdOffset(gistream);
        while( currentIfdOffset!=0 ){
            imageCount++;
            gistream.seek(currentIfdOffset);
            currentIfdOffset = readNextIfdOffset(gistream);
            // The walk also stops when a link points at or beyond the end of the buffered data;
            // the directory that held that link has already been counted.
            if( currentIfdOffset  >= (gistream.getFileOffset() + (int) gistream.getCapacity()) )break;
        }
        return imageCount;
    }

    /**
     * Returns the tag 259 value of the chosen image, 1 (no compression) when the tag is absent, or 0
     * when reading the directory fails. Unlike getIfdOffset, an out-of-range index leaves the stream open.
     */
    public static final int readCompression(GrowableInputStream gistream, int imageIndex)
    	throws IOException, DecodeException{
        int imageCount = 0;
        int compression = 0;
        if(gistream==null){
        	throw new DecodeException(-7055);
        }
        imageCount = countImages(gistream);
        if(imageIndex<=0 || imageIndex>imageCount){
    	    throw new DecodeException(-7081);
        }
        try{
            int currentIFDoffset = TiffReader.readFirstIfdOffset(gistream);
            gistream.seek(getIfdOffset(gistream, imageIndex));
            TiffField field = null;
            TiffDirectory ifd = null;
            ifd = new TiffDirectory(gistream);
            ifd.getEntryCount();
            compression = 1;
            // Entries are scanned in order, so if tag 259 appears twice the last one wins; its
            // valueOffset is taken directly as the value.
            for (Enumeration e = ifd.getEntries().elements(); e.hasMoreElements();){
                field = (TiffField)e.nextElement();
                switch (field.tag){
                    case 259: // compression tag
                        compression = field.valueOffset;
                    break;
                }
            }
        }catch(Exception e){}
        return compression;
    }
}
