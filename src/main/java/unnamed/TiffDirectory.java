/*
 * Parses one TIFF image file directory: a 16-bit entry count, that many entries, then the offset
 * of the next directory. For each entry it reads the tag, type and count, then the 4-byte value
 * field, and every branch consumes exactly four value bytes. Small values are decoded from the
 * field itself. Larger ones use the field as an offset: the parser seeks there, reads the values
 * and seeks back so the next entry follows. Fields go into a Hashtable keyed by the tag read as
 * unsigned.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public class TiffDirectory
{
 private short entryCount;
 private Hashtable entries;
 private int nextIfdOffset;

 public TiffDirectory(GrowableInputStream is) throws IOException
 {
  this.entryCount = is.readShortByteOrder();
  // Hashtable rejects a negative capacity, so it is clamped to 0. A negative count then reads no
  // entries.
  this.entries = new Hashtable(Math.max(entryCount, 0));
  int off = 0, offl = 0;
  for(int i=0;i<entryCount;i++)
  {
   TiffField field = new TiffField();
   field.tag = is.readShortByteOrder();
   field.type = is.readShortByteOrder();
   field.count = is.readIntByteOrder();
   switch(field.type)
   {
    case 1: // BYTE
    case 2: // ASCII
    case 6: // SBYTE
    case 7: // UNDEFINED
     if(field.count > 4)
     {
      // Counts are checked against the stream capacity before allocating, so the array never
      // exceeds getCapacity() bytes.
      if(field.count > is.getCapacity())
       throw new IOException("Invalid TIFF field count: " + field.count);
      byte[] b = new byte[field.count];
      field.valueOffset = is.readIntByteOrder();
      off = is.getPosition();
      is.seek(field.valueOffset);
      is.read(b);
      is.seek(off);
      field.values = b;
     }
     else
     {
      byte[] vo = new byte[4];
      is.read(vo);
      // A single byte is taken as it is; otherwise the four bytes pack high byte first, so 01 02
      // 03 04 gives 0x01020304.
      if(field.count==1)
       field.valueOffset = (int)(vo[0]&0xFF);
      else
       field.valueOffset = (int)(((vo[0]<<24)&0xFF000000)|((vo[1]<<16)&0x00FF0000)|((vo[2]<<8)&0x0000FF00)|(vo[3]&0x000000FF));
      // When isSealed() is true the packed value is byte-reversed, so 0x01020304 becomes
      // 0x04030201.
      if(is.isSealed() && field.count!=1)
       field.valueOffset = (int)(((field.valueOffset<<24)&0xFF000000)|((field.valueOffset<<8)&0x00FF0000)|((field.valueOffset>>8)&0x0000FF00)|((field.valueOffset>>24)&0x000000FF));
      field.values = vo;
     }
     break;
    case 3: // SHORT
    case 8: // SSHORT
     if(field.count <= 1)
     {
      int[] vo = new int[1];
      vo[0] = (int)(is.readShortByteOrder() & 0xFFFF);
      field.values = vo;
      // One short fills half of the value field, and skipping the other two bytes keeps the stream
      // at the next entry.
      is.seek(is.getPosition() + 2);
      field.valueOffset = (int)(vo[0]&0xFFFF);
      break;
     }
     else if(field.count==2)
     {
      int[] vo = new int[2];
      vo[0] = (int)(is.readShortByteOrder() & 0xFFFF);
      vo[1] = (int)(is.readShortByteOrder() & 0xFFFF);
      field.values = vo;
      // Two shorts fill the field, and 0x10 with 0x20 packs to 0x00100020.
      field.valueOffset = (int)((vo[0]<<16)|(vo[1]&0x0000FFFF));
      break;
     }
     else
     {
      if(field.count > is.getCapacity() / 2)
       throw new IOException("Invalid TIFF field count: " + field.count);
      int[] vo = new int[field.count];
      field.valueOffset = is.readIntByteOrder();
      off = is.getPosition();
      is.seek(field.valueOffset);
      for(int j=0;j<field.count;j++)
       vo[j] = (is.readShortByteOrder() & 0xFFFF);
      field.values = vo;
      is.seek(off);
     }
     break;
    case 4:  // LONG
    case 9:  // SLONG
    case 11: // FLOAT
     if(field.count <= 1)
     {
      int[] vo = new int[1];
      vo[0] = is.readIntByteOrder();
      field.valueOffset = vo[0];
      field.values = vo;
      break;
     }
     else
     {
      if(field.count > is.getCapacity() / 4)
       throw new IOException("Invalid TIFF field count: " + field.count);
      int[] vo = new int[field.count];
      field.valueOffset = is.readIntByteOrder();
      off = is.getPosition();
      is.seek(field.valueOffset);
      for(int j=0;j<field.count;j++)
       vo[j] = is.readIntByteOrder();
      field.values = vo;
      is.seek(off);
     }
     break;
    case 5:  // RATIONAL
    case 10: // SRATIONAL
    case 12: // DOUBLE
    {
     if(field.count < 0 || field.count > is.getCapacity() / 8)
      throw new IOException("Invalid TIFF field count: " + field.count);
     // These types never fit in four bytes, so they are always read from the offset, two ints per
     // value.
     int[] vo = new int[2 * field.count];
     field.valueOffset = is.readIntByteOrder();
     off = is.getPosition();
     is.seek(field.valueOffset);
     for(int j=0;j<vo.length;j++)
      vo[j] = is.readIntByteOrder();
     field.values = vo;
     is.seek(off);
     break;
    }
    default:
     // Unknown types skip the value field but are still stored, with values left null.
     is.seek(is.getPosition() + 4);
     break;
   }
   this.entries.put(new Integer(field.tag&0xFFFF), field);
  }
  this.nextIfdOffset = is.readIntByteOrder();
 }

 public final short getEntryCount()
 {
  return entryCount;
 }

 public final Hashtable getEntries()
 {
  return entries;
 }

 public final String toString()
 {
  return new StringBuffer(String.valueOf(entryCount)).append("\n")
   .append((entries).toString()).append("\n")
   .append(nextIfdOffset).toString();
 }
}
