/*
 * Event that carries one long handle value set at construction.
 */
package unnamed;

import java.util.EventObject;

public class ViewerEvent2 extends EventObject {
  public long handle;

  public ViewerEvent2(Object source, long limitHandle) {
    super(source);
    handle = limitHandle;
  }

}
