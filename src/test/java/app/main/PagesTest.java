package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.format.LinkTextFormat;
import app.format.ScriptLinkFormat;
import app.format.StandardStyle;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.layout.flow.ProportionalLayout;
import app.layout.flow.RatioLayout;
import app.tween.AbstractTween;
import app.ui.Element;
import app.ui.canvas.ContentView;
import app.ui.canvas.Document;
import app.ui.canvas.RichTextBox;
import app.widget.Indicator;
import app.widget.Separator;
import app.widget.TextLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Launcher;

/**
 * Each test here starts its own program at 480 by 800 and waits for the server link before sending
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /** Taps the middle of a child of the page in a full-screen window that is not scrolled. */
    static void tap(Launcher phone, Element child) throws Exception {
        // window frame 2, then the page's margins: 4 left, 1 top
        phone.tap(6 + child.x + child.getWidth() / 2, 3 + child.y + child.getHeight() / 2);
        // Two hundred frames let the tap be handled before the caller checks what it did.
        phone.frames(200);
    }

    /**
     * Matches against everything the server has received so far, so a message sent earlier in the
     * test also counts.
     */
    static boolean got(Launcher phone, String message) throws Exception {
        return phone.until(() -> phone.server.received.toString().contains(message));
    }

    /** Three boxes under a column (kind 1) or row (kind 2) layout of the given spec. */
    static Document columns(int kind, int... spec) throws Exception {
        Document page = new Document();
        for (int i = 0; i < 3; i++) {
            RichTextBox box = new RichTextBox();
            box.addText("Box" + i);
            page.addChild(box);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The reader below must be made with the same byte as this writer.
        ObjectWriter out = new ObjectWriter(bytes, (byte) 28);
        // The spec goes in as its length, then each value, all as compact ints.
        out.writeCompactInt(spec.length);
        for (int value : spec) {
            out.writeCompactInt(value);
        }
        ObjectReader in = new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 28);
        // The field is declared on RichTextBox, and Field.set accepts the Document page only as an
        // instance of that class.
        Field layout = RichTextBox.class.getDeclaredField("layoutStrategy");
        layout.setAccessible(true);
        // Any kind other than 1 gives a ProportionalLayout.
        layout.set(page, kind == 1 ? new RatioLayout(in) : new ProportionalLayout(in));
        return page;
    }

    @Test
    public void pagesShowMarkupFollowLinksWrapLayOutAndScroll() throws Exception {
        Launcher phone = new Launcher().start(480, 800);
        assertTrue(phone.until(phone.server::connected));
        // This is the program's own vector, so later checks see windows open and close.
        Vector stack = ProgramRun.dialogs();

        // A page taller than the window draws a scroll bar; the lines below are empty.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            lines.append(i % 10 == 2 ? "{s.shop.buy(" + i + ");}Link" + i + "{;}" : "Line" + i).append('\n');
        }
        phone.send("_ALL", "ADDDIL", "doc", lines.toString());
        // The index count of the 20-line page, taken as the count with no scroll bar.
        int noBar = phone.gl.lastIndices;
        phone.send("_ALL", "CLOSE", "none", "");
        for (int i = 20; i < 60; i++) {
            lines.append(i % 10 == 2 ? "{s.shop.buy(" + i + ");}Link" + i + "{;}" : i < 40 ? "Line" + i : "").append('\n');
        }
        phone.send("_ALL", "ADDDIL", "doc", lines.toString());
        assertTrue(phone.gl.lastIndices > noBar);

        // Keys (before any touch) move the focus from link to link, scrolling to keep it in
        // view; the centre key follows it.
        Document page = DialogsTest.page(stack);
        AbstractTween scroll = (AbstractTween) DialogsTest.field(DialogsTest.field(stack.lastElement(), "layout"), "scroller");
        StringBuilder focused = new StringBuilder("Link2");
        // The loop stops once four link names are collected: "Link2 Link12 Link22" is 19
        // characters, and adding " Link32" makes 26.
        for (int i = 0; i < 20 && focused.length() < 20; i++) {
            phone.key("down");
            TextLabel focus = (TextLabel) page.children.get(page.children.getIndex());
            if (!focused.toString().endsWith(focus.getText())) {
                focused.append(' ').append(focus.getText());
            }
            // Screen position is the element's y plus the scroller's offset, and the focused link
            // must lie fully inside the window.
            assertTrue(focus.y + scroll.getCurrentY() >= 0 && focus.getBottom() + scroll.getCurrentY() <= 796);
        }
        assertEquals("Link2 Link12 Link22 Link32", focused.toString());
        phone.key("center");
        // The focus is on Link32, so the centre key sends its script.
        assertTrue(got(phone, "SHOP.BUY(32)"));

        // A drag scrolls the page by the distance dragged, both ways.
        int top = scroll.getCurrentY();
        phone.drag(200, 600, 200, 200);
        phone.frames(100);
        // Dragging up 400 pixels moves the offset by -400; dragging back down 300 leaves it at
        // -100 from the start.
        assertEquals(top - 400, scroll.getCurrentY());
        phone.drag(200, 200, 200, 500);
        phone.frames(100);
        assertEquals(top - 100, scroll.getCurrentY());
        phone.send("_ALL", "CLOSE", "none", "");

        // Markup: a script link, a word, a tab, an image from the server and a bundled one, a line
        // break; then plain links to a command, a page and a new dialog.
        Document sent = new Document();
        sent.addText("{s.shop.buy(5);}Buy{;} plain\tTab {dot.png} {!img.png}\n");
        sent.addChild(new TextLabel("News", new LinkTextFormat(StandardStyle.style1, "@news.get(3)")));
        sent.addChild(new TextLabel("Welcome", new LinkTextFormat(StandardStyle.style1, "welcome")));
        sent.addChild(new TextLabel("Open", new LinkTextFormat(StandardStyle.style1, "^welcome")));
        DialogsTest.add(phone, sent);
        assertTrue(got(phone, "FILES.GETFIL(!dot.png)"));
        phone.frames(200);
        page = DialogsTest.page(stack);
        // There is one child per piece: Buy, plain, the tab, Tab, the two images, the line break,
        // then News, Welcome and Open.
        Class[] kinds = {TextLabel.class, TextLabel.class, Indicator.class, TextLabel.class, ContentView.class,
            ContentView.class, Separator.class, TextLabel.class, TextLabel.class, TextLabel.class};
        assertEquals(kinds.length, page.children.size());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], page.children.get(i).getClass());
        }
        assertTrue(page.children.get(0).context instanceof ScriptLinkFormat);
        assertFalse(page.children.get(1).context instanceof LinkTextFormat);
        assertEquals(12, page.children.get(4).getWidth());
        assertTrue(page.children.get(5).getWidth() > 0);
        Element news = page.children.get(7);
        // The line break puts News on a lower line than Buy.
        assertTrue(news.y > page.children.get(0).y);

        // A plain word sends nothing; the script link and the command link send their messages.
        int count = phone.server.received.size();
        tap(phone, page.children.get(1));
        tap(phone, page.children.get(0));
        assertTrue(got(phone, "SHOP.BUY(5)"));
        // Only one new message arrives, because tapping the plain word sent none.
        assertEquals(count + 1, phone.server.received.size());
        tap(phone, news);
        assertTrue(got(phone, "NEWS.GET(3)"));

        // "^welcome" opens the file as a new dialog; closed, "welcome" shows it in this window.
        tap(phone, page.children.get(9));
        assertTrue(got(phone, "FILES.GETFIL(!welcome)"));
        assertEquals(2, stack.size());
        assertTrue(phone.until(() -> !DialogsTest.page(stack).children.isEmpty()));
        assertEquals("Welcome", DialogsTest.firstWord(stack));
        phone.send("_ALL", "CLOSE", "none", "");
        tap(phone, page.children.get(8));
        assertEquals(1, stack.size());
        // An effectively final copy for the lambda; the wait ends when the window shows a new page
        // in its place.
        Document links = page;
        assertTrue(phone.until(() -> DialogsTest.page(stack) != links));
        assertEquals("Welcome", DialogsTest.firstWord(stack));
        phone.send("_ALL", "CLOSE", "none", "");

        // A word too long for the line is split, and the words after it wrap.
        StringBuilder words = new StringBuilder("A");
        for (int i = 0; i < 60; i++) {
            words.append("long");
        }
        phone.send("_ALL", "ADDDIL", "doc", words + " end");
        page = DialogsTest.page(stack);
        assertTrue(page.children.size() > 3);
        for (int i = 0; i < page.children.size(); i++) {
            assertTrue(page.children.get(i).getRight() <= page.width);
        }
        // Piece 1 is below piece 0 because the word was split, and the last piece is below that
        // because " end" wrapped.
        assertTrue(page.children.get(page.children.size() - 1).y > page.children.get(1).y);
        assertTrue(page.children.get(1).y > page.children.get(0).y);
        phone.send("_ALL", "CLOSE", "none", "");

        // Columns of 20, 30 and 50 percent; rows of 20 percent, 150 pixels and the rest.
        DialogsTest.add(phone, columns(1, 20, 30, 50));
        page = DialogsTest.page(stack);
        // For example, with a width of 400 the widths are 80, 120 and 200 at x 0, 80 and 200, each
        // rounded down by integer division.
        int width = ((Element) DialogsTest.field(stack.lastElement(), "layout")).getWidth() - 8;
        for (int i = 0, x = 0, percent[] = {20, 30, 50}; i < 3; x += percent[i] * width / 100, i++) {
            assertEquals(x, page.children.get(i).x);
            assertEquals(percent[i] * width / 100, page.children.get(i).getWidth());
        }
        phone.send("_ALL", "CLOSE", "none", "");
        DialogsTest.add(phone, columns(2, 20, 260, 102));
        page = DialogsTest.page(stack);
        // The bottom of the last row is the whole height: with 500 the rows start at 0, 100 and
        // 250.
        int height = page.children.get(2).getBottom();
        assertEquals(0, page.children.get(0).y);
        assertEquals(height / 5, page.children.get(1).y);
        assertEquals(height / 5 + 150, page.children.get(2).y);
        phone.send("_ALL", "CLOSE", "none", "");
    }
}
