package fx.opengllib;

import android.view.WindowManager;

/**
 * Keeps the activity's screen on once the scene has something to show; the scene posts it to the
 * UI handler.
 */
public final class StartTask implements Runnable {

    private final Render render;

    /**
     * Built before the activity has a window, so the window is only looked up on run.
     */
    public StartTask(final Render render) {
        this.render = render;
    }

    @Override
    public final void run() {
        // Adding a flag that is already set changes nothing, so repeated posts are harmless.
        render.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
