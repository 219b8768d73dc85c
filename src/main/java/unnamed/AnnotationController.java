package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import com.garlevel.applet.AnnotationBase.EditableAnnotationApplet;

/**
 * Editing state of the annotation applet. The applet hands it the page's AnnotationManager, the
 * tools and edit commands chosen from the menu, the toolbars and the page's script, and the mouse
 * events of the view; it keeps the current tool, the annotation being drawn, the selection, the
 * undo and redo history, the default fonts and the stamp and zone requests, and makes every change
 * through the manager.
 */
public class AnnotationController implements ActionListener {

	/** Tool codes of the style events: see EditableAnnotationApplet.menuItemPressed. */
	static final int TEXT_TOOL = 10, HIGHLIGHT_TOOL = 11, WIPEOUT_TOOL = 12, TEXT_STAMP_TOOL = 14, IMAGE_STAMP_TOOL = 15;

	/** Edit commands, sent as style events of group 0. */
	static final int CUT = 14, COPY = 15, PASTE = 16, DELETE = 17;

	/** Mouse states of a ViewerEvent, as ResizableSelectionView fires them. */
	static final int PRESS = 1, RELEASE = 2, CLICK = 3, DRAG = 4;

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

	/** History entries are {Boolean added, Annotation}: an annotation that was added or removed. */
	private Vector undoList = new Vector();

	private Vector redoList = new Vector();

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
	}

	/** The popup's edit items take the same path as the Edit menu. */
	public final void actionPerformed(ActionEvent event) {
		menuShown = false;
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
				copies.addElement(((Annotation) selection.elementAt(i)).clone());
			annotations.clipboard = copies;
			if (event.command == COPY)
				break;
		case DELETE:
			for (int i = 0; i < selection.size(); i++) {
				Annotation annotation = (Annotation) selection.elementAt(i);
				annotations.hideAnnotation(annotation);
				record(false, annotation);
			}
			annotations.refreshAnnotationList();
			select(null);
			break;
		case PASTE:
			if (annotations.clipboard == null)
				break;
			Vector pasted = new Vector();
			for (int i = 0; i < annotations.clipboard.size(); i++) {
				Annotation copy = (Annotation) ((Annotation) annotations.clipboard.elementAt(i)).clone();
				stampTime(copy);
				if (addAnnotation(copy))
					pasted.addElement(copy);
			}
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
	 * A mouse event of the view. In annotation mode a press starts the current tool's annotation,
	 * or selects the annotation under the mouse when no tool is chosen; a drag stretches the
	 * annotation and the release adds it. In view mode a click follows a hyperlink.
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
		if (mouse == null)
			return;
		int x = toImage(mouse.getX() + scrollX(), event.getScaleX());
		int y = toImage(mouse.getY() + scrollY(), event.getScaleY());
		switch (event.getMouseState()) {
		case PRESS:
			if ((tool == TEXT_STAMP_TOOL || tool == IMAGE_STAMP_TOOL) && !mouse.isMetaDown()) {
				placeChosenStamp(x, y);
				break;
			}
			menuShown = false;
			owner = null;
			Annotation annotation = tool == 0 ? null : createAnnotation(tool);
			if (annotation == null) {
				select(find(mouse, event));
				break;
			}
			annotation.x1 = annotation.x2 = x;
			annotation.y1 = annotation.y2 = y;
			pendingAnnotation = annotation;
			drawing = true;
			break;
		case DRAG:
			if (drawing && pendingAnnotation != null) {
				pendingAnnotation.x2 = Math.max(0, Math.min(x, imageWidth));
				pendingAnnotation.y2 = Math.max(0, Math.min(y, imageHeight));
				annotations.bounds = Annotation.rectangleBetween(pendingAnnotation.x1, pendingAnnotation.y1,
						pendingAnnotation.x2, pendingAnnotation.y2);
				annotations.changed = true;
			}
			break;
		case RELEASE:
			if (drawing)
				finishDrawing();
			break;
		case CLICK:
			Annotation link = find(mouse, event);
			if (link instanceof TextBox)
				applet.openHyperlink(((TextBox) link).tooltip);
			break;
		}
	}

	/**
	 * Adds what is being drawn: the zone set by addZone, or the annotation drawn with the mouse. A
	 * rectangle drawn with the toolbar's dynamic zone tool is a zone too. An annotation with no
	 * extent is dropped.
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
		if (annotation == null || (annotation.x1 == annotation.x2 && annotation.y1 == annotation.y2))
			return;
		if (AnnotationConfig.dynamicZone && annotation instanceof TextRegion) {
			AnnotationConfig.dynamicZone = false;
			annotation.dirty = true;
			addZoneAnnotation(annotation);
		} else if (addAnnotation(annotation)) {
			select(annotation);
		}
	}

	/** Drops the annotation being drawn. */
	public final void cancelPending() {
		pendingAnnotation = null;
		drawing = false;
		annotations.changed = false;
	}

	/** Drops the zone being drawn. */
	public final void cancelDrawing() {
		pendingZone = null;
		cancelPending();
	}

	/** Ends the free-text edit: the text area is closed. */
	public final void commitText() {
		if (freeTextArea != null)
			freeTextArea.setVisible(false);
		currentFreehand = null;
		freehandDirty = false;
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
	 * Places the image stamp titled stampName at stampPixelX, stampPixelY; stampTooLarge tells
	 * that it does not fit on the image. With StampWithoutINI, a dynamic stamp of a page without
	 * a stamp catalogue is named by its image's URL.
	 */
	public final void placeStamp() {
		annotations.pendingStampLoad = dynamicStamp && AnnotationConfig.stampWithoutIni && annotations.bitmapStamps.isEmpty();
		stampTooLarge = !placeImage(stampName, stampPixelX, stampPixelY, true);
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
		return placeStampAt(stamp, x, y, annotations.getImageWidth(), annotations.getImageHeight(), fromScript);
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
		Object[] entry = (Object[]) from.lastElement();
		from.removeElement(entry);
		to.addElement(entry);
		Annotation annotation = (Annotation) entry[1];
		if (((Boolean) entry[0]).booleanValue() != revert)
			annotations.showAnnotation(annotation);
		else
			annotations.hideAnnotation(annotation);
		annotations.refreshAnnotationList();
		select(null);
		modified = true;
	}

	private final void record(boolean added, Annotation annotation) {
		undoList.addElement(new Object[] { new Boolean(added), annotation });
		redoList.removeAllElements();
		modified = true;
	}

	// ------------------------------------------------------------------------------------------
	// helpers

	/**
	 * The annotation the current tool draws, in the classes the manager reads each kind into; null
	 * for the tools that are not drawn with a drag.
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
			line.lineWidth = 3;
			annotation = line;
			break;
		case 6:
		case 7:
			TextRegion rectangle = new TextRegion();
			rectangle.shadowed = tool == 7;
			rectangle.colorCode = 0xFFFFFF00;
			rectangle.lineWidth = 3;
			annotation = rectangle;
			break;
		case 8:
		case 9:
			OvalAnnotation oval = new OvalAnnotation();
			oval.filled = tool == 9;
			oval.fillColor = 0xFFFFFF00;
			oval.lineWidth = 3;
			annotation = oval;
			break;
		case HIGHLIGHT_TOOL:
			annotation = new FadedBox();
			annotation.color = 0xFFFFFF00;
			break;
		case WIPEOUT_TOOL:
			annotation = new RectangleAnnotation();
			annotation.color = 0xFFFFFFFF;
			break;
		default:
			return null;
		}
		if (annotation.color == 0)
			annotation.color = 0xFFFF0000;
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
	 * Adds an annotation to the selected group and counts it in the group's totals; refused when
	 * no group is selected and one is required, or when the group's rights are view only.
	 */
	private final boolean addAnnotation(Annotation annotation) {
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
		record(true, annotation);
		return true;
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

	/** The frame that holds the applet, which owns the dialogs. */
	private final Frame frame() {
		Component component = applet;
		while (!(component instanceof Frame))
			component = component.getParent();
		return (Frame) component;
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
