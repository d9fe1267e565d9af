package app.data;

/**
 * TimestampSource — source of an object's size in bytes.
 */
public interface TimestampSource
{
    /**
     * The size in bytes as a long, as the implementor supplies it.
     */
    long getByteSize();
}
