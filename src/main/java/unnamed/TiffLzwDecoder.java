/*
 * Decodes a TIFF LZW strip and delivers the bytes to an Observer in blocks of rows. decode reads
 * codes with readCode and rebuilds each string by walking prefix chains in codeTable, adding one
 * entry per code. It passes every byte to emitByte. emitByte fills rowBuffer, and on each complete
 * row it undoes the predictor and copies the row into outputBuffer. It notifies observers when
 * rowsPerBuffer rows are buffered or rowsPerStrip rows are written. The bit position and byte
 * counts are fields, reset at the start of each decode.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

final class TiffLzwDecoder extends Observable
{
 private static final int TABLE_SIZE = 4096;
 private byte[] outputBuffer;
 private byte[] planarBuffer;
 private int bufPos;
 private int totalOut;
 private int rowsWritten;
 private int bufRows;
 private byte[] rowBuffer;
 private byte[] stringBuffer;
 private LzwDecodeEntry[] codeTable;
 private int bitIndex;
 private int curByte;
 private int bitOrder;
 private int rowsPerStrip;
 private int rowsPerBuffer;
 private int rowBytes;
 private int predictorMode;
 private int predictorBits;
 private int extraSamples;
 private GrowableInputStream input;
 private int codeWidth;
 private int bytesRead;
 private int inputLength;
 private int[] pendingPair;
 // Indexed by code width: value of the highest bit of a code of that width
 private static final int[] bitValues = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 256, 512, 1024,
 2048 };
 private static final int[] bitMasks = { 1, 2, 4, 8, 16, 32, 64, 128 };

 public TiffLzwDecoder(Observer observer, int mode, int rowBytes,
  int rowsPerBuffer, int rowsPerStrip,
  int predictor, int bitOrder)
 {
  this.bitOrder = bitOrder;
  this.rowsPerStrip = rowsPerStrip;
  this.rowsPerBuffer = rowsPerBuffer;
  this.rowBytes = rowBytes;
  this.predictorBits = mode;
  // Only predictor 2 turns on the undo in emitByte, and mode then picks 4-, 8- or 24-bit handling.
  if(predictor==2)
   predictorMode = 1;
  codeTable = new LzwDecodeEntry[TABLE_SIZE];
  for(int i=0;i<TABLE_SIZE;i++)
   codeTable[i] = new LzwDecodeEntry();
  this.rowBuffer = new byte[rowBytes];
  this.outputBuffer = new byte[rowBytes*rowsPerBuffer];
  this.stringBuffer = new byte[TABLE_SIZE];
  this.pendingPair = new int[2];
  addObserver(observer);
 }

 public TiffLzwDecoder(Observer observer, int mode, int rowBytes,
  int rowsPerBuffer, int rowsPerStrip,
  int predictor, int bitOrder, int extraSamples)
 {
  this.bitOrder = bitOrder;
  this.rowsPerStrip = rowsPerStrip;
  this.rowsPerBuffer = rowsPerBuffer;
  this.extraSamples = extraSamples;
  // Example: rowBytes 300 with one extra sample gives 400-byte decoded rows. outputBuffer is sized
  // from the argument, at three bytes per pixel.
  if(this.extraSamples>0)
   this.rowBytes = rowBytes/3*(3+this.extraSamples);
  else
   this.rowBytes = rowBytes;
  this.predictorBits = mode;
  if(predictor==2)
   predictorMode = 1;
  codeTable = new LzwDecodeEntry[TABLE_SIZE];
  for(int i=0;i<TABLE_SIZE;i++)
   codeTable[i] = new LzwDecodeEntry();
  this.outputBuffer = new byte[rowBytes*rowsPerBuffer];
  if(this.extraSamples>0)
  {
   this.rowBuffer = new byte[rowBytes/3*(3+this.extraSamples)];
   this.planarBuffer = new byte[rowBytes/3*(3+this.extraSamples)*rowsPerBuffer];
  }
  else
   this.rowBuffer = new byte[rowBytes];
  this.stringBuffer = new byte[TABLE_SIZE];
  this.pendingPair = new int[2];
  addObserver(observer);
 }

 public final int decode(GrowableInputStream input, int inputLength) throws Exception
 {
  int table_index = 0, c = 0, oc = 0, code;

  this.input = input;
  resetTable(codeTable);
  codeTable[0].tag = -1;

  codeWidth = 9;
  bytesRead = 0;
  bitIndex = 7;
  totalOut = 0;
  bufPos = 0;
  this.inputLength = inputLength;
  curByte = 0;

  while(((code = readCode()) != 257))
  {
   switch(code)
   {
    case 256:
     table_index = 258;
     codeWidth = 9;
     code = readCode();
     // After a clear, the first code is a literal byte: it is emitted alone and becomes oc.
     if(code == 257) return totalOut;
     stringBuffer[0] = (byte)(code&0xFF);
     stringBuffer[1] = (byte)-1;
     emitByte(stringBuffer[0]);
     oc = code;
     break;
    default:
     pendingPair[0] = oc;
     pendingPair[1] = code;
     if(code < table_index)
     {
      if(code > 257)
      {
       int ptr, cnt;

       cnt = ptr = 0;
       // The first pass counts the chain down to a root below 258. The second pass writes suffixes
       // back to front, so if 259=(258,C) and 258=(A,B), the output is ABC.
       for(c=code;c>=258;c=codeTable[c].pair[0]) ptr++;
       cnt = ptr + 1;
       for(c=code;c>=258;c=codeTable[c].pair[0])
           stringBuffer[ptr--] = (byte)codeTable[c].pair[1];
       stringBuffer[ptr] = (byte)c;
       for(int i=0;i<cnt;i++)
        emitByte(stringBuffer[i]);
       pendingPair[1] = stringBuffer[0];
      }
      else
      {
       stringBuffer[0] = (byte)code;
       stringBuffer[1] = (byte)-1;
       emitByte(stringBuffer[0]);
      }
      codeTable[table_index].pair[0] = pendingPair[0];
      codeTable[table_index].pair[1] = pendingPair[1];
      // Widths change one code early: from table_index 511 the next code is read at 10 bits, from
      // 1023 at 11 bits and from 2047 at 12 bits.
      if(++table_index>=2047)
       codeWidth = 12;
      else if(table_index>=1023)
       codeWidth = 11;
      else if(table_index>=511)
       codeWidth = 10;
      oc = code;
     }
     else
     {
      // A code not yet in the table stands for the previous string plus its own first byte. For
      // example, oc 65 with code 258 undefined emits 65, 65 and defines 258 as (65, 65).
      if(oc > 257)
      {
       int ptr, cnt;

       cnt = ptr = 0;
       for(c=oc;c>=258;c=codeTable[c].pair[0]) ptr++;
       cnt = ptr + 1;
       for(c=oc;c>=258;c=codeTable[c].pair[0])
        stringBuffer[ptr--] = (byte)codeTable[c].pair[1];
       stringBuffer[ptr] = (byte)c;

       stringBuffer[cnt++] = stringBuffer[0];
       for(int i=0;i<cnt;i++)
        emitByte(stringBuffer[i]);

       pendingPair[1] = stringBuffer[0];
      }
      else
      {
       stringBuffer[0] = (byte)oc;
       stringBuffer[1] = (byte)oc;
       emitByte(stringBuffer[0]);
       emitByte(stringBuffer[1]);
       pendingPair[1] = oc;
      }
      codeTable[table_index].pair[0] = pendingPair[0];
      codeTable[table_index].pair[1] = pendingPair[1];
      if(++table_index>=2047)
       codeWidth = 12;
      else if(table_index>=1023)
       codeWidth = 11;
      else if(table_index>=511)
       codeWidth = 10;
      oc = code;
     }
   }
  }
  return totalOut;
 }

 private final void resetTable(LzwDecodeEntry[] table) throws Exception, Error
 {
  int i = 0;

  for(i=0;i<TABLE_SIZE;i++)
  {
   table[i].pair[0] = -1;
   table[i].pair[1] = -1;
  }
 }

 private final int readCode() throws Exception, Error
 {
  int bits = bitValues[codeWidth];
  int lzw_code = 0;
  for(int i=0;i<codeWidth;i++)
  {
   if(bitIndex == 7)
   {
    // Running out of input returns end code 257, so decoding stops after inputLength bytes.
    if(bytesRead == inputLength)
     return 257;
    curByte = (bitOrder==2?BitExpandTables.reverseBits[input.read()&0xFF]:input.read())&0xFF;
    bytesRead++;
   }

   // Bits are read most significant first: at width 9 the bits 100000001 give 256+1 = 257.
   if((curByte & bitMasks[bitIndex])!=0)
    lzw_code |= bits;
   bits >>>= 1;

   if(bitIndex==0)
    bitIndex = 7;
   else
    bitIndex--;
  }
  return lzw_code;
 }

 private final void emitByte(byte b) throws Exception
 {
  rowBuffer[bufPos++] = b;
  if(bufPos==rowBytes)
  {
   if(predictorMode==1)
   {
    if(predictorBits==4)
    {
     byte nib1, nib2;

     // Each low nibble adds its high nibble, and each later high nibble adds the previous low
     // nibble, so 0x12 becomes 0x13.
     rowBuffer[0] = (byte)(rowBuffer[0]&0xF0|((rowBuffer[0]>>4)+rowBuffer[0])&0x0F);
     for(int i=1;i<rowBytes;i++)
     {
      nib1 = (byte)(rowBuffer[i]&0x0F);
      nib2 = (byte)((byte)((rowBuffer[i]&0xF0)>>4)+(byte)(rowBuffer[i-1]&0x0F));
      rowBuffer[i] = (byte)((byte)(nib2<<4)&0xF0|(byte)(nib1+nib2)&0x0F);
     }
    }
    else if(predictorBits==8)
    {
     // Running sum modulo 256: 10, 5, 250 become 10, 15, 9.
     for(int i=1;i<rowBytes;i++)
      rowBuffer[i] += rowBuffer[i-1];
    }
    else if(predictorBits==24)
    {
     if(extraSamples>0)
      for(int i=3+extraSamples;i<rowBytes;i += 3+extraSamples)
       for(int j=0;j<3+extraSamples;j++)
        rowBuffer[i+j] += rowBuffer[i-(3+extraSamples-j)];
     else
      for(int i=3;i<rowBytes;i+=3)
      {
       rowBuffer[i] += rowBuffer[i-3];
       rowBuffer[i+1] += rowBuffer[i-2];
       rowBuffer[i+2] += rowBuffer[i-1];
      }
    }
   }
   totalOut += bufPos;
   bufPos = 0;
   // With extra samples the rows are collected first, then only the first
   // three bytes of each pixel are copied to the output buffer
   if(extraSamples>0)
   {
    System.arraycopy(rowBuffer, 0, planarBuffer, bufRows*rowBytes, rowBytes);
    bufRows++;
    int dest = 0;
    // All buffered rows are copied again from the start, keeping the first three of every
    // 3+extraSamples bytes, so a 400-byte row becomes 300 bytes.
    for(int i=0;i<(bufRows*rowBytes);i=i+3+extraSamples)
    {
     outputBuffer[dest++]=planarBuffer[i];
     outputBuffer[dest++]=planarBuffer[i+1];
     outputBuffer[dest++]=planarBuffer[i+2];
    }
   }
   else
   {
    System.arraycopy(rowBuffer, 0, outputBuffer, (bufRows*rowBytes), rowBytes);
    bufRows++;
   }
   rowsWritten++;

   if(bufRows==rowsPerBuffer || rowsWritten==rowsPerStrip)
   {
    bufRows = 0;
    // Observers get the decoder's own outputBuffer, which later rows overwrite. setChanged is
    // required before Observable calls them.
    byte[] temp = outputBuffer;
    setChanged();
    notifyObservers(temp);
    clearChanged();
   }
  }
 }
}
