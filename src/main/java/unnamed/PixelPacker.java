package unnamed;

import java.awt.image.DirectColorModel;

//Methods to decode and 'image' packed pixel values into RGB triplets.

public class PixelPacker 
{

    /**
     * Reads R,G,B byte triples into opaque 0xAARRGGBB ints. Bytes 0x12,0x34,0x56 give 0xFF123456.
     * Masking with 0xff stops sign extension of bytes above 127.
     */
    public static final void rgbToArgb(byte[] in, int iStart, int[] out, int oStart, int count)
	throws Exception 
    {
	int red, green, blue;

	//boundary checking
	if (iStart + (count * 3) > in.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}
	if (oStart + count > out.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}

	for (int i=0; i < count; i++) {
	    red = (in[iStart++] & 0xff);
	    green = (in[iStart++] & 0xff);
	    blue = (in[iStart++] & 0xff);
	    out[oStart++] = blue | (green << 8) | (red << 16) | (255 << 24);
	}
    }

    // ARGB to RGB formatting
    public static final void argbToRgb(int[] in, int iStart, byte[] out, int oStart, int count)
	throws Exception
    {
	int alpha, red, green, blue, ip;

	if (iStart + count > in.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}
	if (oStart + (count * 3) > out.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}

	for (int i = alpha = blue = red = green = 0, j = oStart, k = iStart; i < count; i++, k++) 
	{
	    ip = in[k];
	    red = (byte)((ip & 0x00ff0000) >> 16);
	    out[j++] = (byte)red;
	    green = (byte)((ip & 0x0000ff00) >> 8);
	    out[j++] = (byte)green;	
	    blue = (byte)(ip & 0xff);
	    out[j++] = (byte)blue;
	}
    }

    // ARGB to BGR formatting
    public static final void argbToBgr(int[] in, int iStart, byte[] out, int oStart, int count)
	throws Exception 
    {
	int alpha, red, green, blue, ip;

	if (iStart + count > in.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}
	if (oStart + (count * 3) > out.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}

	for (int i=alpha=blue=red=green=0,j=oStart,k=iStart; i < count; i++, k++) 
	{
	    ip = in[k];
	    blue = (byte)(ip & 0xff);
	    out[j++] = (byte)blue;
	    green = (byte)((ip & 0xff00) >> 8);
	    out[j++] = (byte)green;	
	    red = (byte)((ip & 0xff0000) >> 16);
	    out[j++] = (byte)red;
	}	
    }

    // BGR to ARGB formatting
    public static final void bgrToArgb(byte[] in, int iStart, int[] out, int oStart, int count)
	throws Exception 
    {
	int red, green, blue;

	//boundary checking
	if (iStart + (count * 3) > in.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}
	if (oStart + count > out.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}

	for (int i=0; i < count; i++) 
	{
	    blue = (in[iStart++] & 0xff);
	    green = (in[iStart++] & 0xff);
	    red = (in[iStart++] & 0xff);
	    out[oStart++] = blue | (green << 8) | (red << 16) | (255 << 24);
	}
    }

    //Expands each input byte into 8 output bytes using a lookup table.
    public final static void unpackBilevel(
					   byte[] in, int iStart, int bytes, 
					   byte[] out, int oStart) throws Exception
    {
	int i = 0;
	int b = 0;

	if (oStart + (bytes << 3) > out.length)
	{
	    throw new ArrayIndexOutOfBoundsException(bytes);
	}

	while (b < bytes) 
	{
	    // Masking keeps the table index non-negative for bytes above 127. Each table entry is 8
	    // bytes, one per bit.
	    int index = 0xff & (int)in[iStart++];
	    // Output is 8 bytes per input byte, hence the bytes << 3 bound.
	    System.arraycopy(BitExpandTables.oneBitExpansion, index << 3, out, oStart, 8);
	    oStart += 8;
	    b++;
	}
    }

    //Expands each input byte into 2 output bytes using a lookup table.
    public final static void unpack2Bit(
					byte[] in, int iStart, int bytes, 
					byte[] out, int oStart) throws Exception
    {

	int i = 0;
	int b = 0;

	if (oStart + (bytes << 1) > out.length)
	{
	    throw new ArrayIndexOutOfBoundsException(bytes);
	}

	while (b < bytes) 
	{
	    int index = (0xff) & ((int) in[iStart++]);
	    System.arraycopy(BitExpandTables.fourBitExpansion, index << 1, out, oStart, 2);
	    oStart += 2;
	    b++;
	}
    }

    //Packs pairs of 4-bit values into single bytes.
    public final static void unpack4Bit(
					byte[] data, int src_offset, int bytes, 
					byte[] output, int dst_offset) throws Exception
    {	
	int i = 0;
	int b = 0;
	int v;

	// Needs (bytes + 1) / 2 output bytes; 5 values need 3.
	if (dst_offset+((bytes+1)>>1)>output.length) throw new ArrayIndexOutOfBoundsException(bytes);

	while (i < bytes>>1) 
	{
	    v = data[src_offset++]<<4;
	    output[dst_offset++] = (byte)((v | (data[src_offset++]&0x0f))&0xff);
	    i++;
	}
	if ( (bytes&1) != 0) output[dst_offset] = (byte)((data[src_offset++]<<4)&0xf0);
    }

    //Packs groups of 8 one-bit values into single bytes.
    public final static void unpackBits(
					byte[] in, int iStart, int bytes, 
					byte[] out, int oStart) throws Exception
    {
	int i = 0;
	int b = 0;
	int v = 0;
	int remains = 0;

	if (oStart + ((bytes + 7) >> 3) > out.length)
	{
	    throw new ArrayIndexOutOfBoundsException(bytes);
	}

	//first loop over integer number of bytes
	while (i < bytes >> 3) 
	{
	    v = 0;
	    int shift = 7;
	    while (shift > 0) 
	    {
		v |= in[iStart++] << shift;
		shift--; 
	    }
	    out[oStart++] = (byte)((v |in [iStart++])&0xff);
	    i++;
	}
	//then pickup last few bits if necessary
	remains = bytes & 7;
	if (remains != 0) 
	{
	    v = 0;
	    int shift = 7;
	    while (shift > 7-remains) 
	    {
		v |= in[iStart++] << shift;
		shift--;
	    }
	    out[oStart] = (byte)(v & 0xff);
	}
    }

    //Method to blank a memory buffer.
    public final static void fillWhite(byte[] ba)
    {
	for (int i=0; i<ba.length; i++)
	{
	    ba[i] = (byte) 0xff;
	}
    }

    //Utility to retrieve a subset of byte array from an incoming one.
    public final static byte[] copyBytes(byte[] source, int count)
    {
	byte[] dest = new byte[count];

	if (count >= source.length) //boundary checking.
	{
	    System.arraycopy(source, 0, dest, 0, source.length);
	}
	else //get as much as we can.
	{
	    System.arraycopy(source, 0, dest, 0, count);
	}
	source = null;
	return dest;
    }

    //Utility to retrieve a subset of integer array from an incoming one.
    public final static int[] copyInts(int[] source, int count)
    {
	int[] dest = new int[count];
	
	if (count >= source.length) //boundary checking.
	{
	    System.arraycopy(source, 0, dest, 0, source.length);
	}
	else //get as much as we can.
	{
	    System.arraycopy(source, 0, dest, 0, count);
	}
	source = null;
	return dest;
    }

    //method to expand pixels encoded as 16-bit RGB565 into 8-bit RGB triplets.
    public final static void rgb565ToRgb(int[] in, int iStart, byte[] out, int oStart, int count, DirectColorModel cm)
	throws Exception 
    {
	int ip,red,green, blue;

	//boundary checking.
	if (iStart + count > in.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}	
	if (oStart + (count * 3) > out.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}

	for (int i=blue=green=red=0,j=oStart,k=iStart; i < count; i++, k++) {
	    ip = in[k];
	    int rmask = cm.getRedMask();
	    int gmask = cm.getGreenMask();
	    int bmask = cm.getBlueMask();
	    blue = (byte)((int)((float)(ip & bmask)*AnnotationConfig.fiveBitScale));
	    out[j++] = (byte)blue;
	    green = (byte)((int)(((float)((ip & gmask) >> 5))*AnnotationConfig.sixBitScale));
	    out[j++] = (byte)green;
	    red = (byte)((int)(((float)((ip & rmask) >> 11))*AnnotationConfig.fiveBitScale));
	    out[j++] = (byte)red;
	}
    }

    //method to expand pixels encoded as 15-bit RGB555 into 8-bit RGB triplets.
    public final static void rgb555ToRgb(int[] in, int iStart, byte[] out, int oStart, int count, DirectColorModel cm) 
	throws Exception 
    {
	int ip,red,green, blue;

	//boundary checking.
	if (iStart + count > in.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}	
	if (oStart + (count * 3) > out.length)
	{
	    throw new ArrayIndexOutOfBoundsException(count);
	}

	for (int i=blue=green=red=0,j=oStart,k=iStart; i < count; i++, k++) 
	{
	    ip = in[k];
	    int rmask = cm.getRedMask();
	    int gmask = cm.getGreenMask();
	    int bmask = cm.getBlueMask();
	    blue = (byte)((int)((ip & bmask)*AnnotationConfig.fiveBitScale));
	    out[j++] = (byte)blue;
	    green = (byte)((int)(((ip & gmask) >> 5)*AnnotationConfig.fiveBitScale));
	    out[j++] = (byte)green;
	    red = (byte)((int)(((ip & rmask) >> 10)*AnnotationConfig.fiveBitScale));
	    out[j++] = (byte)red;
	}
    }
}
