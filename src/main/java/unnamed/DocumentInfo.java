/*
 * Holds the descriptive fields of a document shown through a ThumbnailViewer and works out how
 * wide a box listing them must be, by formatting each field as a labelled line and measuring the
 * longest in a 10-point Arial font.
 */
package unnamed;

import java.awt.Font;
import java.awt.Toolkit;

class DocumentInfo {
    private final ThumbnailViewer document;
    public int copies;
    public String documentName;
    public String owner;
    public int pageNumber;
    public String size;
    public String fileType;
    public String checkedOutBy;
    public String modifiedOn;

    // width in pixels of the longest info line, plus a margin
    public final int measureWidth() {
        // A field that is still null appears as the text "null", since StringBuffer.append writes
        // that for a null String.
        String nameLine = new StringBuffer("Document Name : ").append(documentName).toString();
        String longest = nameLine;
        String ownerLine = new StringBuffer("Owner : ").append(owner).toString();
        String pageLine = new StringBuffer("Pageno : ").append(pageNumber).toString();
        String sizeLine = new StringBuffer("Size : ").append(size).toString();
        String typeLine = new StringBuffer("Type : ").append(fileType).toString();
        String checkedOutLine = new StringBuffer("CheckedOut By : ").append(checkedOutBy).toString();
        String modifiedLine = new StringBuffer("Modified On : ").append(modifiedOn).toString();

        // The choice goes by character count, not by rendered width, and a tie keeps the earlier
        // line because each comparison is strict.
        if (nameLine.length() < ownerLine.length()) {
            longest = ownerLine;
        }

        if (longest.length() < pageLine.length()) {
            longest = pageLine;
        }

        if (longest.length() < sizeLine.length()) {
            longest = sizeLine;
        }

        if (longest.length() < typeLine.length()) {
            longest = typeLine;
        }

        if (longest.length() < checkedOutLine.length()) {
            longest = checkedOutLine;
        }

        if (longest.length() < modifiedLine.length()) {
            longest = modifiedLine;
        }

        Font font = new Font("Arial", 0, 10);
        // The 10 pixels are a margin on top of the measured text, so a longest line of 140 pixels
        // gives 150.
        return Toolkit.getDefaultToolkit().getFontMetrics(font).stringWidth(longest) + 10;
    }

    /**
     * Copies and page number start at 1; the string fields start null until the caller fills them.
     */
    DocumentInfo(ThumbnailViewer document) {
        this.document = document;
        copies = 1;
        pageNumber = 1;
    }
}
