package app.cache;

/**
 * The file store of one protocol version, kept in a DiskCache of that name and version.
 */
public final class ExpiringCache {
    /**
     * Public and final, so a reader can tell which version this store was opened for.
     */
    public final byte version;
    private final DiskCache store;

    public ExpiringCache(String name, byte v) {
        this.version = v;
        // The version goes to the DiskCache together with the name.
        this.store = new DiskCache(name, v);
    }

    public final byte[] get(String name) {
        return store.get(name);
    }

    public final void put(String name, byte[] data) {
        store.put(name, data);
    }
}
