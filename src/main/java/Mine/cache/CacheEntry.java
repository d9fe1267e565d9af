package Mine.cache;

import app.data.Persistable;

/**
 * Keeps track in the ResourceCache of when a resource was last used.
 * 
 * @see Mine.cache.ResourceCache
 */
final class CacheEntry {
    /** The key corresponding to this cache entry. */
    public final String key;

    /** The value represented by this cache entry. */
    private final Persistable value;

    /**
     * The frame number it was last locked. A cache eviction will occur if the
     * difference between the current frame and this were 2 or more.
     */
    public long lastAccess = 0;

    /**
     * The estimated memory size used by this entry.
     */
    public final long size;

    /**
     * @param rc
     *            The cache owning this entry.
     * @param aKey
     *            The key of this entry.
     * @param obj
     *            The value associated with this entry.
     * @param size
     *            The estimated size of this entry.
     */
    public CacheEntry(ResourceCache rc, String aKey, Persistable obj, long size) {
        owner = rc;
        // A new entry counts as used in the current frame, so the next tick() cannot evict it.
        lastAccess = owner.frame;
        key = aKey;
        value = obj;
        this.size = size;
    }

    private ResourceCache owner;

    /**
     * Returns the value associated with this entry.
     */
    public final Persistable getValue() {
        // Every read marks the entry as used this frame, which keeps it through the next eviction
        // pass.
        lastAccess = owner.frame;
        return value;
    }
}
