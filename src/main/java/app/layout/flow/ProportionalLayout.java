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

public final class ProportionalLayout extends BoxLayout {

	private int layoutSpec[];

	/**
	 * Same encoding as RatioLayout, applied to heights.
	 */
	public ProportionalLayout(ObjectReader in) throws IOException {
		int n = in.readCompactInt();
		if (n <= 0)
			throw new FormatException("layout.length=" + n);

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

		int w = view.alignWidth(px) - tx;
		int h = view.alignHeight(y + ty) - ty;

		Element ve = null;

		int height = 0;

		// Setting layout percents
		for (int i = 0; i < subviews.size(); i++) {
			ve = subviews.get(i);

			// Take a single height percent
			int hi = layoutSpec[i % layoutSpec.length];

			// The ratio
			if (hi <= 100) {
				if (ve instanceof AlignedView)
					((AlignedView)ve).setYPercent(hi);

				ve.handle(parent);

				// Percent heights are reserved as hi percent of h, e.g. 25 of 200 is 50.
				height += hi * h / 100;
			}
			// Free space
			else if (hi == 101) {
				if (ve instanceof AlignedView)
					((AlignedView)ve).resetYAlign();

				ve.handle(parent);

				height += ve.getHeight();
			}
			// Rest
			else if (hi == 102) { }
			// Fixed size
			else if (hi >= 110) {
				if (ve instanceof AlignedView)
					((AlignedView)ve).setYPixels(hi - 110);

				ve.handle(parent);

				height += hi - 110;
			}
		}

		// The rest of the height
		height = h - height;
		if (height < 0) height = 0;

		// Take the max width as the baseline
		y = 0;
		int maxWidth = 0;	// Max width here

		for (int i = 0; i < subviews.size(); i++) {
			ve = subviews.get(i);

			ve.x = 0;
			ve.y = y;

			int s = 0, hi = layoutSpec[i % layoutSpec.length];

			// The ratio
			if (hi <= 100)
				s = hi * h / 100;
			// Keep the element's own height
			else if (hi == 101)
				s = ve.getHeight();
			else if (hi == 102) {
									// There could be rest

				if (ve instanceof AlignedView)
					((AlignedView)ve).setYPixels(height);

				ve.handle(parent);
				// Every 102 child gets the full rest, so several of them overlap the same
				// remainder.
				s = height;
			}
			// Fixed size
			else
				s = hi - 110;

			y += s;

			if (ve.getWidth() > maxWidth)
				maxWidth = ve.getWidth();
		}

		// Realign width if it is unset
		if (view.isXUnset()) w = maxWidth;

		// Adjust width for RichTextBox
		for (int i = 0; i < subviews.size(); i++) {
			ve = subviews.get(i);

			if (ve instanceof RichTextBox)
				((RichTextBox)ve).width = w;
		}

		// Set size
		width = w;
		// The height comes from the last child's bottom edge, 0 with no subviews.
		this.height = ve != null ? ve.getBottom() : 0;

		if (width < minWidth) width = minWidth;
		if (this.height < minHeight) this.height = minHeight;
	}

	@Override
	public final void writeTo(ObjectWriter out) throws IOException {
		out.writeCompactInt(layoutSpec.length);

		for (int i = 0; i < layoutSpec.length; i++)
			out.writeCompactInt(layoutSpec[i]);
	}
}
