package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.data.Dimensions;
import app.data.ItemList;
import app.data.Widget;
import app.data.object.ObjectEntry;
import app.data.object.ObjectGroup;
import app.data.object.ObjectRecord;
import app.data.value.IntValue;
import app.main.GameMain;
import app.ui.canvas.Document;
import app.ui.canvas.RichTextBox;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import messages.Codes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Launcher;

/** The map from the start: a page with the bundled map, then maps the server sends. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    static final int SECREQ = Codes.encode("SECREQ");
    Launcher phone;

    List<Widget> got(int subtype) {
        // Only MAP messages of the given subtype, in the order the server received them.
        return phone.server.received.stream().filter(w -> w.typeId == MapScreenTest.MAP && w.subtype == subtype).collect(Collectors.toList());
    }

    /** Waits for the n-th (ownerId, VIEW, cell) message and checks its cell. */
    void view(int n, int x, int y) throws Exception {
        // Polls until the n-th message has arrived.
        assertTrue(phone.until(() -> got(MapScreenTest.VIEW).size() >= n));
        Dimensions cell = (Dimensions) got(MapScreenTest.VIEW).get(n - 1).payload;
        assertEquals(x + "," + y, cell.width + "," + cell.height);
    }

    void reply(Object payload) throws Exception {
        phone.server.send(new Widget(MapScreenTest.MAP, MapScreenTest.SECTOR, payload));
        // The frames give the map time to process the reply.
        phone.frames(200);
    }

    /** Where the bundled map's page shows cell (x, y) before any scroll. */
    void tapCell(int x, int y) throws Exception {
        // Cells are 16 pixels: cell (28,32) is tapped at (304,436).
        phone.tap(16 * x - 144, 16 * y - 76);
    }

    ItemList list(Object... items) {
        ItemList list = new ItemList();
        for (Object item : items) {
            // Integers become IntValue; any other item must already be Persistable.
            list.add(item instanceof Integer ? new IntValue((Integer) item) : (app.data.Persistable) item);
        }
        return list;
    }

    void page(MapScreen map) throws Exception {
        // Closes every open dialog first, so the new page is the only one.
        phone.send("_ALL", "CLOSE", "none", "");
        Document page = stubs.GameServerStub.page("");
        page.children.add(map);
        phone.server.send(new Widget(Codes.encode("_ALL"), Codes.codeAddDialog, page));
        phone.frames(300);
    }

    @Test
    public void theMapFromTheStart() throws Exception {
        phone = new Launcher().start(480, 800);
        assertTrue(phone.until(phone.server::connected));
        phone.frames(200);
        // Index count of the start screen; the map must add more than 300.
        int logo = phone.gl.lastIndices;
        phone.send("_ALL", "ADDDIL", "doc", "Map\\n{!Map/World.map}");
        assertTrue(phone.until(() -> phone.gl.lastIndices > logo + 300));

        // A tap beside an entry snaps the focus onto it; the click sends it and the gear shows.
        tapCell(28, 32);
        // The tap at (28,32) snaps to the entry at (27,31).
        view(1, 27, 31);
        // The click leaves one request pending until the sector reply arrives.
        assertEquals(1, GameMain.pendingRequests);
        // This tap comes while the request is pending and must not send a second VIEW.
        tapCell(27, 31);
        int busy = phone.gl.lastIndices;
        reply(MapScreenTest.sector());
        assertEquals(0, GameMain.pendingRequests);
        // The gear is no longer drawn once nothing is pending.
        assertTrue(phone.gl.lastIndices < busy);
        assertEquals("one request at a time", 1, got(MapScreenTest.VIEW).size());

        // D-pad keys (the first one after touch only leaves touch mode) step and snap; centre clicks.
        phone.key("left");
        phone.key("left");
        phone.key("center");
        view(2, 24, 32);
        reply(MapScreenTest.sector());

        // A drag of six cells each way scrolls the map under the finger.
        phone.drag(300, 500, 204, 404);
        tapCell(24, 32);
        view(3, 30, 38);
        reply(MapScreenTest.sector());
        int away = phone.gl.lastIndices;

        // <name>.curReset recentres on the sector's middle, where an entry is: it shows the hover frame.
        phone.send("MAP", "curReset", "none", "");
        phone.key("center");
        phone.key("center");
        view(4, 24, 32);
        reply(MapScreenTest.sector());

        // The hovered entry shows its tooltip; an entry with a timer shows its bar until it becomes its payload.
        int plain = phone.gl.lastIndices;
        assertTrue("the hovered entry's frame", plain > away);
        ObjectEntry tip = new ObjectEntry((byte) 1);
        tip.tooltip = new RichTextBox();
        tip.tooltip.addText("Tower");
        reply(list(tip, 0, 0));
        int tooltip = phone.gl.lastIndices;
        assertTrue(tooltip > plain);
        // The entry at (18,28) is dragged to the left edge, so its bar shows only once it has grown.
        phone.drag(400, 400, 266, 400);
        phone.frames(200);
        int before = phone.gl.lastIndices;
        ObjectEntry timed = new ObjectEntry((byte) 3);
        timed.timer = new ObjectRecord();
        timed.timer.limit = 4000;
        timed.timer.flags = 2;
        timed.timer.payload = new ObjectEntry((byte) 5);
        // Stderr is captured so the run can be checked for the "--|---" error mark.
        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        System.setErr(new PrintStream(reported, true));
        try {
            phone.server.send(new Widget(MapScreenTest.MAP, MapScreenTest.SECTOR, list(timed, 2, 1)));
            assertTrue(phone.until(() -> phone.gl.lastIndices != before));
            int started = phone.gl.lastIndices;
            phone.frames(2000);
            int grown = phone.gl.lastIndices;
            // The bar appears, then grows with the frames.
            assertTrue(started > before && grown > started);
            // When the timer ends, the entry turns into its payload and the index count returns to
            // its earlier value.
            assertTrue(phone.until(() -> phone.gl.lastIndices == before));
        } finally {
            System.setErr(err);
        }
        assertFalse(reported.toString(), reported.toString().contains("--|---"));

        // A multi-sector map asks for the sectors it lacks, once each, and shows what arrives.
        page(MapScreenTest.map(true, Codes.codeEmpty, null));
        // Exactly one request goes out, for sector 0, while nothing is on screen.
        assertTrue(phone.until(() -> got(SECREQ).size() == 1));
        assertEquals(0, ((IntValue) got(SECREQ).get(0).payload).value);
        int empty = phone.gl.lastIndices;
        // The reply pairs the sector number with its group.
        reply(list(0, MapScreenTest.sector()));
        assertTrue(phone.gl.lastIndices > empty);
        // Two 600-pixel upward drags scroll far enough for a second sector, requested as 1 << 16 =
        // 65536.
        phone.drag(240, 700, 240, 100);
        phone.drag(240, 700, 240, 100);
        assertTrue(phone.until(() -> got(SECREQ).size() == 2));
        assertEquals(1 << 16, ((IntValue) got(SECREQ).get(1).payload).value);

        // With a sector-leave code, a click away from every entry reports its quarter and moves half a sector on.
        page(MapScreenTest.map(false, MapScreenTest.LEAVE, MapScreenTest.sector()));
        int views = got(MapScreenTest.VIEW).size();
        // (40,100) lies away from every entry of the sector.
        phone.tap(40, 100);
        assertTrue(phone.until(() -> got(MapScreenTest.VIEW).size() > views));
        List<Widget> leaves = got(MapScreenTest.LEAVE);
        assertEquals(1, leaves.size());
        assertEquals(0, ((IntValue) leaves.get(0).payload).value);
        Dimensions cell = (Dimensions) got(MapScreenTest.VIEW).get(views).payload;
        // After the jump, x is from 24 up to 41 and y is below 41.
        assertTrue(cell.width - 18 < 24 && cell.height - 9 < 32 && cell.width >= 24);
    }
}
