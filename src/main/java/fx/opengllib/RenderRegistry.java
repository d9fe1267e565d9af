package fx.opengllib;

/**
 * Holds the running Render activity and its renderer, so the render thread can reach them.
 */
public final class RenderRegistry {

    /**
     * Volatile, so a value set on one thread is seen by another thread without locking. Both
     * fields are null until set.
     */
    private static volatile Render activity;
    private static volatile SceneRenderer renderer;

    private RenderRegistry() {
    }

    public static void setActivity(final Render activity) {
        RenderRegistry.activity = activity;
    }

    public static Render getActivity() {
        return activity;
    }

    public static void setRenderer(final SceneRenderer renderer) {
        RenderRegistry.renderer = renderer;
    }

    public static SceneRenderer getRenderer() {
        return renderer;
    }
}
