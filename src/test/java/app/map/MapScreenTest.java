/*
 * Builds MapScreen instances from hand-written streams and checks D-pad focus snapping,
 * sector-leave reports, map-data loading, entry timers, the entry wire format and group
 * re-reading. The map helper writes the fields in the order MapScreen.read consumes them, and step
 * drives a screen with a move widget followed by a query widget. The setup method installs an
 * Android context and routes every widget bound for the server into the sent list, so each test
 * can assert what the screen reported. JUnit makes a fresh instance per test, so sent starts empty
 * each time.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.data.Dimensions;
import app.data.Widget;
import app.data.object.ObjectEntry;
import app.data.object.ObjectGroup;
import app.data.object.ObjectRecord;
import app.data.object.ObjectTable;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.view.GameView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import messages.Codes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * These codes are shared with MapTest, which filters server traffic by the MAP type and the
     * VIEW, LEAVE and SECTOR subtypes.
     */
    static final int MAP = Codes.encode("MAP");
    static final int SECTOR = Codes.encode("SECTOR");
    static final int VIEW = Codes.encode("VIEW");
    static final int LEAVE = Codes.encode("LEAVE");

    /** A sector for the shipped map Map/Sector: 3, 2, 2 and 2 entries (a single sector takes layer 3 from its file). */
    static ObjectGroup sector() {
        ObjectGroup group = new ObjectGroup();
        // Entry counts per layer; each entry's type byte is its layer plus one, so layer 0 holds
        // type 1 and layer 3 holds type 4.
        int[] counts = {3, 2, 2, 2};
        for (int layer = 0; layer < 4; layer++) {
            group.layers[layer].entries = new ObjectEntry[counts[layer]];
            for (int i = 0; i < counts[layer]; i++) {
                group.layers[layer].entries[i] = new ObjectEntry((byte) (layer + 1));
            }
        }
        return group;
    }

    /** A map over Map/Sector with the settings the server would send (2 by 2 sectors when multi). */
    static MapScreen map(boolean multi, int sectorLeaveCode, ObjectGroup sector) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The reader below is built with the same second argument, so both ends agree on the
        // stream settings.
        ObjectWriter out = new ObjectWriter(bytes, (byte) 28);
        out.writeInt(MAP);
        out.writeBoolean(multi);
        // Each short is its value minus 32768: the first two are 0, and the next two are the
        // sectors per side, 2 when multi and 1 otherwise.
        out.writeShort(-32768);
        out.writeShort(-32768);
        out.writeShort((multi ? 2 : 1) - 32768);
        out.writeShort((multi ? 2 : 1) - 32768);
        out.writeString("!Map/Sector");
        // Six codes in a fixed order that read expects; the last one is the sector-leave code, and
        // passing codeEmpty there gives a map that reports no leaves.
        for (int code : new int[] {MAP, SECTOR, Codes.encode("SECREQ"), Codes.codeEmpty, VIEW, sectorLeaveCode}) {
            out.writeInt(code);
        }
        // A flag, then the group only when one is given; with null the map starts without sector
        // data, which MapTest relies on to make a multi map request sectors.
        out.writeBoolean(sector != null);
        if (sector != null) {
            sector.write(out);
        }
        MapScreen map = new MapScreen();
        map.read(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 28));
        return map;
    }

    final List<Widget> sent = new ArrayList<>();

    @Before
    public void assets() {
        GameView.context = RuntimeEnvironment.getApplication();
        // Every widget the screen sends to the server lands in sent rather than going out.
        Widget.serverSender = sent::add;
    }

    /** One D-pad step (bits 1 left, 2 right, 4 up, 8 down); answers the focus cell. */
    static Dimensions step(MapScreen map, int bits) {
        // The ByteValue carries the direction bits; the query that follows is answered by the
        // screen filling result with the focus cell as a Dimensions, width being x and height y.
        map.handle(new Widget(Codes.codeMouse, Codes.codeMouseMove, new ByteValue(bits)));
        Widget query = new Widget(Codes.codeMouse, Codes.codeMsnrs, null);
        map.handle(query);
        return (Dimensions) query.result;
    }

    static void assertCell(int x, int y, Dimensions cell) {
        // The two sides are compared as "x,y" strings, so a failure shows both coordinates at
        // once.
        assertEquals(x + "," + y, cell.width + "," + cell.height);
    }

    @Test
    public void aStepSnapsToAnEntryWithinDistanceTwo() throws Exception {
        MapScreen map = map(false, Codes.codeEmpty, sector());
        assertCell(27, 31, step(map, 2));   // (26,31): the entry at (27,31) is 1 away
        assertCell(24, 32, step(map, 1));   // (25,32): (24,32) is 1 away
        assertCell(21, 34, step(map, 1));   // (22,33): (21,34) is 1 + 1 away
        assertCell(19, 33, step(map, 4));   // (19,33): the nearest entry is 4 + 1 away, no snap
        // With codeEmpty as the leave code, even the step that found no entry sent nothing.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void withASectorLeaveCodeAStepAwayFromEntriesReportsItsDirectionAndJumpsHalfASector() throws Exception {
        MapScreen map = map(false, LEAVE, sector());
        assertCell(40, 40, step(map, 4));   // up to (22,31), far from entries: direction 0, +18 +9
        assertCell(24, 48, step(map, 2));   // right to (42,39): direction 1, -18 +9
        // One LEAVE per step, each of type MAP with the direction as an IntValue payload: 0 for
        // the up step, 1 for the right step, matching the loop index.
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(MAP, sent.get(i).typeId);
            assertEquals(LEAVE, sent.get(i).subtype);
            assertEquals(i, ((IntValue) sent.get(i).payload).value);
        }
    }

    @Test
    public void aMapFileOfCellHeightsLoadsWithoutTheTerrainBuffer() throws Exception {
        MapScreen map = new MapScreen();
        // readMapData is private, so it is reached by reflection.
        Method load = MapScreen.class.getDeclaredMethod("readMapData", ObjectReader.class);
        load.setAccessible(true);
        // Format 0, a sector of 2 columns by 1 row, then its two cells.
        load.invoke(map, new ObjectReader(new ByteArrayInputStream(new byte[] {0, 2, 1, 0, 0, 0, 0}), (byte) 28));
        // Only the column count is checked; the load must finish without a terrain buffer being
        // set up.
        assertEquals(2, app.main.ProgramRun.field(map, "mapCols"));
    }

    @Test
    public void aTimerRunsUpToItsLimitAndTheEntryBecomesItsPayload() {
        ObjectTable table = new ObjectTable();
        ObjectEntry entry = new ObjectEntry((byte) 1);
        entry.timer = new ObjectRecord();
        entry.timer.limit = 100;
        entry.timer.payload = new ObjectEntry((byte) 5);
        table.entries = new ObjectEntry[] {entry};
        // 60 of 100 is recorded as elapsed; after 40 more the elapsed time equals the limit but
        // the entry keeps type 1, and only one more unit pushes it past, swapping in the payload
        // of type 5 and dropping the timer.
        table.advance(60);
        assertEquals(60, entry.timer.elapsed);
        table.advance(40);
        assertEquals(1, table.entries[0].type);
        table.advance(1);
        assertEquals(5, table.entries[0].type);
        assertNull(table.entries[0].timer);
    }

    @Test
    public void anEntryKindKeepsItsHighBitsOnTheWire() throws Exception {
        ObjectEntry entry = new ObjectEntry((byte) 1);
        // 0x30 has bits above the low nibble; the round trip through write and the reading
        // constructor must keep them.
        entry.kind = 0x30;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        entry.write(new ObjectWriter(bytes, (byte) 28));
        assertEquals(0x30, new ObjectEntry(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 28)).kind);
    }

    @Test
    public void anEmptySectorReadIntoAUsedOneLeavesItEmpty() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectGroup().write(new ObjectWriter(bytes, (byte) 28));
        ObjectGroup group = sector();
        // The target already holds entries in all four layers, and reading the empty group must
        // null layer 0 rather than leave the old entries in place.
        group.read(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 28));
        assertNull(group.layers[0].entries);
    }
}
