/*
 * Serialises a Form as a one-byte tag followed by the form's own write output, and reads it back
 * by creating an empty instance for the tag and letting it read its own body. tagOf maps an object
 * to its tag through an ordered chain of instanceof tests, while createByTag maps a tag back
 * through a switch; if they disagree, a written form reads back as a different class and the rest
 * of the stream is misread. A null form is written as the lone tag -1; readRequired turns that
 * into an error for callers that need a value.
 */
package app.util;

import app.container.TabPanel;
import app.container.WindowPanel;
import app.data.ItemList;
import app.data.value.BooleanValue;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;
import app.data.value.StringValue;
import app.debug.overlay.FpsOverlay;
import app.debug.overlay.MemoryOverlay;
import app.expr.ops.AddAssign;
import app.expr.ops.AddOp;
import app.expr.ops.Assign;
import app.expr.ops.BitXorOp;
import app.expr.ops.BitwiseAnd;
import app.expr.ops.BitwiseOr;
import app.expr.ops.Divide;
import app.expr.ops.DivideAssignOp;
import app.expr.ops.EqualityOp;
import app.expr.ops.GreaterOrEqual;
import app.expr.ops.GreaterThan;
import app.expr.ops.LessThan;
import app.expr.ops.LessThanOrEqual;
import app.expr.ops.LogicalAndOp;
import app.expr.ops.LogicalOr;
import app.expr.ops.ModAssignOp;
import app.expr.ops.ModOp;
import app.expr.ops.MultiplyAssign;
import app.expr.ops.MultiplyOp;
import app.expr.ops.NotEqual;
import app.expr.ops.ShiftLeft;
import app.expr.ops.ShiftRight;
import app.expr.ops.Subtract;
import app.expr.ops.SubtractAssign;
import app.expr.ops.UnsignedShiftRightOp;
import app.format.StandardStyle;
import app.io.stream.FormatException;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.map.Button;
import app.map.Drawer;
import app.map.MapScreen;
import app.map.Marquee;
import app.map.Panel;
import app.map.TextField;
import app.map.ToggleButton;
import app.script.Command;
import app.script.ConstNode;
import app.script.EndMarker;
import app.script.IfNode;
import app.script.RepeatNode;
import app.script.SwitchNode;
import app.script.TypedNode;
import app.script.WhileNode;
import app.ui.canvas.Canvas2;
import app.ui.canvas.ContentView;
import app.ui.canvas.Document;
import app.ui.canvas.FixedTextBox;
import app.ui.canvas.RichTextBox;
import app.ui.canvas.RowLayout;
import app.ui.canvas.ScrollPane;
import app.ui.canvas.SlideShow;
import app.ui.pager.PagerGroup;
import app.widget.Gauge;
import app.widget.Indicator;
import app.widget.Separator;
import app.widget.TextLabel;
import app.widget.TimerLabel;
import widgets.Form;

import java.io.IOException;

/**
 * Writes and reads a Form as a tag byte and its body. Tags that ObjectCodec also knows keep
 * ObjectCodec's code; tagOf and createByTag must list the same tags.
 */
public final class TypeCodec
{
    /**
     * Stands for a null form; no body follows it.
     */
    private static final int NULL_TAG = -1;

    public static void writeTagged(ObjectWriter out, Form form) throws IOException
    {
        // tagOf runs before anything is written, so an unlisted or null form throws without
        // leaving a stray tag byte in the output.
        out.writeByte(tagOf(form));
        form.write(out);
    }

    public static void writeNullable(ObjectWriter out, Form form) throws IOException
    {
        if (form == null)
        {
            // Written as the byte -1; readNullable reads it back as a signed byte, which compares
            // equal to the int constant.
            out.writeByte(NULL_TAG);
        }
        else
        {
            writeTagged(out, form);
        }
    }

    /**
     * Reads a tagged form; a null or unknown tag throws FormatException.
     */
    public static Form readRequired(ObjectReader in) throws IOException
    {
        // Both a null tag and an unknown tag end as FormatException, the unknown one already
        // inside createByTag.
        Form form = readNullable(in);
        if (form == null)
        {
            throw new FormatException("null form");
        }
        return form;
    }

    public static Form readNullable(ObjectReader in) throws IOException
    {
        // The tag is read as a signed byte, so only -128 to 127 can arrive; every listed tag fits
        // in that range.
        final byte tag = in.readByte();
        if (tag == NULL_TAG)
        {
            return null;
        }
        // An unknown tag throws inside createByTag, so read is only ever called on a real
        // instance.
        Form form = createByTag(tag);
        // The body is consumed by the new object's own read, so the stream stays aligned only if
        // that read takes exactly the bytes its write produced.
        form.read(in);
        return form;
    }

    /**
     * A fresh, unread form of the given tag; elements get StandardStyle.style1.
     */
    public static Form createByTag(int tag) throws IOException
    {
        // Every case returns at once, so there is no fall-through; a new tag needs a case here and
        // a test in tagOf with the same number.
        switch (tag)
        {
            case 1:  return new IntValue();
            case 3:  return new Document();
            case 5:  return new ItemList();
            case 7:  return new Command();
            case 8:  return new StringValue();
            case 12: return new BooleanValue();
            case 21: return new WindowPanel();
            case 22: return new TabPanel();
            case 25: return new app.ui.pager.TripleLayout();
            case 26: return new PagerGroup();

            // The remaining primitive value types follow in sequence, 27 to 30.
            case 27: return new ByteValue();
            case 28: return new ShortValue();
            case 29: return new LongValue();
            case 30: return new FloatValue();

            // Script nodes take 31 to 37.
            case 31: return new ConstNode();
            case 32: return new EndMarker();
            case 33: return new IfNode();
            case 34: return new RepeatNode();
            case 35: return new WhileNode();
            case 36: return new SwitchNode();
            case 37: return new TypedNode();

            // Operators take one tag each, 38 to 62, in the same order as in tagOf.
            case 38: return new AddOp();
            case 39: return new Subtract();
            case 40: return new MultiplyOp();
            case 41: return new Divide();
            case 42: return new ModOp();
            case 43: return new Assign();
            case 44: return new AddAssign();
            case 45: return new SubtractAssign();
            case 46: return new MultiplyAssign();
            case 47: return new DivideAssignOp();
            case 48: return new ModAssignOp();
            case 49: return new BitwiseAnd();
            case 50: return new BitwiseOr();
            case 51: return new BitXorOp();
            case 52: return new ShiftLeft();
            case 53: return new ShiftRight();
            case 54: return new UnsignedShiftRightOp();
            case 55: return new EqualityOp();
            case 56: return new NotEqual();
            case 57: return new LessThan();
            case 58: return new LessThanOrEqual();
            case 59: return new GreaterThan();
            case 60: return new GreaterOrEqual();
            case 61: return new LogicalAndOp();
            case 62: return new LogicalOr();

            // Elements take 63 to 84.
            case 63: return new TextLabel(StandardStyle.style1);
            case 64: return new Gauge(StandardStyle.style1);
            case 65: return new Separator(StandardStyle.style1);
            case 66: return new Indicator(StandardStyle.style1);
            case 67: return new TimerLabel(StandardStyle.style1);
            case 68: return new ToggleButton(StandardStyle.style1);
            case 69: return new Button(StandardStyle.style1);
            case 70: return new Canvas2(StandardStyle.style1);
            case 71: return new SlideShow(StandardStyle.style1);
            case 72: return new FixedTextBox(StandardStyle.style1);
            case 73: return new RichTextBox(StandardStyle.style1);
            case 74: return new Panel(StandardStyle.style1);
            case 75: return new TextField(StandardStyle.style1);
            case 76: return new MapScreen(StandardStyle.style1);
            case 77: return new Marquee(StandardStyle.style1);
            case 78: return new Drawer(StandardStyle.style1);
            case 79: return new ScrollPane(StandardStyle.style1);
            case 80: return new ContentView(StandardStyle.style1);
            case 81: return new app.ui.canvas.TripleLayout(StandardStyle.style1);
            // RowLayout is the one element here built without a style argument.
            case 82: return new RowLayout();
            case 83: return new FpsOverlay(StandardStyle.style1);
            case 84: return new MemoryOverlay(StandardStyle.style1);

            default:
                // The offending tag goes into the message; for example a byte 100 gives "form tag
                // 100".
                throw new FormatException("form tag " + tag);
        }
    }

    /**
     * The tag createByTag takes for this form. A subclass is tested before its base (Document,
     * the buttons, Canvas2, SlideShow and FixedTextBox before RichTextBox; Drawer before
     * ScrollPane); a null or unlisted form throws FormatException.
     */
    private static int tagOf(Form form) throws IOException
    {
        // This is where writeTagged fails on null; only writeNullable writes the null tag.
        if (form == null) throw new FormatException("null form");
        // The first matching test wins, so moving a base-class test above its subclass silently
        // changes the subclass's tag; a Document tested after RichTextBox would be written as 73
        // and read back as a plain RichTextBox.
        if (form instanceof IntValue) return 1;
        if (form instanceof Document) return 3;
        if (form instanceof ItemList) return 5;
        if (form instanceof Command) return 7;
        if (form instanceof StringValue) return 8;
        if (form instanceof BooleanValue) return 12;
        if (form instanceof WindowPanel) return 21;
        if (form instanceof TabPanel) return 22;
        if (form instanceof app.ui.pager.TripleLayout) return 25;
        if (form instanceof PagerGroup) return 26;

        if (form instanceof ByteValue) return 27;
        if (form instanceof ShortValue) return 28;
        if (form instanceof LongValue) return 29;
        if (form instanceof FloatValue) return 30;

        if (form instanceof ConstNode) return 31;
        if (form instanceof EndMarker) return 32;
        if (form instanceof IfNode) return 33;
        if (form instanceof RepeatNode) return 34;
        if (form instanceof WhileNode) return 35;
        if (form instanceof SwitchNode) return 36;
        if (form instanceof TypedNode) return 37;

        if (form instanceof AddOp) return 38;
        if (form instanceof Subtract) return 39;
        if (form instanceof MultiplyOp) return 40;
        if (form instanceof Divide) return 41;
        if (form instanceof ModOp) return 42;
        if (form instanceof Assign) return 43;
        if (form instanceof AddAssign) return 44;
        if (form instanceof SubtractAssign) return 45;
        if (form instanceof MultiplyAssign) return 46;
        if (form instanceof DivideAssignOp) return 47;
        if (form instanceof ModAssignOp) return 48;
        if (form instanceof BitwiseAnd) return 49;
        if (form instanceof BitwiseOr) return 50;
        if (form instanceof BitXorOp) return 51;
        if (form instanceof ShiftLeft) return 52;
        if (form instanceof ShiftRight) return 53;
        if (form instanceof UnsignedShiftRightOp) return 54;
        if (form instanceof EqualityOp) return 55;
        if (form instanceof NotEqual) return 56;
        if (form instanceof LessThan) return 57;
        if (form instanceof LessThanOrEqual) return 58;
        if (form instanceof GreaterThan) return 59;
        if (form instanceof GreaterOrEqual) return 60;
        if (form instanceof LogicalAndOp) return 61;
        if (form instanceof LogicalOr) return 62;

        if (form instanceof TextLabel) return 63;
        if (form instanceof Gauge) return 64;
        if (form instanceof Separator) return 65;
        if (form instanceof Indicator) return 66;
        if (form instanceof TimerLabel) return 67;
        if (form instanceof ToggleButton) return 68;
        if (form instanceof Button) return 69;
        if (form instanceof Canvas2) return 70;
        if (form instanceof SlideShow) return 71;
        if (form instanceof FixedTextBox) return 72;
        if (form instanceof RichTextBox) return 73;
        if (form instanceof Panel) return 74;
        if (form instanceof TextField) return 75;
        if (form instanceof MapScreen) return 76;
        if (form instanceof Marquee) return 77;
        if (form instanceof Drawer) return 78;
        if (form instanceof ScrollPane) return 79;
        if (form instanceof ContentView) return 80;
        if (form instanceof app.ui.canvas.TripleLayout) return 81;
        if (form instanceof RowLayout) return 82;
        if (form instanceof FpsOverlay) return 83;
        if (form instanceof MemoryOverlay) return 84;
        // The class name of the unlisted form is put into the message.
        throw new FormatException("no form tag for " + form.getClass().getName());
    }
}
