/*
 * Paints page thumbnails into an off-screen image and copies that image to the canvas, in one of
 * two layouts chosen by viewMode. Mode 1 stacks single-document thumbnails in one column, and mode
 * 2 lays multi-document thumbnails out in a grid of viewer.thumbsPerRow columns. Sizes and colours
 * are read from the viewer's applet, cast to EditableAnnotationApplet, where a colour of -1 keeps
 * the built-in default. mouseMoved and mousePressed repeat paint's layout arithmetic, after adding
 * the viewer's scrollbar values to the event position, to find the thumbnail image under the
 * pointer. Moving updates the hover cursor and, in mode 2, an info box drawn by drawInfo; pressing
 * hands the chosen page to the viewer.
 */
package unnamed;

import com.garlevel.applet.AnnotationBase.EditableAnnotationApplet;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Canvas that listens to its own mouse events, so it handles hover and click itself; all page
 * data, scrollbars and page switching belong to the viewer field.
 */
class ThumbnailPanel extends Canvas
    implements MouseMotionListener, MouseListener
{

    /**
     * The owner goes into ownerViewer, and thumbnailViewer becomes viewer, which painting and hit
     * testing use. The pages argument replaces the default pageCount of 1. The canvas is sized
     * from the viewer once, here, according to mode.
     */
    public ThumbnailPanel(ThumbnailViewer owner, ThumbnailViewer thumbnailViewer, int pages, int mode)
    {
        super();
        this.ownerViewer = owner;
        horizontalGap = 5;
        verticalGap = 5;
        pageCount = 1;
        hovered = false;
        showInfo = false;
        viewer = thumbnailViewer;
        pageCount = pages;
        viewMode = mode;
        // Only mode 2 takes the content size. Every other mode gets the thumbnail column's width
        // and total height.
        if(mode == 2)
            setBounds(0, 0, thumbnailViewer.contentWidth, thumbnailViewer.contentHeight);
        else
            setBounds(0, 0, thumbnailViewer.thumbAreaWidth, thumbnailViewer.totalHeight);
        setVisible(true);
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    /**
     * Stores the mode only. Bounds and the off-screen buffer are left alone, and the new layout
     * appears at the next paint.
     */
    public final void setViewMode(int i)
    {
        viewMode = i;
    }

    /**
     * The buffer is reused until the canvas size changes. Component.createImage returns null while
     * the viewer is not displayable, which is why the drawing below is guarded.
     */
    public final void paint(Graphics g)
    {
        if(buffer == null)
            buffer = viewer.createImage(getSize().width, getSize().height);
        else
        if(buffer.getWidth(this) != getSize().width || buffer.getHeight(this) != getSize().height)
            buffer = viewer.createImage(getSize().width, getSize().height);
        // Cursor type 12 is Cursor.HAND_CURSOR and 0 is Cursor.DEFAULT_CURSOR. hovered is set by
        // mouseMoved just before it calls paintNow.
        if(hovered)
            setCursor(new Cursor(12));
        else
            setCursor(new Cursor(0));
        // The column layout never scrolls sideways, so its horizontal offset is forced to zero on
        // every paint.
        if(viewMode == 1)
            scrollX = 0;
        if(buffer != null)
        {
            bufferGraphics = buffer.getGraphics();
            // The background defaults to white. Mode 1 and mode 2 each have their own colour
            // setting in the applet.
            Color c = new Color(0xffffff);
            if(viewMode == 1 && ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_BK_Color != -1)
                c = new Color(((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_BK_Color);
            if(viewMode == 2 && ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BG_Color != -1)
                c = new Color(((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BG_Color);
            bufferGraphics.setColor(c);
            bufferGraphics.fillRect(0, 0, buffer.getWidth(this), buffer.getHeight(this));
            // Everything drawn after this point uses content coordinates. The translation applies
            // only to the buffer, so the finished buffer is still copied to g at 0,0.
            bufferGraphics.translate(-scrollX, -scrollY);
            if(viewMode == 1)
            {
                // Each slot is a square with side width-10, and its top is
                // yIndex*(width-5)+(yIndex+1)*5, which equals yIndex*width+5. With a width of 110,
                // slots start at y 5, 115 and 225, are 100 tall, and leave 10-pixel gaps between
                // them.
                int yIndex = 0;
                for(int t = 0; t < pageCount; t++)
                {
                    int x = horizontalGap;
                    int y = yIndex * (getSize().width - 5) + (yIndex + 1) * verticalGap;
                    Color cShadow = new Color(0xc8c8c8);
                    if(((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_FG_Color != -1)
                        cShadow = new Color(((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_FG_Color);
                    bufferGraphics.setColor(cShadow);
                    // The shaded square is drawn even when no image exists for this slot, so empty
                    // pages still show a placeholder.
                    bufferGraphics.fillRect(x, y, getSize().width - 10, getSize().width - 10);
                    try
                    {
                        // elementAt past the end of the vector throws. The catch below then skips
                        // the slot, so pageCount may be larger than the number of loaded images.
                        if(viewer.singleDocImages == null || viewer.singleDocImages.elementAt(t) == null)
                        {
                            yIndex++;
                            continue;
                        }
                        Image im = (Image)viewer.singleDocImages.elementAt(t);
                        int xvalue = 0;
                        int yvalue = 0;
                        // An image smaller than the configured thumbnail box is offset by half the
                        // shortfall, and that box is then centred in the square. With a square of
                        // 100, a box width of 80 and an image width of 60, the x offset is
                        // 5+10+10=25, so the image spans 25 to 85 inside a square from 5 to 105.
                        if(im.getHeight(this) < ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Height)
                            yvalue = (((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Height - im.getHeight(this)) / 2;
                        if(im.getWidth(this) < ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Width)
                            xvalue = (((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Width - im.getWidth(this)) / 2;
                        bufferGraphics.drawImage(im, x + xvalue + ((getSize().width - 10) - ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Width) / 2, y + yvalue + ((getSize().width - 10) - ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Height) / 2, this);
                    }
                    catch(Exception e)
                    {
                        // yIndex is advanced on failure as well, so the slots after a failed one
                        // keep their positions.
                        yIndex++;
                        continue;
                    }
                    yIndex++;
                }

                try
                {
                    // Waits for the buffer image to be ready before copying it, in mode 1 only.
                    // Any exception, including interruption, is ignored and the buffer is drawn
                    // anyway.
                    MediaTracker mt = new MediaTracker(this);
                    mt.addImage(buffer, 1);
                    mt.waitForAll();
                }
                catch(Exception e) { }
                g.drawImage(buffer, 0, 0, this);
            }
            if(viewMode == 2)
            {
                int yIndex = 0;
                int xIndex = 0;
                for(int t = 0; t < pageCount; t++)
                {
                    // Cell x is xIndex*cellWidth+(xIndex+1)*gap. With a cell width of 120 and a
                    // gap of 5, the columns start at 5, 130 and 255. xIndex is advanced right away
                    // so the next cell moves one column to the right.
                    int x = xIndex * ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Width + (xIndex + 1) * horizontalGap;
                    xIndex++;
                    int y = yIndex * ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Height + (yIndex + 1) * verticalGap;
                    Color cShadow = new Color(0xc8c8c8);
                    if(((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_FG_Color != -1)
                        cShadow = new Color(((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_FG_Color);
                    bufferGraphics.setColor(cShadow);
                    bufferGraphics.fillRect(x, y, ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Width, ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Height);
                    try
                    {
                        // Both a null vector and a null entry leave just the shaded cell. An index
                        // past the end throws and is swallowed by the empty catch.
                        if(viewer.getMultiDocImages() != null && viewer.getMultiDocImages().elementAt(t) != null)
                        {
                            Image image = (Image)viewer.getMultiDocImages().elementAt(t);
                            int xvalue = 0;
                            int yvalue = 0;
                            // Same centring as in mode 1, but measured inside the background cell
                            // instead of a square derived from the canvas width.
                            if(image.getHeight(this) < ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Height)
                                yvalue = (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Height - image.getHeight(this)) / 2;
                            if(image.getWidth(this) < ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Width)
                                xvalue = (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Width - image.getWidth(this)) / 2;
                            bufferGraphics.drawImage(image, x + xvalue + (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Width - ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Width) / 2, y + yvalue + (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Height - ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Height) / 2, this);
                        }
                    }
                    catch(Exception e) { }
                    // wrap to the next row once a row is full
                    if((t + 1) % viewer.thumbsPerRow == 0)
                    {
                        // With thumbsPerRow 3, rows end after t = 2, 5 and 8. Slots without images
                        // still count, so the grid keeps its shape.
                        yIndex++;
                        xIndex = 0;
                    }
                }

                // The info box is painted last so it covers the thumbnails. It uses the translated
                // graphics, so infoX and infoY are content coordinates.
                if(showInfo)
                    drawInfo(bufferGraphics);
                g.drawImage(buffer, 0, 0, this);
            }
            // The buffer's Graphics is created fresh on each paint and released here, whichever
            // mode ran.
            bufferGraphics.dispose();
        }
    }

    /**
     * Draws a pale yellow box 90 pixels tall. Its width comes from measureWidth of the
     * DocumentInfo at infoIndex, and it has a one-pixel black border. Any exception, such as
     * infoIndex lying outside thumbnailInfos, stops drawing at that point and leaves whatever was
     * already drawn.
     */
    protected final void drawInfo(Graphics g)
    {
        try
        {
            Color c = new Color(255, 255, 200);
            // The same index t that selected the hovered image is used here to index
            // thumbnailInfos, so the two vectors are expected to line up slot for slot.
            int width = ((DocumentInfo)viewer.thumbnailInfos.elementAt(infoIndex)).measureWidth();
            g.setColor(c);
            g.fillRect(infoX, infoY, width, 90);
            g.setColor(Color.black);
            g.fillRect(infoX, infoY, width, 1);
            g.fillRect(infoX, infoY, 1, 90);
            g.fillRect(infoX + width, infoY, 1, 90);
            g.fillRect(infoX, infoY + 90, width, 1);
            // Style 0 is Font.PLAIN. Seven lines spaced 12 pixels apart sit at offsets 12 to 84,
            // so all of them fit inside the 90-pixel box.
            g.setFont(new Font("Arial", 0, 10));
            int offset = 12;
            String line = (new StringBuffer("Document Name : ")).append(((DocumentInfo)viewer.thumbnailInfos.elementAt(infoIndex)).documentName).toString();
            g.drawString(line, infoX + 3, infoY + offset);
            offset += 12;
            line = (new StringBuffer("Owner : ")).append(((DocumentInfo)viewer.thumbnailInfos.elementAt(infoIndex)).owner).toString();
            g.drawString(line, infoX + 3, infoY + offset);
            offset += 12;
            line = (new StringBuffer("Pageno : ")).append(((DocumentInfo)viewer.thumbnailInfos.elementAt(infoIndex)).pageNumber).toString();
            g.drawString(line, infoX + 3, infoY + offset);
            offset += 12;
            line = (new StringBuffer("Size : ")).append(((DocumentInfo)viewer.thumbnailInfos.elementAt(infoIndex)).size).toString();
            g.drawString(line, infoX + 3, infoY + offset);
            offset += 12;
            line = (new StringBuffer("Type : ")).append(((DocumentInfo)viewer.thumbnailInfos.elementAt(infoIndex)).fileType).toString();
            g.drawString(line, infoX + 3, infoY + offset);
            offset += 12;
            line = (new StringBuffer("CheckedOut By : ")).append(((DocumentInfo)viewer.thumbnailInfos.elementAt(infoIndex)).checkedOutBy).toString();
            g.drawString(line, infoX + 3, infoY + offset);
            offset += 12;
            line = (new StringBuffer("Modified On : ")).append(((DocumentInfo)viewer.thumbnailInfos.elementAt(infoIndex)).modifiedOn).toString();
            g.drawString(line, infoX + 3, infoY + offset);
        }
        catch(Exception e)
        {
            return;
        }
    }

    public final void mouseDragged(MouseEvent e)
    {
    }

    /**
     * Finds the first thumbnail whose drawn image rectangle, edges included, contains the pointer.
     * The rest of the background cell does not count as a hit. The scrollbar values turn the event
     * position into the content coordinates used by paint.
     */
    public final void mouseMoved(MouseEvent e)
    {
        int xpos = e.getX();
        int ypos = e.getY();
        try
        {
            xpos += viewer.horizontalScrollbar.getValue();
            ypos += viewer.verticalScrollbar.getValue();
            int yIndex = 0;
            int xIndex = yIndex;
            if(viewMode == 2)
            {
                // t advances only inside the branches, so each path must step it, and also wrap
                // the grid where needed, to keep positions in step with paint.
                for(int t = 0; t < pageCount;)
                {
                    int x = xIndex * ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Width + (xIndex + 1) * horizontalGap;
                    xIndex++;
                    int y = yIndex * ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Height + (yIndex + 1) * verticalGap;
                    int xoffset = 0;
                    int yoffset = 0;
                    // A slot with no image cannot be hit, but it still takes up a grid cell, so
                    // the row wrap is checked before moving on.
                    if(t >= viewer.getMultiDocImages().size() || viewer.getMultiDocImages().elementAt(t) == null)
                    {
                        if((t + 1) % viewer.thumbsPerRow == 0)
                        {
                            yIndex++;
                            xIndex = 0;
                        }
                        t++;
                        continue;
                    }
                    // A missing multi-document image throws here. The exception is caught
                    // below, and the method returns without clearing the hover or the info box.
                    if(((Image)viewer.getMultiDocImages().elementAt(t)).getHeight(this) < ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Height)
                    {
                        yoffset = (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Height - ((Image)viewer.getMultiDocImages().elementAt(t)).getHeight(this)) / 2;
                    }
                    if(((Image)viewer.getMultiDocImages().elementAt(t)).getWidth(this) < ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Width)
                        xoffset = (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Width - ((Image)viewer.getMultiDocImages().elementAt(t)).getWidth(this)) / 2;
                    xoffset = x + xoffset + (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Width - ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Width) / 2;
                    yoffset = y + yoffset + (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Height - ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Height) / 2;
                    int x1 = xoffset + ((Image)viewer.getMultiDocImages().elementAt(t)).getWidth(this);
                    int y1 = yoffset + ((Image)viewer.getMultiDocImages().elementAt(t)).getHeight(this);
                    // On a miss the grid advances exactly as in paint. On a hit the info box is
                    // placed 20 pixels below the pointer and the canvas repaints at once.
                    if(xpos < xoffset || xpos > x1 || ypos < yoffset || ypos > y1)
                    {
                        if((t + 1) % viewer.thumbsPerRow == 0)
                        {
                            yIndex++;
                            xIndex = 0;
                        }
                        t++;
                    } else
                    {
                        hovered = true;
                        showInfo = true;
                        infoX = xpos;
                        infoY = ypos + 20;
                        infoIndex = t;
                        paintNow();
                        return;
                    }
                }

            }
            // Unlike mode 2, the column layout has no size check. An index past the end of
            // singleDocImages throws, and the catch returns with the hover flags unchanged.
            if(viewMode == 1)
            {
                for(int t = 0; t < pageCount;)
                {
                    int x = horizontalGap;
                    int y = yIndex * (getSize().width - 5) + (yIndex + 1) * verticalGap;
                    if(viewer.singleDocImages == null || viewer.singleDocImages.elementAt(t) == null)
                    {
                        yIndex++;
                        t++;
                    } else
                    {
                        Image im = (Image)viewer.singleDocImages.elementAt(t);
                        int xvalue = 0;
                        int yvalue = 0;
                        if(im.getHeight(this) < ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Height)
                            yvalue = (((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Height - im.getHeight(this)) / 2;
                        if(im.getWidth(this) < ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Width)
                            xvalue = (((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Width - im.getWidth(this)) / 2;
                        xvalue = x + xvalue + ((getSize().width - 10) - ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Width) / 2;
                        yvalue = y + yvalue + ((getSize().width - 10) - ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Height) / 2;
                        int x1 = xvalue + ((Image)viewer.singleDocImages.elementAt(t)).getWidth(this);
                        int y1 = yvalue + ((Image)viewer.singleDocImages.elementAt(t)).getHeight(this);
                        if(xpos < xvalue || xpos > x1 || ypos < yvalue || ypos > y1)
                        {
                            yIndex++;
                            t++;
                            continue;
                        }
                        // Column mode sets only the hand cursor and never opens the info box.
                        hovered = true;
                        paintNow();
                        return;
                    }
                }

            }
            // Reached only when no thumbnail was hit. Both flags are cleared and the canvas
            // repaints, which also removes an info box left from an earlier hover.
            hovered = false;
            showInfo = false;
            paintNow();
        }
        catch(Exception ex)
        {
            return;
        }
    }

    /**
     * Paints synchronously with the component's own Graphics, not through repaint(), so cursor and
     * info box changes show immediately. The finally block releases that Graphics even if paint
     * throws. getGraphics returns null for a non-displayable component.
     */
    private void paintNow()
    {
        Graphics g = getGraphics();
        try
        {
            paint(g);
        }
        finally
        {
            if(g != null)
                g.dispose();
        }
    }

    public final void mouseClicked(MouseEvent e)
    {
    }

    public final void mouseEntered(MouseEvent e)
    {
    }

    public final void mouseExited(MouseEvent e)
    {
    }

    /**
     * Uses the same hit test as mouseMoved, but nothing here is wrapped in try, so any exception
     * reaches the AWT event thread. hovered is cleared without a repaint, so the cursor stays as
     * it is until the next paint.
     */
    public final void mousePressed(MouseEvent e)
    {
        hovered = false;
        int xpos = e.getX();
        int ypos = e.getY();
        xpos += viewer.horizontalScrollbar.getValue();
        ypos += viewer.verticalScrollbar.getValue();
        int yIndex = 0;
        int xIndex = yIndex;
        if(viewMode == 2)
        {
            for(int t = 0; t < pageCount;)
            {
                int x = xIndex * ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Width + (xIndex + 1) * horizontalGap;
                xIndex++;
                int y = yIndex * ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Height + (yIndex + 1) * verticalGap;
                int xoffset = 0;
                int yoffset = 0;
                if(t >= viewer.getMultiDocImages().size() || viewer.getMultiDocImages().elementAt(t) == null)
                {
                    if((t + 1) % viewer.thumbsPerRow == 0)
                    {
                        yIndex++;
                        xIndex = 0;
                    }
                    t++;
                    continue;
                }
                if(((Image)viewer.getMultiDocImages().elementAt(t)).getHeight(this) < ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Height)
                {
                    yoffset = (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Height - ((Image)viewer.getMultiDocImages().elementAt(t)).getHeight(this)) / 2;
                }
                if(((Image)viewer.getMultiDocImages().elementAt(t)).getWidth(this) < ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Width)
                    xoffset = (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Width - ((Image)viewer.getMultiDocImages().elementAt(t)).getWidth(this)) / 2;
                xoffset = x + xoffset + (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Width - ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Width) / 2;
                yoffset = y + yoffset + (((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_BackGround_Height - ((EditableAnnotationApplet)viewer.applet).m_iMultiDoc_ThumbNail_Height) / 2;
                int x1 = xoffset + ((Image)viewer.getMultiDocImages().elementAt(t)).getWidth(this);
                int y1 = yoffset + ((Image)viewer.getMultiDocImages().elementAt(t)).getHeight(this);
                if(xpos < xoffset || xpos > x1 || ypos < yoffset || ypos > y1)
                {
                    if((t + 1) % viewer.thumbsPerRow == 0)
                    {
                        yIndex++;
                        xIndex = 0;
                    }
                    t++;
                } else
                {
                    // The grid hands the viewer a 1-based page, so the third thumbnail (t = 2)
                    // sets currentPage to 3 before switchViewMode runs.
                    viewer.currentPage = t + 1;
                    viewer.switchViewMode();
                    return;
                }
            }

        }
        if(viewMode == 1)
        {
            for(int t = 0; t < pageCount;)
            {
                int x = horizontalGap;
                int y = yIndex * (getSize().width - 5) + (yIndex + 1) * verticalGap;
                if(viewer.singleDocImages == null || viewer.singleDocImages.elementAt(t) == null)
                {
                    yIndex++;
                    t++;
                } else
                {
                    Image im = (Image)viewer.singleDocImages.elementAt(t);
                    int xvalue = 0;
                    int yvalue = 0;
                    if(im.getHeight(this) < ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Height)
                        yvalue = (((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Height - im.getHeight(this)) / 2;
                    if(im.getWidth(this) < ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Width)
                        xvalue = (((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Width - im.getWidth(this)) / 2;
                    xvalue = x + xvalue + ((getSize().width - 10) - ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Width) / 2;
                    yvalue = y + yvalue + ((getSize().width - 10) - ((EditableAnnotationApplet)viewer.applet).m_iSingleDoc_ThumbNail_Height) / 2;
                    int x1 = xvalue + ((Image)viewer.singleDocImages.elementAt(t)).getWidth(this);
                    int y1 = yvalue + ((Image)viewer.singleDocImages.elementAt(t)).getHeight(this);
                    if(xpos < xvalue || xpos > x1 || ypos < yvalue || ypos > y1)
                    {
                        yIndex++;
                        t++;
                        continue;
                    }
                    // The column hands the viewer the 0-based index t, storing it in
                    // viewer.pageCount and passing it to showPage2. Pressing the third thumbnail
                    // therefore calls showPage2(2).
                    viewer.pageCount = t;
                    viewer.showPage2(viewer.pageCount);
                    return;
                }
            }

        }
    }

    public final void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Overrides Component.update, which would clear the canvas before painting. paint always
     * covers the whole area with the buffer, so calling it directly avoids that extra clearing.
     */
    public final void update(Graphics g)
    {
        paint(g);
    }

    private final ThumbnailViewer ownerViewer;
    /**
     * Supplies the image vectors, thumbnailInfos, scrollbars, applet settings and layout sizes,
     * and receives the page selection made in mousePressed.
     */
    ThumbnailViewer viewer;
    protected int horizontalGap;
    protected int verticalGap;
    /**
     * Number of slots laid out. It may differ from the size of either image vector; missing
     * entries show as empty slots.
     */
    public int pageCount;
    /**
     * Offsets that paint applies through translate. In this code only scrollX is ever set, to zero
     * in mode 1.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Off-screen image reused between paints, recreated whenever the canvas size no longer matches
     * it.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Set by mouseMoved to choose the hand cursor. mousePressed and a pointer that hits nothing
     * clear it.
     */
    private boolean hovered;
    /**
     * Makes mode-2 painting draw the info box. Only a mode-2 hit in mouseMoved sets it.
     */
    protected boolean showInfo;
    /**
     * Content-coordinate corner of the info box, taken from the pointer and 20 pixels below it.
     */
    protected int infoX;
    protected int infoY;
    /**
     * Slot index of the hovered thumbnail, used to pick the entry of thumbnailInfos.
     */
    protected int infoIndex;
    /**
     * 1 selects the column and 2 the grid. Any other value fills the buffer but copies nothing to
     * the screen.
     */
    protected int viewMode;
}
