package app.cache;

/**
 * One DiskCache index entry: the name, its offset and length in the data file, and 0 in remaining
 * once it is removed.
 */
public final class CacheMeta {
    private final String name;
    private final int offset;
    private final int length;
    /**
     * Not final because markRemoved sets it to 0; name, offset and length never change after
     * construction.
     */
    private int remaining;

    public CacheMeta(String name, int offset, int length, int remaining) {
        this.name = name;
        this.offset = offset;
        this.length = length;
        this.remaining = remaining;
    }

    public final String getName() {
        return name;
    }

    public final int getOffset() {
        return offset;
    }

    public final int getLength() {
        return length;
    }

    public final int getRemaining() {
        return remaining;
    }

    /**
     * Offset and length are kept, so the entry still points at its old bytes in the data file.
     */
    public final void markRemoved() {
        remaining = 0;
    }
}
