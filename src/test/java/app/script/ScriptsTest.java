/*
 * Drives the client the way a game server would: each test opens a page on a Robolectric phone,
 * installs a script, fires an event, then checks with got the SRV messages the client sends back.
 * Scripts are trees of Command, form nodes and BinaryOperation expressions; 'g' commands read or
 * set variables and call handlers, and 's' commands send to the server. MEM, MEMQ and the style
 * table are also asked directly, through ask or new handler instances, to show what stays shared.
 */
package app.script;

import static app.main.ProgramRun.code;
import static app.main.ProgramRun.dialogs;
import static app.main.ProgramRun.field;
import static app.main.ProgramRun.form;
import static app.main.ProgramRun.got;
import static app.main.ProgramRun.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.container.WindowPanel;
import app.data.ItemList;
import app.data.Persistable;
import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.IntValue;
import app.data.value.StringValue;
import app.expr.ops.AddAssign;
import app.expr.ops.AddOp;
import app.expr.ops.Assign;
import app.expr.ops.GreaterOrEqual;
import app.expr.ops.GreaterThan;
import app.expr.ops.LessThan;
import app.expr.ops.MultiplyOp;
import app.expr.ops.BinaryOperation;
import app.format.SimpleFormat;
import app.main.GameMain;
import app.main.ProgramRun;
import app.misc.MiscObject;
import app.style.CodeStyleCache;
import app.style.NamedStyleCache;
import app.style.StyleHandler;
import app.style.StyleTable;
import app.ui.canvas.Document;
import messages.Codes;
import widgets.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameServerStub;
import stubs.Launcher;

/** The server programs the client: scripts, variables, themes and resource regeneration. */
@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {
    static final int IF = 33, REPEAT = 34, WHILE = 35, SWITCH = 36, TYPED = 37;

    /**
     * Fills in both operands and returns the same operation so expressions nest inline, as in 2 +
     * 3 reaching the server as SMALL(5).
     */
    static <T extends BinaryOperation> T op(T op, Form left, Form right) {
        op.left = left;
        op.right = right;
        return op;
    }

    /**
     * Without a payload this reads variable NAME of handler TYPE; the same command with a payload
     * sets it.
     */
    static Command get(String type, String name) {
        return new Command('g', code(type), code(name), null);
    }

    /**
     * got finds it as SRV.SUBTYPE(payload), with the payload evaluated first.
     */
    static Command toServer(String subtype, Object payload) {
        return new Command('s', code("SRV"), code(subtype), payload);
    }

    /** Opens a page named NAME and installs the script on it. */
    static Launcher page(String name, Form script) throws Exception {
        Launcher phone = ProgramRun.phone();
        Document page = GameServerStub.page("Page " + name);
        // Messages addressed to this code, such as the script below and later events, reach the
        // page.
        page.nameCode = code(name);
        phone.server.send(new Widget(code("_ALL"), code("ADDDIL"), page));
        phone.server.send(new Widget(code(name), code("script"), script));
        assertTrue(phone.until(() -> dialogs().size() == 1));
        return phone;
    }

    @Test
    public void aScriptRunsOnItsElementsEvents() throws Exception {
        // i is 0 when GO runs, so 0 > 3 fails and the else branch sends SMALL with 2 + 3 = 5.
        Form ifNode = form(IF, op(new GreaterThan(), get("MEM", "i"), new IntValue(3)),
            toServer("BIG", null), toServer("SMALL", op(new AddOp(), new IntValue(2), new IntValue(3))));
        // Each pass adds 1 to i and reaches the EndMarker once the new i is at least 3, which ends
        // the REPEAT after three passes, so REP reports 3.
        Form repeat = form(REPEAT, null,
            form(IF, op(new GreaterOrEqual(), op(new AddAssign(), get("MEM", "i"), new IntValue(1)), new IntValue(3)), new EndMarker(), null));
        // Initial step, condition, step and body: j goes from 9 to 0, the body sends W(0) and
        // W(1), and j = 2 ends the loop.
        Form whileNode = form(WHILE, op(new Assign(), get("MEM", "j"), new IntValue(0)), op(new LessThan(), get("MEM", "j"), new IntValue(2)),
            op(new AddAssign(), get("MEM", "j"), new IntValue(1)), toServer("W", get("MEM", "j")));
        // A page built by the script; adding it opens a second dialog and raises
        // GameMain.pendingRequests by one.
        Form newPage = form(TYPED, (byte) 3, (byte) (1 - 128), code("add"), new StringValue("Made by a script"));
        Launcher phone = page("pg", script("GO", ifNode, repeat, toServer("REP", get("MEM", "i")), whileNode,
            new Command('g', code("_ALL"), code("ADDDIL"), newPage), toServer("NAME", new Command('l', code("_THIS"), code("name"), null))));
        phone.server.send(new Widget(code("MEM"), code("i"), new IntValue(0)));
        phone.server.send(new Widget(code("MEM"), code("j"), new IntValue(9)));
        int pending = GameMain.pendingRequests;

        phone.server.send(new Widget(code("pg"), code("GO"), null));
        assertTrue(got("SRV.SMALL(5)"));
        assertTrue(got("SRV.REP(3)"));
        assertTrue(got("SRV.W(0)"));
        assertTrue(got("SRV.W(1)"));
        // The 'l' command reads the running page's own name, which comes back as PG for pg.
        assertTrue(got("SRV.NAME(PG)"));
        assertEquals(pending + 1, GameMain.pendingRequests);
        assertTrue(phone.until(() -> dialogs().size() == 2));

        // END's _THIS CLOSE shuts the page that runs it, leaving only the page the first script
        // made.
        phone.server.send(new Widget(code("pg"), code("script"), script("END", new Command('g', code("_THIS"), code("CLOSE"), null))));
        phone.server.send(new Widget(code("pg"), code("END"), null));
        assertTrue(phone.until(() -> dialogs().size() == 1));
    }

    @Test
    public void variablesAreSetWithAPayloadAndReadWithout() throws Exception {
        // MEM.y is set to x * 2 = 10 and MEMQ.r to 7 during the run, and later reads in the same
        // run see both values.
        Launcher phone = page("vars", script("GO", toServer("X", get("MEM", "x")),
            new Command('g', code("MEM"), code("y"), op(new MultiplyOp(), get("MEM", "x"), new IntValue(2))), toServer("Y", get("MEM", "y")),
            toServer("Q", get("MEMQ", "q")), new Command('g', code("MEMQ"), code("r"), new IntValue(7)), toServer("R", get("MEMQ", "r"))));
        phone.server.send(new Widget(code("MEM"), code("x"), new IntValue(5)));
        phone.server.send(new Widget(code("MEMQ"), code("q"), new StringValue("kept")));

        phone.server.send(new Widget(code("vars"), code("GO"), null));
        assertTrue(got("SRV.X(5)"));
        assertTrue(got("SRV.Y(10)"));
        assertTrue(got("SRV.Q(kept)"));
        assertTrue(got("SRV.R(7)"));
        // MEM values are stored in CodeStyleCache.sharedTable under the variable's code.
        assertEquals(new IntValue(10), CodeStyleCache.sharedTable.get(code("y")));

        Widget read = new Widget(code("MEMQ"), code("r"), null);
        // A new NamedStyleCache still answers 7, so MEMQ values outlive the handler instance that
        // stored them.
        new NamedStyleCache(code("MEMQ")).handle(read);
        assertEquals(new IntValue(7), read.result);
    }

    /**
     * Slot 1 holds a format with text colour 0xFF0000; separate Theme instances compare equal in
     * the checks below.
     */
    static final class Theme extends MiscObject {
        Theme() {
            putStyle(1, new SimpleFormat(false, false, 0xFF0000, (byte) 0, (byte) 2));
        }
    }

    @Test
    public void aNewDefaultThemeLaysOutAndPaintsTheNextFrame() throws Exception {
        // Asks whether theme 7 exists and reads back its id, then passes the theme to style.value,
        // which makes it the default.
        Launcher phone = page("thm", script("GO", toServer("IF", new Command('g', code("style"), code("if"), new IntValue(7))),
            toServer("ID", new Command('g', code("style"), code("getId"), new Command('g', code("style"), code("get"), new IntValue(7)))),
            new Command('g', code("style"), code("value"), new Command('g', code("style"), code("get"), new IntValue(7)))));
        Document page = (Document) field(field(dialogs().lastElement(), "model"), "currentContent");
        int height = page.height;
        ItemList add = new ItemList();
        add.add(new IntValue(7));
        add.add(new Theme());
        phone.server.send(new Widget(code("style"), code("add"), add));

        phone.server.send(new Widget(code("thm"), code("GO"), null));
        assertTrue(got("SRV.IF(true)"));
        assertTrue(got("SRV.ID(7)"));
        // The renderer does not pick up the new theme at once, so the test waits for it before
        // stepping a frame.
        assertTrue(phone.until(() -> new Theme().equals(GameMain.instance.renderer.target)));
        phone.frame();
        // The next frame lays the page out taller and draws with the theme's 0xFF0000 text colour.
        assertTrue(page.height > height);
        assertEquals(0xFF0000, ((SimpleFormat) field(GameMain.instance.renderer, "style")).textColor);

        // A new StyleTable still has the default and theme 7, so both outlive the table that
        // stored them.
        StyleTable restarted = new StyleTable(Codes.codeStyle);
        assertEquals(new Theme(), restarted.getDefaultStyle());
        assertEquals(new Theme(), restarted.getStyle(7));
    }

    @Test
    public void closingAWindowOverTheMainFrameRegeneratesResources() throws Exception {
        Launcher phone = page("glbFrm", script("updvx", toServer("UPD", get("MEM", "rv1"))));
        int[] set = {10, 50, 360000000, 0, 1000000, 3600000};
        for (int i = 0; i < set.length; i++) {
            // i % 3 picks the prefix and i / 3 the index: rv0 = 10, rm0 = 50, ra0 = 360000000, rv1
            // = 0, rm1 = 1000000, ra1 = 3600000.
            phone.server.send(new Widget(code("MEM"), code((i % 3 == 0 ? "rv" : i % 3 == 1 ? "rm" : "ra") + i / 3), new IntValue(set[i])));
        }
        long before = System.currentTimeMillis();
        phone.server.send(new Widget(code("_ALL"), code("ADDDIL"), GameServerStub.page("Cover")));
        assertTrue(phone.until(() -> dialogs().size() == 2));
        long covered = System.currentTimeMillis();
        phone.frames(300);
        long closing = System.currentTimeMillis();
        phone.server.send(new Widget(code("_ALL"), code("CLOSE"), null));
        assertTrue(phone.until(() -> dialogs().size() == 1));
        long after = System.currentTimeMillis();

        // rv0 stops at rm0's 50.
        assertEquals(new IntValue(50), CodeStyleCache.sharedTable.get(code("rv0")));
        int grown = ((IntValue) CodeStyleCache.sharedTable.get(code("rv1"))).value;
        // rv1 grows by about one per millisecond covered: at least the time the cover was surely
        // open, and at most the whole span measured.
        assertTrue(grown + " ms", grown >= closing - covered && grown <= after - before);
        assertTrue(got("SRV.UPD(" + grown + ")"));
    }

    /**
     * Handles a message addressed to the handler's own id in place, with no server, and returns
     * what the handler put in result.
     */
    static Object ask(StyleHandler handler, String subtype, Object payload) {
        Widget widget = new Widget(handler.handlerId, code(subtype), payload);
        handler.handle(widget);
        return widget.result;
    }

    @Test
    public void variablesAnswerTheirValue() throws Exception {
        ProgramRun.phone();
        CodeStyleCache memory = new CodeStyleCache(Codes.codeMemory);
        // MEM answers a read of an unset variable with null, and a write with the value just
        // written.
        assertNull(ask(memory, "unset", null));
        assertEquals(new IntValue(3), ask(memory, "unset", new IntValue(3)));

        NamedStyleCache kept = new NamedStyleCache(Codes.codeMemoryQuery);
        // MEMQ answers a write with the previous value instead, and a new instance reads the 2
        // that was kept.
        assertNull(ask(kept, "k", new IntValue(1)));
        assertEquals(new IntValue(1), ask(kept, "k", new IntValue(2)));
        assertEquals(new IntValue(2), ask(new NamedStyleCache(Codes.codeMemoryQuery), "k", null));
    }

    @Test
    public void themesAreKeptByIdAndRefusedWithoutOne() throws Exception {
        ProgramRun.phone();
        StyleTable table = new StyleTable(Codes.codeStyle);
        int ids = ((ItemList) ask(table, "id", null)).count();
        // Only the first add is kept: "x" is not a numeric id, and 13 comes with an IntValue
        // rather than a theme; the string "12" is stored as id 12.
        for (Object[] pair : new Object[][] {{new StringValue("12"), new Theme()}, {new StringValue("x"), new Theme()}, {new IntValue(13), new IntValue(1)}}) {
            ItemList add = new ItemList();
            add.add((Persistable) pair[0]);
            add.add((Persistable) pair[1]);
            ask(table, "add", add);
        }
        assertTrue(((BooleanValue) ask(table, "if", new IntValue(12))).value);
        assertFalse(((BooleanValue) ask(table, "if", new IntValue(13))).value);
        assertEquals(new Theme(), ask(table, "get", new StringValue("12")));
        assertNull(ask(table, "get", new IntValue(13)));
        // An unknown id falls back to theme 0.
        assertSame(table.getStyle(0), table.getStyle(13));
        assertEquals(ids + 1, ((ItemList) ask(table, "id", null)).count());

        ask(table, "remove", new IntValue(12));
        assertFalse(((BooleanValue) ask(table, "if", new IntValue(12))).value);
        // The removal holds for a new table too.
        assertFalse(((BooleanValue) ask(new StyleTable(Codes.codeStyle), "if", new IntValue(12))).value);
        // With no payload, value answers the default theme itself.
        assertSame(table.getDefaultStyle(), ask(table, "value", null));
    }
}
