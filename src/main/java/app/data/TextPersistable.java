package app.data;

import java.io.IOException;

/**
 * TextPersistable — Persistable with an extra write step that takes a string.
 */
public interface TextPersistable extends Persistable
{
    /**
     * The parameter is named prefix here and target in NullObject.
     */
    void writeText(String prefix) throws IOException;
}
