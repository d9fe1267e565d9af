package app.data;

import app.graphics.ImageAsset;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Handler2;
import app.util.ErrorReporter;

import java.io.IOException;

/**
 * Document — serializable document.
 * 
 * Stores metadata, an item count, and revision number.
 */
public final class Document implements Persistable, Handler2
{
    private String title;                    // document title
    private String author;                   // author name
    private ImageAsset[] items;              // items
    private int itemCount;                   // size of the items array
    private int revision;                    // document revision number

    @Override
    public final void handle(Widget widget)
    {
    }

    @Override
    public final void write(ObjectWriter writer) throws IOException
    {
        // Version byte 0 is the only layout read accepts.
        writer.writeByte(0);  // version
        writer.writeString(this.title);
        writer.writeString(this.author);
        // Written as one byte, which read takes as unsigned: 0 to 255.
        writer.writeByte(this.itemCount);
        writer.writeShort(this.revision);
    }

    @Override
    public final void read(ObjectReader reader) throws IOException
    {
        byte version = reader.readByte();
        if (version == 0)
        {
            this.title = reader.readString();
            this.author = reader.readString();
            // Only the count is stored; items comes back as an array of nulls.
            this.itemCount = reader.readByte() & 0xFF;
            this.items = new ImageAsset[this.itemCount];
            this.revision = reader.readShort();
        }
        else
        {
            // An unknown version is reported without reading further, leaving the stream at the
            // next byte and fields unchanged.
            ErrorReporter.reportMessage(this, "Не узнаю версию файла");
        }
    }

    @Override
    public final String toString()
    {
        return "CLASS{" + 28 + "}";
    }
}
