/*
 * Shows either a grid of per-document thumbnails or a column of per-page thumbnails inside the
 * given applet, and switches between the two. The applet's fields supply every count, size and
 * URL, and its current view mode (2 for the grid, anything else for the column) decides what run
 * loads and how rebuildLayout arranges the ThumbnailPanel, status label and scrollbars. run, the
 * Runnable entry point, reads a text listing of "[section]" and "key=value" lines into
 * DocumentInfo records, then fetches each thumbnail image, scales it and appends it to
 * multiDocImages or singleDocImages. switchViewMode takes the record at currentPage, rewrites the
 * applet's URLs with its document name, resizes the panel and has the applet lay itself out again.
 * Scrollbar events copy their values into the panel's scrollX and scrollY.
 */
package unnamed;

import com.garlevel.applet.AnnotationBase.EditableAnnotationApplet;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

public class ThumbnailViewer extends Panel implements Runnable, AdjustmentListener
{

    /**
     * Both flags are set to true only by computeLayout and nothing here sets them back to false,
     * so once set they stay set.
     */
    protected boolean horizontalScrollNeeded;
    protected boolean verticalScrollNeeded;
    /**
     * Grid size from computeLayout: columns are the smaller of the document count and the row
     * maximum, and rows are enough to hold every document.
     */
    protected int thumbsPerRow;
    protected int rowCount;
    protected ThumbnailPanel thumbnailView;
    /**
     * Pixel size of the grid panel, set by computeLayout when layoutMode is 2 or 3 and applied to
     * the panel in switchViewMode.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * Column width (the view area minus a scrollbar width) and column height, recomputed by
     * computeLayout, run and switchViewMode.
     */
    public int thumbAreaWidth;
    public int totalHeight;
    /**
     * Scaled grid images in the order they loaded; a failed image is skipped, so an index matches
     * a document number only when every earlier load succeeded.
     */
    protected Vector multiDocImages;
    /**
     * One DocumentInfo per "ThumbNail No" record from loadThumbnailInfo, possibly ending in a null
     * element when the listing had no such record.
     */
    protected Vector thumbnailInfos;
    public Vector singleDocImages;
    /**
     * 1-based position in thumbnailInfos of the document opened by switchViewMode and run.
     */
    public int currentPage;
    /**
     * Results of the last parseInfoLine call: a section line clears key and value, and a key=value
     * line clears the section.
     */
    protected String infoKey;
    protected String infoValue;
    protected String infoSection;
    public int pageCount;
    public Label statusLabel;
    public Scrollbar horizontalScrollbar;
    public Scrollbar verticalScrollbar;
    /**
     * Cast to EditableAnnotationApplet at every use.
     */
    public Component applet;
    /**
     * Fills the corner East of the horizontal scrollbar when both scrollbars are shown.
     */
    protected Canvas cornerCanvas;
    protected Panel scrollPanel;
    /**
     * When true, thumbnail number 1 uses the configured URL unchanged instead of a rewritten one.
     */
    protected boolean useOriginalFirstUrl;

    /**
     * layoutMode selects which sizes computeLayout fills: 1 single-document, 2 multi-document, 3 both. The
     * component must be an EditableAnnotationApplet or the casts throw.
     */
    public ThumbnailViewer(int layoutMode, Component component)
    {
        horizontalScrollNeeded = false;
        verticalScrollNeeded = false;
        thumbsPerRow = 1;
        rowCount = 1;
        multiDocImages = new Vector();
        thumbnailInfos = new Vector();
        singleDocImages = new Vector();
        currentPage = 1;
        infoKey = "";
        infoValue = "";
        infoSection = "";
        pageCount = 1;
        statusLabel = new Label();
        useOriginalFirstUrl = true;
        applet = component;
        setLayout(new BorderLayout());
        setBackground(SystemColor.activeCaptionBorder);
        // Scrollbar(1) is Scrollbar.VERTICAL and Scrollbar(0) is Scrollbar.HORIZONTAL.
        verticalScrollbar = new Scrollbar(1);
        horizontalScrollbar = new Scrollbar(0);
        horizontalScrollbar.setUnitIncrement(5);
        horizontalScrollbar.setBlockIncrement(10);
        verticalScrollbar.setUnitIncrement(5);
        verticalScrollbar.setBlockIncrement(10);
        horizontalScrollbar.addAdjustmentListener(this);
        verticalScrollbar.addAdjustmentListener(this);
        cornerCanvas = new Canvas();
        scrollPanel = new Panel(new BorderLayout());
        cornerCanvas.setSize(15, 15);
        cornerCanvas.setBackground(SystemColor.activeCaptionBorder);
        // computeLayout must run before rebuildLayout, which reads the scroll flags it sets; the
        // panel has to exist first too, since rebuildLayout adds it.
        computeLayout(layoutMode);
        // Mode 1 sizes the panel by page count; modes 2 and 3 both size it by document count.
        if(layoutMode == 1)
            thumbnailView = new ThumbnailPanel(this, this, ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_No, ((EditableAnnotationApplet)applet).m_iCurrent_Applet_View_Mode);
        else
            thumbnailView = new ThumbnailPanel(this, this, ((EditableAnnotationApplet)applet).m_iMultiDoc_No_Of_ThumbNails, ((EditableAnnotationApplet)applet).m_iCurrent_Applet_View_Mode);
        rebuildLayout();
    }

    public final Label getStatusLabel()
    {
        return statusLabel;
    }

    /**
     * Passes index + 1 to the applet, so index 0 shows page 1.
     */
    public final void showPage2(int index)
    {
        ((EditableAnnotationApplet)applet).showPage(index + 1);
    }

    /**
     * Toggles the applet between view mode 2 (grid) and 1 (column). When going to the column with
     * applet view mode 2 or 3, the DocumentInfo at currentPage - 1 supplies the page count,
     * document name and type. A type whose display bit is clear sends ImageURL to callJavaScript
     * and returns early, so the mode stays 2 even though the URLs and singleDocImages have already
     * been changed.
     */
    public final void switchViewMode()
    {
        if(((EditableAnnotationApplet)applet).m_iCurrent_Applet_View_Mode == 2)
        {
            // Cleared because loadSingleDocThumbnails only appends, so pages of the previous
            // document would otherwise remain.
            singleDocImages = new Vector();
            if(((EditableAnnotationApplet)applet).m_iApplet_View_Mode == 3 || ((EditableAnnotationApplet)applet).m_iApplet_View_Mode == 2)
            {
                // elementAt throws when currentPage - 1 is outside thumbnailInfos, for example
                // before loadThumbnailInfo has filled it; the null check covers the null element
                // that loadThumbnailInfo can append.
                if(thumbnailInfos.elementAt(currentPage - 1) != null)
                {
                    DocumentInfo info = (DocumentInfo)thumbnailInfos.elementAt(currentPage - 1);
                    // The record's PageNo becomes both the thumbnail count and the page count of
                    // the column view.
                    int pages = info.pageNumber;
                    ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_No = pages;
                    ((EditableAnnotationApplet)applet).PagesInDoc = pages;
                    ((EditableAnnotationApplet)applet).CurrentVisiblePage = 1;
                    String docName = info.documentName;
                    String fileType = info.fileType;
                    // buildDocUrl returns null when a URL has no docname parameter, and that null
                    // is stored back into the applet field.
                    if(docName != null)
                    {
                        ((EditableAnnotationApplet)applet).ImageURL = buildDocUrl(((EditableAnnotationApplet)applet).ImageURL, docName);
                        if(((EditableAnnotationApplet)applet).IniURL != null)
                            ((EditableAnnotationApplet)applet).IniURL = buildDocUrl(((EditableAnnotationApplet)applet).IniURL, docName);
                        if(((EditableAnnotationApplet)applet).m_sSaveAnnotation != null)
                            ((EditableAnnotationApplet)applet).m_sSaveAnnotation = buildDocUrl(((EditableAnnotationApplet)applet).m_sSaveAnnotation, docName);
                    }
                    if(fileType != null)
                    {
                        // Types the applet cannot display are handed over to the page script
                        int displayedTypes = ((EditableAnnotationApplet)applet).m_iMultiDoc_DisplayedByApplet;
                        // Display bits: 1 tif or tiff, 2 gif, 4 jpg or jpeg, 8 bmp, 16 doc, 32
                        // xls. For example, with value 5 a gif record goes to callJavaScript while
                        // tif and jpg records go on.
                        if((fileType.equalsIgnoreCase("tif") || fileType.equalsIgnoreCase("tiff")) && (displayedTypes & 1) != 1)
                        {
                            ((EditableAnnotationApplet)applet).callJavaScript(((EditableAnnotationApplet)applet).ImageURL);
                            return;
                        }
                        if(fileType.equalsIgnoreCase("gif") && (displayedTypes & 2) != 2)
                        {
                            ((EditableAnnotationApplet)applet).callJavaScript(((EditableAnnotationApplet)applet).ImageURL);
                            return;
                        }
                        if((fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg")) && (displayedTypes & 4) != 4)
                        {
                            ((EditableAnnotationApplet)applet).callJavaScript(((EditableAnnotationApplet)applet).ImageURL);
                            return;
                        }
                        if(fileType.equalsIgnoreCase("bmp") && (displayedTypes & 8) != 8)
                        {
                            ((EditableAnnotationApplet)applet).callJavaScript(((EditableAnnotationApplet)applet).ImageURL);
                            return;
                        }
                        if(fileType.equalsIgnoreCase("doc") && (displayedTypes & 0x10) != 16)
                        {
                            ((EditableAnnotationApplet)applet).callJavaScript(((EditableAnnotationApplet)applet).ImageURL);
                            return;
                        }
                        if(fileType.equalsIgnoreCase("xls") && (displayedTypes & 0x20) != 32)
                        {
                            ((EditableAnnotationApplet)applet).callJavaScript(((EditableAnnotationApplet)applet).ImageURL);
                            return;
                        }
                    }
                    // Reached for a type whose bit is set, an unlisted type or a null type.
                    thumbnailView.pageCount = pages;
                }
            } else
            {
                // Applet view modes other than 2 and 3 take the page count straight from the
                // applet.
                thumbnailView.pageCount = ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_No;
            }
            statusLabel.setVisible(false);
            // Both bars and the panel's offsets return to 0, so the new view starts at its
            // top-left corner.
            if(horizontalScrollbar != null)
                horizontalScrollbar.setValue(0);
            if(verticalScrollbar != null)
                verticalScrollbar.setValue(0);
            thumbnailView.scrollX = 0;
            thumbnailView.scrollY = 0;
            // 15 is the width used until the vertical bar has been laid out and reports a real
            // width.
            int scrollbarWidth = 15;
            thumbAreaWidth = ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_View_Area;
            if(verticalScrollbar.getSize().width != 0)
                scrollbarWidth = verticalScrollbar.getSize().width;
            thumbAreaWidth -= scrollbarWidth;
            // Page count times column width plus 10: 4 pages, view area 115 and bar 15 give 4 *
            // 100 + 10 = 410. This differs from computeLayout, which uses the full view area plus
            // 5-pixel gaps.
            int columnHeight = ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_No * thumbAreaWidth;
            columnHeight += 10;
            totalHeight = columnHeight;
            thumbnailView.setViewMode(1);
            thumbnailView.repaint();
            thumbnailView.setBounds(0, 0, thumbAreaWidth, totalHeight);
            ((EditableAnnotationApplet)applet).m_iCurrent_Applet_View_Mode = 1;
            ((EditableAnnotationApplet)applet).prepareComponents();
            // rebuildLayout branches on the mode just stored, so it takes the column branch; the
            // applet then re-adds its components, lays out, repaints and has start called again.
            rebuildLayout();
            ((EditableAnnotationApplet)applet).addComponentsAndSetLayout();
            ((EditableAnnotationApplet)applet).invalidate();
            ((EditableAnnotationApplet)applet).doLayout();
            ((EditableAnnotationApplet)applet).validate();
            ((EditableAnnotationApplet)applet).repaint();
            ((EditableAnnotationApplet)applet).start();
        } else
        {
            statusLabel.setVisible(false);
            if(horizontalScrollbar != null)
                horizontalScrollbar.setValue(0);
            if(verticalScrollbar != null)
                verticalScrollbar.setValue(0);
            thumbnailView.scrollX = 0;
            thumbnailView.scrollY = 0;
            // Back to the grid, using contentWidth and contentHeight, which are filled only if the
            // constructor's layoutMode was 2 or 3.
            thumbnailView.pageCount = ((EditableAnnotationApplet)applet).m_iMultiDoc_No_Of_ThumbNails;
            thumbnailView.setViewMode(2);
            thumbnailView.repaint();
            thumbnailView.setBounds(0, 0, contentWidth, contentHeight);
            ((EditableAnnotationApplet)applet).m_iCurrent_Applet_View_Mode = 2;
            ((EditableAnnotationApplet)applet).prepareComponents();
            rebuildLayout();
            ((EditableAnnotationApplet)applet).addComponentsAndSetLayout();
            ((EditableAnnotationApplet)applet).invalidate();
            ((EditableAnnotationApplet)applet).doLayout();
            ((EditableAnnotationApplet)applet).validate();
            ((EditableAnnotationApplet)applet).repaint();
            ((EditableAnnotationApplet)applet).start();
        }
    }

    /**
     * Synchronized on this viewer, so two runs cannot overlap. The grid mode loads the info
     * listing before the images; the column mode recomputes the column height as switchViewMode
     * does and loads the pages of the document at currentPage.
     */
    public final synchronized void run()
    {
        if(((EditableAnnotationApplet)applet).m_iCurrent_Applet_View_Mode == 2)
        {
            loadThumbnailInfo();
            loadMultiDocThumbnails();
        } else
        {
            int scrollbarWidth = 15;
            thumbAreaWidth = ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_View_Area;
            if(verticalScrollbar.getSize().width != 0)
                scrollbarWidth = verticalScrollbar.getSize().width;
            thumbAreaWidth -= scrollbarWidth;
            int columnHeight = ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_No * thumbAreaWidth;
            columnHeight += 10;
            totalHeight = columnHeight;
            // The bar's maximum is the overflow in pixels: totalHeight 410 in a viewer 300 high
            // gives 110.
            if(totalHeight > getSize().height)
                verticalScrollbar.setMaximum(totalHeight - getSize().height);
            loadSingleDocThumbnails(currentPage - 1);
        }
    }

    /**
     * layoutMode as in the constructor. The flags and sizes computed here are read later by rebuildLayout.
     */
    private final void computeLayout(int layoutMode)
    {
        if(layoutMode == 1 || layoutMode == 3)
        {
            int scrollbarWidth = 15;
            thumbAreaWidth = ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_View_Area;
            if(verticalScrollbar.getSize().width != 0)
                scrollbarWidth = verticalScrollbar.getSize().width;
            thumbAreaWidth -= scrollbarWidth;
            // Each of n thumbnails takes a full view-area square, with 5-pixel gaps above, between
            // and below, plus 5 more: n 3 and area 100 give 300 + 20 + 5 = 325.
            int columnHeight = ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_No * ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_View_Area + (((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_No + 1) * 5;
            columnHeight += 5;
            totalHeight = columnHeight;
        }
        if(layoutMode == 2 || layoutMode == 3)
        {
            // Judged by the row maximum, even when fewer documents exist than fit in one row.
            if(((EditableAnnotationApplet)applet).m_iMax_MultiDoc_ThumbNails_Per_Row * ((EditableAnnotationApplet)applet).m_iMultiDoc_ThumbNail_BackGround_Width > applet.getBounds().width)
                horizontalScrollNeeded = true;
            // A document count of 0 makes thumbsPerRow 0, and the division below then throws
            // ArithmeticException.
            if(((EditableAnnotationApplet)applet).m_iMultiDoc_No_Of_ThumbNails < ((EditableAnnotationApplet)applet).m_iMax_MultiDoc_ThumbNails_Per_Row)
                thumbsPerRow = ((EditableAnnotationApplet)applet).m_iMultiDoc_No_Of_ThumbNails;
            else
                thumbsPerRow = ((EditableAnnotationApplet)applet).m_iMax_MultiDoc_ThumbNails_Per_Row;
            // Ceiling division: 7 documents at 3 per row give 2 full rows, and since 6 < 7,
            // rowCount becomes 3.
            int fullRows = ((EditableAnnotationApplet)applet).m_iMultiDoc_No_Of_ThumbNails / thumbsPerRow;
            if(fullRows * thumbsPerRow < ((EditableAnnotationApplet)applet).m_iMultiDoc_No_Of_ThumbNails)
                rowCount = fullRows + 1;
            else
                rowCount = fullRows;
            if(rowCount * ((EditableAnnotationApplet)applet).m_iMultiDoc_ThumbNail_BackGround_Height > applet.getBounds().height)
                verticalScrollNeeded = true;
            // Backgrounds plus a 5-pixel gap at each column edge, then 5 and 5 more: 3 per row at
            // width 100 give 300 + 20 + 5 + 5 = 330.
            int gridWidth = ((EditableAnnotationApplet)applet).m_iMultiDoc_ThumbNail_BackGround_Width * thumbsPerRow + (thumbsPerRow + 1) * 5;
            gridWidth += 5;
            contentWidth = gridWidth + 5;
            int gridHeight = ((EditableAnnotationApplet)applet).m_iMultiDoc_ThumbNail_BackGround_Height * rowCount + (rowCount + 1) * 5;
            gridHeight += 5;
            contentHeight = gridHeight + 5;
            // Without scrolling, the content simply takes the applet's current size.
            if(!horizontalScrollNeeded)
                contentWidth = applet.getSize().width;
            if(!verticalScrollNeeded)
                contentHeight = applet.getSize().height;
        }
    }

    /**
     * Removes and re-adds every child on each call. The status label is added at Center first, and
     * later Center adds take that slot.
     */
    public final void rebuildLayout()
    {
        removeAll();
        add("Center", statusLabel);
        if(((EditableAnnotationApplet)applet).m_iCurrent_Applet_View_Mode == 2)
        {
            if(horizontalScrollNeeded)
            {
                // The horizontal bar shares the South panel with the corner canvas only when the
                // vertical bar also shows, so it stops short of that bar.
                if(verticalScrollNeeded)
                    scrollPanel.add("East", cornerCanvas);
                scrollPanel.add("Center", horizontalScrollbar);
                add("South", scrollPanel);
            }
            if(verticalScrollNeeded)
                add("East", verticalScrollbar);
            add("Center", thumbnailView);
            if(horizontalScrollNeeded)
            {
                horizontalScrollbar.setMinimum(0);
                // The range is panel width minus applet width, plus the vertical bar's width when
                // both bars show (15 before layout): panel 330, applet 300 and bar 15 give 45.
                if(verticalScrollNeeded)
                {
                    if(verticalScrollbar.getSize().width == 0)
                        horizontalScrollbar.setMaximum(thumbnailView.getSize().width - applet.getSize().width + 15);
                    else
                        horizontalScrollbar.setMaximum(thumbnailView.getSize().width - applet.getSize().width + verticalScrollbar.getSize().width);
                } else
                {
                    horizontalScrollbar.setMaximum(thumbnailView.getSize().width - applet.getSize().width);
                }
            }
            if(verticalScrollNeeded)
            {
                verticalScrollbar.setMinimum(0);
                if(horizontalScrollNeeded)
                {
                    if(horizontalScrollbar.getSize().height == 0)
                        verticalScrollbar.setMaximum(thumbnailView.getSize().height - applet.getSize().height + 15);
                    else
                        verticalScrollbar.setMaximum(thumbnailView.getSize().height - applet.getSize().height + horizontalScrollbar.getSize().height);
                } else
                {
                    verticalScrollbar.setMaximum(thumbnailView.getSize().height - applet.getSize().height);
                }
            }
            // BorderLayout keeps only the last component added at Center, so this hidden panel
            // takes that slot, and layout leaves thumbnailView at bounds set elsewhere, such as
            // switchViewMode's setBounds.
            Component component = new Panel();
            component.setBounds(20, 20, 100, 100);
            component.setBackground(Color.red);
            add("Center", component);
            component.setVisible(false);
            doLayout();
        } else
        {
            // The bar appears once the column is taller than the applet less 40 pixels, but its
            // maximum is the overflow against the full applet height.
            if(totalHeight > applet.getSize().height - 40)
            {
                add("East", verticalScrollbar);
                verticalScrollbar.setMaximum(totalHeight - applet.getSize().height);
            }
            add("Center", thumbnailView);
        }
    }

    // Returns 1 for a "[section]" line, 2 for a "key=value" line, 3 otherwise
    private final int parseInfoLine(String line)
    {
        if(line == null)
            return 3;
        int equalsIndex = line.indexOf('=');
        int length = line.length();
        // A line with no '=' (or '=' first) and at most one character returns 3, so an empty line
        // never reaches the charAt(0) below.
        if(equalsIndex <= 0 && length <= 1)
            return 3;
        if(line.charAt(0) == '[')
        {
            infoKey = "";
            infoValue = "";
            // The section is the text between the first and last characters: "[Doc1]" gives
            // "Doc1". The closing bracket itself is not checked.
            infoSection = line.substring(1, line.length() - 1);
            return 1;
        }
        // A key needs at least two characters before '=': "a=1" returns 3, while "ab = 1" gives
        // key "ab" and value "1".
        if(equalsIndex > 1)
        {
            infoSection = "";
            infoKey = line.substring(0, equalsIndex);
            infoKey = infoKey.trim();
            infoValue = line.substring(equalsIndex + 1, line.length());
            infoValue = infoValue.trim();
            return 2;
        } else
        {
            return 3;
        }
    }

    /**
     * Unknown keys are ignored. info must not be null when a known key arrives. A
     * non-numeric "ThumbNail No" or "PageNo" throws NumberFormatException.
     */
    private final void setThumbnailField(DocumentInfo info, String key, String value)
    {
        if(key.equalsIgnoreCase("ThumbNail No"))
            info.copies = Integer.parseInt(value);
        if(key.equalsIgnoreCase("DocumentName"))
            info.documentName = value;
        if(key.equalsIgnoreCase("Owner"))
            info.owner = value;
        if(key.equalsIgnoreCase("PageNo"))
            info.pageNumber = Integer.parseInt(value);
        if(key.equalsIgnoreCase("Size"))
            info.size = value;
        if(key.equalsIgnoreCase("Type"))
            info.fileType = value;
        if(key.equalsIgnoreCase("Checked Out By"))
            info.checkedOutBy = value;
        if(key.equalsIgnoreCase("Modified On"))
            info.modifiedOn = value;
    }

    /**
     * Appends to thumbnailInfos without clearing it. Any exception, such as a bad URL, an I/O
     * error or a non-numeric number, ends the read quietly. Records already appended are kept, and
     * the one in progress is dropped because the add after the loop is skipped.
     */
    public final void loadThumbnailInfo()
    {
        BufferedReader reader = null;
        try
        {
            URL url = new URL(((EditableAnnotationApplet)applet).m_sMultiDoc_ThumbNailInfo_URL);
            reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
            DocumentInfo info = null;
            String line = reader.readLine();
            while(line != null) 
            {
                int lineType = parseInfoLine(line);
                if(lineType == 2)
                {
                    // Each "ThumbNail No" entry starts a new document record
                    if(infoKey.equalsIgnoreCase("ThumbNail No"))
                        if(info == null)
                        {
                            info = new DocumentInfo(this);
                        } else
                        {
                            // A record is stored only when the next one starts, which is why the
                            // last record needs the add after the loop.
                            thumbnailInfos.addElement(info);
                            info = new DocumentInfo(this);
                        }
                    // A known key that comes before the first "ThumbNail No" line reaches
                    // setThumbnailField with a null info, and the exception that follows ends the
                    // load.
                    setThumbnailField(info, infoKey, infoValue);
                }
                line = reader.readLine();
            }
            // With no "ThumbNail No" line info is still null, and a null element is added;
            // readers of thumbnailInfos check for it.
            if(!thumbnailInfos.contains(info))
                thumbnailInfos.addElement(info);
        }
        catch(Exception exception)
        {
            return;
        }
        finally
        {
            // Runs on every path, including the return in the catch, and a failure to close is
            // ignored.
            if(reader != null)
                try
                {
                    reader.close();
                }
                catch(Exception exception) { }
        }
    }

    /**
     * infoIndex is a thumbnailInfos index. Adds to singleDocImages without clearing it, and a failed page
     * adds nothing, so entries are not tied to page numbers.
     */
    public final void loadSingleDocThumbnails(int infoIndex)
    {
        String docName = null;
        try
        {
            // An index out of range or a null entry leaves docName null; the exception is swallowed.
            if(thumbnailInfos.elementAt(infoIndex) != null)
                docName = ((DocumentInfo)thumbnailInfos.elementAt(infoIndex)).documentName;
        }
        catch(Exception exception) { }
        for(int j = 0; j < ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_No; j++)
            try
            {
                // Pages are numbered from 1; with useOriginalFirstUrl set, page 1 keeps the
                // configured URL.
                String imageUrl = buildThumbnailUrl(((EditableAnnotationApplet)applet).m_sSingleDoc_ThumbNail_URL, j + 1);
                // Mode 1 uses the thumbnail URL as given; other modes substitute the document
                // name, inserted as the text "null" when docName is null.
                if(((EditableAnnotationApplet)applet).m_iApplet_View_Mode != 1)
                    imageUrl = buildDocUrl(imageUrl, docName);
                URL url = new URL(imageUrl);
                Image image = Toolkit.getDefaultToolkit().getImage(url);
                MediaTracker tracker = new MediaTracker(this);
                tracker.addImage(image, 1);
                // Blocks until the image finishes loading, so its width and height are known when
                // read; an interrupt throws and skips the page.
                tracker.waitForAll();
                double height = image.getHeight(this);
                double width = image.getWidth(this);
                // Fits the image in the thumbnail box while keeping its aspect ratio: the width
                // scale is used if the height it gives fits, otherwise the height scale. A 400x300
                // image in a 100x100 box gives width scale 0.25 and height 75, which fits, so the
                // result is 100x75.
                double widthScale = (double)((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_Width / width;
                double heightScale = (double)((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_Height / height;
                double fitHeight = widthScale * height;
                double scale = heightScale;
                if((int)fitHeight <= ((EditableAnnotationApplet)applet).m_iSingleDoc_ThumbNail_Height)
                    scale = widthScale;
                // Hint 2 is Image.SCALE_FAST.
                Image scaledImage = image.getScaledInstance((int)(width * scale), (int)(height * scale), 2);
                singleDocImages.addElement(scaledImage);
            }
            catch(Exception exception) { }

        // Repaints once after all pages, while the grid loader repaints after each image.
        repaint();
    }

    /**
     * Loads documents 1 to the document count, scaling each against the multi-document thumbnail
     * size the same way the page loader does, and repaints after each image so the grid fills in
     * as images arrive.
     */
    public final void loadMultiDocThumbnails()
    {
        for(int i = 1; i <= ((EditableAnnotationApplet)applet).m_iMultiDoc_No_Of_ThumbNails; i++)
            try
            {
                // A URL without "thumbnail" gives null, and new URL(null) throws, so that image is
                // skipped.
                String imageUrl = buildThumbnailUrl(((EditableAnnotationApplet)applet).m_sMultiDoc_ThumbNail_URL, i);
                URL url = new URL(imageUrl);
                Image image = Toolkit.getDefaultToolkit().getImage(url);
                MediaTracker tracker = new MediaTracker(this);
                tracker.addImage(image, 1);
                tracker.waitForAll();
                double height = image.getHeight(this);
                double width = image.getWidth(this);
                double widthScale = (double)((EditableAnnotationApplet)applet).m_iMultiDoc_ThumbNail_Width / width;
                double heightScale = (double)((EditableAnnotationApplet)applet).m_iMultiDoc_ThumbNail_Height / height;
                double fitHeight = widthScale * height;
                double scale = heightScale;
                if((int)fitHeight <= ((EditableAnnotationApplet)applet).m_iMultiDoc_ThumbNail_Height)
                    scale = widthScale;
                Image scaledImage = image.getScaledInstance((int)(width * scale), (int)(height * scale), 2);
                multiDocImages.addElement(scaledImage);
                repaint();
            }
            catch(Exception exception) { }

    }

    // Replaces the value of the "thumbnail" query parameter with the given number
    private final String buildThumbnailUrl(String url, int number)
    {
        if(useOriginalFirstUrl && number == 1)
            return url;
        // The name is found ignoring case, and its value runs from the next '=' to the next '&' or
        // the end: "view?thumbnail=1&x=2" with 3 gives "view?thumbnail=3&x=2".
        int nameIndex = url.toLowerCase().indexOf("thumbnail");
        if(nameIndex == -1)
            return null;
        int equalsIndex = url.indexOf('=', nameIndex);
        StringBuffer buffer = new StringBuffer(url.substring(0, equalsIndex + 1));
        int ampIndex;
        if((ampIndex = url.indexOf('&', nameIndex)) != -1)
            buffer.append(url.substring(ampIndex));
        buffer.insert(equalsIndex + 1, String.valueOf(number));
        return buffer.toString();
    }

    // Replaces the value of the "docname" query parameter with the given name
    private final String buildDocUrl(String url, String docName)
    {
        // Same splice as buildThumbnailUrl: "x?DocName=a.tif&p=1" with "b.gif" gives
        // "x?DocName=b.gif&p=1", and StringBuffer.insert writes a null name as "null".
        int nameIndex = url.toLowerCase().indexOf("docname");
        if(nameIndex == -1)
            return null;
        int equalsIndex = url.indexOf('=', nameIndex);
        StringBuffer buffer = new StringBuffer(url.substring(0, equalsIndex + 1));
        int ampIndex;
        if((ampIndex = url.indexOf('&', nameIndex)) != -1)
            buffer.append(url.substring(ampIndex));
        buffer.insert(equalsIndex + 1, docName);
        return buffer.toString();
    }

    public final void adjustmentValueChanged(AdjustmentEvent event)
    {
        switch(event.getAdjustmentType())
        {
        // Types 1 to 5 are AdjustmentEvent's UNIT_INCREMENT, UNIT_DECREMENT, BLOCK_DECREMENT,
        // BLOCK_INCREMENT and TRACK, so every standard adjustment copies the bar's value into the
        // panel's offset.
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            if(event.getSource() == verticalScrollbar)
            {
                thumbnailView.scrollY = event.getValue();
                thumbnailView.repaint();
            }
            if(event.getSource() == horizontalScrollbar)
            {
                thumbnailView.scrollX = event.getValue();
                thumbnailView.repaint();
            }
            break;
        }
        repaint();
    }

    public final void paint(Graphics g)
    {
        thumbnailView.repaint();
    }

    /**
     * Calls paint directly, skipping the background clear that Component.update would do, so
     * drawing is left to the panel.
     */
    public final void update(Graphics g)
    {
        paint(g);
    }

    public final Vector getMultiDocImages()
    {
        return multiDocImages;
    }
}
