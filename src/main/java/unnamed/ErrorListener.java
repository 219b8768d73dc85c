/*
 * Callback contract for objects that accept ErrorEvent notifications through receiveError.
 */
package unnamed;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
  public void receiveError(ErrorEvent event);
}
