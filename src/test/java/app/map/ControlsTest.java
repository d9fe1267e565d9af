package app.map;

import static app.main.ProgramRun.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.container.TabPanel;
import app.data.Persistable;
import app.data.Widget;
import app.data.value.IntValue;
import app.graphics.Renderer;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import app.main.ProgramRun;
import app.script.Command;
import app.script.SwitchNode;
import app.ui.Element;
import app.ui.canvas.Document;
import app.ui.canvas.RichTextBox;
import app.util.TypeCodec;
import app.view.GameView;
import app.widget.Separator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import messages.Codes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Launcher;
import widgets.Form;

/** The controls of a page the server sends, used as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /** What the program and the server stand-in print ("server got: ...", errors the program reports). */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Writes lock on out, so count() never reads it half written, and each byte still reaches the
     * console.
     */
    static PrintStream tee(PrintStream console) {
        return new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                synchronized (out) {
                    console.write(b);
                    out.write(b);
                }
            }
        }, true);
    }

    static void teeOut() {
        System.setOut(tee(System.out));
        // Errors go to stderr, so both streams feed out.
        System.setErr(tee(System.err));
    }

    static int count(String text) {
        String all;
        synchronized (out) {
            all = out.toString();
        }
        int n = 0;
        // Searching on from i + 1 counts overlapping matches.
        for (int i = all.indexOf(text); i >= 0; i = all.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }

    static void set(Object object, Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(object, value);
    }

    /** The texts the renderer has drawn (its glyph pages keep each one). */
    static Set<String> drawn(Renderer renderer) throws Exception {
        Set<String> texts = new HashSet<>();
        // Each glyph page keeps a map whose Mine.render.TextLabel keys hold the texts drawn.
        for (Object page : (Object[]) field(field(field(renderer, "batch"), "cache"), "pages")) {
            for (Object key : ((HashMap<?, ?>) field(page, "entries")).keySet()) {
                if (key instanceof Mine.render.TextLabel) {
                    texts.add((String) field(key, "text"));
                }
            }
        }
        return texts;
    }

    static Set<String> drawn() throws Exception {
        Field cache = GameView.class.getDeclaredField("renderer");
        // The renderer is a static field of GameView, hence get(null).
        cache.setAccessible(true);
        return drawn((Renderer) cache.get(null));
    }

    interface Body {
        void write(ObjectWriter w) throws Exception;
    }

    /** Reads the object from what body writes, as the client reads it from the server (tables, then body). */
    static <T extends Persistable> T read(T into, Body body) throws Exception {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        ObjectWriter w = new ObjectWriter(payload, (byte) 28);
        body.write(w);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(w.tableBytes());
        all.write(payload.toByteArray());
        ObjectReader r = new ObjectReader(new ByteArrayInputStream(all.toByteArray()), (byte) 28);
        r.readTables();
        into.read(r);
        return into;
    }

    /** A script that runs the nodes on the event key; weight 0 adds nothing to the requests counter. */
    static SwitchNode script(int key, Form... nodes) throws Exception {
        // The parts are 1, the event key, the weight byte 0, the node count, then each node
        // tagged.
        return read(new SwitchNode(), w -> {
            w.writeInt(1);
            w.writeInt(key);
            w.writeByte(0);
            w.writeInt(nodes.length);
            for (Form node : nodes) {
                TypeCodec.writeTagged(w, node);
            }
        });
    }

    static Command toServer(String type, String subtype, Object payload) {
        return new Command('s', Codes.encode(type), Codes.encode(subtype), payload);
    }

    /** Fills a list's tab bar with one line per value and its tabs with the values. */
    static TabPanel fill(Object list, int... values) throws Exception {
        for (int value : values) {
            RichTextBox item = new RichTextBox();
            item.addText("Item " + value);
            ((RichTextBox) field(list, "tabBar")).addChild(item);
            ((Vector) field(list, "tabs")).addElement(new IntValue(value));
        }
        return (TabPanel) list;
    }

    static Document page() throws Exception {
        // This is the bottom window's page, not the top one, since drop-down lists open above it.
        return (Document) field(field(ProgramRun.dialogs().firstElement(), "model"), "currentContent");
    }

    /**
     * x and y are where the element's parent sits on screen, which is 0, 0 for the page itself.
     */
    static void tap(Launcher phone, int x, int y, Element e) throws InterruptedException {
        phone.tap(x + e.x + e.getWidth() / 2, y + e.y + e.getHeight() / 2);
    }

    static void touch(Launcher phone, int action, Element e) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Sent straight to the view at the element's centre with no window offset; two frames let
        // the down or up be handled.
        phone.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, e.x + e.getWidth() / 2, e.y + e.getHeight() / 2, 0));
        phone.frame();
        phone.frame();
    }

    @Test
    public void controlsAnswerTheUser() throws Exception {
        teeOut();
        Launcher phone = new Launcher().start(480, 800);
        assertTrue(phone.until(phone.server::connected));
        Document sent = new Document();
        sent.addChild(new Button("Press", SwitchNode.of(toServer("BTN", "PRESS", null))));
        sent.addChild(new Separator());
        ToggleButton sound = new ToggleButton();
        sound.addText("Sound");
        sound.nameCode = Codes.encode("tgl");
        sent.addChild(sound);
        sent.addChild(new Button("Ask", SwitchNode.of(toServer("ANS", "TGL", new Command('g', Codes.encode("tgl"), Codes.codeValue, null)))));
        sent.addChild(new Separator());
        TextField name = new TextField();
        name.nameCode = Codes.encode("fld");
        name.script = script(Codes.codeChange, toServer("TXT", "CHANG", new Command('g', Codes.encode("fld"), Codes.codeValue, null)));
        sent.addChild(name);
        sent.addChild(new Separator());
        TextField secret = new TextField();
        set(secret, TextField.class, "flags", 0x10000);
        sent.addChild(secret);
        sent.addChild(new Separator());
        Panel drop = new Panel();
        fill(field(drop, "list"), 1, 2, 3);
        sent.addChild(drop);
        sent.addChild(new Separator());
        Drawer drawer = new Drawer();
        fill(field(drawer, "innerPanel"), 4, 5);
        sent.addChild(drawer);
        // Twelve separators push the last drop-down into the lower half of the screen.
        for (int i = 0; i < 12; i++) {
            sent.addChild(new Separator());
        }
        Panel low = new Panel();
        fill(field(low, "list"), 8, 9);
        sent.addChild(low);
        phone.server.send(new Widget(Codes.codeAllTargets, Codes.codeAddDialog, sent));
        Vector stack = ProgramRun.dialogs();
        assertTrue(phone.until(() -> !stack.isEmpty()));
        phone.frames(300);
        Vector<Element> shown = new Vector<>();
        // Leaving out separators gives 0 Press, 1 Sound, 2 Ask, 3 name, 4 secret, 5 upper panel, 6
        // drawer and 7 lower panel.
        for (int i = 0; i < page().children.size(); i++) {
            if (!(page().children.get(i) instanceof Separator)) {
                shown.add(page().children.get(i));
            }
        }

        // Button: pressed while the finger is down, normal after, hover in key mode; the click reaches the server.
        Button press = (Button) shown.get(0);
        touch(phone, MotionEvent.ACTION_DOWN, press);
        assertSame(press.pressedStyle, press.background);
        touch(phone, MotionEvent.ACTION_UP, press);
        assertSame(press.normalStyle, press.background);
        assertTrue(phone.until(() -> count("BTN.PRESS()") == 1));
        // A key press switches to key mode, where the focused button shows its alternate style.
        phone.key("down");
        assertSame(press.alternateStyle, press.background);

        // ToggleButton: a click flips it, the script reads it back, the server sets it.
        tap(phone, 0, 0, shown.get(1));
        // Sound was just flipped on, so Ask reports true.
        tap(phone, 0, 0, shown.get(2));
        assertTrue(phone.until(() -> count("ANS.TGL(true)") == 1));
        // The server sets the toggle back, so the next Ask must report false.
        phone.send("tgl", "value", "bool", "false");
        tap(phone, 0, 0, shown.get(2));
        assertTrue(phone.until(() -> count("ANS.TGL(false)") == 1));

        // TextField: the Android dialog; the guard holds the game's input while it is open.
        tap(phone, 0, 0, shown.get(3));
        assertTrue(GameMain.instance.guard.active);
        // The tap on Press while the dialog is open must not reach the game, so BTN.PRESS stays at
        // one.
        tap(phone, 0, 0, press);
        phone.command("text Alice");
        assertFalse(GameMain.instance.guard.active);
        assertTrue(phone.until(() -> count("TXT.CHANG(Alice)") == 1));
        assertEquals(1, count("BTN.PRESS()"));
        tap(phone, 0, 0, shown.get(3));
        // Cancelling keeps the old text and sends no change.
        phone.command("cancel");
        phone.frames(200);
        assertEquals("Alice", field(shown.get(3), "label"));
        assertEquals(1, count("TXT.CHANG"));
        // Back or a touch outside cancels the dialog: the game takes input again.
        tap(phone, 0, 0, shown.get(3));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        phone.frame();
        assertFalse(GameMain.instance.guard.active);
        // The secret field must draw its text as "***" and never as typed.
        tap(phone, 0, 0, shown.get(4));
        phone.command("text abc");
        phone.frames(100);
        assertTrue(drawn().contains("Alice"));
        assertTrue(drawn().contains("***"));
        assertFalse(drawn().contains("abc"));

        // Panel: its list opens below it in the upper half of the screen; choosing an item closes it.
        Panel upper = (Panel) shown.get(5);
        tap(phone, 0, 0, upper);
        assertTrue(phone.until(() -> stack.size() == 2));
        TabPanel list = (TabPanel) stack.lastElement();
        // Opened below, so the list's top is the panel's originY plus its height.
        assertEquals((int) field(upper, "originY") + upper.height, list.y);
        tap(phone, list.x, list.y, ((RichTextBox) field(list, "tabBar")).children.get(1));
        assertTrue(phone.until(() -> stack.size() == 1));
        // The second item was the one chosen.
        assertEquals(1, field(list, "selectedIndex"));
        // ... and above it in the lower half.
        Panel lower = (Panel) shown.get(7);
        tap(phone, 0, 0, lower);
        assertTrue(phone.until(() -> stack.size() == 2));
        list = (TabPanel) stack.lastElement();
        // Opened above, so the list's bottom is the panel's originY.
        assertEquals((int) field(lower, "originY"), list.y + list.height);
        tap(phone, list.x, list.y, ((RichTextBox) field(list, "tabBar")).children.get(0));
        assertTrue(phone.until(() -> stack.size() == 1));

        // Drawer: its list opens where it is; the menu key presses the close button the list makes.
        tap(phone, 0, 0, shown.get(6));
        assertTrue(phone.until(() -> stack.size() == 2));
        phone.key("menu");
        assertTrue(phone.until(() -> stack.size() == 1));
        // ... a half-width drawer lays its list out at its own width; a drop-down with an empty
        // list lays out empty.
        Drawer half = new Drawer();
        fill(field(half, "innerPanel"), 1);
        half.setXPercent(50);
        // With 480 passed, the half-width drawer's list must be 240 wide.
        half.handle(new Widget(GameMain.instance, Codes.codeAllTargets, Codes.codeAll, new IntValue(480)));
        assertEquals(240, ((TabPanel) field(half, "innerPanel")).width);
        Panel none = new Panel();
        none.handle(new Widget(GameMain.instance, Codes.codeAllTargets, Codes.codeAll, new IntValue(480)));
        assertEquals(0, none.height);

        // "--|---" marks an error the program reported, and none may have appeared so far.
        assertEquals("errors reported", 0, count("--|---"));

        // TabPanel "GT1LS": tab 7 closes it and reconnects (the network pump may report the socket closing under it).
        TabPanel tabs = fill(new TabPanel(), 6, 7);
        tabs.nameCode = Codes.encode("GT1LS");
        phone.server.send(new Widget(Codes.codeAllTargets, Codes.codeAddDialog, tabs));
        assertTrue(phone.until(() -> stack.size() == 2));
        list = (TabPanel) stack.lastElement();
        // Counted before the tap, so the reconnect adds exactly one.
        int connects = count("conect(");
        tap(phone, list.x, list.y, ((RichTextBox) field(list, "tabBar")).children.get(1));
        assertTrue(phone.until(() -> stack.size() == 1));
        assertTrue(phone.until(() -> count("conect(") == connects + 1 && phone.server.connected()));
    }
}
