package unnamed;

/**
 *  Represents end tag for some start tag object.
 *  toString prints out the string representation
 *  of end tag in HTML format, e.g. </font>.
 */

public class HtmlEndTag extends Node {

    /** Name of the end tag, e.g. "font". */
    public String name;


    /** Constructs end tag with given name */
    public HtmlEndTag (String name) {
        this.name = name;
    }


    /**
     * Calls {@link HtmlTagVisitor#visitEndTag(HtmlEndTag)} method
     * of passed in visitor
     */
    public final void accept (HtmlTagVisitor visitor) {
        // Double dispatch, so a visitor gets the end tag without a type check.
        visitor.visitEndTag(this);
    }


    /** Prints </name> */
    public final String toString(){
        // A null name prints as "</null>" through string concatenation.
        return "</"+name+">";
    }
}
