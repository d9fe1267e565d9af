/*
 * Position plus size: left and top are written as two ints before the inherited width and height,
 * giving four ints that read takes back in that order. ObjectCodec.write has no code for it, since
 * its Dimensions branch excludes Placement.
 */
package app.data;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import widgets.Control;

import java.io.IOException;

/**
 * Placement — position and size.
 *
 * Extends Dimensions (width/height) and adds left/top position.
 */
public final class Placement extends Dimensions implements Control
{
    public int left = 0;
    public int top = 0;

    public Placement()
    {
        this.top = 0;
        this.left = 0;
    }

    public Placement(int left, int top, int width, int height)
    {
        super(width, height);
        this.left = left;
        this.top = top;
    }

    // Persistable
    @Override
    public final void write(ObjectWriter writer) throws IOException
    {
        writer.writeInt(left);
        writer.writeInt(top);
        super.write(writer);  // Dimensions: width, height
    }

    @Override
    public final void read(ObjectReader reader) throws IOException
    {
        left = reader.readInt();
        top = reader.readInt();
        super.read(reader);
    }

    @Override
    public final String toString()
    {
        // Placement(1, 2, 30, 40) prints as "CLASS{24}[(1,2)30,40]".
        return "CLASS{" + 24 + "}[(" + left + "," + top + ")" + width + "," + height + "]";
    }
}
