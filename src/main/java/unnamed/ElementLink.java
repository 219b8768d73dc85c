package unnamed;

class ElementLink extends Element {
    public int index;

    /**
     * Stores the annotation in the field inherited from Element.
     */
    public final void attach(Annotation annotation) {
        super.annotation = annotation;
    }

    public final void setIndex(int i) {
        index = i;
    }
}
