/*
 * Prints document pages in one of two ways: it either hands page bitmaps to an external Windows
 * print program over a local socket, or it draws the pages onto an AWT PrintJob. The first
 * startPrint call downloads or updates that program through extractPrintWin. Each startPrint then
 * runs run() on a new thread, which uses the external program when its file exists. Otherwise
 * run() opens the range dialog, and requestPrint(true) runs run() again with printRequested set,
 * so the AWT branch prints. Both paths report their outcome through printHost.printComplete and
 * call finalize to reset per-job state.
 */
package unnamed;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.garlevel.applet.Base.BaseApplet;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import netscape.security.PrivilegeManager;

/**
 * startPrint and requestPrint each wrap this object in a new Thread and start that one, so run()
 * executes on the wrapper while this object holds all shared job state.
 */
public class PrintJobThread extends java.lang.Thread {

  /**
   * A local file path or a URL. In page-per-URL mode it is rebuilt for each page from urlPrefix
   * and urlSuffix.
   */
  private java.lang.String sourcePath;
  private java.awt.PrintJob printJob;
  private int pageCount;
  /**
   * First page to print. The external-program replies and startPrint overwrite it.
   */
  private int startPage = 1;
  /**
   * Set from startPrint only when a range is used; finalize puts it back to 1.
   */
  private int totalPages = 1;
  private java.awt.Frame frame;
  private java.awt.MediaTracker mediaTracker;
  /**
   * Set to true only by extractPrintWin on Windows, and cleared again in run when the helper file
   * is missing.
   */
  private boolean useExternalPrinter;
  private boolean useRange;
  /**
   * False makes run open the range dialog; true makes run print through the AWT PrintJob.
   */
  private boolean printRequested;
  private boolean pageInUrl;
  /**
   * Path prefix for the temporary files. Page n is written to tempDir + n + ".nff".
   */
  private String tempDir;
  private java.awt.Image pageImage;
  private java.awt.Graphics graphics;
  /**
   * When true, pages are not decoded from sourcePath; the host's current image and DPI are used
   * instead.
   */
  private boolean useCurrentPage;
  private java.lang.String urlPrefix;
  private java.lang.String urlSuffix;
  private java.lang.String userHome;
  private java.lang.String osName;
  private java.lang.String fileSeparator;
  private java.lang.String printWinPath;
  private PrintRangeDialog printDriver;
  private ImageDecoder3 printHost;
  private boolean printAnnotations;
  private java.lang.String printerDriver;
  private java.lang.String jobTitle;
  private java.lang.String printWinUrl;
  private boolean firstRun = true;
  /**
   * Values 0, 1 and 2 pick the opening message sent to the external program when annotations are
   * printed.
   */
  private int annotationMode;
  private MessageBundle printOptions;
  private boolean useUtf8Ini = false;
  /**
   * Set true at the start of run and false by finalize.
   */
  public boolean isRunning = false;

  /**
   * Stores the collaborators. It quotes the driver and job names so that the command line built in
   * run passes each one as a single argument.
   */
  public PrintJobThread( ImageDecoder3 iDec,
                         Frame f,
                         java.lang.String url,
                         java.lang.String pDriver,
                         java.lang.String job,
                         int annotationMode,
                         MessageBundle printOptions,
                         boolean useUtf8Ini ) {

    printWinUrl = url;
    printHost = iDec;
    frame = f;
    this.printOptions = printOptions;
    this.useUtf8Ini = useUtf8Ini;

    this.annotationMode = annotationMode;
      mediaTracker = new java.awt.MediaTracker(frame);

      printerDriver = pDriver;
      // Example: a driver named HP Laser becomes "HP Laser" with the quotes included.
      if(printerDriver.indexOf(" ") !=-1)
         printerDriver = new StringBuffer("\"").append(printerDriver).append("\"").toString();

      jobTitle = job;
      if(jobTitle.indexOf(" ") !=-1)
         jobTitle = new StringBuffer("\"").append(jobTitle).append("\"").toString();


      // At this point useExternalPrinter still holds its default false, so the range dialog is
      // created here.
      if (!useExternalPrinter)
        printDriver = new PrintRangeDialog(frame,
                                           this,
                                           this.annotationMode,
                                           this.printOptions );

  }
  /**
   * The field startPage takes currentPageChoice, while the parameter named startPage becomes
   * totalPages, and only when useRange is set. The method always returns 1 and does not wait for
   * the print thread.
   */
  public final int startPrint( java.lang.String path, boolean useRange, boolean pageInUrl,int currentPageChoice, int startPage ) {

    // The helper download and version check happen once per object.
    if ( firstRun == true ) {
      extractPrintWin(printWinUrl);
      firstRun = false;
    }
    System.runFinalization();
    System.gc();
    sourcePath = path;
      this.useRange = useRange;
    this.pageInUrl = pageInUrl;
      this.startPage = currentPageChoice;
        if(this.useRange)
      this.totalPages = startPage;

    // parseUrlTemplate reads sourcePath, so sourcePath must be assigned before this call.
    if ( this.pageInUrl ) {
      parseUrlTemplate();
    }

      Thread printThread = new Thread(this);
      printThread.start();

    return 1;

  }

  public final void run() {
    isRunning = true;
    try {
      // Asks the browser VM for the permissions it needs. A failure reports printComplete(false)
      // but does not stop the rest of run.
      if ( System.getProperty("java.vendor").indexOf("Microsoft") != -1 ) {
        try {
                PolicyEngine.assertPermission(PermissionID.SYSTEM);
              }
        catch ( Throwable e ) {
          printHost.printComplete(false);
        }
      }
      else if ( ( System.getProperty("java.vendor").indexOf("Netscape") != -1 ) ||
                ( System.getProperty("java.vendor").indexOf("Sun") != -1 ) ) {
        try {
          PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");
          PrivilegeManager.enablePrivilege("UniversalExecAccess");
          PrivilegeManager.enablePrivilege("UniversalFileAccess");
          PrivilegeManager.enablePrivilege("UniversalConnect");
              }
        catch ( Throwable e ) {
          printHost.printComplete(false);
        }
      }

      // new File(null) throws NullPointerException when extractPrintWin cleared printWinPath.
      // Either that case or a missing file sends the job to the dialog path.
      try {
        File wfile = new File(printWinPath);
        if ( ! wfile.exists() )
          this.useExternalPrinter = false;
      }
      catch ( NullPointerException e ) {
        this.useExternalPrinter = false;
      }
        if ( useExternalPrinter ) {
        // A random folder name from 0 to 9999 under the user's home directory keeps concurrent
        // jobs apart.
        int foo = (int) (Math.random() * 10000);
        tempDir = new StringBuffer(String.valueOf(userHome)).append(this.fileSeparator).append(foo).toString();
              // If the folder cannot be created, the job fails at the else branch below. On
              // success tempDir becomes home/NNNN/temp, so page 3 is written as
              // home/NNNN/temp3.nff.
              if ( ( new java.io.File(tempDir) ).mkdir() ) {
                tempDir = new StringBuffer(tempDir).append(this.fileSeparator).append("temp").toString();
                java.net.ServerSocket serverSocket = null;
                // Tries ports upward from 4444 until one binds. The accept timeout is 600000 ms,
                // which is ten minutes.
                int port = 4444;
                // find a free local port for the external print program
                while ( true ) {
                          try {
                            serverSocket = new java.net.ServerSocket(port);
                            serverSocket.setSoTimeout(600000);
                          }
                          catch ( java.io.IOException e ) {
                            // Gives up and reports failure once the port counter passes 65536.
                            if ( ++port > 65536 ) {
                              printHost.printComplete(false);
                              return;
            }
                            continue;
                          }
                          break;
                }

          // The program receives the temp prefix with ".nff" appended, quoted if it contains a
          // space.
          String temp = new StringBuffer(tempDir).append(".nff").toString();
          if(temp.indexOf(" ") !=-1)
            temp = new StringBuffer("\"").append(temp).append("\"").toString();
          // Arguments are space-separated: program path, temp file name, totalPages, port, quoted
          // driver, quoted job title. Example: PrintWin.exe C:\h\12\temp.nff 5 4444 "HP Laser"
          // Report.
          String command = new StringBuffer(printWinPath).append(" ")
                                                         .append(temp).append(" ")
                                                         .append(totalPages).append(" ")
                                                         .append(port).append(" ")
                                                         .append(printerDriver).append(" ")
                                                         .append(jobTitle)
                                                         .toString();
          // Starts the program without waiting for it; the program is expected to connect back to
          // the listening port.
          Runtime.getRuntime().exec(command);

          java.net.Socket wclient = null;
                try {
                  // Waits up to ten minutes. A timeout or other IOException closes the server
                  // socket and reports failure.
                  wclient = serverSocket.accept();
                  wclient.setSoTimeout(600000);
                }
                catch ( java.io.IOException e ) {
                  try {
                    serverSocket.close();
                  }
                  catch ( Exception e2 ) {
          }
                  printHost.printComplete(false);
                  return;
                }

                try {
                  // PrintWriter autoflush acts only on println, so every print below is followed
                  // by an explicit flush.
                  java.io.PrintWriter wws = new java.io.PrintWriter(wclient.getOutputStream(),true);
                  java.io.BufferedReader wwr = new java.io.BufferedReader( new java.io.InputStreamReader(wclient.getInputStream()));
                  // Each reply is taken from one read of at most 50 characters.
                  char wbufc[] = new char[50];
                  int wbufi = 0;
            // Annotation modes other than 0, 1 and 2 send no opening message but still flush.
            if(this.printAnnotations){
              switch(this.annotationMode){
                case 0 :
                  wws.print("IS_PRN_A_ANNOT");
                  break;
                case 1 :
                  wws.print("IS_PRN_A_WITH_ANNOT");
                  break;
                case 2 :
                  wws.print("IS_PRN_A_WITHOUT_ANNOT");
                  break;
              }
              wws.flush();
            }
            else{
              wws.print("IS_PRN_A");
                      wws.flush();
            }
                  // End of stream becomes an IOException, which the outer catch turns into
                  // printComplete(false).
                  if ( ( wbufi = wwr.read(wbufc,0,50)) == -1 )
                    throw new java.io.IOException("print program closed the connection");
                  String wresp = new String(wbufc,0,wbufi).trim();
                  // Any reply containing NO cancels the job.
                  if ( wresp.indexOf("NO") == -1 ) {
                    int wi = 0;
                    // This test must come before the CURRENT WITH test, because CURRENT WITH is
                    // also found inside CURRENT WITHOUT.
                    if ( wresp.indexOf("CURRENT WITHOUT") != -1 ) {
                pageCount = 1;
                        startPage = 1;
                        wi = 0;
                useCurrentPage = true;
                    }
              else if(wresp.indexOf("CURRENT WITH") != -1){
                pageCount = 1;
                        startPage = 1;
                Object ngObj = printHost.getNG_Annotations();
                if(ngObj != null){
                  Vector ngAnnots = ((AnnotationManager)ngObj).getAllAnnotations();
                  if(!ngAnnots.isEmpty()){
                    Enumeration ngEnum = ngAnnots.elements();
                    while(ngEnum.hasMoreElements()){
                      Annotation ngAnnot = (Annotation) ngEnum.nextElement();
                                if((ngAnnot instanceof WrappedText) && !ngAnnot.selected && !ngAnnot.readOnly){
                                  renderToBitmap(((WrappedText) ngAnnot).alternateImage,new StringBuffer(tempDir).append("1Stamp").append(((WrappedText) ngAnnot).scale).append(".nff").toString());
                                }
                    }
                  }
                          // Any error while writing the ini file is swallowed, and the page is
                          // still sent.
                          DataOutputStream dos = null;
                          FileOutputStream fos = null;
                          try{
                    fos = new FileOutputStream(new StringBuffer(tempDir).append("1.ini").toString());
                    // The ini is either UTF-8 text or the manager's byte format. rawFontNames is
                    // cleared before either writer runs.
                    if(useUtf8Ini){
                      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
                      (( AnnotationManager)ngObj).rawFontNames = false;
                      (( AnnotationManager)ngObj).writeAnnotationText(bw);
                      bw.flush();
                              bw.close();
                              bw = null;
                    }
                    else{
                      dos = new DataOutputStream(fos);
                      (( AnnotationManager)ngObj).rawFontNames = false;
                      (( AnnotationManager)ngObj).writeAnnotationBytes(dos);
                    }
              fos.flush();
              dos.flush();
                          fos.close();
                          dos.close();
                          dos = null;
                          fos = null;
                        }
                        catch(Throwable t){
                  }
                }
                wi = 1;
                useCurrentPage = true;
              }
                    // These tests run after the CURRENT tests. A reply that matches none of them
                    // leaves pageCount and startPage at their earlier values.
                    if ( wresp.startsWith("ALL") ) {
                       pageCount = totalPages;
                               startPage = 1;
                    }
                    else if ( wresp.startsWith("RANGE") ) {
                      // Example: "RANGE 3 TO 7" gives ri 0 and ti 7. substring(6, 7) is "3" and
                      // substring(11) is "7", so startPage is 3 and pageCount is 7 - 3 + 1 = 5.
                      int ri = wresp.indexOf("RANGE");
                      int ti = wresp.indexOf(" TO");
                      String fromS = wresp.substring(ri + 6 ,ti);
                      String toS = wresp.substring(ti + 4);
                      try {
                        startPage = Integer.parseInt(fromS);
                pageCount = Integer.parseInt(toS) - startPage + 1;
                      }
                      catch ( NumberFormatException e ) {
                              printHost.printComplete(false);
                              return;
                      }
                    }
              ResourceLoader wrl = null;
              // Unless each page has its own URL, one ResourceLoader streams the whole document on
              // its own thread, and decodeToImage reads pages from it.
              if ( ! pageInUrl ) {
                boolean flag = false;
                // Paths of more than four characters that start with a drive letter and a slash or
                // backslash, or with a leading slash or backslash, are opened as local files.
                // Anything else is parsed as a URL.
                if ( ( sourcePath != null ) && ( sourcePath.length() > 4 ) ) {
                  if ( ( ( sourcePath.charAt(1) == ':' ) &&
                         ( sourcePath.charAt(2) == '\\' ) ) ||
                           ( ( sourcePath.charAt(1) == ':' ) &&
                             ( sourcePath.charAt(2) == '/' ) ) ||
                     ( sourcePath.charAt(0) == '\\' ) ||
                     ( sourcePath.charAt(0) == '/' ) )
                    flag = true;
                }
                if ( ! flag ) {
                  java.net.URL url = new java.net.URL(sourcePath);
                  wrl = new ResourceLoader(url,4096);
                }
                else {
                  wrl = new ResourceLoader(sourcePath);
                }
                new Thread(wrl,"ImageThread").start();
              }
                    // Sends pages startPage through startPage + pageCount - 1, one at a time, each
                    // followed by a handshake.
                    for ( int i = 1; i <= pageCount; i++ ) {
                      int pageNum = i + startPage - 1;
                      if ( ! useCurrentPage ) {
                        if ( pageInUrl ) {
                          // Each page gets its own URL, so the hint asks for page 1 of that
                          // source; the shared loader instead gets the real page number.
                          sourcePath = new StringBuffer(urlPrefix).append(pageNum).append(urlSuffix).toString();
                          java.net.URL url = new java.net.URL(sourcePath);
                              GridCell wHints = new GridCell(1,0);
                              pageImage = printHost.decodeToImage(url, wHints);
                        }
                        else {
                              GridCell wHints = new GridCell(pageNum,0);
                              pageImage = printHost.decodeToImage(wrl, wHints);
                        }
                      }
                      int xDpi = 96;
                      int yDpi = 96;
                      ImageRotator iManip = null;
                      // A single job starting at page 1 reuses the host's buffered image. Other
                      // jobs convert the decoded image into a new ImageRotator.
                      if ( pageCount == 1 && startPage == 1 ) {
                        iManip = printHost.getNG_BufferedImage();
                      }
                      else {
                        iManip = new ImageRotator();
                        if ( BaseApplet.isImageGifJpeg )
                          iManip.convert(pageImage,true);
                       else
                          iManip.convert(pageImage,false);
                      }
                      // Decoded pages use the DPI stored in the converted image; current-page
                      // prints ask the host for its DPI.
                      if ( ! useCurrentPage ) {

                      xDpi = iManip.dpiX;
                      yDpi = iManip.dpiY;
                      }
                      else {
                  int wres[] = new int[2];
                  this.printHost.getXYDPI(wres);
                  xDpi = wres[0];
                  yDpi = wres[1];
                      }
                      // Writes the page file, announces "PAGE n COMPLETE", and blocks until the
                      // program answers. An answer containing ABORT ends the job with failure.
                      saveBitmap(iManip,new StringBuffer(tempDir).append(pageNum).append(".nff").toString());
                      wws.print(new StringBuffer("PAGE ").append(pageNum).append(" COMPLETE").toString());
                      wws.flush();
                      if ( ( wbufi = wwr.read(wbufc,0,50)) == -1 )
                        throw new java.io.IOException("print program closed the connection");
                      String Aresp = new String(wbufc,0,wbufi);

                      // Only ImageRotators created in this loop are released; the host's own
                      // buffered image is left alone.
                      if(pageCount != 1 || startPage != 1){
                              iManip.finalize();
                              iManip.pixels = null;
                              iManip = null;
                            }
                            if ( pageImage != null )
                        pageImage.flush();
                      pageImage = null;
                            // Releases the decoder and forces collection after each page, so that
                            // only one page image is held at a time.
                            this.printHost.destroyDecoder();
                            System.runFinalization();
                            System.gc();
                            if ( Aresp.indexOf("ABORT") != -1 ) {
                              printHost.printComplete(false);
                              return;
                            }
                    }
                    printHost.printComplete(true);
                  }
                  else {
                    printHost.printComplete(false);
                  }
                  wws.close();
                  wwr.close();
                  wws = null;
                  wwr = null;
                  System.runFinalization();
                  System.gc();
          this.stop();
                }
                catch ( Exception e ) {
                  printHost.printComplete(false);
                  e.printStackTrace();
                }
                finally {
                        try {
                          wclient.close();
                        }
                        catch ( Exception e4 ) {
                        }
                        try {
                          serverSocket.close();
                        }
                        catch ( Exception e3 ) {
             }
                }
              }
              else {
                printHost.printComplete(false);
              }
              // Resets job state and returns, so the external path never reaches the dialog branch
              // below.
              finalize();
              return;
        }
    // First pass: shows the range dialog. requestPrint(true) sets printRequested and reruns this
    // method on a new thread, which then takes the else branch.
    if (!printRequested) {

      printDriver.open(true, totalPages, printAnnotations);

    } else {

          System.runFinalization();
          System.gc();
          int dpiX;
          int dpiY;

          try {

            Properties jobProps = new Properties();
            // getPrintJob shows the platform print dialog and returns null when it is cancelled,
            // which is reported as failure.
            printJob = Toolkit.getDefaultToolkit().getPrintJob(frame, jobTitle, jobProps);
            if (printJob == null) {

                    printHost.printComplete(false);
                  printRequested = false;

                  return;

            }

            // Choices 1 and 2 each print one image from printHost.getImage, differing only in its
            // first argument. Choices 3 and 4 decode and print the range from the dialog's page
            // numbers.
            switch (printDriver.getRangeChoice()) {

              case 1:

                          useCurrentPage = true;
                    pageImage = printHost.getImage(true, true, printJob.getPageDimension());
                          // Each page needs a fresh Graphics from the job, and it must be disposed
                          // before end() is called.
                          graphics = printJob.getGraphics();
                ImageCanvas2 imageCanvas = new ImageCanvas2(this, pageImage, graphics);
                            imageCanvas.paint(graphics);
                            graphics.dispose();
                            printJob.end();
                            imageCanvas = null;
                            graphics = null;
                            pageImage.flush();
                            pageImage = null;
                            pageCount = 1;
                            break;

              case 2:

                         useCurrentPage = true;
                     pageImage = printHost.getImage(false, true, printJob.getPageDimension());
                           graphics = printJob.getGraphics();
                 imageCanvas = new ImageCanvas2(this, pageImage, graphics);
                           imageCanvas.paint(graphics);
                           graphics.dispose();
                           printJob.end();
                           imageCanvas = null;
                           graphics = null;
                           pageImage.flush();
                           pageImage = null;
                           pageCount = 1;
                           break;

              case 3:
              case 4:

                    ResourceLoader rl = null;
                    Image iHandle = null;
                    int sp = printDriver.getFromPage();
                    int ep = printDriver.getToPage();

                    Thread t = null;

                    if (printJob == null)
                      printJob = Toolkit.getDefaultToolkit().getPrintJob(frame, jobTitle, new Properties());

                    if (!pageInUrl) {

                boolean fFlag = false;

                if ((sourcePath != null) && (sourcePath.length() > 4)) {

                  if (((sourcePath.charAt(1) == ':') && (sourcePath.charAt(2) == '\\')) || ((sourcePath.charAt(1) == ':') && (sourcePath.charAt(2) == '/')) || (sourcePath.charAt(0) == '\\') || (sourcePath.charAt(0) == '/')) {
                    fFlag = true;
                  }
                }

                if (fFlag == false) {

                  java.net.URL url = new java.net.URL(sourcePath);
                  rl = new ResourceLoader(url, 4096);
                } else {
                  rl = new ResourceLoader(sourcePath);
                }

                t = new Thread(rl, "Printing thread");
                      t.start();
          }

                    // The loop bounds are read from the dialog on every iteration. Pages are
                    // decoded either one URL per page or from the shared loader.
                    for (int index = printDriver.getFromPage(); index <= printDriver.getToPage(); index++) {

                      iHandle = null;

                      if (pageInUrl) {

                        sourcePath = new StringBuffer(urlPrefix).append(index).append(urlSuffix).toString();
                        URL url = new URL(sourcePath);
                            GridCell wHints = new GridCell(1,128);
                            iHandle = printHost.decodeToImage(url, wHints);
                      } else {
                            GridCell wHints = new GridCell(index,128);
                            iHandle = printHost.decodeToImage(rl, wHints);
                      }

                      ImageSize isize = new ImageSize(iHandle);
                      dpiX = isize.getWidth();
                      dpiY = isize.getHeight();

                      int printWidth;
                      int printHeight;

                      // An image that already fits the page dimension is printed at its pixel size
                      // without scaling.
                      if ((isize.getWidth() <= printJob.getPageDimension().width) && (isize.getHeight() <= printJob.getPageDimension().height)) {
                        printWidth = isize.getWidth();
                        printHeight = isize.getHeight();
                      } else {

                        printJob.getPageDimension();
                        isize.getWidth();
                        printJob.getPageDimension();
                        isize.getHeight();

                        int xDpi = isize.getDpiX();
                        int yDpi = isize.getDpiY();
                  // The target resolution is 96 dpi, or 72 dpi when the screen is at most 640
                  // pixels wide.
                  int dpi = 96;
                  if ( Toolkit.getDefaultToolkit().getScreenSize().width <= 640 )
                    dpi = 72;
                        // Example: a 2550 x 3300 image at 300 dpi becomes 816 x 1056 at 96 dpi. On
                        // a 612 x 792 page the width is clamped to 612, and the height becomes 612
                        // * 1056 / 816 = 792, which fits.
                        int scaledWidth = (int)((float) isize.getWidth() * dpi/ xDpi  + .5f);
                        int scaledHeight = (int)((float) isize.getHeight() * dpi/ yDpi + .5f);
                  // When the two DPIs differ, the dimension on the higher-DPI axis is multiplied
                  // by the DPI ratio. The compound assignment truncates the result back to an int.
                  if(xDpi < yDpi)
                    scaledHeight *= (float) yDpi/xDpi;
                  else if(yDpi < xDpi)
                    scaledWidth *=(float) xDpi/ yDpi;

                        if (printJob.getPageDimension().width > scaledWidth) {
                          printWidth = scaledWidth;
                        } else {
                          printWidth = printJob.getPageDimension().width;
                        }

                        // Keeps the aspect ratio and corrects by xDpi / yDpi. The integer division
                        // happens before the float multiply.
                        printHeight = (int) ((printWidth * scaledHeight / scaledWidth) *((float) xDpi/yDpi));

                        // too tall for the page: fit to the page height instead
                        if (printHeight > printJob.getPageDimension().height) {

                          // Used only when the width-fitted height is still taller than the page.
                          // The scaled size gets a second ratio adjustment, and the width is then
                          // derived from the clamped height.
                          if(xDpi > yDpi)
                      scaledWidth *= (float) xDpi/yDpi;
                    else if(yDpi > xDpi)
                      scaledHeight *= (float) yDpi/xDpi;

                          if (printJob.getPageDimension().height > scaledHeight) {
                            printHeight = scaledHeight;
                          } else {
                              printHeight = printJob.getPageDimension().height;
                          }

                          printWidth = (int) ((printHeight * scaledWidth / scaledHeight) *((float) yDpi/xDpi));
                        }
                      }

                      int xOffs = 0;
                      int yOffs = 0;

                      Image sImage = null;

                      // Area averaging gives a smoother reduction than the default scaling hint.
                      sImage = iHandle.getScaledInstance(printWidth, printHeight, Image.SCALE_AREA_AVERAGING);

                      graphics = printJob.getGraphics();
                      ImageCanvas2 canvas = new ImageCanvas2(this, sImage, graphics);
                      canvas.paint(graphics);
                      graphics.dispose();
                      graphics = null;
                      canvas = null;
                      sImage.flush();
                      sImage = null;
                      iHandle.flush();
                      iHandle = null;

                            // The decoder is released after every page so that decoded data does
                            // not build up across a long range.
                            printHost.destroyDecoder();
            }

          if (rl != null) {

                    if (rl.getBuffer() != null) {
                      Object tobj = rl.getBuffer();
                      tobj = null;
                    }

                    rl = null;
                }

                // Stops the loader thread started for this range, if one was started.
                if (t != null) {

                    t.stop();
                    t = null;
                }

            printJob.end();
            printJob = null;
            graphics = null;

            finalize();

            System.runFinalization();
            System.gc();

                break;
            }

                // Reached after any range choice. A choice outside 1 to 4 prints nothing but is
                // still reported as success.
                printHost.printComplete(true);

                }catch(Exception e) {
                  printHost.printComplete(false);

                }

      // Cleared so that the next run opens the range dialog again.
      printRequested = false;
      finalize();
    }

    }
    catch ( Throwable t ) {
      printHost.printComplete(false);
      printRequested = false;

      finalize();
    }
  }

  /**
   * True starts a new thread that runs the AWT printing branch of run; false only reports a failed
   * or cancelled print.
   */
  public final void requestPrint( boolean fPrint ) {

    printRequested = fPrint;

    if ( fPrint ) {
      Thread t = new Thread(this);
      t.start();
    }
    else {
      printHost.printComplete(false);
    }
  }

  /**
   * Expects sourcePath to contain "pageno" followed by one more character. Example:
   * "view?doc=a&pageno=1&x=2" gives the prefix "view?doc=a&pageno=" and the suffix "&x=2", so page
   * 5 becomes "view?doc=a&pageno=5&x=2".
   */
  private final void parseUrlTemplate() {

    int index = sourcePath.toLowerCase().lastIndexOf("pageno");
    urlPrefix = sourcePath.substring(0,index + 7);
    int index1 = sourcePath.indexOf("&", index + 7);
    if ( index1 != -1 )
      urlSuffix = sourcePath.substring(index1);
    else
      urlSuffix = "";
  }
  /**
   * Called directly at the end of each run to reset per-job state. startPage, pageCount and
   * printRequested are not touched here.
   */
  public final void finalize() {
    isRunning = false;
    if (mediaTracker != null) {
      mediaTracker = null;
    }
      totalPages = 1;
    useRange = false;
    useCurrentPage = false;
    if ( pageImage != null )
      pageImage.flush();
    pageImage = null;
    graphics = null;
    System.runFinalization();
    System.gc();
  }
  /**
   * Downloads a zip from srcURL and installs its first entry as PrintWin.exe in the user's home
   * directory. It does this only on systems whose os.name contains "win". Any failure leaves
   * useExternalPrinter false and printWinPath null.
   */
  private final void extractPrintWin( java.lang.String srcURL ) {

    useExternalPrinter = false;
        if ( srcURL == null )
          return;

    if ( System.getProperty("java.vendor").indexOf("Microsoft") != -1 ) {
      try {
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
      }
      catch( Throwable t ) {
      }
    }
    else if ( ( System.getProperty("java.vendor").indexOf("Netscape") != -1 ) ||
               ( System.getProperty("java.vendor").indexOf("Sun") != -1 ) ) {
      try {
        PrivilegeManager.enablePrivilege("UniversalFileAccess");
      }
      catch( Throwable t ) {
      }
    }
    try {
        userHome = System.getProperty("user.home");
        osName = System.getProperty("os.name").toLowerCase();
        fileSeparator = System.getProperty("file.separator");
    }
    catch (Throwable t) {
        useExternalPrinter = false;
        printWinPath = null;
        return;
    }
      if ( osName.indexOf("win") != -1 ) {
      useExternalPrinter = true;
      printWinPath = new StringBuffer(String.valueOf(userHome)).append(this.fileSeparator).append("PrintWin.exe").toString();
      try {
          URL url = new URL(srcURL);
          URLConnection connection = url.openConnection();
          InputStream inputstream = connection.getInputStream();
        ZipInputStream zipSource = new ZipInputStream(inputstream);
        zipSource.getNextEntry();
        byte[] headerBuf = new byte[19];
        boolean writeFlag = true;
        boolean compareFlag = false;

        // only replace the local copy when the downloaded one has a higher version
        File f = new File(printWinPath);
        if ( (f != null) && (f.exists()) ) {
          FileInputStream fis = new FileInputStream(printWinPath);
          fis.read(headerBuf);
          // Version is the little-endian 16-bit value in bytes 17 and 18 of the file. Example:
          // bytes 0x05 and 0x02 give 0x0205, which is 517.
          int oldVersion = ( ( ( headerBuf[18] << 8 ) & 0xff00 ) | ( headerBuf[17] & 0xff ) ) & 0xffff;
          int newVersion = 0;
          zipSource.read(headerBuf);
          newVersion = ( ( headerBuf[18] << 8 ) & 0xff00 ) | ( headerBuf[17] & 0xff );
          newVersion &= 0xffff;
          compareFlag = true;
          // Keeps the local copy when it is the same version or newer.
          if ( oldVersion >= newVersion )
            writeFlag = false;
          fis.close();
          fis = null;
          }

            if ( writeFlag ) {
          FileOutputStream fileoutputstream = new FileOutputStream(printWinPath);
          // When a local copy was compared, the first 19 bytes of the entry have already been read
          // into headerBuf, so they are written first. Otherwise the loop copies the whole entry.
          if ( compareFlag )
            fileoutputstream.write(headerBuf,0,19);
          byte data[] = new byte[65536];
          int by;
          while( (by = zipSource.read(data) ) != -1) {
                  fileoutputstream.write(data,0, by);
          }
          fileoutputstream.flush();
          fileoutputstream.close();
          fileoutputstream = null;
            }
            inputstream.close();

        inputstream = null;
      }
      catch ( Throwable t ) {
        useExternalPrinter = false;
        printWinPath = null;
      }
    }
  }

  /**
   * Read by run: it picks the opening message to the external program and is passed to the range
   * dialog.
   */
  public final void setAnnotations(boolean state){
    this.printAnnotations = state;
  }

  /**
   * Writes the 14-byte file header: two signature bytes, four fixed bytes, four zeros, and the
   * pixel-data offset. Example: a 256-entry palette gives an offset of 54 + 1024 = 1078. Then it
   * writes the info header, the palette and the rows. Errors are printed, not thrown.
   */
  private final void saveBitmap(ImageRotator ir,String fileName) {
    try{
      FileOutputStream fos = new FileOutputStream(fileName);
      DataOutputStream dos = new DataOutputStream(fos);
      int offset = (54 + ir.paletteSize * 4);
      dos.writeByte(66);
      dos.writeByte(77);
      dos.writeByte(180);
      dos.writeByte(167);
      dos.writeByte(156);
      dos.writeByte(153);
      dos.writeByte(0);
      dos.writeByte(0);
      dos.writeByte(0);
      dos.writeByte(0);
      dos.writeByte((byte) (offset & 0x000000ff));
      dos.writeByte((byte) ((offset & 0x0000ff00) >>> 8));
      dos.writeByte((byte) ((offset & 0x00ff0000) >>> 16));
      dos.writeByte((byte) ((offset & 0xff000000) >>> 24));
      Point outValues = writeBmpHeader(ir,dos);
      byte[] arr = new byte[outValues.x];
      int limit = outValues.y;
      byte[] lut = new byte[ir.paletteSize * 4];

      if(ir.bitsPerPixel != 24){
        // Each palette entry is written as blue, green, red, and a fourth byte left at zero.
        for(int a = 0; a < ir.paletteSize; a++){
          int i = a << 2 ;
          lut[i] = (byte)((byte)ir.blues[a] & 0xff);
          lut[i + 1] = (byte)((byte)ir.greens[a] & 0xff);
          lut[i + 2] = (byte)((byte)ir.reds[a] & 0xff);
        }
        int count = 0;
        dos.write(lut);
        lut = null;
        // The source rows are unpacked, limit bytes apart. Copying them into the padded arr leaves
        // the trailing pad bytes at zero, because arr is never otherwise written.
        for(int j = 0;j < ir.size.height ;j++){
          int offs = limit * j;
          System.arraycopy(ir.pixels,offs,arr,0,limit);
          dos.write(arr);
      count++;
        }

      }
      else{
        // 24-bit rows are packed from int pixels, using 555, 565 or 8-bit-per-channel layout
        // according to the ImageRotator flags.
        for(int j = 0; j < ir.size.height; j++){
          if(ir.is555){
            packRgb555((int[]) ir.pixels, ir.size.width * j, ir.size.width, arr, ir.redMask, ir.greenMask, ir.blueMask);
          }
          else if(ir.is565){
            packRgb565((int[]) ir.pixels, ir.size.width * j, ir.size.width, arr, ir.redMask, ir.greenMask, ir.blueMask);
          }
          else{
            packRgb24((int[]) ir.pixels, ir.size.width * j,(byte []) arr, 0, ir.size.width);
          }
          dos.write(arr);
        }
      }
      arr = null;

      dos.flush();
      dos.close();
      dos = null;
      fos = null;
      System.runFinalization();
    }catch(Exception e){e.printStackTrace();System.out.println(e);}
  }


  /**
   * For each int pixel it emits the low byte, then bits 8 to 15, then bits 16 to 23. For 0xRRGGBB
   * that is blue, green, red. Ranges that overrun either array throw
   * ArrayIndexOutOfBoundsException before anything is written.
   */
  private static final void packRgb24(int[] source, int source_off_set,
                                            byte[] destination, int dest_off_set,
                                            int num_pixels) throws Exception {

      if ((source_off_set + num_pixels) > source.length)
          throw new ArrayIndexOutOfBoundsException(num_pixels);

      if ((dest_off_set + (num_pixels * 3)) > destination.length)
          throw new ArrayIndexOutOfBoundsException(num_pixels);

      int k = 0, r = 0, g = 0;
      int i = dest_off_set, j = source_off_set;

      for ( int l = source_off_set; l < (num_pixels + source_off_set); l++, k++ ) {

          r = (byte) (source[l] & 0x000000ff);
          destination[i++] = (byte) r;

          g = (byte) ((source[l] & 0x0000ff00) >> 8);
          destination[i++] = (byte) g;

          r = (byte) ((source[l] & 0x00ff0000) >> 16);
          destination[i++] = (byte) r;
      }
  }

  /**
   * Writes the 40-byte info header and returns the padded row length as x and the unpadded row
   * length as y. Example: width 1001 at 1 bit per pixel needs 126 bytes per row, padded to 128.
   * Bit depths other than 1, 4, 8 and 24 give a row length of 0.
   */
  private final Point writeBmpHeader(ImageRotator ir,DataOutputStream dos) throws Exception{
    int xRes = 0;
    int paddedBytesPerRow = 0;
    int byteSize = 0;
    int leftOver = 0;
    short bitCount = 0;
    int xRes2 = 0;
    // Pixels per meter is dpi * 39.37 rounded; 300 dpi gives 11811.
    int yRes = (int)(ir.dpiX * 39.37 + .5);
    int yRes2 = (int)(ir.dpiY * 39.37 + .5);
    int palSize = ir.paletteSize;
    int height = ir.size.height;
    int width = ir.size.width;
    bitCount = (short) ir.bitsPerPixel;
    switch(bitCount){
      case 1:
        xRes = width / 8;
        leftOver = width % 8;
        break;
      case 4:
        xRes = width / 2;
        leftOver = width % 2;
        break;
      case 8:
        xRes = width;
        leftOver = 0;
        break;
      case 24:
        xRes = width * 3;
        leftOver = 0;
        break;
    }
    if(leftOver != 0)
      xRes++;
    paddedBytesPerRow = xRes2 = xRes;

    // rows are padded to a multiple of 4 bytes
    leftOver = xRes % 4;
    if(leftOver != 0)
      paddedBytesPerRow += (4 - leftOver);
    byteSize = height * paddedBytesPerRow;
    dos.writeByte(40);//structure size 40
    dos.writeByte(0);
    dos.writeByte(0);
    dos.writeByte(0);
    dos.writeByte( (byte) (width & 0x000000ff));
    dos.writeByte( (byte) ((width & 0x0000ff00) >>> 8));
    dos.writeByte((byte) ((width & 0x00ff0000) >>> 16));
    dos.writeByte((byte) ((width & 0xff000000) >>> 24));
    // A negative height marks the rows as stored top-down, which matches the order saveBitmap
    // writes them in.
    height *= -1;
    dos.writeByte( (byte) (height & 0x000000ff));
    dos.writeByte( (byte) ((height & 0x0000ff00) >>> 8));
    dos.writeByte((byte) ((height & 0x00ff0000) >>> 16));
    dos.writeByte((byte) ((height & 0xff000000) >>> 24));
    dos.writeByte(1);  //Planes
    dos.writeByte(0);
    dos.writeByte( (byte) (bitCount & 0x000000ff));
    dos.writeByte((byte) ((bitCount & 0x0000ff00) >>> 8));
    dos.writeByte(0);//compression
    dos.writeByte(0);
    dos.writeByte(0);
    dos.writeByte(0);
    dos.writeByte((byte) (byteSize & 0x000000ff)); //SizeImage
    dos.writeByte((byte) ((byteSize & 0x0000ff00) >>> 8));
    dos.writeByte((byte) ((byteSize & 0x00ff0000) >>> 16));
    dos.writeByte((byte) ((byteSize & 0xff000000) >>> 24));

    dos.writeByte((byte) (yRes & 0x000000ff));//xPels per meter
    dos.writeByte((byte) ((yRes & 0x0000ff00) >>> 8));
    dos.writeByte((byte) ((yRes & 0x00ff0000) >>> 16));
    dos.writeByte((byte) ((yRes & 0xff000000) >>> 24));

    dos.writeByte((byte) (yRes2 & 0x000000ff));
    dos.writeByte((byte) ((yRes2 & 0x0000ff00) >>> 8));
    dos.writeByte((byte) ((yRes2 & 0x00ff0000) >>> 16));
    dos.writeByte((byte) ((yRes2 & 0xff000000) >>> 24));

    dos.writeByte((byte) (palSize & 0x000000ff));
    dos.writeByte((byte) ((palSize & 0x0000ff00) >>> 8));
    dos.writeByte((byte) ((palSize & 0x00ff0000) >>> 16));
    dos.writeByte((byte) ((palSize & 0xff000000) >>> 24));

    dos.writeByte(0);//ImpColors
    dos.writeByte(0);
    dos.writeByte(0);
    dos.writeByte(0);
    Point out = new Point();
    out.x = paddedBytesPerRow;
    out.y = xRes2;
    return out;
  }

  /**
   * The mask parameters are declared blue, green, red. Per pixel, the bits selected by the last
   * mask, then bits 5 to 9, then bits 10 to 14 are each scaled by fiveBitScale and written as a
   * byte. Output always starts at index 0, three bytes per pixel.
   */
  private final void packRgb555(int[] source,
                          int source_off_set,
                          int num_pixels,
                          byte[] destination,
                          int b_mask,
                          int g_mask,
                          int r_mask){
    int index = 0;
    int r = 0,g = 0,b = 0;
    int i = 0, j = 0;
    for (int k = index; k < num_pixels; k++) {
       r = (int)((source[k + source_off_set]&r_mask) * AnnotationConfig.fiveBitScale);
       destination[i++] = (byte) r;

       g = (int)(((source[k + source_off_set] & g_mask) >> 5) * AnnotationConfig.fiveBitScale);
       destination[i++] = (byte) g;

       b = (int)(((source[k + source_off_set] & b_mask) >> 10) * AnnotationConfig.fiveBitScale);
       destination[i++] = (byte) b;

    }
  }

  /**
   * Same as the 555 packing, but the middle field is six bits from bit 5 scaled by sixBitScale,
   * and the last field starts at bit 11.
   */
  private final void packRgb565(int[] source,
                          int source_off_set,
                          int num_pixels,
                          byte[] destination,
                          int b_mask,
                          int g_mask,
                          int r_mask){
    int index = 0;
    int r = 0,g = 0,b = 0;
    int i = 0, j = 0;
    for (int k = index; k < num_pixels; k++) {
       r = (int)((source[k + source_off_set]&r_mask) * AnnotationConfig.fiveBitScale);
       destination[i++] = (byte) r;

       g = (int)(((source[k + source_off_set] & g_mask) >> 5) * AnnotationConfig.sixBitScale);
       destination[i++] = (byte) g;

       b = (int)(((source[k + source_off_set] & b_mask) >> 11) * AnnotationConfig.fiveBitScale);
       destination[i++] = (byte) b;
    }
  }

  /**
   * Streams the image through a BmpImageConsumer into the named file. Raw mode is used when the
   * producer is a ProducerSource. The method polls the static finished flag every 100 ms until it
   * is set, and errors are swallowed. It also renames the calling thread.
   */
  private final void renderToBitmap(Image in,String fileName){
    DataSink ds = null;
    ImageProducer ip = null;
    PixelSink sink = null;
    try{
      Thread.currentThread().setName("Print Thread");
      ip = in.getSource();
      ds = new DataSink((String)fileName);
      sink = new PixelSink();
      BmpImageConsumer d = new BmpImageConsumer(sink,ds.getOut());
      if(ip instanceof ProducerSource){
        d.setRawMode(true);
      }
      else{
        d.setRawMode(false);
      }
      ip.startProduction(d);
      // wait until the consumer has written the whole image
      while(!BmpImageConsumer.finished){
        try{
          Thread.sleep(100);
        }
        catch(InterruptedException ie){

        }
      }
    }
    catch(java.io.IOException ioe){
      ioe = null;
    }
    catch(Exception ixe){
      ixe = null;
    }
  }
}
