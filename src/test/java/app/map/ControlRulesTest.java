/*
 * Checks the rules of single controls on objects built or read directly, without starting the
 * program: a toggle's value query, a pager's wrapping selection, a timer's formatted time and the
 * renderer's nested clips. Objects are read with ControlsTest.read from bytes written the way the
 * server writes them. Drawn text is found with ControlsTest.drawn in the renderer's glyph cache.
 */
package app.map;

import static app.map.ControlsTest.drawn;
import static app.map.ControlsTest.read;
import static app.map.ControlsTest.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.data.ClipStack;
import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.format.DefaultFormatProvider;
import app.script.Command;
import app.ui.canvas.ContentView;
import app.ui.pager.FlaggedWidget;
import app.ui.pager.PagerGroup;
import app.widget.TimerLabel;

import java.util.ArrayList;
import java.util.List;

import messages.Codes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubGL10;

/** The rules the controls rest on, without the program around them. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
    /**
     * Sends a value query with the given subtype and payload to the toggle and returns the boolean
     * the toggle leaves in the query's result.
     */
    static boolean valueOf(ToggleButton toggle, int subtype, Object payload) {
        Widget query = new Widget(Codes.codeThis, subtype, payload);
        toggle.handle(query);
        return ((BooleanValue) query.result).value;
    }

    @Test
    public void toggleStateFlipsOnEachClickAndTakesOnlyABoolean() {
        ToggleButton toggle = new ToggleButton();
        assertFalse(valueOf(toggle, Codes.codeValue, null));
        toggle.handle(new Widget(Codes.codeMouse, Codes.codeMouseClick, null));
        assertTrue(valueOf(toggle, Codes.codeValue, null));
        toggle.handle(new Widget(Codes.codeMouse, Codes.codeMouseClick, null));
        assertFalse(valueOf(toggle, Codes.codeValue, null));
        // A BooleanValue payload sets the state. An IntValue payload leaves it as it is, so the
        // next query still answers true.
        assertTrue(valueOf(toggle, Codes.codeValue, new BooleanValue(true)));
        assertTrue(valueOf(toggle, Codes.codeValue, new IntValue(0)));
    }

    @Test
    public void pagerSelectionWrapsAtBothEnds() throws Exception {
        List<Integer> selected = new ArrayList<>();
        // Each message the page scripts send reaches this handler, which records its integer
        // payload, the page's index, in order.
        Widget.gameHandler = w -> selected.add(((IntValue) w.payload).value);
        PagerGroup pager = read(new PagerGroup(), w -> {
            new FlaggedWidget().write(w);
            // Three pages, each a content view followed by a click script that sends that page's
            // own index.
            w.writeInt(3);
            for (int i = 0; i < 3; i++) {
                new ContentView().write(w);
                script(Codes.codeMouseClick, new Command('g', Codes.codeThis, Codes.codeValue, new IntValue(i))).write(w);
            }
        });
        // Starting on page 0, bit 1 goes to 2, then bit 2 goes to 0 and then 1, and bit 3 goes
        // back to 0, which gives the list 2, 0, 1, 0.
        for (int bits : new int[] {1, 2, 2, 3}) {
            pager.handle(new Widget(Codes.codeMouse, Codes.codeMouseMove, new ByteValue((byte) bits)));
        }
        // Left from the first page wraps to the last, right from the last to the first; both bits step back.
        assertEquals(List.of(2, 0, 1, 0), selected);
    }

    @Test
    public void timerShowsSavedTimePlusElapsedWithHoursWrappingAtADay() throws Exception {
        ClipStack renderer = new ClipStack();
        renderer.init(new StubGL10().gl, RuntimeEnvironment.getApplication(), 480, 800);
        renderer.setTarget(new DefaultFormatProvider(), 160);
        // 25 h 1 min 5 s saved.
        TimerLabel timer = read(new TimerLabel(), w -> w.writeLong(((25 * 60 + 1) * 60 + 5) * 1000L));
        timer.handle(new Widget(Codes.codeVisible, Codes.codePaint, renderer));
        // The 25:01:05 saved wraps past a day, so the timer shows 01:01:05.
        assertTrue(drawn(renderer).contains("01:01:05"));
        // Saved after running a second from zero, it goes on from there.
        TimerLabel fresh = read(new TimerLabel(), w -> w.writeLong(0));
        // About a second passes between reading fresh and writing it out, so the time it saves is
        // at least one second. The pattern accepts one to nine seconds.
        Thread.sleep(1000);
        TimerLabel reloaded = read(new TimerLabel(), fresh::write);
        reloaded.handle(new Widget(Codes.codeVisible, Codes.codePaint, renderer));
        assertTrue(drawn(renderer).stream().anyMatch(t -> t.matches("00:00:0[1-9]")));
    }

    @Test
    public void aNestedClipIsTheIntersectionWithTheOneAround() {
        ClipStack renderer = new ClipStack();
        renderer.init(new StubGL10().gl, RuntimeEnvironment.getApplication(), 480, 800);
        // The first clip spans x 10 to 110 and y 10 to 110. The second spans x 20 to 220 and y 30
        // to 80, so the intersection starts at 20, 30. Its right edge is cut at 110, which gives
        // width 90, and its height of 50 fits inside.
        renderer.push(10, 10, 100, 100);
        renderer.push(20, 30, 200, 50);
        assertEquals(List.of(20, 30, 90, 50), List.of(renderer.getClipLeft(), renderer.getClipTop(), renderer.getWidth(), renderer.getHeight()));
    }
}
