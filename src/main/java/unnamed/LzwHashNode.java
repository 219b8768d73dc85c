/*
 * Chained hash node that maps a prefix code and a suffix byte to an encoder code.
 */
package unnamed;

class LzwHashNode
{
 int prefix;
 int suffix;
 int code;
 LzwHashNode next;
}
