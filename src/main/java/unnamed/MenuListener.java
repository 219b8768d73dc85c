/*
 * Callback contract that receives a MessageEvent through menuItemPressed.
 */
package unnamed;

import java.util.EventListener;

public interface MenuListener extends EventListener {
  public void menuItemPressed(MessageEvent event);
}
