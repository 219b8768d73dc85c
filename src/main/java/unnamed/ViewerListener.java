/*
 * Callback contract that receives ViewerEvent2 notifications through receiveViewer.
 */
package unnamed;

import java.util.EventListener;

public interface ViewerListener extends EventListener {
  public void receiveViewer(ViewerEvent2 event);
}
