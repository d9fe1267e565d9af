/*
 * Starts MiniBrowserActivity under Robolectric through its full setup lifecycle and checks that
 * the first child of the window's content frame is a GameView.
 */
package Mine.Main;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import app.view.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniBrowserActivityTest {
    @Test
    public void startsWithGameViewAsContent() {
        MiniBrowserActivity activity = Robolectric.buildActivity(MiniBrowserActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GameView);
    }
}
