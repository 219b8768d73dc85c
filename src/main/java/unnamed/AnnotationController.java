package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import com.garlevel.applet.AnnotationBase.EditableAnnotationApplet;

/**
 * Editing state of the annotation applet. The applet hands it the page's AnnotationManager, the
 * tools and edit commands chosen from the menu, the toolbars and the page's script, and the mouse
 * events of the view; it keeps the current tool, the annotation being drawn, the selection, the
 * undo and redo history, the default fonts and the stamp and zone requests, and makes every change
 * through the manager.
 */
public class AnnotationController implements ActionListener, TextStyle {

	/** Tool codes of the style events: see EditableAnnotationApplet.menuItemPressed. */
	static final int TEXT_TOOL = 10, HIGHLIGHT_TOOL = 11, WIPEOUT_TOOL = 12, TEXT_STAMP_TOOL = 14, IMAGE_STAMP_TOOL = 15;

	/** Edit commands, sent as style events of group 0. */
	static final int CUT = 14, COPY = 15, PASTE = 16, DELETE = 17;

	/** Mouse states of a ViewerEvent, as ResizableSelectionView fires them. */
	static final int PRESS = 1, RELEASE = 2, CLICK = 3, DRAG = 4, MOVE = 5;

	/** Tool codes of the notes, the hyperlink and the signature. */
	static final int STICKY_NOTE_TOOL = 13, NOTE_TOOL = 16, FREEHAND_TOOL = 17, HYPERLINK_TOOL = 18, SIGNATURE_TOOL = 19;

	// Default fonts of annotations, text annotations and notes; the applet sets them from the
	// default font settings.
	public Font annotationFont = new Font("TimesRoman", Font.PLAIN, 14);

	public Font textAnnotationFont = annotationFont;

	public Font noteFont = annotationFont;

	/** Group created when annotations are added while no group is selected; also the user id. */
	public String newGroupName = "Default";

	public boolean hyperlinkEnabled;

	public String stampURL;

	public String passwordStampURL;

	/** The annotation being drawn with the mouse, and whether a drawing gesture is going on. */
	public Annotation pendingAnnotation;

	public boolean drawing;

	/** The extraction zone set by addZone, until finishDrawing adds it or cancelDrawing drops it. */
	public Annotation pendingZone;

	/** The text annotation whose text is typed in the free-text area, and whether it changed. */
	public Annotation currentFreehand;

	public boolean freehandDirty;

	public Annotation selectedAnnotation;

	/** Whether the popup menu is open, and the annotation it was opened for. */
	public boolean menuShown;

	public Annotation owner;

	public boolean pageChanging;

	// Stamp requests from the applet's script methods: position, permissions and text style.
	public boolean stampPending;

	public boolean stamping;

	public boolean dynamicStamp;

	public boolean dynamicMode;

	public boolean stampLoading;

	public boolean stampFileFound = true;

	public boolean stampFailed;

	public boolean awaitingStamp;

	public boolean textTooBig;

	public boolean stampTooLarge;

	public int stampIndex;

	public int stampX;

	public int stampY;

	public int stampPixelX;

	public int stampPixelY;

	public String stampName;

	public String dynamicText;

	public String text;

	public String fontName;

	public boolean visible;

	public boolean bold;

	public boolean italic;

	public boolean underline;

	public boolean frame;

	public int boxed;

	public int angle;

	public int style;

	public int size;

	public Dimension viewSize;

	public double horizontalScale;

	public double verticalScale;

	private AnnotationManager annotations;

	private EditableAnnotationApplet applet;

	private AnnotationToolBar toolBar;

	private String codeBase;

	private PopupMenu propertiesMenu;

	private TextArea freeTextArea;

	private Panel notesPanel;

	/** Tool chosen last; 0 selects annotations instead of drawing. */
	private int tool;

	private ViewerEvent currentEvent;

	private float zoomScale = 1;

	private int imageWidth;

	private int imageHeight;

	private boolean annotationsVisible = true;

	private boolean showUsernames;

	private boolean skipNotes;

	private boolean groupRequired = true;

	private boolean modified;

	/** The stamps chosen for the stamp tools: a text stamp of the catalogue, an image stamp's title. */
	private WrappedText chosenTextStamp;

	private String chosenImageStamp;

	/** The page's annotations once the zone group is made in them. */
	private AnnotationManager zonesOwner;

	/** Screen rectangle of the zone set by addZone, and its multi-page flag. */
	private Rectangle zoneBounds;

	private boolean zoneMultiPage;

	/**
	 * History entries are {Vector removed, Vector added}: one step of the user, which hid the first
	 * annotations and showed the second. A move, a resize or new properties replace annotations by
	 * changed copies.
	 */
	private Vector undoList = new Vector();

	private Vector redoList = new Vector();

	/**
	 * A press on the selection: the press point in image pixels, the handle pressed (1 to 8
	 * clockwise from the top left, as RegionMover numbers them; 0 moves), the annotations pressed
	 * and, from the first drag, their moved copies with the corners they started from.
	 */
	private int pressX;

	private int pressY;

	private int handle;

	private Vector pressed;

	private Vector moved;

	private int[][] corners;

	/** Whether a drag in no tool outlines the annotations to select. */
	private boolean outlining;

	private RegionMover mover = new RegionMover() {
		public void draw(Graphics g, double xScale, double yScale, int width, int height, float zoom) {
		}

		public void layoutText(double xScale, double yScale, int width, int height, float zoom) {
		}
	};

	/** The annotation that the properties dialog changes: a copy of the owner, made at its first change. */
	private Annotation edited;

	/**
	 * Defaults of each tool, which new annotations take and "set as default" changes: colour, pen
	 * thickness, underline and strike-out (bits 1 and 2) and font; and the sticky note's colour
	 * and border. Zero stands for the first default.
	 */
	private int[] colors = new int[20];

	private int[] widths = new int[20];

	private int[] decorations = new int[20];

	private Font[] fonts = new Font[20];

	private Color noteColor = Color.yellow;

	private int noteBorder = 1;

	public AnnotationController(AnnotationManager annotations, EditableAnnotationApplet applet,
			AnnotationToolBar toolBar) {
		this.annotations = annotations;
		this.applet = applet;
		this.toolBar = toolBar;
	}

	public final void setApplet(EditableAnnotationApplet applet) {
		this.applet = applet;
	}

	/** The code base is where text annotations look for their font width tables. */
	public final void setCodeBase(String codeBase) {
		this.codeBase = codeBase;
	}

	public final void setFreeTextArea(TextArea area) {
		freeTextArea = area;
	}

	public final void setNotesPanel(Panel panel) {
		notesPanel = panel;
	}

	/**
	 * Fills the view's popup menu: Cut, Copy, Paste, Delete, a separator, Properties (the image's,
	 * handled by the applet while no annotation owns the menu) and Annotation Properties.
	 */
	public final void setPropertiesMenu(PopupMenu menu) {
		propertiesMenu = menu;
		String[] labels = { "Cut", "Copy", "Paste", "Delete" };
		for (int i = 0; i < labels.length; i++) {
			MenuItem item = new MenuItem(labels[i]);
			item.addActionListener(this);
			menu.add(item);
		}
		menu.addSeparator();
		menu.add(new MenuItem(applet.getMessage("DIALOG_Properties", "Properties")));
		menu.add(new MenuItem(applet.getMessage("DIALOG_AnnotationProperties", "Annotation Properties")));
		menu.getItem(6).addActionListener(this);
	}

	/**
	 * The popup's edit items take the same path as the Edit menu; Annotation Properties opens the
	 * properties dialog of the annotation the popup was opened on, or of the current tool.
	 */
	public final void actionPerformed(ActionEvent event) {
		menuShown = false;
		if (event.getSource() == propertiesMenu.getItem(6))
			showProperties();
		else
			applet.menuItemPressed(new MessageEvent(((MenuItem) event.getSource()).getLabel(), false, true));
	}

	/**
	 * Attaches the next page's annotations: what was being drawn or selected is dropped, and the
	 * display settings carry over.
	 */
	public final void setAnnotations(AnnotationManager annotations) {
		this.annotations = annotations;
		pendingAnnotation = null;
		pendingZone = null;
		drawing = false;
		pressed = null;
		currentFreehand = null;
		if (freeTextArea != null)
			freeTextArea.setVisible(false);
		select(null);
		modified = false;
		setAnnotationsVisible(annotationsVisible);
		setShowUsernames(showUsernames);
	}

	public final void setAnnotationsVisible(boolean flag) {
		annotationsVisible = flag;
		annotations.drawAnnotations = flag;
	}

	/** With user names on, each annotation is labelled with its user id and time. */
	public final void setShowUsernames(boolean flag) {
		showUsernames = flag;
		annotations.drawLabels = flag;
	}

	public final boolean isSkipNotes() {
		return skipNotes;
	}

	/** With skipNotes, attached notes can be picked with the mouse whatever their rights. */
	public final void setSkipNotes(boolean flag) {
		skipNotes = flag;
		annotations.skipNotes = flag;
	}

	public final boolean isGroupRequired() {
		return groupRequired;
	}

	/** Without a required group, drawing while no group is selected creates newGroupName. */
	public final void setGroupRequired(boolean flag) {
		groupRequired = flag;
	}

	/** Whether the annotations changed since the page was loaded or last saved. */
	public final boolean isModified() {
		return modified;
	}

	public final void setZoomScale(float scale) {
		zoomScale = scale;
	}

	public final void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	// ------------------------------------------------------------------------------------------
	// groups

	/** The new group gets rights "VM" and becomes the selected group. */
	public final void createGroup(String name) {
		annotations.addGroup(name);
	}

	public final void selectGroup(String name) {
		cancelPending();
		select(null);
		annotations.selectGroup(name);
	}

	/** Deletes the group with its annotations. */
	public final void removeGroup(String name) {
		cancelPending();
		select(null);
		annotations.removeGroup(name);
		annotations.refreshAnnotationList();
		modified = true;
	}

	/**
	 * Posts the page's annotations to url and returns the server's reply line, if any. The shared
	 * BaseDialog.confirmed flag tells the applet that the annotations went out.
	 */
	public final String saveTo(URL url) {
		commitText();
		String reply = annotations.uploadToUrl(url);
		modified = false;
		BaseDialog.confirmed = true;
		return reply;
	}

	// ------------------------------------------------------------------------------------------
	// tools and edit commands

	/**
	 * Takes a tool (group 1 to 19) or an edit command (group 0: cut, copy, paste, delete) from the
	 * menu, the toolbar or the page's script.
	 */
	public final void addEvent(StyleEvent event) {
		cancelPending();
		if (event.group != 0) {
			tool = event.group;
			select(null);
			annotations.currentCursor = annotations.cursorCrosshair;
			if (tool == TEXT_STAMP_TOOL || tool == IMAGE_STAMP_TOOL)
				chooseStamp();
			return;
		}
		Vector selection = getSelection();
		switch (event.command) {
		case CUT:
		case COPY:
			Vector copies = new Vector();
			for (int i = 0; i < selection.size(); i++)
				copies.addElement(copy((Annotation) selection.elementAt(i)));
			annotations.clipboard = copies;
			if (event.command == COPY)
				break;
		case DELETE:
			for (int i = 0; i < selection.size(); i++)
				annotations.hideAnnotation((Annotation) selection.elementAt(i));
			annotations.refreshAnnotationList();
			record(selection, new Vector());
			select(null);
			break;
		case PASTE:
			if (annotations.clipboard == null)
				break;
			Vector pasted = new Vector();
			for (int i = 0; i < annotations.clipboard.size(); i++) {
				Annotation copy = copy((Annotation) annotations.clipboard.elementAt(i));
				stampTime(copy);
				if (place(copy))
					pasted.addElement(copy);
			}
			if (!pasted.isEmpty())
				record(new Vector(), pasted);
			select(pasted);
			break;
		}
	}

	/** Selects every editable annotation of the page, of the given size in image pixels. */
	public final void selectAll(int width, int height) {
		cancelPending();
		select(annotations.getAnnotationsIn(new Rectangle(0, 0, width, height)));
	}

	/** Keeps the view event that the next finishDrawing or handleEvent works with. */
	public final void setEvent(ViewerEvent event) {
		currentEvent = event;
	}

	/**
	 * An event of the view. In annotation mode a press on the selection, or on a handle of the one
	 * selected annotation, moves or resizes it by the drag; elsewhere it starts the current tool's
	 * annotation, which the drag stretches and the release adds, or with no tool it picks the
	 * annotation under the mouse, or outlines the annotations to select by the drag. A click with a
	 * tool picks the annotation under the mouse too. The right button opens the popup menu. In view
	 * mode a click follows a hyperlink or shows an attached note. Leaving the free-text area ends
	 * its text.
	 */
	public final void handleEvent(ViewerEvent event) {
		setEvent(event);
		if (event.getMouseEvent() != null && event.getMouseEvent().getID() == 1) {
			// selectZone's event: a point of the page in view pixels, with no scrolling
			select(zoneAt(toImage(event.getMouseEvent().getX(), event.getScaleX()),
					toImage(event.getMouseEvent().getY(), event.getScaleY())));
			return;
		}
		MouseEvent mouse = event.getMouseEvent();
		if (mouse == null) {
			if (event.focusState == 2 && currentFreehand != null)
				commitText();
			return;
		}
		int x = toImage(mouse.getX() + scrollX(), event.getScaleX());
		int y = toImage(mouse.getY() + scrollY(), event.getScaleY());
		boolean right = mouse.isPopupTrigger() || (mouse.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
		switch (event.getMouseState()) {
		case PRESS:
			if ((tool == TEXT_STAMP_TOOL || tool == IMAGE_STAMP_TOOL) && !mouse.isMetaDown()) {
				placeChosenStamp(x, y);
				break;
			}
			menuShown = false;
			owner = null;
			if (currentFreehand != null)
				commitText();
			if (right) {
				popup(mouse, event);
				break;
			}
			pressX = x;
			pressY = y;
			moved = null;
			handle = handleAt(mouse.getX() + scrollX(), mouse.getY() + scrollY(), event);
			Annotation hit = handle != 0 ? selectedAnnotation : find(mouse, event);
			Vector selection = getSelection();
			Annotation annotation = null;
			if (handle != 0 || selection.contains(hit)) {
				pressed = handle != 0 ? one(hit) : selection;
			} else if (tool != 0 && (annotation = createAnnotation(tool)) != null) {
				annotation.x1 = annotation.x2 = x;
				annotation.y1 = annotation.y2 = y;
				pendingAnnotation = annotation;
				drawing = true;
				if (annotation instanceof Polyline)
					startFreehand((Polyline) annotation, x, y);
			} else {
				select(hit);
				pressed = hit == null ? null : one(hit);
				outlining = hit == null && tool == 0;
			}
			break;
		case DRAG:
			x = Math.max(0, Math.min(x, imageWidth));
			y = Math.max(0, Math.min(y, imageHeight));
			if (drawing && pendingAnnotation instanceof Polyline) {
				Polyline line = (Polyline) pendingAnnotation;
				if (line.pointCount < line.points.length)
					line.points[line.pointCount++] = new Point(x, y);
				layOut(line);
			} else if (drawing && pendingAnnotation != null) {
				pendingAnnotation.x2 = x;
				pendingAnnotation.y2 = y;
				annotations.bounds = Annotation.rectangleBetween(pendingAnnotation.x1, pendingAnnotation.y1,
						pendingAnnotation.x2, pendingAnnotation.y2);
				annotations.changed = true;
			} else if (pressed != null) {
				drag(x - pressX, y - pressY);
			} else if (outlining) {
				annotations.bounds = Annotation.rectangleBetween(pressX, pressY, x, y);
				annotations.pendingRedraw = true;
				annotations.currentCursor = annotations.cursorDefault;
			}
			break;
		case RELEASE:
			if (right)
				break;
			if (drawing)
				finishDrawing();
			else if (moved != null)
				record(pressed, moved);
			else if (outlining && annotations.pendingRedraw)
				select(annotations.getAnnotationsIn(annotations.bounds));
			pressed = moved = null;
			outlining = annotations.pendingRedraw = false;
			break;
		case CLICK:
			Annotation link = find(mouse, event);
			if (link instanceof TextBox && hyperlinkEnabled)
				applet.openHyperlink(((TextBox) link).tooltip);
			else if (link instanceof WrappedText && ((WrappedText) link).backgroundImage != null) {
				NoteDialog note = new NoteDialog(frame(), applet);
				note.editable = false;
				note.showText(((WrappedText) link).text2.replace((char) 300, '\n'), true);
				note.dispose();
			}
			break;
		case MOVE:
			int over = handleAt(mouse.getX() + scrollX(), mouse.getY() + scrollY(), event);
			Cursor[] cursors = { annotations.cursorNWResize, annotations.cursorNResize, annotations.cursorNEResize,
					annotations.cursorEResize, annotations.cursorSEResize, annotations.cursorNResize,
					annotations.cursorSWResize, annotations.cursorEResize };
			if (over != 0)
				annotations.currentCursor = cursors[over - 1];
			else if (annotations.annotationCount != 0 && getSelection().contains(find(mouse, event)))
				annotations.currentCursor = annotations.cursorMove;
			else
				annotations.currentCursor = tool != 0 ? annotations.cursorCrosshair : annotations.cursorDefault;
			break;
		}
	}

	/**
	 * Adds what is being drawn: the zone set by addZone, or the annotation drawn with the mouse. A
	 * rectangle drawn with the toolbar's dynamic zone tool is a zone too. An annotation with no
	 * extent is dropped, and the annotation under the mouse is selected instead.
	 */
	public final void finishDrawing() {
		annotations.changed = false;
		drawing = false;
		if (pendingZone != null) {
			Annotation zone = pendingZone;
			pendingZone = null;
			zone.x1 = toImage(zoneBounds.x, currentEvent.getScaleX());
			zone.y1 = toImage(zoneBounds.y, currentEvent.getScaleY());
			zone.x2 = toImage(zoneBounds.x + zoneBounds.width, currentEvent.getScaleX());
			zone.y2 = toImage(zoneBounds.y + zoneBounds.height, currentEvent.getScaleY());
			addZoneAnnotation(zone, zoneMultiPage);
			return;
		}
		Annotation annotation = pendingAnnotation;
		pendingAnnotation = null;
		if (annotation instanceof Polyline) {
			finishFreehand((Polyline) annotation);
			return;
		}
		if (annotation == null || (annotation.x1 == annotation.x2 && annotation.y1 == annotation.y2)) {
			if (annotation != null)
				select(find(currentEvent.getMouseEvent(), currentEvent));
			return;
		}
		if (AnnotationConfig.dynamicZone && annotation instanceof TextRegion) {
			AnnotationConfig.dynamicZone = false;
			annotation.dirty = true;
			addZoneAnnotation(annotation);
		} else {
			complete(annotation);
		}
	}

	/** Drops the annotation being drawn; a free hand line shown while it was drawn goes. */
	public final void cancelPending() {
		if (pendingAnnotation instanceof Polyline) {
			annotations.hideAnnotation(pendingAnnotation);
			annotations.refreshAnnotationList();
		}
		pendingAnnotation = null;
		drawing = false;
		annotations.changed = false;
	}

	/** Drops the zone being drawn. */
	public final void cancelDrawing() {
		pendingZone = null;
		cancelPending();
	}

	/**
	 * Ends the free-text edit: the text area is closed, and the text typed in it becomes the text
	 * annotation drawn for it, unless it is empty.
	 */
	public final void commitText() {
		WrappedText text = (WrappedText) currentFreehand;
		currentFreehand = null;
		freehandDirty = false;
		if (freeTextArea == null)
			return;
		freeTextArea.setVisible(false);
		if (text != null && freeTextArea.getText().trim().length() > 0) {
			setText(text, freeTextArea.getText());
			if (addAnnotation(text))
				select(text);
			refresh();
		}
	}

	// ------------------------------------------------------------------------------------------
	// zones

	/**
	 * Sets up an extraction zone from screen coordinates: type 6 is a rectangle, type 11 a
	 * highlight. finishDrawing converts it with the scales of the event given to setEvent and adds
	 * it.
	 */
	public final void addZone(int type, int x1, int y1, int x2, int y2, int width, int height, boolean multiPage) {
		TextRegion zone = new TextRegion();
		zone.dirty = true;
		zone.markedFlag = type == HIGHLIGHT_TOOL;
		zone.shadowed = type == HIGHLIGHT_TOOL;
		zone.lineWidth = width;
		zone.color = zone.colorCode = type == HIGHLIGHT_TOOL ? 0xFFFFFF00 : 0xFFFF0000;
		stampTime(zone);
		zoneBounds = Annotation.rectangleBetween(x1, y1, x2, y2);
		zoneMultiPage = multiPage;
		pendingZone = zone;
	}

	/** Removes zone number index (from 1); returns the index, or 0 when there is no such zone. */
	public final int removeZone(int index) {
		Vector zones = getZones();
		if (index < 1 || index > zones.size())
			return 0;
		annotations.hideAnnotation((Annotation) zones.elementAt(index - 1));
		annotations.refreshAnnotationList();
		select(null);
		return index;
	}

	public final Annotation getLastDrawnZone() {
		return annotations.getLastRectangleAnnotation();
	}

	// ------------------------------------------------------------------------------------------
	// stamps

	/**
	 * Places image stamp number stampIndex (from 0) of the catalogue at stampPixelX, stampPixelY.
	 * Returns the number of image stamps, or 0 with awaitingStamp set when there is no such stamp.
	 */
	public final int getStampCount() {
		Vector stamps = annotations.bitmapStamps;
		awaitingStamp = stampIndex >= stamps.size();
		if (awaitingStamp)
			return 0;
		stampName = ((ImageStamp) stamps.elementAt(stampIndex)).caption;
		placeStamp();
		return stamps.size();
	}

	/**
	 * Places text stamp number stampIndex (from 0) of the catalogue at stampX, stampY; textTooBig
	 * tells that it does not fit on the image. Returns the index, or 0 with stampFailed set when
	 * the catalogue has no such stamp.
	 */
	public final int computeStampIndex() {
		stampPending = false;
		stampFailed = stampIndex >= annotations.textStamps.size();
		if (stampFailed)
			return 0;
		textTooBig = !placeText(textStampDialog().getStamp(stampIndex), stampX, stampY, true);
		return stampIndex;
	}

	/** Places the script's dynamic text stamp: text in fontName, style and size, at stampX, stampY. */
	public final void placeText() {
		WrappedText stamp = new WrappedText();
		stamp.singleLineText = text;
		stamp.currentFont = new Font(fontName, style, size);
		textTooBig = !placeText(stamp, stampX, stampY, true);
	}

	/**
	 * Places the image stamp titled stampName at stampPixelX, stampPixelY for the script; one that
	 * does not fit is left out (stampTooLarge is the mouse's, shown on its release). With
	 * StampWithoutINI, a dynamic stamp of a page without a stamp catalogue is named by its image's URL.
	 */
	public final void placeStamp() {
		annotations.pendingStampLoad = dynamicStamp && AnnotationConfig.stampWithoutIni && annotations.bitmapStamps.isEmpty();
		placeImage(stampName, stampPixelX, stampPixelY, true);
	}

	/** The stamp tools first ask which stamp of the catalogue to place. */
	private final void chooseStamp() {
		if (tool == TEXT_STAMP_TOOL) {
			TextStampDialog dialog = textStampDialog();
			dialog.displayDialog(true);
			chosenTextStamp = dialog.getSelectedStamp();
			dialog.dispose();
			return;
		}
		AddGroupDialog dialog = new AddGroupDialog(frame(), applet, true);
		String[] names = annotations.getBitmapStampNames();
		for (int i = 0; names != null && i < names.length; i++)
			dialog.addStamp(names[i]);
		dialog.showStampDialog(true);
		chosenImageStamp = dialog.getStampName();
		dialog.dispose();
	}

	/** A press with a stamp tool places the chosen stamp there, unless it does not fit on the image. */
	private final void placeChosenStamp(int x, int y) {
		if (tool == TEXT_STAMP_TOOL && chosenTextStamp != null)
			stampTooLarge = !placeText(chosenTextStamp, x, y, false);
		else if (tool == IMAGE_STAMP_TOOL && chosenImageStamp != null)
			stampTooLarge = !placeImage(chosenImageStamp, x, y, false);
	}

	/** The catalogue's text stamps in the dialog that lists them; its getStamp(i) is stamp i. */
	private final TextStampDialog textStampDialog() {
		TextStampDialog dialog = new TextStampDialog(frame(), applet);
		for (int i = 0; i < annotations.textStamps.size(); i++) {
			ImageStamp stamp = (ImageStamp) annotations.textStamps.elementAt(i);
			dialog.addStamp(stamp.caption, stamp.text, stamp.hoverText, stamp.index, stamp.width, stamp.spacing,
					stamp.height, stamp.offsetX, stamp.offsetY);
		}
		return dialog;
	}

	/**
	 * A text stamp (Type=1) of the template's text, font, underline, strike-out and colour (low
	 * byte red, as the catalogue and the annotation file give it), as large as its text.
	 */
	private final boolean placeText(WrappedText template, int x, int y, boolean fromScript) {
		Font font = template.currentFont;
		WrappedText stamp = new WrappedText(false, true, null, codeBase);
		stamp.columnCount = 1;
		stamp.singleLineText = template.singleLineText;
		stamp.fontFamily = font.getName();
		stamp.fontWeight = font.isBold() ? 700 : 400;
		stamp.fontStyle = font.isItalic() ? 1 : 0;
		stamp.baseFontSize = font.getSize();
		stamp.underline = template.underline;
		stamp.strikeThrough = template.strikeThrough;
		int color = template.color;
		stamp.color = stamp.foregroundColor = new Color(color & 0xFF, color >> 8 & 0xFF, color >> 16 & 0xFF).getRGB();
		FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return placeStampAt(stamp, x, y, metrics.stringWidth(stamp.singleLineText), metrics.getHeight(), fromScript);
	}

	/**
	 * An image stamp (Type=0) of the catalogue, as large as its image; its FileName is its number
	 * in the catalogue. A stamp whose image does not load is not placed.
	 */
	private final boolean placeImage(String name, int x, int y, boolean fromScript) {
		Image image = annotations.loadBitmapStamp(name);
		if (image == null)
			return true;
		WrappedText stamp = new WrappedText(false, false, null, codeBase);
		stamp.useImage = true;
		stamp.alternateImage = image;
		stamp.scale = annotations.getBitmapStampIndex(name);
		// A GIF comes back still loading; its size is known once it has loaded.
		MediaTracker tracker = new MediaTracker(applet);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		if (tracker.isErrorID(0))
			return true;
		return placeStampAt(stamp, x, y, image.getWidth(null), image.getHeight(null), fromScript);
	}

	/**
	 * Adds a stamp whose size is given in screen pixels at the zoom where an inch of the image is
	 * an inch of the screen. The mouse gives x, y in image pixels; the script at 96 to an inch (72
	 * on screens up to 640 pixels wide), as the applet converts them. Returns false, adding
	 * nothing, when the stamp does not fit on the image.
	 */
	private final boolean placeStampAt(WrappedText stamp, int x, int y, int width, int height, boolean fromScript) {
		double toImage = zoomScale / (fromScript ? verticalScale : currentEvent.getScaleY());
		if (fromScript) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			double perPosition = toImage * toolkit.getScreenResolution() / (toolkit.getScreenSize().width <= 640 ? 72 : 96);
			x = (int) Math.round(x * perPosition);
			y = (int) Math.round(y * perPosition);
		}
		stamp.x1 = x;
		stamp.y1 = y;
		stamp.x2 = x + (int) Math.round(width * toImage);
		stamp.y2 = y + (int) Math.round(height * toImage);
		if (stamp.x2 > applet.getImageWidth() || stamp.y2 > applet.getImageHeight())
			return false;
		stampTime(stamp);
		if (addAnnotation(stamp) && fromScript)
			stamp.layoutText(horizontalScale, verticalScale, 0, 0, zoomScale);
		return true;
	}

	// ------------------------------------------------------------------------------------------
	// undo and redo

	public final boolean canUndo() {
		return !undoList.isEmpty();
	}

	public final boolean canRedo() {
		return !redoList.isEmpty();
	}

	public final void undo() {
		move(undoList, redoList, true);
	}

	public final void redo() {
		move(redoList, undoList, false);
	}

	public final void undoAll() {
		while (canUndo())
			undo();
	}

	public final void redoAll() {
		while (canRedo())
			redo();
	}

	public final void clearUndoHistory() {
		undoList.removeAllElements();
	}

	public final void clearRedoHistory() {
		redoList.removeAllElements();
	}

	/** Takes the last entry of from, reverts or repeats it, and puts it on to. */
	private final void move(Vector from, Vector to, boolean revert) {
		if (from.isEmpty())
			return;
		Vector[] entry = (Vector[]) from.lastElement();
		from.removeElement(entry);
		to.addElement(entry);
		for (int i = 0; i < entry[revert ? 1 : 0].size(); i++)
			annotations.hideAnnotation((Annotation) entry[revert ? 1 : 0].elementAt(i));
		for (int i = 0; i < entry[revert ? 0 : 1].size(); i++)
			annotations.showAnnotation((Annotation) entry[revert ? 0 : 1].elementAt(i));
		annotations.refreshAnnotationList();
		select(null);
		modified = true;
	}

	private final void record(Vector removed, Vector added) {
		undoList.addElement(new Vector[] { removed, added });
		redoList.removeAllElements();
		modified = true;
	}

	// ------------------------------------------------------------------------------------------
	// properties: the TextStyle that AnnotationPropertiesDialog reads and changes. It stands for
	// the annotation the popup menu was opened on, or for the defaults of the current tool; "set
	// as default" changes the defaults of the annotation's tool as well.

	public final void setTextColor(Color color, boolean fullyUpdate) {
		Annotation annotation = edited();
		int rgb = color.getRGB();
		if (annotation instanceof WrappedText && !((WrappedText) annotation).noWrap)
			((WrappedText) annotation).foregroundColor = rgb;
		else if (annotation != null)
			annotation.color = rgb;
		if (annotation instanceof TextRegion)
			((TextRegion) annotation).colorCode = rgb;
		else if (annotation instanceof OvalAnnotation)
			((OvalAnnotation) annotation).fillColor = rgb;
		else if (annotation instanceof TextBox)
			((TextBox) annotation).colorValue = rgb;
		if (fullyUpdate || annotation == null)
			colors[kind()] = rgb;
	}

	/** The sticky note's colour. */
	public final void setBackgroundColor(Color color, boolean fullyUpdate) {
		if (edited() != null)
			edited.color = color.getRGB();
		if (fullyUpdate || edited == null)
			noteColor = color;
	}

	/** The sticky note's border. */
	public final void setTextSize(int border, boolean fullyUpdate) {
		if (edited() instanceof WrappedText)
			((WrappedText) edited).borderWidth = border;
		if (fullyUpdate || edited == null)
			noteBorder = border;
	}

	/** The pen thickness of lines, rectangles, ellipses and free hand lines. */
	public final void setOutlineWidth(int width, boolean fullyUpdate) {
		Annotation annotation = edited();
		if (annotation instanceof ArrowLine)
			((ArrowLine) annotation).lineWidth = width;
		else if (annotation instanceof TextRegion)
			((TextRegion) annotation).lineWidth = width;
		else if (annotation instanceof OvalAnnotation)
			((OvalAnnotation) annotation).lineWidth = width;
		else if (annotation instanceof Polyline)
			((Polyline) annotation).lineWidth = width;
		if (fullyUpdate || annotation == null)
			widths[kind()] = width;
	}

	/** The font of text annotations and hyperlinks, underlined or struck out. */
	public final void setFont(Font font, boolean underline, boolean strikeOut, boolean fullyUpdate) {
		int decoration = (underline ? 1 : 0) | (strikeOut ? 2 : 0);
		style(edited(), font, decoration);
		if (fullyUpdate || edited == null) {
			fonts[kind()] = font;
			decorations[kind()] = decoration;
		}
	}

	/** The default sticky note colour. */
	public final Color getTextColor() {
		return noteColor;
	}

	/** The default colour of the tool. */
	public final int getLineHeight(int tool) {
		if (colors[tool] != 0)
			return colors[tool];
		return tool == HIGHLIGHT_TOOL ? 0xFFFFFF00 : tool == WIPEOUT_TOOL ? 0xFFFFFFFF : 0xFFFF0000;
	}

	/** The default font of the tool: the text font, the note font or the annotation font. */
	public final Font getFont(int tool) {
		if (fonts[tool] != null)
			return fonts[tool];
		if (tool == TEXT_TOOL)
			return textAnnotationFont;
		return tool == STICKY_NOTE_TOOL || tool == NOTE_TOOL ? noteFont : annotationFont;
	}

	/** 1 when the tool's text is struck out by default. */
	public final int getTextWidth(int tool) {
		return decorations[tool] >> 1;
	}

	/** 1 when the tool's text is underlined by default. */
	public final int getOutlineWidthAt(int tool) {
		return decorations[tool] & 1;
	}

	/** The default pen thickness of the tool. */
	public final int getMargin(int tool) {
		return widths[tool] != 0 ? widths[tool] : 3;
	}

	/** The default sticky note border. */
	public final int getTextSize() {
		return noteBorder;
	}

	/** The annotation's group. */
	public final String getFontName() {
		return owner.comment;
	}

	/** The annotation's user. */
	public final String getText() {
		return owner.text;
	}

	/** The annotation's time: year, month, day, hours, minutes and seconds. */
	public final String[] getStyleNames() {
		String[] time = new String[6];
		StringTokenizer parts = new StringTokenizer(owner.label, ",");
		for (int i = 0; i < time.length; i++)
			time[i] = parts.hasMoreTokens() ? parts.nextToken() : "";
		return time;
	}

	/** The hyperlink's name. */
	public final void setFontName(String name) {
		if (edited() instanceof TextBox)
			((TextBox) edited).caption = ((TextBox) edited).content = name;
	}

	/** The hyperlink's URL. */
	public final void setText(String url) {
		if (edited() instanceof TextBox)
			((TextBox) edited).tooltip = url;
	}

	/** The hyperlink's name, with its font, which setFont sets. */
	public final void addStyle(String name, Font font, boolean fullyUpdate) {
		setFontName(name);
	}

	/**
	 * Opens the properties dialog for the popup's annotation, or for the current tool. Changes to
	 * an annotation go to a copy that replaces it, so that they can be undone.
	 */
	private final void showProperties() {
		Annotation annotation = owner;
		edited = null;
		new AnnotationPropertiesDialog(frame(), this, annotation, annotationFont, tool, applet).setVisible(true);
		if (edited != null) {
			record(one(annotation), one(edited));
			layOut(edited);
			select(edited);
		}
		owner = null;
		refresh();
	}

	/** The copy of the dialog's annotation that takes its changes, made at the first; null for a tool. */
	private final Annotation edited() {
		if (edited == null && owner != null)
			edited = replace(owner);
		return edited;
	}

	/** The tool whose defaults the dialog shows and sets. */
	private final int kind() {
		return owner == null ? tool : toolOf(owner);
	}

	// ------------------------------------------------------------------------------------------
	// helpers

	/**
	 * The annotation the current tool draws, in the classes the manager reads each kind into, with
	 * the tool's defaults; null for the tools that are not drawn with a drag.
	 */
	private final Annotation createAnnotation(int tool) {
		Annotation annotation = null;
		switch (tool) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// 0 solid, 1 dashed shaft, 2 head at the start, 3 at the end, 4 at both ends
			ArrowLine line = new ArrowLine();
			line.headStyle = tool - 1;
			line.lineWidth = getMargin(tool);
			annotation = line;
			break;
		case 6:
		case 7:
			TextRegion rectangle = new TextRegion();
			rectangle.shadowed = tool == 7;
			rectangle.colorCode = getLineHeight(tool);
			rectangle.lineWidth = getMargin(tool);
			annotation = rectangle;
			break;
		case 8:
		case 9:
			OvalAnnotation oval = new OvalAnnotation();
			oval.filled = tool == 9;
			oval.fillColor = getLineHeight(tool);
			oval.lineWidth = getMargin(tool);
			annotation = oval;
			break;
		case HIGHLIGHT_TOOL:
			annotation = new FadedBox();
			break;
		case WIPEOUT_TOOL:
			annotation = new RectangleAnnotation();
			break;
		case TEXT_TOOL:
		case STICKY_NOTE_TOOL:
		case NOTE_TOOL:
		case SIGNATURE_TOOL:
			WrappedText text = new WrappedText(tool == STICKY_NOTE_TOOL, false,
					tool == NOTE_TOOL ? annotations.noteIcon : null, codeBase);
			text.foregroundColor = getLineHeight(tool);
			text.borderWidth = noteBorder;
			text.useImage = tool == SIGNATURE_TOOL;
			annotation = text;
			break;
		case FREEHAND_TOOL:
			Polyline freehand = new Polyline();
			freehand.lineWidth = getMargin(tool);
			annotation = freehand;
			break;
		case HYPERLINK_TOOL:
			TextBox link = new TextBox(codeBase);
			link.colorValue = getLineHeight(tool);
			annotation = link;
			break;
		default:
			return null;
		}
		annotation.color = tool == STICKY_NOTE_TOOL ? noteColor.getRGB() : getLineHeight(tool);
		style(annotation, getFont(tool), decorations[tool]);
		stampTime(annotation);
		return annotation;
	}

	/** TimeOrder and user id, as the annotation file holds them. */
	private final void stampTime(Annotation annotation) {
		annotation.timestamp = new Date();
		annotation.label = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss").format(annotation.timestamp);
		annotation.text = newGroupName;
		annotation.prefix = "VM";
		annotation.selected = false;
	}

	/**
	 * Adds an annotation to the selected group, counted in the group's totals and laid out;
	 * refused when no group is selected and one is required, or when the group's rights are view
	 * only.
	 */
	private final boolean place(Annotation annotation) {
		if (annotations.getSelectedGroup() == null) {
			if (groupRequired)
				return false;
			annotations.addGroup(newGroupName);
		}
		if (annotations.getSelectedGroupRights().equals("V"))
			return false;
		annotation.comment = annotations.getSelectedGroupName();
		annotations.addToSelectedGroup(annotation);
		annotation.selected = true;
		annotations.showAnnotation(annotation);
		annotations.refreshAnnotationList();
		layOut(annotation);
		return true;
	}

	/** Places an annotation as place does, as a step that can be undone. */
	private final boolean addAnnotation(Annotation annotation) {
		if (!place(annotation))
			return false;
		record(new Vector(), one(annotation));
		return true;
	}

	/**
	 * Ends a drawing by its kind: the free-text area opens on a text annotation; a note and a
	 * sticky note take their text from the note dialog, a hyperlink its name and URL from the
	 * hyperlink dialog, and the signature is the password stamp of the user, once the login
	 * dialog has the user's password. The others are added as drawn.
	 */
	private final void complete(Annotation annotation) {
		Rectangle bounds = Annotation.rectangleBetween(annotation.x1, annotation.y1, annotation.x2, annotation.y2);
		if (!(annotation instanceof ArrowLine)) {
			annotation.x1 = bounds.x;
			annotation.y1 = bounds.y;
			annotation.x2 = bounds.x + bounds.width;
			annotation.y2 = bounds.y + bounds.height;
		}
		if (tool == TEXT_TOOL) {
			Component canvas = currentEvent.getMouseEvent().getComponent();
			Font font = getFont(TEXT_TOOL);
			freeTextArea.setBounds(canvas.getX() + (int) (bounds.x * currentEvent.getScaleX()) - scrollX(),
					canvas.getY() + (int) (bounds.y * currentEvent.getScaleY()) - scrollY(),
					(int) (bounds.width * currentEvent.getScaleX()), (int) (bounds.height * currentEvent.getScaleY()));
			freeTextArea.setFont(font.deriveFont(font.getSize() * zoomScale));
			freeTextArea.setForeground(new Color(getLineHeight(TEXT_TOOL)));
			freeTextArea.setText("");
			freeTextArea.setVisible(true);
			freeTextArea.requestFocus();
			currentFreehand = annotation;
			return;
		} else if (tool == STICKY_NOTE_TOOL || tool == NOTE_TOOL) {
			NoteDialog dialog = new NoteDialog(frame(), applet);
			dialog.setVisible(true);
			String text = dialog.getText();
			dialog.dispose();
			if (text == null || text.trim().length() == 0)
				return;
			setText((WrappedText) annotation, text);
		} else if (tool == HYPERLINK_TOOL) {
			HyperlinkDialog dialog = new HyperlinkDialog(frame(), applet);
			dialog.setVisible(true);
			String[] link = dialog.getEnteredLink();
			dialog.dispose();
			if (link == null)
				return;
			((TextBox) annotation).caption = ((TextBox) annotation).content = link[0];
			((TextBox) annotation).tooltip = link[1];
		} else if (tool == SIGNATURE_TOOL) {
			LoginDialog dialog = new LoginDialog(frame(), applet, newGroupName);
			dialog.display(true);
			String password = dialog.getPassword();
			dialog.dispose();
			if (password == null || passwordStampURL == null)
				return;
			annotations.pendingStampLoad = true;
			((WrappedText) annotation).alternateImage = annotations.loadBitmapStamp(passwordStampURL
					+ (passwordStampURL.indexOf('?') < 0 ? '?' : '&') + "UserID=" + URLEncoder.encode(newGroupName)
					+ "&Password=" + URLEncoder.encode(password));
			if (((WrappedText) annotation).alternateImage == null)
				return;
		}
		if (addAnnotation(annotation))
			select(annotation);
	}

	/** Starts a free hand line, shown as it is drawn; its corners stay 0 until it is finished. */
	private final void startFreehand(Polyline line, int x, int y) {
		line.points[0] = new Point(x, y);
		line.pointCount = 1;
		line.x1 = line.y1 = line.x2 = line.y2 = 0;
		if (!place(line)) {
			pendingAnnotation = null;
			drawing = false;
		}
	}

	/** A free hand line of one point is dropped; the others get their corners. */
	private final void finishFreehand(Polyline line) {
		if (line.pointCount < 2) {
			annotations.hideAnnotation(line);
			annotations.refreshAnnotationList();
			return;
		}
		line.normalize();
		layOut(line);
		record(new Vector(), one(line));
		select(line);
	}

	/**
	 * A move or resize by the drag, from the press: at the first drag the pressed annotations are
	 * replaced by copies, which then move within the image, or are resized by the handle pressed.
	 */
	private final void drag(int dx, int dy) {
		if (moved == null) {
			moved = new Vector();
			corners = new int[pressed.size()][];
			for (int i = 0; i < pressed.size(); i++) {
				Annotation copy = replace((Annotation) pressed.elementAt(i));
				if (handle != 0 && !(copy instanceof ArrowLine)) {
					Rectangle bounds = Annotation.rectangleBetween(copy.x1, copy.y1, copy.x2, copy.y2);
					copy.x1 = bounds.x;
					copy.y1 = bounds.y;
					copy.x2 = bounds.x + bounds.width;
					copy.y2 = bounds.y + bounds.height;
				}
				moved.addElement(copy);
				corners[i] = new int[] { copy.x1, copy.x2, copy.y1, copy.y2 };
			}
			select(moved);
		}
		for (int i = 0; i < moved.size(); i++) {
			Annotation copy = (Annotation) moved.elementAt(i);
			int[] c = corners[i];
			if (handle == 0)
				mover.moveWithin(copy, dx, dy, c[0], c[1], c[2], c[3], imageWidth, imageHeight);
			else
				mover.resizeWithin(copy, dx, dy, c[0], c[1], c[2], c[3], handle, imageWidth, imageHeight);
			layOut(copy);
		}
	}

	/**
	 * Hides an annotation and shows a copy of it in its group instead, laid out; returns the copy.
	 */
	private final Annotation replace(Annotation annotation) {
		Annotation copy = copy(annotation);
		annotations.hideAnnotation(annotation);
		// hideAnnotation leaves currentGroup at the group that holds the annotation
		annotations.currentGroup.annotations.addElement(copy);
		annotations.showAnnotation(copy);
		annotations.refreshAnnotationList();
		layOut(copy);
		return copy;
	}

	/** A copy of an annotation; a free hand line gets its own points. */
	private static Annotation copy(Annotation annotation) {
		Annotation copy = (Annotation) annotation.clone();
		if (copy instanceof Polyline) {
			Polyline line = (Polyline) copy;
			line.points = new Point[line.points.length];
			for (int i = 0; i < line.pointCount; i++)
				line.points[i] = new Point(((Polyline) annotation).points[i]);
			line.originalPoints = new Vector();
			line.normalize();
		}
		return copy;
	}

	/**
	 * The handle of the one selected annotation under a point of the page (in view pixels), as
	 * the view draws them: 1 to 8 clockwise from the top left, a line's start 1 and its end 5; 0
	 * for none.
	 */
	private final int handleAt(int x, int y, ViewerEvent event) {
		Annotation annotation = selectedAnnotation;
		if (annotation == null)
			return 0;
		int x1 = (int) (annotation.x1 * event.getScaleX());
		int y1 = (int) (annotation.y1 * event.getScaleY());
		int x2 = (int) (annotation.x2 * event.getScaleX());
		int y2 = (int) (annotation.y2 * event.getScaleY());
		if (annotation instanceof ArrowLine)
			return Math.abs(x - x1) <= 3 && Math.abs(y - y1) <= 3 ? 1 : Math.abs(x - x2) <= 3 && Math.abs(y - y2) <= 3 ? 5 : 0;
		Rectangle r = Annotation.rectangleBetween(x1, y1, x2, y2);
		int width = annotation instanceof OvalAnnotation ? ((OvalAnnotation) annotation).lineWidth
				: annotation instanceof TextRegion ? ((TextRegion) annotation).lineWidth : 0;
		int stroke = Math.max(1, (int) (width * zoomScale + 0.5f));
		r.x -= stroke / 2;
		r.y -= stroke / 2;
		r.width += stroke;
		r.height += stroke;
		int[] hx = { r.x - 2, r.x + r.width / 2, r.x + r.width + 1 };
		int[] hy = { r.y - 2, r.y + r.height / 2, r.y + r.height + 1 };
		// column and row of handles 1 to 8 in hx and hy
		int[] column = { 0, 1, 2, 2, 2, 1, 0, 0 };
		int[] row = { 0, 0, 0, 1, 2, 2, 2, 1 };
		for (int i = 0; i < 8; i++)
			if (Math.abs(x - hx[column[i]]) <= 3 && Math.abs(y - hy[row[i]]) <= 3)
				return i + 1;
		return 0;
	}

	/**
	 * Opens the popup menu on the annotation under the mouse, which is selected, or, for the
	 * platform's popup trigger, on the page: Cut, Copy and Delete for a selection, Paste for the
	 * clipboard, Properties for the image and Annotation Properties for the annotation or the
	 * current tool.
	 */
	private final void popup(MouseEvent mouse, ViewerEvent event) {
		Annotation hit = find(mouse, event);
		if (hit != null && !getSelection().contains(hit))
			select(hit);
		if (hit == null && !mouse.isPopupTrigger())
			return;
		owner = hit;
		for (int i = 0; i < 4; i++)
			propertiesMenu.getItem(i).setEnabled(i == 2 ? annotations.clipboard != null : annotations.annotationCount != 0);
		propertiesMenu.getItem(5).setEnabled(hit == null);
		propertiesMenu.getItem(6).setEnabled(hit != null || tool != 0);
		propertiesMenu.show(mouse.getComponent(), mouse.getX(), mouse.getY());
		menuShown = true;
	}

	/** The tool that draws annotations of this kind. */
	private static int toolOf(Annotation annotation) {
		if (annotation instanceof ArrowLine)
			return ((ArrowLine) annotation).headStyle + 1;
		if (annotation instanceof TextRegion)
			return ((TextRegion) annotation).shadowed ? 7 : 6;
		if (annotation instanceof OvalAnnotation)
			return ((OvalAnnotation) annotation).filled ? 9 : 8;
		if (annotation instanceof FadedBox)
			return HIGHLIGHT_TOOL;
		if (annotation instanceof RectangleAnnotation)
			return WIPEOUT_TOOL;
		if (annotation instanceof Polyline)
			return FREEHAND_TOOL;
		if (annotation instanceof TextBox)
			return HYPERLINK_TOOL;
		WrappedText text = (WrappedText) annotation;
		return text.bordered ? STICKY_NOTE_TOOL : text.backgroundImage != null ? NOTE_TOOL : text.noWrap ? 14 : text.useImage ? 15 : TEXT_TOOL;
	}

	/** The font, weight, italic, underline and strike-out of a text annotation or hyperlink. */
	private static void style(Annotation annotation, Font font, int decoration) {
		if (annotation instanceof TextBox) {
			TextBox link = (TextBox) annotation;
			link.fontName = font.getName();
			link.baseFontSize = font.getSize();
			link.fontWeight = font.isBold() ? 700 : 400;
			link.decoration = font.isItalic() ? 1 : 0;
			link.underline = decoration & 1;
			link.strikethrough = decoration >> 1;
		} else if (annotation instanceof WrappedText) {
			WrappedText text = (WrappedText) annotation;
			text.fontFamily = font.getName();
			text.baseFontSize = font.getSize();
			text.fontWeight = font.isBold() ? 700 : 400;
			text.fontStyle = font.isItalic() ? 1 : 0;
			text.underline = decoration & 1;
			text.strikeThrough = decoration >> 1;
		}
	}

	/** The text of a note or text annotation: its lines, each ended by the line break (char) 300. */
	private static void setText(WrappedText annotation, String text) {
		annotation.text2 = text.replace('\n', (char) 300) + (char) 300;
		annotation.charSpacing = 1;
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) == '\n')
				annotation.charSpacing++;
	}

	/** The frame that holds the applet, which owns the dialogs. */
	private final Frame frame() {
		Component component = applet;
		while (!(component instanceof Frame))
			component = component.getParent();
		return (Frame) component;
	}

	/** Shows a change made outside a view event: the undo and redo menus, and the page. */
	private final void refresh() {
		applet.setUndoEnabled(canUndo());
		applet.setRedoEnabled(canRedo());
		((PageViewer) freeTextArea.getParent()).getCanvas().repaint();
	}

	private static Vector one(Annotation annotation) {
		Vector list = new Vector();
		list.addElement(annotation);
		return list;
	}

	/**
	 * Lays a new annotation out at the scales of the last view event, so that it shows before the
	 * view next lays out the page.
	 */
	private final void layOut(Annotation annotation) {
		if (currentEvent != null && currentEvent.getViewSize() != null)
			annotation.layoutText(currentEvent.getScaleX(), currentEvent.getScaleY(), currentEvent.getViewSize().width,
					currentEvent.getViewSize().height, zoomScale);
	}

	/** Adds a zone drawn by the user, which is of this page only, and asks the page's script to save it. */
	private final void addZoneAnnotation(Annotation zone) {
		addZoneAnnotation(zone, false);
		applet.callJavaScriptSaveZone();
	}

	/** Adds a zone to the page's zone group and tells the page's script. */
	private final void addZoneAnnotation(Annotation zone, boolean multiPage) {
		// A ZONESONLYGROUP read from a saved file is not the manager's zone group.
		if (zonesOwner != annotations) {
			annotations.createZonesGroup();
			zonesOwner = annotations;
		}
		annotations.addToZonesGroup(zone);
		zone.selected = true;
		annotations.showAnnotation(zone);
		annotations.refreshAnnotationList();
		layOut(zone);
		applet.extractZoneModified(getZones().size(), zone.x1, zone.y1, zone.x2, zone.y2, multiPage, 1);
	}

	/** The visible zones, in the order they were drawn. */
	private final Vector getZones() {
		Vector zones = new Vector();
		Vector all = annotations.getAllAnnotations();
		for (int i = 0; i < all.size(); i++) {
			Annotation annotation = (Annotation) all.elementAt(i);
			if (annotation.dirty && !annotation.selected)
				zones.addElement(annotation);
		}
		return zones;
	}

	/** The last drawn visible zone that holds the point of the image, or null. */
	private final Annotation zoneAt(int x, int y) {
		Vector zones = getZones();
		for (int i = zones.size() - 1; i >= 0; i--) {
			Annotation zone = (Annotation) zones.elementAt(i);
			if (Annotation.rectangleBetween(zone.x1, zone.y1, zone.x2, zone.y2).contains(x, y))
				return zone;
		}
		return null;
	}

	private final Annotation find(MouseEvent mouse, ViewerEvent event) {
		return annotations.findAnnotationAt(mouse.getX() + scrollX(), mouse.getY() + scrollY(),
				event.getScaleX(), event.getScaleY(), selectedAnnotation, zoomScale);
	}

	/** The selection is what the view draws handles around: the manager's extraItems. */
	private final Vector getSelection() {
		Vector selection = new Vector();
		for (int i = 0; i < annotations.annotationCount; i++)
			selection.addElement(annotations.extraItems.elementAt(i));
		return selection;
	}

	private final void select(Object selection) {
		// the view paints the first annotationCount entries, so the count drops before the list
		annotations.annotationCount = 0;
		annotations.extraItems.removeAllElements();
		if (selection instanceof Vector) {
			Vector list = (Vector) selection;
			for (int i = 0; i < list.size(); i++)
				annotations.extraItems.addElement(list.elementAt(i));
		} else if (selection != null) {
			annotations.extraItems.addElement(selection);
		}
		annotations.annotationCount = annotations.extraItems.size();
		selectedAnnotation = annotations.annotationCount == 1 ? (Annotation) annotations.extraItems.elementAt(0) : null;
	}

	private final int scrollX() {
		return currentEvent != null && currentEvent.getScrollPosition() != null ? currentEvent.getScrollPosition().x : 0;
	}

	private final int scrollY() {
		return currentEvent != null && currentEvent.getScrollPosition() != null ? currentEvent.getScrollPosition().y : 0;
	}

	private static final int toImage(int screen, double scale) {
		return scale <= 0 ? screen : (int) (screen / scale + 0.5);
	}
}
