package app.layout.flow;

import app.data.Widget;
import app.io.stream.FormatException;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.queue.ClipList;
import app.ui.AlignedView;
import app.ui.Element;
import app.ui.canvas.RichTextBox;

import java.io.IOException;
import java.util.Arrays;

public final class RatioLayout extends BoxLayout {

	/**
	 * Per-child codes, reused cyclically: 0-100 percent of the width, 101 own width, 102 the rest,
	 * 110 and above a fixed size of code minus 110.
	 */
	private int layoutSpec[];

	public RatioLayout(ObjectReader in) throws IOException {
		int n = in.readCompactInt();
		if (n <= 0)
			throw new FormatException("layout.length=" + n);

		// The capacity starts at no more than 16 and doubles up to n, so a large declared count
		// does not allocate up front before the values are read.
		int[] spec = new int[Math.min(n, 16)];
		for (int i = 0; i < n; i++) {
			if (i == spec.length)
				spec = Arrays.copyOf(spec,
					spec.length <= n / 2 ? spec.length * 2 : n);

			spec[i] = in.readCompactInt();

			if (spec[i] < 0)
				throw new FormatException("layout[i]=" + spec[i]);
		}
		layoutSpec = spec;
	}

	@Override
	public final void arrange(ClipList subviews, AlignedView view,
	Widget parent, int tx, int ty) {

		int x = parent.host.screenWidth;
		int y = parent.host.screenHeight;
		int px = x + tx;

		try {
			int w = view.alignWidth(px) - tx;
			int h = view.alignHeight(y + ty) - ty;

			Element ve = null;

			int remainingWidth = w;

			for (int i = 0; i < subviews.size(); i++) {
				ve = subviews.get(i);

				int s = 0, wi = layoutSpec[i % layoutSpec.length];

				// The ratio
				if (wi <= 100) {
					s = wi * w / 100;

					// The host's screenWidth is borrowed to pass the target width to the child; the
					// finally block restores it.
					parent.host.screenWidth = s;

					if (ve instanceof AlignedView)
						((AlignedView)ve).setXFill();

					ve.handle(parent);
				}
				// Free space
				else if (wi == 101) {

					// A free-space child gets the width still left and is measured at its own
					// width.
					parent.host.screenWidth = remainingWidth;

					if (ve instanceof AlignedView)
						((AlignedView)ve).resetXAlign();

					ve.handle(parent);
					s = ve.getWidth();
				}
				// Fixed size
				else if (wi >= 110) {
					s = wi - 110;

					parent.host.screenWidth = s;

					if (ve instanceof AlignedView)
						((AlignedView)ve).setXFill();

					ve.handle(parent);
				}

				// The remaining width is clamped at zero so a later 102 child never gets a
				// negative width.
				remainingWidth -= s;
				if (remainingWidth < 0) remainingWidth = 0;
			}

			// Take the max height as the baseline
			int left = 0;
			int maxHeight = 0;	// Max height here

			for (int i = 0; i < subviews.size(); i++) {
				ve = subviews.get(i);

				ve.x = left;
				ve.y = 0;

				int s = 0, wi = layoutSpec[i % layoutSpec.length];

				// The ratio
				if (wi <= 100)
					s = wi * w / 100;
				// Keep the element's own width
				else if (wi == 101)
					s = ve.getWidth();
				else if (wi == 102) {

					// There could be rest
					parent.host.screenWidth = remainingWidth;

					if (ve instanceof AlignedView)
						((AlignedView)ve).setXFill();

					ve.handle(parent);
					// A 102 child takes whatever width is left after all other children.
					s = remainingWidth;
				}
				// Fixed size
				else
					s = wi - 110;

				// Move forward
				left += s;

				// Adjust the baseline
				if (ve.getHeight() > maxHeight)
					maxHeight = ve.getHeight();
			}

			// Adjust height: if height is not set, take the max height
			if (view.isYUnset()) h = maxHeight;

			// Adjust height for RichTextBox
			for (int i = 0; i < subviews.size(); i++) {
				ve = subviews.get(i);

				if (ve instanceof RichTextBox)
					((RichTextBox)ve).height = h;
			}

			// Set size
			this.width = ve != null ? ve.getRight() : 0;
			height = h;

			if (this.width < minWidth) this.width = minWidth;
			if (height < minHeight) height = minHeight;
		}
		finally {
			parent.host.screenWidth = x;
			parent.host.screenHeight = y;
		}
	}

	@Override
	public final void writeTo(ObjectWriter out) throws IOException {
		out.writeCompactInt(layoutSpec.length);

		for (int i = 0; i < layoutSpec.length; i++)
			out.writeCompactInt(layoutSpec[i]);
	}
}
