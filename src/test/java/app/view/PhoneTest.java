/*
 * Drives the app on a Robolectric phone the way its user would: taps and drags, key presses, the
 * back key, pictures from the camera or gallery, and pause and resume. Pages come from
 * GameServerStub markup. Clicks are checked through the SRV or BCK messages that got sees, and
 * drawing through phone.gl.lastIndices, which is 0 while drawing is stopped.
 */
package app.view;

import static app.main.ProgramRun.code;
import static app.main.ProgramRun.dialogs;
import static app.main.ProgramRun.field;
import static app.main.ProgramRun.got;
import static app.main.ProgramRun.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.KeyEvent;
import app.container.WindowPanel;
import app.data.Widget;
import app.main.ProgramRun;
import app.queue.ClipList;
import app.script.Command;
import app.script.SwitchNode;
import app.tween.AbstractTween;
import app.ui.canvas.ContentView;
import app.ui.canvas.Document;
import app.ui.canvas.RichTextBox;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.GameServerStub;
import stubs.Launcher;

/** The phone's side: touch, keys, back, camera and gallery, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /**
     * Builds one markup line per name, a link that sends SRV.NAME() when clicked, so "ONE" becomes
     * {s.SRV.ONE();}Link ONE{;}.
     */
    static String links(String... names) {
        StringBuilder markup = new StringBuilder();
        for (String name : names) {
            markup.append("{s.SRV.").append(name).append("();}Link ").append(name).append("{;}\n");
        }
        return markup.toString();
    }

    static Launcher open(Document page) throws Exception {
        Launcher phone = ProgramRun.phone();
        phone.server.send(new Widget(code("_ALL"), code("ADDDIL"), page));
        assertTrue(phone.until(() -> dialogs().size() == 1));
        return phone;
    }

    /**
     * The page Document of the top dialog, read by reflection.
     */
    static Object content() throws Exception {
        return field(field(dialogs().lastElement(), "model"), "currentContent");
    }

    @Test
    public void touchClicksWithinTheSlopAndDragsScroll() throws Exception {
        StringBuilder lines = new StringBuilder(links("ONE", "TWO"));
        for (int i = 0; i < 30; i++) {
            lines.append("line ").append(i).append('\n');
        }
        Launcher phone = open(GameServerStub.page(lines.toString()));
        // The tap lands on the first link line.
        phone.tap(40, 20);
        assertTrue(got("SRV.ONE()"));
        // A move of 4 by 6 pixels stays within the touch slop and still counts as a click on ONE.
        phone.drag(40, 20, 44, 26);
        assertTrue(got("SRV.ONE()"));
        // A 20 pixel move is a drag, not a click.
        phone.drag(40, 20, 40, 40);
        phone.tap(40, 55);
        assertTrue(got("SRV.TWO()"));

        // Dragging 150 pixels up scrolls the page by the same 150, leaving the scroller at -150.
        phone.drag(200, 600, 200, 450);
        AbstractTween scroll = (AbstractTween) field(field(dialogs().lastElement(), "layout"), "scroller");
        assertEquals(-150, scroll.getCurrentY());
    }

    @Test
    public void keysStepTheFocusClickAndReachTheMenu() throws Exception {
        Document page = GameServerStub.page(links("ONE", "TWO", "THREE", "FOUR"));
        RichTextBox menu = new RichTextBox();
        menu.script = SwitchNode.of(new Command('s', code("SRV"), code("MENU"), null));
        page.startItem = menu;
        WindowPanel window = new WindowPanel(page);
        window.setXPercent(50);
        Launcher phone = ProgramRun.phone();
        phone.server.send(new Widget(code("_ALL"), code("ADDDIL"), window));
        assertTrue(phone.until(() -> dialogs().size() == 1));
        phone.tap(400, 20);
        // Each down steps the focus to the next link, and center clicks it.
        phone.key("down");
        phone.key("center");
        assertTrue(got("SRV.ONE()"));
        phone.key("down");
        phone.key("center");
        assertTrue(got("SRV.TWO()"));
        // Holding down across 500 frames repeats the step, and the focus ends on the last link,
        // FOUR.
        phone.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        phone.frames(500);
        phone.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        phone.key("center");
        assertTrue(got("SRV.FOUR()"));
        // The menu key clicks the page's start item, whose script sends MENU.
        phone.key("menu");
        assertTrue(got("SRV.MENU()"));
    }

    @Test
    public void backGoesBackInTheWindowThenClosesItThenFinishes() throws Exception {
        Launcher phone = ProgramRun.phone();
        phone.frame();
        // The indices drawn for the logo alone, before any page opens.
        int logo = phone.gl.lastIndices;
        open(GameServerStub.page(links("FIRST")));
        Document second = GameServerStub.page(links("SECOND"));
        // The flags byte of the second page is set to 1 through reflection before RELOAD replaces
        // the page with it.
        java.lang.reflect.Field flags = RichTextBox.class.getDeclaredField("flags");
        flags.setAccessible(true);
        flags.setByte(second, (byte) 1);
        phone.server.send(new Widget(code("_ALL"), code("RELOAD"), second));
        phone.frames(300);
        phone.tap(40, 20);
        assertTrue(got("SRV.SECOND()"));

        // The first back sends BCK.SRDBKC and returns the window to the first page, where a tap
        // clicks FIRST.
        phone.key("back");
        assertTrue(got("BCK.SRDBKC()"));
        phone.tap(40, 20);
        assertTrue(got("SRV.FIRST()"));
        // The second back closes the window: the logo is drawn at once and no dialog is left, but
        // the activity stays.
        phone.key("back");
        assertEquals("the logo shows at once", logo, phone.gl.lastIndices);
        assertTrue(got("BCK.SRDBKC()"));
        assertTrue(dialogs().isEmpty());
        assertFalse(phone.activity.isFinishing());
        // Only a back with no window left finishes the activity.
        phone.key("back");
        assertTrue(phone.activity.isFinishing());
    }

    /** A page with a view named "pic" whose script tells the server when it changes. */
    static Launcher picturePage() throws Exception {
        Document page = GameServerStub.page("Picture:");
        ContentView view = new ContentView();
        view.nameCode = code("pic");
        view.script = (SwitchNode) script("CHANG", new Command('s', code("SRV"), code("NEWPIC"), null));
        // Added after the text, so the view is child 1 of the page.
        page.addChild(view);
        return open(page);
    }

    static String pictureFile() throws Exception {
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Asks the view named "pic" for SUBTYPE: the activity is asked for a picture and drawing pauses. */
    static ShadowActivity.IntentForResult ask(Launcher phone, String subtype) throws Exception {
        phone.server.send(new Widget(code("pic"), code(subtype), null));
        // peek leaves the request queued; cancel takes it with getNextStartedActivityForResult.
        assertTrue(phone.until(() -> shadowOf(phone.activity).peekNextStartedActivityForResult() != null));
        phone.frame();
        // No indices are drawn while the picture request is open.
        assertEquals(0, phone.gl.lastIndices);
        return shadowOf(phone.activity).peekNextStartedActivityForResult();
    }

    static void cancel(Launcher phone) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(phone.activity).getNextStartedActivityForResult();
        // A cancelled result restarts drawing on the next frame.
        shadowOf(phone.activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        phone.frame();
        assertTrue(phone.gl.lastIndices > 0);
    }

    @Test
    public void theCameraPictureShowsInTheView() throws Exception {
        Launcher phone = picturePage();
        int drawn = phone.gl.lastIndices;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask(phone, "CAMERA").intent.getAction());
        cancel(phone);
        ask(phone, "CAMERA");
        phone.picture(true, pictureFile());
        phone.frame();
        ContentView view = (ContentView) ((ClipList) field(content(), "children")).get(1);
        // The 60 by 40 picture is shown at 320 by 533, and the view records the camera as source
        // "!!Camera".
        assertEquals(320, view.getWidth());
        assertEquals(533, view.getHeight());
        assertEquals("!!Camera", field(view, "source"));
        assertTrue(phone.gl.lastIndices > drawn);
    }

    @Test
    public void drawingGoesOnWhenNoCameraAppCanStart() throws Exception {
        Launcher phone = picturePage();
        // Robolectric now refuses to start an activity that nothing resolves, so the camera
        // request fails; drawing must still go on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phone.server.send(new Widget(code("pic"), code("CAMERA"), null));
        phone.frames(300);
        assertTrue(phone.gl.lastIndices > 0);
    }

    @Test
    public void theGalleryPictureShowsInTheViewAndRunsItsScript() throws Exception {
        Launcher phone = picturePage();
        ask(phone, "FILEX");
        cancel(phone);
        ask(phone, "FILEX");
        phone.picture(false, pictureFile());
        // A gallery picture runs the view's CHANG script, which sends NEWPIC.
        assertTrue(got("SRV.NEWPIC()"));
        ContentView view = (ContentView) ((ClipList) field(content(), "children")).get(1);
        assertEquals(320, view.getWidth());
    }

    @Test
    public void pauseAndResumeStopAndRestartDrawing() throws Exception {
        Launcher phone = open(GameServerStub.page("Paused"));
        Instrumentation phoneSystem = new Instrumentation();
        // A paused activity draws nothing on the next frame; after resuming it draws again.
        phoneSystem.callActivityOnPause(phone.activity);
        phone.frame();
        assertEquals(0, phone.gl.lastIndices);
        phoneSystem.callActivityOnResume(phone.activity);
        phone.frame();
        assertTrue(phone.gl.lastIndices > 0);
    }
}
