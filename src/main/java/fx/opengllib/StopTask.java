package fx.opengllib;

import android.view.WindowManager;

/**
 * Lets the activity's screen turn off again once the scene has nothing to show; the scene posts it
 * to the render handler.
 */
public final class StopTask implements Runnable {

    private final Render render;

    /**
     * Built before the activity has a window, so the window is only looked up on run.
     */
    public StopTask(final Render render) {
        this.render = render;
    }

    @Override
    public final void run() {
        // Clearing a flag that is not set changes nothing, so a stop without a prior start is
        // harmless.
        render.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
