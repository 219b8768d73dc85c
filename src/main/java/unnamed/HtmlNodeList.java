package unnamed;

import java.util.Vector;

/**
 * The nodes of a page or of a tag block's body, in document order.
 */
public class HtmlNodeList extends Vector {
}
