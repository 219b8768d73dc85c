package unnamed;

/**
 * Base of the parsed HTML nodes. Each subclass picks its visit method, for example Eol picks
 * visitSpecial.
 */
public abstract class Node {
	/**
	 * Accept a visitor; implementors dispatch to the matching visit method.
	 */
	public abstract void accept (HtmlTagVisitor visitor);
}
