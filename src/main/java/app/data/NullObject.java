/*
 * Persistable that writes and reads no bytes, so under ObjectCodec its record is just the type
 * code 6; loading an asset also does nothing.
 */
package app.data;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

/**
 * NullObject — persistable object that stores nothing.
 */
public final class NullObject implements TextPersistable
{
    @Override
    public void write(ObjectWriter writer)
    {
    }

    @Override
    public void read(ObjectReader reader)
    {
    }

    @Override
    public void loadAsset(String path)
    {
    }

    @Override
    public String toString()
    {
        return "CLASS{" + 44 + "}";
    }
}
