package unnamed;

/**
 * Node representing a line break.
 */
public class Eol extends Node { 
	/**
	 * Read once at class load. toString returns this platform value, for example "\r\n" on
	 * Windows.
	 */
	public static final String LINE_SEPARATOR = System.getProperty ("line.separator");

	/**
	 * Calls the visitSpecial method in a node visitor.
	 * @param visitor The node visitor.
	 */
	public final void accept (HtmlTagVisitor visitor) {
		visitor.visitSpecial (this);
	}

	/**
	 * Return the line separator.
	 */
	@Override
	public final String toString () {
		return LINE_SEPARATOR;
	}
}
