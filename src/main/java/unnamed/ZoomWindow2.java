/*
 * Implements a magnifier panel over a scroll view of a document, with a title bar holding a close
 * button, an image canvas below it, and a popup menu that switches between a fixed lens and a
 * mobile lens. In fixed mode, a press from elsewhere, such as one forwarded by handleState, sets a
 * pointer in document coordinates; computeLensSize turns the zoom level and dpi ratio into a lens
 * rectangle, and updateViewport clamps it into viewRect. In mobile mode, recomputeView derives
 * viewRect from the panel's own position. Both paths end in refreshImage, which renders viewRect
 * into windowBounds through RegionImageProducer. attachSource must run before mouse handling, and
 * reset clears source, so the source has to be attached again after closing.
 */
package unnamed;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

public class ZoomWindow2 extends ViewerBase
	implements ActionListener, ComponentListener, KeyListener {

 String title = "Zoom Window";

	ImageRotator source;
	// The clip to be zoomed in.
	AnnotationManager zoomRegion;
	Rectangle windowBounds;
	// This is the view rectangle that is wanted to be zoomed in.
	Rectangle viewRect;
	// size of source and image canvas
	Dimension sourceSize;
	Dimension containerSize;

	// For the coordinates of the location of the Zoom Window ( i.e Panel )
	Point panelLocation;
	// The current scrollpane position.. This helps in finding the corect size and posn. of the zoom rectangle
	Point offset;
	// individual panels
	Panel lensPanel;
	// This is where the image is painted
	ZoomWindow imageCanvas;
	StatusBar titleBar;
	// close button
	Button closeButton;
	// This is the image that is produced from producer
	Image zoomImage;
	// Media tracker for the Zoom image creation
	MediaTracker tracker;

	/**
	 * requestedZoom is the level in effect; zoomPercent is the level the next canvas click moves
	 * to. The cycle is 100, 125, 150, 200, then 300 or back to 100.
	 */
	int sourceWidth, sourceHeight, zoomPercent, requestedZoom, initialZoom;
	int pointerX;
	int pointerY;
	// x and y coordinates of mouse pointer relative to the title bar window
	int dragOffsetX, dragOffsetY, lensWidth, lensHeight;
	// screen dpi
	int screenDpi;
	/**
	 * Bits tested here: 1 unrotated, 2 flips both axes, and 4 or 8 swap width and height.
	 */
	int orientation;

	/**
	 * updateViewport always overwrites this with 0 or 20, so the initial 25 never survives a
	 * viewport update.
	 */
	int titleOffset = 25;

	// horizontal and vertical DPI values of the source document
	float sourceWidthF, sourceHeightF, aspect, scale;
	/**
	 * widthInches and heightInches hold the source dpi divided by screenDpi, set on each mouse
	 * press; the 300 step needs both above 2.
	 */
	double widthInches, heightInches, zoomScaleX, zoomScaleY, ratioX, ratioY;
	/**
	 * Drawable size of the canvas, updated by componentResized and used by both lens computations.
	 */
	int innerWidth = 200;
	int innerHeight = 180;

	// gui components
	Panel framePanel;
	Rectangle originalBounds;
	private PopupMenu zoomMenu = new PopupMenu("Point Zoom");
	private MenuItem mobileLensItem;
	private MenuItem fixedLensItem;
	public boolean mobileMode = false;

	// center of zoomrectangle
	private int x, y;
	public Image buffer;
	public Graphics bufferGraphics;

	/**
	 * In mobile mode, this is the divisor of the panel size that gives the sampled area; left
	 * clicks cycle it through 2, 4, 8 and 16.
	 */
	public int rotation;

	// frame changes
	private boolean resized;

	// messages bundle from application
	public MessageBundle messages;
	/**
	 * The constructor for the new ZoomWindow
	 * @param lensPanel the panel that holds the zoom window
	 */

	public ZoomWindow2(Panel lensPanel, MessageBundle mBundle, int zPercent){
		this.framePanel = lensPanel;
		messages = mBundle;
		String mobileLens = messages.getMessage("DIALOG_Magnifier","Mobile Lens");
		String pointZoom = messages.getMessage("DIALOG_PointZoom","Fixed Lens");
		mobileLensItem = new MenuItem(mobileLens);
		fixedLensItem = new MenuItem(pointZoom);
		title = messages.getMessage("DIALOG_ZoomWindow","Zoom Window");
		zoomMenu.add(mobileLensItem);
		zoomMenu.add(fixedLensItem);
		mobileLensItem.addActionListener(this);
		fixedLensItem.addActionListener(this);
		mobileLensItem.setEnabled(true);
		fixedLensItem.setEnabled(false);
		add(zoomMenu);
		//  bounds of panel before Zoom window opens
		originalBounds = framePanel.getBounds();
		try {
			setLayout(null);
			setSize(199,179);
			setBackground(Color.black);
			titleBar = new StatusBar(this);
			imageCanvas = new ZoomWindow(this, this);
			imageCanvas.setBounds(1,20,innerWidth-1,innerHeight-1);
			imageCanvas.setBackground(Color.white);
			closeButton = new Button("X");
			closeButton.setForeground(Color.black);
			closeButton.setFont(new Font("Helvetica", Font.BOLD, 11));
			closeButton.setBounds(182,2,16,16);
			closeButton.addActionListener(this);
			closeButton.addKeyListener(this);
			titleBar.add(closeButton);
			add(titleBar);
			add(imageCanvas);
			titleBar.addMouseListener(this);
			titleBar.addMouseMotionListener(this);
			imageCanvas.addMouseListener(this);
			imageCanvas.addMouseMotionListener(this);
			sourceWidth = 0;
			sourceHeight = 0;
			scale = 0f;
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Screens 640 pixels wide or narrower are taken as 72 dpi, all others as 96.
			if(dim.width<=640)
				screenDpi = 72;
			else
				screenDpi = 96;

			this.initialZoom = zPercent;
			requestedZoom = this.initialZoom;
			// widthInches is still 0 at this point, so an initial zoom of 200 always gets 100 as
			// its next step here; any unlisted value falls back to 100 with 125 as the next step.
			switch(requestedZoom){
				case 100:
					zoomPercent = 125;
					break;
				case 125:
					zoomPercent = 150;
					break;
				case 150:
					zoomPercent = 200;
					break;
				case 200:
					if((widthInches/2)>1&&(heightInches/2)>1)
						zoomPercent = 300;
					else zoomPercent = 100;
					break;
				case 300:
					zoomPercent = 100;
					break;
				default:
					requestedZoom = 100;
					zoomPercent = 125;
					break;
			}
			rotation = 2;
		} catch(Exception e){
			System.out.println
				("Exception occured in zoom window creation.." + e);
		}
	}

	// connect scrollpane imageSource to zoom window
	public final void attachSource(ImageRotator imageSource){
		// The parent of this panel's parent must be a ResizableSelectionView, or the casts below
		// throw ClassCastException.
		lensPanel = (Panel) this.getParent();
		// imageSource will be the document source from ScrollPane
		source = imageSource;
		// size of the source document read
		sourceSize = imageSource.size;
		ratioX = ((ResizableSelectionView)(lensPanel.getParent())).getHorizontalScale();
		ratioY = ((ResizableSelectionView)(lensPanel.getParent())).getVerticalScale();
		offset = ((ResizableSelectionView)(lensPanel.getParent())).getScrollPosition();
		containerSize = new Dimension(((ResizableSelectionView)(lensPanel.getParent())).getVisibleRect().width,((ResizableSelectionView)(lensPanel.getParent())).getVisibleRect().height);
	}

	public final void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	// adjust viewable area present in scrollpane
	public final void handleState(ViewerEvent event){
		sourceSize = event.getViewSize();
		ratioX = event.getScaleX();
		ratioY = event.getScaleY();
		offset = event.scrollPosition;
		containerSize = event.getImageSize();
		// Only mouseState 1 is handled; it is routed into mousePressed, which treats a press from
		// the document as a new fixed-lens pointer.
		if(event.mouseState != 0){	// handling mouse events here invoke standard read
			switch(event.mouseState){
				case 1:
					mousePressed(event.mouseEvent);
				break;
			}
		}
	}

	public final void componentHidden(ComponentEvent e){}
	public final void componentMoved(ComponentEvent e){}
	public final void componentResized(ComponentEvent e){
		try
			{
			int wid = e.getComponent().getSize().width;
			int height = e.getComponent().getSize().height;

			// Keeps the frame 3 pixels inside the container. For example, x 500, width 200 and
			// container width 600 shrink the width to 97.
			if( (wid+(e.getComponent().getBounds()).x ) > containerSize.width ){
				framePanel.setSize( containerSize.width - e.getComponent().getBounds().x -3, height);
				wid = containerSize.width - e.getComponent().getBounds().x -3;
			}
			if( (height+ (e.getComponent().getBounds()).y ) > containerSize.height  ){
				framePanel.setSize( wid , containerSize.height - e.getComponent().getBounds().y -3 );
				height = containerSize.height - e.getComponent().getBounds().y -3;
			}
			// A frame pushed within 3 pixels of the top or left edge snaps back to the bounds
			// recorded after the previous resize.
			if( e.getComponent().getBounds().x < 3 || e.getComponent().getBounds().y <3)
				framePanel.setBounds(originalBounds);


			// Lays out a 20-pixel title bar with the close button 20 pixels from its right edge
			// and the canvas below; windowBounds is created only here in this class, and
			// recomputeView needs it.
			windowBounds =(new Rectangle(0,0,wid, height));
			setBounds(1,1,wid-2,height-2);
			imageCanvas.setBounds(1,20,wid-2,height-21);
			titleBar.setBounds(1,1,wid-2,20);
			closeButton.setBounds(wid-20,2,16,16);
			innerWidth = wid-2;
			innerHeight = height-21;
			originalBounds = framePanel.getBounds();
			computeLensSize(orientation, false);
			resized = true;
		} catch (Exception excep){
		}
	}
	public final void componentShown(ComponentEvent e){}

	/**
	 * Calls reset, which uses lensPanel and messages, so both must be set.
	 */
	protected final void finalize() throws Throwable {
		reset();
		tracker = null;
		imageCanvas = null;
		zoomRegion = null;
	}

	public final void paint(Graphics g){
		imageCanvas.repaint();
	}

	// setting the source rectangle
	public final void updateViewport(Rectangle sourceRect){
		// Writes into the existing viewRect object, so viewRect must already be non-null.
		viewRect.x = sourceRect.x;
		viewRect.y = sourceRect.y;
		viewRect.width = sourceRect.width;
		viewRect.height = sourceRect.height;
		titleOffset = 25;

		// Clamps the rectangle inside the source, keeping its size. For example, x 900 with width
		// 200 on a 1000-wide source moves x to 800.
		if(sourceRect.x < 0){
			viewRect.x = 0;
		} else if((sourceRect.x + sourceRect.width) > source.size.width){
			viewRect.x = source.size.width - sourceRect.width;
		}

		if(sourceRect.y < 0) {
			viewRect.y = 0;
			titleOffset = 0;
		} else if( (sourceRect.y + sourceRect.height) > source.size.height) {
			viewRect.y = source.size.height - sourceRect.height;
			titleOffset = 20;
		} else {
			titleOffset = 0;
		}
		refreshImage();
	}

	public final void actionPerformed(ActionEvent eve){
		// Switching to the mobile lens restarts at zoom 100 and recomputes from panelLocation,
		// which is set on the first mouse press.
		if(eve.getSource() == mobileLensItem){
			mobileMode = true;
			requestedZoom = 100;
			zoomPercent = 125;
			recomputeView();
		} else if(eve.getSource() == fixedLensItem){
			mobileMode = false;
			rotation = 2;
			repaint();
		}
		if(eve.getSource() == closeButton){
			lensPanel.setVisible(false);
			reset();
		}
	}

	public final void keyPressed(KeyEvent evt){
		if(evt.getSource() == mobileLensItem){
			mobileMode = true;
			requestedZoom = 100;
			zoomPercent = 125;
			recomputeView();
		} else if(evt.getSource() == fixedLensItem){
			mobileMode = false;
			rotation = 2;
			repaint();
		}

		Object source = evt.getSource();
		// Enter or Escape on the close button closes the lens in the same way as clicking it.
		if((evt.getKeyCode()==KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_ESCAPE) && source == closeButton ){
			lensPanel.setVisible(false);
			reset();
		}
	}

	public final void keyReleased(KeyEvent evt){}
	public final void keyTyped(KeyEvent evt){}

	public final void mouseReleased(MouseEvent evt){
		if(evt.getSource() == titleBar){
			// The new location is the panel position recorded at press plus the pointer movement;
			// the move is applied only if the whole frame stays strictly inside the container.
			if((panelLocation.x + evt.getX() - dragOffsetX +  framePanel.getBounds().width < containerSize.width) && ( panelLocation.y + evt.getY() - dragOffsetY + framePanel.getBounds().height < containerSize.height) && (panelLocation.x + evt.getX() - dragOffsetX > 0) && (panelLocation.y + evt.getY() - dragOffsetY > 0) )
				lensPanel.setLocation(panelLocation.x + evt.getX() - dragOffsetX, panelLocation.y+evt.getY()-dragOffsetY);
		}
	}

	public final void mouseDragged(MouseEvent evt){
		// Only the mobile lens follows drags live; in fixed mode the panel moves just once, on
		// release.
		if(evt.getSource() == titleBar && mobileMode){
			panelLocation = lensPanel.getLocation();
			if((panelLocation.x + evt.getX() - dragOffsetX +  framePanel.getBounds().width < containerSize.width) && ( panelLocation.y + evt.getY() - dragOffsetY + framePanel.getBounds().height < containerSize.height) && (panelLocation.x + evt.getX() - dragOffsetX > 0) && (panelLocation.y + evt.getY() - dragOffsetY > 0) )
				lensPanel.setLocation(panelLocation.x + evt.getX() - dragOffsetX, panelLocation.y+evt.getY()-dragOffsetY);
			recomputeView();
		}
	}

	private final void recomputeView(){
		if(mobileMode){
			double widthX = 0d, heightY = 0d;
			int widthInt, heightInt;
			// sourceSize becomes the displayed document size: the source size times the view's
			// current scales.
			widthInt  = (int)( ( (double) source.size.width)*(((ResizableSelectionView)(lensPanel.getParent())).getHorizontalScale()) );
			heightInt = (int)( ((double) source.size.height)*(((ResizableSelectionView)(lensPanel.getParent())).getVerticalScale()));
			sourceSize = new Dimension(  widthInt, heightInt );

			// compute center of zoom rect
			x=( panelLocation.x+offset.x + innerWidth /2 );
			// The lens centre in displayed document coordinates; the extra 20 skips the title bar.
			y=( panelLocation.y+offset.y + innerHeight/2 + 20);

			// source documnet rotation
			if((orientation & 4) != 0){
				int temp = x;
				x = y;
				y = sourceSize.width -temp;
			}else if((orientation & 2) != 0){
				x = sourceSize.width - x;
				y = sourceSize.height - y;
			}else if((orientation & 8) != 0){
				int temp = y;
				y = x;
				x = sourceSize.height - temp;
			}
			// After a resize, the scales come from sourceSize as computed above rather than from
			// the stored ratios; quarter-turn orientations swap which axis each scale applies to.
			double rtx, rty;
			if(resized){
				rtx = ((double)sourceSize.width)/source.size.width;
				rty = ((double)sourceSize.height)/source.size.height;
				if ((orientation & 4) != 0 || (orientation & 8) != 0) {
					 rtx = ((double)sourceSize.height)/source.size.width;
					 rty = ((double)sourceSize.width)/source.size.height;
				}
			} else {
				rtx = ratioX;
				rty = ratioY;
				if ((orientation & 4) != 0 || (orientation & 8) != 0) {
					 rtx = ratioY;
					 rty = ratioX;
				}
			}
			int width = this.getBounds().width ;
			int height = this.getBounds().height - 20;
			// Example: a 198-pixel-wide panel with rotation 4 samples 49 display pixels, which at
			// rtx 0.5 is 98 source pixels, shown across the whole canvas.
			int sWidth = width/this.rotation;
			int sHeight = height/this.rotation;
			double tempX = ((double)x - sWidth/2)/rtx;
			double tempY = ((double)y - sHeight/2)/rty;
			double finalWid = sWidth/rtx;
			double finalHgt = sHeight/rty;
			viewRect.x = (int) tempX;
			viewRect.y = (int) tempY;
			viewRect.width = (int)finalWid;
			viewRect.height = (int)finalHgt;
			if ((orientation & 4) != 0 || (orientation & 8) != 0) {
				int tmp = viewRect.width;
				viewRect.width = viewRect.height;
				viewRect.height = tmp;
				// The view is pulled back inside the source only while the panel lies over the
				// displayed document; a rotated source swaps the width and height limits.
				if ((panelLocation.x > (source.size.height*ratioY)) || (panelLocation.y > (source.size.width*ratioX))) {
					// do nothing
				} else {
					if (viewRect.x + viewRect.width > source.size.height)
						viewRect.x = source.size.height - viewRect.width;
					if (viewRect.y + viewRect.height > source.size.width)
						viewRect.y = source.size.width - viewRect.height;
				}
			} else {
				if ((panelLocation.x > (source.size.width*ratioX)) || (panelLocation.y > (source.size.height*ratioY))) {
					// do nothing
				} else {
					if (viewRect.x + viewRect.width > source.size.width)
						viewRect.x = source.size.width - viewRect.width;
					if (viewRect.y + viewRect.height > source.size.height)
						viewRect.y = source.size.height - viewRect.height;
				}
			}
			windowBounds.x = 0;
			windowBounds.y = 0;
			windowBounds.width = (int) this.getBounds().width;
			windowBounds.height = (int) this.getBounds().height - 20;
			// A rectangle that starts left of or above the source is not rendered, and the
			// previous image stays.
			if(viewRect.x<0 || viewRect.y<0) return;
			refreshImage();
		}
	}

	public final void mousePressed(MouseEvent event){

		boolean popupTrigger = false;

		try {
			// On an Apple VM, modifier values 18 or 26 also count as a popup trigger.
			if(System.getProperty("java.vendor").indexOf("Apple")!=-1 && (event.getModifiers()==18 || event.getModifiers()==26))
				popupTrigger = true;
			else
				if(event.isPopupTrigger())
					popupTrigger = true;
		} catch(Exception e) {
			popupTrigger = false;
		}

		if( (event.getModifiers() == InputEvent.BUTTON3_MASK) || (popupTrigger) ){
			if(event.getSource() == imageCanvas ) {
			// checking for mouse popup trigger as button3 clicked
				if(mobileMode){
					mobileLensItem.setEnabled(false);
					fixedLensItem.setEnabled(true);
				} else {
					mobileLensItem.setEnabled(true);
					fixedLensItem.setEnabled(false);
				}
			zoomMenu.show(this, event.getX(), event.getY());
			}
		}

		// Cursor types 4 to 11 are the java.awt.Cursor resize cursors, so presses while resizing
		// change nothing below.
		if (((Component)event.getSource()).getCursor().getType() >= 4 && ((Component)event.getSource()).getCursor().getType()<= 11) return;

		widthInches  = (float)source.dpiX/screenDpi;
		heightInches = (float)source.dpiY/screenDpi;
		panelLocation = lensPanel.getLocation();

		if( event.getSource() == titleBar ){
			dragOffsetX = event.getX();
			dragOffsetY = event.getY();
		}

		// cycle the mobile lens magnification on a left click
		else if ((event.getModifiers() == InputEvent.BUTTON1_MASK) && mobileMode) {

			if(event.getSource() != imageCanvas) return ;

			// Doubling rotation halves the sampled area, doubling magnification; after 16 it
			// returns to 2.
			switch(rotation){
				case 2:
					rotation = 4;
					break;
				case 4:
					rotation = 8;
					break;
				case 8:
					rotation = 16;
					break;
				case 16:
					rotation = 2;
					break;
			}
			recomputeView();
		}

		else if( event.getSource() == imageCanvas) {
			if(zoomImage==null)
				return;
			// The lens is sized for the upcoming level zoomPercent before that level becomes
			// requestedZoom and the next one is chosen.
			computeLensSize(orientation,true);
			switch(this.zoomPercent) {
				case 100:
					requestedZoom =  100;
					this.zoomPercent=125;
					break;
				case 125:
					requestedZoom =  125;
					this.zoomPercent=150;
					break;
				case 150:
					requestedZoom = 150;
					this.zoomPercent=200;
					break;
				case 200:
					requestedZoom =  200;
					if((widthInches/2)>1 && (heightInches/2)>1) this.zoomPercent=300;
					else this.zoomPercent=100;
					break;
				case 300:
					requestedZoom =  300;
					this.zoomPercent = 100;
					break;
			}
		}else{
		//	compute the starting pt to refer the document
			pointerX = event.getX() + offset.x;
			pointerY = event.getY() + offset.y + 10; //unexplained pixel

			if(isVisible()){
				// A press past the displayed document resets zoomPercent to the current level and
				// leaves the lens unchanged.
				if(pointerX>sourceSize.width || pointerY>sourceSize.height){
					this.zoomPercent = requestedZoom;
					return;
				}

				// Maps the pointer into the unrotated document frame and picks scales that convert
				// displayed pixels back to source pixels; quarter turns swap the axes.
				if((this.orientation & 4) != 0){
					int temp = pointerX;
					pointerX = pointerY;
					pointerY = sourceSize.width - temp;

					zoomScaleX = (double) ((double)sourceSize.height/(double)source.size.width);
					zoomScaleY = (double) ((double)sourceSize.width/(double)source.size.height);


				}else if((this.orientation & 8) != 0){
					int temp = pointerY;
					pointerY = pointerX;
					pointerX = sourceSize.height - temp;

					zoomScaleX = (double) ((double)sourceSize.height/(double)source.size.width);
					zoomScaleY = (double) ((double)sourceSize.width/(double)source.size.height);

				}else if((this.orientation & 2) != 0){
					int tmp1 = pointerY;
		            int tmp2 = pointerX;
		            pointerY = sourceSize.height - tmp1;
		            pointerX = sourceSize.width - tmp2;

				    zoomScaleX = (double) ratioX;
				    zoomScaleY = (double) ratioY;
				}else if((this.orientation & 1) != 0){
				    zoomScaleX = (double) ratioX;
				    zoomScaleY = (double) ratioY;
				}
				computeLensSize(this.orientation, false);
			}
		}
	}

	private final void refreshImage(){
		tracker = new MediaTracker(this);
		RegionImageProducer producer =
			new RegionImageProducer(source, viewRect, windowBounds, orientation);
		zoomImage = Toolkit.getDefaultToolkit().createImage(producer);
		tracker.addImage(zoomImage, 0);
		try {
            // Blocks the calling thread until the producer finishes; on an exception it returns
            // without repainting.
            tracker.waitForAll();
        } catch (Exception e) {
            System.out.println("Exception occured while creating zoom window image.."+ e);
            return;
        }
	    repaint();
	}

	// Sets the clip to zoomed in.
	public final void setClip(AnnotationManager clip){
		// Reads source, so attachSource must come first. A null clip leaves the previous
		// zoomRegion, while an empty one clears it.
		sourceWidth = source.size.width;
		sourceHeight = source.size.height;
		if(clip !=null){
			if(clip.getAllAnnotations().isEmpty()== false){
				zoomRegion=(AnnotationManager)clip.clone();
				zoomRegion.refreshAnnotationList();
			}else{
				zoomRegion = null;
			}
		}
	}

   // Releases the zoom image and resets the lens state.
	public final void reset(){
		if(zoomImage!= null){
			tracker.removeImage(zoomImage, 0);
			zoomImage.flush();
			zoomImage= null;
		}
		zoomRegion = null;
		source = null;
		this.setLocation(0,0);
		// Uses lensPanel, which attachSource sets, and returns the lens to the panel's top left.
		lensPanel.setLocation(10,10);
		requestedZoom = initialZoom;
		// The same mapping as in the constructor, but widthInches now holds the last pressed
		// ratio, so 200 can lead to 300.
		switch(requestedZoom){
			case 100:
				zoomPercent = 125;
				break;
			case 125:
				zoomPercent = 150;
				break;
			case 150:
				zoomPercent = 200;
				break;
			case 200:
				if((widthInches/2)>1 && (heightInches/2)>1)
					zoomPercent = 300;
				else
					zoomPercent = 100;
				break;
			case 300:
				zoomPercent = 100;
				break;
			default:
				requestedZoom = 100;
				zoomPercent = 125;
				break;
		}
		rotation = 2;
		title = messages.getMessage("DIALOG_ZoomWindow","Zoom Window");
		mobileMode = false;
		resized = false;
	}


	// compute size of zoomrectangle needed
	private final void computeLensSize(int orientation, boolean fromMouseEvent){
		sourceWidthF = (float)((ImageRotator)source).dpiX;
		sourceHeightF = (float)((ImageRotator)source).dpiY;
		int widthInt, heightInt;
		if(fromMouseEvent){
			widthInt = zoomPercent;
			if(zoomPercent!=300){
				int inWidth = imageCanvas.getSize().width;
				int inHeight = imageCanvas.getSize().height;
				// Example: dpi 200 on a 96-dpi screen gives 2.083; at zoom 125 with a 198-wide
				// canvas this is 2.083*100/125*198, about 330 source pixels.
				lensWidth  = (int)((widthInches  * 100)/widthInt*inWidth  + 0.5);
				lensHeight = (int)((heightInches * 100)/widthInt*inHeight + 0.5);

				// rotation check for rect
				if(((orientation & 4) != 0) || ((orientation & 8) != 0)){
					int temp = lensWidth;
					lensWidth = lensHeight;
					lensHeight = temp;
				}
			} else {
				// At 300 the lens fills the inner area, scaled on one axis by the ratio of
				// horizontal to vertical dpi.
				aspect = sourceWidthF/sourceHeightF;
				if(sourceWidthF > sourceHeightF) {
					lensWidth = innerWidth;
					lensHeight = (int)(innerHeight/aspect);
					// rotation check for rect
					if( ((orientation & 4) != 0) || ((orientation & 8)!= 0) ){
					int temp = lensWidth;
					lensWidth = lensHeight;
					lensHeight = temp;
					}
				} else if(sourceWidthF < sourceHeightF) {
					lensHeight = innerHeight;
					lensWidth = (int)(innerWidth*aspect);
					// rotation check for rect
					if( ((orientation & 4) != 0) || ((orientation & 8)!= 0) ){
					int temp = lensWidth;
					lensWidth = lensHeight;
					lensHeight = temp;
					}
				} else {
					lensHeight = innerHeight;
					lensWidth = innerWidth;				// rotation check for rect
					if( ((orientation & 4) != 0) || ((orientation & 8)!= 0) ){
					int temp = lensWidth;
					lensWidth = lensHeight;
					lensHeight = temp;
					}				}
			}
		} else {
			widthInt = requestedZoom;
			if(requestedZoom!=300){
				lensWidth  = (int) ((widthInches  * 100)/widthInt*innerWidth + 0.5);
				lensHeight = (int) ((heightInches * 100)/widthInt*innerHeight + 0.5);

				// rotation check for rect
				if( ((orientation & 4) != 0) || ((orientation & 8)!= 0) ){
					int temp = lensWidth;
					lensWidth = lensHeight;
					lensHeight = temp;
				}
			} else {
				aspect = sourceWidthF/sourceHeightF;
				if(sourceWidthF > sourceHeightF){
					lensWidth = innerWidth;
					lensHeight = (int)(innerHeight/aspect);

					// rotation check for rect
					if( ((orientation & 4) != 0) || ((orientation & 8)!= 0) ){
					int temp = lensWidth;
					lensWidth = lensHeight;
					lensHeight = temp;
					}

				} else if(sourceWidthF < sourceHeightF){
					lensHeight = innerHeight;
					lensWidth = (int)(innerWidth*aspect);
					// rotation check for rect
					if( ((orientation & 4) != 0) || ((orientation & 8)!= 0) ){
					int temp = lensWidth;
					lensWidth = lensHeight;
					lensHeight = temp;
					}
				} else {
					lensHeight = innerHeight;
					lensWidth = innerWidth;
					// rotation check for rect
					if( ((orientation & 4) != 0) || ((orientation & 8)!= 0) ){
					int temp = lensWidth;
					lensWidth = lensHeight;
					lensHeight = temp;
					}
				}
			}
		}
		// compute rotated box on parent document
 		Rectangle clip = new Rectangle();
		if(this.isVisible()){
			// The lens is capped at the source size, then centred on the pointer converted back to
			// source pixels.
			if(source.size.width < lensWidth) lensWidth = source.size.width;
			if(source.size.height < lensHeight) lensHeight = source.size.height;
			clip.x = (int) (pointerX/zoomScaleX -  lensWidth/2);
			clip.y = (int) (pointerY/zoomScaleY - lensHeight/2);
			// Width and height are taken as the difference of the truncated edges, so the two
			// edges match the centre even after rounding.
			clip.width = (int)(pointerX/zoomScaleX + lensWidth/2) - clip.x;
			clip.height = (int)(pointerY/zoomScaleY + lensHeight/2) - clip.y;

		updateViewport(clip);
		}
	}

	public final int getRequestedZoom(){
		return requestedZoom;
	}
}
