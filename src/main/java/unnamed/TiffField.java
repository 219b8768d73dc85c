/*
 * Holds one directory entry: its tag, type and count, the inline value or offset in valueOffset,
 * and the decoded values array. clone copies values by type, as a byte[] for types 1, 2, 6 and 7
 * and as an int[] for types 3 to 5 and 8 to 12, so the copy shares no array with the original. For
 * other types the clone's values stay null.
 */
package unnamed;

public class TiffField implements Cloneable
{
 public short tag = 0;
 public short type = 0;
 public int count = 0;
 public int valueOffset = 0;
 public Object values = null;

 public final String toString()
 {
  String s = new StringBuffer("{").append(tag).append(",")
   .append(type).append(",")
   .append(count)
   .append("Value=")
   .append(valueOffset).append("\n").toString();
  // Each element of an int[] is printed on its own line; any other values print through their own
  // toString.
  if(values instanceof int[])
   for(int i=0;i<((int[])values).length;i++)
    s = new StringBuffer(s).append(((int[])values)[i]).append(",\n").toString();
  else
   s = new StringBuffer(s).append(values).append("\n").toString();
  s = new StringBuffer(s).append("}\n").toString();
  return s;
 }

 public final synchronized Object clone()
 {
  TiffField tf_clone = new TiffField();
  tf_clone.tag = tag;
  tf_clone.type = type;
  tf_clone.count = count;
  tf_clone.valueOffset = valueOffset;
  switch(tf_clone.type)
  {
   case 1: // BYTE
   case 2: // ASCII
   case 6: // SBYTE
   case 7: // UNDEFINED
    byte[] new_b = new byte[((byte[])values).length];
    System.arraycopy(((byte[])values), 0, new_b, 0, ((byte[])values).length);
    tf_clone.values = new_b;
    break;
   case 3: // SHORT
   case 8: // SSHORT
   case 4: //LONG
   case 9: //SLONG
   case 5: //RATIONAL
   case 10: //SRATIONAL
   case 11: //FLOAT
   case 12: //DOUBLE
    int[] new_i = new int[((int[])values).length];
    System.arraycopy(((int[])values), 0, new_i, 0, ((int[])values).length);
    tf_clone.values = new_i;
    break;
  }
  return tf_clone;
 }
}
