/*
 * Checks the matrices the renderer sets for a 300 by 600 surface, and that it logs the viewport
 * width.
 */
package fx.opengllib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    @Test
    public void rendererSetsTheMatricesAndDrawsTheSceneEachFrame() throws Exception {
        Launcher phone = new Launcher().startRender(300, 600);
        phone.frame();
        phone.frame();

        float[] projection = new float[16];
        // Width over height is 300 / 600 = 0.5, so the frustum spans -0.5 to 0.5 across and -1 to
        // 1 up, with near 1 and far 100.
        Matrix.frustumM(projection, 0, -0.5f, 0.5f, -1, 1, 1, 100);
        assertArrayEquals(projection, phone.renderer.getMatrices().projection, 1e-6f);
        float[] modelView = new float[16];
        Matrix.setIdentityM(modelView, 0);
        Matrix.translateM(modelView, 0, 0, 0, -3);
        assertArrayEquals(modelView, phone.renderer.getMatrices().modelView, 1e-6f);
        // Three entries after two frames, the third giving 300.
        assertEquals(3, ShadowLog.getLogsForTag("viewport w").size());
        assertEquals("300", ShadowLog.getLogsForTag("viewport w").get(2).msg);
    }
}
