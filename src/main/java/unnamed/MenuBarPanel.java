package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Mock menu bar panel built from AWT labels and popup menus.
 */
public class MenuBarPanel extends Panel implements MouseMotionListener,MouseListener 
{
	private Color background;
	private PopupMenu[] menus;
	private Label[] menuLabels;
	private int highlightIndex;
	private int openIndex;
	private boolean menuShown;
	private boolean leftAligned = true;

	/**
	 * Constructor -- sets up the event handlers and appearance.
	 */
	public MenuBarPanel(boolean leftAlign) 
	{
		this.leftAligned = leftAlign;
		
		if(leftAligned) {
		    setLayout(new FlowLayout(FlowLayout.LEFT));
		}else {
		    setLayout(new FlowLayout(FlowLayout.RIGHT));
		}
		background = SystemColor.menu;
		setBackground(background);
		addMouseMotionListener(this); // Needed so we can highlight menu items
		addMouseListener(this);
		highlightIndex = -1;
		openIndex = -1;
		menuShown = false;
		
		// Put a default label on -- so something shows before
		// the menu bar is set
		menuLabels = new Label[1];
		menuLabels[0] = new Label("...",Label.LEFT);
		menuLabels[0].addMouseMotionListener(this);
		menuLabels[0].addMouseListener(this);
		add(menuLabels[0]);
		
		validate();
	}

	/**
	 * Removes everything on the menu bar, does this by removing the
	 * individual menu labels and listeners
	 */
	protected final void clearMenuLabels() 
	{
		if(menuLabels != null) {
			for (int i=0; i < menuLabels.length; i++) {
				remove(menuLabels[i]);
				menuLabels[i].removeMouseListener(this);
				menuLabels[i].removeMouseMotionListener(this);
			}
		}
		if(menus != null) {
			for (int i=0; i < menus.length; i++) {
				remove(menus[i]);
			}
		}
	}

	// The following do nothing, included because of the listener interfaces
	public final void mouseClicked(MouseEvent e) { }
	public final void mouseDragged(MouseEvent e) { }
	public final void mouseEntered(MouseEvent evt) { }

	/**
	 * Clears the highlighted and open menus when the mouse leaves.
	 */
	public final void mouseExited(MouseEvent evt) 
	{
		// Leaving the panel or a label drops both the highlight and the open marker.
		highlightIndex = -1;
		openIndex = -1;
		repaint();
	}

	/**
	 * Highlights the menu label under the mouse.
	 */
	public final void mouseMoved(MouseEvent evt) 
	{
		int old = highlightIndex;
		int oldOpen = openIndex;
		highlightIndex = -1;
		if (evt.getSource() instanceof Label) {
			Label source = (Label) evt.getSource();
			for (int i=0; i<menuLabels.length; i++) {
				if (menuLabels[i] == source) {
					// The open label is never highlighted. While a menu is open, moving onto
					// another label moves the open marker to that label.
					if (i != openIndex) {
						if (openIndex >= 0) {
							openIndex = i;
						} else {
							highlightIndex = i;
						}
					}
				}
			}
		}
		if (highlightIndex != old || openIndex != oldOpen) {
			repaint();
		}
	}

	/**
	 * Opens the pressed menu, or closes the one already open.
	 */
	public final void mousePressed(MouseEvent evt) 
	{
		int old = openIndex;
		// Any press while a menu is open only closes it and turns the open label back into the
		// highlighted one. A new menu can open only on a later press.
		if (openIndex >= 0) {
			highlightIndex = openIndex;
			openIndex = -1;
			repaint();
			return;
		}
		openIndex = -1;
		if (evt.getSource() instanceof Label) {
			Label source = (Label) evt.getSource();
			for (int i=0; i<menuLabels.length; i++) {
				if (menuLabels[i] == source) {
					openIndex = i;
					highlightIndex = -1;
					// Reset so that the next paint shows this label's popup exactly once.
					menuShown = false;
				}
			}
		}
		if (openIndex != old) {
			repaint();
		}
	}

	public final void mouseReleased(MouseEvent e) { }

	/**
	 * Put the menubar panel onto the screen
	 */
	public final void paint(Graphics g) 
	{
		Rectangle bound = getBounds();
		g.setColor(background);
		g.fillRect(0,0,bound.width,bound.height);
		if (menuLabels != null) {
			for (int i=0; i<menuLabels.length; i++) {
			    
				// Make sure that disabled menus really seem disabled.
				boolean anyEnabled = false;
				// Before setMenuBar, menus is null, so the placeholder label counts as having
				// nothing enabled and is drawn grey.
				if (menus != null) {
					for (int j=0; j<menus[i].getItemCount(); j++) {
						// Items labelled "-" are separators and do not make a menu count as
						// enabled.
						if (menus[i].getItem(j).isEnabled() && !(menus[i].getItem(j).getLabel().equalsIgnoreCase("-"))) {
							anyEnabled = true;
						}
					}
				}
				if (anyEnabled == false) {
					menuLabels[i].setForeground(new Color(137,137,137));
					if(System.getProperty("java.vendor").indexOf("Microsoft")!=-1) {
						menuLabels[i].repaint();
					}
		    } else {
					menuLabels[i].setForeground(new Color(2));
					if(System.getProperty("java.vendor").indexOf("Microsoft")!=-1) {
						menuLabels[i].repaint();
					}
				}

			if (menuLabels[i] != null)
			{
				Rectangle labelBound = menuLabels[i].getBounds();
				// A raised frame marks the highlighted label and a sunken frame marks the open
				// one. Menus with nothing enabled get neither.
				if ((i == highlightIndex) && (anyEnabled)) {
					g.draw3DRect(labelBound.x - 1, labelBound.y - 1,
						labelBound.width + 2, labelBound.height + 2,
						true);
				}
				if ((i == openIndex) && (anyEnabled)) {
					g.draw3DRect(labelBound.x - 1, labelBound.y - 1,
					labelBound.width + 2, labelBound.height + 2,
					false);
					// The popup is shown from paint, and menuShown keeps later repaints from
					// showing it again.
					if (menuShown == false) {
						menuShown = true;
						if ((menuLabels[i].getForeground() != Color.white) &&  anyEnabled) {
							menus[i].show(this, labelBound.x,
										  labelBound.y + labelBound.height + 1);
						}
					}
				}
				g.drawString(menuLabels[i].getText(),
							 labelBound.x + 10,
							 labelBound.y + 3);

			}		
		  }
		}
	}
	
	/**
	 * Set the menubar from an instance of a java.awt.MenuBar
	 */
	public final void setMenuBar(MenuBar menubar) 
	{
		clearMenuLabels();
		int nmenus = menubar.getMenuCount();		
		menuLabels = new Label[nmenus];
		menus = new PopupMenu[nmenus];
		int fontsize = 11;
		
		if (fontsize > 11) {
			fontsize = 11;
		}
		else
			if (fontsize < 8) {
				fontsize = 8;
			}
			
			/* try to make all the menu entries dispalyed nicely in the control */
			int totalLen = 10;
			// Shrinks the font one step per pass until every label fits in under 400 pixels. For
			// example, three labels measuring 40, 50 and 60 give 10 + 60 + 70 + 80 = 220, which
			// fits on the first pass.
			while (true) {
				int measuredLen = totalLen;
				Font defaultFont;
				if ( System.getProperty("os.name").indexOf("Linux") != -1)
				{
					defaultFont = new Font("Courier", Font.BOLD, fontsize + 3);
				}
				else
				{
					defaultFont = new Font("Arial", Font.PLAIN, fontsize);
				}
				FontMetrics metrics = getFontMetrics(defaultFont);
				for (int i = 0; i < nmenus; i++) {
					Menu menu = menubar.getMenu(i);
					String label = menu.getLabel();
					// Each menu costs its text width plus 10 of label padding plus a 10 gap, the
					// same amounts that len and totalLen use below.
					measuredLen += metrics.stringWidth(label) + 10 + 10;
					
				}
				if (measuredLen < 400 || fontsize <= 8)
				{
					PopupMenu popup = new PopupMenu();
					/* Left-aligned menu bar */
					if (leftAligned) {
						for (int i = 0; i < nmenus; i++) {
							Menu menu = menubar.getMenu(i);
							String label = menu.getLabel();
							int nitems = menu.getItemCount();
							menuLabels[i] = new Label(label, Label.CENTER);
							menuLabels[i].setFont(defaultFont);
							menuLabels[i].addMouseMotionListener(this);
							menuLabels[i].addMouseListener(this);
							int len = metrics.stringWidth(label) + 10;
							menuLabels[i].setBounds(totalLen, 4, len, 16);
							
							totalLen += len + 10;
							add(menuLabels[i]);
							menus[i] = new PopupMenu(label);
							// Adding an item moves it out of the source menu, so index 0 is always the next one
							for (int j = 0; j < nitems; j++) {
								MenuItem item = menu.getItem(0);
								item.setFont(defaultFont);
								menus[i].add(item);
							}			      		      
							add(menus[i]);
						}
					}
					else 
					{
						/* Right-aligned menu bar */
						for (int i = nmenus - 1; i >= 0; i--) {
							Menu menu = menubar.getMenu(i);
							String label = menu.getLabel();
							int nitems = menu.getItemCount();
							menuLabels[i] = new Label(label, Label.CENTER);
							menuLabels[i].setFont(defaultFont);
							menuLabels[i].addMouseMotionListener(this);
							menuLabels[i].addMouseListener(this);
							int len = metrics.stringWidth(label) + 10;
							menuLabels[i].setBounds(totalLen, 4, len, 16);
							
							totalLen += len + 10;
							add(menuLabels[i]);
							menus[i] = new PopupMenu(label);
							// Index 0 is read each time because adding an item moves it out of the
							// source menu.
							for (int j = 0; j < nitems; j++) {
								MenuItem item = menu.getItem(0);
								item.setFont(defaultFont);
								menus[i].add(item);
							}			      		      
							add(menus[i]);
						}
						
					}
					
					validate();
					return;
				}
				/* The total length was to long, so try next smaller font size */
				if (measuredLen >= 400)
					fontsize--;
			}
	}
	
}
