/*
 * Parses small HTML strings with HtmlConverter and prints the tokens as class names with their
 * text. This checks that the nodes reproduce the page as it was written, and that a tag left open
 * at the end fails with its line and column.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priradex.html.parser.HtmlDocument;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import org.junit.Test;

public class HtmlConverterTest {

    private static Enumeration parse(String page) throws Exception {
        // The page is encoded as UTF-8 before it is parsed, and the result is the parsed
        // document's token enumeration.
        return new HtmlConverter(new ByteArrayInputStream(page.getBytes("UTF-8"))).parse().tokens();
    }

    /** Each node as its class name and its text; a tag block with its start tag, body and end tag. */
    private static String print(Enumeration nodes) {
        StringBuffer printed = new StringBuffer();
        while (nodes.hasMoreElements()) {
            Node node = (Node) nodes.nextElement();
            printed.append(node.getClass().getSimpleName()).append('[');
            if (node instanceof HtmlDocument.TagBlock) {
                HtmlDocument.TagBlock block = (HtmlDocument.TagBlock) node;
                // Tag blocks print recursively, so their body nodes appear between the start tag
                // and end tag.
                printed.append(block.startTag).append(print(block.body.elements())).append(block.endTag);
            } else {
                // Text is trimmed, so an Eol node prints as an empty pair of brackets.
                printed.append(node.toString().trim());
            }
            printed.append(']');
        }
        return printed.toString();
    }

    @Test
    public void buildsTheNodesThatPrintThePageAsWritten() throws Exception {
        String page = "<!DOCTYPE html><p class=\"a>b\" hidden id='x'>1 < 2 &amp; 3</p><br/>\r\n"
            + "<!-- don't --><style>\np<b{}\n</style>";
        // In the expected output, the '>' inside a quoted attribute does not end the tag. '<'
        // followed by a space stays text, and &amp; is kept as written. CRLF makes one Eol, and
        // the style body stays raw text between Eols.
        assertEquals("Comment[<!DOCTYPE html>]Tag[<p class=\"a>b\" hidden id='x'>]Text[1 < 2 &amp; 3]"
            + "HtmlEndTag[</p>]Tag[<br/>]Eol[]Comment[<!-- don't -->]TagBlock[<style>Eol[]Text[p<b{}]Eol[]</style>]",
            print(parse(page)));
    }

    @Test
    public void refusesATagLeftOpenAtTheEndWithItsPosition() throws Exception {
        try {
            parse("<p>\n<img src=\"a.gif\"");
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Encountered \"<EOF>\" at line 2, column 17."));
        }
    }
}
