/*
 * Keeps a document's annotations in named groups and converts them between three forms: key-value
 * text in [section] blocks, a little-endian binary record stream, and the shapes that the page
 * view draws and hit-tests. Loading reads a URL connection through parseLine and one apply*Field
 * method per section type, and raises one per-type counter on the group for each shape.
 * refreshAnnotationList then rebuilds the flat date-sorted list that painting and hit testing
 * walk. Hiding and showing flip each shape's selected flag and move the same counters, and the
 * writers turn those counters into the NoOf header lines, so every path that adds or removes a
 * shape must keep them in step. A separate stamp list, read at construction from sourceUrl, feeds
 * the bitmap and text stamp menus.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Loads, draws, hit-tests, edits and saves page annotations kept in named groups. allAnnotations
 * is a flat, date-sorted view of all groups, rebuilt by refreshAnnotationList. currentAnnotation,
 * currentGroup and the current key, value and section fields are scratch state that most methods
 * overwrite. Painting, layout and upload hold the manager's lock, so that a save from the page's
 * script does not write annotations that the event thread is drawing into each other's records.
 */
public class AnnotationManager implements Cloneable {

	/**
	 * Set to true when reading the binary stream throws; the text loader records its failures in
	 * lastError instead.
	 */
	public boolean loadFailed = false;

	/**
	 * The selection: the first annotationCount entries of extraItems, which the view draws with
	 * handles.
	 */
	public int annotationCount;

	public Vector extraItems = new Vector();

	/**
	 * Copies of the annotations last cut or copied, for pasting; null until then.
	 */
	public Vector clipboard;

	/**
	 * Trimmed key of the last line that parseLine read as key = value; parseLine sets it to empty
	 * for any other kind of line.
	 */
	private String currentKey;

	/**
	 * Trimmed value of that same line. The apply*Field methods read it right after parseLine
	 * returns, before the next line overwrites it.
	 */
	private String currentValue;

	/**
	 * Text between the brackets of the last section header. parseLine clears it for every other
	 * line, so a caller must use or copy it before reading on, as loadStampList and
	 * parseAnnotations do.
	 */
	private String currentSection;

	/**
	 * Scratch slot for the shape that a loop is visiting. Painting, layout, hit testing and both
	 * writers overwrite it, and findAnnotationAt sets it to null when a shape misses.
	 */
	private Annotation currentAnnotation;

	/**
	 * Group that parsed shapes are added to. A [GroupN] header or selectGroupForSection sets it,
	 * and most methods that walk the groups also reuse it as their loop variable.
	 */
	public AnnotationGroup currentGroup;

	/**
	 * Group that new shapes go into and whose name and rights the view asks for. It is null when
	 * there are no groups or when no group has rights VM; getSelectedGroupRights and
	 * addToSelectedGroup need it to be non-null.
	 */
	private AnnotationGroup selectedGroup;

	/**
	 * Source of the saved annotations. Only the first constructor sets it, and loadAnnotations
	 * reads from it.
	 */
	private URLConnection connection;

	/**
	 * Passed to every text and hyperlink shape that parsing builds.
	 */
	private String documentId;

	/**
	 * Kept in ascending timestamp order between calls. findAnnotationAt reverses the order while
	 * it searches and restores it before it returns.
	 */
	private Vector allAnnotations = new Vector();

	/**
	 * Rights from the most recent group header read. Every Rights key copies this value, not its
	 * own, into the shape's prefix, and hit testing and region selection only take shapes whose
	 * prefix is VM.
	 */
	private String userRights = "V";

	/**
	 * Makes uploadToUrl send the binary record stream instead of the text form.
	 */
	public boolean binaryOutput = false;

	/**
	 * Count of read-only rectangles found by the last writer's first pass; each group's
	 * TotalAnnotations and NoOfRectangle lines subtract it.
	 */
	private int skippedRectangles;

	/**
	 * Count of read-only highlights found by the same pass; each group's TotalAnnotations and
	 * NoOfHighlight lines subtract it.
	 */
	private int skippedHighlights;

	/**
	 * Cursors built once for the view to pick from; currentCursor starts as cursorDefault.
	 */
	public Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);

	public Cursor cursorCrosshair = new Cursor(Cursor.CROSSHAIR_CURSOR);

	public Cursor cursorMove = new Cursor(Cursor.MOVE_CURSOR);

	public Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);

	public Cursor cursorEResize = new Cursor(Cursor.E_RESIZE_CURSOR);

	public Cursor cursorNResize = new Cursor(Cursor.N_RESIZE_CURSOR);

	public Cursor cursorNEResize = new Cursor(Cursor.NE_RESIZE_CURSOR);

	public Cursor cursorNWResize = new Cursor(Cursor.NW_RESIZE_CURSOR);

	public Cursor cursorSEResize = new Cursor(Cursor.SE_RESIZE_CURSOR);

	public Cursor cursorSWResize = new Cursor(Cursor.SW_RESIZE_CURSOR);

	public Cursor currentCursor;

	public boolean pendingRedraw;

	/**
	 * Static, so one value holds for every instance. It is true when the running Java reports
	 * exactly version 1.1.4, and it changes how DialogInput fonts are written.
	 */
	public static boolean oldJavaVersion;

	/**
	 * When set, parsing a freetext section turns on the static WrappedText.skipCharSpacing, which
	 * then stays on for all text shapes.
	 */
	public static boolean freetextFlag;

	/**
	 * Set by a binary load or by a WangAnnotation key. While it is set, parsed lines, freehand,
	 * rectangles and text get their scaling or single-border flags, and layoutAnnotations clamps
	 * unclipped shapes to the origin.
	 */
	public boolean wangAnnotation;

	public Rectangle bounds;

	public Annotation selectedAnnotation;

	/**
	 * Icon passed to every Note shape that parsing builds.
	 */
	public Image noteIcon;

	public boolean changed = false;

	/**
	 * Zoom from the last layoutAnnotations call. The binary writer multiplies unscaled line widths
	 * by it.
	 */
	private double zoomFactor;

	/**
	 * Holds the yScale from the last layoutAnnotations call, not a height. The binary writer
	 * divides unscaled line widths by it.
	 */
	private double pageHeight;

	/**
	 * Chooses UTF-8 for reading the annotations and the stamp list and for the text upload.
	 * Otherwise reads use the platform charset, and the upload goes through writeBytes, which
	 * keeps one byte per char.
	 */
	private boolean utf8Encoding = false;

	/**
	 * Parallel to cachedStampIds: the image at an index belongs to the stamp id at the same index,
	 * so both vectors must always grow together.
	 */
	private Vector cachedImages = new Vector();

	private Vector cachedStampIds = new Vector();

	/**
	 * Location of one resource that holds every image stamp. It is fetched on the first FileName
	 * key, and each stamp id is decoded from it.
	 */
	private String imageStampUrl;

	/**
	 * Location of the stamp list. When it is null no list is read and both stamp menus stay empty.
	 */
	private String sourceUrl;

	/**
	 * Group made by createZonesGroup; addToZonesGroup needs it to exist first.
	 */
	private AnnotationGroup zonesGroup;

	/**
	 * Makes paintAnnotations draw each shape's user id and time next to its text origin.
	 */
	public boolean drawLabels = false;

	/**
	 * Text of the exception that stopped the last text load.
	 */
	public String lastError;

	/**
	 * When false, paintAnnotations draws nothing.
	 */
	public boolean drawAnnotations = true;

	/**
	 * Stamps from bmpstamp sections of the stamp list, each with a caption and a file location.
	 */
	public Vector bitmapStamps = new Vector();

	/**
	 * Stamps from textstamp sections, filled by applyStampField.
	 */
	public Vector textStamps = new Vector();

	/**
	 * Makes parseDate try Date's own string parser before the fixed-position layout.
	 */
	public boolean useLegacyDates = false;

	/**
	 * One-shot switch: the next loadBitmapStamp call treats its argument as a location instead of
	 * a caption, then clears this flag.
	 */
	public boolean pendingStampLoad = false;

	/**
	 * Lets findAnnotationAt also test notes that have a background image, whatever their prefix.
	 */
	public boolean skipNotes = false;

	/**
	 * Set once the stamp resource has been fetched, so later FileName keys reuse it.
	 */
	private boolean imageStampLoaded = false;

	private ResourceLoader imageStampFetcher;

	public Thread imageStampThread;

	/**
	 * Size of the last stamp image decoded, 96 by 96 until then. For the code-3 format they hold
	 * density values instead; see loadStampImage.
	 */
	private int imageWidth = 96;

	private int imageHeight = 96;

	/**
	 * When true, the text writers output the stored font name as it is. uploadToUrl sets it to
	 * true before every save.
	 */
	public boolean rawFontNames = true;

	/**
	 * Results of parseLine. END_OF_FILE also covers blank and unrecognized lines, so callers tell
	 * a real end by the line being null.
	 */
	static final int END_OF_FILE = 3;

	static final int KEY_AND_VALUE = 2;

	static final int SECTION = 1;

	/**
	 * Every group in load order. Both writers remove groups from this vector while saving.
	 */
	private Vector groups = new Vector();

	/**
	 * Number of points made by the last parsePoints call; it comes back through this field because
	 * the method returns the array.
	 */
	private int pointCount;

	/**
	 * Keeps the connection for a later loadAnnotations call but reads nothing from it here; the
	 * stamp list, if there is one, is fetched synchronously here.
	 */
	public AnnotationManager(URLConnection url, String docId, Image imSrcIcon,
			boolean useUTF8, String imageStampURL, String sourceURL) {
		documentId = docId;
		connection = url;
		noteIcon = imSrcIcon;
		utf8Encoding = useUTF8;
		imageStampUrl = imageStampURL;
		currentCursor = cursorDefault;

		sourceUrl = sourceURL;
		if (sourceUrl != null) {
			loadStampList();
		}

		// The version string must match exactly, so any other release leaves the flag false.
		// Because the flag is static, one such construction sets it for all instances.
		if (System.getProperty("java.version", "not specified").equalsIgnoreCase(
				"1.1.4"))
			oldJavaVersion = true;
	}

	public final void loadAnnotations(boolean binary) {
		// Reads the whole stream and hands it to RecordParser, which becomes one new
		// group. A read failure sets loadFailed, but the bytes read so far are still parsed.
		if (binary) {
			// Binary data always turns on Wang handling, which changes layout clamping and the
			// line widths that the binary writer outputs.
			wangAnnotation = true;
			// read until the stream ends
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Reads in chunks until read returns 0 or less; the buffer size only sets the chunk
			// length.
			byte[] buffer = new byte[1028];
			try {
				int read;
				InputStream in = connection.getInputStream();
				try {
					while ((read = in.read(buffer)) > 0) {
						stream.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				loadFailed = true;
			}
			byte[] data = stream.toByteArray();
			// The parser builds one group from whatever bytes arrived. bigEndian is set before
			// parse is called, so parse sees it.
			RecordParser binaryReader = new RecordParser(data, null);
			binaryReader.bigEndian = true;
			binaryReader.parse();
			// The new group goes straight into groups; the refresh that follows makes its shapes
			// visible to painting and hit testing.
			groups.addElement(binaryReader.document);
			refreshAnnotationList();
			return;
		}
		try {
			BufferedReader reader;
			// The charset must match the one the server used to write the data, and uploadToUrl
			// uses the same flag when it writes.
			if (utf8Encoding) {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF8"));
			} else {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			}
			try {
				parseAnnotations(reader);
			} finally {
				reader.close();
			}
			// Joins the stamp fetch thread that a FileName key may have started, so no fetch
			// outlives the load.
			stopImageThread();
			refreshAnnotationList();
		} catch (Exception e) {
			// Failures to open or close the stream end up here. Parse errors are caught inside
			// parseAnnotations and only printed, and the groups read before such an error stay
			// loaded.
			lastError = e.toString();
			e.printStackTrace();
		}
	}

	/**
	 * Reads the stamp list section by section. A section whose lower-cased name contains bmpstamp
	 * becomes a bitmap stamp, with Title as its caption and FileName as its location. A section
	 * containing textstamp takes its keys through applyStampField, and all other lines are
	 * skipped.
	 */
	public final void loadStampList() {
		try {
			URLConnection stampConnection = new URL(sourceUrl).openConnection();
			BufferedReader reader;
			if (utf8Encoding) {
				reader = new BufferedReader(new InputStreamReader(stampConnection.getInputStream(), "UTF8"));
			} else {
				reader = new BufferedReader(new InputStreamReader(stampConnection.getInputStream()));
			}
			try {
				String str = reader.readLine();
				while (str != null) {
					if (parseLine(str) == SECTION) {
						// Lower-casing makes the section match independent of case.
						String section = currentSection.toLowerCase();
						if (section.indexOf("bmpstamp") >= 0) {
							ImageStamp stamp = new ImageStamp(true, this);
							str = reader.readLine();
							int result = parseLine(str);
							// Reads keys until a section header or the end of the input. It leaves
							// str on the next header, which the outer loop then handles without
							// reading a new line.
							while ((result == KEY_AND_VALUE || result == END_OF_FILE)
									&& (str != null)) {
								String key = currentKey;
								String value = currentValue;
								if (key.equalsIgnoreCase("Title"))
									stamp.caption = value;
								if (key.equalsIgnoreCase("FileName"))
									stamp.url = value;
								str = reader.readLine();
								result = parseLine(str);
							}
							bitmapStamps.addElement(stamp);
						} else if (section.indexOf("textstamp") >= 0) {
							ImageStamp stamp = new ImageStamp(false, this);
							str = reader.readLine();
							int result = parseLine(str);
							while ((result == KEY_AND_VALUE || result == END_OF_FILE)
									&& (str != null)) {
								applyStampField(stamp, currentKey, currentValue);
								str = reader.readLine();
								result = parseLine(str);
							}
							textStamps.addElement(stamp);
						} else
							str = reader.readLine();
					} else
						str = reader.readLine();
				}
			} catch (Exception e) {
				// An error while reading keeps the stamps read so far. A failure to open the list
				// is dropped silently and leaves both lists unchanged.
				e.printStackTrace();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same setup without a connection. loadAnnotations on such an instance only sets loadFailed or
	 * lastError, because connection stays null.
	 */
	public AnnotationManager(String docId, Image imSrcIcon, boolean useUTF8,
			String imageStampURL, String sourceURL) {
		documentId = docId;
		noteIcon = imSrcIcon;
		utf8Encoding = useUTF8;
		imageStampUrl = imageStampURL;
		currentCursor = cursorDefault;

		sourceUrl = sourceURL;
		if (sourceUrl != null) {
			loadStampList();
		}

		if (System.getProperty("java.version", "not specified").equalsIgnoreCase(
				"1.1.4"))
			oldJavaVersion = true;
	}

	/**
	 * Holds the lock for the whole pass. It walks the date-sorted list, so newer shapes paint over
	 * older ones, and it skips shapes flagged selected, which are the ones hideAnnotation has
	 * hidden.
	 */
	public final synchronized void paintAnnotations(Graphics g, double xScale, double yScale,
			int width, int height, float zoomFactor) {
		if (drawAnnotations) {
			Enumeration enumeration = allAnnotations.elements();
			while (enumeration.hasMoreElements()) {
				currentAnnotation = (Annotation) enumeration.nextElement();
				if (!currentAnnotation.selected) {
					currentAnnotation.draw(g, xScale, yScale, width, height,
							zoomFactor);
					if (drawLabels) {
						Font oldFont = g.getFont();
						Color oldColor = g.getColor();
						// The label origin is the shape's text origin scaled to the view and
						// rounded. The first line's baseline sits one ascent below the top of that
						// origin.
						int textX = (int) ((((Annotation) currentAnnotation).textX)
								* xScale + 0.5);
						int textY = (int) ((((Annotation) currentAnnotation).textY)
								* yScale + ((Annotation) currentAnnotation).textAscent + 0.5);
						// The text here is the user id from the UserID key. An id of up to 10
						// chars is drawn whole, and only when both origin coordinates are
						// positive.
						if (currentAnnotation.text != null
								&& currentAnnotation.text.length() <= 10) {
							g.setFont(new Font("Arial", Font.BOLD, 10));
							g.setColor(Color.black);
							g.setClip(0, 0, width, height);
							if (textX > 0 && textY > 0) {
								g.drawString(currentAnnotation.text, textX, textY);
								// Turns a TimeOrder label A,B,C,D,E,F into A-B-C, D:E:F. The first
								// three comma fields are joined by dashes, a comma and space
								// follow, the next fields are joined by colons, and the remainder
								// is appended. A label with fewer commas just leaves more text in
								// the last piece.
								String date = "";
								String label = currentAnnotation.label;
								int index = label.indexOf(",");
								if (index != -1) {
									String temp = date + label.substring(0, index);
									date = temp + "-";
									label = label.substring(index + 1);
								}
								index = label.indexOf(",");
								if (index != -1) {
									String temp = date + label.substring(0, index);
									date = temp + "-";
									label = label.substring(index + 1);
								}
								index = label.indexOf(",");
								if (index != -1) {
									String temp = date + label.substring(0, index);
									date = temp;
									label = label.substring(index + 1);
								}
								String time = date + ", ";
								index = label.indexOf(",");
								if (index != -1) {
									String temp = time + label.substring(0, index);
									time = temp + ":";
									label = label.substring(index + 1);
								}
								index = label.indexOf(",");
								if (index != -1) {
									String temp = time + label.substring(0, index);
									time = temp + ":";
									label = label.substring(index + 1);
								}
								time = time + label;
								// The time line goes one more ascent lower, under the id.
								g.drawString(time, textX,
										(int) (textY + ((Annotation) currentAnnotation).textAscent + 0.5f));
							}
						} else {
							// Longer ids keep their first seven chars plus an ellipsis, and a null
							// id draws as empty. This branch draws whatever the origin is.
							String title = "";
							if (currentAnnotation.text == null) {
								title = "";
							} else {
								title = currentAnnotation.text.substring(0, 7) + "...";
							}
							g.setFont(new Font("Arial", Font.BOLD, 10));
							g.setColor(Color.black);
							g.setClip(0, 0, width, height);
							g.drawString(title, textX, textY);
							String date = "";
							String label = currentAnnotation.label;
							int index = label.indexOf(",");
							if (index != -1) {
								String temp = date + label.substring(0, index);
								date = temp + "-";
								label = label.substring(index + 1);
							}
							index = label.indexOf(",");
							if (index != -1) {
								String temp = date + label.substring(0, index);
								date = temp + "-";
								label = label.substring(index + 1);
							}
							index = label.indexOf(",");
							if (index != -1) {
								String temp = date + label.substring(0, index);
								date = temp;
								label = label.substring(index + 1);
							}
							String time = date + ", ";
							index = label.indexOf(",");
							if (index != -1) {
								String temp = time + label.substring(0, index);
								time = temp + ":";
								label = label.substring(index + 1);
							}
							index = label.indexOf(",");
							if (index != -1) {
								String temp = time + label.substring(0, index);
								time = temp + ":";
								label = label.substring(index + 1);
							}
							time = time + label;
							g.drawString(time, textX,
									(int) (textY + ((Annotation) currentAnnotation).textAscent + 0.5f));
						}
						// Restores the caller's font and color, so the labels do not change how
						// the page itself is drawn.
						g.setFont(oldFont);
						g.setColor(oldColor);
					}
				}
				// The clip is reset after every shape, drawn or hidden, so a clip set by one
				// shape's draw cannot cut off the next.
				g.setClip(0, 0, width, height);
			}
		}
	}

	/**
	 * Stores the scale and zoom that the binary writer later uses, then lays out the text of every
	 * visible shape. It walks the groups rather than allAnnotations, so shapes added since the
	 * last refresh are laid out too.
	 */
	public final synchronized void layoutAnnotations(double xScale, double yScale,
			int width, int height, float zoomFactor, int xOrigin, int yOrigin) {
		this.pageHeight = yScale;
		this.zoomFactor = zoomFactor;
		Enumeration enumeration = groups.elements();
		while (enumeration.hasMoreElements()) {
			currentGroup = (AnnotationGroup) enumeration.nextElement();
			Enumeration e = currentGroup.annotations.elements();
			while (e.hasMoreElements()) {
				currentAnnotation = (Annotation) e.nextElement();
				// In Wang mode, each shape not yet clipped is clamped to the given origin before
				// layout.
				if (wangAnnotation) {
					if (!currentAnnotation.clipped) {
						currentAnnotation.clampTo(xOrigin, yOrigin);
					}
				}
				if (!currentAnnotation.selected) {
					currentAnnotation.layoutText(xScale, yScale, width, height,
							zoomFactor);
				}
			}
		}
	}

	private final void parseAnnotations(BufferedReader reader) {
		try {

			String str = reader.readLine();
			while (str != null) {
				if (parseLine(str) == SECTION) {
					// The type is found by searching the section name. indexOf must be above 0, so
					// the name needs a group prefix before the type word. StickyNote is tested
					// before Note because Note matches inside it. A Group header is only
					// recognized at the start, so AnnotationGroupHeader and the per-group
					// AnnotationHeader sections fall through to the skip branch.
					if (currentSection.indexOf("Line") > 0) {
						ArrowLine line = new ArrowLine();
						if (wangAnnotation)
							line.scaleToFit = true;
						// Each shape section first selects its group by name, then raises that
						// group's counter for the type, then feeds every following key line to the
						// type's apply method.
						selectGroupForSection(currentSection, "Line");
						// marginTop counts lines. hideAnnotation, showAnnotation and both writers
						// read the same counter, so each counter must mean the same shape type
						// everywhere in the class.
						currentGroup.marginTop++;
						str = reader.readLine();
						int result = parseLine(str);
						// END_OF_FILE here also stands for blank or unrecognized lines, so such
						// lines do not end the section. Only a new header or a null line ends it,
						// and str is left holding that header for the outer loop.
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyLineField(line, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						currentGroup.annotations.addElement(line);
					} else if (currentSection.indexOf("Rectangle") > 0) {
						TextRegion rect = new TextRegion();
						if (wangAnnotation)
							rect.scaleWithZoom = true;
						selectGroupForSection(currentSection, "Rectangle");
						// marginBottom counts rectangles.
						currentGroup.marginBottom++;
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyRectangleField(rect, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						currentGroup.annotations.addElement(rect);
					} else if (currentSection.indexOf("WipeOut") > 0) {
						RectangleAnnotation wipeout = new RectangleAnnotation();
						selectGroupForSection(currentSection, "WipeOut");
						// spacing counts wipe-outs.
						currentGroup.spacing++;
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyWipeOutField(wipeout, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						currentGroup.annotations.addElement(wipeout);
					} else if (currentSection.indexOf("Highlight") > 0) {
						FadedBox highlight = new FadedBox();
						selectGroupForSection(currentSection, "Highlight");
						// marginRight counts highlights.
						currentGroup.marginRight++;
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyHighlightField(highlight, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						currentGroup.annotations.addElement(highlight);
					} else if (currentSection.indexOf("Ellipse") > 0) {
						OvalAnnotation ellipse = new OvalAnnotation();
						selectGroupForSection(currentSection, "Ellipse");
						// marginLeft counts ellipses.
						currentGroup.marginLeft++;
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyEllipseField(ellipse, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						currentGroup.annotations.addElement(ellipse);
					} else if (currentSection.indexOf("Freetext") > 0) {
						WrappedText freetext = new WrappedText(false, false, null,
								documentId);
						if (wangAnnotation)
							freetext.forceSingleBorder = true;
						// Setting this static flag affects every text shape, not just this one.
						if (freetextFlag)
							WrappedText.skipCharSpacing = true;
						selectGroupForSection(currentSection, "Freetext");
						// indent counts freetext.
						currentGroup.indent++;
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyTextField(freetext, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						currentGroup.annotations.addElement(freetext);
					} else if (currentSection.indexOf("Stamp") > 0) {
						WrappedText stamp = new WrappedText(false, true, null,
								documentId);
						if (wangAnnotation)
							stamp.forceSingleBorder = true;
						selectGroupForSection(currentSection, "Stamp");
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyTextField(stamp, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						// The kind of stamp is only known after its keys are read: a FileName key
						// clears noWrap and sets useImage, which moves the count from baselineX to
						// textBottom.
						if (stamp.noWrap)
							currentGroup.baselineX++;
						else if (stamp.useImage)
							currentGroup.textBottom++;
						currentGroup.annotations.addElement(stamp);
					} else if (currentSection.indexOf("StickyNote") > 0) {
						WrappedText stickyNote = new WrappedText(true, false, null,
								documentId);
						if (wangAnnotation)
							stickyNote.forceSingleBorder = true;
						selectGroupForSection(currentSection, "StickyNote");
						// gap counts sticky notes.
						currentGroup.gap++;
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyNoteField(stickyNote, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						currentGroup.annotations.addElement(stickyNote);
					} else if (currentSection.indexOf("Note") > 0) {
						WrappedText note = new WrappedText(false, false, noteIcon,
								documentId);
						if (wangAnnotation)
							note.forceSingleBorder = true;
						selectGroupForSection(currentSection, "Note");
						// textEndX counts notes.
						currentGroup.textEndX++;
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyNoteField(note, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						currentGroup.annotations.addElement(note);
					} else if (currentSection.indexOf("Freehand") > 0) {
						Polyline freehand = new Polyline();
						if (wangAnnotation)
							freehand.scaleToFit = true;
						selectGroupForSection(currentSection, "Freehand");
						// textY counts freehand shapes.
						currentGroup.textY++;
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyFreehandField(freehand, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						// Points are built only after the whole section has been read, from the
						// XPos and YPos lists kept in label2 and tag. parsePoints sets pointCount
						// as a side effect, and that value is copied here.
						freehand.points = parsePoints(freehand.label2, freehand.tag,
								freehand.points);
						freehand.pointCount = pointCount;
						freehand.normalize();
						currentGroup.annotations.addElement(freehand);
					} else if (currentSection.indexOf("Hyperlink") > 0) {
						TextBox hyper = new TextBox(documentId);
						selectGroupForSection(currentSection, "Hyperlink");
						// textAscent counts hyperlinks.
						currentGroup.textAscent++;
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyHyperlinkField(hyper, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
						currentGroup.annotations.addElement(hyper);
					} else if (currentSection.indexOf("Group") == 0) {
						// A Group header starts a new group. The shape sections that follow find
						// their group by name, not by their position in the file.
						currentGroup = new AnnotationGroup();
						groups.addElement(currentGroup);
						str = reader.readLine();
						int result = parseLine(str);
						while ((result == KEY_AND_VALUE || result == END_OF_FILE)
								&& (str != null)) {
							applyGroupField(currentGroup, currentKey, currentValue);
							str = reader.readLine();
							result = parseLine(str);
						}
					} else
						str = reader.readLine();
				} else
					str = reader.readLine();
			}
			if (groups.isEmpty())
				loadFailed = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The group name is the section text before the first occurrence of the type word; for
	 * example, ReviewLine3 with Line gives Review. If no group has that label, currentGroup keeps
	 * whatever it last held, so the shape joins that group. When several groups share the label,
	 * the last one wins.
	 */
	private final void selectGroupForSection(String sectionName, String sectionKey) {
		String groupName = sectionName.substring(0, sectionName.indexOf(sectionKey));
		if (groupName != null) {
			Enumeration enumeration = groups.elements();
			while (enumeration.hasMoreElements()) {
				AnnotationGroup group = (AnnotationGroup) enumeration.nextElement();
				if (group.label.equals(groupName))
					currentGroup = group;
			}
		}
	}

	private final int parseLine(String str) {
		// classifies the line as a [section] header, a key = value pair or neither
		if (str == null) {
			currentKey = "";
			currentSection = "";
			currentValue = "";
			return END_OF_FILE;
		}

		int equalPos = str.indexOf('=');
		int len = str.length();

		// A line counts only if it has '=' past index 0 or is at least two chars long. A header
		// takes everything between its first and last char, so its closing bracket must be the
		// last char.
		if (equalPos > 0 || len > 1) {
			if (str.charAt(0) == '[') {
				currentKey = "";
				currentValue = "";
				currentSection = str.substring(1, str.length() - 1);
				return SECTION;
			} else if (equalPos > 1) {
				currentSection = "";
				currentKey = str.substring(0, equalPos);
				currentKey = currentKey.trim();
				currentValue = str.substring(equalPos + 1, str.length());
				currentValue = currentValue.trim();
				return KEY_AND_VALUE;
			}
		}
		currentKey = "";
		currentSection = "";
		currentValue = "";
		return END_OF_FILE;
	}

	/**
	 * LoginUserRights sets both the group's rights and the shared userRights, which later Rights
	 * keys copy into shapes, so a group header must come before its shapes. WangAnnotation turns
	 * the flag on whatever its value, and AnnotationGroupIndex is kept in version and written back
	 * unchanged.
	 */
	private final void applyGroupField(AnnotationGroup group, String key, String value) {
		if (key.equals("Name"))
			group.label = value;
		if (key.equals("LoginUserRights")) {
			group.type = value;
			userRights = value;
		}
		if (key.equals("WangAnnotation"))
			wangAnnotation = true;
		if (key.equals("AnnotationGroupIndex"))
			group.version = value;
	}

	/**
	 * Style and Arrows are stored in headStyle and lineStyle, and writeGroupSection writes them
	 * back under the same keys, so a load followed by a save keeps them.
	 */
	private final void applyLineField(ArrowLine line, String key, String value) {
		if (key.equals("X1"))
			line.x1 = Integer.parseInt(value);
		if (key.equals("Y1"))
			line.y1 = Integer.parseInt(value);
		if (key.equals("X2"))
			line.x2 = Integer.parseInt(value);
		if (key.equals("Y2"))
			line.y2 = Integer.parseInt(value);
		if (key.equals("Color")) {
			line.color = toArgb(Integer.parseInt(value));
		}
		if (key.equals("Thickness")) {
			line.lineWidth = Integer.parseInt(value);
		}
		if (key.equals("Style"))
			line.headStyle = Integer.parseInt(value);
		if (key.equals("Arrows"))
			line.lineStyle = Integer.parseInt(value);

		// TimeOrder keeps both the raw text, which is written back as it is and shown by
		// drawLabels, and its parsed Date, which the sort uses. parseDate returns null for a value
		// it cannot read.
		if (key.equals("TimeOrder")) {
			line.label = value;
			line.timestamp = parseDate(value);
		}

		// MouseSensitivity, AnnotationGroupID and UserID are stored in index, comment and text.
		// Only index and text are written back; the group id is rewritten from the group's label.
		if (key.equals("MouseSensitivity"))
			line.index = Integer.parseInt(value);
		if (key.equals("AnnotationGroupID"))
			line.comment = value;
		if (key.equals("UserID"))
			line.text = value;
		// The Rights value itself is ignored; the shape gets the current userRights.
		if (key.equals("Rights"))
			line.prefix = userRights;

	}

	private final void applyRectangleField(TextRegion rect, String key, String value) {
		if (key.equals("X1"))
			rect.x1 = Integer.parseInt(value);
		if (key.equals("Y1"))
			rect.y1 = Integer.parseInt(value);
		if (key.equals("X2"))
			rect.x2 = Integer.parseInt(value);
		if (key.equals("Y2"))
			rect.y2 = Integer.parseInt(value);
		if (key.equals("Color"))
			rect.color = toArgb(Integer.parseInt(value));

		if (key.equals("Thickness"))
			rect.lineWidth = Integer.parseInt(value);

		if (key.equals("TimeOrder")) {
			rect.label = value;
			rect.timestamp = parseDate(value);
		}

		if (key.equals("MouseSensitivity"))
			rect.index = Integer.parseInt(value);
		if (key.equals("AnnotationGroupID"))
			rect.comment = value;
		if (key.equals("UserID"))
			rect.text = value;
		if (key.equals("Rights"))
			rect.prefix = userRights;

		// 4294967295 is above Integer.MAX_VALUE, so parseInt throws after shadowed has been
		// cleared, and colorCode keeps its old value; the catch keeps that from ending the
		// section. Any other value fills the rectangle with toArgb of that value.
		try {
			if (key.equals("FillColor")) {
				if (value.compareTo("4294967295") == 0) // no fill
					rect.shadowed = false;
				else
					rect.shadowed = true;

				rect.colorCode = toArgb(Integer.parseInt(value));
			}
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Keys are matched without regard to case. FontName is kept in hoverText, Size in index, Color
	 * in width, Bold in spacing, Italic in height, and Underline and StrikeOut in offsetX and
	 * offsetY.
	 */
	private final void applyStampField(ImageStamp stamp, String key, String value) {
		if (key.equalsIgnoreCase("Title"))
			stamp.caption = value;
		if (key.equalsIgnoreCase("Text"))
			stamp.text = value;
		if (key.equalsIgnoreCase("FontName"))
			stamp.hoverText = value;
		if (key.equalsIgnoreCase("Size"))
			stamp.index = Integer.parseInt(value);
		if (key.equalsIgnoreCase("Color"))
			stamp.width = Integer.parseInt(value);
		if (key.equalsIgnoreCase("Bold"))
			stamp.spacing = Integer.parseInt(value);
		if (key.equalsIgnoreCase("Italic"))
			stamp.height = Integer.parseInt(value);
		if (key.equalsIgnoreCase("Underline"))
			stamp.offsetX = Integer.parseInt(value);
		if (key.equalsIgnoreCase("StrikeOut"))
			stamp.offsetY = Integer.parseInt(value);
	}

	public final String getDocumentId() {
		return documentId;
	}

	/**
	 * Flattens the groups in group order, then sorts the result by ascending date. It must run
	 * after a load or after shapes are added to a group; until then, painting and hit testing do
	 * not see the new shapes.
	 */
	public final void refreshAnnotationList() {
		Enumeration enumeration;
		Annotation annotation;
		if (!allAnnotations.isEmpty())
			allAnnotations.removeAllElements();
		enumeration = groups.elements();
		while (enumeration.hasMoreElements()) {
			currentGroup = (AnnotationGroup) enumeration.nextElement();
			Enumeration enumeration2 = currentGroup.annotations.elements();
			while (enumeration2.hasMoreElements()) {
				annotation = (Annotation) enumeration2.nextElement();
				allAnnotations.addElement(annotation);
			}
		}
		if (!allAnnotations.isEmpty())
			sortAnnotationsByDate(true);
	}

	/**
	 * Sorts the dates in a separate array, then rebuilds the list. For each date in order, it
	 * takes the first shape, in group order, that has that date and is not yet taken. The locked
	 * flag marks taken shapes, so equal dates map to different shapes; it is cleared for all
	 * shapes first. For example, dates 3, 1, 3 sorted ascending become 1, 3, 3, and the two shapes
	 * dated 3 come out in group order.
	 */
	public final void sortAnnotationsByDate(boolean ascending) {
		if (!allAnnotations.isEmpty()) {
			Enumeration enumeration;
			Annotation annotation;
			// count is the index of the last element, so the array has one slot per shape.
			int count = allAnnotations.indexOf(allAnnotations.lastElement());
			Date dateList[] = new Date[count + 1];
			int index = 0;
			enumeration = allAnnotations.elements();
			while (enumeration.hasMoreElements()) {
				annotation = (Annotation) enumeration.nextElement();
				annotation.locked = false;
				dateList[index++] = annotation.timestamp;
			}
			// Exchange sort: for each slot i, any later date that is earlier, or equal, is swapped
			// into i. This leaves the smallest remaining date at i when ascending and the largest
			// when descending.
			for (int i = 0; i <= count - 1; i++) {
				for (int j = i; j <= count; j++) {
					if (ascending) {
						if (dateList[i].equals(dateList[j])
								|| dateList[i].after(dateList[j])) {
							Date temp = new Date();
							temp = dateList[i];
							dateList[i] = dateList[j];
							dateList[j] = temp;
						}
					} else {
						if (dateList[i].equals(dateList[j])
								|| dateList[i].before(dateList[j])) {
							Date temp = new Date();
							temp = dateList[i];
							dateList[i] = dateList[j];
							dateList[j] = temp;
						}
					}
				}
			}
			// Each date rescans every group, so the rebuild costs the number of dates times the
			// number of shapes.
			allAnnotations.removeAllElements();
			for (int i = 0; i <= count; i++) {
				Enumeration enumeration2 = groups.elements();
				while (enumeration2.hasMoreElements()) {
					currentGroup = (AnnotationGroup) enumeration2.nextElement();
					Enumeration enumeration3 = currentGroup.annotations.elements();
					while (enumeration3.hasMoreElements()) {
						annotation = (Annotation) enumeration3.nextElement();
						if (!annotation.locked)
							if (dateList[i].equals(annotation.timestamp)) {
								allAnnotations.addElement(annotation);
								annotation.locked = true;
							}
					}
				}
			}
		}
	}

	/**
	 * With useLegacyDates set, it tries Date's string parser first and falls through to the fixed
	 * layout if that throws. The fixed layout reads fields by position, with one separator char
	 * between them, as in YYYY,MM,DD,hh,mm,ss. Spaces become zeros first, so a space-padded field
	 * reads as a zero-padded one. A short or non-numeric value prints the error and returns null.
	 */
	public final Date parseDate(String date) {
		try {
			String working;
			int year, month, day, hour, minute, second;
			try {
				if (useLegacyDates)
					return new Date(date);
			} catch (Exception e1) {

			}
			working = date.replace(' ', '0');
			// Date's deprecated constructor takes the year minus 1900 and a zero-based month, and
			// the result is in local time.
			year = Integer.parseInt(working.substring(0, 4)) - 1900;
			month = Integer.parseInt(working.substring(5, 7)) - 1;
			day = Integer.parseInt(working.substring(8, 10));
			hour = Integer.parseInt(working.substring(11, 13));
			minute = Integer.parseInt(working.substring(14, 16));
			second = Integer.parseInt(working.substring(17, 19));
			return new Date(year, month, day, hour, minute, second);
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
	}

	private final void applyTextField(WrappedText text, String key, String value) {
		if (key.equals("X1")) {
			text.x1 = Integer.parseInt(value);
		}
		if (key.equals("Y1"))
			text.y1 = Integer.parseInt(value);
		if (key.equals("X2"))
			text.x2 = Integer.parseInt(value);
		if (key.equals("Y2"))
			text.y2 = Integer.parseInt(value);
		if (key.equals("Color")) {
			text.color = toArgb(Integer.parseInt(value));

		}
		if (key.equals("FontName")) {
			text.fontFamily = value;

		}
		if (key.equals("FontColor")) {
			text.foregroundColor = toArgb(Integer.parseInt(value));
		}
		// Stored heights are negative. The bits are flipped, masked to 28 bits and incremented, so
		// -12 becomes 11 and then 12. The writers undo this by subtracting 1 and flipping, which
		// gives -12 again.
		if (key.equals("Height")) {
			long actualValue = Long.parseLong(value);
			actualValue = ~actualValue;
			actualValue = actualValue & 0xFFFFFFFL;
			actualValue = actualValue + 1;
			text.baseFontSize = actualValue;
		}
		if (key.equals("Weight")) {
			text.fontWeight = Integer.parseInt(value);
		}
		if (key.equals("Italic"))
			text.fontStyle = Integer.parseInt(value);
		if (key.equals("Underlined")) {
			text.underline = Integer.parseInt(value);
		}
		if (key.equals("StrikeOut"))
			text.strikeThrough = Integer.parseInt(value);
		// LinesOfText is the line count and is kept in charSpacing. Every other key starting with
		// Line is one line of text, appended with char 300 as its end mark; for example, Line1=ab
		// then Line2=cd append ab, a mark, cd and a mark. The else keeps LinesOfText itself from
		// being taken as a line.
		if (key.equals("LinesOfText")) {
			text.charSpacing = Integer.parseInt(value);
		} else if (key.startsWith("Line")) {
			text.text2 += value + (char) 300;
		}
		if (key.equals("Type"))
			text.columnCount = Integer.parseInt(value);
		// FileName is an image stamp id. It turns the text into an image stamp, and tooltip gains
		// STREAM, which the writers put back as StampFileSource.
		if (key.equals("FileName")) {
			int tempId = Integer.parseInt(value);
			text.noWrap = false;
			text.useImage = true;
			text.scale = tempId;
			text.tooltip += "STREAM";

			Image sourceImage = null;
			// The first id seen fetches the whole stamp resource and blocks until its stream ends.
			// Success sets the flag so later ids reuse the buffer; a failed fetch leaves the flag
			// clear, so the next id tries again.
			if (imageStampUrl != null && !imageStampLoaded) {
				try {
					URL url = new URL(imageStampUrl);
					imageStampFetcher = new ResourceLoader(url, 5000);
					imageStampThread = new Thread(imageStampFetcher,
							"ImageStampThread");
					imageStampThread.start();
					imageStampFetcher.getBuffer().waitForEof();
					imageStampLoaded = true;
				} catch (Throwable th5) {
					System.out.println("Invalid ImageStampFile URL");
				}
			}

			// Decoded images are cached by id, so repeated stamps share one Image. If decoding
			// throws, nothing is cached, the text gets a null image, and the same id is decoded
			// again the next time it appears.
			if (!cachedStampIds.contains(new Integer(tempId))) {
				try {
					GridCell gc = new GridCell(tempId, 128);
					sourceImage = loadStampImage(imageStampFetcher, gc);
					cachedStampIds.addElement(new Integer(tempId));
					cachedImages.addElement(sourceImage);
				} catch (Exception e) {
				}
			} else {
				int index = cachedStampIds.indexOf(new Integer(tempId));
				sourceImage = (Image) cachedImages.elementAt(index);
			}
			text.alternateImage = sourceImage;
		}
		// Text is the single line that a text stamp shows.
		if (key.equals("Text")) {
			text.singleLineText = value;
		}
		if (key.equals("TimeOrder")) {
			text.label = value;
			text.timestamp = parseDate(value);
		}
		if (key.equals("MouseSensitivity"))
			text.index = Integer.parseInt(value);
		if (key.equals("AnnotationGroupID"))
			text.comment = value;
		if (key.equals("UserID"))
			text.text = value;
		if (key.equals("Rights"))
			text.prefix = userRights;
		// TextWidth sets lineSpacing and marks the text selectable.
		if (key.equals("TextWidth")) {
			text.lineSpacing = Integer.parseInt(value);
			text.selectable = true;
		}
	}

	/**
	 * Like applyTextField, but without Type, FileName and Text, and with Thickness read into
	 * borderWidth, which the writers put back for bordered text only.
	 */
	private final void applyNoteField(WrappedText text, String key, String value) {
		if (key.equals("X1"))
			text.x1 = Integer.parseInt(value);
		if (key.equals("Y1"))
			text.y1 = Integer.parseInt(value);
		if (key.equals("X2"))
			text.x2 = Integer.parseInt(value);
		if (key.equals("Y2"))
			text.y2 = Integer.parseInt(value);
		if (key.equals("Color")) {
			text.color = toArgb(Integer.parseInt(value));
		}
		if (key.equals("FontColor"))
			text.foregroundColor = toArgb(Integer.parseInt(value));
		if (key.equals("Height")) {
			long actualValue = Long.parseLong(value);
			actualValue = ~actualValue;
			actualValue = actualValue & 0xFFFFFFFL;
			actualValue = actualValue + 1;
			text.baseFontSize = actualValue;
		}
		if (key.equals("Weight"))
			text.fontWeight = Integer.parseInt(value);
		if (key.equals("Italic"))
			text.fontStyle = Integer.parseInt(value);
		if (key.equals("LinesOfText"))
			text.charSpacing = Integer.parseInt(value);
		else if (key.startsWith("Line"))
			text.text2 += value + (char) 300;
		if (key.equals("StrikeOut"))
			text.strikeThrough = Integer.parseInt(value);
		if (key.equals("Underlined"))
			text.underline = Integer.parseInt(value);
		if (key.equals("FontName"))
			text.fontFamily = value;
		if (key.equals("Thickness"))
			text.borderWidth = Integer.parseInt(value);
		if (key.equals("TimeOrder")) {
			text.label = value;
			text.timestamp = parseDate(value);
		}
		if (key.equals("MouseSensitivity"))
			text.index = Integer.parseInt(value);
		if (key.equals("AnnotationGroupID"))
			text.comment = value;
		if (key.equals("UserID"))
			text.text = value;
		if (key.equals("Rights"))
			text.prefix = userRights;
		if (key.equals("TextWidth")) {
			text.lineSpacing = Integer.parseInt(value);
			text.selectable = true;
		}
	}

	private final void applyWipeOutField(RectangleAnnotation rect, String key,
			String value) {
		if (key.equals("X1"))
			rect.x1 = Integer.parseInt(value);
		if (key.equals("Y1"))
			rect.y1 = Integer.parseInt(value);
		if (key.equals("X2"))
			rect.x2 = Integer.parseInt(value);
		if (key.equals("Y2"))
			rect.y2 = Integer.parseInt(value);
		if (key.equals("Color")) {
			rect.color = toArgb(Integer.parseInt(value));

		}
		// This runs after every key, not just Color, so the color always ends up as 0 or -1.
		// toArgb gives -1 only for white, 16777215, and any other color becomes 0.
		if (rect.color != -1 && rect.color != 0)
			rect.color = 0;
		if (key.equals("TimeOrder")) {
			rect.label = value;
			rect.timestamp = parseDate(value);
		}
		if (key.equals("MouseSensitivity"))
			rect.index = Integer.parseInt(value);
		if (key.equals("AnnotationGroupID"))
			rect.comment = value;
		if (key.equals("UserID"))
			rect.text = value;
		if (key.equals("Rights"))
			rect.prefix = userRights;
	}

	/**
	 * Only the position, the color and the keys common to all shapes are read; a highlight takes
	 * no thickness or fill here.
	 */
	private final void applyHighlightField(FadedBox rect, String key, String value) {
		if (key.equals("X1"))
			rect.x1 = Integer.parseInt(value);
		if (key.equals("Y1"))
			rect.y1 = Integer.parseInt(value);
		if (key.equals("X2"))
			rect.x2 = Integer.parseInt(value);
		if (key.equals("Y2"))
			rect.y2 = Integer.parseInt(value);
		if (key.equals("Color")) {
			rect.color = toArgb(Integer.parseInt(value));
		}
		if (key.equals("TimeOrder")) {
			rect.label = value;
			rect.timestamp = parseDate(value);
		}
		if (key.equals("MouseSensitivity"))
			rect.index = Integer.parseInt(value);
		if (key.equals("AnnotationGroupID"))
			rect.comment = value;
		if (key.equals("UserID"))
			rect.text = value;
		if (key.equals("Rights"))
			rect.prefix = userRights;
	}

	private final void applyFreehandField(Polyline line, String key, String value) {
		if (key.equals("X1"))
			line.x1 = Integer.parseInt(value);
		if (key.equals("Y1"))
			line.y1 = Integer.parseInt(value);
		if (key.equals("X2"))
			line.x2 = Integer.parseInt(value);
		if (key.equals("Y2"))
			line.y2 = Integer.parseInt(value);
		if (key.equals("Color")) {
			line.color = toArgb(Integer.parseInt(value));
		}
		if (key.equals("TimeOrder")) {
			line.label = value;
			line.timestamp = parseDate(value);
		}
		if (key.equals("MouseSensitivity"))
			line.index = Integer.parseInt(value);
		if (key.equals("AnnotationGroupID"))
			line.comment = value;
		if (key.equals("UserID"))
			line.text = value;
		if (key.equals("Rights"))
			line.prefix = userRights;
		// NoOfPoints goes to originX and Style to originY. Neither sets the point count, which
		// comes from parsing the XPos and YPos lists after the section ends.
		if (key.equals("NoOfPoints"))
			line.originX = Integer.parseInt(value);
		if (key.equals("Thickness"))
			line.lineWidth = Integer.parseInt(value);
		if (key.equals("Style"))
			line.originY = Integer.parseInt(value);
		if (key.equals("XPos"))
			line.label2 = value;
		if (key.equals("YPos"))
			line.tag = value;
	}

	private final void applyEllipseField(OvalAnnotation ellipse, String key, String value) {
		if (key.equals("X1"))
			ellipse.x1 = Integer.parseInt(value);
		if (key.equals("Y1"))
			ellipse.y1 = Integer.parseInt(value);
		if (key.equals("X2"))
			ellipse.x2 = Integer.parseInt(value);
		if (key.equals("Y2"))
			ellipse.y2 = Integer.parseInt(value);
		if (key.equals("Color"))
			ellipse.color = toArgb(Integer.parseInt(value));
		if (key.equals("Thickness"))
			ellipse.lineWidth = Integer.parseInt(value);

		if (key.equals("TimeOrder")) {
			ellipse.label = value;
			ellipse.timestamp = parseDate(value);
		}

		if (key.equals("MouseSensitivity"))
			ellipse.index = Integer.parseInt(value);
		if (key.equals("AnnotationGroupID"))
			ellipse.comment = value;
		if (key.equals("UserID"))
			ellipse.text = value;
		if (key.equals("Rights"))
			ellipse.prefix = userRights;

		// As with rectangles, the no-fill value fails parseInt after filled has been cleared, so
		// fillColor keeps its old value.
		try {
			if (key.equals("FillColor")) {
				if (value.compareTo("4294967295") == 0) // no fill
					ellipse.filled = false;
				else
					ellipse.filled = true;

				ellipse.fillColor = toArgb(Integer.parseInt(value));
			}
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Stored colors keep red in the low byte; this swaps red and blue and adds full alpha. For
	 * example, 255 gives 0xFFFF0000, opaque red. The writers reverse the swap and drop the alpha,
	 * so a load followed by a save gives 255 again.
	 */
	private final int toArgb(int colorc) {
		// set the alpha channel to 100%
		int thb = 255 << 24;
		// mask the lower 8 bits, and move to Red position
		int red = (colorc & 0xFF) << 16;
		// the Green bits stay in place
		int green = (colorc & 0xFF00);
		// mask the 3rd 8 bits, and move to Blue position
		int blue = (colorc & 0xFF0000) >> 16;
		// combine all the bits, and return an int
		return thb | red | green | blue;
	}

	/**
	 * Only appends: no per-type counter changes, and allAnnotations does not include the shape
	 * until refreshAnnotationList runs.
	 */
	public final void addToSelectedGroup(Annotation annotation) {
		selectedGroup.annotations.addElement(annotation);
	}

	/**
	 * Marks the shape hidden in the first group that holds it and takes one off that group's
	 * counter for its type, the counter that parsing raised. The text branch tests noWrap,
	 * backgroundImage, bordered and useImage in that order to tell a text stamp, note, sticky
	 * note, image stamp and freetext apart. Calling it twice on the same shape lowers the counter
	 * twice.
	 */
	public final void hideAnnotation(Annotation annotation) {
		Enumeration enumeration = groups.elements();
		while (enumeration.hasMoreElements()) {
			currentGroup = (AnnotationGroup) enumeration.nextElement();
			if (currentGroup.annotations.contains(annotation)) {
				annotation.selected = true;
				if (annotation instanceof WrappedText) {
					if (((WrappedText) annotation).noWrap)
						currentGroup.baselineX--;
					else if (((WrappedText) annotation).backgroundImage != null)
						currentGroup.textEndX--;
					else if (((WrappedText) annotation).bordered)
						currentGroup.gap--;
					else if (((WrappedText) annotation).useImage)
						currentGroup.textBottom--;
					else
						currentGroup.indent--;
					return;
				} else if (annotation instanceof ArrowLine) {
					currentGroup.marginTop--;
					return;
				} else if (annotation instanceof TextRegion) {
					currentGroup.marginBottom--;
					return;
				} else if (annotation instanceof RectangleAnnotation) {
					currentGroup.spacing--;
					return;
				} else if (annotation instanceof FadedBox) {
					currentGroup.marginRight--;
					return;
				} else if (annotation instanceof OvalAnnotation) {
					currentGroup.marginLeft--;
					return;
				} else if (annotation instanceof Polyline) {
					currentGroup.textY--;
					return;
				} else if (annotation instanceof TextBox) {
					currentGroup.textAscent--;
					return;
				}
			}
		}
	}

	/**
	 * Mirror of hideAnnotation. It must branch the same way, so that a hide followed by a show
	 * leaves every counter unchanged.
	 */
	public final void showAnnotation(Annotation annotation) {
		Enumeration enumeration = groups.elements();
		while (enumeration.hasMoreElements()) {
			currentGroup = (AnnotationGroup) enumeration.nextElement();
			if (currentGroup.annotations.contains(annotation)) {
				annotation.selected = false;
				if (annotation instanceof WrappedText) {
					if (((WrappedText) annotation).noWrap)
						currentGroup.baselineX++;
					else if (((WrappedText) annotation).backgroundImage != null)
						currentGroup.textEndX++;
					else if (((WrappedText) annotation).bordered)
						currentGroup.gap++;
					else if (((WrappedText) annotation).useImage)
						currentGroup.textBottom++;
					else
						currentGroup.indent++;
					return;
				} else if (annotation instanceof ArrowLine) {
					currentGroup.marginTop++;
					return;
				} else if (annotation instanceof TextRegion) {
					currentGroup.marginBottom++;
					return;
				} else if (annotation instanceof RectangleAnnotation) {
					currentGroup.spacing++;
					return;
				} else if (annotation instanceof FadedBox) {
					currentGroup.marginRight++;
					return;
				} else if (annotation instanceof OvalAnnotation) {
					currentGroup.marginLeft++;
					return;
				} else if (annotation instanceof Polyline) {
					currentGroup.textY++;
					return;
				} else if (annotation instanceof TextBox) {
					currentGroup.textAscent++;
					return;
				}
			}
		}
	}

	/**
	 * Picks the first group whose rights are VM, whatever its name, or null if there is none. The
	 * writers fall back on it when the selected group has gone.
	 */
	public final void selectZonesGroup() {
		if (groups.isEmpty()) {
			selectedGroup = null;
			return;
		}
		Enumeration enumeration = groups.elements();
		while (enumeration.hasMoreElements()) {
			currentGroup = (AnnotationGroup) enumeration.nextElement();
			if (currentGroup.type.equals("VM")) {
				selectedGroup = currentGroup;
				return;
			}
		}
		selectedGroup = null;
	}

	/**
	 * Needs a selected group; unlike getSelectedGroupName, it has no case for null.
	 */
	public final String getSelectedGroupRights() {
		return selectedGroup.type;
	}

	public final String getSelectedGroupName() {
		if (selectedGroup == null)
			return null;
		return selectedGroup.label;
	}

	public final AnnotationGroup getSelectedGroup() {
		return selectedGroup;
	}

	/**
	 * Returns null when there are no groups, or when the only group is ZONESONLYGROUP, which also
	 * clears the selection. Otherwise the names of the groups other than ZONESONLYGROUP.
	 */
	public final String[] getGroupNames() {
		String temp[];
		if (groups.isEmpty()) {
			return null;
		}

		if (groups.size() == 1 && ((AnnotationGroup) groups.elementAt(0)).label.equalsIgnoreCase("ZONESONLYGROUP")) {
			selectedGroup = null;
			return null;
		}

		// Sized for every group, then trimmed; for example, groups A, ZONESONLYGROUP and B fill
		// two of three slots and return A and B.
		temp = new String[groups.indexOf(groups.lastElement()) + 1];
		Enumeration enumeration = groups.elements();
		int index = 0;
		while (enumeration.hasMoreElements()) {
			String name = (((AnnotationGroup) enumeration.nextElement()).label);
			if (!name.equalsIgnoreCase("ZONESONLYGROUP")) {
				temp[index++] = name;
			}
		}
		return java.util.Arrays.copyOf(temp, index);
	}

	/**
	 * Returns the rights of the first group with exactly that label, or null. It also leaves
	 * currentGroup on the last group checked.
	 */
	public final String getGroupRights(String groupName) {
		Enumeration enumeration = groups.elements();
		while (enumeration.hasMoreElements()) {
			currentGroup = (AnnotationGroup) enumeration.nextElement();
			if (currentGroup.label.equals(groupName))
				return currentGroup.type;
		}
		return null;
	}

	/**
	 * New groups get rights VM and index 0 and become the selection. Names are not checked for
	 * duplicates, so lookups by name find the first of two groups with the same name.
	 */
	public final void addGroup(String groupName) {
		AnnotationGroup group = new AnnotationGroup();
		group.label = groupName;
		group.type = "VM";
		group.version = "0";
		groups.addElement(group);
		selectedGroup = group;
	}

	public final void removeGroup(String groupName) {
		Enumeration enumeration = groups.elements();
		while (enumeration.hasMoreElements()) {
			currentGroup = (AnnotationGroup) enumeration.nextElement();
			if (currentGroup.label.equals(groupName)) {
				groups.removeElement(currentGroup);
				// The enumeration restarts after each removal, since one over a changed Vector can
				// skip elements, so every group with that label is removed.
				enumeration = groups.elements();
			}
		}
		// Chooses a new selection, because the removed group may have been the selected one.
		selectZonesGroup();
	}

	public final void selectGroup(String groupName) {
		Enumeration enumeration = groups.elements();
		while (enumeration.hasMoreElements()) {
			currentGroup = (AnnotationGroup) enumeration.nextElement();
			if (currentGroup.label.equals(groupName)) {
				selectedGroup = currentGroup;
				return;
			}
		}
	}

	/**
	 * Sends the whole model and returns the first line of the server's reply. It holds the same
	 * lock as painting and layout, because the writers remove groups and change the selection.
	 */
	public final synchronized String uploadToUrl(URL uploadURL) {
		URLConnection urlCon = null;
		OutputStream out = null;
		DataOutputStream dataOut = null;
		InputStreamReader reader = null;
		String stamp = null;
		// Forces font names to be written as they are for this save.
		rawFontNames = true;

		try {
			urlCon = uploadURL.openConnection();
			urlCon.setAllowUserInteraction(true);
			urlCon.setDoOutput(true);
			out = urlCon.getOutputStream();
			dataOut = new DataOutputStream(out);
			if (rawFontNames && binaryOutput)
				writeBinaryAnnotations(dataOut, true);
			else {
				// In UTF-8 mode the text goes through writeAnnotationText, which puts a blank line
				// after every key line. Otherwise writeAnnotationBytes writes single newlines, one
				// byte per char.
				if (utf8Encoding) {
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(dataOut, "UTF8"));
					writeAnnotationText(writer);
					writer.flush();
					writer.close();
				} else
					writeAnnotationBytes(dataOut);
			}
		} catch (Throwable th2) {
		} finally {
			try {
				dataOut.close();
				out.close();
			} catch (Throwable th4) {
			}
		}

		// The reply is read even when writing failed. If opening the connection failed, urlCon is
		// null, this throws, and the method returns null.
		try {
			reader = new InputStreamReader(urlCon.getInputStream());
			int position = 0;
			char temp[] = new char[1024];
			while (true) {
				int data = reader.read();
				if (data == -1) break;
				else
					temp[position++] = (char) data;
			}
			// A reply of 2 chars or fewer gives null, and so does one with no newline. Otherwise
			// the result is the text before the char just ahead of the first newline; a reply of
			// abc, CR, LF gives abc.
			if (position > 2) {
				String value = new String(temp, 0, position);
				if ((position = value.indexOf((char) 10)) != -1) {
					position--;
					stamp = value.substring(0, position);
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}

		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Throwable th3) {
		}
		return stamp;
	}

	/**
	 * Saves as text through DataOutputStream.writeBytes, which keeps only the low byte of each
	 * char. A first pass counts read-only rectangles and highlights and removes from the model any
	 * group that is empty or whose shapes are all hidden, so saving changes what stays loaded.
	 */
	public final void writeAnnotationBytes(DataOutputStream dataOut) {
		Enumeration enumeration;
		skippedRectangles = 0;
		skippedHighlights = 0;
		try {
			dataOut.writeBytes("[AnnotationGroupHeader]" + "\n");
			enumeration = groups.elements();
			while (enumeration.hasMoreElements()) {
				currentGroup = (AnnotationGroup) enumeration.nextElement();
				boolean allSelected = true;
				Enumeration enumeration2 = currentGroup.annotations.elements();
				while (enumeration2.hasMoreElements()) {
					currentAnnotation = (Annotation) enumeration2.nextElement();
					if (!currentAnnotation.selected)
						allSelected = false;
					if (currentAnnotation.readOnly) {
						if (currentAnnotation instanceof TextRegion)
							skippedRectangles++;
						else if (currentAnnotation instanceof FadedBox)
							skippedHighlights++;
					}
				}
				// After a removal the enumeration restarts, since one over a changed Vector can
				// skip elements.
				if (allSelected == true || currentGroup.annotations.isEmpty()) {
					groups.removeElement(currentGroup);
					enumeration = groups.elements();
				}
			}
			// With no groups left, the output is just the header and a zero count, and the
			// selection is cleared.
			if (groups.isEmpty() == true) {
				dataOut.writeBytes("TotalGroups=" + 0 + "\n\n");
				selectedGroup = null;
				return;
			}
			// The selection is kept only if its group is still listed by name, with ZONESONLYGROUP
			// never listed; otherwise the first VM group is chosen.
			boolean flag = false;
			String list[] = getGroupNames();
			if (list != null && getSelectedGroupName() != null) {
				for (int m = 0; m < list.length; m++) {
					if (getSelectedGroupName().equalsIgnoreCase(list[m]))
						flag = true;
				}
			}
			if (flag == false)
				selectZonesGroup();
			// Last index plus one gives the number of groups; the groups are then numbered from 1
			// in their [GroupN] headers.
			dataOut.writeBytes("TotalGroups=" + (groups.indexOf(
					groups.lastElement()) + 1) + "\n\n");
			int p = 1;
			enumeration = groups.elements();
			while (enumeration.hasMoreElements()) {
				writeGroupSection(
						(AnnotationGroup) enumeration.nextElement(), dataOut, p++);
				dataOut.writeBytes("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a little-endian record stream: four zero bytes and a count of 1, then one
	 * fixed-layout record for each visible, writable shape, in the date order of allAnnotations.
	 * Each int goes through reverseByteOrder first, because DataOutputStream writes ints
	 * big-endian. Any exception ends the stream at the point it was reached.
	 */
	public final void writeBinaryAnnotations(DataOutputStream dataOut,
			boolean htmlHeader) {
		try {
			if (htmlHeader) {
				dataOut.writeByte(0);
				dataOut.writeByte(0);
				dataOut.writeByte(0);
				dataOut.writeByte(0);
				dataOut.writeInt(reverseByteOrder(1));
				Enumeration enumeration = allAnnotations.elements();
				while (enumeration.hasMoreElements()) {
					currentAnnotation = (Annotation) enumeration.nextElement();
					if (!currentAnnotation.selected) {
						// An oval, a wipe-out or a hyperlink has no type code and gets no record.
						if (!currentAnnotation.readOnly && !(currentAnnotation instanceof OvalAnnotation
								|| currentAnnotation instanceof RectangleAnnotation || currentAnnotation instanceof TextBox)) {
							dataOut.writeInt(reverseByteOrder(5));
							dataOut.writeInt(reverseByteOrder(164)); // record size
							// annotation type
							if (currentAnnotation instanceof FadedBox)
								dataOut.writeInt(reverseByteOrder(6));
							else if (currentAnnotation instanceof ArrowLine)
								dataOut.writeInt(reverseByteOrder(3));
							else if (currentAnnotation instanceof TextRegion) {
								// A filled rectangle is given the same type code as a highlight.
								if (((TextRegion) currentAnnotation).shadowed)
									dataOut.writeInt(reverseByteOrder(6));
								else
									dataOut.writeInt(reverseByteOrder(5));
							} else if (currentAnnotation instanceof WrappedText) {
								// Text stamps, bordered text and other text each get their own
								// code.
								if (((WrappedText) currentAnnotation).noWrap)
									dataOut.writeInt(reverseByteOrder(9));
								else if (((WrappedText) currentAnnotation).bordered)
									dataOut.writeInt(reverseByteOrder(10));
								else
									dataOut.writeInt(reverseByteOrder(7));
							} else if (currentAnnotation instanceof Polyline) {
								dataOut.writeInt(reverseByteOrder(4));
							}
							// bounding box
							if (currentAnnotation instanceof ArrowLine
									|| currentAnnotation instanceof Polyline) {
								// Lines and freehand write a zero box; their points go into the
								// data block at the end of the record.
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
							} else {
								dataOut.writeInt(reverseByteOrder(currentAnnotation.x1));
								dataOut.writeInt(reverseByteOrder(currentAnnotation.y1));
								dataOut.writeInt(reverseByteOrder(currentAnnotation.x2));
								dataOut.writeInt(reverseByteOrder(currentAnnotation.y2));
							}
							// Two colors follow, each written as the low three bytes of the ARGB
							// value, low byte first, then a zero. Text that is neither a stamp nor
							// bordered writes its font color twice; stamps and bordered text write
							// the shape color and then the font color; other shapes write their
							// shape color twice.
							if (currentAnnotation instanceof WrappedText) {

								if (!((WrappedText) currentAnnotation).noWrap
										&& !((WrappedText) currentAnnotation).bordered) {
									dataOut.writeByte(((WrappedText) currentAnnotation).foregroundColor & 0xFF);
									dataOut.writeByte((((WrappedText) currentAnnotation).foregroundColor >> 8) & 0xFF);
									dataOut.writeByte(
											(((WrappedText) currentAnnotation).foregroundColor >> 16)
											& 0xFF);
									dataOut.writeByte(0); // color
								} else {
									dataOut.writeByte(currentAnnotation.color & 0xFF);
									dataOut.writeByte((currentAnnotation.color >> 8) & 0xFF);
									dataOut.writeByte(
											(currentAnnotation.color >> 16)
											& 0xFF);
									dataOut.writeByte(0); // color
								}
								dataOut.writeByte(((WrappedText) currentAnnotation).foregroundColor & 0xFF);
								dataOut.writeByte((((WrappedText) currentAnnotation).foregroundColor >> 8) & 0xFF);
								dataOut.writeByte(
										(((WrappedText) currentAnnotation).foregroundColor
										>> 16) & 0xFF);
								dataOut.writeByte(0); // color
							} else {
								dataOut.writeByte(currentAnnotation.color & 0xFF);
								dataOut.writeByte((currentAnnotation.color >> 8) & 0xFF);
								dataOut.writeByte((currentAnnotation.color >> 16) & 0xFF);
								dataOut.writeByte(0); // color
								dataOut.writeByte(currentAnnotation.color & 0xFF);
								dataOut.writeByte((currentAnnotation.color >> 8) & 0xFF);
								dataOut.writeByte((currentAnnotation.color >> 16) & 0xFF);
								dataOut.writeByte(0); // color
							}

							// Highlights write 1 in both of the following ints; all other shapes
							// write 0.
							if (currentAnnotation instanceof FadedBox) {
								dataOut.writeInt(reverseByteOrder(1));
								dataOut.writeInt(reverseByteOrder(1));
							} else {
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
							}

							// line width
							if (currentAnnotation instanceof ArrowLine) {
								if (((ArrowLine) currentAnnotation).scaleToFit) {
									dataOut.writeInt(
											reverseByteOrder((int) (double) (((ArrowLine) currentAnnotation).lineWidth)));
								} else
									dataOut.writeInt(
											reverseByteOrder((int) ((float) ((ArrowLine) currentAnnotation).lineWidth * (float) zoomFactor / pageHeight)));
							} else if (currentAnnotation instanceof TextRegion) {
								if (((TextRegion) currentAnnotation).scaleWithZoom) {
									dataOut.writeInt(
											reverseByteOrder((int) (double) (((TextRegion) currentAnnotation).lineWidth)));
								} else
									dataOut.writeInt(
											reverseByteOrder((int) ((float) ((TextRegion) currentAnnotation).lineWidth * (float) zoomFactor / pageHeight)));
							} else if (currentAnnotation instanceof WrappedText
									&& ((WrappedText) currentAnnotation).bordered)
								dataOut.writeInt(reverseByteOrder(1));
							else if (currentAnnotation instanceof Polyline) {
								if (((Polyline) currentAnnotation).scaleToFit) {
									dataOut.writeInt(
											reverseByteOrder((int) (double) (((Polyline) currentAnnotation).lineWidth)));
								} else
									dataOut.writeInt(
											reverseByteOrder((int) ((float) ((Polyline) currentAnnotation).lineWidth * (float) zoomFactor / pageHeight)));
							} else
								dataOut.writeInt(reverseByteOrder(0));

							dataOut.writeInt(reverseByteOrder(0));

							dataOut.writeInt(reverseByteOrder(0));

							// font attributes
							if (currentAnnotation instanceof WrappedText) {
								// The font size is scaled by 9/16, so 16 becomes 9; the int cast
								// drops any fraction.
								dataOut.writeInt(reverseByteOrder((int) (((WrappedText) currentAnnotation).baseFontSize * 9.0
										/ 16.0)));
								dataOut.writeInt(reverseByteOrder(((WrappedText) currentAnnotation).alignment));
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(((WrappedText) currentAnnotation).fontWeight));
								dataOut.writeByte(((WrappedText) currentAnnotation).fontStyle);
								dataOut.writeByte(((WrappedText) currentAnnotation).underline);
								dataOut.writeByte(((WrappedText) currentAnnotation).strikeThrough);
							} else {
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeByte(0);
								dataOut.writeByte(0);
								dataOut.writeByte(0);
							}

							dataOut.writeByte(0);
							dataOut.writeByte(0);
							dataOut.writeByte(0);

							dataOut.writeByte(1);
							dataOut.writeByte(0x31);
							// font name, NUL-terminated, in a 32-byte field
							byte[] fontName = new byte[32];
							String fontString;
							if (currentAnnotation instanceof WrappedText) {
								// The name is copied with its NUL; shapes that are not text leave
								// all 32 bytes zero.
								fontString = ((WrappedText) currentAnnotation).fontFamily + "\000";
								System.arraycopy(fontString.getBytes(), 0, fontName, 0, fontString.getBytes().length);
							}
							dataOut.write(fontName);

							dataOut.writeInt(reverseByteOrder(0));
							// The time goes in seconds, as RecordParser reads it.
							dataOut.writeInt(reverseByteOrder(
									(int) (currentAnnotation.timestamp.getTime() / 1000)));
							dataOut.writeInt(reverseByteOrder(1));
							dataOut.writeInt(reverseByteOrder(0));
							dataOut.write(new byte[40]);

							// type-specific data block
							if (currentAnnotation instanceof ArrowLine) {
								// Each data block starts with the ints 6 and 12. A line then
								// writes an 8-byte tag, a zero, a point count of 2 twice, and both
								// end points.
								dataOut.writeInt(reverseByteOrder(6));
								dataOut.writeInt(reverseByteOrder(12));
								byte[] origText = new byte[8];
								dataOut.write("OiAnoDat".getBytes());
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(2));
								dataOut.writeInt(reverseByteOrder(2));
								dataOut.writeInt(reverseByteOrder(currentAnnotation.x1));
								dataOut.writeInt(reverseByteOrder(currentAnnotation.y1));
								dataOut.writeInt(reverseByteOrder(currentAnnotation.x2));
								dataOut.writeInt(reverseByteOrder(currentAnnotation.y2));
							} else if (currentAnnotation instanceof TextRegion
									|| currentAnnotation instanceof FadedBox) {
								// Rectangles and highlights write eight zero bytes in place of the
								// tag, then a zero.
								dataOut.writeInt(reverseByteOrder(6));
								dataOut.writeInt(reverseByteOrder(12));
								dataOut.write(new byte[8]);
								dataOut.writeInt(reverseByteOrder(0));
							} else if (currentAnnotation instanceof WrappedText) {
								// Text writes its own 8-byte tag and the ints 0, 0, 1000 and 0,
								// then the text length and the text bytes.
								dataOut.writeInt(reverseByteOrder(6));
								dataOut.writeInt(reverseByteOrder(12));
								dataOut.writeBytes("OiAnText");
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(0));
								dataOut.writeInt(reverseByteOrder(1000));
								dataOut.writeInt(reverseByteOrder(0));
								// A text stamp's text is its single line; the lines of other text end
								// with (char) 300, and are parted by CR LF in the record.
								String str = ((WrappedText) currentAnnotation).noWrap ? ((WrappedText) currentAnnotation).singleLineText
										: ((WrappedText) currentAnnotation).text2;
								// For example, text2 of ab, mark, cd, mark loses its final mark
								// and becomes ab, CR, LF, cd, with a length of 6.
								str = str.endsWith("\u012c") ? str.substring(0, str.length() - 1) : str;
								str = str.replace("\u012c", "\r\n");
								dataOut.writeInt(reverseByteOrder(str.length()));
								dataOut.writeBytes(str);
							} else if (currentAnnotation instanceof Polyline) {
								dataOut.writeInt(reverseByteOrder(6));
								dataOut.writeInt(reverseByteOrder(12));
								dataOut.writeBytes("OiAnoDat");
								dataOut.writeInt(reverseByteOrder(0));
								// The point count is written twice, then each point as x followed
								// by y.
								int length = ((Polyline) currentAnnotation).pointCount;
								dataOut.writeInt(reverseByteOrder(length));
								dataOut.writeInt(reverseByteOrder(length));
								for (int k = 0; k < length; k++) {
									Point point = ((Polyline) currentAnnotation).points[k];
									dataOut.writeInt(reverseByteOrder(point.x));
									dataOut.writeInt(reverseByteOrder(point.y));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same passes as writeAnnotationBytes, but written through a BufferedWriter, so chars survive
	 * in the writer's charset, and with an extra newline after nearly every line.
	 */
	public final void writeAnnotationText(BufferedWriter textOut) {
		Enumeration enumeration;
		skippedRectangles = 0;
		skippedHighlights = 0;
		try {
			textOut.write("[AnnotationGroupHeader]" + "\n\n");
			enumeration = groups.elements();
			while (enumeration.hasMoreElements()) {
				currentGroup = (AnnotationGroup) enumeration.nextElement();
				boolean allSelected = true;
				Enumeration enumeration2 = currentGroup.annotations.elements();
				while (enumeration2.hasMoreElements()) {
					currentAnnotation = (Annotation) enumeration2.nextElement();
					if (!currentAnnotation.selected)
						allSelected = false;
					if (currentAnnotation.readOnly) {
						if (currentAnnotation instanceof TextRegion)
							skippedRectangles++;
						else if (currentAnnotation instanceof FadedBox)
							skippedHighlights++;
					}
				}
				if (allSelected == true || currentGroup.annotations.isEmpty()) {
					groups.removeElement(currentGroup);
					enumeration = groups.elements();
				}
			}
			if (groups.isEmpty() == true) {
				textOut.write("TotalGroups=" + 0 + "\n\n\n");
				selectedGroup = null;
				return;
			}
			boolean flag = false;
			String list[] = getGroupNames();
			if (list != null && getSelectedGroupName() != null) {
				for (int m = 0; m < list.length; m++) {
					if (getSelectedGroupName().equalsIgnoreCase(list[m]))
						flag = true;
				}
			}
			if (flag == false)
				selectZonesGroup();
			textOut.write("TotalGroups=" + (groups.indexOf(
					groups.lastElement()) + 1) + "\n\n\n");
			int p = 1;
			enumeration = groups.elements();
			while (enumeration.hasMoreElements()) {
				writeGroupSectionText(
						(AnnotationGroup) enumeration.nextElement(), textOut, p++);
				textOut.write("\n\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the four bytes so that DataOutputStream's big-endian writeInt puts the low byte first.
	 * For example, 1 becomes 0x01000000 and is written as 01 00 00 00, and 164 is written as A4 00
	 * 00 00. The unsigned shift keeps the sign bit from spreading into the moved top byte.
	 */
	private final int reverseByteOrder(int number) throws IOException {
		// convert from big-endian to little-endian
		int b1 = (number & 0xFF000000) >>> 24;
		int b2 = (number & 0x00FF0000) >> 8;
		int b3 = (number & 0x0000FF00) << 8;
		int b4 = (number & 0x000000FF) << 24;
		int number2 = b1 | b2 | b3 | b4;
		return number2;
	}

	/**
	 * Writes one group: a [GroupN] block, a header block whose counts come from the group's
	 * per-type counters, then one section for each visible, writable shape, numbered per type from
	 * 1 within the group. The NoOf lines come from the counters, not from the shapes, so the
	 * counters must agree with the sections that follow.
	 */
	private final void writeGroupSection(AnnotationGroup group, DataOutputStream dataOut, int count)
			throws Exception {
		int rectCount = 0;
		int ovalCount = 0;
		int freetextCount = 0;
		int stickyNoteCount = 0;
		int noteCount = 0;
		int freehandCount = 0;
		int hyperlinkCount = 0;
		int stampCount = 0;
		int lineCount = 0;
		int wipeOutCount = 0;
		int highlightCount = 0;

		// Dirty rectangles are not written below, so each call leaves them out of the counts
		// written.
		int dirtyRectangles = 0;
		Enumeration enumeration2 = group.annotations.elements();
		while (enumeration2.hasMoreElements()) {
			Annotation annotation = (Annotation) enumeration2.nextElement();
			if (!annotation.selected
					&& !annotation.readOnly
					&& annotation instanceof TextRegion
					&& annotation.dirty == true) {
				dirtyRectangles++;
			}
		}

		dataOut.writeBytes("[Group" + count + "]" + "\n");
		dataOut.writeBytes("Name=" + group.label + "\n");
		dataOut.writeBytes("LoginUserRights=" + group.type + "\n");
		dataOut.writeBytes("AnnotationGroupIndex=" + group.version + "\n\n");
		dataOut.writeBytes("[" + group.label + "AnnotationHeader]" + "\n");
		// TotalAnnotations is the group's totalSpacing minus the dirty rectangles and the
		// read-only counts from the first pass.
		dataOut.writeBytes("TotalAnnotations="
				+ (group.totalSpacing() - dirtyRectangles - skippedRectangles - skippedHighlights) + "\n");
		if (group.textY > 0)
			dataOut.writeBytes("NoOfFreehand=" + group.textY + "\n");
		if (group.indent > 0)
			dataOut.writeBytes("NoOfFreetext=" + group.indent + "\n");
		if (group.marginLeft > 0)
			dataOut.writeBytes("NoOfEllipse=" + group.marginLeft + "\n");
		if (group.marginRight > 0)
			dataOut.writeBytes("NoOfHighlight=" + (group.marginRight - skippedHighlights) + "\n");
		if (group.marginTop > 0)
			dataOut.writeBytes("NoOfLine=" + group.marginTop + "\n");
		if (group.marginBottom - dirtyRectangles > 0)
			dataOut.writeBytes("NoOfRectangle=" + (group.marginBottom - dirtyRectangles - skippedRectangles) + "\n");
		if (group.gap > 0)
			dataOut.writeBytes("NoOfStickyNote=" + group.gap + "\n");
		// Text stamps and image stamps share one NoOfStamp count.
		if (group.baselineX > 0 || group.textBottom > 0)
			dataOut.writeBytes("NoOfStamp=" + (group.baselineX + group.textBottom) + "\n");
		if (group.spacing > 0)
			dataOut.writeBytes("NoOfWipeOut=" + group.spacing + "\n\n");
		// Sticky notes are counted twice, under NoOfStickyNote and under NoOfSNote.
		if (group.gap > 0)
			dataOut.writeBytes("NoOfSNote=" + group.gap + "\n\n");
		if (group.textEndX > 0)
			dataOut.writeBytes("NoOfNote=" + group.textEndX + "\n\n");
		if (group.textAscent > 0)
			dataOut.writeBytes("NoOfHyperlinks=" + group.textAscent + "\n\n");

		enumeration2 = group.annotations.elements();
		while (enumeration2.hasMoreElements()) {
			currentAnnotation = (Annotation) enumeration2.nextElement();
			if (!currentAnnotation.selected) {
				if (!currentAnnotation.readOnly) {
					// Points are written as comma lists with a trailing comma, the form
					// parsePoints reads back, and Style is always written as 1.
					if (currentAnnotation instanceof Polyline) {
						dataOut.writeBytes("[" + group.label + "Freehand"
								+ (++freehandCount) + "]" + "\n");
						writeCommonFields(group, dataOut, currentAnnotation);

						dataOut.writeBytes("Thickness=" + ((Polyline) currentAnnotation).lineWidth + "\n");
						dataOut.writeBytes("Style=1 " + "\n");

						int length = ((Polyline) currentAnnotation).pointCount;
						dataOut.writeBytes("NoOfPoints=" + length + "\n");

						String Xpos = "";
						String Ypos = "";

						for (int k = 0; k < length; k++) {
							Point point = ((Polyline) currentAnnotation).points[k];
							Xpos += point.x + ",";
							Ypos += point.y + ",";
						}
						Xpos.substring(0, Xpos.length());
						Ypos.substring(0, Ypos.length());
						dataOut.writeBytes("XPos=" + Xpos + "\n");
						dataOut.writeBytes("YPos=" + Ypos + "\n");
					}

					if (currentAnnotation instanceof ArrowLine) {
						dataOut.writeBytes("[" + group.label + "Line" + (++lineCount)
								+ "]" + "\n");
						writeCommonFields(group, dataOut, currentAnnotation);

						dataOut.writeBytes("Thickness=" + ((ArrowLine) currentAnnotation).lineWidth + "\n");
						dataOut.writeBytes("Style=" + ((ArrowLine) currentAnnotation).headStyle + "\n");
						dataOut.writeBytes("Arrows=" + ((ArrowLine) currentAnnotation).lineStyle + "\n");
					}

					// Dirty rectangles get no section, matching their removal from the header
					// counts.
					if (currentAnnotation instanceof TextRegion) {
						if (!currentAnnotation.dirty) {
							dataOut.writeBytes("[" + group.label + "Rectangle"
									+ (++rectCount) + "]" + "\n");
							writeCommonFields(group, dataOut, currentAnnotation);

							dataOut.writeBytes("Thickness=" + ((TextRegion) currentAnnotation).lineWidth + "\n");

							// No fill writes the no-fill value; otherwise colorCode is written
							// with red and blue swapped back, as writeCommonFields does for Color.
							if (((TextRegion) currentAnnotation).shadowed == false)
								dataOut.writeBytes("FillColor=4294967295\n");
							else
								dataOut.writeBytes("FillColor="
										+ (((((TextRegion) currentAnnotation).colorCode & 0xFF0000) >> 16)
										| ((TextRegion) currentAnnotation).colorCode & 0xFF00
										| ((((TextRegion) currentAnnotation).colorCode & 0xFF) << 16)) + "\n");
						}
					}

					if (currentAnnotation instanceof OvalAnnotation) {
						dataOut.writeBytes("[" + group.label + "Ellipse"
								+ (++ovalCount) + "]" + "\n");
						writeCommonFields(group, dataOut, currentAnnotation);
						dataOut.writeBytes("Thickness=" + ((OvalAnnotation) currentAnnotation).lineWidth + "\n");
						if (((OvalAnnotation) currentAnnotation).filled == false)
							dataOut.writeBytes("FillColor=4294967295\n");
						else
							dataOut.writeBytes("FillColor="
									+ (((((OvalAnnotation) currentAnnotation).fillColor & 0xFF0000) >> 16)
									| ((OvalAnnotation) currentAnnotation).fillColor & 0xFF00
									| ((((OvalAnnotation) currentAnnotation).fillColor & 0xFF) << 16)) + "\n");
					}

					if (currentAnnotation instanceof RectangleAnnotation) {
						dataOut.writeBytes("[" + group.label + "WipeOut"
								+ (++wipeOutCount) + "]" + "\n");
						writeCommonFields(group, dataOut, currentAnnotation);
					}

					if (currentAnnotation instanceof FadedBox) {
						dataOut.writeBytes("[" + group.label + "Highlight"
								+ (++highlightCount) + "]" + "\n");
						writeCommonFields(group, dataOut, currentAnnotation);
					}

					if (currentAnnotation instanceof WrappedText) {
						// The section name follows the parse tests in reverse: text stamps and
						// image stamps become Stamp; otherwise a background image means Note, a
						// border means StickyNote, and anything else is Freetext.
						if (!((WrappedText) currentAnnotation).noWrap && !(((WrappedText) currentAnnotation).useImage)) {
							if (((WrappedText) currentAnnotation).backgroundImage != null) {
								dataOut.writeBytes("[" + group.label + "Note"
										+ (++noteCount) + "]" + "\n");
							} else if (((WrappedText) currentAnnotation).bordered) {
								dataOut.writeBytes("[" + group.label + "StickyNote"
										+ (++stickyNoteCount) + "]" + "\n");
							} else {
								dataOut.writeBytes("[" + group.label + "Freetext"
										+ (++freetextCount) + "]" + "\n");
							}
						} else {
							dataOut.writeBytes("[" + group.label + "Stamp"
									+ (++stampCount) + "]" + "\n");
						}
						writeCommonFields(group, dataOut, currentAnnotation);

						if (((WrappedText) currentAnnotation).noWrap) {
							dataOut.writeBytes("Type=1" + "\n");
							dataOut.writeBytes("Text=" + ((WrappedText) currentAnnotation).singleLineText + "\n");
						} else if (!(((WrappedText) currentAnnotation).useImage)) {
							// Writes charSpacing lines, each cut from text2 at the next char 300
							// mark, with the rest after the mark feeding the next line. For
							// example, ab, mark, cd, mark gives Line1=ab, Line2=cd and
							// LinesOfText=2.
							String line = ((WrappedText) currentAnnotation).text2;
							String temp;
							for (int k = 0; k < ((WrappedText) currentAnnotation).charSpacing; k++) {
								temp = splitLine(line);
								dataOut.writeBytes("Line" + (k + 1) + "="
										+ temp + "\n");
								if (k < ((WrappedText) currentAnnotation).charSpacing - 1) {
									line = line.substring(temp.length() + 1);
								}
							}
							dataOut.writeBytes("LinesOfText="
									+ ((WrappedText) currentAnnotation).charSpacing + "\n");
						} else {
							dataOut.writeBytes("Type=0" + "\n");
							dataOut.writeBytes("FileName="
									+ ((WrappedText) currentAnnotation).scale + "\n");
							dataOut.writeBytes("StampFileSource="
									+ ((WrappedText) currentAnnotation).tooltip + "\n\n");
						}

						// Font keys are written only for text that has no background image and is
						// not an image stamp.
						if (((WrappedText) currentAnnotation).backgroundImage == null
								&& !(((WrappedText) currentAnnotation).useImage)) {
							String fName = ((WrappedText) currentAnnotation).fontFamily;

							// Reverses the height conversion made when loading: a size of 12
							// becomes 11 and then -12.
							long value = ((WrappedText) currentAnnotation).baseFontSize - 1;
							value = ~value;
							dataOut.writeBytes("Height=" + value + "\n");

							dataOut.writeBytes("Width=0" + "\n");
							dataOut.writeBytes("Escapement=0" + "\n");
							dataOut.writeBytes("Orientation=0" + "\n");
							dataOut.writeBytes("Weight=" + ((WrappedText) currentAnnotation).fontWeight + "\n");
							dataOut.writeBytes("Italic=" + ((WrappedText) currentAnnotation).fontStyle + "\n");
							dataOut.writeBytes("Underlined=" + ((WrappedText) currentAnnotation).underline + "\n");
							dataOut.writeBytes("StrikeOut=" + ((WrappedText) currentAnnotation).strikeThrough + "\n");
							dataOut.writeBytes("CharSet=0" + "\n");
							dataOut.writeBytes("OutPrecision=0" + "\n");
							dataOut.writeBytes("ClipPrecision=0" + "\n");
							dataOut.writeBytes("Quality=1" + "\n");

							if (((WrappedText) currentAnnotation).bordered)
								dataOut.writeBytes("Thickness=" + ((WrappedText) currentAnnotation).borderWidth + "\n");

							// PitchAndFamily comes from the Java font name: serif names give 18,
							// sans names give 34, DialogInput gives 34 only on the old Java, and
							// anything else gives 49.
							if (fName.equalsIgnoreCase("TimesRoman")
									|| fName.equalsIgnoreCase("Serif"))
								dataOut.writeBytes("PitchAndFamily=18" + "\n\n");
							else if (fName.equalsIgnoreCase("Dialog")
									|| fName.equalsIgnoreCase("SansSerif")
									|| fName.equalsIgnoreCase("Helvetica"))
								dataOut.writeBytes("PitchAndFamily=34" + "\n\n");
							else if (fName.equalsIgnoreCase("DialogInput")
									&& oldJavaVersion)
								dataOut.writeBytes("PitchAndFamily=34" + "\n\n");
							else
								dataOut.writeBytes("PitchAndFamily=49" + "\n\n");

							// When names are not raw, Java's logical font names are mapped to
							// platform font names, with Times New Roman for any name not listed.
							if (rawFontNames)
								dataOut.writeBytes("FontName="
										+ ((WrappedText) currentAnnotation).fontFamily
										+ "\n");
							else if (fName.equalsIgnoreCase("TimesRoman"))
								dataOut.writeBytes("FontName=Times New Roman" + "\n");
							else if (fName.equalsIgnoreCase("Dialog"))
								dataOut.writeBytes("FontName=Arial" + "\n");
							else if (fName.equalsIgnoreCase("SansSerif"))
								dataOut.writeBytes("FontName=Arial" + "\n");
							else if (fName.equalsIgnoreCase("Serif"))
								dataOut.writeBytes("FontName=Times New Roman" + "\n");
							else if (fName.equalsIgnoreCase("Monospaced"))
								dataOut.writeBytes("FontName=Courier" + "\n");
							else if (fName.equalsIgnoreCase("Helvetica"))
								dataOut.writeBytes("FontName=Arial" + "\n");
							else if (fName.equalsIgnoreCase("Courier"))
								dataOut.writeBytes("FontName=Courier" + "\n");
							else if (fName.equalsIgnoreCase("DialogInput")) {
								if (oldJavaVersion)
									dataOut.writeBytes("FontName=Arial" + "\n");
								else
									dataOut.writeBytes("FontName=Courier" + "\n");
							} else
								dataOut.writeBytes("FontName=Times New Roman" + "\n");

							// The font color is written with red and blue swapped back and the
							// alpha dropped.
							dataOut.writeBytes("FontColor="
									+ (((((WrappedText) currentAnnotation).foregroundColor & 0xFF0000) >> 16)
									| ((WrappedText) currentAnnotation).foregroundColor & 0xFF00
									| ((((WrappedText) currentAnnotation).foregroundColor & 0xFF) << 16)) + "\n");
						}
					}

					// Hyperlinks write the same font keys from TextBox fields, with decoration as
					// Italic and colorValue as FontColor, plus the caption and tooltip as
					// HyperlinkName and HyperlinkURL.
					if (currentAnnotation instanceof TextBox) {
						String fName = ((TextBox) currentAnnotation).fontName;

						dataOut.writeBytes("[" + group.label + "Hyperlink"
								+ (++hyperlinkCount) + "]" + "\n\n");
						writeCommonFields(group, dataOut, currentAnnotation);

						dataOut.writeBytes("HyperlinkName="
								+ ((TextBox) currentAnnotation).caption + "\n\n");
						dataOut.writeBytes("HyperlinkURL="
								+ ((TextBox) currentAnnotation).tooltip + "\n\n");

						long value = ((TextBox) currentAnnotation).baseFontSize - 1;
						value = ~value;
						dataOut.writeBytes("Height=" + value + "\n\n");

						dataOut.writeBytes("Width=0" + "\n\n");
						dataOut.writeBytes("Escapement=0" + "\n\n");
						dataOut.writeBytes("Orientation=0" + "\n\n");
						dataOut.writeBytes("Weight=" + ((TextBox) currentAnnotation).fontWeight + "\n\n");
						dataOut.writeBytes("Italic=" + ((TextBox) currentAnnotation).decoration + "\n\n");
						dataOut.writeBytes("Underlined=" + ((TextBox) currentAnnotation).underline + "\n\n");
						dataOut.writeBytes("StrikeOut=" + ((TextBox) currentAnnotation).strikethrough + "\n\n");
						dataOut.writeBytes("CharSet=0" + "\n\n");
						dataOut.writeBytes("OutPrecision=0" + "\n\n");
						dataOut.writeBytes("ClipPrecision=0" + "\n\n");
						dataOut.writeBytes("Quality=1" + "\n\n");

						if (fName.equalsIgnoreCase("TimesRoman")
								|| fName.equalsIgnoreCase("Serif"))
							dataOut.writeBytes("PitchAndFamily=18" + "\n\n");
						else if (fName.equalsIgnoreCase("Dialog")
								|| fName.equalsIgnoreCase("SansSerif")
								|| fName.equalsIgnoreCase("Helvetica"))
							dataOut.writeBytes("PitchAndFamily=34" + "\n\n");
						else if (fName.equalsIgnoreCase("DialogInput")
								&& oldJavaVersion)
							dataOut.writeBytes("PitchAndFamily=34" + "\n\n");
						else
							dataOut.writeBytes("PitchAndFamily=49" + "\n\n");

						if (rawFontNames)
							dataOut.writeBytes("FontName="
									+ ((TextBox) currentAnnotation).fontName + "\n\n");
						else if (fName.equalsIgnoreCase("TimesRoman"))
							dataOut.writeBytes("FontName=Times New Roman" + "\n\n");
						else if (fName.equalsIgnoreCase("Dialog"))
							dataOut.writeBytes("FontName=Arial" + "\n\n");
						else if (fName.equalsIgnoreCase("SansSerif"))
							dataOut.writeBytes("FontName=Arial" + "\n\n");
						else if (fName.equalsIgnoreCase("Serif"))
							dataOut.writeBytes("FontName=Times New Roman" + "\n\n");
						else if (fName.equalsIgnoreCase("Monospaced"))
							dataOut.writeBytes("FontName=Courier" + "\n\n");
						else if (fName.equalsIgnoreCase("Helvetica"))
							dataOut.writeBytes("FontName=Arial" + "\n");
						else if (fName.equalsIgnoreCase("Courier"))
							dataOut.writeBytes("FontName=Courier" + "\n\n");
						else if (fName.equalsIgnoreCase("DialogInput")) {
							if (oldJavaVersion)
								dataOut.writeBytes("FontName=Arial" + "\n");
							else
								dataOut.writeBytes("FontName=Courier" + "\n");
						} else
							dataOut.writeBytes("FontName=Times New Roman" + "\n\n");

						dataOut.writeBytes("FontColor="
								+ (((((TextBox) currentAnnotation).colorValue & 0xFF0000) >> 16)
								| ((TextBox) currentAnnotation).colorValue & 0xFF00
								| ((((TextBox) currentAnnotation).colorValue & 0xFF) << 16)) + "\n\n");
					}
				}
			}
		}
	}

	/**
	 * Text twin of writeGroupSection, with the same sections and counts; only the line breaks
	 * differ, so the two must stay in step for load and save to agree.
	 */
	private final void writeGroupSectionText(AnnotationGroup group, BufferedWriter textOut, int count)
			throws Exception {
		int rectCount = 0;
		int ovalCount = 0;
		int freetextCount = 0;
		int stickyNoteCount = 0;
		int noteCount = 0;
		int freehandCount = 0;
		int hyperlinkCount = 0;
		int stampCount = 0;
		int lineCount = 0;
		int wipeOutCount = 0;
		int highlightCount = 0;

		// Dirty rectangles are counted first, because the header needs their number before any
		// section is written.
		int dirtyRectangles = 0;
		Enumeration enumeration2 = group.annotations.elements();
		while (enumeration2.hasMoreElements()) {
			Annotation annotation = (Annotation) enumeration2.nextElement();
			if (!annotation.selected
					&& !annotation.readOnly
					&& annotation instanceof TextRegion
					&& annotation.dirty == true) {
				dirtyRectangles++;
			}
		}

		textOut.write("[Group" + count + "]" + "\n\n");
		textOut.write("Name=" + group.label + "\n\n");
		textOut.write("LoginUserRights=" + group.type + "\n\n");
		textOut.write("AnnotationGroupIndex=" + group.version + "\n\n\n");
		textOut.write("[" + group.label + "AnnotationHeader]" + "\n\n");
		textOut.write("TotalAnnotations="
				+ (group.totalSpacing() - dirtyRectangles - skippedRectangles - skippedHighlights) + "\n\n");
		if (group.textY > 0)
			textOut.write("NoOfFreehand=" + group.textY + "\n\n");
		if (group.indent > 0)
			textOut.write("NoOfFreetext=" + group.indent + "\n\n");
		if (group.marginLeft > 0)
			textOut.write("NoOfEllipse=" + group.marginLeft + "\n\n");
		if (group.marginRight > 0)
			textOut.write("NoOfHighlight=" + (group.marginRight - skippedHighlights) + "\n\n");
		if (group.marginTop > 0)
			textOut.write("NoOfLine=" + group.marginTop + "\n\n");
		if (group.marginBottom - dirtyRectangles > 0)
			textOut.write("NoOfRectangle=" + (group.marginBottom - dirtyRectangles - skippedRectangles) + "\n\n");
		if (group.gap > 0)
			textOut.write("NoOfStickyNote=" + group.gap + "\n\n");
		if (group.baselineX > 0 || group.textBottom > 0)
			textOut.write("NoOfStamp=" + (group.baselineX + group.textBottom) + "\n");
		if (group.spacing > 0)
			textOut.write("NoOfWipeOut=" + group.spacing + "\n\n\n");
		if (group.gap > 0)
			textOut.write("NoOfSNote=" + group.gap + "\n\n\n");
		if (group.textEndX > 0)
			textOut.write("NoOfNote=" + group.textEndX + "\n\n");
		if (group.textAscent > 0)
			textOut.write("NoOfHyperlinks=" + group.textAscent + "\n\n");

		enumeration2 = group.annotations.elements();
		while (enumeration2.hasMoreElements()) {
			currentAnnotation = (Annotation) enumeration2.nextElement();
			if (!currentAnnotation.selected) {
				if (!currentAnnotation.readOnly) {
					if (currentAnnotation instanceof Polyline) {
						textOut.write("[" + group.label + "Freehand"
								+ (++freehandCount) + "]" + "\n\n");
						writeCommonFieldsText(group, textOut, currentAnnotation);
						textOut.write("Thickness=" + ((Polyline) currentAnnotation).lineWidth + "\n\n");
						textOut.write("Style=1 " + "\n\n");

						int length = ((Polyline) currentAnnotation).pointCount;
						textOut.write("NoOfPoints=" + length + "\n\n");

						String Xpos = "";
						String Ypos = "";

						for (int k = 0; k < length; k++) {
							Point point = ((Polyline) currentAnnotation).points[k];
							Xpos += point.x + ",";
							Ypos += point.y + ",";
						}
						Xpos.substring(0, Xpos.length());
						Ypos.substring(0, Ypos.length());
						textOut.write("XPos=" + Xpos + "\n\n");
						textOut.write("YPos=" + Ypos + "\n\n");
					}

					if (currentAnnotation instanceof ArrowLine) {
						textOut.write("[" + group.label + "Line" + (++lineCount)
								+ "]" + "\n\n");
						writeCommonFieldsText(group, textOut, currentAnnotation);
						textOut.write("Thickness=" + ((ArrowLine) currentAnnotation).lineWidth + "\n\n");
						textOut.write("Style=" + ((ArrowLine) currentAnnotation).headStyle + "\n\n");
						textOut.write("Arrows=" + ((ArrowLine) currentAnnotation).lineStyle + "\n\n");
					}

					if (currentAnnotation instanceof TextRegion) {
						if (!currentAnnotation.dirty) {
							textOut.write("[" + group.label + "Rectangle"
									+ (++rectCount) + "]" + "\n\n");
							writeCommonFieldsText(group, textOut, currentAnnotation);
							textOut.write("Thickness=" + ((TextRegion) currentAnnotation).lineWidth + "\n\n");
							if (((TextRegion) currentAnnotation).shadowed == false)
								textOut.write("FillColor=4294967295\n\n");
							else
								textOut.write("FillColor="
										+ (((((TextRegion) currentAnnotation).colorCode & 0xFF0000) >> 16)
										| ((TextRegion) currentAnnotation).colorCode & 0xFF00
										| ((((TextRegion) currentAnnotation).colorCode & 0xFF) << 16)) + "\n\n");
						}
					}

					if (currentAnnotation instanceof OvalAnnotation) {
						textOut.write("[" + group.label + "Ellipse"
								+ (++ovalCount) + "]" + "\n\n");
						writeCommonFieldsText(group, textOut, currentAnnotation);
						textOut.write("Thickness=" + ((OvalAnnotation) currentAnnotation).lineWidth + "\n\n");
						if (((OvalAnnotation) currentAnnotation).filled == false)
							textOut.write("FillColor=4294967295\n\n");
						else
							textOut.write("FillColor="
									+ (((((OvalAnnotation) currentAnnotation).fillColor & 0xFF0000) >> 16)
									| ((OvalAnnotation) currentAnnotation).fillColor & 0xFF00
									| ((((OvalAnnotation) currentAnnotation).fillColor & 0xFF) << 16)) + "\n\n");
					}

					if (currentAnnotation instanceof RectangleAnnotation) {
						textOut.write("[" + group.label + "WipeOut" + (++wipeOutCount)
								+ "]" + "\n\n");
						writeCommonFieldsText(group, textOut, currentAnnotation);
					}

					if (currentAnnotation instanceof FadedBox) {
						textOut.write("[" + group.label + "Highlight" + (++highlightCount)
								+ "]" + "\n\n");
						writeCommonFieldsText(group, textOut, currentAnnotation);
					}

					if (currentAnnotation instanceof WrappedText) {
						if (!((WrappedText) currentAnnotation).noWrap && !(((WrappedText) currentAnnotation).useImage)) {
							if (((WrappedText) currentAnnotation).backgroundImage != null) {
								textOut.write("[" + group.label + "Note" + (++noteCount)
										+ "]" + "\n\n");
							} else if (((WrappedText) currentAnnotation).bordered) {
								textOut.write("[" + group.label + "StickyNote"
										+ (++stickyNoteCount)
										+ "]" + "\n\n");
							} else {
								textOut.write("[" + group.label + "Freetext" + (++freetextCount)
										+ "]" + "\n\n");
							}

						} else {
							textOut.write("[" + group.label + "Stamp" + (++stampCount)
									+ "]" + "\n\n");
						}
						writeCommonFieldsText(group, textOut, currentAnnotation);

						if (((WrappedText) currentAnnotation).noWrap) {
							textOut.write("Type=1" + "\n");
							textOut.write("Text=" + ((WrappedText) currentAnnotation).singleLineText + "\n\n");
						} else if (!(((WrappedText) currentAnnotation).useImage)) {
							String line = ((WrappedText) currentAnnotation).text2;
							String temp;
							// Splits text2 into lines at the char 300 marks, exactly as the byte
							// writer does.
							for (int k = 0; k < ((WrappedText) currentAnnotation).charSpacing; k++) {
								temp = splitLine(line);
								textOut.write("Line" + (k + 1) + "=" + temp + "\n\n");
								if (k < ((WrappedText) currentAnnotation).charSpacing - 1) {
									line = line.substring(temp.length() + 1);
								}
							}
							textOut.write("LinesOfText=" + ((WrappedText) currentAnnotation).charSpacing + "\n\n");
						} else {
							textOut.write("Type=0" + "\n");
							textOut.write("FileName=" + ((WrappedText) currentAnnotation).scale + "\n\n");
							textOut.write("StampFileSource=" + ((WrappedText) currentAnnotation).tooltip + "\n\n");
						}

						if (((WrappedText) currentAnnotation).backgroundImage == null
								&& !(((WrappedText) currentAnnotation).useImage)) {
							String fName = ((WrappedText) currentAnnotation).fontFamily;

							long value = ((WrappedText) currentAnnotation).baseFontSize - 1;
							value = ~value;
							textOut.write("Height=" + value + "\n\n");
							textOut.write("Width=0" + "\n\n");
							textOut.write("Escapement=0" + "\n\n");
							textOut.write("Orientation=0" + "\n\n");
							textOut.write("Weight=" + ((WrappedText) currentAnnotation).fontWeight + "\n\n");
							textOut.write("Italic=" + ((WrappedText) currentAnnotation).fontStyle + "\n\n");
							textOut.write("Underlined=" + ((WrappedText) currentAnnotation).underline + "\n\n");
							textOut.write("StrikeOut=" + ((WrappedText) currentAnnotation).strikeThrough + "\n\n");
							textOut.write("CharSet=0" + "\n\n");
							textOut.write("OutPrecision=0" + "\n\n");
							textOut.write("ClipPrecision=0" + "\n\n");
							textOut.write("Quality=1" + "\n\n");
							if (((WrappedText) currentAnnotation).bordered)
								textOut.write("Thickness=" + ((WrappedText) currentAnnotation).borderWidth + "\n\n");

							if (fName.equalsIgnoreCase("TimesRoman")
									|| fName.equalsIgnoreCase("Serif"))
								textOut.write("PitchAndFamily=18" + "\n\n");
							else if (fName.equalsIgnoreCase("Dialog")
									|| fName.equalsIgnoreCase("SansSerif")
									|| fName.equalsIgnoreCase("Helvetica"))
								textOut.write("PitchAndFamily=34" + "\n\n");
							else if (fName.equalsIgnoreCase("DialogInput")
									&& oldJavaVersion)
								textOut.write("PitchAndFamily=34" + "\n\n");
							else
								textOut.write("PitchAndFamily=49" + "\n\n");

							if (rawFontNames)
								textOut.write("FontName="
										+ ((WrappedText) currentAnnotation).fontFamily
										+ "\n\n");
							else if (fName.equalsIgnoreCase("TimesRoman"))
								textOut.write("FontName=Times New Roman" + "\n\n");
							else if (fName.equalsIgnoreCase("Dialog"))
								textOut.write("FontName=Arial" + "\n\n");
							else if (fName.equalsIgnoreCase("SansSerif"))
								textOut.write("FontName=Arial" + "\n\n");
							else if (fName.equalsIgnoreCase("Serif"))
								textOut.write("FontName=Times New Roman" + "\n\n");
							else if (fName.equalsIgnoreCase("Monospaced"))
								textOut.write("FontName=Courier" + "\n\n");
							else if (fName.equalsIgnoreCase("Helvetica"))
								textOut.write("FontName=Arial" + "\n");
							else if (fName.equalsIgnoreCase("Courier"))
								textOut.write("FontName=Courier" + "\n\n");
							else if (fName.equalsIgnoreCase("DialogInput")) {
								if (oldJavaVersion)
									textOut.write("FontName=Arial" + "\n");
								else
									textOut.write("FontName=Courier" + "\n");
							} else
								textOut.write("FontName=Times New Roman" + "\n\n");

							textOut.write("FontColor="
									+ (((((WrappedText) currentAnnotation).foregroundColor & 0xFF0000) >> 16)
									| ((WrappedText) currentAnnotation).foregroundColor & 0xFF00
									| ((((WrappedText) currentAnnotation).foregroundColor & 0xFF) << 16)) + "\n\n");
						}
					}

					if (currentAnnotation instanceof TextBox) {
						String fName = ((TextBox) currentAnnotation).fontName;
						textOut.write("[" + group.label + "Hyperlink" + (++hyperlinkCount)
								+ "]" + "\n\n");
						writeCommonFieldsText(group, textOut, currentAnnotation);
						textOut.write("HyperlinkName="
								+ ((TextBox) currentAnnotation).caption + "\n\n");
						textOut.write("HyperlinkURL="
								+ ((TextBox) currentAnnotation).tooltip + "\n\n");

						long value = ((TextBox) currentAnnotation).baseFontSize - 1;
						value = ~value;
						textOut.write("Height=" + value + "\n\n");

						textOut.write("Width=0" + "\n\n");
						textOut.write("Escapement=0" + "\n\n");
						textOut.write("Orientation=0" + "\n\n");
						textOut.write("Weight=" + ((TextBox) currentAnnotation).fontWeight + "\n\n");
						textOut.write("Italic=" + ((TextBox) currentAnnotation).decoration + "\n\n");
						textOut.write("Underlined=" + ((TextBox) currentAnnotation).underline + "\n\n");
						textOut.write("StrikeOut=" + ((TextBox) currentAnnotation).strikethrough + "\n\n");
						textOut.write("CharSet=0" + "\n\n");
						textOut.write("OutPrecision=0" + "\n\n");
						textOut.write("ClipPrecision=0" + "\n\n");
						textOut.write("Quality=1" + "\n\n");

						if (fName.equalsIgnoreCase("TimesRoman")
								|| fName.equalsIgnoreCase("Serif"))
							textOut.write("PitchAndFamily=18" + "\n\n");
						else if (fName.equalsIgnoreCase("Dialog")
								|| fName.equalsIgnoreCase("SansSerif")
								|| fName.equalsIgnoreCase("Helvetica"))
							textOut.write("PitchAndFamily=34" + "\n\n");
						else if (fName.equalsIgnoreCase("DialogInput")
								&& oldJavaVersion)
							textOut.write("PitchAndFamily=34" + "\n\n");
						else
							textOut.write("PitchAndFamily=49" + "\n\n");

						if (rawFontNames)
							textOut.write("FontName=" + ((TextBox) currentAnnotation).fontName
									+ "\n\n");
						else if (fName.equalsIgnoreCase("TimesRoman"))
							textOut.write("FontName=Times New Roman" + "\n\n");
						else if (fName.equalsIgnoreCase("Dialog"))
							textOut.write("FontName=Arial" + "\n\n");
						else if (fName.equalsIgnoreCase("SansSerif"))
							textOut.write("FontName=Arial" + "\n\n");
						else if (fName.equalsIgnoreCase("Serif"))
							textOut.write("FontName=Times New Roman" + "\n\n");
						else if (fName.equalsIgnoreCase("Monospaced"))
							textOut.write("FontName=Courier" + "\n\n");
						else if (fName.equalsIgnoreCase("Helvetica"))
							textOut.write("FontName=Arial" + "\n");
						else if (fName.equalsIgnoreCase("Courier"))
							textOut.write("FontName=Courier" + "\n\n");
						else if (fName.equalsIgnoreCase("DialogInput")) {
							if (oldJavaVersion)
								textOut.write("FontName=Arial" + "\n");
							else
								textOut.write("FontName=Courier" + "\n");
						} else
							textOut.write("FontName=Times New Roman" + "\n\n");

						textOut.write("FontColor="
								+ (((((TextBox) currentAnnotation).colorValue & 0xFF0000) >> 16)
								| ((TextBox) currentAnnotation).colorValue & 0xFF00
								| ((((TextBox) currentAnnotation).colorValue & 0xFF) << 16)) + "\n\n");
					}
				}
			}
		}
	}

	/**
	 * Returns the chars before the first char 300 mark, or the whole string when there is no mark;
	 * ab, mark, cd gives ab.
	 */
	private final String splitLine(String line) {
		String result = "";
		char next;
		int loc = 0;
		while (loc < line.length()) {
			next = line.charAt(loc);
			if (next == (char) 300) { // separator between lines
				return result;
			}
			result += line.charAt(loc);
			loc++;
		}
		return result;
	}

	/**
	 * Every shape section starts with these keys. Color is written with red and blue swapped back
	 * and the alpha dropped, so opaque red 0xFFFF0000 writes 255. AnnotationGroupID and Rights
	 * come from the group rather than the shape, so a shape saves under whatever group now holds
	 * it.
	 */
	private final void writeCommonFields(AnnotationGroup group, DataOutputStream dataOut, Annotation annotation)
			throws Exception {
		dataOut.writeBytes("X1=" + annotation.x1 + "\n");
		dataOut.writeBytes("Y1=" + annotation.y1 + "\n");
		dataOut.writeBytes("X2=" + annotation.x2 + "\n");
		dataOut.writeBytes("Y2=" + annotation.y2 + "\n");
		dataOut.writeBytes("Color="
				+ (((annotation.color & 0xFF0000) >> 16) | (annotation.color & 0xFF00) | ((annotation.color & 0xFF) << 16)) + "\n");

		dataOut.writeBytes("TimeOrder=" + annotation.label + "\n");
		dataOut.writeBytes("MouseSensitivity=" + annotation.index + "\n");
		dataOut.writeBytes("AnnotationGroupID=" + group.label + "\n");
		dataOut.writeBytes("UserID=" + annotation.text + "\n");
		dataOut.writeBytes("Rights=" + group.type + "\n");
	}

	/**
	 * Same keys as writeCommonFields, each followed by a blank line.
	 */
	private final void writeCommonFieldsText(AnnotationGroup group, BufferedWriter textOut, Annotation annotation)
			throws Exception {
		textOut.write("X1=" + annotation.x1 + "\n\n");
		textOut.write("Y1=" + annotation.y1 + "\n\n");
		textOut.write("X2=" + annotation.x2 + "\n\n");
		textOut.write("Y2=" + annotation.y2 + "\n\n");
		textOut.write("Color="
				+ (((annotation.color & 0xFF0000) >> 16) | (annotation.color & 0xFF00) | ((annotation.color & 0xFF) << 16)) + "\n\n");
		textOut.write("TimeOrder=" + annotation.label + "\n\n");
		textOut.write("MouseSensitivity=" + annotation.index + "\n\n");
		textOut.write("AnnotationGroupID=" + group.label + "\n\n");
		textOut.write("UserID=" + annotation.text + "\n\n");
		textOut.write("Rights=" + group.type + "\n\n");
	}

	/**
	 * Returns the topmost hit by testing the newest shapes first: the list is sorted descending
	 * for the search and ascending again before every return. Only shapes whose prefix is VM are
	 * tested, plus notes with a background image when skipNotes is set, and hidden shapes never
	 * match. x and y are view pixels, while shape coordinates are scaled by xScale and yScale.
	 */
	public final Annotation findAnnotationAt(int x, int y, double xScale, double yScale,
			Annotation previousAnnotation, float zoomFactor) {
		float detectZone = (float) 3 * zoomFactor;
		if (allAnnotations.isEmpty()) {
			return null;
		}
		sortAnnotationsByDate(false);
		Enumeration enumeration = allAnnotations.elements();
		while (enumeration.hasMoreElements()) {
			// -1, -1 asks for the newest shape in the selected group, its last element, instead of
			// a hit; this needs a selected group that holds at least one shape.
			if (x == -1 && y == -1) {
				sortAnnotationsByDate(true);
				return (Annotation)
				selectedGroup.annotations.lastElement();
			}

			currentAnnotation = (Annotation) enumeration.nextElement();

			if (currentAnnotation.prefix.equals("VM")
					|| (currentAnnotation instanceof WrappedText
					&& ((WrappedText) currentAnnotation).backgroundImage != null && skipNotes)) {
				Rectangle ar = Annotation.rectangleBetween(currentAnnotation.x1,
						currentAnnotation.y1, currentAnnotation.x2,
						currentAnnotation.y2);

				if (currentAnnotation instanceof ArrowLine && !currentAnnotation.selected) {
					// The tolerance is half the line width at this zoom, at least 2; a width of 6
					// at zoom 1 gives 3.
					float arrowTolerance = ((float) ((ArrowLine) currentAnnotation).lineWidth * zoomFactor) / 2f;
					if (arrowTolerance < 2.0f)
						arrowTolerance = 2.0f;
					double scaledX1 = currentAnnotation.x1 * xScale;
					double scaledX2 = currentAnnotation.x2 * xScale;
					double scaledY1 = currentAnnotation.y1 * yScale;
					double scaledY2 = currentAnnotation.y2 * yScale;

					// Near-vertical lines, whose end x values differ by 2 or less, hit when the x
					// distance is within tolerance and y lies between the ends with 3 px of slack,
					// whichever end is higher.
					if (Math.abs(currentAnnotation.x1 - currentAnnotation.x2) <= 2
							&& (Math.abs(x - scaledX1) <= arrowTolerance)
							&& ((y <= scaledY1 + 3. && y >= scaledY2 - 3.)
							|| (y >= scaledY1 - 3. && y <= scaledY2 + 3.))) {
						sortAnnotationsByDate(true);
						return currentAnnotation;
					}

					// Near-horizontal lines use the same test with the axes exchanged.
					if (Math.abs(currentAnnotation.y1 - currentAnnotation.y2) <= 2
							&& (Math.abs(y - scaledY1) <= arrowTolerance)
							&& ((x <= scaledX1 + 3. && x >= scaledX2 - 3.)
							|| (x >= scaledX1 - 3. && x <= scaledX2 + 3.))) {
						sortAnnotationsByDate(true);
						return currentAnnotation;
					}

					if (x >= (int) (ar.x * xScale) && x <= (int) ((ar.x + ar.width) * xScale)
							&& y >= (int) (ar.y * yScale) && y <= (int) ((ar.y + ar.height) * yScale)) {
						// distance from the point to the line, measured along each axis
						double slope1 = ((currentAnnotation.x1 * xScale) - (currentAnnotation.x2 * xScale))
								/ ((currentAnnotation.y1 * yScale) - (currentAnnotation.y2 * yScale));
						double slope2 = 1.0 / slope1;

						// slope1 is the x change per unit of y. actualX is where the line sits at
						// the mouse's y, giving realX1 once offset from the second end; realY1 is
						// the same at the mouse's x. A hit needs either gap to be within
						// tolerance.
						double actualX = slope1 * (y - currentAnnotation.y2 * yScale);
						double actualY = slope2 * (x - currentAnnotation.x2 * xScale);
						double realX1 = actualX + currentAnnotation.x2 * xScale;
						double realY1 = actualY + currentAnnotation.y2 * yScale;

						if (Math.abs(x - realX1) <= arrowTolerance
								|| Math.abs(y - realY1) <= arrowTolerance) {
							sortAnnotationsByDate(true);
							return currentAnnotation;
						}
					}
				} else {
					if (currentAnnotation instanceof Polyline)
						((Polyline) currentAnnotation).flip(false, false);

					// These swaps reorder the stored corners so that x1 <= x2 and y1 <= y2,
					// changing the shape itself; for example, corners (10, 50) and (40, 20) become
					// (10, 20) and (40, 50).
					if (currentAnnotation.x2 > currentAnnotation.x1
							&& currentAnnotation.y1 > currentAnnotation.y2
							&& !currentAnnotation.selected) {
						int temp;
						temp = currentAnnotation.y2;
						currentAnnotation.y2 = currentAnnotation.y1;
						currentAnnotation.y1 = temp;
					}

					if (currentAnnotation.x2 < currentAnnotation.x1
							&& currentAnnotation.y1 < currentAnnotation.y2
							&& !currentAnnotation.selected) {
						int temp;
						temp = currentAnnotation.x2;
						currentAnnotation.x2 = currentAnnotation.x1;
						currentAnnotation.x1 = temp;
					}

					if (currentAnnotation.x2 < currentAnnotation.x1
							&& currentAnnotation.y2 < currentAnnotation.y1
							&& !currentAnnotation.selected) {
						int temp;
						temp = currentAnnotation.y2;
						currentAnnotation.y2 = currentAnnotation.y1;
						currentAnnotation.y1 = temp;

						temp = currentAnnotation.x2;
						currentAnnotation.x2 = currentAnnotation.x1;
						currentAnnotation.x1 = temp;
					}

					// Box test with 2 px of slack on every side.
					if ((x >= (int) (currentAnnotation.x1 * xScale - 2))
							&& (x <= (int) (currentAnnotation.x2 * xScale + 2))
							&& (y >= (int) (currentAnnotation.y1 * yScale - 2))
							&& (y <= (int) (currentAnnotation.y2 * yScale + 2))
							&& !currentAnnotation.selected) {


						// The shape that the previous click returned is returned again at once.
						if (previousAnnotation != null
								&& previousAnnotation.equals(currentAnnotation)) {
							sortAnnotationsByDate(true);
							return currentAnnotation;
						}

						// A filled rectangle hits anywhere inside its box.
						if (currentAnnotation instanceof TextRegion && ((TextRegion) currentAnnotation).shadowed) {
							sortAnnotationsByDate(true);
							return currentAnnotation;
						}

						// An unfilled rectangle hits only within the tolerance band around one of
						// its four edges. A miss clears currentAnnotation, so the fallback below
						// does not return it.
						if (currentAnnotation instanceof TextRegion && !((TextRegion) currentAnnotation).shadowed) {
							float rectTolerance = ((float) ((TextRegion) currentAnnotation).lineWidth * zoomFactor) / 2f;
							if (rectTolerance < 2.0f)
								rectTolerance = 2.0f;

							if (x >= (int) (currentAnnotation.x1 * xScale - rectTolerance)
									&& x <= (int) (currentAnnotation.x2 * xScale + rectTolerance)
									&& y >= (int) (currentAnnotation.y1 * yScale - rectTolerance)
									&& y <= (int) (currentAnnotation.y1 * yScale + rectTolerance)
									|| (x >= (int) (currentAnnotation.x1 * xScale - rectTolerance)
									&& x <= (int) (currentAnnotation.x2 * xScale + rectTolerance)
									&& y >= (int) (currentAnnotation.y2 * yScale - rectTolerance)
									&& y <= (int) (currentAnnotation.y2 * yScale + rectTolerance))
									|| (y >= (int) (currentAnnotation.y1 * yScale - rectTolerance)
									&& y <= (int) (currentAnnotation.y2 * yScale + rectTolerance)
									&& x >= (int) (currentAnnotation.x1 * xScale - rectTolerance)
									&& x <= (int) (currentAnnotation.x1 * xScale + rectTolerance))
									|| (y >= (int) (currentAnnotation.y1 * yScale - rectTolerance)
									&& y <= (int) (currentAnnotation.y2 * yScale + rectTolerance)
									&& x >= (int) (currentAnnotation.x2 * xScale - rectTolerance)
									&& x <= (int) (currentAnnotation.x2 * xScale + rectTolerance))) {
								sortAnnotationsByDate(true);
								return currentAnnotation;
							} else
								currentAnnotation = null;
						}

						if (currentAnnotation instanceof OvalAnnotation) {
							// (h, k) is the centre and a and b are the half-axes, in view pixels;
							// eValue is 0 at the centre and 1 on the outline. An unfilled ellipse
							// needs 0.9 to 1.1, a filled one anything below 1.1. For example, a
							// point on the x axis halfway from the centre to the rim gives 0.25,
							// which hits only when the ellipse is filled.
							double a = (currentAnnotation.x2 - currentAnnotation.x1) * xScale / 2.;
							double b = (currentAnnotation.y2 - currentAnnotation.y1) * yScale / 2.;
							double h = currentAnnotation.x1 * xScale + a;
							double k = currentAnnotation.y1 * yScale + b;
							double xp = x - h;
							double yp = y - k;
							double eValue = ((xp * xp) / (a * a)) + ((yp * yp) / (b * b));
							if (!((OvalAnnotation) currentAnnotation).filled) {
								if (eValue > 0.9 && eValue < 1.1) {
									sortAnnotationsByDate(true);
									return currentAnnotation;
								} else
									currentAnnotation = null;
							} else {
								if (eValue < 1.1) {
									sortAnnotationsByDate(true);
									return currentAnnotation;
								} else
									currentAnnotation = null;
							}
						}

						// Any other type hits on its box alone.
						if (currentAnnotation != null) {
							sortAnnotationsByDate(true);
							return currentAnnotation;
						}
					}
				}
			}
		}
		sortAnnotationsByDate(true);
		return null;
	}

	public final Vector getAllAnnotations() {
		return allAnnotations;
	}

	/**
	 * Copies the group list and each group, plus the parse scratch state. allAnnotations is a
	 * shallow Vector copy, so it holds this manager's shape objects, and any field not reassigned
	 * here stays shared with the original, as super.clone leaves it. currentGroup and
	 * selectedGroup must be non-null.
	 */
	public final Object clone() {
		AnnotationManager annObject = null;
		try {
			annObject = (AnnotationManager) super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("NG_Annotation object could not be cloned");
		}
		annObject.loadFailed = this.loadFailed;
		annObject.groups = (Vector) (this.groups).clone();
		for (int i = 0; i < this.groups.size(); i++) {
			annObject.groups.setElementAt(
					((AnnotationGroup) annObject.groups.elementAt(i)).clone(), i);
		}

		annObject.currentKey = this.currentKey;
		annObject.currentValue = this.currentValue;
		annObject.currentSection = this.currentSection;

		if (this.currentAnnotation != null)
			annObject.currentAnnotation = (Annotation) this.currentAnnotation.clone();
		else
			annObject.currentAnnotation = null;

		annObject.currentGroup = (AnnotationGroup) this.currentGroup.clone();
		annObject.selectedGroup = (AnnotationGroup) this.selectedGroup.clone();
		annObject.documentId = this.documentId;
		annObject.allAnnotations = (Vector) this.allAnnotations.clone();
		annObject.userRights = this.userRights;
		return annObject;
	}

	/**
	 * Collects visible shapes with prefix VM whose two stored corners both lie inside the region,
	 * in page units. Rectangle.contains excludes the right and bottom edges.
	 */
	public final Vector getAnnotationsIn(Rectangle selectionRegion) {
		Vector included = new Vector();
		Enumeration enumeration = allAnnotations.elements();
		while (enumeration.hasMoreElements()) {
			currentAnnotation = (Annotation) enumeration.nextElement();
			if (!currentAnnotation.selected
					&& selectionRegion.contains(((Annotation) currentAnnotation).x1,
					((Annotation) currentAnnotation).y1)
					&& selectionRegion.contains(((Annotation) currentAnnotation).x2,
					((Annotation) currentAnnotation).y2)
					&& currentAnnotation.prefix.compareTo("VM") == 0) {
				included.addElement(currentAnnotation);
			}
		}
		return included;
	}

	/**
	 * Pairs tokens from the two comma lists until either list runs out, growing the array as
	 * needed; 10,20, and 5,6, give (10,5) and (20,6) and a pointCount of 2. StringTokenizer skips
	 * empty tokens, so the trailing comma adds nothing. A token that is not a number throws, which
	 * stops parseAnnotations at that point.
	 */
	private final Point[] parsePoints(String xPos, String yPos, Point pts[]) {
		StringTokenizer xPoints = new StringTokenizer(xPos, ",", false);
		StringTokenizer yPoints = new StringTokenizer(yPos, ",", false);
		int count = 0;
		while (xPoints.hasMoreTokens() && yPoints.hasMoreTokens()) {
			if (pts == null || count >= pts.length) {
				pts = growPoints(pts, count);
			}
			pts[count] = new Point(Integer.parseInt(xPoints.nextToken()), Integer.parseInt(yPoints.nextToken()));
			count++;
		}
		pointCount = count;
		return pts;
	}

	/**
	 * Doubles the capacity, to at least 16: null gives 16 and a full array of 16 gives 32. The
	 * first count points are kept.
	 */
	private final Point[] growPoints(Point pts[], int count) {
		Point grown[] = new Point[Math.max(count * 2, 16)];
		if (pts != null) {
			System.arraycopy(pts, 0, grown, 0, count);
		}
		return grown;
	}

	/**
	 * Decodes one stamp from the shared stamp buffer, choosing a decoder from the detector's
	 * format code; the GridCell gives the values each decoder is built with. Afterwards it waits
	 * on a MediaTracker so the image is complete, then records its size in imageWidth and
	 * imageHeight.
	 */
	public final Image loadStampImage(ResourceLoader holder, GridCell gc)
			throws FileNotFoundException, IOException, DecodeException {

		ImageDecoder decoder = null;
		GrowableInputStream inStream = holder.getBuffer();
		inStream.seek(0);
		ImageDecoder objDecoder = null;
		// format code as reported by the detector
		int type = ImageCodec.detectFormat(inStream);
		inStream.seek(0);
		switch (type) {
			case 1: {
				ImageDecoder2 target = new ImageDecoder2(gc.getRow(), gc.getColumn(),
						gc.getSpan());
				decoder = new TiffDecoder(target, inStream);
				objDecoder = decoder;
				break;
			}
			case 2: {
				DecoderInput wrapper = new DecoderInput(gc.getColumn());
				objDecoder = decoder = new BmpReader(wrapper, inStream);
				break;
			}
			case 3: {
				int first = inStream.read();
				int second = inStream.read();
				if (first == 0xFF && second == 0xD8) { // SOI
					boolean foundMarker = false;
					int currentPos = 0;
					while (!foundMarker) {
						// Skips ahead to the next 0xFF, then reads the marker byte; the end of the
						// stream or an EOI byte ends the scan.
						while (currentPos != 0xFF && currentPos != 0xD9) {
							currentPos = inStream.read();
							if (currentPos == -1 || currentPos == 0xD9) {
								foundMarker = true;
								break;
							}
						}
						currentPos = inStream.read();
						if (currentPos == -1 || currentPos == 0xD9) {
							break;
						}
						if (currentPos == 0xE0) { // APP0 Marker
							// Skips the two length bytes and then the seven identifier and version
							// bytes, reaching the units byte.
							inStream.read();
							inStream.read();
							inStream.skip(7L);
							int units = inStream.read();
							short xDensity = (short) (inStream.read() << 8 | inStream.read());
							short yDensity = (short) (inStream.read() << 8 | inStream.read());
							switch (units) {
								// Units 1 keeps the densities as they are.
								case 1:
									imageWidth = xDensity;
									imageHeight = yDensity;
									foundMarker = true;
									break;
								// Example: a density of 100 gives 100 * 254 / 100 = 254. For
								// JPEG, imageWidth and imageHeight end up holding these densities,
								// or their previous values, not pixel sizes.
								case 2:
									imageWidth = (int) (xDensity * 254 / 100.0);
									imageHeight = (int) (yDensity * 254 / 100.0);
									foundMarker = true;
									break;
								default:
									foundMarker = true;
									break;
							}
						}
					}
				}
				break;
			}
			// Code 5 goes straight to Toolkit, with no wait and no change to the stored size.
			case 5:
				return Toolkit.getDefaultToolkit().createImage(inStream.toByteArray());
			default:
				break;
		}
		Image img2;
		if (type == 3)
			img2 = Toolkit.getDefaultToolkit().createImage(inStream.toByteArray());
		else
			img2 = Toolkit.getDefaultToolkit().createImage(objDecoder);

		// A Canvas made just for this serves as the tracker's component. waitForID blocks until
		// the image has loaded or failed, and an interrupt only ends the wait early.
		Canvas imageCanvas = new Canvas();
		MediaTracker stampTracker = new MediaTracker(imageCanvas);
		stampTracker.addImage(img2, 1);
		try {
			stampTracker.waitForID(1);
		} catch (InterruptedException e) {
		}

		// Decoded formats take their pixel size from the decoder's header.
		if (type != 3) {
			imageWidth = (int) decoder.getHeader().width;
			imageHeight = (int) decoder.getHeader().height;
		}
		return img2;
	}

	/**
	 * Lets the stamp fetch thread, which has read its stream by now, end if it is still running and
	 * drops the reference. loadAnnotations calls this after parsing.
	 */
	public final void stopImageThread() {
		if (imageStampThread != null) {
			try {
				imageStampThread.join();
			} catch (InterruptedException e) {
			}
			imageStampThread = null;
		}
	}

	/**
	 * Adds a new group on every call; getGroupNames hides it by its name.
	 */
	public final void createZonesGroup() {
		zonesGroup = new AnnotationGroup();
		zonesGroup.label = "ZONESONLYGROUP";
		zonesGroup.type = "VM";
		zonesGroup.version = "0";
		groups.addElement(zonesGroup);
	}

	/**
	 * Needs createZonesGroup to have run first; the counters are not changed.
	 */
	public final void addToZonesGroup(Annotation addAnnotation) {
		zonesGroup.annotations.addElement(addAnnotation);
	}

	/**
	 * Hits the label area of shapes whose id is over 10 chars, the ones drawn truncated. The box
	 * starts at the scaled text origin but takes its size from the unscaled textEndX and
	 * textBottom, with 2 px of slack. It searches in ascending date order and returns the first
	 * hit.
	 */
	public final Annotation findTextAnnotationAt(int x, int y, double xScale, double yScale) {
		Enumeration enumeration = allAnnotations.elements();
		while (enumeration.hasMoreElements()) {
			currentAnnotation = (Annotation) enumeration.nextElement();
			if (currentAnnotation.text != null && currentAnnotation.text.length() > 10) {
				int textX = (int) (((Annotation) currentAnnotation).textX * xScale + 0.5);
				int textY = (int) (((Annotation) currentAnnotation).textY * yScale + 0.5);
				Rectangle ar = new Rectangle(textX, textY, currentAnnotation.textEndX - currentAnnotation.textX,
						currentAnnotation.textBottom - currentAnnotation.textY);
				if (x >= ar.x - 2 && x <= ar.x + ar.width + 2 && y >= ar.y - 2 && y <= (ar.y + ar.height) + 2) {
					return currentAnnotation;
				}
			}
		}
		return null;
	}

	/**
	 * Captions in list order, or null when there are no bitmap stamps.
	 */
	public final String[] getBitmapStampNames() {
		String names[];
		int count = 0;

		if (bitmapStamps.size() > 0) {
			count = 0;
			names = new String[bitmapStamps.size()];
			for (int i = 0; i < bitmapStamps.size(); i++) {
				names[count++] = ((ImageStamp) bitmapStamps.elementAt(i)).caption;
			}
			return names;
		}
		return null;
	}

	/**
	 * Finds a stamp by caption, ignoring case, and loads its image; returns null when the name is
	 * unknown or the load fails.
	 */
	public final Image loadBitmapStamp(String stampName) {
		Image stamp = null;

		if (stampName == null) {
			return null;
		}

		// In pending mode the name is used as the stamp's location, and the flag is cleared
		// whether or not the load works.
		if (pendingStampLoad) {
			ImageStamp currentStamp = new ImageStamp(true, this);
			currentStamp.url = stampName;
			if (currentStamp.loadStampImage())
				stamp = currentStamp.stampImage;
			pendingStampLoad = false;
			return stamp;
		}

		for (int i = 0; i < bitmapStamps.size(); i++) {
			ImageStamp currentStamp = (ImageStamp) bitmapStamps.elementAt(i);
			if (currentStamp.caption.equalsIgnoreCase(stampName)) {
				if (currentStamp.loadStampImage())
					stamp = currentStamp.stampImage;
				break;
			}
		}
		return stamp;
	}

	/**
	 * Returns a 1-based position, so 0 means the name is null or not found.
	 */
	public final int getBitmapStampIndex(String stampName) {
		if (stampName == null) {
			return 0;
		}

		for (int i = 0; i < bitmapStamps.size(); i++) {
			ImageStamp currentStamp = (ImageStamp) bitmapStamps.elementAt(i);
			if (currentStamp.caption.equalsIgnoreCase(stampName)) {
				return i + 1;
			}
		}
		return 0;
	}

	public final String[] getTextStampNames() {
		String names[];
		int count = 0;

		if (textStamps.size() > 0) {
			count = 0;
			names = new String[textStamps.size()];
			for (int i = 0; i < textStamps.size(); i++) {
				names[count++] = ((ImageStamp) textStamps.elementAt(i)).caption;
			}
			return names;
		}
		return null;
	}

	/**
	 * Returns the text of the first text stamp whose caption matches, ignoring case, or null.
	 */
	public final String getTextStampContent(String stampName) {
		String stamp = null;

		if (stampName == null) {
			return null;
		}

		for (int i = 0; i < textStamps.size(); i++) {
			ImageStamp currentStamp = (ImageStamp) textStamps.elementAt(i);
			if (currentStamp.caption.equalsIgnoreCase(stampName)) {
				stamp = currentStamp.text;
				break;
			}
		}
		return stamp;
	}

	public final int getImageWidth() {
		return imageWidth;
	}

	public final int getImageHeight() {
		return imageHeight;
	}

	/**
	 * TextBox uses other fields than WrappedText: Italic goes to decoration, the line count to
	 * spacing, the lines to text3, and TextWidth to maxWidth with enabled set. HyperlinkName fills
	 * both content and caption; only caption is written back.
	 */
	private final void applyHyperlinkField(TextBox link, String key, String value) {
		if (key.equals("X1")) {
			link.x1 = Integer.parseInt(value);

		}
		if (key.equals("Y1"))
			link.y1 = Integer.parseInt(value);
		if (key.equals("X2"))
			link.x2 = Integer.parseInt(value);
		if (key.equals("Y2"))
			link.y2 = Integer.parseInt(value);
		if (key.equals("Color")) {
			link.color = toArgb(Integer.parseInt(value));

		}
		if (key.equals("FontName")) {
			link.fontName = value;

		}
		if (key.equals("FontColor")) {
			link.colorValue = toArgb(Integer.parseInt(value));
		}
		// Same height conversion as for text: -12 becomes 12.
		if (key.equals("Height")) {
			long actualValue = Long.parseLong(value);
			actualValue = ~actualValue;
			actualValue = actualValue & 0xFFFFFFFL;
			actualValue = actualValue + 1;
			link.baseFontSize = actualValue;
		}
		if (key.equals("Weight")) {
			link.fontWeight = Integer.parseInt(value);
		}
		if (key.equals("Italic"))
			link.decoration = Integer.parseInt(value);
		if (key.equals("Underlined")) {
			link.underline = Integer.parseInt(value);
		}
		if (key.equals("StrikeOut"))
			link.strikethrough = Integer.parseInt(value);
		if (key.equals("LinesOfText")) {
			link.spacing = Integer.parseInt(value);
		} else if (key.startsWith("Line")) {
			link.text3 += value + (char) 300;
		}
		if (key.equals("HyperlinkName")) {
			link.content = value;
			link.caption = value;
		}
		if (key.equals("HyperlinkURL"))
			link.tooltip = value;
		if (key.equals("TimeOrder")) {
			link.label = value;
			link.timestamp = parseDate(value);
		}
		if (key.equals("MouseSensitivity"))
			link.index = Integer.parseInt(value);
		if (key.equals("AnnotationGroupID"))
			link.comment = value;
		if (key.equals("UserID"))
			link.text = value;
		if (key.equals("Rights"))
			link.prefix = userRights;
		if (key.equals("TextWidth")) {
			link.maxWidth = Integer.parseInt(value);
			link.enabled = true;
		}
	}

	/**
	 * Returns the newest visible dirty rectangle, searching back from the end of the date order.
	 * If there is none, it returns the first element of the list, or null when the list is empty.
	 */
	public final Annotation getLastRectangleAnnotation() {
		Annotation last = null;
		for (int i = allAnnotations.size() - 1; i >= 0; i--) {
			last = (Annotation) allAnnotations.elementAt(i);
			if (!last.selected
					&& last instanceof TextRegion
					&& last.dirty == true)
				return last;
		}
		return last;
	}

}
