/*
 * Node holding raw text that prints as <!text> and is dispatched to a visitor's visitDeclaration.
 */
package unnamed;

public class Comment extends Node {
	public String content;
	
	public Comment(String content) {
		this.content = content;
	}

	@Override
	public final void accept (HtmlTagVisitor visitor) {
		visitor.visitDeclaration (this);
	}

	@Override
	public final String toString () {
		return "<!"+content+">";
	}
}
