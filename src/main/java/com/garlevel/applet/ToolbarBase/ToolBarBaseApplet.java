package com.garlevel.applet.ToolbarBase;

import com.garlevel.applet.Base.BaseApplet;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

import unnamed.AnnotationConfig;
import unnamed.AnnotationListener;
import unnamed.AnnotationToolBar;
import unnamed.BaseDialog;
import unnamed.RegionImageProducer;
import unnamed.StyleEvent;
import unnamed.ViewerEvent2;
import unnamed.ViewerListener;
import unnamed.ZoomDialog;

/**
 * Applet that adds an annotation toolbar above the image viewer and turns its buttons, page field
 * and zoom choice into viewer calls. It also keeps the enabled state of those controls in step
 * with the current page, zoom and adjustment levels.
 */
public class ToolBarBaseApplet extends BaseApplet implements ViewerListener, AnnotationListener, TextListener, KeyListener, ItemListener, FocusListener
{

    public void init()
    {
        // Parameters and configuration must be read before prepareComponents, which builds the
        // toolbar from those flags. The page buttons and the disable options below need the
        // toolbar to exist already.
        readConfigurationValues();
        readParameters();
        prepareComponents();
        addComponentsAndSetLayout();
        enableOrDisablePageButton();
        if(m_bIsPrintOptionDisable)
            enableOrDisablePrinting(false);
        if(m_bIsTransformOptionDisable)
            enableOrDisableTransform(false);
        if(m_bIsZoneOptionDisable)
            enableOrDisableZoning(false);
        if(m_ToolBar != null)
        {
            String s = m_ToolBar.getLabelText();
            if(s != null)
                m_ToolBar.setLabelText(s);
            else
                m_ToolBar.setLabelText((new StringBuilder("Pages : ")).append(PagesInDoc).toString());
        }
        invalidate();
        doLayout();
        validate();
        repaint();
        // The viewer listener is registered only after the toolbar is laid out, and initialization
        // is marked complete last.
        if(ImageViewer != null)
            ImageViewer.addErrorListener(this);
        isInitialized = true;
    }

    public void start()
    {
        if(MessageString != null)
        {
            showMessage();
            return;
        }
        Object obj;
        // ZoomDialog needs an owning Frame, so this walks up the container chain until it reaches
        // one.
        for(obj = getParent(); !(obj instanceof Frame); obj = ((Component) (obj)).getParent());
        m_CustomZoomDlg = new ZoomDialog((Frame)obj, this);
        // If the image cannot be opened (result other than 1), the toolbar is removed and the
        // applet is destroyed.
        if(ImageURL != null && openNewImage(ImageURL, PagesInDoc, CurrentVisiblePage, isDocMultiPage) != 1)
        {
            if(m_ToolBar != null)
                remove(m_ToolBar);
            destroy();
            return;
        }
        setChoiceValue();
        m_LocalFileThread = new com.garlevel.applet.Base.BaseApplet.LocalFileThread(this);
        m_LocalFileThread.start();
    }

    public void enableOrDisablePrinting(boolean flag)
    {
        if(m_ToolBar != null)
            m_ToolBar.setItemEnabled("Print", flag);
    }

    public void enableOrDisableZoning(boolean flag)
    {
        if(m_ToolBar != null)
            m_ToolBar.setItemEnabled("dynamicZone", flag);
    }

    public void enableOrDisableTransform(boolean flag)
    {
        // The disabled state is remembered because showPage re-enables the brightness and contrast
        // buttons on every page change.
        m_bTransformDynamicallyDisabled = flag == false;
        if(m_ToolBar != null)
        {
            m_ToolBar.setItemEnabled("negate", flag);
            m_ToolBar.setItemEnabled("rotateLeft", flag);
            m_ToolBar.setItemEnabled("rotateRight", flag);
            m_ToolBar.setItemEnabled("flipHorizontal", flag);
            m_ToolBar.setItemEnabled("flipVertical", flag);
            if(isBrightnessOption)
            {
                m_ToolBar.setItemEnabled("increaseBrightness", flag);
                m_ToolBar.setItemEnabled("decreaseBrightness", flag);
            }
            if(isContrastOption)
            {
                m_ToolBar.setItemEnabled("increaseContrast", flag);
                m_ToolBar.setItemEnabled("decreaseContrast", flag);
            }
        }
    }

    protected void prepareComponents()
    {
        super.prepareComponents();
        if(isToolBarPresent)
        {
            // Names of toolbar items to leave out. Brightness and contrast are always omitted when
            // transformations are not allowed, whatever their own options say.
            Vector vector = new Vector();
            if(!isShowUsernameWithAllAnnotation)
                vector.addElement("showUsernameWithAnnotation");
            if(!isPrintingAllowed)
                vector.addElement("print");
            if(!isTransformationAllowed)
            {
                vector.addElement("negate");
                vector.addElement("rotateLeft");
                vector.addElement("rotateRight");
                vector.addElement("flipHorizontal");
                vector.addElement("flipVertical");
                vector.addElement("increaseBrightness");
                vector.addElement("decreaseBrightness");
                vector.addElement("increaseContrast");
                vector.addElement("decreaseContrast");
            } else
            {
                if(!isBrightnessOption)
                {
                    vector.addElement("increaseBrightness");
                    vector.addElement("decreaseBrightness");
                }
                if(!isContrastOption)
                {
                    vector.addElement("increaseContrast");
                    vector.addElement("decreaseContrast");
                }
            }
            m_ToolBar = new AnnotationToolBar(m_sToolBarPropertiesFile, "ToolBarBean.properties", vector, m_sInternationalPropertiesFile);
            // Modes 2 and 3 start with the toolbar hidden, to be shown later through
            // showNHideToolBars.
            if(m_iDynamicHideNShowToolBar == 2 || m_iDynamicHideNShowToolBar == 3)
                m_ToolBar.setVisible(false);
            m_ToolBar.addViewerListener(this);
            m_ToolBar.addAnnotationListener(this);
            m_ToolBar.addKeyListener(this);
            m_ToolBar.addTextChangeListener(this);
            m_ToolBar.addChoiceListener(this);
            m_ToolBar.addFocusListener(this);
            // ComponentVector holds pairs of a component followed by its layout constraint.
            ComponentVector.addElement(m_ToolBar);
            ComponentVector.addElement("North");
            Vector vector1 = ImageViewer.getControls();
            // The viewer must supply at least one label, since firstElement throws on an empty
            // Vector.
            m_ToolBar.setTooltip((Label)vector1.firstElement());
        }
    }

    protected void readParameters()
    {
        super.readParameters();
        String s = getParameter("ToolBarFlag");
        // Any value other than "false", in any case, keeps the toolbar.
        if(s != null)
            isToolBarPresent = !s.equalsIgnoreCase("false");
        if(getParameter("DynamicHideNShowToolBar") != null)
        {
            // 1 is passed as the fallback value. Only modes 1 to 4 make the toolbar dynamic; any
            // other number turns that off.
            m_iDynamicHideNShowToolBar = getIntegerValue(getParameter("DynamicHideNShowToolBar").trim(), 1);
            if(m_iDynamicHideNShowToolBar == 1 || m_iDynamicHideNShowToolBar == 2 || m_iDynamicHideNShowToolBar == 3 || m_iDynamicHideNShowToolBar == 4)
                AnnotationConfig.toolBarDynamic = true;
            else
                AnnotationConfig.toolBarDynamic = false;
        }
        s = getParameter("LinuxNMozilla");
        if(s != null)
            AnnotationConfig.linuxMozilla = !s.equalsIgnoreCase("false");
        s = getParameter("StampWithoutINI");
        if(s != null)
            AnnotationConfig.stampWithoutIni = !s.equalsIgnoreCase("false");
        if(isToolBarPresent)
        {
            s = getParameter("URL_toolbarPropertiesFile");
            if(s != null)
                m_sToolBarPropertiesFile = makeProperURLname(s);
        }
        s = getParameter("URL_internationalizationPropertiesFile");
        if(s != null)
            m_sInternationalPropertiesFile = makeProperURLname(s);
        // The Disable options default to false when absent, while TransformOption defaults to
        // true.
        s = getParameter("DisableTransformOption");
        if(s != null)
            m_bIsTransformOptionDisable = s.equalsIgnoreCase("true");
        else
            m_bIsTransformOptionDisable = false;
        s = getParameter("DisablePrintOption");
        if(s != null)
            m_bIsPrintOptionDisable = s.equalsIgnoreCase("true");
        else
            m_bIsPrintOptionDisable = false;
        s = getParameter("TransformOption");
        if(s != null)
            isTransformationAllowed = !s.equalsIgnoreCase("false");
        else
            isTransformationAllowed = true;
        // Brightness and contrast options are read only when transformations are allowed.
        // Otherwise they keep their default of false.
        if(isTransformationAllowed)
        {
            s = getParameter("BrightnessOption");
            if(s != null)
                isBrightnessOption = s.equalsIgnoreCase("true");
            s = getParameter("ContrastOption");
            if(s != null)
                isContrastOption = s.equalsIgnoreCase("true");
        }
    }

    // The toolbar action arrives as a bit flag; the first matching flag is handled.
    public void receiveViewer(ViewerEvent2 viewerevent)
    {
        showStatus("");
        // Only the first matching flag is handled, so this check order decides what happens when
        // several bits are set.
        if((viewerevent.handle & 0x4000L) != 0L)
        {
            zoomIn();
            return;
        }
        if((viewerevent.handle & 0x8000L) != 0L)
        {
            zoomOut();
            return;
        }
        if((viewerevent.handle & 0x40L) != 0L)
        {
            zoom(64);
            return;
        }
        if((viewerevent.handle & 0x80L) != 0L)
        {
            zoom(128);
            return;
        }
        if((viewerevent.handle & 0x100L) != 0L)
        {
            zoom(256);
            return;
        }
        if((viewerevent.handle & 0x4000000L) != 0L)
        {
            negate();
            return;
        }
        if((viewerevent.handle & 0xffffffff80000000L) != 0L)
        {
            deSkew();
            return;
        }
        if((viewerevent.handle & 0x10000L) != 0L)
        {
            rotate(-90D);
            return;
        }
        if((viewerevent.handle & 0x20000L) != 0L)
        {
            rotate(90D);
            return;
        }
        if((viewerevent.handle & 0x2000000L) != 0L)
        {
            flipVertical();
            return;
        }
        if((viewerevent.handle & 0x1000000L) != 0L)
        {
            flipHorizontal();
            return;
        }
        // A page change can change the zoom, so the zoom buttons are refreshed after every page
        // move.
        if((viewerevent.handle & 0x200L) != 0L)
        {
            showFirstPage();
            enableOrDisableZoomButton();
            return;
        }
        if((viewerevent.handle & 0x400L) != 0L)
        {
            showLastPage();
            enableOrDisableZoomButton();
            return;
        }
        if((viewerevent.handle & 0x1000L) != 0L)
        {
            showPreviousPage();
            enableOrDisableZoomButton();
            return;
        }
        if((viewerevent.handle & 0x800L) != 0L)
        {
            showNextPage();
            enableOrDisableZoomButton();
            return;
        }
        if((viewerevent.handle & 0x8000000L) != 0L)
        {
            changeBrightness(true);
            return;
        }
        if((viewerevent.handle & 0x10000000L) != 0L)
        {
            changeBrightness(false);
            return;
        }
        if((viewerevent.handle & 0x20000000L) != 0L)
        {
            changeContrast(true);
            return;
        }
        if((viewerevent.handle & 0x40000000L) != 0L)
            changeContrast(false);
    }

    public void receiveAnnotation(StyleEvent styleevent)
    {
        // Style event type 4 triggers printing. All other types are ignored.
        if(styleevent.command == 4)
            printDocument();
    }

    protected final void zoomIn()
    {
        float f = ImageViewer.getZoom();
        if(f < 1.0F || f > 1600F)
        {
            showMessage(getMessage("ERROR_invalidzoomvalue", "Invalid zoom value"));
            return;
        }
        // Moves to the next preset above the current zoom. The flags map to percentages as in
        // itemStateChanged: 1=25%, 2=50%, 4=75%, 8=100%, 524288=125%, 1048576=150%, 2097152=175%,
        // 16=200%. For example, 110% goes to 125%. At 200% or more nothing changes, which matches
        // the zoomIn button being disabled there.
        if(f < 25F)
            zoom(1);
        else
        if(f >= 25F && f < 50F)
            zoom(2);
        else
        if(f >= 50F && f < 75F)
            zoom(4);
        else
        if(f >= 75F && f < 100F)
            zoom(8);
        else
        if(f >= 100F && f < 125F)
            zoom(524288);
        else
        if(f >= 125F && f < 150F)
            zoom(1048576);
        else
        if(f >= 150F && f < 175F)
            zoom(2097152);
        else
        if(f >= 175F && f < 200F)
            zoom(16);
    }

    protected final void zoomOut()
    {
        float f = ImageViewer.getZoom();
        if(f < 1.0F || f > 1600F)
        {
            showMessage(getMessage("ERROR_invalidzoomvalue", "Invalid zoom value"));
            return;
        }
        // Moves to the next preset below. For example, 110% goes to 100%, and anything above 200%
        // goes to 200%. At 25% or less nothing changes, which matches the zoomOut button being
        // disabled there.
        if(f > 200F)
            zoom(16);
        else
        if(f > 175F && f <= 200F)
            zoom(2097152);
        else
        if(f > 150F && f <= 175F)
            zoom(1048576);
        else
        if(f > 125F && f <= 150F)
            zoom(524288);
        else
        if(f > 100F && f <= 125F)
            zoom(8);
        else
        if(f > 75F && f <= 100F)
            zoom(4);
        else
        if(f > 50F && f <= 75F)
            zoom(2);
        else
        if(f > 25F && f <= 50F)
            zoom(1);
    }

    protected final void enableOrDisablePageButton()
    {
        if(m_ToolBar != null)
        {
            // With one page, CurrentVisiblePage equals PagesInDoc, so all four page buttons end up
            // disabled.
            if(isDocMultiPage)
            {
                if(CurrentVisiblePage == PagesInDoc)
                {
                    if(PagesInDoc == 1)
                    {
                        m_ToolBar.setItemEnabled("firstPage", false);
                        m_ToolBar.setItemEnabled("previousPage", false);
                    } else
                    {
                        m_ToolBar.setItemEnabled("firstPage", true);
                        m_ToolBar.setItemEnabled("previousPage", true);
                    }
                    m_ToolBar.setItemEnabled("lastPage", false);
                    m_ToolBar.setItemEnabled("nextPage", false);
                } else
                if(CurrentVisiblePage == 1)
                {
                    m_ToolBar.setItemEnabled("firstPage", false);
                    m_ToolBar.setItemEnabled("previousPage", false);
                    m_ToolBar.setItemEnabled("lastPage", true);
                    m_ToolBar.setItemEnabled("nextPage", true);
                } else
                if(CurrentVisiblePage < PagesInDoc && CurrentVisiblePage > 1)
                {
                    m_ToolBar.setItemEnabled("firstPage", true);
                    m_ToolBar.setItemEnabled("previousPage", true);
                    m_ToolBar.setItemEnabled("lastPage", true);
                    m_ToolBar.setItemEnabled("nextPage", true);
                }
                if(PagesInDoc == 1)
                    m_ToolBar.setFieldEnabled(false);
                else
                    m_ToolBar.setFieldEnabled(true);
                m_ToolBar.setFieldText(String.valueOf(CurrentVisiblePage));
            } else
            {
                m_ToolBar.setItemEnabled("firstPage", false);
                m_ToolBar.setItemEnabled("lastPage", false);
                m_ToolBar.setItemEnabled("previousPage", false);
                m_ToolBar.setItemEnabled("nextPage", false);
                m_ToolBar.setFieldText("1");
                m_ToolBar.setFieldEnabled(false);
            }
            setChoiceValue();
            String s = m_ToolBar.getLabelText();
            // Keeps any text up to and including the first colon and replaces the count after it.
            // For example, "Pages : 3" with 12 pages becomes "Pages :12". A label with no colon,
            // or one starting with a colon, falls back to "Pages : ".
            if(s != null && s.indexOf(":") > 0)
            {
                String s1 = s.substring(0, s.indexOf(":") + 1);
                m_ToolBar.setLabelText((new StringBuilder(String.valueOf(s1))).append(PagesInDoc).toString());
            } else
            {
                m_ToolBar.setLabelText((new StringBuilder("Pages : ")).append(PagesInDoc).toString());
            }
        }
    }

    public final void showNHideToolBars(boolean flag)
    {
        // Does nothing unless readParameters enabled dynamic toolbars.
        if(!AnnotationConfig.toolBarDynamic)
            return;
        invalidate();
        doLayout();
        if(m_ToolBar != null)
            m_ToolBar.setVisible(flag);
        validate();
        // Showing or hiding the toolbar resizes the viewer area, so its tiles and view are
        // rebuilt.
        ImageViewer.onResize();
        ImageViewer.refreshView();
    }

    protected final void enableOrDisableZoomButton()
    {
        if(m_ToolBar == null)
        {
            return;
        } else
        {
            float f = ImageViewer.getZoom();
            // The limits 25 and 200 match the ends of the zoomIn and zoomOut preset ladders.
            if(f >= 200F)
                m_ToolBar.setItemEnabled("zoomIn", false);
            else
                m_ToolBar.setItemEnabled("zoomIn", true);
            if(f <= 25F)
                m_ToolBar.setItemEnabled("zoomOut", false);
            else
                m_ToolBar.setItemEnabled("zoomOut", true);
            return;
        }
    }

    public void textValueChanged(TextEvent textevent)
    {
        String s = m_ToolBar.getFieldText();
        // An empty field is left alone so the user can clear it while typing.
        if(s == null || s.equals(""))
            return;
        // Non-numeric text yields -1, so it is treated like an out-of-range page and reverts to
        // the current page.
        int i = getIntegerValue(s, -1);
        if(i < 1 || i > PagesInDoc)
            m_ToolBar.setFieldText(String.valueOf(CurrentVisiblePage));
    }

    public void keyPressed(KeyEvent keyevent)
    {
        if(!(keyevent.getSource() instanceof TextField) || m_ToolBar == null)
            return;
        // Enter jumps to the typed page only when it is in range and differs from the current one.
        // The field is always reset afterwards, so a rejected or failed jump shows the current
        // page again.
        if(keyevent.getKeyChar() == '\n')
        {
            String s = m_ToolBar.getFieldText();
            s.replace('\n', '\0');
            // Clears the key character so the newline is not inserted into the field.
            keyevent.setKeyChar('\0');
            int i = getIntegerValue(s, -1);
            if(i > 0 && i <= PagesInDoc && i != CurrentVisiblePage && showPage(i) == 1)
                enableOrDisableZoomButton();
            m_ToolBar.setFieldText(String.valueOf(CurrentVisiblePage));
        }
    }

    public void keyReleased(KeyEvent keyevent)
    {
    }

    public void keyTyped(KeyEvent keyevent)
    {
        if(!(keyevent.getSource() instanceof TextField) || m_ToolBar == null)
            return;
        // More than five characters cannot be a page number here, so the field reverts.
        if(m_ToolBar.getFieldText().length() > 5)
            m_ToolBar.setFieldText(String.valueOf(CurrentVisiblePage));
    }

    public void itemStateChanged(ItemEvent itemevent)
    {
        if(m_ToolBar == null)
        {
            return;
        } else
        {
            String s = ((Choice)itemevent.getSource()).getSelectedItem();
            // choiceMap translates the displayed, possibly localized, item into the English names
            // compared below. Items with no mapping are compared as shown.
            if(s != null && m_ToolBar.choiceValues != null)
            {
                String s1 = (String)m_ToolBar.choiceValues.get(s);
                if(s1 != null)
                    s = s1;
            }
            if(s.equalsIgnoreCase("Fit to Width"))
                zoom(64);
            else
            if(s.equalsIgnoreCase("Fit to Height"))
                zoom(128);
            else
            if(s.equalsIgnoreCase("Fit to Page"))
                zoom(256);
            else
            if(s.equalsIgnoreCase("Scan Resolution"))
                zoom(32);
            else
            if(s.equalsIgnoreCase("25%"))
                zoom(1);
            else
            if(s.equalsIgnoreCase("50%"))
                zoom(2);
            else
            if(s.equalsIgnoreCase("75%"))
                zoom(4);
            else
            if(s.equalsIgnoreCase("100%"))
                zoom(8);
            else
            if(s.equalsIgnoreCase("125%"))
                zoom(524288);
            else
            if(s.equalsIgnoreCase("150%"))
                zoom(1048576);
            else
            if(s.equalsIgnoreCase("175%"))
                zoom(2097152);
            else
            if(s.equalsIgnoreCase("200%"))
                zoom(16);
            else
            if(s.equalsIgnoreCase("Custom..."))
            {
                m_CustomZoomDlg.setZoomValue(ImageViewer.getZoom());
                m_CustomZoomDlg.setVisible(true);
                // confirmed is read as soon as setVisible returns, so the dialog must finish before
                // this line runs.
                if(BaseDialog.confirmed)
                {
                    AnnotationConfig.resizePercentage = (float)m_CustomZoomDlg.getZoomValue();
                    zoom(4194304);
                }
                // Reselects the item matching the actual zoom, so a cancelled Custom choice does
                // not stay selected.
                setChoiceValue();
                return;
            }
            return;
        }
    }

    public int showPage(int i)
    {
        // The shared adjustment levels are cleared before loading, so the new page opens
        // unadjusted. The counters and buttons are reset to match only after a successful load.
        RegionImageProducer.brightness = 0;
        RegionImageProducer.contrast = 0;
        int j = super.showPage(i);
        if(j == 1 && m_ToolBar != null)
        {
            enableOrDisablePageButton();
            m_Brightness = 0;
            m_Contrast = 0;
            // Buttons come back enabled unless enableOrDisableTransform(false) was called.
            if(isBrightnessOption)
                if(m_bTransformDynamicallyDisabled)
                {
                    m_ToolBar.setItemEnabled("increaseBrightness", false);
                    m_ToolBar.setItemEnabled("decreaseBrightness", false);
                } else
                {
                    m_ToolBar.setItemEnabled("increaseBrightness", true);
                    m_ToolBar.setItemEnabled("decreaseBrightness", true);
                }
            if(isContrastOption)
                if(m_bTransformDynamicallyDisabled)
                {
                    m_ToolBar.setItemEnabled("increaseContrast", false);
                    m_ToolBar.setItemEnabled("decreaseContrast", false);
                } else
                {
                    m_ToolBar.setItemEnabled("increaseContrast", true);
                    m_ToolBar.setItemEnabled("decreaseContrast", true);
                }
        }
        return j;
    }

    public int zoom(int i)
    {
        int j = super.zoom(i);
        // The choice is updated only when the zoom succeeded (result 1).
        if(j == 1)
            setChoiceValue();
        return j;
    }

    protected final void setChoiceValue()
    {
        if(m_ToolBar == null)
            return;
        int i = ImageViewer.getCommandFlag();
        // The choice indexes assume the toolbar list order: 25%..200% at 0..7, then Fit to Page
        // (8), Fit to Width (9), Fit to Height (10) and Scan Resolution (11). Reordering that list
        // requires changing these indexes. Flag 0x400000 is the same value as the 4194304 used for
        // a custom zoom.
        if(i == 1L)
            m_ToolBar.selectChoiceByIndex(0);
        else
        if(i == 2L)
            m_ToolBar.selectChoiceByIndex(1);
        else
        if(i == 4L)
            m_ToolBar.selectChoiceByIndex(2);
        else
        if(i == 8L)
            m_ToolBar.selectChoiceByIndex(3);
        else
        if(i == 524288L)
            m_ToolBar.selectChoiceByIndex(4);
        else
        if(i == 1048576L)
            m_ToolBar.selectChoiceByIndex(5);
        else
        if(i == 2097152L)
            m_ToolBar.selectChoiceByIndex(6);
        else
        if(i == 16L)
            m_ToolBar.selectChoiceByIndex(7);
        else
        if(i == 64L)
            m_ToolBar.selectChoiceByIndex(9);
        else
        if(i == 128L)
            m_ToolBar.selectChoiceByIndex(10);
        else
        if(i == 256L)
            m_ToolBar.selectChoiceByIndex(8);
        else
        if(i == 32L)
            m_ToolBar.selectChoiceByIndex(11);
        else
        if(i == 0x400000L)
            m_ToolBar.selectChoice("Custom...");
        // Runs even when no flag matched, so the zoom buttons always reflect the viewer's current
        // zoom.
        enableOrDisableZoomButton();
    }

    protected void changeBrightness(boolean flag)
    {
        if(flag)
        {
            m_StatusMsg = "Increasing Brightness...";
            // Brightness moves in steps of 16 within -127..128. From 0, eight increases reach 128.
            // Decreases go 0, -16, ..., -112, and the last step of 15 lands on -127. An increase
            // from -127 adds 15 to return to -112, so the two directions retrace the same values.
            showStatus(getMessage("STATUS_increasingbrightness", "Increasing Brightness..."));
            // At 128 neither branch applies, so further increases leave the value unchanged.
            if(m_Brightness == -127)
                m_Brightness += 15;
            else
            if(m_Brightness < 128)
                m_Brightness += 16;
        } else
        {
            m_StatusMsg = "Decreasing Brightness...";
            showStatus(getMessage("STATUS_decreasingbrightness", "Decreasing Brightness..."));
            // At -127 neither branch applies, so further decreases leave the value unchanged.
            if(m_Brightness == -112)
                m_Brightness -= 15;
            else
            if(m_Brightness > -112)
                m_Brightness -= 16;
        }
        ImageViewer.setRenderParams(m_Contrast, m_Brightness);
        if(m_ToolBar != null)
            if(m_Brightness == -127)
                m_ToolBar.setItemEnabled("decreaseBrightness", false);
            else
            if(m_Brightness == 128)
                m_ToolBar.setItemEnabled("increaseBrightness", false);
            else
            {
                m_ToolBar.setItemEnabled("increaseBrightness", true);
                m_ToolBar.setItemEnabled("decreaseBrightness", true);
            }
    }

    protected void changeContrast(boolean flag)
    {
        if(flag)
        {
            m_StatusMsg = "Increasing Contrast...";
            // Contrast moves in steps of 10 within -127..128. From 0, twelve increases reach 120
            // and one step of 8 reaches 128. Decreases go down to -120, then 7 more to -127. The
            // odd steps of 7 and 8 are undone exactly in the opposite direction.
            showStatus(getMessage("STATUS_increasingcontrast", "Increasing Contrast..."));
            if(m_Contrast == -127)
                m_Contrast += 7;
            else
            if(m_Contrast < 120 && m_Contrast >= -120)
                m_Contrast += 10;
            else
            if(m_Contrast == 120)
                m_Contrast += 8;
        } else
        {
            m_StatusMsg = "Decreasing Contrast...";
            showStatus(getMessage("STATUS_decreasingcontrast", "Decreasing Contrast..."));
            if(m_Contrast == -120)
                m_Contrast -= 7;
            else
            if(m_Contrast <= 120 && m_Contrast > -120)
                m_Contrast -= 10;
            else
            if(m_Contrast == 128)
                m_Contrast -= 8;
        }
        ImageViewer.setRenderParams(m_Contrast, m_Brightness);
        if(m_ToolBar != null)
            if(m_Contrast == -127)
                m_ToolBar.setItemEnabled("decreaseContrast", false);
            else
            if(m_Contrast == 128)
                m_ToolBar.setItemEnabled("increaseContrast", false);
            else
            {
                m_ToolBar.setItemEnabled("increaseContrast", true);
                m_ToolBar.setItemEnabled("decreaseContrast", true);
            }
    }

    public int rotate(double d)
    {
        int i = super.rotate(d);
        // The view is refreshed only after a successful rotation.
        if(i == 1 && ImageViewer != null)
            ImageViewer.refreshView();
        return i;
    }

    public final void focusGained(FocusEvent focusevent)
    {
    }

    public final void focusLost(FocusEvent focusevent)
    {
        // Only on Linux: leaving the page field resets its caret and moves focus to the zoom
        // choice.
        if(System.getProperty("os.name").indexOf("Linux") != -1 && (focusevent.getSource() instanceof TextField) && m_ToolBar != null)
        {
            m_ToolBar.setCaretPosition(0);
            m_ToolBar.focusChoice();
        }
    }

    public void openHyperlink(String s)
    {
    }

    protected AnnotationToolBar m_ToolBar;
    protected String m_sToolBarPropertiesFile;
    protected boolean isToolBarPresent;
    protected boolean isTransformationAllowed;
    protected int m_Brightness;
    protected int m_Contrast;
    protected boolean isBrightnessOption;
    protected boolean isContrastOption;
    protected ZoomDialog m_CustomZoomDlg;
    protected String m_sInternationalPropertiesFile;
    protected boolean isShowUsernameWithAllAnnotation = false;
    public boolean m_bIsTransformOptionDisable;
    public boolean m_bTransformDynamicallyDisabled;
    public boolean m_bIsPrintOptionDisable;
    public int m_iDynamicHideNShowToolBar;
    public boolean m_bIsZoneOptionDisable;

    public ToolBarBaseApplet()
    {
        isToolBarPresent = true;
        m_bIsTransformOptionDisable = false;
        m_bTransformDynamicallyDisabled = false;
        m_bIsPrintOptionDisable = false;
        m_bIsZoneOptionDisable = false;
    }
}
