/*
 * Binary serialization contract: read must consume exactly what write emits, in the same order.
 */
package app.data;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

/**
 * Persistable — interface for binary serialization.
 */
public interface Persistable
{
    void write(ObjectWriter writer) throws IOException;

    void read(ObjectReader reader) throws IOException;
}
