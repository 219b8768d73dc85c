/*
 * Pairs start and end Points, both created at (0,0) by the constructor.
 */
package unnamed;

import java.awt.Point;

class PointPair
{
  Point start,end;
  
  PointPair()
  {
    start = new Point();
    end   = new Point();
  }
}
