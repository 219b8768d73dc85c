/*
 * Public mutable fields for a parse position; the constructor allocates a ContextSet and two
 * four-element int arrays.
 */
package unnamed;

public class ParseState {
  public ContextSet attributes;
  public long offset;
  public int depth;
  public long start;
  public long end;
  public int counts[];
  public int positions[];

  public ParseState() {
    attributes = new ContextSet();
    counts = new int[4];
    positions = new int[4];
  }
}
