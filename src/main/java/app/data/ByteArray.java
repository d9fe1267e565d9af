/*
 * Holds a byte array serialized as an int length followed by that many bytes; a missing or empty
 * array is written as length 0 with nothing after it.
 */
package app.data;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

/**
 * ByteArray — serializable byte array.
 * 
 * Stores raw byte data prefixed with its length.
 */
public final class ByteArray implements Persistable
{
    /**
     * Null stands for both absent and empty data: read turns any size of 0 or less into null, so
     * an empty array comes back as null.
     */
    private byte[] bytes = null;

    @Override
    public final void write(ObjectWriter writer) throws IOException
    {
        if (this.bytes != null && this.bytes.length > 0)
        {
            writer.writeInt(this.bytes.length);
            writer.writeBytes(this.bytes);
        }
        else
        {
            writer.writeInt(0);
        }
    }

    @Override
    public final void read(ObjectReader reader) throws IOException
    {
        int size = reader.readInt();
        if (size > 0)
        {
            this.bytes = reader.readBytes(size);
        }
        else
        {
            this.bytes = null;
        }
    }

    @Override
    public final String toString()
    {
        String result = "CLASS{" + 15 + "}( ";
        if (this.bytes != null)
        {
            for (int i = 0; i < this.bytes.length; i++)
            {
                // Bytes are appended as signed decimals with no separator, so {1, -2} yields
                // "CLASS{15}( 1-2)".
                result = result + this.bytes[i];
            }
        }
        result += ")";
        return result;
    }
}
