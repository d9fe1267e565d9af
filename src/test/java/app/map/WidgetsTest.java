/*
 * Runs one long session on a 240 by 400 launcher: a ticker line, then a page of small widgets with
 * a slideshow, then a pager group added to that page, then a dialog of two marquees. Objects are
 * built with ControlsTest.read from streams written by hand, and the checks go through drawn text,
 * widget sizes, reflected private fields and messages counted with ControlsTest.count. The dialog
 * stack from ProgramRun.dialogs is polled to see pages open and close. The steps depend on each
 * other: the pager is added by name to the widgets page, and the ticker sent first must have left
 * by the end.
 */
package app.map;

import static app.map.ControlsTest.count;
import static app.map.ControlsTest.drawn;
import static app.main.ProgramRun.field;
import static app.map.ControlsTest.page;
import static app.map.ControlsTest.read;
import static app.map.ControlsTest.set;
import static app.map.ControlsTest.tap;
import static app.map.ControlsTest.toServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.ObjectCodec;
import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.IntValue;
import app.data.value.StringValue;
import app.debug.overlay.FpsOverlay;
import app.debug.overlay.MemoryOverlay;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import app.script.SwitchNode;
import app.script.TypedNode;
import app.ui.Element;
import app.ui.canvas.ContentView;
import app.ui.canvas.Document;
import app.ui.canvas.RichTextBox;
import app.ui.canvas.SlideShow;
import app.ui.pager.FlaggedWidget;
import app.ui.pager.PagerGroup;
import app.util.TypeCodec;
import app.widget.Gauge;
import app.widget.Indicator;
import app.widget.Separator;
import app.widget.TextLabel;
import app.widget.TimerLabel;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import messages.Codes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Launcher;

/** The widgets the server sends, in pages, messages and the ticker. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /** A TypedNode that builds a Marquee with max, value and RUN, and text. */
    static TypedNode marquee(int max, int value, boolean run, String text) throws Exception {
        // A type byte, then a compact count of four code and tagged-value pairs: max, value, run
        // and text.
        return read(new TypedNode(), w -> {
            w.writeByte(77);
            w.writeCompactInt(4);
            w.writeInt(Codes.codeMax);
            TypeCodec.writeTagged(w, new IntValue(max));
            w.writeInt(Codes.codeValue);
            TypeCodec.writeTagged(w, new IntValue(value));
            w.writeInt(Codes.codeRun);
            TypeCodec.writeTagged(w, new BooleanValue(run));
            w.writeInt(Codes.codeText);
            TypeCodec.writeTagged(w, new StringValue(text));
        });
    }

    static String last(RichTextBox box) {
        // The slide on show is the box's last child, read as a TextLabel.
        return ((TextLabel) box.children.get(box.children.size() - 1)).getText();
    }

    @Test
    public void widgetsShowAndMove() throws Exception {
        ControlsTest.teeOut();
        Launcher phone = new Launcher().start(240, 400);
        assertTrue(phone.until(phone.server::connected));
        Vector stack = app.main.ProgramRun.dialogs();

        // The ticker: a box read with its flag set runs across the top, laid out with no dialog open.
        RichTextBox news = new RichTextBox();
        news.addText("Hi");
        set(news, RichTextBox.class, "pendingRelayout", true);
        // Sent with the add-line code to all targets, the box becomes the ticker's current line
        // rather than a dialog.
        phone.server.send(new Widget(Codes.codeAllTargets, Codes.codeAddLine, news));
        Object ticker = field(GameMain.instance, "ticker");
        assertTrue(phone.until(() -> {
            try {
                RichTextBox line = (RichTextBox) field(ticker, "current");
                // A positive width means the line was laid out, and an x below the 240-pixel
                // screen width means it has moved onto the screen.
                return line != null && line.width > 0 && line.x < 240;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));

        // A page of small widgets.
        Document sent = new Document();
        sent.nameCode = Codes.encode("page");
        sent.addText("Widgets");
        sent.addChild(new Separator());
        sent.addChild(new Gauge());
        sent.addChild(new TimerLabel());
        sent.addChild(new Indicator());
        sent.addChild(new FpsOverlay());
        sent.addChild(new MemoryOverlay());
        RichTextBox head = new RichTextBox();
        head.nameCode = Codes.encode("show");
        head.setMargins(0, 0, 0, 0);
        // The SlideShow stream is its head box, a compact count of 3, then for each slide a false
        // flag and the encoded TextLabel.
        sent.addChild(read(new SlideShow(), w -> {
            head.write(w);
            w.writeCompactInt(3);
            for (String slide : new String[] {"Slide A", "Slide B", "Slide C"}) {
                w.writeBoolean(false);
                ObjectCodec.write(w, new TextLabel(slide));
            }
        }));
        phone.server.send(new Widget(Codes.codeAllTargets, Codes.codeAddDialog, sent));
        assertTrue(phone.until(() -> !stack.isEmpty()));
        assertTrue(phone.until(() -> {
            try {
                // Waiting until "00:00:01" is drawn shows the timer label has ticked at least
                // once.
                return drawn().contains("00:00:01");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        Document page = page();
        // Children follow the adding order after the "Widgets" text at index 0: separator 1, gauge
        // 2, timer 3, indicator 4, the two overlays 5 and 6, and the slideshow 7.
        Element gauge = page.children.get(2);
        assertEquals(4, gauge.getHeight());
        assertEquals(page.width - 8, gauge.getWidth());
        assertTrue(page.children.get(1).getHeight() > 0);
        assertEquals(15, page.children.get(4).getWidth());
        assertTrue(drawn().contains("Widgets"));
        assertTrue(drawn().contains("00:00:00"));
        // The two overlays' text: one a decimal number after a space, the other ending in ":free".
        assertTrue(drawn().stream().anyMatch(t -> t.matches(" \\d+\\.\\d+")));
        assertTrue(drawn().stream().anyMatch(t -> t.endsWith(":free")));

        // SlideShow: value, PGNEXT and PGSET pick the slide shown.
        SlideShow show = (SlideShow) page.children.get(7);
        assertEquals("Slide A", last(show));
        // PGNEXT moves A to B, value 2 jumps to C, and PGSET 0 returns to A.
        phone.send("show", "PGNEXT", "none", "");
        assertEquals("Slide B", last(show));
        phone.send("show", "value", "int", "2");
        assertEquals("Slide C", last(show));
        phone.send("show", "PGSET", "int", "0");
        assertEquals("Slide A", last(show));
        assertTrue(drawn().contains("Slide C"));
        // Saving it keeps the slide shown.
        show.write(new ObjectWriter(new ByteArrayOutputStream(), (byte) 28));
        assertEquals("Slide A", last(show));

        // PagerGroup, added to the page: a tap or the right key selects a page and runs its script.
        phone.server.send(new Widget(Codes.encode("page"), Codes.codeAdd, read(new PagerGroup(), w -> {
            new FlaggedWidget().write(w);
            w.writeInt(3);
            for (int i = 0; i < 3; i++) {
                Document tab = new Document();
                tab.addText("Tab" + i);
                tab.resetXAlign();
                ContentView view = new ContentView();
                view.script = new SwitchNode();
                view.setContent(tab);
                view.write(w);
                SwitchNode.of(toServer("PAGE", "SEL", new IntValue(i))).write(w);
            }
        })));
        assertTrue(phone.until(() -> page.children.get(page.children.size() - 1) instanceof PagerGroup));
        phone.frames(200);
        PagerGroup pager = (PagerGroup) page.children.get(page.children.size() - 1);
        // The private pages array is read by reflection to find page 1's view, which is the tap
        // target.
        Element tab1 = (Element) field(((Object[]) field(pager, "pages"))[1], "view");
        tap(phone, pager.x, pager.y, tab1);
        assertTrue(phone.until(() -> count("PAGE.SEL(1)") > 0));
        phone.key("right");
        phone.key("right");
        // After the tap on page 1 and both right keys, exactly one PAGE.SEL(2) must have been
        // counted.
        assertTrue(phone.until(() -> count("PAGE.SEL(2)") == 1));
        // A slide closes the dialog.
        phone.send("_ALL", "SL", "none", "");
        assertTrue(phone.until(stack::isEmpty));

        // Marquee, built by the server: a bar filling to max, and one bouncing (max < 0).
        phone.server.send(new Widget(Codes.codeAllTargets, Codes.codeAddDialog, read(new TypedNode(), w -> {
            // A type byte, then a compact count of two codeAdd pairs, each holding a marquee node,
            // which makes a dialog with both marquees.
            w.writeByte(3);
            w.writeCompactInt(2);
            w.writeInt(Codes.codeAdd);
            TypeCodec.writeTagged(w, marquee(400, 0, true, "Loading"));
            w.writeInt(Codes.codeAdd);
            TypeCodec.writeTagged(w, marquee(-1, 0, true, "Wait"));
        })));
        assertTrue(phone.until(() -> !stack.isEmpty()));
        Marquee fill = (Marquee) page().children.get(0);
        Marquee bounce = (Marquee) page().children.get(1);
        assertTrue(phone.until(() -> fill.offset == 400));
        // The bouncing marquee stores its range as a negative limit, so its span is the negated
        // value.
        int range = -bounce.limit;
        assertTrue(range > 0);
        assertTrue(phone.until(() -> bounce.offset == range));
        // Reaching the full range and then dropping below half of it shows the bounce has
        // reversed.
        assertTrue(phone.until(() -> bounce.offset < range / 2));
        phone.frames(100);
        // A hundred frames later the filling bar still sits at its max of 400, so it stops there
        // instead of wrapping.
        assertEquals(400, fill.offset);
        assertTrue(drawn().contains("Loading"));

        // The ticker has left.
        java.util.function.BooleanSupplier gone = () -> {
            try {
                return field(ticker, "current") == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        // Two waits in a row give the ticker more time to scroll off.
        assertTrue(phone.until(gone) || phone.until(gone));
        // The error marker must never have appeared in the output over the whole run.
        assertEquals("errors reported", 0, count("--|---"));
    }
}
