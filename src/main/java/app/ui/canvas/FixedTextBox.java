/*
 * A RichTextBox subclass that differs only in its toString label and an extra int field that
 * starts at 0.
 */
package app.ui.canvas;

import app.format.Style;

public final class FixedTextBox extends RichTextBox {
	private int count;
	public FixedTextBox(final Style style) {
		super(style);
		this.count = 0;
	}
	@Override
	public final String toString() {
		return "CLASS{59}";
	}
}
