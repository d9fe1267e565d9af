/*
 * Drives a scripted session: run reads the script, drops blank and # lines, takes an optional
 * leading size line and starts either the 3-D activity or the main activity, which then waits for
 * its server connection. Each remaining line then goes to command, which dispatches it to the
 * input or server helpers, and each command ends with drawn frames and a printed index count.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import Mine.Main.MiniBrowserActivity;
import Mine.Main.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import app.data.Persistable;
import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.IntValue;
import app.data.value.StringValue;
import app.view.GameView;
import fx.opengllib.MatrixGLWrapper;
import fx.opengllib.Render;
import fx.opengllib.RenderRegistry;
import fx.opengllib.SceneRenderer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import messages.Codes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Stand-in for the phone and its user: starts MiniBrowserActivity under Robolectric, draws its
 * GameView's frames with the GL10 stand-in, talks to the game-server stand-in and runs the
 * commands of the script named by -Dscript, one per line.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public MiniBrowserActivity activity;
    public GameView view;
    public final StubGL10 gl = new StubGL10();
    public GameServerStub server;
    /** With -Dactivity=fx.opengllib.Render: the 3-D view's renderer and the GL its wrapper gives. */
    public SceneRenderer renderer;
    public GL10 wrapped;

    /** Starts the server stand-in on the hosts setting's port, the activity and its surface. */
    public Launcher start(int width, int height) throws Exception {
        activity = Robolectric.buildActivity(MiniBrowserActivity.class).setup().get();
        String host = activity.getResources().getStringArray(R.array.hosts)[0];
        server = new GameServerStub(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)), new File("stubs/files"));
        Robolectric.setupContentProvider(GalleryProvider.class, GalleryProvider.AUTHORITY);
        view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.requestFocusFromTouch();
        // The EGLConfig is passed as null here, while GLSurfaceView on a device passes the config
        // it chose.
        view.onSurfaceCreated(gl.gl, null);
        view.onSurfaceChanged(gl.gl, width, height);
        frame();
        return this;
    }

    /** Starts the 3-D view activity and its surface, with the GL through the activity's wrapper. */
    public Launcher startRender(int width, int height) throws Exception {
        Render render = Robolectric.buildActivity(Render.class).setup().get();
        renderer = RenderRegistry.getRenderer();
        wrapped = (GL10) new MatrixGLWrapper(render).wrap(gl.gl);
        renderer.onSurfaceCreated(wrapped, null);
        renderer.onSurfaceChanged(wrapped, width, height);
        frame();
        return this;
    }

    /** One frame, then the main looper's queued work. */
    public void frame() throws InterruptedException {
        if (renderer != null) {
            renderer.onDrawFrame(wrapped);
        } else {
            // Drawing runs on the test thread and the main looper is idled only afterwards,
            // whereas a device's GLSurfaceView draws on its own GL thread alongside the main
            // thread.
            view.onDrawFrame(gl.gl);
        }
        gl.endFrame();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(15);
    }

    public void frames(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            frame();
        } while (System.currentTimeMillis() < end);
    }

    /** Draws frames until the condition holds, at most five seconds. */
    public boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            frame();
        }
        return true;
    }

    private void touch(int action, int x, int y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Each event takes its own time as its down time, whereas a device keeps the down event's
        // time for every event of the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        frame();
    }

    public void tap(int x, int y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 4, y1 + (y2 - y1) * step / 4);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    public void key(String name) throws InterruptedException {
        view.requestFocusFromTouch();
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + (name.matches("up|down|left|right|center") ? "DPAD_" : "") + name.toUpperCase());
        // A key leaves touch mode, as on the device, so the view takes the focus and the key.
        view.requestFocusFromTouch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frame();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frame();
    }

    /** Types into the open text-input dialog and presses OK, or with null presses its cancel. */
    public void text(String text) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        dialog.getButton(text != null ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        frame();
    }

    /** Answers the activity's pending camera or gallery request with that picture. */
    public void picture(boolean camera, String file) throws InterruptedException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = camera ? new Intent().putExtra("data", BitmapFactory.decodeFile(file))
            : new Intent().setData(Uri.parse("content://" + GalleryProvider.AUTHORITY + "/" + new File(file).getAbsolutePath()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        frame();
    }

    /** The server stand-in sends (TYPE, SUBTYPE, payload of KIND none, int, str, bool or doc). */
    public void send(String type, String subtype, String kind, String value) throws Exception {
        Persistable payload = kind.equals("int") ? new IntValue(Integer.parseInt(value))
            : kind.equals("str") ? new StringValue(value)
            : kind.equals("bool") ? new BooleanValue(Boolean.parseBoolean(value))
            : kind.equals("doc") ? GameServerStub.page(value.replace("\\n", "\n").replace("\\t", "\t")) : null;
        server.send(new Widget(Codes.encode(type), Codes.encode(subtype), payload));
        frames(300);
    }

    public void command(String line) throws Exception {
        String[] word = line.trim().split(" ", 5);
        switch (word[0]) {
            case "wait": frames(Long.parseLong(word[1])); break;
            case "tap": tap(Integer.parseInt(word[1]), Integer.parseInt(word[2])); break;
            case "drag": drag(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]), Integer.parseInt(word[4])); break;
            case "key": key(word[1]); break;
            case "text": text(word.length > 1 ? line.trim().substring(5) : ""); break;
            case "cancel": text(null); break;
            case "camera": case "gallery": picture(word[0].equals("camera"), word[1]); break;
            case "send": send(word[1], word[2], word[3], word.length > 4 ? word[4] : ""); break;
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
        System.out.println("frame: " + gl.lastIndices);
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(new File(System.getProperty("script")).toPath());
        lines.removeIf(line -> line.trim().isEmpty() || line.startsWith("#"));
        int width = 480;
        int height = 800;
        if (!lines.isEmpty() && lines.get(0).startsWith("size ")) {
            String[] size = lines.remove(0).split(" ");
            width = Integer.parseInt(size[1]);
            height = Integer.parseInt(size[2]);
        }
        if (Render.class.getName().equals(System.getProperty("activity"))) {
            startRender(width, height);
        } else {
            start(width, height);
            until(server::connected);
        }
        frames(300);
        System.out.println("frame: " + gl.lastIndices);
        for (String line : lines) {
            System.out.println("> " + line);
            command(line);
        }
    }
}
