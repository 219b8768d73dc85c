package com.garlevel.applet.Base;

import java.io.IOException;

import unnamed.GrowableInputStream;
import unnamed.ResourceLoader;
import unnamed.TiffReader;

public class BaseApplet$LocalFileThread extends Thread {

    /**
     * Polls every 500 ms; each local-open request is handled once, then its flag is cleared.
     */
    public final void run() {
        for (;;) {
            if (m_BaseApplet.m_isLocalFileOpenCalled) {
                GrowableInputStream imgBuffer = null;
                int nFileFormat = 0;
                int pageCount = 1;

                // A remote open runs first; the local flag stays set, so the local file opens on
                // the next pass.
                if (applet.m_bOpenRemoteImage)
                {
                    applet.showRemotePage();
                    applet.m_bOpenRemoteImage = false;
                    continue;
                }

                try {

                    m_BaseApplet.m_InputStreamSource = new ResourceLoader(m_BaseApplet.m_sOpenFileName);

                    imgBuffer = applet.m_InputStreamSource.getBuffer();
                    // HTML names are refused; clearing the flag drops the request.
                    if (m_BaseApplet.m_sOpenFileName.toLowerCase().indexOf(".htm") != -1) {
                        m_BaseApplet.showMessage(applet.getMessage("ERROR_cannotopenhtmlfilefromlocalmachine", "Cannot open HTML file from local machine"));
                        m_BaseApplet.m_isLocalFileOpenCalled = false;
                        continue;
                    }
                    nFileFormat = applet.getFileFormat(imgBuffer);


                    if (nFileFormat == 0) {
                        m_BaseApplet.showMessage(applet.getMessage("ERROR_invalidfileformat", "Invalid File Format"));
                        m_BaseApplet.m_isLocalFileOpenCalled = false;
                        continue;
                    }
                } catch (Exception e) {
                    m_BaseApplet.m_isLocalFileOpenCalled = false;
                    continue;
                }
                applet.isOpenLocalFile = true;

                try {
                    // Only format 1 is paged through TiffReader; other formats open as one page.
                    if (nFileFormat == 1) {
                        pageCount = TiffReader.countImages(imgBuffer);
                    }
                } catch (Exception ex) {
                    try {
                        imgBuffer.close();
                        imgBuffer = null;
                    } catch (IOException e) {
                    }
                }
                boolean errorInfostatus = false;
                if (pageCount > 1) {
                    errorInfostatus = true;
                }
                // A requested start page applies once; later opens start at page 1.
                if (m_BaseApplet.m_bLocalFilePage) {
                    m_BaseApplet.openNewImage(m_BaseApplet.m_InputStreamSource, pageCount, m_BaseApplet.m_iLocalFileVisiblePage,
                                              errorInfostatus);
                    m_BaseApplet.m_bLocalFilePage = false;
                } else {
                    m_BaseApplet.openNewImage(m_BaseApplet.m_InputStreamSource, pageCount, 1, errorInfostatus);
                }
                m_BaseApplet.m_isLocalFileOpenCalled = false;
            } else
                try {
                    sleep(500);
                } catch (Exception e) {
                }
        }
    }

    public BaseApplet$LocalFileThread(BaseApplet applet, BaseApplet baseApplet) {
        this.applet = applet;
        m_BaseApplet = baseApplet;
    }

    private final BaseApplet applet;
    BaseApplet m_BaseApplet;
}
