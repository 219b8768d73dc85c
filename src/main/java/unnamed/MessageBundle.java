package unnamed;

/**
 * Source of the texts shown to the user: the message for a key, or the given default when the
 * key has no message.
 */
public interface MessageBundle
{
    String getMessage(String key, String defaultValue);
}
