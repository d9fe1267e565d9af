/*
 * Wraps an ErrorReport built from an object, an exception and a comment, prints it to the error
 * stream, and saves or loads its text fields in binary. The no-argument constructor leaves the
 * entry empty until read fills it, so report, write and toString need a prior read. The exception
 * itself is kept only in memory, so a log that was read back prints no stack trace.
 */
package app.data;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;
import java.util.Date;

/**
 * ErrorLog — error log for debugging.
 *
 * Provides minimally necessary information (the object, exception message,
 * class name, etc.). Can be serialized to a binary file or printed
 * to terminal.
 */
public final class ErrorLog implements Persistable
{
    private ErrorReport data; // entry data
    private Exception exception; // exception from runtime

    public ErrorLog()
    {
    }

    /**
     * Entries built here always start at level 1, which report shows with the ERR header.
     */
    public ErrorLog(Object obj, Exception error, String msg)
    {
        this.data = new ErrorReport(this, obj, error, msg);
        this.exception = error;
    }

    /**
     * Output error entry to terminal.
     */
    public final void report()
    {
        ErrorReport entry = this.data;
        
        // Levels 1, 2 and 3 choose the ERR, MSG and WRN headers; any other byte read from a file
        // gets ???.
        switch (entry.level)
        {
            case 1:
                System.err.println("ERR--|------------------------------------------");
                break;
            case 2:
                System.err.println("MSG--|------------------------------------------");
                break;
            case 3:
                System.err.println("WRN--|------------------------------------------");
                break;
            default:
                System.err.println("???--|------------------------------------------");
                break;
        }

        // The date is the time of printing, since no timestamp is stored in the entry.
        System.err.println("     | Date      >>> " + new Date());
        System.err.println("     | Object    >>> " + entry.objectClass + "   >>>   " + entry.objectString);
        System.err.println("     | Exception >>> " + entry.exceptionString + "   >>>   " + entry.exceptionMessage);
        System.err.println("     | Comment   >>> " + entry.comment);
        
        if (this.exception != null)
        {
            // Only this prefix goes to standard output; printStackTrace writes the trace itself to
            // standard error.
            System.out.print("     | ");
            this.exception.printStackTrace();
        }
    }

    // Persistable
    @Override
    public final void write(ObjectWriter writer) throws IOException
    {
        ErrorReport entry = this.data;
        // Five strings then one level byte; read below must keep exactly this order.
        writer.writeString(entry.objectClass);
        writer.writeString(entry.objectString);
        writer.writeString(entry.exceptionMessage);
        writer.writeString(entry.exceptionString);
        writer.writeString(entry.comment);
        writer.writeByte(entry.level);
    }

    @Override
    public final void read(ObjectReader reader) throws IOException
    {
        this.data = new ErrorReport(this);
        ErrorReport entry = this.data;
        entry.objectClass = reader.readString();
        entry.objectString = reader.readString();
        entry.exceptionMessage = reader.readString();
        entry.exceptionString = reader.readString();
        entry.comment = reader.readString();
        entry.level = reader.readByte();
    }

    // Object
    @Override
    public final String toString()
    {
        return this.data.toString();
    }
}
