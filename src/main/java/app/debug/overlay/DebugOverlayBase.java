package app.debug.overlay;

import app.format.Style;
import app.ui.AlignedView;

/**
 * Base of the debug overlays: an aligned view drawn over the dialogs.
 */
public abstract class DebugOverlayBase extends AlignedView
{
  public DebugOverlayBase(Style style)
  {
    // Only passes the style on to AlignedView.
    super(style);
  }
}
