/*
 * Holds the text of one error entry: the object's class name and toString, the exception's message
 * and toString, a comment and a level byte. One constructor leaves the fields for ErrorLog.read to
 * fill; the other derives them at once, so later changes to the object or exception do not show in
 * the entry.
 */
package app.data;

import java.util.Date;

/**
 * ErrorReport — data holder for error log entries.
 * 
 * Stores error level, object class/string representation, exception
 * info, and comment. Serialized by ErrorLog for display/output.
 */
final class ErrorReport
{
    private ErrorLog owner;
    String objectClass;
    String objectString;
    String exceptionMessage;
    String exceptionString;
    String comment;
    byte level;

    /**
     * Constructor for file import.
     */
    public ErrorReport(ErrorLog owner)
    {
        this.owner = owner;
    }

    /**
     * Constructor for writing to log.
     */
    public ErrorReport(ErrorLog owner, Object obj, Exception error, String msg)
    {
        this.owner = owner;
        
        // Any null argument is stored as the text "null", so report and toString print it the same
        // way as a real value.
        if (obj != null)
        {
            this.objectClass = obj.getClass().getName();
            this.objectString = obj.toString();
        }
        else
        {
            this.objectClass = "null";
            this.objectString = "null";
        }
        
        if (error != null)
        {
            this.exceptionMessage = error.getMessage();
            this.exceptionString = error.toString();
        }
        else
        {
            this.exceptionMessage = "null";
            this.exceptionString = "null";
        }
        
        if (msg != null)
            this.comment = msg;
        else
            this.comment = "null";
        
        // Only an entry read from a file can carry level 2 or 3.
        this.level = 1;  // error level
    }

    /**
     * Serialize to printable string.
     */
    @Override
    public final String toString()
    {
        String prefix;
        
        switch (this.level)
        {
            case 1: prefix = "ERR--|\n"; break;
            case 2: prefix = "MSG--|\n"; break;
            case 3: prefix = "WRN--|\n"; break;
            default: prefix = "???--|\n"; break;
        }
        
        // Like ErrorLog.report, this stamps the current time, not the time the entry was made.
        prefix += "     | Date      >>> " + new Date() + '\n';
        prefix += "     | Object    >>> " + this.objectClass + "   >>>   " + this.objectString + '\n';
        prefix += "     | Exception >>> " + this.exceptionString + "   >>>   " + this.exceptionMessage + '\n';
        prefix += "     | Comment   >>> " + this.comment + '\n';
        
        return prefix;
    }
}
