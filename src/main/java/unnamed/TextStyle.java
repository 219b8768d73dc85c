/*
 * Declares a text-styling contract with setters for text colour, background, size, outline width,
 * font, font name and text, plus getters for metrics. Several getters take a line number so an
 * implementation can report values per line. Most setters carry a fullyUpdate flag whose handling
 * is left to the implementer, and named styles are added with addStyle and listed by
 * getStyleNames.
 */
package unnamed;

public interface TextStyle
{
	public abstract void setTextColor(java.awt.Color color, boolean fullyUpdate);
	public abstract void setBackgroundColor(java.awt.Color color, boolean fullyUpdate);
	public abstract void setTextSize(int textSize, boolean fullyUpdate);
	public abstract void setOutlineWidth(int outlineWidth, boolean fullyUpdate);
	public abstract void setFont(java.awt.Font font, boolean correctForOrientation, boolean outlineFont, boolean enlargeFor3dMag);
	public abstract java.awt.Color getTextColor();

	public abstract int getLineHeight(int lineNumber);

	public abstract java.awt.Font getFont(int lineCount);
	public abstract int getTextWidth(int lineNumber);
	public abstract int getOutlineWidthAt(int lineNumber);
	public abstract int getMargin(int lineNumber);
	public abstract int getTextSize();
	public abstract String getFontName();

	public abstract String getText();
	public abstract String[] getStyleNames();
	public abstract void setFontName(String fontName);

	public abstract void setText(String text);
	public abstract void addStyle(String name, java.awt.Font font, boolean doUpdate);
}
