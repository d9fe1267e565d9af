package app.data;

/**
 * TimestampSource — source of a long timestamp value.
 */
public interface TimestampSource
{
    /**
     * A millisecond count as a long, as the implementor supplies it.
     */
    long getMillis();
}
