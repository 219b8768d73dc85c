/*
 * A cursor over one bitmap row that feeds packed pixel bits into context formation.
 */
package unnamed;

public class TemplateEntry {
	public boolean done;
	public int byteIndex;
	public int row;
	public int column;
	public long value;
	public long mask;
	public int shift;
	public int count;
	public int byteOffset;

	public TemplateEntry() {
		done = false;
	}

}
