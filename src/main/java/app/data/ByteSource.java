package app.data;

/**
 * ByteSource — interface for reading a byte from a source.
 */
public interface ByteSource
{
    /**
     * One byte per call, as the implementor supplies it.
     */
    byte getByte();
}
