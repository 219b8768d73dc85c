/*
 * Plain holder for an integer origin and a size per axis.
 */
package unnamed;

class Bounds
{
  int originX;
  int originY;
  int sizeX;
  int sizeY;
}
