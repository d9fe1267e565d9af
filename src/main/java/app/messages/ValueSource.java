package app.messages;

/**
 * Marks an element whose value a script or message can read and set.
 */
public interface ValueSource extends messages.Handler2
{
}
