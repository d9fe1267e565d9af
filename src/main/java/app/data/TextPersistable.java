package app.data;

import java.io.IOException;

/**
 * TextPersistable — Persistable that can also load itself from an asset file.
 */
public interface TextPersistable extends Persistable
{
    /**
     * The path is opened as an asset with a leading slash.
     */
    void loadAsset(String path) throws IOException;
}
