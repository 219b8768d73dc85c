/*
 * Integer origin and size per axis; JpegFrameInfo keeps two, as rangeX and rangeY.
 */
package unnamed;

class Extent
{
  int originX, originY;
  int sizeX, sizeY;
}
