/*
 * Spreads named byte arrays over a ring of DiskCache shards. The shard count comes from the shared
 * style table and defaults to 5. Writes go to the current shard. Once that shard holds over 30000
 * bytes, the pool moves to the next shard and wipes it first, so the oldest shard's data is
 * dropped. Reads search the shards from newest to oldest.
 */
package app.cache;

import app.data.value.IntValue;
import app.style.CodeStyleCache;
import messages.Codes;

public final class CachePool {
    private final DiskCache[] shards;
    private static int configKey = Codes.encode("RMSCOL");

    public final byte version;

    private int shardCount = 5;
    private int currentShard = 0;

    public CachePool(String name, byte v) {
        try {
            // If the lookup throws, shardCount keeps its default of 5.
            Object configuredShards = (IntValue)CodeStyleCache.sharedTable.get(new Integer(configKey));
            if (configuredShards == null){
                configuredShards = new IntValue(5);
            }
            shardCount = ((IntValue) configuredShards).value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.version = v;
        shards = new DiskCache[shardCount];
        for (int i = 0; i < shardCount; i++) {
            shards[i] = new DiskCache(name + "x" + i , version);
        }
    }

    public final void resetAll(){
        for (int i = 0; i < shardCount; i++) {
            shards[i].reset();
        }
    }

    public final void put(String name, byte[] data) {
        // The size is checked before writing, so a shard can pass 30000 by one entry. With 5
        // shards, currentShard 4 wraps to 0.
        if (shards[currentShard].getSize() > 30000) {
            currentShard = (currentShard + 1) % shardCount;
            shards[currentShard].reset();
        }
        shards[currentShard].put(name, data);
    }

    public final byte[] get(String name) {
        byte[] result = null;
        // With currentShard 2 of 5, the search order is 2, 1, 0, then 4, 3.
        for (int i = currentShard; i >= 0; i--) {
            result = shards[i].get(name);
            if (result != null) {
                return result;
            }
        }
        for (int i = shardCount - 1; currentShard < i; i--) {
            result = shards[i].get(name);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
