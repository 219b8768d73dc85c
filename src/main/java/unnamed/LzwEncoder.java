/*
 * Compresses one byte per pixel with LZW into a most-significant-bit-first stream of 9- to 12-bit
 * codes, with clear code 256, end code 257 and new codes from 258. encode walks the rows from
 * w_start and extends the current string while findEntry finds the (prefix, byte) pair. Otherwise
 * it writes the prefix through putNextCode. putNextCode ORs the bits into outBuf, keeping its byte
 * and bit position in the one-element outPtr and bitPtr arrays. getLength gives the count of valid
 * bytes in the returned buffer.
 */
package unnamed;

class LzwEncoder
{
 private byte[] outBuf;
 private int width;
 private int height;
 private int bytesOut;

 public LzwEncoder(int width, int height)
 {
  this.width = width;
  this.height = height;
  this.outBuf = new byte[Math.max(1, width*height/4)];
 }

 public final byte[] encode(byte[] inbuf, int w_start)
  throws Exception
 {
  byte[] bitPtr = new byte[1];
  int[] outPtr = new int[1];
  int data = 0;
  int index = 0;
  int nextCode = 258 /*TABLE_OFFSET*/, code = 0;
  int[] stringCode = new int[2];
  LzwHashNode[] hashTable = new LzwHashNode[4096 /*TABLE_SIZE*/];
 
  // A zero-filled buffer is needed because putNextCode only ORs bits into place.
  outBuf = new byte[outBuf.length];
  outPtr[0] = 0;
  bitPtr[0] = 0;
  putNextCode(256 /*CODE_CLEAR*/, nextCode, outPtr, bitPtr);
  
  for(int j=0;j<height;j++)
  {
   index = w_start + j*width;
   for(int i=0;i<width;i++)
   {
    if(i==0 && j==0)
     code = inbuf[index++]&0xFF;
    else
    {
     stringCode[0] = code;
     stringCode[1] = inbuf[index++]&0xFF;
     data = stringCode[1];
     int found = findEntry(hashTable, stringCode, nextCode);
     if(found == -1)
     {
      putNextCode(code, nextCode, outPtr, bitPtr);
      code = data;
      // At 4094 the table restarts: a clear code is written, at 12 bits since nextCode is past
      // 2048, and new codes begin again at 258.
      if(nextCode == 4094)
      {
       putNextCode(256, nextCode, outPtr, bitPtr);
       hashTable = null;
       hashTable = new LzwHashNode[4096 /*TABLE_SIZE*/];
       nextCode = 258 /*TABLE_OFFSET*/;
      }
      else
       nextCode++;
     }
     else
      code = found;
    }
   }
  }
  
  putNextCode(code, nextCode, outPtr, bitPtr);
  nextCode++;
  putNextCode(257 /*CODE_END*/, nextCode, outPtr, bitPtr);
  hashTable = null;
  
  if(bitPtr[0] != 0)
  {
   while(outPtr[0]>=outBuf.length)
    outBuf = PixelPacker.copyBytes(outBuf, 2*outBuf.length);
   outBuf[outPtr[0]] = (byte)(outBuf[outPtr[0]]&(255<<(7-bitPtr[0])));
   bytesOut = (outPtr[0] + 1);
  }
  else
   bytesOut = outPtr[0];
  
  return outBuf;
 }

 public final int getLength()
 {
  return bytesOut;
 }

 private final void putNextCode(int code, int nextCode, int[] outPtr, byte[] bitPtr)
 {
  int bitWidth = 9, shifter = 0, bitIndex=bitPtr[0]&0xFF, byteIndex=outPtr[0];
 
  if(nextCode >= 2048 /*TABLE_MASK3*/)
   bitWidth = 12;
  else if(nextCode >= 1024 /*TABLE_MASK2*/)
   bitWidth = 11;
  else if(nextCode >= 512 /*TABLE_MASK1*/)
   bitWidth = 10;

  // The shift puts the code's top bit at the first free bit of the current byte. For example,
  // width 9 at bitIndex 5 puts three bits in this byte and six in the next, and the new bitIndex
  // is 9-3 = 6.
  shifter = code<<(32-bitWidth-bitIndex);
  
  while(byteIndex >= outBuf.length)
   outBuf = PixelPacker.copyBytes(outBuf, 2*outBuf.length);
  outBuf[byteIndex] |= (byte)((shifter&0xFF000000)>>24);
  byteIndex++;
  
  while(byteIndex >= outBuf.length)
  outBuf = PixelPacker.copyBytes(outBuf, 2*outBuf.length);
  outBuf[byteIndex] |= (byte)((shifter&0x00FF0000)>>16);
  bitIndex = bitWidth - (8-bitIndex);

  // More than 8 spilled bits means the code reaches a third byte. For example, width 12 at
  // bitIndex 7 leaves 11, so the byte index moves by two and bitPtr becomes 3.
  if(bitIndex>8)
  {
   byteIndex++;
   while(byteIndex >= outBuf.length)
    outBuf = PixelPacker.copyBytes(outBuf, 2*outBuf.length);
   outBuf[byteIndex] |= (byte)((shifter&0x0000FF00)>>8);
  }
  else if(bitIndex==8)
   byteIndex++;
  outPtr[0] = byteIndex;
  bitPtr[0] = (byte)(bitIndex%8);
 }

 private final int findEntry(LzwHashNode[] ht, int[] sc, int nextCode)
 {
  // Example: prefix 65 and suffix 66 give 1040^66 = 1106, which is slot 1106.
  int hash = ((sc[0]<<4)^sc[1])&0xFFFF;
  hash %= 4096 /*TABLE_SIZE*/;

  LzwHashNode prev = null, tempChain = null;

  // A miss inserts the pair under nextCode and returns -1, so each lookup also builds the table.
  if(ht[hash] == null)
  {
   ht[hash] = new LzwHashNode();
   ht[hash].code = nextCode;
   ht[hash].prefix = sc[0];
   ht[hash].suffix = sc[1];
   ht[hash].next = null;
   return -1;
  }
  else
  {
   prev = tempChain = ht[hash];
   while(tempChain!=null && (tempChain.prefix != sc[0] || tempChain.suffix != sc[1]))
   {
    prev = tempChain;
    tempChain = tempChain.next;
   }
   if(tempChain == null)
   {
    prev.next = new LzwHashNode();
    prev.next.prefix = sc[0];
    prev.next.suffix = sc[1];
    prev.next.code = nextCode;
    prev.next.next = null;
    return -1;
   }
   else
    return tempChain.code;
  }
 }
}
