/*
 * AWT panel that paints a zoomed image and its annotations, taking its inputs from two ZoomWindow2
 * objects. paint writes the title, scale, buffers and bounds only into state, and only reads from
 * settings. Each paint rebuilds the title and then takes one of two paths. The mobile path scales
 * by ratio times rotation and keeps an offscreen buffer; the desktop path scales by requestedZoom,
 * with a separate fit when it equals 300.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;

class ZoomWindow extends Panel {
	private final ZoomWindow2 state;
	private Canvas canvas;
	private ZoomWindow2 settings;      


	/**
	 * The panel is two pixels shorter than innerHeight, while windowBounds keeps the full height.
	 * Any exception is printed and not rethrown, so the panel still exists with whatever fields
	 * were set.
	 */
	public ZoomWindow(ZoomWindow2 state, ZoomWindow2 settings) {
		this.state = state;
		this.settings = settings;
		try {
			this.setLayout(null);
			setSize(settings.innerWidth, settings.innerHeight - 2);
			state.windowBounds = new Rectangle(0, 0, settings.innerWidth, settings.innerHeight);
			state.viewRect = new Rectangle();
			canvas = new Canvas();
			add(canvas);
			canvas.setVisible(true);
		} catch (Exception e) {
			System.out.println("Exception occurred while constucting zoom window..." + e);        
		}
	}

	public final void paint(Graphics g) {
		// Resetting the title from the message first means the zoom suffixes added below never
		// pile up across repaints.
		state.title = state.messages.getMessage("DIALOG_ZoomWindow", "Zoom Window");
		// RTL applies when the DIALOG_Alignment message equals RightToLeft, ignoring case; it puts
		// the zoom label before the title instead of after it.
		boolean isRTL = settings.messages.getMessage("DIALOG_Alignment", "LeftToRight").equalsIgnoreCase("RightToLeft");
		if(settings.mobileMode){ //mobile mode
			if(isRTL)
				state.title = ("( "+state.rotation + "x ) ")+settings.messages.getMessage("DIALOG_ZoomWindow", "Zoom Window");
			else
				state.title = settings.messages.getMessage("DIALOG_ZoomWindow", "Zoom Window")+" ( "+state.rotation+"x )";
			state.titleBar.repaint();

			// The buffer is recreated when it is missing or when its width or height differs from
			// zoomImage, and a fresh Graphics replaces the disposed one on every paint.
			if (state.buffer == null) {
				state.buffer = createImage (state.zoomImage.getWidth(this), state.zoomImage.getHeight(this));
			} else if (state.buffer.getWidth(this) != state.zoomImage.getWidth(this)) {
				state.buffer = createImage (state.zoomImage.getWidth(this), state.zoomImage.getHeight(this));
			} else if (state.buffer.getHeight(this) != state.zoomImage.getHeight(this)) {
				state.buffer = createImage (state.zoomImage.getWidth(this), state.zoomImage.getHeight(this));
			}
			if (state.bufferGraphics != null) state.bufferGraphics.dispose();
			state.bufferGraphics = state.buffer.getGraphics();

			int orien = state.orientation & 4;
			// With orientation & 4 or & 8 set, panelLocation is checked against
			// settings.sourceSize; otherwise it is checked against the source size times the
			// ratio. Past either edge, only the background color changes and nothing is drawn.
			if (orien != 0 || (state.orientation & 8) != 0) {
				if (state.panelLocation.x > settings.sourceSize.width ||
						state.panelLocation.y > settings.sourceSize.height) {
					this.setBackground(new Color(212,208,200));
					return;
				} else
					this.setBackground(Color.white);
			} else if (state.panelLocation.x > state.sourceWidth*state.ratioX ||
					state.panelLocation.y > state.sourceHeight*state.ratioY) {
				this.setBackground(new Color(212,208,200));
				return;
			} else
				this.setBackground(Color.white);

			// Example: ratioX 0.5, rotation 2 and viewRect.x 100 give zoomX 1.0 and xlate_x 100;
			// translating by -100 and drawing at +100 puts the image at the panel origin,
			// stretched to the panel size.
			final double zoomX = settings.ratioX*state.rotation;
			final double zoomY = settings.ratioY*state.rotation;
			final int xlate_x = (int)(zoomX*settings.viewRect.x);
			final int xlate_y = (int)(zoomY*settings.viewRect.y);
			g.translate(-xlate_x, -xlate_y);
			state.bufferGraphics.drawImage(state.zoomImage, 0, 0, getSize().width, getSize().height, null);
			g.drawImage(state.zoomImage, xlate_x, xlate_y, getSize().width, getSize().height, null);

			// Annotations are drawn only with a zoomRegion, orientation & 1, and a source that is
			// ready with its stream ended, and they use the translated Graphics.
			if (state.zoomRegion != null && (state.orientation & 1) != 0) {
				if (state.source.ready && state.source.theStreamEndedFlag) {
					state.scale = (float)(zoomX * settings.widthInches);
					state.zoomRegion.layoutAnnotations(zoomX, zoomY, (int)(state.source.size.width*zoomX),
							(int)(state.source.size.height*zoomY), state.scale,
							state.source.size.width, state.source.size.height);
					state.zoomRegion.paintAnnotations(g, zoomX, zoomY, (int)(state.source.size.width*zoomX),
							(int)(state.source.size.height*zoomY), state.scale);
				}
			}
			return;
		}

		// Scale adjustment for current screen resolution
		if (state.requestedZoom != 300) {
			state.scale = (float)((double)(((double)state.requestedZoom/((double)state.heightInches*100))
					*(double)state.sourceHeightF)/(double)Toolkit.getDefaultToolkit().getScreenResolution());
		} else {
			state.scale = (float)((double)state.sourceHeightF/(double)Toolkit.getDefaultToolkit().getScreenResolution());
		}

		// Drawing happens only when a tracker exists and none of its media errored; otherwise the
		// panel is filled gray. A null zoomImage draws nothing and leaves the title bar
		// unrepainted.
		if(state.tracker!=null && (state.tracker.statusAll(false) & MediaTracker.ERRORED) == 0) {
			if (state.zoomImage!=null) {
				if (state.requestedZoom != 300) {
					if(isRTL)
						state.title = ("("+"%"+state.requestedZoom+")") +" "+ state.title;
					else
						state.title += " ("+state.requestedZoom+"%)";
					// Both offsets scale viewRect by requestedZoom over inches*100. xlate_y also
					// adds titleOffset while the draw y does not, so the image lands titleOffset
					// pixels above the panel top.
					int xlate_x = (int)(((float)state.viewRect.x*state.requestedZoom)/(state.widthInches*100.0));
					int xlate_y = (int)(((float)state.viewRect.y*state.requestedZoom)/(state.heightInches*100.0)+state.titleOffset);
					g.translate(-xlate_x, -xlate_y);
					g.drawImage(state.zoomImage, xlate_x, (int)(((float)state.viewRect.y*state.requestedZoom)/(state.heightInches*100.0)),
							getSize().width, getSize().height, null);

					if (state.zoomRegion != null && (state.orientation & 1) != 0) {
						if (state.source.ready && state.source.theStreamEndedFlag) {
							// The annotations use the same requestedZoom/(inches*100) factors as
							// the image, so they stay aligned with it.
							state.zoomRegion.layoutAnnotations(state.requestedZoom/(state.widthInches*100.0), state.requestedZoom/(state.heightInches*100.0),
									(int)(state.sourceWidth*state.requestedZoom/(state.widthInches*100.0)), (int)
									(state.sourceHeight*state.requestedZoom/(state.heightInches*100.0)),
									state.scale, settings.sourceWidth, settings.sourceHeight);
							state.zoomRegion.paintAnnotations(g, state.requestedZoom/(state.widthInches*100.0), state.requestedZoom/(state.heightInches*100.0),
									(int)(state.sourceWidth*state.requestedZoom/(state.widthInches*100.0)), (int)(state.sourceHeight*state.requestedZoom/(state.heightInches*100.0)),
									state.scale);
						}
					}
				} else {
					String s = settings.messages.getMessage("DIALOG_ScanDPI", "ScanDPI");
					if(isRTL)
						state.title = ("( "+s+" ) ") + state.title;
					else
						state.title += " (" + s + ")";
					// At 300, the larger of sourceWidthF and sourceHeightF decides the fit: wider
					// sources stretch y by aspect, taller ones divide x by aspect, and equal ones
					// draw unscaled.
					if (state.sourceWidthF > state.sourceHeightF) {
						int xlate_x = state.viewRect.x;
						int xlate_y = (int)(state.viewRect.y*state.aspect + state.titleOffset);
						g.translate(-xlate_x, -xlate_y);
						g.drawImage(state.zoomImage, xlate_x, (int)(state.viewRect.y*state.aspect),
								settings.innerWidth, settings.innerHeight, null);

						if (state.zoomRegion != null && (state.orientation & 1) != 0) {
							if (state.source.ready && state.source.theStreamEndedFlag) {
								state.zoomRegion.layoutAnnotations(1.0, state.aspect, state.sourceWidth, (int)(state.sourceHeight*state.aspect),
										state.scale, settings.sourceWidth, settings.sourceHeight);
								state.zoomRegion.paintAnnotations(g, 1.0, state.aspect, state.sourceWidth, (int)(state.sourceHeight*state.aspect), state.scale);
							}
						}
					} else if (state.sourceWidthF < state.sourceHeightF) {
						int xlate_x = (int)(state.viewRect.x / state.aspect);
						int xlate_y = state.viewRect.y;
						g.translate(-xlate_x, -(xlate_y + state.titleOffset));
						g.drawImage(state.zoomImage, (int)(state.viewRect.x/state.aspect), state.viewRect.y,
								settings.innerWidth, settings.innerHeight, null);

						if (state.zoomRegion != null && (state.orientation & 1) != 0) {
							if (state.source.ready && state.source.theStreamEndedFlag) {
								state.zoomRegion.layoutAnnotations(1/state.aspect, 1.0, (int)(state.sourceWidth / state.aspect), state.sourceHeight,
										state.scale, settings.sourceWidth, settings.sourceHeight);
								state.zoomRegion.paintAnnotations(g, 1/state.aspect, 1.0, (int)(state.sourceWidth / state.aspect), state.sourceHeight, state.scale);
							}
						}
					} else {
						int xlate_x = state.viewRect.x;
						int xlate_y = state.viewRect.y;
						g.translate(-xlate_x, -(xlate_y + state.titleOffset));
						g.drawImage(state.zoomImage, xlate_x, xlate_y, settings.innerWidth, settings.innerHeight+25, null);

						if (state.zoomRegion != null && (state.orientation & 1) != 0) {
							if (state.source.ready && state.source.theStreamEndedFlag) {
								state.zoomRegion.layoutAnnotations(1.0, 1.0, state.sourceWidth, state.sourceHeight, state.scale,
										settings.sourceWidth, settings.sourceHeight);
								state.zoomRegion.paintAnnotations(g, 1.0, 1.0, state.sourceWidth, state.sourceHeight, state.scale);
							}
						}
					}
				}
				// The title bar is repainted only once the title text is final for this paint.
				state.titleBar.repaint();
			}
		} else {
			g.setColor(Color.gray);
			g.fillRect(0, 0, getBounds().width, getBounds().height);
		}
	}

	/**
	 * Calling paint directly skips the default background clear before painting.
	 */
	@Override
	public final void update(Graphics g) {
		paint(g);
	}
}
