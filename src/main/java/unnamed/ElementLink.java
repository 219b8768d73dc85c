/*
 * Element that records an annotation as its parent and keeps a settable index.
 */
package unnamed;

class ElementLink extends Element {
    public int index;

    public final void attach(Annotation annotation) {
        // Overwrites any earlier parent.
        super.parent = annotation;
    }

    public final void setIndex(int i) {
        index = i;
    }
}
