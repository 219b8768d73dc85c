package unnamed;

/**
 * An adaptive template pixel of a generic region: its offset from the pixel being decoded and the
 * context bit it fills. bitTable[b][k] is bit k of byte b, counted from the highest bit.
 */
public class Block {
	public int initial;
	public int row;
	public int shift;
	public int current;

	public static int[][] bitTable = new int[256][8];

	static {
		for (int b = 0; b < 256; b++) {
			for (int k = 0; k < 8; k++) {
				bitTable[b][k] = (b >> (7 - k)) & 1;
			}
		}
	}

	public Block() {
	}
}
