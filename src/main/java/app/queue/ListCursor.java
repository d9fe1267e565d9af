/*
 * Marks a position in a ClipList, and the list keeps that position up to date as elements are
 * inserted or removed. Its operations forward to the list relative to that position. Once removal
 * or clear sets the index to -1, every method except hasCurrent throws NoSuchElementException.
 */
package app.queue;

import app.ui.Element;

import java.util.NoSuchElementException;

public final class ListCursor {

	private final ClipList list;
	/**
	 * Package-private so ClipList can shift or invalidate it.
	 */
	int index = -1;

	ListCursor(int index, ClipList list) {
		this.list = list;
		if (index < 0)
			throw new ArrayIndexOutOfBoundsException();
		if (index >= this.list.size())
			throw new ArrayIndexOutOfBoundsException();
		this.index = index;
	}

	public final boolean hasCurrent() {
		return (index != -1);
	}

	public final Element getCurrent() {
		if (this.index == -1)
			throw new NoSuchElementException();
		return (list.get(index));
	}

	public final void setCurrent(Element element) {
		if (element == null)
			throw new IllegalArgumentException();
		if (this.index == -1)
			throw new NoSuchElementException();
		list.replaceAt(element, index);
	}

	/**
	 * Does not check that a following element exists; the result is whatever ClipList.get returns
	 * for index + 1.
	 */
	public final Element peekNext() {
		if (index == -1)
			throw new NoSuchElementException();
		return list.get(index + 1);
	}

	/**
	 * The list shifts only cursors at index + 1 or later, so this cursor stays on its element.
	 */
	public final void insertAfter(Element element) {
		if (element == null)
			throw new IllegalArgumentException();
		if (index == -1)
			throw new NoSuchElementException();
		list.insertAt(element, (index + 1));
	}

	public final void removeNext() {
		if (index == -1)
			throw new NoSuchElementException();
		list.removeAt(index + 1);
	}

}
