/*
 * Adds an annotation toolbar to a base image-viewer applet and turns toolbar actions into viewer
 * operations. init reads configuration and applet parameters, builds the toolbar with the items
 * those parameters forbid left out, lays it out and sets the starting button states. start then
 * opens the image and starts a LocalFileThread. Button presses arrive in receiveViewer as bit
 * flags, zoom choices arrive in itemStateChanged, and the page-number field arrives through the
 * key and text listeners. After each successful page change, zoom or adjustment, the toolbar's
 * buttons, choice and label are set again from the viewer's current values.
 */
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

public class ToolBarBaseApplet extends BaseApplet implements ViewerListener, AnnotationListener, TextListener, KeyListener, ItemListener, FocusListener
{

    public void init()
    {
        // Configuration and parameters must be read first, because prepareComponents decides from
        // isToolBarPresent and the option flags which toolbar items exist.
        readConfigurationValues();
        readParameters();
        prepareComponents();
        // Runs after prepareComponents, which has put the toolbar into ComponentVector.
        addComponentsAndSetLayout();
        enableOrDisablePageButton();
        // The Disable*Option parameters only grey out toolbar items. The toolbar itself was
        // already built with them in place.
        if(m_bIsPrintOptionDisable)
            enableOrDisablePrinting(false);
        if(m_bIsTransformOptionDisable)
            enableOrDisableTransform(false);
        if(m_bIsZoneOptionDisable)
            enableOrDisableZoning(false);
        if(m_ToolBar != null)
        {
            // When the toolbar has no label text of its own, the label falls back to "Pages : "
            // followed by the page count, for example "Pages : 12".
            String labelText = m_ToolBar.getLabelText();
            if(labelText != null)
                m_ToolBar.setLabelText(labelText);
            else
                m_ToolBar.setLabelText((new StringBuilder("Pages : ")).append(PagesInDoc).toString());
        }
        invalidate();
        doLayout();
        validate();
        repaint();
        if(ImageViewer != null)
            ImageViewer.addErrorListener(this);
        isInitialized = true;
    }

    public void start()
    {
        // A pending message replaces the viewer completely: it is shown, and no dialog, image or
        // thread is created.
        if(MessageString != null)
        {
            showMessage();
            return;
        }
        Object container;
        // Climbs the parent chain to the enclosing Frame, because the ZoomDialog needs a Frame as
        // its owner.
        for(container = getParent(); !(container instanceof Frame); container = ((Component) (container)).getParent());
        m_CustomZoomDlg = new ZoomDialog((Frame)container, this);
        // A result of 1 means success here, as it does for showPage, zoom and rotate in this
        // class. Any other result removes the toolbar and tears the applet down.
        if(ImageURL != null && openNewImage(ImageURL, PagesInDoc, CurrentVisiblePage, isDocMultiPage) != 1)
        {
            if(m_ToolBar != null)
                remove(m_ToolBar);
            destroy();
            return;
        }
        // The zoom choice is synced only after the image is open, since setChoiceValue reads the
        // viewer's current command flag.
        setChoiceValue();
        m_LocalFileThread = new com.garlevel.applet.Base.BaseApplet.LocalFileThread(this);
        m_LocalFileThread.start();
    }

    public void enableOrDisablePrinting(boolean enable)
    {
        if(m_ToolBar != null)
            m_ToolBar.setItemEnabled("Print", enable);
    }

    public void enableOrDisableZoning(boolean enable)
    {
        if(m_ToolBar != null)
            m_ToolBar.setItemEnabled("dynamicZone", enable);
    }

    public void enableOrDisableTransform(boolean enable)
    {
        // Remembers the disabled state because showPage re-enables the brightness and contrast
        // buttons after every page change unless this flag is set.
        m_bTransformDynamicallyDisabled = enable == false;
        if(m_ToolBar != null)
        {
            m_ToolBar.setItemEnabled("negate", enable);
            m_ToolBar.setItemEnabled("rotateLeft", enable);
            m_ToolBar.setItemEnabled("rotateRight", enable);
            m_ToolBar.setItemEnabled("flipHorizontal", enable);
            m_ToolBar.setItemEnabled("flipVertical", enable);
            // Brightness and contrast buttons are touched only when those options exist. Otherwise
            // prepareComponents left them off the toolbar.
            if(isBrightnessOption)
            {
                m_ToolBar.setItemEnabled("increaseBrightness", enable);
                m_ToolBar.setItemEnabled("decreaseBrightness", enable);
            }
            if(isContrastOption)
            {
                m_ToolBar.setItemEnabled("increaseContrast", enable);
                m_ToolBar.setItemEnabled("decreaseContrast", enable);
            }
        }
    }

    protected void prepareComponents()
    {
        super.prepareComponents();
        if(isToolBarPresent)
        {
            // Names of the toolbar items to leave out. The AnnotationToolBar constructor receives
            // them and builds the toolbar without them.
            Vector hiddenItems = new Vector();
            if(!isShowUsernameWithAllAnnotation)
                hiddenItems.addElement("showUsernameWithAnnotation");
            if(!isPrintingAllowed)
                hiddenItems.addElement("print");
            // Turning transformations off hides every transform item, including brightness and
            // contrast, whatever their own options say.
            if(!isTransformationAllowed)
            {
                hiddenItems.addElement("negate");
                hiddenItems.addElement("rotateLeft");
                hiddenItems.addElement("rotateRight");
                hiddenItems.addElement("flipHorizontal");
                hiddenItems.addElement("flipVertical");
                hiddenItems.addElement("increaseBrightness");
                hiddenItems.addElement("decreaseBrightness");
                hiddenItems.addElement("increaseContrast");
                hiddenItems.addElement("decreaseContrast");
            } else
            {
                if(!isBrightnessOption)
                {
                    hiddenItems.addElement("increaseBrightness");
                    hiddenItems.addElement("decreaseBrightness");
                }
                if(!isContrastOption)
                {
                    hiddenItems.addElement("increaseContrast");
                    hiddenItems.addElement("decreaseContrast");
                }
            }
            m_ToolBar = new AnnotationToolBar(m_sToolBarPropertiesFile, "ToolBarBean.properties", hiddenItems, m_sInternationalPropertiesFile);
            // Values 2 and 3 of DynamicHideNShowToolBar start with the toolbar hidden;
            // showNHideToolBars can show it later.
            if(m_iDynamicHideNShowToolBar == 2 || m_iDynamicHideNShowToolBar == 3)
                m_ToolBar.setVisible(false);
            // One applet instance is registered for every kind of toolbar event, so every handler
            // below must cope with a null or absent toolbar only where it checks m_ToolBar itself.
            m_ToolBar.addViewerListener(this);
            m_ToolBar.addAnnotationListener(this);
            m_ToolBar.addKeyListener(this);
            m_ToolBar.addTextChangeListener(this);
            m_ToolBar.addChoiceListener(this);
            m_ToolBar.addFocusListener(this);
            // The toolbar is added to ComponentVector and immediately followed by the "North"
            // position string, so the component and its layout position stay next to each other.
            ComponentVector.addElement(m_ToolBar);
            ComponentVector.addElement("North");
            Vector controls = ImageViewer.getControls();
            // The first control reported by the viewer is cast to Label and used as the toolbar's
            // tooltip display. That control must therefore be a Label.
            m_ToolBar.setTooltip((Label)controls.firstElement());
        }
    }

    protected void readParameters()
    {
        super.readParameters();
        String value = getParameter("ToolBarFlag");
        // Any value except "false", ignoring case, keeps the toolbar; for example "no" still
        // leaves it present.
        if(value != null)
            isToolBarPresent = !value.equalsIgnoreCase("false");
        if(getParameter("DynamicHideNShowToolBar") != null)
        {
            // The value is parsed with 1 as the fallback given to getIntegerValue. Values 1
            // through 4 turn on the global toolBarDynamic switch that showNHideToolBars checks,
            // and any other number turns it off.
            m_iDynamicHideNShowToolBar = getIntegerValue(getParameter("DynamicHideNShowToolBar").trim(), 1);
            if(m_iDynamicHideNShowToolBar == 1 || m_iDynamicHideNShowToolBar == 2 || m_iDynamicHideNShowToolBar == 3 || m_iDynamicHideNShowToolBar == 4)
                AnnotationConfig.toolBarDynamic = true;
            else
                AnnotationConfig.toolBarDynamic = false;
        }
        value = getParameter("LinuxNMozilla");
        if(value != null)
            AnnotationConfig.linuxMozilla = !value.equalsIgnoreCase("false");
        value = getParameter("StampWithoutINI");
        if(value != null)
            AnnotationConfig.stampWithoutIni = !value.equalsIgnoreCase("false");
        // The toolbar properties URL is only read when a toolbar will be built.
        if(isToolBarPresent)
        {
            value = getParameter("URL_toolbarPropertiesFile");
            if(value != null)
                m_sToolBarPropertiesFile = makeProperURLname(value);
        }
        value = getParameter("URL_internationalizationPropertiesFile");
        if(value != null)
            m_sInternationalPropertiesFile = makeProperURLname(value);
        value = getParameter("DisableTransformOption");
        // The Disable options need exactly "true", ignoring case, while TransformOption below is
        // on unless it says "false". Absent Disable parameters mean not disabled.
        if(value != null)
            m_bIsTransformOptionDisable = value.equalsIgnoreCase("true");
        else
            m_bIsTransformOptionDisable = false;
        value = getParameter("DisablePrintOption");
        if(value != null)
            m_bIsPrintOptionDisable = value.equalsIgnoreCase("true");
        else
            m_bIsPrintOptionDisable = false;
        value = getParameter("TransformOption");
        if(value != null)
            isTransformationAllowed = !value.equalsIgnoreCase("false");
        else
            isTransformationAllowed = true;
        // When transformations are off, the brightness and contrast flags keep their default
        // false.
        if(isTransformationAllowed)
        {
            value = getParameter("BrightnessOption");
            if(value != null)
                isBrightnessOption = value.equalsIgnoreCase("true");
            value = getParameter("ContrastOption");
            if(value != null)
                isContrastOption = value.equalsIgnoreCase("true");
        }
    }

    // The toolbar action arrives as a bit flag; the first matching flag is handled.
    public void receiveViewer(ViewerEvent2 event)
    {
        // Clears any earlier status text before the new action runs.
        showStatus("");
        if((event.handle & 0x4000L) != 0L)
        {
            // The zoom flags are tested first, so an event that carries several flags performs
            // only the highest-priority one in this order.
            zoomIn();
            return;
        }
        if((event.handle & 0x8000L) != 0L)
        {
            zoomOut();
            return;
        }
        if((event.handle & 0x40L) != 0L)
        {
            zoom(64);
            return;
        }
        if((event.handle & 0x80L) != 0L)
        {
            zoom(128);
            return;
        }
        if((event.handle & 0x100L) != 0L)
        {
            zoom(256);
            return;
        }
        if((event.handle & 0x4000000L) != 0L)
        {
            negate();
            return;
        }
        if((event.handle & 0xffffffff80000000L) != 0L)
        {
            deSkew();
            return;
        }
        if((event.handle & 0x10000L) != 0L)
        {
            rotate(-90D);
            return;
        }
        if((event.handle & 0x20000L) != 0L)
        {
            rotate(90D);
            return;
        }
        if((event.handle & 0x2000000L) != 0L)
        {
            flipVertical();
            return;
        }
        if((event.handle & 0x1000000L) != 0L)
        {
            flipHorizontal();
            return;
        }
        if((event.handle & 0x200L) != 0L)
        {
            // Page moves also refresh the zoom buttons, because the new page can come up at a
            // different zoom.
            showFirstPage();
            enableOrDisableZoomButton();
            return;
        }
        if((event.handle & 0x400L) != 0L)
        {
            showLastPage();
            enableOrDisableZoomButton();
            return;
        }
        if((event.handle & 0x1000L) != 0L)
        {
            showPreviousPage();
            enableOrDisableZoomButton();
            return;
        }
        if((event.handle & 0x800L) != 0L)
        {
            showNextPage();
            enableOrDisableZoomButton();
            return;
        }
        if((event.handle & 0x8000000L) != 0L)
        {
            changeBrightness(true);
            return;
        }
        if((event.handle & 0x10000000L) != 0L)
        {
            changeBrightness(false);
            return;
        }
        if((event.handle & 0x20000000L) != 0L)
        {
            changeContrast(true);
            return;
        }
        if((event.handle & 0x40000000L) != 0L)
            changeContrast(false);
    }

    public void receiveAnnotation(StyleEvent event)
    {
        // Only command 4 (print) is handled. Every other annotation command is ignored here.
        if(event.command == 4)
            printDocument();
    }

    protected final void zoomIn()
    {
        float currentZoom = ImageViewer.getZoom();
        // Zoom values outside 1 to 1600 are reported as an error and nothing changes.
        if(currentZoom < 1.0F || currentZoom > 1600F)
        {
            showMessage(getMessage("ERROR_invalidzoomvalue", "Invalid zoom value"));
            return;
        }
        // Steps up to the next 25% preset using the same flags the choice handler sends for "25%"
        // through "200%". For example, at 110 the zoom goes to the "125%" flag 524288. At 200 or
        // more nothing happens, matching enableOrDisableZoomButton, which disables zoomIn there.
        if(currentZoom < 25F)
            zoom(1);
        else
        if(currentZoom >= 25F && currentZoom < 50F)
            zoom(2);
        else
        if(currentZoom >= 50F && currentZoom < 75F)
            zoom(4);
        else
        if(currentZoom >= 75F && currentZoom < 100F)
            zoom(8);
        else
        if(currentZoom >= 100F && currentZoom < 125F)
            zoom(524288);
        else
        if(currentZoom >= 125F && currentZoom < 150F)
            zoom(1048576);
        else
        if(currentZoom >= 150F && currentZoom < 175F)
            zoom(2097152);
        else
        if(currentZoom >= 175F && currentZoom < 200F)
            zoom(16);
    }

    protected final void zoomOut()
    {
        float currentZoom = ImageViewer.getZoom();
        if(currentZoom < 1.0F || currentZoom > 1600F)
        {
            showMessage(getMessage("ERROR_invalidzoomvalue", "Invalid zoom value"));
            return;
        }
        // Mirror of zoomIn that steps down to the next lower preset. Anything above 200 goes
        // straight to the "200%" flag, 130 goes to 524288 ("125%"), and at 25 or below nothing
        // happens, which is why zoomOut is disabled there.
        if(currentZoom > 200F)
            zoom(16);
        else
        if(currentZoom > 175F && currentZoom <= 200F)
            zoom(2097152);
        else
        if(currentZoom > 150F && currentZoom <= 175F)
            zoom(1048576);
        else
        if(currentZoom > 125F && currentZoom <= 150F)
            zoom(524288);
        else
        if(currentZoom > 100F && currentZoom <= 125F)
            zoom(8);
        else
        if(currentZoom > 75F && currentZoom <= 100F)
            zoom(4);
        else
        if(currentZoom > 50F && currentZoom <= 75F)
            zoom(2);
        else
        if(currentZoom > 25F && currentZoom <= 50F)
            zoom(1);
    }

    protected final void enableOrDisablePageButton()
    {
        if(m_ToolBar != null)
        {
            if(isDocMultiPage)
            {
                // On the last page, next and last are off. First and previous stay on unless the
                // document has only one page.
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
                // The page field can only be edited when there is more than one page. It always
                // shows the current page number afterwards.
                if(PagesInDoc == 1)
                    m_ToolBar.setFieldEnabled(false);
                else
                    m_ToolBar.setFieldEnabled(true);
                m_ToolBar.setFieldText(String.valueOf(CurrentVisiblePage));
            } else
            {
                // A single-page document gets every navigation button disabled and a fixed "1" in
                // the field.
                m_ToolBar.setItemEnabled("firstPage", false);
                m_ToolBar.setItemEnabled("lastPage", false);
                m_ToolBar.setItemEnabled("previousPage", false);
                m_ToolBar.setItemEnabled("nextPage", false);
                m_ToolBar.setFieldText("1");
                m_ToolBar.setFieldEnabled(false);
            }
            setChoiceValue();
            String labelText = m_ToolBar.getLabelText();
            // Keeps the label text up to and including its first colon and appends the page count.
            // For example, "Pages : 3" with PagesInDoc 5 becomes "Pages :5". When the colon is
            // missing or at index 0, the label falls back to "Pages : 5".
            if(labelText != null && labelText.indexOf(":") > 0)
            {
                String prefix = labelText.substring(0, labelText.indexOf(":") + 1);
                m_ToolBar.setLabelText((new StringBuilder(String.valueOf(prefix))).append(PagesInDoc).toString());
            } else
            {
                m_ToolBar.setLabelText((new StringBuilder("Pages : ")).append(PagesInDoc).toString());
            }
        }
    }

    public final void showNHideToolBars(boolean show)
    {
        // Does nothing unless readParameters turned toolBarDynamic on.
        if(!AnnotationConfig.toolBarDynamic)
            return;
        // Showing or hiding the toolbar changes the space left for the viewer, so the layout is
        // redone and the viewer is resized and redrawn.
        invalidate();
        doLayout();
        if(m_ToolBar != null)
            m_ToolBar.setVisible(show);
        validate();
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
            float currentZoom = ImageViewer.getZoom();
            // These limits match the ranges in which zoomIn and zoomOut do nothing: at least 200
            // for zoomIn and at most 25 for zoomOut.
            if(currentZoom >= 200F)
                m_ToolBar.setItemEnabled("zoomIn", false);
            else
                m_ToolBar.setItemEnabled("zoomIn", true);
            if(currentZoom <= 25F)
                m_ToolBar.setItemEnabled("zoomOut", false);
            else
                m_ToolBar.setItemEnabled("zoomOut", true);
            return;
        }
    }

    public void textValueChanged(TextEvent event)
    {
        String text = m_ToolBar.getFieldText();
        // An empty field is allowed so the user can clear it while typing a new number.
        if(text == null || text.equals(""))
            return;
        // Anything that does not parse (fallback -1) or lies outside 1 to PagesInDoc puts the
        // current page number back. For example, with 12 pages, typing "13" reverts the field.
        int page = getIntegerValue(text, -1);
        if(page < 1 || page > PagesInDoc)
            m_ToolBar.setFieldText(String.valueOf(CurrentVisiblePage));
    }

    public void keyPressed(KeyEvent event)
    {
        // Only Enter in the toolbar's text field navigates. Other sources are ignored.
        if(!(event.getSource() instanceof TextField) || m_ToolBar == null)
            return;
        if(event.getKeyChar() == '\n')
        {
            String text = m_ToolBar.getFieldText();
            text.replace('\n', '\0');
            // Replacing the key char with '\0' keeps the Enter keystroke from being inserted into
            // the field.
            event.setKeyChar('\0');
            int page = getIntegerValue(text, -1);
            // The page changes only for a valid page number that differs from the current one.
            // Either way the field is reset afterwards to whatever page is now showing.
            if(page > 0 && page <= PagesInDoc && page != CurrentVisiblePage && showPage(page) == 1)
                enableOrDisableZoomButton();
            m_ToolBar.setFieldText(String.valueOf(CurrentVisiblePage));
        }
    }

    public void keyReleased(KeyEvent event)
    {
    }

    public void keyTyped(KeyEvent event)
    {
        if(!(event.getSource() instanceof TextField) || m_ToolBar == null)
            return;
        // Input longer than five characters is thrown away and replaced by the current page
        // number.
        if(m_ToolBar.getFieldText().length() > 5)
            m_ToolBar.setFieldText(String.valueOf(CurrentVisiblePage));
    }

    public void itemStateChanged(ItemEvent event)
    {
        if(m_ToolBar == null)
        {
            return;
        } else
        {
            String item = ((Choice)event.getSource()).getSelectedItem();
            // choiceValues maps the displayed choice label to the fixed English key tested below.
            // A label with no entry is compared as it stands.
            if(item != null && m_ToolBar.choiceValues != null)
            {
                String value = (String)m_ToolBar.choiceValues.get(item);
                if(value != null)
                    item = value;
            }
            // Each preset sends the same zoom flag that setChoiceValue maps back to a choice
            // index, so the choice stays in step after the zoom succeeds.
            if(item.equalsIgnoreCase("Fit to Width"))
                zoom(64);
            else
            if(item.equalsIgnoreCase("Fit to Height"))
                zoom(128);
            else
            if(item.equalsIgnoreCase("Fit to Page"))
                zoom(256);
            else
            if(item.equalsIgnoreCase("Scan Resolution"))
                zoom(32);
            else
            if(item.equalsIgnoreCase("25%"))
                zoom(1);
            else
            if(item.equalsIgnoreCase("50%"))
                zoom(2);
            else
            if(item.equalsIgnoreCase("75%"))
                zoom(4);
            else
            if(item.equalsIgnoreCase("100%"))
                zoom(8);
            else
            if(item.equalsIgnoreCase("125%"))
                zoom(524288);
            else
            if(item.equalsIgnoreCase("150%"))
                zoom(1048576);
            else
            if(item.equalsIgnoreCase("175%"))
                zoom(2097152);
            else
            if(item.equalsIgnoreCase("200%"))
                zoom(16);
            else
            if(item.equalsIgnoreCase("Custom..."))
            {
                m_CustomZoomDlg.setZoomValue(ImageViewer.getZoom());
                m_CustomZoomDlg.setVisible(true);
                // confirmed is read as soon as setVisible returns, so the dialog must finish before
                // this line runs.
                if(BaseDialog.confirmed)
                {
                    // The dialog's value reaches the viewer through the global
                    // AnnotationConfig.resizePercentage. Flag 4194304 (0x400000) is the custom
                    // zoom that setChoiceValue shows as "Custom...".
                    AnnotationConfig.resizePercentage = (float)m_CustomZoomDlg.getZoomValue();
                    zoom(4194304);
                }
                // Runs whether or not the dialog was confirmed, so a cancelled custom zoom puts
                // the choice back to the zoom actually in use.
                setChoiceValue();
                return;
            }
            return;
        }
    }

    public int showPage(int page)
    {
        // The shared render brightness and contrast are cleared before the page loads, so a new
        // page is drawn without the previous page's adjustments.
        RegionImageProducer.brightness = 0;
        RegionImageProducer.contrast = 0;
        int result = super.showPage(page);
        if(result == 1 && m_ToolBar != null)
        {
            // On success the local adjustment counters start again at 0. The adjustment buttons
            // are re-enabled unless enableOrDisableTransform disabled transforms.
            enableOrDisablePageButton();
            m_Brightness = 0;
            m_Contrast = 0;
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
        return result;
    }

    public int zoom(int zoomFlag)
    {
        // Only a successful zoom (result 1) updates the choice and zoom buttons.
        int result = super.zoom(zoomFlag);
        if(result == 1)
            setChoiceValue();
        return result;
    }

    protected final void setChoiceValue()
    {
        if(m_ToolBar == null)
            return;
        int commandFlag = ImageViewer.getCommandFlag();
        // Maps the viewer's current zoom flag to a choice position. The indices follow the
        // toolbar's choice order: 64, 128 and 256 map to 9, 10 and 8, and the custom flag is
        // selected by label. Any other flag changes no selection, but the zoom buttons are still
        // updated.
        if(commandFlag == 1L)
            m_ToolBar.selectChoiceByIndex(0);
        else
        if(commandFlag == 2L)
            m_ToolBar.selectChoiceByIndex(1);
        else
        if(commandFlag == 4L)
            m_ToolBar.selectChoiceByIndex(2);
        else
        if(commandFlag == 8L)
            m_ToolBar.selectChoiceByIndex(3);
        else
        if(commandFlag == 524288L)
            m_ToolBar.selectChoiceByIndex(4);
        else
        if(commandFlag == 1048576L)
            m_ToolBar.selectChoiceByIndex(5);
        else
        if(commandFlag == 2097152L)
            m_ToolBar.selectChoiceByIndex(6);
        else
        if(commandFlag == 16L)
            m_ToolBar.selectChoiceByIndex(7);
        else
        if(commandFlag == 64L)
            m_ToolBar.selectChoiceByIndex(9);
        else
        if(commandFlag == 128L)
            m_ToolBar.selectChoiceByIndex(10);
        else
        if(commandFlag == 256L)
            m_ToolBar.selectChoiceByIndex(8);
        else
        if(commandFlag == 32L)
            m_ToolBar.selectChoiceByIndex(11);
        else
        if(commandFlag == 0x400000L)
            m_ToolBar.selectChoice("Custom...");
        enableOrDisableZoomButton();
    }

    protected void changeBrightness(boolean increase)
    {
        if(increase)
        {
            m_StatusMsg = "Increasing Brightness...";
            showStatus(getMessage("STATUS_increasingbrightness", "Increasing Brightness..."));
            // Brightness moves in steps of 16 between -127 and 128. Going up from 0 gives 16, 32,
            // … 128, after which it stops. Going down gives -16, … -112, then a step of 15 to
            // -127, where it stops. Going up from -127 uses 15 to land back on -112.
            if(m_Brightness == -127)
                m_Brightness += 15;
            else
            if(m_Brightness < 128)
                m_Brightness += 16;
        } else
        {
            m_StatusMsg = "Decreasing Brightness...";
            showStatus(getMessage("STATUS_decreasingbrightness", "Decreasing Brightness..."));
            if(m_Brightness == -112)
                m_Brightness -= 15;
            else
            if(m_Brightness > -112)
                m_Brightness -= 16;
        }
        ImageViewer.setRenderParams(m_Contrast, m_Brightness);
        // The button for the direction that has reached its end (-127 or 128) is disabled. Any
        // value in between enables both.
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

    protected void changeContrast(boolean increase)
    {
        if(increase)
        {
            m_StatusMsg = "Increasing Contrast...";
            showStatus(getMessage("STATUS_increasingcontrast", "Increasing Contrast..."));
            // Contrast moves in steps of 10 between -120 and 120, with a step of 8 between 120 and
            // 128 and a step of 7 between -120 and -127. For example, 110 → 120 → 128, after which
            // it stops, and -110 → -120 → -127. Values that fit no branch stay unchanged.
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
        // As with brightness, only the button for the limit that has been reached is disabled.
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

    public int rotate(double angle)
    {
        int result = super.rotate(angle);
        // A successful rotation forces the viewer to redraw.
        if(result == 1 && ImageViewer != null)
            ImageViewer.refreshView();
        return result;
    }

    public final void focusGained(FocusEvent event)
    {
    }

    public final void focusLost(FocusEvent event)
    {
        // Only on Linux: when the page text field loses focus, its caret goes back to the start
        // and focus moves to the zoom choice.
        if(System.getProperty("os.name").indexOf("Linux") != -1 && (event.getSource() instanceof TextField) && m_ToolBar != null)
        {
            m_ToolBar.setCaretPosition(0);
            m_ToolBar.focusChoice();
        }
    }

    public void openHyperlink(String url)
    {
    }

    /**
     * Null when ToolBarFlag turned the toolbar off. Most methods check for that before touching
     * it.
     */
    protected AnnotationToolBar m_ToolBar;
    protected String m_sToolBarPropertiesFile;
    protected boolean isToolBarPresent;
    protected boolean isTransformationAllowed;
    /**
     * Brightness offset passed to setRenderParams, kept between -127 and 128 by changeBrightness
     * and reset to 0 by a successful showPage.
     */
    protected int m_Brightness;
    /**
     * Contrast offset passed to setRenderParams together with m_Brightness, kept between -127 and
     * 128 and reset to 0 on page change.
     */
    protected int m_Contrast;
    protected boolean isBrightnessOption;
    protected boolean isContrastOption;
    protected ZoomDialog m_CustomZoomDlg;
    protected String m_sInternationalPropertiesFile;
    protected boolean isShowUsernameWithAllAnnotation = false;
    public boolean m_bIsTransformOptionDisable;
    /**
     * Set by enableOrDisableTransform so that showPage does not re-enable brightness and contrast
     * buttons that were disabled at run time.
     */
    public boolean m_bTransformDynamicallyDisabled;
    public boolean m_bIsPrintOptionDisable;
    /**
     * Raw DynamicHideNShowToolBar value. It is 0 when the parameter is absent.
     */
    public int m_iDynamicHideNShowToolBar;
    public boolean m_bIsZoneOptionDisable;

    public ToolBarBaseApplet()
    {
        // The toolbar is present by default. Only a ToolBarFlag of "false" removes it.
        isToolBarPresent = true;
        m_bIsTransformOptionDisable = false;
        m_bTransformDynamicallyDisabled = false;
        m_bIsPrintOptionDisable = false;
        m_bIsZoneOptionDisable = false;
    }
}
