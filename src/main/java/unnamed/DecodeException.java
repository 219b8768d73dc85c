package unnamed;

/******************************************************************************
 * Exception carrying a numeric error code; the code is 0 when the
 * exception is built from a plain message.
 *****************************************************************************/
public class DecodeException extends Exception 
{
    /**
     * Message holds the code as text, e.g. code 7 gives message "7".
     */
    private int code;
    public DecodeException (int c) {
	super(String.valueOf(c));
	code = c;
    }
    public DecodeException(String s) {
	super(s);
	code = 0;
    }
    /**
     * Always 0 for exceptions built from a message string.
     */
    public final int getCode() {
	return code;
    }
    /**
     * Prints the error before it is passed on.
     */
    public final void report() {
	System.out.println("Decode error: " + getMessage());
    }
}
