/*
 * Turns any Persistable into a tagged record and back: write chooses a one-byte type code from the
 * object's runtime class and then lets the object write itself, while read reads that byte, builds
 * the matching class and lets it read its own fields. Codes 99 to 102 hand the rest of the record
 * to ElementFactory, Value, Style or TypeCodec, which write their own type information. Negative
 * codes carry no body: -1 stands for null and -2 marks an object with no code. Both methods must
 * agree on each code, since the reader knows nothing else about what follows.
 */
package app.data;

import app.container.ContainerBase;
import app.container.TabPanel;
import app.container.WindowPanel;
import app.data.object.ObjectEntry;
import app.data.object.ObjectGroup;
import app.data.object.ObjectRecord;
import app.data.object.ObjectTable;
import app.data.value.BooleanValue;
import app.data.value.IntValue;
import app.data.value.StringValue;
import app.format.StandardStyle;
import app.format.Style;
import app.graphics.ImageAsset;
import app.io.stream.FormatException;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.misc.MiscObject;
import app.script.Command;
import app.ui.Element;
import app.ui.ElementFactory;
import app.ui.canvas.Document;
import app.ui.pager.FlaggedWidget;
import app.ui.pager.PagerGroup;
import app.ui.pager.TripleLayout;
import app.util.ErrorReporter;
import app.util.TypeCodec;
import values.Value;
import widgets.Form;

import java.io.IOException;

/**
 * ObjectCodec — reads and writes Persistable objects prefixed
 * with a type code byte.
 *
 * Format: [type byte] [object data]
 */
public final class ObjectCodec
{
    /**
     * Deserialize one object. Reads the type byte and creates the object.
     * @return the created object, or null for codes -1 and -2
     * @throws FormatException for an unknown type code
     */
    public static Persistable read(ObjectReader source) throws IOException
    {
        // The code is a signed byte, which is what lets -1 and -2 arrive as negatives and match
        // their cases.
        final byte typeCode = source.readByte();
        Persistable result;
        
        // The four delegating codes are checked first; each delegate reads its own type
        // information from the stream.
        if (typeCode == 99)               // Element with tag code
        {
            result = ElementFactory.readElement(source, StandardStyle.style1);
        }
        else if (typeCode == 100)         // Value with type byte
        {
            result = Value.readValue(source);
        }
        else if (typeCode == 101)         // Style with type byte
        {
            result = Style.readWithType(source);
        }
        else if (typeCode == 102)         // TypeCodec Form
        {
            result = TypeCodec.readRequired(source);
        }
        else
        {
            switch (typeCode)
            {
                default:    // unknown type code
                    // An unknown code stops reading with an exception, because the length of the
                    // body that follows cannot be known.
                    throw new FormatException("S_Number.GetData ID=" + typeCode);
                    
                case -1:    // explicit null
                    result = null;
                    break;
                    
                // A -2 comes from write when it found no code for an object, so there is no body
                // to skip; it is logged and treated like null.
                case -2:    // error — logging
                    ErrorReporter.reportMessage("S_Number", "Ошибка на другой стороне!");
                    result = null;
                    break;
                    
                // Each known code creates an empty instance, has it read its own fields from the
                // stream, then returns at once.
                case 21:    // WindowPanel
                    result = new WindowPanel();
                    result.read(source);
                    return result;
                    
                case 22:    // TabPanel
                    result = new TabPanel();
                    result.read(source);
                    return result;
                    
                // 25 and 26 are what write emits for these two classes; 14 and 15 below build the
                // same classes, though write never produces those codes.
                case 25:    // TripleLayout (alt)
                    result = new TripleLayout();
                    result.read(source);
                    return result;
                    
                case 26:    // PagerGroup (alt)
                    result = new PagerGroup();
                    result.read(source);
                    return result;
                    
                case 1:     // IntValue
                    result = new IntValue();
                    result.read(source);
                    return result;
                    
                case 3:     // Document
                    result = new Document();
                    result.read(source);
                    return result;
                    
                case 4:     // ImageAsset
                    result = new ImageAsset();
                    result.read(source);
                    return result;
                    
                case 5:     // ItemList
                    result = new ItemList();
                    result.read(source);
                    return result;
                    
                case 6:     // NullObject
                    result = new NullObject();
                    result.read(source);
                    return result;
                    
                case 7:     // Command
                    result = new Command();
                    result.read(source);
                    return result;
                    
                case 8:     // StringValue
                    result = new StringValue();
                    result.read(source);
                    return result;
                    
                // Code 9 always builds a plain Dimensions, reading width and height.
                case 9:     // Dimensions
                    result = new Dimensions();
                    result.read(source);
                    return result;
                    
                // An ErrorLog body is its five strings and level byte.
                case 10:    // ErrorLog.class
                    result = new ErrorLog();
                    result.read(source);
                    return result;
                    
                case 11:    // MiscObject.class
                    result = new MiscObject();
                    result.read(source);
                    return result;
                    
                case 12:    // BooleanValue
                    result = new BooleanValue();
                    result.read(source);
                    return result;
                    
                case 13:    // ObjectGroup
                    result = new ObjectGroup();
                    result.read(source);
                    return result;
                    
                case 14:    // TripleLayout
                    result = new TripleLayout();
                    result.read(source);
                    return result;
                    
                case 15:    // PagerGroup
                    result = new PagerGroup();
                    result.read(source);
                    return result;
                    
                case 17:    // ObjectTable
                    result = new ObjectTable();
                    result.read(source);
                    return result;
                    
                case 18:    // ObjectEntry
                    result = new ObjectEntry();
                    result.read(source);
                    return result;
                    
                case 19:    // ObjectRecord
                    result = new ObjectRecord();
                    result.read(source);
                    return result;
                    
                // A ByteArray body is an int length then that many bytes.
                case 20:    // ByteArray
                    result = new ByteArray();
                    result.read(source);
                    return result;
            }
            
            // Only codes -1 and -2 reach here; both leave result null, so no further bytes are
            // read.
            if (result != null)
            {
                result.read(source);
            }
            return result;
        }
        // Return for the delegated codes 99 to 102.
        return result;
    }

    /**
     * Branches are tried in order and the first match wins, so an object matching several checks
     * gets the earliest one's code; moving a branch changes what is written for such objects.
     */
    public static void write(ObjectWriter dest, Persistable obj) throws IOException
    {
        byte code;
        
        // Forms get code 102 only when the writer's version is 19 or more; at a lower version a
        // Form is matched by the checks below instead.
        if (dest.version >= 19 && obj instanceof Form)
        {
            dest.writeByte(102);
            TypeCodec.writeTagged(dest, (Form) obj);
            return;
        }
        else if (obj instanceof Element && !(obj instanceof Document) && !(obj instanceof ContainerBase))
        {
            // Document and ContainerBase are left out of this Element branch so they reach their
            // own numbered codes instead of the 99 record.
            dest.writeByte(99);
            ElementFactory.writeElement(dest, (Element) obj);
            return;
        }
        else if (obj instanceof Value)
        {
            dest.writeByte(100);
            ((Value) obj).writeWithType(dest);
            return;
        }
        else if (obj instanceof Style)
        {
            dest.writeByte(101);
            ((Style) obj).writeWithType(dest);
            return;
        }
        else
        {
            // Null is written as the single byte -1, which read maps back to null.
            if (obj == null)
            {
                code = -1;
            }
            else
            {
                // Containers are sorted by subclass: WindowPanel 21, TabPanel 22, and among
                // FlaggedWidgets only TripleLayout 25 and PagerGroup 26. Any other container is
                // reported and gets -2.
                if (obj instanceof ContainerBase)
                {
                    if (obj instanceof WindowPanel)
                    {
                        code = 21;
                    }
                    else if (obj instanceof TabPanel)
                    {
                        code = 22;
                    }
                    else if (obj instanceof FlaggedWidget)
                    {
                        if (obj instanceof TripleLayout)
                        {
                            code = 25;
                        }
                        else if (obj instanceof PagerGroup)
                        {
                            code = 26;
                        }
                        else
                        {
                            ErrorReporter.reportMessage("S_Number", "S_Number.GetNumber[PA_Menu] cObj=" + ErrorReporter.describe(obj));
                            ErrorReporter.reportMessage("S_Number", "S_Number.GetNumber[A_WinStart] cObj=" + ErrorReporter.describe(obj));
                            ErrorReporter.reportMessage("S_Number.class", "S_Number.GetNumber cObj=" + ErrorReporter.describe(obj));
                            code = -2;
                        }
                    }
                    else
                    {
                        ErrorReporter.reportMessage("S_Number", "S_Number.GetNumber[A_WinStart] cObj=" + ErrorReporter.describe(obj));
                        ErrorReporter.reportMessage("S_Number.class", "S_Number.GetNumber cObj=" + ErrorReporter.describe(obj));
                        code = -2;
                    }
                }
                else if (obj instanceof IntValue)
                {
                    // Example: an IntValue writes byte 1 followed by its own fields, and read
                    // answers code 1 with a new IntValue that reads those fields back.
                    code = 1;
                }
                else if (obj instanceof Document)
                {
                    code = 3;
                }
                else if (obj instanceof ImageAsset)
                {
                    // Every ImageAsset subclass, NamedValue among them, also gets 4 and is read
                    // back as a plain ImageAsset.
                    code = 4;
                }
                else if (obj instanceof ItemList)
                {
                    code = 5;
                }
                else if (obj instanceof NullObject)
                {
                    code = 6;
                }
                else if (obj instanceof Command)
                {
                    code = 7;
                }
                else if (obj instanceof StringValue)
                {
                    code = 8;
                }
                else if (obj instanceof Dimensions && !(obj instanceof Placement))
                {
                    // Code 9 reads back two ints as a Dimensions; a Placement writes four.
                    code = 9;
                }
                else if (obj instanceof ErrorLog)
                {
                    code = 10;
                }
                else if (obj instanceof MiscObject)
                {
                    code = 11;
                }
                else if (obj instanceof BooleanValue)
                {
                    code = 12;
                }
                else if (obj instanceof ObjectGroup)
                {
                    code = 13;
                }
                else if (obj instanceof ObjectTable)
                {
                    code = 17;
                }
                else if (obj instanceof ObjectEntry)
                {
                    code = 18;
                }
                else if (obj instanceof ObjectRecord)
                {
                    code = 19;
                }
                else if (obj instanceof ByteArray)
                {
                    code = 20;
                }
                else
                {
                    // A class with no code is reported and written as -2 with no body.
                    ErrorReporter.reportMessage("S_Number.class", "S_Number.GetNumber cObj=" + ErrorReporter.describe(obj));
                    code = -2;
                }
            }
            // In this branch the code byte is always written, even for -1 and -2.
            dest.writeByte(code);
            // Only non-negative codes are followed by the object's own data; read expects nothing
            // after -1 or -2.
            if (code >= 0 && obj != null)
            {
                obj.write(dest);
            }
            return;
        }
    }

    @Override
    public final String toString()
    {
        return "CLASS{" + 41 + "}";
    }
}
