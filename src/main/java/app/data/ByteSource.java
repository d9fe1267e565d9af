package app.data;

/**
 * ByteSource — source of a format byte.
 */
public interface ByteSource
{
    /**
     * The format byte, as the implementor supplies it.
     */
    byte getFormat();
}
