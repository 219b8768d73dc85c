/*
 * Compresses each row on its own with PackBits. A run of three or more equal bytes becomes a count
 * byte 1-n plus the value. Other bytes gather in literalBuf and go out as a count byte n-1
 * followed by those bytes. encode collects each run in runBuf and decides where it goes, and
 * writeRecord appends records to encoded, growing it as needed.
 */
package unnamed;

class PackBitsEncoder
{
 private byte[] encoded;
 private byte[] literalBuf;
 private byte[] runBuf;
 private int rowWidth;
 private int rowCount;
 private int outLength;

 public PackBitsEncoder(int rowWidth, int rowCount)
 {
  this.rowWidth = rowWidth;
  this.rowCount = rowCount;
  this.encoded = new byte[Math.max(1, rowWidth*rowCount/4)];
  this.literalBuf = new byte[rowWidth];
  this.runBuf = new byte[rowWidth];
 }

 /**
  * Encodes a byte array using the PackBits algorithm
  */
 public final byte[] encode(byte[] data, int dataStart)
 {
  int inRowd = 0, i = 0, j = 0, k = 0, n = 0,
   runLength = 0, rowBytesRun = 0, rowBytesLit = 0;
  byte runVal = (byte)0;

  for(i=0;i<rowCount;i++)
  {
   runLength = 0;
   inRowd = 0;
   rowBytesRun = 0;
   rowBytesLit = 0;

   runVal = data[dataStart];
   while(inRowd<rowWidth)
   {
    runBuf[rowBytesRun] = data[dataStart+inRowd];
    runVal = data[dataStart+inRowd];
    rowBytesRun++;
    inRowd++;

    while(inRowd<rowWidth && data[dataStart+inRowd]==runVal)
    {
     runBuf[rowBytesRun] = data[dataStart+inRowd];
     rowBytesRun++;
     inRowd++;
     // A run that reaches three bytes will become a run record, so the pending literals must be
     // written first, in chunks of at most 128, to keep the bytes in order.
     if(rowBytesRun==3 && rowBytesLit!=0)
     {
      runLength = rowBytesLit/128;
      for(j=0;j<runLength;j++)
      {
       writeRecord(127, runVal, literalBuf, 128*j);
      }
      n = rowBytesLit - 128*runLength;
      if(n!=0)
       writeRecord(n-1, runVal, literalBuf, 128*runLength);
      rowBytesLit = 0;
     }
    }
    // One or two equal bytes cost more as a run record than as literals, so they join literalBuf.
    if(rowBytesRun<3)
    {
     System.arraycopy(runBuf, 0, literalBuf, rowBytesLit, rowBytesRun);
     rowBytesLit += rowBytesRun;

     if(inRowd==rowWidth)
     {
      // Example: 300 literals give two count-127 records of 128 bytes each, then one count-43
      // record of 44 bytes.
      runLength = rowBytesLit/128;

      for(j=0;j<runLength;j++)
      {
       writeRecord(127, runVal, literalBuf, 128*j);
      }
      n = rowBytesLit - 128*runLength;
      if(n!=0)
       writeRecord(n-1, runVal, literalBuf, 128*runLength);
      rowBytesLit = 0;
      rowBytesRun = 0;
     }
     rowBytesRun = 0;
    }
    else
    {
     // Long runs split into 128-byte records with count -127. For example, a run of 131 gives one
     // such record and leaves n = 3.
     runLength = rowBytesRun/128;
     for(j=0;j<runLength;j++)
     {
      writeRecord(-127, runVal, runBuf, 0);
     }
     n = rowBytesRun - 128*runLength;
     if(n < 3 && n > 0)
     {
      System.arraycopy(runBuf, 0, literalBuf, rowBytesLit, rowBytesRun);
      rowBytesLit += n;
      if(inRowd==rowWidth)
      {
       runLength = rowBytesLit/128;
       for(j=0;j<runLength;j++)
       {
        writeRecord(127, runVal, literalBuf, 128*j);
       }
       k = rowBytesLit - 128*runLength;
       if(k!=0)
        writeRecord(k-1,runVal,literalBuf,128*runLength);
       rowBytesLit = 0;
       rowBytesRun = 0;
      }
     }
     else
     {
      // A leftover n of three or more becomes one record with count 1-n, so 3 bytes give -2.
      if(n!=0)
       writeRecord(-n+1, runVal, runBuf, 0);
     }
     rowBytesRun = 0;
    }
   }
   dataStart+=rowWidth;
  }

  return encoded;
 }

 public final int getLength()
 {
  return outLength;
 }

 private final void writeRecord(int count, byte runval, byte[] outbuf, int base)
 {
  // -128 is written as a lone count byte with no data after it.
  if(count==-128)
  {
   while(outLength >= encoded.length)
    encoded = PixelPacker.copyBytes(encoded, 2*encoded.length);
   encoded[outLength] = (byte)count;
   outLength++;
  }
  else if(count >= 0 && count < 128)
  {
   // Writes a literal block of count+1 bytes to output buffer
   while(outLength >= encoded.length)
    encoded = PixelPacker.copyBytes(encoded, 2*encoded.length);
   encoded[outLength] = (byte)count;
   outLength++;

   // The literal path grows the buffer fourfold until the count+1 data bytes fit.
   while(outLength + count + 1 >= encoded.length)
    encoded = PixelPacker.copyBytes(encoded, 4*encoded.length);
   System.arraycopy(outbuf, base, encoded, outLength, count+1);
   outLength += (count + 1);

  }
  else
  {
   // Writes a block of rl bytes of value v to output buffer, preceded
   // by the count byte
   while(outLength >= encoded.length)
    encoded = PixelPacker.copyBytes(encoded, 2*encoded.length);
   encoded[outLength] = (byte)count;
   outLength++;
   while(outLength >= encoded.length)
    encoded = PixelPacker.copyBytes(encoded, 2*encoded.length);
   encoded[outLength] = (byte)runval;
   outLength++;

  }
 }
}
