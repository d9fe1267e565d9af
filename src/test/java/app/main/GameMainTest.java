/*
 * Drives one frame of the GameView by hand on a stub GL, with System.err captured: created, sized
 * to 480x800, drawn, then ended. It then checks that the game instance exists, that indices were
 * drawn, and that the error output never contains the marker string. Finally it checks that
 * pressing back finishes the activity.
 */
package app.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Mine.Main.MiniBrowserActivity;
import android.view.ViewGroup;
import app.view.GameView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubGL10;

@RunWith(RobolectricTestRunner.class)
public class GameMainTest {
    @Test
    public void firstFramePaintsTheLogoAndBackFinishes() {
        MiniBrowserActivity activity = Robolectric.buildActivity(MiniBrowserActivity.class).setup().get();
        GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        StubGL10 gl = new StubGL10();
        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        System.setErr(new PrintStream(reported, true));
        try {
            view.onSurfaceCreated(gl.gl, null);
            view.onSurfaceChanged(gl.gl, 480, 800);
            view.onDrawFrame(gl.gl);
            gl.endFrame();
        } finally {
            // Restored in finally, so a throwing frame does not leave System.err redirected for
            // later tests.
            System.setErr(err);
        }
        assertNotNull(GameMain.instance);
        assertTrue("the logo window is drawn", gl.lastIndices > 0);
        assertFalse(reported.toString(), reported.toString().contains("--|---"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
