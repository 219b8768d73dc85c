/*
 * Slot of the decoder's code table, where pair holds a prefix code and the byte appended to it.
 */
package unnamed;

final class LzwDecodeEntry
{
 int tag;
 int[] pair;

 LzwDecodeEntry()
 {
  this.pair = new int[2];
 }
}
