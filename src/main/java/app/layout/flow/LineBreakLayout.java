package app.layout.flow;

import app.data.ClipStack;
import app.data.Widget;
import app.format.SimpleFormat;
import app.format.StandardStyle;
import app.io.stream.ObjectWriter;
import app.queue.ClipList;
import app.queue.ListCursor;
import app.ui.AlignedView;
import app.ui.Element;
import app.ui.canvas.ContentView;
import app.widget.Separator;
import app.widget.TextLabel;

import java.util.Vector;

/**
 * Wraps text labels that overflow the available width by splitting them in place, then flows all
 * subviews into lines and aligns each line.
 */
public final class LineBreakLayout extends LayoutElement {

	public LineBreakLayout() { }

	private final Vector splits = new Vector();
	/**
	 * Right edge (w + tx) the current splits were made for; the initial -100 makes the first call
	 * always rebuild.
	 */
	private int breakPoint = -100;

	@Override
	public final void arrange(ClipList subviews, AlignedView view,
	Widget parent, int tx, int ty) {

		subviews.dispatchAll(parent);
		int w = view.alignWidth(parent.host.screenWidth + tx) - tx;
		int h = view.alignHeight(parent.host.screenHeight + ty) - ty;

		// Save the stack
		ClipStack current = parent.host.view;

		// Undo the previous breaks if the available width changed
		if (w + tx != breakPoint) {

			// Reconstruct the layout
			for (int i = splits.size() - 1; i >= 0; i--) {

				// Splits are undone newest first, so each cursor still points at the first half
				// with the second half right after it.
				ListCursor item = (ListCursor)splits.elementAt(i);
				TextLabel label = (TextLabel)item.getCurrent();

				// Join the label with the next one and drop the next
				item.setCurrent(
					new TextLabel(label.getText() +
						((TextLabel)item.peekNext()).getText(),
							label.context));
				item.removeNext();
			}

			splits.removeAllElements();

			// Save the new break point
			breakPoint = w + tx;
		}

		for (int i = 0; i < subviews.size(); i++) {
			Element ve = subviews.get(i);

			// Break if necessary
			if (!(ve instanceof TextLabel) ||
					ve.getWidth() <= w + tx)
				continue;

			String s = ((TextLabel)ve).getText();

			// Find the style for ve
			SimpleFormat f;

			if (ve.context == null) {

				// Take the regular
				f = StandardStyle.style1.resolve(current.target);
				System.out.println(">>>" + f.toString());
			}
			else
			 	f = ve.context.resolve(current.target);

			// Try to break the string again
			int j = 3;

			// Find such a j that s.substring(0, j) will be
			// squeezed by a border
			for (;
				j < s.length() &&
					ClipStack.textWidth(f, s.substring(0, j)) < w + tx;
				j++);

			// Backs off two characters from the first prefix that reaches the border, e.g. a
			// prefix failing at j = 9 splits at 7.
			j -= 2;

			// If it is possible to break
			int len = s.length();

			// The split is skipped when j is not below the length, so the label stays whole.
			if (j < len) {

				ListCursor item = subviews.cursorAt(i);

				item.setCurrent(
					new TextLabel(s.substring(0, j),
						ve.context));
				// The second half is inserted right after, so the loop later reaches it and can
				// split it again if it is still too wide.
				item.insertAfter(
					new TextLabel(s.substring(j),
						ve.context));

				// Add the item
				splits.addElement(item);
			}
		}

		if (subviews.isEmpty()) {
			// With no subviews, an unset axis collapses to zero before the minimum size applies.
			width = view.isXUnset() ? 0 : w;
			height = view.isYUnset() ? 0 : h;

			if (width < minWidth) width = minWidth;
			if (height < minHeight) height = minHeight;
		}
		else {
			int x = 0, y = 0, maxh = 0;
			int lineStart = 0;	// First element of the current line
			boolean afterContentView = false;	// Previous element was a ContentView
			int widestRight = 0;

			for (int i = 0; i < subviews.size(); i++) {
				Element ve = subviews.get(i);

				// The copy of the regular style
				SimpleFormat f;
				if (ve.context != null)
					f = ve.context.resolve(current.target);
				else {
					f = StandardStyle.style1.resolve(current.target);
					System.out.println("fnt1>>>" + ve.toString());
				}

				// Vertical space with respect to this element
				int heightExtent = ve.getHeight() +
					f.top + f.bottom;

				ve.x = x;
				ve.y = y + f.top;

				if (ve instanceof ContentView) {
					// Consecutive ContentViews are pulled 3 pixels closer, unless this would push
					// past the width or the element is a Separator.
					if (afterContentView && ve.x + ve.getWidth() <= w &&
							!(ve instanceof Separator))
						ve.x -= 3;

					afterContentView = true;
				}
				else
					afterContentView = false;

				// Start a new line if the box is beyond the limit
				x = ve.x + ve.getWidth();
				// A Separator always starts a new line, even when it fits.
				if (ve.x + ve.getWidth() > w ||
						ve instanceof Separator) {
					ve.x = 0;
					x = ve.getWidth();
					if (ve instanceof Separator) x -= 4;

					// Center the boxes of the finished line vertically
					for (; lineStart < i; lineStart++) {
						Element lineItem = subviews.get(lineStart);

						// The copy of a regular style
						SimpleFormat lineFormat;

						if (lineItem.context != null)
							lineFormat = lineItem.context.resolve(current.target);
						else {
							lineFormat = StandardStyle.style1.resolve(current.target);
							System.out.println("fnt2>>>" + ve.toString());
						}

						int itemY = lineItem.y;
						int itemHeight = lineItem.getHeight() + lineFormat.top;

						// Centers each element of the finished line within the line height maxh,
						// keeping its offset from itemY.
						lineItem.y = (maxh - (lineFormat.bottom + itemHeight)) / 2 + itemY;
					}

					y += maxh;

					// The wrapped element moves down to the new line's top.
					ve.y = y + f.top;
					maxh = 0;
				}

				// New margin
				x += 4;

				// Check height
				if (heightExtent > maxh)
					maxh = heightExtent;

				// Check and save the widest right
				if (ve.x + ve.getWidth() > widestRight)
					widestRight = ve.x + ve.getWidth();
			}

			// Process the last line
			for (; lineStart < subviews.size(); lineStart++) {
				Element lineItem = subviews.get(lineStart);
				SimpleFormat lineFormat;
				if (lineItem.context != null)
					lineFormat = lineItem.context.resolve(current.target);
				else
					lineFormat = StandardStyle.style1.resolve(current.target);
				int itemY = lineItem.y;
				int itemHeight = lineItem.getHeight() + lineFormat.top;

				lineItem.y = (maxh - (lineFormat.bottom + itemHeight)) / 2 + itemY;
			}

			// Set the size
			width = view.isXUnset() ? widestRight : w;
			// Unset height spans all finished lines plus the last line's height.
			height = view.isYUnset() ? y + maxh : h;

			if (width < minWidth) width = minWidth;
			if (height < minHeight) height = minHeight;

			// Shift the subviews
			int fullWidth = width;
			int shift = 0;
			int lastWidth = 1;
			boolean newLine = true;

			// Walks backwards so the last element of each line is met first and sets that line's
			// shift; an element at x 0 closes the line.
			for (int i = subviews.size() - 1; i >= 0; i--) {
				Element ve = subviews.get(i);
				if (newLine) {	// A new line begins

					// Calculate the new shift
					lastWidth = ve.x + ve.getWidth();
					shift = fullWidth - lastWidth;
					newLine = false;
				}
				if (ve.x == 0)
					newLine = true;

				// Shift according to the alignment
				switch (current.alignOf(ve.context)) {
				case 1:	// Right
					ve.x += shift;
					break;

				case 2:	// Center
					ve.x += shift / 2;
					break;

				case 3:	// Justify
					if (ve.x != 0)
						ve.x += (ve.x + ve.getWidth()) * shift / lastWidth;
					break;
				}
			}
		}
	}

	@Override
	public final void writeTo(ObjectWriter out) { }
}
