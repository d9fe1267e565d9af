package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.container.AlignedItem;
import app.container.TabPanel;
import app.container.WindowPanel;
import app.data.Persistable;
import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.data.value.StringValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.layout.flow.BoxLayout;
import app.layout.flow.ProportionalLayout;
import app.layout.flow.RatioLayout;
import app.map.Button;
import app.queue.ClipList;
import app.ui.canvas.Document;
import app.ui.canvas.RichTextBox;
import app.ui.canvas.RowLayout;
import app.util.TypeCodec;
import app.widget.TextLabel;
import messages.Codes;
import widgets.Form;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    static Object field(Object object, String name) {
        // getDeclaredField only sees fields declared on that exact class, so each superclass is
        // tried in turn.
        for (Class type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new AssertionError(name);
    }

    /** The page shown by the window on top of the stack. */
    static Document page(Vector stack) {
        // Window to its Document: layout, then its target, then that target's current content.
        return (Document) field(field(field(stack.lastElement(), "layout"), "target"), "currentContent");
    }

    static String firstWord(Vector stack) {
        return ((TextLabel) page(stack).children.get(0)).getText();
    }

    static void add(Launcher phone, Persistable payload) throws Exception {
        phone.server.send(new Widget(Codes.codeAllTargets, Codes.codeAddDialog, payload));
        // Enough frames for the message to reach the dialog stack and be laid out.
        phone.frames(300);
    }

    /**
     * A TypedNode as the server sends it: make the form of that tag, then send it each (key,
     * value). Built at version 16, whose elements carry their styles inline.
     */
    static Form typed(int tag, Object... cases) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectWriter out = new ObjectWriter(bytes, (byte) 16);
        out.writeByte(37);
        out.writeByte(tag);
        // Pairs are counted, so an odd trailing element is never written.
        out.writeCompactInt(cases.length / 2);
        for (int i = 0; i < cases.length; i += 2) {
            // Keys travel as their encoded int, not as text.
            out.writeInt(Codes.encode((String) cases[i]));
            TypeCodec.writeTagged(out, (Form) cases[i + 1]);
        }
        // Read back at the same version 16 it was written with.
        return TypeCodec.readRequired(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 16));
    }

    static void assertPlace(Object dialog, int x, int y, int width, int height) {
        AlignedItem item = (AlignedItem) dialog;
        // All four are compared as one string, so a failure shows the whole placement.
        assertEquals(x + "," + y + " " + width + "x" + height, item.x + "," + item.y + " " + item.width + "x" + item.height);
    }

    @Test
    public void serverOpensClosesAndPlacesDialogsAndClicksFollowTheirKind() throws Exception {
        Launcher phone = new Launcher().start(480, 800);
        // Nothing is sent until the stub server reports a connection.
        assertTrue(phone.until(phone.server::connected));
        Vector stack = ProgramRun.dialogs();

        // A page name: the window asks the server for the file and shows it, full screen.
        phone.send("_ALL", "ADDDIL", "str", "welcome");
        assertTrue(phone.until(() -> phone.server.received.toString().contains("FILES.GETFIL(!welcome)")));
        assertTrue(phone.until(() -> !page(stack).children.isEmpty()));
        assertEquals("Welcome", firstWord(stack));
        WindowPanel welcome = (WindowPanel) stack.lastElement();
        // A page shown by name fills the whole 480 by 800 screen.
        assertPlace(welcome, 0, 0, 480, 800);

        // A TypedNode builds a named half-size plain window holding a Document, placed right bottom.
        Document content = new Document();
        content.addText("Plain");
        add(phone, typed(21, "name", new StringValue("dlgA"), "value", content, "wPerc", new IntValue(50),
            "hPerc", new IntValue(50), "align", new StringValue("RB"), "LosFoc", new ByteValue((byte) 0)));
        assertEquals(2, stack.size());
        assertEquals("Plain", firstWord(stack));
        // RB at 50% of 480 by 800: 240 by 400, at 480 - 240 and 800 - 400.
        assertPlace(stack.lastElement(), 240, 400, 240, 400);

        // A ready TabPanel is a transient dialog at half the width.
        TabPanel list = new TabPanel();
        ((RichTextBox) field(list, "tabBar")).addChild(new Button("One", null));
        add(phone, list);
        assertEquals(3, stack.size());
        // Half of the 480 width.
        assertEquals(240, ((TabPanel) stack.lastElement()).width);

        // Outside the transient top: it closes; then outside the plain one below: the window
        // under the point is raised.
        phone.tap(100, 300);
        phone.frames(100);
        assertEquals(2, stack.size());
        // (100,300) lies in welcome, from (0,0), but not in dlgA, from (240,400), so welcome is
        // raised above dlgA.
        assertSame(welcome, stack.lastElement());

        // A modal half-size window left top; a click outside it changes nothing.
        content.children.clear();
        content.addText("Modal");
        add(phone, typed(21, "value", content, "wPerc", new IntValue(50), "hPerc", new IntValue(50),
            "align", new StringValue("LT")));
        Object modal = stack.lastElement();
        // LT puts the 240 by 400 window at the origin.
        assertPlace(modal, 0, 0, 240, 400);
        // (400,700) lies outside the modal's 240 by 400. The stack stays at 3 with the modal on
        // top.
        phone.tap(400, 700);
        phone.frames(100);
        assertEquals(3, stack.size());
        assertSame(modal, stack.lastElement());

        // _THIS.align moves it to the centre.
        phone.send("_THIS", "align", "str", "CC");
        // CC: (480 - 240) / 2 = 120 and (800 - 400) / 2 = 200.
        assertPlace(modal, 120, 200, 240, 400);

        // CLOSD pops the transient dialogs on top only.
        add(phone, list);
        add(phone, list);
        assertEquals(5, stack.size());
        phone.send("_ALL", "CLOSD", "none", "");
        // Both transient lists go; the modal below them stops the popping.
        assertEquals(3, stack.size());
        assertSame(modal, stack.lastElement());

        // CLOSE with an id closes that dialog wherever it is; without one, the top.
        phone.send("_ALL", "CLOSE", "int", String.valueOf(Codes.encode("dlgA")));
        assertEquals(2, stack.size());
        // With dlgA gone, only welcome and the modal above it are left.
        assertSame(welcome, stack.firstElement());
        phone.send("_ALL", "CLOSE", "none", "");
        assertEquals(1, stack.size());
        assertSame(welcome, stack.lastElement());

        // A row (a window's bar) gives its middle part what the left and right parts leave, between them.
        RichTextBox left = new RichTextBox();
        left.addText("Left");
        RichTextBox right = new RichTextBox();
        right.addText("Right");
        Document middle = new Document();
        RowLayout row = new RowLayout(left, middle, right);
        // The available width, 480, reaches the row as an IntValue.
        row.handle(new Widget(GameMain.instance, Codes.codeAllTargets, Codes.codeAll, new IntValue(480)));
        assertEquals(480 - left.width - right.width, middle.width);
        assertEquals(left.width, middle.x);

        // Ratio and proportional boxes with no parts yet lay out empty.
        for (int kind = 0; kind < 2; kind++) {
            ObjectReader spec = new ObjectReader(new ByteArrayInputStream(new byte[] {(byte) 0x81, (byte) 0xB2}), (byte) 28);
            BoxLayout box = kind == 0 ? new RatioLayout(spec) : new ProportionalLayout(spec);
            box.arrange(new ClipList(), new RichTextBox(), new Widget(GameMain.instance, Codes.codeAllTargets, Codes.codeAll, new IntValue(480)), 0, 0);
            // A ratio box is checked on its width, a proportional one on its height.
            assertEquals(0, kind == 0 ? box.getWidth() : box.getHeight());
        }
    }
}
