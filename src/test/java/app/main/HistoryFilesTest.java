package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Mine.cache.ResourceCache;
import app.cache.ExpiringCache;
import app.cache.ObjectCache;
import app.container.AlignedItem;
import app.data.ItemList;
import app.data.Persistable;
import app.data.Widget;
import app.net.HostList;
import app.data.value.StringValue;
import app.ui.canvas.Document;
import app.ui.canvas.RichTextBox;
import app.widget.TextLabel;
import messages.Codes;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class HistoryFilesTest {
    /** A page with that text; flags 1 asks the window to record it in its history. */
    static Document page(String text, int flags) throws Exception {
        Document page = new Document();
        page.addText(text);
        // flags is declared on RichTextBox, so it is looked up there although the page is a
        // Document. It holds a byte.
        Field field = RichTextBox.class.getDeclaredField("flags");
        field.setAccessible(true);
        field.set(page, (byte) flags);
        return page;
    }

    static void send(Launcher phone, String type, String subtype, Persistable payload) throws Exception {
        phone.server.send(new Widget(Codes.encode(type), Codes.encode(subtype), payload));
        phone.frames(300);
    }

    static String lastGot(Launcher phone) {
        return phone.server.received.get(phone.server.received.size() - 1).toString();
    }

    static int requests(Launcher phone, String name) {
        // The limit of -1 keeps trailing empty pieces, so a request at the very end still counts.
        // The dot is escaped for the regex.
        return phone.server.received.toString().split("GETFIL\\(!" + name.replace(".", "\\."), -1).length - 1;
    }

    @Test
    public void pagesChangeInPlaceWalkTheirHistoryAndFilesAreKept() throws Exception {
        Launcher phone = new Launcher().start(480, 800);
        assertTrue(phone.until(phone.server::connected));
        Vector stack = ProgramRun.dialogs();

        // A page with a named box and a chat log that keeps three lines.
        Document first = page("First", 0);
        RichTextBox chat = new RichTextBox();
        chat.nameCode = Codes.encode("chat");
        // The chat log keeps at most three lines.
        chat.children.setCapacity(3);
        chat.addText("c0");
        first.addChild(chat);
        RichTextBox box = new RichTextBox();
        box.nameCode = Codes.encode("box");
        box.addText("old");
        first.addChild(box);
        DialogsTest.add(phone, first);

        // <name>.RELOAD replaces that child.
        RichTextBox replacement = new RichTextBox();
        replacement.addText("new box");
        send(phone, "box", "RELOAD", replacement);
        // Index 2: the "First" word is at 0, the chat log at 1 and the box at 2.
        RichTextBox shown = (RichTextBox) DialogsTest.page(stack).children.get(2);
        // "new box" is split into words, so the first child is "new".
        assertEquals("new", ((TextLabel) shown.children.get(0)).getText());

        // Lines added past the limit drop the oldest.
        for (int i = 1; i <= 3; i++) {
            send(phone, "chat", "add", new TextLabel("c" + i));
        }
        // A plain StringValue is taken as a line too.
        send(phone, "chat", "add", new StringValue("c4"));
        RichTextBox log = (RichTextBox) DialogsTest.page(stack).children.get(1);
        assertEquals(3, log.children.size());
        // Five lines c0 to c4 with room for three leave c2, c3 and c4.
        assertEquals("c2", ((TextLabel) log.children.get(0)).getText());
        assertEquals("c4", ((TextLabel) log.children.get(2)).getText());

        // _THIS.RELOAD replaces the page; flagged pages are recorded in the window's history.
        send(phone, "_THIS", "RELOAD", page("Second", 1));
        send(phone, "_THIS", "RELOAD", page("Third", 1));
        // Flags 0: Passing is shown but not recorded, so back returns to Second.
        send(phone, "_THIS", "RELOAD", page("Passing", 0));
        assertEquals("Passing", DialogsTest.firstWord(stack));

        // The back button and HIST1 walk the history and tell the server.
        phone.activity.onBackPressed();
        phone.frames(200);
        assertEquals("Second", DialogsTest.firstWord(stack));
        // Each step back is reported to the server with this message.
        assertEquals("CLASS{11}...=BCK.SRDBKC()", lastGot(phone));
        phone.activity.onBackPressed();
        phone.frames(200);
        assertEquals("First", DialogsTest.firstWord(stack));
        send(phone, "_ALL", "HIST1", null);
        assertEquals("Second", DialogsTest.firstWord(stack));
        assertEquals("CLASS{11}...=BCK.SRDFWC()", lastGot(phone));
        send(phone, "_ALL", "HIST0", null);
        assertEquals("First", DialogsTest.firstWord(stack));
        // Back at the start of the history closes the window.
        send(phone, "_ALL", "HIST0", null);
        // HIST0 on First, the oldest entry, empties the stack.
        assertTrue(stack.isEmpty());
        assertEquals("CLASS{11}...=BCK.SRDBKC()", lastGot(phone));

        // _THIS.wPerc / hPerc resize the window.
        phone.send("_ALL", "ADDDIL", "doc", "Sized");
        phone.send("_THIS", "wPerc", "int", "50");
        phone.send("_THIS", "hPerc", "int", "25");
        AlignedItem window = (AlignedItem) stack.lastElement();
        // 50% of 480 = 240 and 25% of 800 = 200.
        assertEquals(240, window.width);
        assertEquals(200, window.height);
        phone.send("_ALL", "CLOSE", "none", "");

        // An image the server marks to keep is stored on disk; once dropped from memory, the
        // page finds it there without asking again.
        phone.server.imageFormat = 1;
        phone.send("_ALL", "ADDDIL", "doc", "Kept {dot.png}");
        assertEquals(1, requests(phone, "dot.png"));
        phone.send("_ALL", "CLOSE", "none", "");
        phone.server.imageFormat = 0;
        phone.send("_ALL", "ADDDIL", "doc", "Pooled {box.png}");
        phone.send("_ALL", "CLOSE", "none", "");
        phone.send("_ALL", "ADDDIL", "str", "welcome");
        phone.send("_ALL", "CLOSE", "none", "");
        // At least two evictions, so both images have left memory before the next page.
        assertTrue(ResourceCache.INSTANCE.getEvictions() >= 2);
        phone.send("_ALL", "ADDDIL", "doc", "Again {dot.png} {box.png}");
        // Index 0 is the word "Again". The widths show each image was really loaded.
        assertEquals(12, DialogsTest.page(stack).children.get(1).getWidth());
        assertEquals(10, DialogsTest.page(stack).children.get(2).getWidth());
        // Neither file is asked for a second time.
        assertEquals(1, requests(phone, "dot.png"));
        assertEquals(1, requests(phone, "box.png"));
        phone.send("_ALL", "CLOSE", "none", "");

        // A second start finds the kept file and the host order on disk.
        assertNotNull(new ExpiringCache("RMSFILE1", (byte) 28).get("dot.png"));
        ItemList hosts = (ItemList) new ObjectCache("CONN1").getObject("GG");
        assertEquals("socket://localhost:7028", hosts.getString(0));
        // The stored host comes first, though it is listed second here.
        Vector order = (Vector) DialogsTest.field(new HostList(new String[] {"socket://other:1", "socket://localhost:7028"}), "hosts");
        assertEquals("socket://localhost:7028", order.firstElement());

        // A file the server sends unasked is kept under its name.
        phone.server.sendFile("!tri.png");
        phone.frames(200);
        phone.send("_ALL", "ADDDIL", "doc", "Pushed {tri.png}");
        // No request for tri.png: the pushed file is found under its name.
        assertEquals(0, requests(phone, "tri.png"));
        assertEquals(14, DialogsTest.page(stack).children.get(1).getWidth());
    }
}
