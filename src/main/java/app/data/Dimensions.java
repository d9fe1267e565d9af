/*
 * Width and height pair, serialized as exactly two ints in the order width then height, and read
 * takes them back in that same order; getWidth and getHeight return the same two fields.
 */
package app.data;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.util.BaseRecord;
import widgets.Widget;

import java.io.IOException;

/**
 * Dimensions — width and height of an object.
 * 
 * Serialized as two ints: width, height.
 */
public class Dimensions extends BaseRecord implements Widget
{
    public int width = 0;
    public int height = 0;

    public Dimensions()
    {
        this.height = 0;
        this.width = 0;
    }

    public Dimensions(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public void write(ObjectWriter writer) throws IOException
    {
        // Placement calls this after writing its own left and top, so in its record the pair
        // always comes last.
        writer.writeInt(this.width);
        writer.writeInt(this.height);
    }

    @Override
    public void read(ObjectReader reader) throws IOException
    {
        this.width = reader.readInt();
        this.height = reader.readInt();
    }

    @Override
    public int getWidth()
    {
        return this.width;
    }

    @Override
    public int getHeight()
    {
        return this.height;
    }

    @Override
    public String toString()
    {
        // Appends whatever BaseRecord's toString gives after the fixed tag.
        return "CLASS{" + 27 + "}" + super.toString();
    }
}
