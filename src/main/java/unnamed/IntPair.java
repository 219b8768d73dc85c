/*
 * Holds two package-visible integers, each starting at zero.
 */
package unnamed;

class IntPair
{
  int first,second;
}
