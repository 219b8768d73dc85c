/*
 * Event carrying a text message plus done and failed flags.
 */
package unnamed;

import java.util.EventObject;

public class MessageEvent extends EventObject
{
  private String message;
  private boolean done,failed;
  
  public MessageEvent(String message, boolean failed, boolean done)
  {
    // EventObject rejects a null source, so message must not be null.
    super(message);
    this.failed  = failed;
    this.done    = done;
    this.message = message;
  }
  
  public final String getMessage()
  {
    return message;
  }
}
