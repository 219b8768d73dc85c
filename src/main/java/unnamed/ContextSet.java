/*
 * Groups one arithmetic decoder state with two pairs of context buffers.
 */
package unnamed;

public class ContextSet {
	public MQState state;
	public BufferPair contextA;
	public BufferPair contextB;

	public ContextSet() {
		state = new MQState();
		contextA = new BufferPair();
		contextB = new BufferPair();
	}
}
