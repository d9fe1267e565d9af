/*
 * Draws a small frames-per-second panel whenever a paint message carries a ClipStack. On a codeAll
 * message with a host, it widens itself to the host's screen width. Each paint folds the time
 * since the previous paint into a running average, while a second stopwatch limits how often the
 * drawn number changes.
 */
package app.debug.overlay;

import app.data.ClipStack;
import app.data.Widget;
import app.format.StandardStyle;
import app.format.Style;
import messages.Codes;
import messages.Handler2;
import app.debug.overlay.DebugOverlayBase;
import app.util.ErrorReporter;
import app.util.Stopwatch;

/**
 * A debug overlay that shows a smoothed frames-per-second value.
 */
public final class FpsOverlay extends DebugOverlayBase implements Handler2
{
  private float smoothedFps = 40.0F;
  private float displayedFps = 40.0F;
  /**
   * Lapped after every successful paint, so its reading is the gap between consecutive paints.
   */
  private Stopwatch frameTimer;
  private Stopwatch sampleTimer;
  
  @Override
  public final void handle(Widget widget)
  {
    if ((widget.subtype == Codes.codePaint) && (widget.payload instanceof ClipStack))
    {
      ClipStack clip = (ClipStack)widget.payload;
      try
      {
        clip.setColor(16777215);
        clip.drawRectangle(x, y, width, height);
        clip.setColor(11184810);
        clip.drawFrame(x, y, width, height);
        clip.setColor(0);
        // Gives equal weight to the old average and the new sample: at 9 ms since the last lap the
        // sample is 1000/10 = 100, so an average of 40 becomes 70. The +1 keeps a zero interval
        // from dividing by zero.
        smoothedFps = (smoothedFps * 0.5F + (1000.0F / (frameTimer.getTimeSinceLap() + 1)) * 0.5F);
        // Refresh the shown value at most every 500 ms
        if (sampleTimer.getTimeSinceLap() > 500)
        {
          displayedFps = smoothedFps;
          sampleTimer.lap();
        }
        clip.drawText(" " + Float.toString(displayedFps), x + 1, y, width);
        frameTimer.lap();
      }
      catch (Exception error)
      {
        ErrorReporter.report(this, error);
      }
    }
    else if (widget.subtype == Codes.codeAll)
    {
      if (widget.host != null)
      {
        width = widget.host.screenWidth;
      }
    }
  }
  
  @Override
  public final String toString()
  {
    return "CLASS{52}";
  }
  
  public FpsOverlay()
  {
    this(StandardStyle.style1);
  }
  
  public FpsOverlay(Style style)
  {
    super(style);
    frameTimer = new Stopwatch();
    sampleTimer = new Stopwatch();
    width = 90;
    height = ClipStack.textHeight(style);
  }
}
