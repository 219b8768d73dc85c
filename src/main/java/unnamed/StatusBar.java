/*
 * Status bar that paints the title of its ZoomWindow2 in white 10-point Arial on dark blue, with
 * initial bounds of 200 by 20 at the origin.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;

 class StatusBar extends Panel {

    private final ZoomWindow2 zw ;

    public StatusBar( ZoomWindow2 _zw ) {
        zw = _zw ;
        setLayout( null ) ;

        setBackground(new Color(10,36,106));

        setBounds( 0, 0, 200, 20 ) ;
        setForeground( Color.white ) ;
        setFont( new Font( "Arial", Font.PLAIN, 10 ) ) ;
    }

    public final void paint( Graphics g ) {
        // Reads the title afresh on each paint, at baseline y=14, so a changed title appears after
        // the next repaint.
        g.drawString( zw.title, 4, 14 ) ;
    }

}
