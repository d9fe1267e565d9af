/*
 * Serves named resources from an in-memory table of CacheEntry objects, falling back to bundled
 * assets, then two persistent byte stores, then asynchronous requests over the message channel.
 * getResource looks a name up under the lock and calls loadResource on a miss. A name that cannot
 * be served locally is queued in pendingLoads; the worker thread in run moves it to loadingNames
 * and sends a file request. dispatch handles the reply, keeps the raw bytes in a persistent store
 * and caches the decoded object. tick advances the frame counter and evicts entries not read
 * during the current or previous frame.
 */
package Mine.cache;

import app.util.ErrorReporter;
import app.channel.Compression;
import app.channel.MessageAdapter;
import app.data.ByteSource;
import app.data.Document;
import app.data.ObjectCodec;
import app.data.Persistable;
import app.data.TextPersistable;
import app.data.TimestampSource;
import app.data.Widget;
import app.data.value.StringValue;
import app.format.StandardStyle;
import app.io.stream.FormatException;
import app.io.stream.ObjectReader;
import app.main.GameMain;
import messages.Codes;
import app.map.MapScreen;
import app.assets.AssetLoader;
import app.cache.CachePool;
import app.cache.ExpiringCache;
import app.command.CameraHandler;
import app.graphics.ImageAsset;
import app.view.GameView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ResourceCache extends MessageAdapter implements Runnable {
    /**
     * The static singleton instance.
     */
    public static final ResourceCache INSTANCE = new ResourceCache();

    private static int counter = 0;

    /**
     * Added to bytesCached by getTotalBytes.
     */
    public static long bytesLoaded = 0;

    public static long bytesCached = 0;

    /**
     * Contains CacheEntries, keyed by resource name.
     */
    private final Hashtable entries = new Hashtable();

    /**
     * Monitor held by both getResource and dispatch, so a lookup with its local load and the
     * caching of a server reply never interleave.
     */
    private final Object lock = new Object();

    /**
     * Contains the resource names that are waiting to be requested.
     */
    private Vector pendingLoads = new Vector();

    /**
     * Names already sent to the server whose reply dispatch has not yet handled, kept in send
     * order; replies before version 18 carry no name and rely on that order.
     */
    private Vector loadingNames = new Vector();

    /**
     * The memory budget of this cache.
     */
    private long budget;

    /**
     * Tracks how much memory this cache uses.
     */
    private long usedBytes;

    private int evictions = 0;

    /**
     * Frame counter advanced by tick(). Controls the cache evictions.
     */
    long frame = 0;

    /**
     * Set when an entry is added; tick() then drops stale entries.
     */
    private boolean dirty = false;

    private long lastCheck = 0;

    /**
     * Names of bundled resources that could not be read locally.
     */
    private Vector missingNames = new Vector();

    /**
     * Persistent byte store for replies whose ByteSource payload has format 1; loadResource checks
     * it before fallbackStore.
     */
    private ExpiringCache fileStore;

    /**
     * Persistent byte store for every other ByteSource reply; it is wiped with resetAll whenever
     * ensureStores recreates it.
     */
    private CachePool fallbackStore;

    private ResourceCache() {
        // The budget is a third of total memory plus 100000, so a total of 30000000 gives
        // 10100000.
        budget = GameView.getTotalMemory() / 3 + 100000;
    }

    /**
     * Recreates either store when it is missing or was opened for a protocol version other than
     * the one given; only the fallback store is also cleared after being recreated.
     */
    private void ensureStores(byte version) {
        if (fileStore == null || fileStore.version != version) {
            fileStore = new ExpiringCache("RMSFILE1", version);
        }
        if (fallbackStore == null || fallbackStore.version != version) {
            fallbackStore = new CachePool("RMSFILE1X", version);
            fallbackStore.resetAll();
        }
    }

    private static long estimateSize(Persistable resource,
            long fallback) {
        // TimestampSource values use getByteSize() + 30 as their size; anything else counts as twice
        // the fallback plus 20, for example 1000 gives 2020.
        return resource instanceof TimestampSource ? ((TimestampSource) resource)
                .getByteSize() + 30 : 2 * fallback + 20;
    }

    /**
     * Marks the cache dirty so the next tick scans for stale entries, and adds the size to
     * usedBytes, which tick subtracts again when it evicts the entry.
     */
    private void putEntry(String resourceKey, Persistable resource, long resourceSize) {
        dirty = true;
        usedBytes += resourceSize;
        entries.put(resourceKey, new CacheEntry(this, resourceKey, resource, resourceSize));
    }

    /**
     * Tries, in order, a bundled asset for names starting with '!', the file store, the fallback
     * store and, if allowFetch is set, a queued server request; it returns an object only when one
     * was read synchronously, otherwise null, and any exception is reported and also yields null.
     */
    private Persistable loadResource(String resourceName, boolean allowFetch) {
        String cacheKey = resourceName;
        Persistable resource = null;

        try {
            if (resourceName.charAt(0) == '!') {
                // The name "!!Camera" is answered directly by CameraHandler and is never cached.
                if (resourceName.charAt(1) == '!' && resourceName.equals("!!Camera")) {
                    return CameraHandler.getPicture();
                }

                // A name needs at least five characters, the '!' plus a four-character extension
                // such as ".png"; shorter names are reported and leave resource null.
                if (resourceName.length() < 5) {
                    ErrorReporter
                            .reportMessage(
                                    "S_Number.class",
                                    "Слишком короткое имя. Отсутствует расширение файла.("
                                            + resourceName + ')');
                } else {
                    // Takes the last four characters as the extension, so "!ui/logo.PNG" gives
                    // ".PNG", which the case-insensitive checks below map to ImageAsset.
                    String extension = new String(resourceName.getBytes(),
                            resourceName.length() - 4, 4);
                    if (extension.equalsIgnoreCase(".png")) {
                        resource = new ImageAsset();
                    } else if (extension.equalsIgnoreCase(".anm")) {
                        resource = new Document();
                    } else if (extension.equalsIgnoreCase(".htm")) {
                        resource = new app.ui.canvas.Document();
                    } else if (extension.equalsIgnoreCase(".map")) {
                        resource = new MapScreen(StandardStyle.style1);
                    } else {
                        ErrorReporter
                                .reportMessage(
                                        "S_Number.class",
                                        "Неизвестное расширение файла(" + resourceName + ')');
                    }
                }

                try {
                    if (resource != null) {
                        // Text-based resources load themselves from the asset path without the
                        // '!'; all others are decoded from the bundled stream "/" plus that path
                        // with an ObjectReader at a fixed version of 28, and the stream is closed
                        // even when reading throws.
                        if (resource instanceof TextPersistable) {
                            TextPersistable txt = (TextPersistable) resource;
                            txt.loadAsset(resourceName.substring(1));
                        } else {
                            InputStream ins = AssetLoader
                                    .openStream("/" + resourceName.substring(1));
                            try {
                                resource.read(new ObjectReader(ins, (byte) 28));
                            } finally {
                                ins.close();
                            }
                        }
                    }

                    // Bundled resources are cached under the name that still carries the '!'.
                    putEntry(resourceName, resource, estimateSize(resource, 1000));
                    return resource;
                } catch (Exception ex) {
                    // the bundled copy could not be read: look it up under the plain name
                    missingNames.addElement(resourceName);
                    // From here on the plain name is used for the stores and for the server
                    // request; because missingNames now holds the '!' name, getResource strips the
                    // '!' on later calls and finds the entry under the plain name.
                    cacheKey = resourceName.substring(1);
                }
            }

            byte[] saved = null;
            // The persistent stores are consulted only while a channel is attached, because its
            // negotiated version decides which stores are opened and how their bytes are parsed.
            if (channel != null) {
                ensureStores(channel.negotiatedVersion());
                saved = fileStore.get(cacheKey);
                if (saved == null) {
                    saved = fallbackStore.get(cacheKey);
                }
            }

            if (saved != null) {
                InputStream stream = null;
                try {
                    try {
                        stream = new ByteArrayInputStream(saved);
                        ObjectReader reader = new ObjectReader(stream, channel
                                .negotiatedVersion());

                        // From version 17 the saved bytes start with a flag; when it is true,
                        // everything after that first byte is compressed, so of 500 saved bytes
                        // the last 499 are decompressed and a fresh reader replaces the first.
                        if (channel.negotiatedVersion() >= 17) {
                            boolean compressed = reader.readBoolean();
                            if (compressed) {
                                stream.close();
                                byte[] packed = new byte[saved.length - 1];
                                System.arraycopy(saved, 1, packed, 0, packed.length);
                                byte[] unpacked = Compression.decompress(packed);
                                stream = new ByteArrayInputStream(unpacked);
                                reader = new ObjectReader(stream, channel.negotiatedVersion());
                            }
                        }

                        reader.readTables();
                        // From version 18 the stored reply carries the resource name before the
                        // object, where dispatch reads it as its key; here it is read and
                        // discarded.
                        if (reader.version >= 18) {
                            reader.readString();
                        }

                        Persistable inner = ObjectCodec.read(reader);
                        resource = inner;
                        // The size estimate falls back on the stored byte length, compressed or
                        // not.
                        putEntry(cacheKey, inner, estimateSize(resource, saved.length));
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }

                    return resource;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // Only with allowFetch set is the plain name queued and the worker started; otherwise
            // the caller just gets null.
            if (allowFetch) {
                pendingLoads.addElement(cacheKey);
                startWorker();
            }
        } catch (Exception ex) {
            ErrorReporter
                    .reportWithMessage(
                            this,
                            ex,
                            "Ошибка загрузки с ресурса. sFileName="
                                    + cacheKey);
        }

        return null;
    }

    public static long getTotalBytes() {
        return bytesLoaded + bytesCached;
    }

    /**
     * True while no worker thread is running, so startWorker starts a new thread only after the
     * previous one has reached its finally block or failed to start.
     */
    private boolean isIdle = true;

    private synchronized void startWorker() {
        if (isIdle) {
            isIdle = false;
            try {
                new Thread(this).start();
            } catch (Exception e) {
                // Restoring the flag lets a later call try to start a worker again.
                isIdle = true;
            }
        }
    }

    /**
     * Names listed in missingNames lose their first character, so "!a.png" is looked up as "a.png"
     * once its bundled copy has failed. A miss returns null at once while the name is queued or
     * awaiting a reply; otherwise loadResource runs under the lock. A hit refreshes the entry's
     * lastAccess to the current frame, so tick keeps it.
     */
    public final Persistable getResource(String name, boolean loadAsync) {
        Persistable result = null;
        String normalizedName = missingNames.contains(name) ? name
                .substring(1) : name;

        try {
            synchronized (lock) {
                CacheEntry entry = (CacheEntry) entries.get(normalizedName);
                if (entry == null) {
                    if (pendingLoads.contains(normalizedName)
                            || loadingNames.contains(normalizedName)) {
                        return null;
                    }
                    return loadResource(normalizedName, loadAsync);
                }
                return entry.getValue();
            }

        } catch (Exception ex) {
            ErrorReporter.reportWithMessage(this, ex,
                    "Data xsFileName=" + normalizedName);
        }
        return result;
    }

    /**
     * Returns the ImageAsset corresponding to the named resource.
     * 
     * @param resourceName
     *            the resource name.
     * @return the corresponding ImageAsset.
     */
    public final ImageAsset getImage(String resourceName) {
        ImageAsset image = null;

        try {
            // A resource of another type makes the cast throw; that is reported and null is
            // returned, as it is for any miss.
            image = (ImageAsset) getResource(resourceName, true);
        } catch (Exception ex) {
            ErrorReporter.reportWithMessage(this, ex, "Image xsFileName="
                    + resourceName);
        }
        return image;
    }

    /**
     * Handles a file reply: it works out which requested name the reply answers, decodes the
     * object, keeps the raw bytes when the payload is a ByteSource, caches the object and starts
     * the worker for any further queued requests.
     */
    @Override
    protected final void dispatch(byte[] data, ObjectReader reader)
            throws IOException {
        synchronized (lock) {
            String resourceKey;
            // Replies before version 18 carry no name, so they are matched to requests strictly in
            // send order by taking the oldest entry of loadingNames.
            if (reader.version < 18) {
                resourceKey = (String) loadingNames.elementAt(0);
                loadingNames.removeElementAt(0);
            } else {
                String rawResourceKey = reader.readString();
                if (rawResourceKey == null) {
                    throw new FormatException("file name=null");
                }
                // Drops the '!' prefix that run adds to every request, so the key matches the
                // plain queued name.
                resourceKey = rawResourceKey.substring(1);
                // An unexpected name is reported but its object is still decoded and cached.
                if (loadingNames.contains(resourceKey)) {
                    loadingNames.removeElement(resourceKey);
                } else {
                    ErrorReporter.reportMessage(this, "Input fileName="
                            + resourceKey + " vecNameLoad="
                            + loadingNames.toString());
                }
            }

            Persistable payload = ObjectCodec.read(reader);
            if (payload instanceof ByteSource && channel != null) {
                ensureStores(channel.negotiatedVersion());
                // Format 1 payloads go to fileStore and all others to fallbackStore; loadResource
                // reads fileStore first.
                if (((ByteSource) payload).getFormat() == 1) {
                    fileStore.put(resourceKey, data);
                } else {
                    fallbackStore.put(resourceKey, data);
                }
            }
            // The object is cached even when no channel is attached, using the reply length as the
            // size fallback.
            putEntry(resourceKey, payload, estimateSize(payload, data.length));

            // Starts a worker if none is running; with pendingLoads empty it exits at once.
            startWorker();
            GameMain.Counter.update();
        }
    }

    public final int size() {
        return entries.size();
    }

    /**
     * Getter method for usedBytes.
     */
    public final long getUsedBytes() {
        return usedBytes;
    }

    /**
     * Getter method for budget.
     */
    public final long getBudget() {
        return budget;
    }

    /**
     * Getter method for evictions.
     */
    public final int getEvictions() {
        // Returns the evictions counter, which tick() advances.
        return evictions;
    }

    /**
     * Drops entries not used since the previous frame and advances the frame.
     */
    public final void tick() {
        // Eviction runs only after an entry was added since the last tick; with no additions,
        // stale entries stay until a later addition.
        if (dirty) {
            dirty = false;
            Enumeration en = entries.elements();
            while (en.hasMoreElements()) {
                CacheEntry ce = (CacheEntry) en.nextElement();
                // An entry survives only if it was read in this or the previous frame: at frame
                // 10, lastAccess 9 is kept and 8 is removed.
                if (ce.lastAccess < frame - 1) {
                    entries.remove(ce.key);
                    usedBytes -= ce.size;
                    evictions++;
                }
            }
        }
        // Advancing after the scan means an entry created or read at frame 10 survives the ticks
        // at frames 10 and 11 and is dropped at the tick at frame 12 unless read again, provided
        // the cache is dirty then.
        ++frame;
    }

    @Override
    protected final void reset() {
        // Clears both request queues, so names that were in flight are requested again on their
        // next miss.
        super.reset();
        pendingLoads.removeAllElements();
        loadingNames.removeAllElements();
    }

    @Override
    public final void run() {
        try {
            try {
                // While earlier requests still await replies, the worker pauses 70 ms before
                // sending more.
                if (!loadingNames.isEmpty()) {
                    Thread.sleep(70);
                }
            } catch (Exception ex) {
                ErrorReporter
                        .reportWithMessage(this, ex,
                                "Ошибка. Пометка класса:");
            }
            while (!pendingLoads.isEmpty()) {
                // Each name moves to loadingNames before its request is sent, so getResource
                // treats it as in flight and does not queue it twice; the request carries a '!'
                // prefix that dispatch strips.
                String resourceKey = (String) pendingLoads.elementAt(0);
                loadingNames.addElement(resourceKey);
                pendingLoads.removeElement(resourceKey);
                Widget.serverSender.handle(new Widget(Widget.serverSender, Codes.codeFiles,
                        Codes.codeGetFile, new StringValue("!" + resourceKey)));
            }
        } finally {
            // Clears isIdle even when the loop throws, so startWorker can start a new thread; a
            // name queued after the loop's last check found this worker still busy.
            this.isIdle = true;
            if (!pendingLoads.isEmpty()) {
                startWorker();
            }
        }
    }

    @Override
    public final String toString() {
        return "CLASS{90}";
    }
}
