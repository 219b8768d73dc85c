package unnamed;

import java.util.EventListener;

/**
 * Listener interface for <code>ViewerEvent</code> notifications.
 *
 * @see ViewerEvent
 */
public interface ImageEventListener extends EventListener
{
  /**
   * Receives <code>ViewerEvent</code> notifications.
   *
   * @param type user interface modification
   */
  void receiveUI(ViewerEvent type);
}//interface
