/*
 * Data-less Element that only records an annotation as its parent.
 */
package unnamed;

class ShapeNode extends Element {

	public final void attach(Annotation annotation) {
		parent = annotation;
	}
}
