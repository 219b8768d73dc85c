/*
 * Collects Attribute objects in insertion order in a raw, synchronized Vector.
 */
package unnamed;

import java.util.Vector;

public class AttributeList {
	public Vector attributes;
	
	public AttributeList() {
		attributes = new Vector();
	}
	
	public final void addAttribute(Attribute attribute) {
		attributes.addElement(attribute);
	}
}
