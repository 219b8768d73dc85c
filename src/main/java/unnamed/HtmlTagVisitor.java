package unnamed;

import com.priradex.html.parser.HtmlDocument;

import java.util.Enumeration;

/**
 *  Visitor for HTML document nodes.  Tag blocks and node
 *  lists are walked recursively; the other node kinds are
 *  accepted without any action.
 */

public abstract class HtmlTagVisitor {

    /** Handles a start tag; does nothing */
    public final void visitTag(HtmlDocument.Tag tag) {
    }


   /** Handles an end tag; does nothing */
    public final void visitEndTag(HtmlEndTag endTag) {
    }


   /** Handles a declaration tag; does nothing */
    public final void visitDeclaration(Comment declaration) {
    }


    /** Handles text; does nothing */
    public final void visitText(HtmlDocument.Text text) {
    }


    /** Handles an end of line; does nothing */
    public final void visitSpecial(Eol eol) {
    }


    /** Processes {@link HtmlDocument.TagBlock} */
    public final void visitTagBlock(HtmlDocument.TagBlock tagBlock) {
        // Visits in document order: start tag, then body, then end tag.
        tagBlock.startTag.accept(this);
        visitChildren(tagBlock.body);
        tagBlock.endTag.accept(this);
    }


    /** Visit each element in the {@link HtmlNodeList} */
    public final void visitChildren(HtmlNodeList childVector) {
        // Nodes are visited in list order. Each one calls back into this visitor through its own
        // accept method.
        for (Enumeration e = childVector.elements(); e.hasMoreElements();) {
            ((Node) e.nextElement()).accept(this);
        }
    }
}
