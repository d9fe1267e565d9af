/*
 * Tests several page rules on objects they build themselves: markup parsed into elements and
 * script links, the DiskCache log on disk, reading values without text, align letters mapped to
 * style flags, drag scrolling, name queries on a view, and body size attributes. Several reach
 * private fields and methods by reflection, through DialogsTest.field or setAccessible.
 */
package app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;
import app.cache.DiskCache;
import app.container.WindowPanel;
import app.data.Dimensions;
import app.data.Widget;
import app.data.value.StringValue;
import app.format.ScriptLinkFormat;
import app.io.stream.HtmlLexer;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.tween.AbstractTween;
import app.ui.Element;
import app.ui.canvas.ContentView;
import app.ui.canvas.Document;
import app.ui.canvas.RichTextBox;
import app.ui.canvas.ScrollPane;
import app.widget.Indicator;
import app.widget.Separator;
import app.widget.TextLabel;
import messages.Codes;
import values.EmptyValue;
import values.RectValue;
import values.Value;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageRulesTest {
    @Test
    public void markupMakesWordsBreaksTabsImagesAndScriptLinks() {
        RichTextBox box = new RichTextBox();
        // Words split at spaces; a newline becomes a Separator, shown "|", and a tab an Indicator,
        // shown ">". {x.png} becomes a ContentView with that source, and {ab} the text WXab. A
        // script block marks the words after it, shown with "*", until {;}, so N is plain; O after
        // {s.bad;} stays plain too.
        box.addText("a b\n\tc {x.png} {ab} {s.shop.buy(1,'x');}L M{;}N {s.bad;}O");
        String[] expected = {"a", "b", "|", ">", "c", "x.png", "WXab", "L*", "M*", "N", "O"};
        assertEquals(expected.length, box.children.size());
        for (int i = 0; i < expected.length; i++) {
            Element child = box.children.get(i);
            String seen = child instanceof Separator ? "|" : child instanceof Indicator ? ">"
                : child instanceof ContentView ? (String) DialogsTest.field(child, "source")
                : ((TextLabel) child).getText() + (child.context instanceof ScriptLinkFormat ? "*" : "");
            assertEquals(expected[i], seen);
        }
        // Both words of the link share one script: clicking sends SHOP.BUY with both arguments.
        assertSame(box.children.get(7).context, box.children.get(8).context);
        Widget[] sent = new Widget[1];
        // The sender is swapped for a lambda that stores the outgoing message in a one-slot array,
        // since a lambda cannot assign a local variable.
        Widget.serverSender = message -> sent[0] = message;
        box.children.get(7).context.applyTo(new Widget(Codes.codeThis, Codes.codeMouseClick, null));
        // The script's name is upper-cased and the quotes around 'x' are dropped.
        assertEquals("s.SHOP.BUY(1,x)", sent[0].toString());
    }

    @Test
    public void diskCacheKeepsTheLastRecordOfANameAndCompactsItsGarbage() {
        DiskCache.setContext(RuntimeEnvironment.getApplication());
        DiskCache cache = new DiskCache("rules", (byte) 28);
        byte[] big = new byte[1000];
        Arrays.fill(big, (byte) 7);
        cache.put("a", new byte[] {1, 2});
        cache.put("b", new byte[] {3});
        // The second put of "a" supersedes the first, so get returns the later record {4, 5, 6}.
        cache.put("a", new byte[] {4, 5, 6});
        assertArrayEquals(new byte[] {4, 5, 6}, cache.get("a"));
        assertArrayEquals(new byte[] {3}, cache.get("b"));
        // A null put deletes the key from get and getKeys; deleting it again changes nothing.
        cache.put("b", null);
        assertNull(cache.get("b"));
        assertArrayEquals(new String[] {"a"}, cache.getKeys());
        cache.put("b", null);
        assertArrayEquals(new String[] {"a"}, cache.getKeys());

        // A new instance (the next start) replays the log to the same contents.
        DiskCache reopened = new DiskCache("rules", (byte) 28);
        assertArrayEquals(new byte[] {4, 5, 6}, reopened.get("a"));
        // "b" was deleted before the reopen, so replaying the log gives null.
        assertNull(reopened.get("b"));

        // Superseded bytes past 5120 are dropped from the data file; what is live stays readable.
        for (int i = 0; i < 7; i++) {
            reopened.put("big", big);
        }
        // Six superseded copies of big make 6000 bytes of garbage, past 5120, so the data file is
        // cut down to the live records: 3 bytes for "a" plus 1000 for big.
        assertEquals(3 + 1000, RuntimeEnvironment.getApplication().getFileStreamPath("rulesv28.dat").length());
        assertArrayEquals(big, reopened.get("big"));
        assertArrayEquals(new byte[] {4, 5, 6}, new DiskCache("rules", (byte) 28).get("a"));

        // A payload the full data file does not take is not recorded, now or at the next start.
        DiskCache.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                if (name.endsWith(".dat") && (mode & MODE_APPEND) != 0) {
                    throw new FileNotFoundException("no space left");
                }
                return super.openFileOutput(name, mode);
            }
        });
        reopened.put("c", new byte[] {9});
        assertNull(reopened.get("c"));
        DiskCache.setContext(RuntimeEnvironment.getApplication());
        // A fresh instance replaying the log does not find "c" either, so the failed put left no
        // record.
        assertNull(new DiskCache("rules", (byte) 28).get("c"));
    }

    @Test
    public void valuesWithoutTextAreReadAndSharedLikeOthers() throws Exception {
        // Each value is written with its type and read twice from the same bytes; both reads must
        // return one instance, so these values are shared on read.
        for (Value value : new Value[] {new values.StringValue(), new EmptyValue(), new RectValue()}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            value.writeWithType(new ObjectWriter(bytes, (byte) 28));
            Value first = Value.readValue(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 28));
            Value second = Value.readValue(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 28));
            assertSame(value.getClass(), first.getClass());
            assertSame(first, second);
        }
    }

    @Test
    public void alignLettersPickOneSideOrTheCentreOnEachAxis() {
        WindowPanel window = new WindowPanel();
        String[] letters = {"LT", "CT", "RT", "LC", "CC", "RC", "LB", "CB", "RB"};
        // Horizontal flags are L = 1, R = 2 and C = 3 (both bits); vertical flags are T = 4, B = 8
        // and C = 12 (both bits). For example, "RB" is 2 | 8.
        int[] flags = {1 | 4, 3 | 4, 2 | 4, 1 | 12, 3 | 12, 2 | 12, 1 | 8, 3 | 8, 2 | 8};
        for (int i = 0; i < letters.length; i++) {
            window.handle(new Widget(Codes.codeThis, Codes.codeAlign, new StringValue(letters[i])));
            assertEquals(letters[i], flags[i], window.styleFlags);
        }
    }

    @Test
    public void aDragMovesThePaneOnBothAxes() {
        RichTextBox page = new RichTextBox();
        page.width = 1000;
        page.height = 1000;
        ScrollPane pane = new ScrollPane(page);
        pane.width = 100;
        pane.height = 100;
        // The scroller tween is read by reflection so that the test can check the target each drag
        // sets.
        AbstractTween scroll = (AbstractTween) DialogsTest.field(pane, "scroller");
        // The drags (0, -50) and then (-50, 50) leave the target at x -50, y 0.
        pane.handle(new Widget(Codes.codeMouse, Codes.codeMouseMove, new Dimensions(0, -50)));
        pane.handle(new Widget(Codes.codeMouse, Codes.codeMouseMove, new Dimensions(-50, 50)));
        assertEquals(-50, scroll.getTargetX());
        assertEquals(0, scroll.getTargetY());
        // A move to the current target with its axes swapped still moves it.
        pane.handle(new Widget(Codes.codeMouse, Codes.codeMouseMove, new Dimensions(0, -50)));
        assertEquals(0, scroll.getTargetX());
        assertEquals(-50, scroll.getTargetY());
    }

    @Test
    public void aViewWithoutAScriptAnswersAMessageOfItsName() {
        ContentView view = new ContentView();
        view.nameCode = Codes.encode("VIEW");
        // The query is addressed to the view's own name code with the name subtype, and handle
        // answers in query.result.
        Widget query = new Widget(view.nameCode, Codes.codeName, null);
        view.handle(query);
        assertEquals("VIEW", query.result.toString());
    }

    @Test
    public void aPageBodySetsItsWidthAndHeight() throws Exception {
        Document page = new Document();
        Method parse = Document.class.getDeclaredMethod("parseAttributes", HtmlLexer.class);
        parse.setAccessible(true);
        // parseAttributes is private, so it is called by reflection; the fractions 0.5 and 0.25
        // are stored as the percents 50 and 25.
        parse.invoke(page, new HtmlLexer(new ByteArrayInputStream("<body width=\"0.5\" height=\"0.25\">".getBytes())));
        assertEquals(50, DialogsTest.field(page, "xPercent"));
        assertEquals(25, DialogsTest.field(page, "yPercent"));
    }
}
