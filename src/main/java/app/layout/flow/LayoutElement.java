/*
 * Base for layouts that place a list of subviews and record their own resulting size; each arrange
 * implementation computes width and height, then raises them to the configured minimum.
 */
package app.layout.flow;

import app.data.Widget;
import app.io.stream.ObjectWriter;
import app.queue.ClipList;
import app.ui.AlignedView;

import java.io.IOException;

public abstract class LayoutElement {

	int minWidth = 0;
	int minHeight = 0;

	/**
	 * Zero until arrange runs; getWidth and getHeight return these.
	 */
	int width = 0;
	int height = 0;

	public LayoutElement() { }

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setMinimumSize(int width, int height) {
		minWidth = width;
		minHeight = height;
	}

	public abstract void arrange(ClipList subviews, AlignedView view,
		Widget parent, int x, int y);

	public abstract void writeTo(ObjectWriter out) throws IOException;
}
