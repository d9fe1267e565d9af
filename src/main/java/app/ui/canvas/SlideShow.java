/*
 * A RichTextBox that keeps SavedState items and a current index. refreshCurrent rebuilds the
 * displayed children from them: the layoutData of every item, followed by the owner of the current
 * item only. Requests addressed by name read or set the index, step to the next page with
 * wrap-around, or set the page from an IntValue or ByteValue. Each change rebuilds the children.
 * Serialization writes the base box with no children, then the items, and rebuilds the display
 * afterwards.
 */
package app.ui.canvas;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class SlideShow extends RichTextBox {
	private final Vector items = new Vector();
	private int index = 0;
	// Shows every item's layout data plus the owner of the current item only
	private void refreshCurrent() {
		// The base clearItems removes only the displayed children, so the items survive. The index
		// is clamped into range; for example, with 3 items an index of 5 becomes 2 and -1 becomes
		// 0. With no items, nothing is shown and the index is left as it was.
		super.clearItems();
		if (this.items.size() == 0) {
			return;
		}
		if (this.index < 0) {
			this.index = 0;
		}
		if (this.index >= this.items.size()) {
			this.index = this.items.size() - 1;
		}
		for (int i = 0; i < this.items.size(); i++) {
			SavedState item = (SavedState) this.items.elementAt(i);
			if (item.layoutData != null) {
				super.addChild(item.layoutData);
			}
		}
		SavedState item = (SavedState) this.items.elementAt(index);
		if (item.owner != null) {
			super.addChild(item.owner);
		}
	}
	public SlideShow() {
		this(StandardStyle.style1);
	}
	public SlideShow(Style style) {
		super(style);
		setMargins(0, 0, 0, 0);
	}
	@Override
	public final void handle(Widget widget) {
		if (widget.typeId == this.nameCode) {
			if (widget.subtype == Codes.codeValue) {
				if (widget.payload instanceof IntValue) {
					this.index = ((IntValue) widget.payload).value;
					refreshCurrent();
				}
				// The result always reports the index. After a set it is the clamped value, unless
				// there are no items.
				widget.result = new IntValue(this.index);
				return;
			}
			if (widget.subtype == Codes.codePageNext) {
				// Wraps around; for example, with 3 items, index 2 steps to 3 and then back to 0.
				this.index += 1;
				if (this.index >= this.items.size()) {
					this.index = 0;
				}
				refreshCurrent();
				return;
			}
			if (widget.subtype == Codes.codePageSet) {
				if (widget.payload instanceof IntValue) {
					this.index = ((IntValue) widget.payload).value;
				} else if (widget.payload instanceof ByteValue) {
					this.index = ((ByteValue) widget.payload).value;
				}
				refreshCurrent();
				return;
			}
		}
		// A layout request first reaches the parts of every item, including owners that are not
		// displayed. The base handle then lays out only the displayed children.
		if (widget.subtype == Codes.codeAll) {
			dispatchToChildren(widget);
		}
		super.handle(widget);
	}
	@Override
	public final void write(ObjectWriter writer) throws IOException {
		// Displayed children are rebuilt from the items, so they are cleared before writing and
		// only the items list is stored; then they are shown again.
		super.clearItems();
		// The base write therefore stores a child count of 0. The items follow as a separate
		// counted list.
		super.write(writer);
		writer.writeCompactInt(this.items.size());
		for (int i = 0; i < this.items.size(); i++) {
			((SavedState) this.items.elementAt(i)).write(writer);
		}
		refreshCurrent();
	}
	@Override
	public final void read(ObjectReader reader) throws IOException {
		// The override also empties the items, so read replaces the slideshow content instead of
		// appending to it.
		clearItems();
		super.read(reader);
		int count = reader.readCompactInt();
		for (int i = 0; i < count; i++) {
			this.items.addElement(new SavedState(reader));
		}
		refreshCurrent();
	}
	@Override
	public final void dispatchToChildren(Widget widget) {
		Enumeration enumeration = this.items.elements();
		while (enumeration.hasMoreElements()) {
			SavedState item = (SavedState) enumeration.nextElement();
			if (item.layoutData != null) {
				item.layoutData.handle(widget);
			}
			if (item.owner != null) {
				item.owner.handle(widget);
			}
		}
	}
	@Override
	public final void clearItems() {
		super.clearItems();
		this.children.clear();
		this.items.removeAllElements();
	}
	@Override
	public final String toString() {
		return "CLASS{73}";
	}
}
