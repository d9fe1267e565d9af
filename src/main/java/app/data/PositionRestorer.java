package app.data;

/**
 * PositionRestorer — restores origin coordinates after drawing.
 *
 * Records the origin at construction time, then pops the clip
 * and restores the origin when run() is called.
 */
public final class PositionRestorer implements Runnable
{
    private Widget widget;
    private int savedX;
    private int savedY;

    /**
     * With no host the saved origin stays 0,0.
     */
    public PositionRestorer(Widget source)
    {
        this.widget = source;
        if (source.host != null)
        {
            this.savedX = source.host.renderer.getTranslateX();
            this.savedY = source.host.renderer.getTranslateY();
        }
    }

    @Override
    public final void run()
    {
        if (this.widget.host != null)
        {
            // Pop first to undo the push made by attach, then translate by the difference to land
            // on the saved origin.
            this.widget.host.renderer.pop();
            // Translate back to the saved origin
            this.widget.host.renderer.translate(-this.widget.host.renderer.getTranslateX() + this.savedX, 
                                      -this.widget.host.renderer.getTranslateY() + this.savedY);
        }
    }
}
