/*
 * Starts with five-slot TemplateEntry and Block arrays, plus their counts and two long times.
 */
package unnamed;

public class TagBuffer {
  public TemplateEntry[] tags;
  public Block[] blocks;
  public int tagCount;
  public int blockCount;
  public long startTime;
  public long endTime;

  public TagBuffer() {
    tags = new TemplateEntry[5];
    blocks = new Block[5];
  }
}
