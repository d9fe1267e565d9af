/*
 * Shows queued RichTextBox items one at a time as a line that scrolls from right to left across
 * the top of the viewport. When nothing is showing, a call to handle takes the first queued item,
 * places it at the right edge, restarts the stopwatch and requests relayout, then returns, so the
 * item is handled from the next call on. Layout requests run under a temporarily enlarged screen
 * size so that the text is not wrapped to the viewport. Paint requests move the item and draw the
 * background strip, the item and both arrows. All other requests go straight to the current item.
 */
package app.ui.canvas;

import app.data.Placement;
import app.data.Widget;
import app.main.GameMain;
import messages.Codes;
import messages.Handler2;
import app.util.Stopwatch;
import app.view.GameView;
import values.StringValue;
import values.RectValue;
import values.Value;

import java.util.Vector;

public final class RunningLine implements Handler2 {
	public final Vector items = new Vector();
	private RichTextBox current = null;
	private Value leftArrow = new StringValue("!Style/RunningLine/a0.png");
	private Value background = new RectValue("!Style/RunningLine/a1.png", 5397095, 1, 1, 11, 3);
	private Value rightArrow = new StringValue("!Style/RunningLine/a2.png");
	private Stopwatch ticker;
	public RunningLine() {
		this.ticker = new Stopwatch();
	}
	@Override
	public final void handle(Widget widget) {
        if (this.current == null) {
    		if (!this.items.isEmpty()) {
    			this.current = (RichTextBox) this.items.firstElement();
    			this.items.removeElementAt(0);
				this.current.x = GameView.viewport.width;
				this.current.y = 0;
				this.ticker.lap();
				GameMain.relayoutReason = 22;
    		}
        	return;
        }
        if (widget.subtype == Codes.codeAll) {
        	// The returned runnable restores the previous screen size, so it runs in finally
        	// even if layout throws.
        	Runnable restoreSize = widget.setScreenSize(10000, 1000);
        	try {
            	this.current.handle(widget);
        	} finally {
        		restoreSize.run();
        	}
        	return;
        }
        if (widget.subtype == Codes.codePaint) {
			// Scrolls the line leftwards over time and drops it once it is fully off screen
			this.current.x = GameView.viewport.width - ticker.getTimeSinceLap() / 30;
    		// For example, with a viewport width of 640 and 3000 ms since the lap, x = 640 - 100 =
    		// 540. Once the item's right edge is below 0 it is dropped, and the next call takes
    		// the next queued item.
    		if (this.current.getRight() < 0) {
    			this.current = null;
    			return;
    		}
    		if (widget.host != null) {
    			widget.host.view.drawWithOffset(background, new Placement(0, 0, GameView.viewport.width, this.current.height + 2));
    			current.handle(widget);
    			widget.host.view.drawWithOffset(leftArrow, new Placement(0, 0, 28, 28));
    			widget.host.view.drawWithOffset(rightArrow, new Placement(GameView.viewport.width - 28, 0, 28, 28));
    			return;
    		}
		}
        current.handle(widget);
	}
	@Override
	public final String toString() {
		return "CLASS{46}";
	}
}
