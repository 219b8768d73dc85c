/*
 * Carries an error message and numeric code from a source object to ErrorListener receivers; both
 * values are fixed at construction.
 */
package unnamed;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
  private String message;
  private int    code;

  public ErrorEvent(Object source, String messageString, int errorCode) {
    super(source);
    message = messageString;
    code = errorCode;
  }

  public final int getCode() {
    return code;
  }

  public final String getMessage() {
    return message;
  }

}
