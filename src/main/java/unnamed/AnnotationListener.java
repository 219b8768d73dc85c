/*
 * Event listener contract: each implementor receives StyleEvent objects through receiveAnnotation.
 */
package unnamed;

import java.util.EventListener;

public interface AnnotationListener extends EventListener {
    public void receiveAnnotation(StyleEvent event);
}
