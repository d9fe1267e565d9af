/*
 * Keeps an ordered, growable array of elements, a selected index, and a set of ListCursor
 * positions that are shifted or invalidated as elements are inserted and removed. An element
 * counts as selectable when it answers a probe widget with a result, or always once the list is
 * frozen. The find and seek methods move the selection among elements whose vertical span overlaps
 * a band from minY to maxY, and the dispatch methods deliver widgets to the selection, to every
 * element or to those in a host's view. The add methods can evict the oldest element when a
 * positive capacity is set, and structural changes record a reason code in
 * GameMain.relayoutReason.
 */
package app.queue;

import app.data.Placement;
import app.data.Widget;
import app.main.GameMain;
import messages.Codes;
import app.ui.Element;
import app.ui.canvas.ScrollPane;

import java.util.NoSuchElementException;

public final class ClipList {

	/**
	 * Backing array. Its length can exceed size. It is null before the first ensureCapacity call
	 * and after clear.
	 */
	private Element[] clips;
	/**
	 * Only the first cursorCount slots are in use. A cursor with index -1 stays here until
	 * compactCursors removes it.
	 */
	private ListCursor[] cursors;
	private boolean frozen = false;
	/**
	 * Zero or less, including the initial -1, means no limit. A positive value makes add and
	 * addEvicting drop index 0 when size has reached it.
	 */
	private int capacity = -1;
	private int size = 0;
	/**
	 * -1 means nothing is selected, which makes the find and seek methods return at once.
	 */
	private int currentIndex = -1;
	private int cursorCount = 0;

	/**
	 * Used only by seekNearestRect as its accessibility probe; probeGate serves every other check.
	 */
	private final Widget forwardGate = new Widget(Codes.codeAllTargets,
			Codes.codeMouseMoveInit, Codes.codeFlagTrueAlt);
	private final Widget probeGate = new Widget(Codes.codeAllTargets,
			Codes.codeMouseMoveInit, Codes.codeFlagFalse);

	private final Object lock = new Object();

	/**
	 * When frozen, every element counts as accessible. Otherwise the probe widget is sent to the
	 * element, and a non-null result afterwards marks it as accessible. The result is cleared first so
	 * a previous answer cannot leak through.
	 */
	private boolean isAccessible(Element element) {
		if (frozen)
			return true;
		probeGate.result = null;
		element.handle(probeGate);
		return (probeGate.result != null);
	}

	/**
	 * Removes invalidated cursors by moving the last cursor into the freed slot, so cursor order
	 * is not kept. For example, with three cursors [a(-1), b, c], c moves to slot 0 and the count
	 * drops to 2.
	 */
	private void compactCursors() {
		for (int i = 0; i < cursorCount; i++) {
			if (cursors[i].index == -1) {
				cursorCount--;
				cursors[i] = cursors[cursorCount];
				cursors[cursorCount] = null;
				// The moved cursor is checked in this slot next.
				i--;
			}
		}
	}

	/**
	 * Flag bits are 0x01 left, 0x02 right, 0x04 up, 0x08 down and 0x10 further. Without further,
	 * it scans every accessible element in the band, keeps those lying wholly on each requested
	 * side of the current element, and picks the smallest distanceToRect. With further plus up or
	 * down, it steps through the list away from the current index and takes the first accessible
	 * element. A hit becomes the selection and its index is returned; otherwise -1 is returned and
	 * the selection is unchanged.
	 */
	public final int findFlagged(byte flags, int minY, int maxY) {
		if (currentIndex == -1)
			return -1;
		int result = -1;
		boolean left = ((flags & 0x01) > 0);
		boolean right = ((flags & 0x02) > 0);
		boolean up = ((flags & 0x04) > 0);
		boolean down = ((flags & 0x08) > 0);
		boolean further = ((flags & 0x10) > 0);
		if (!further) {
			Element current = clips[currentIndex];
			int minX = current.x;
			int maxX = current.getRight();
			int lastY = current.y;
			int lastMaxY = current.getBottom();
			// Starting bound for the search. Only an element with a smaller distance can be
			// chosen, and ties keep the lower index because the comparison is strict.
			int minDistance = 1000000;
			for (int index = 0; index < size; index++) {
				Element element = clips[index];
				if (!isAccessible(element))
					continue;
				// The band overlap is inclusive at both ends: an element spanning 10..20 overlaps
				// the band 20..40.
				if (!((element.y <= maxY) && (minY <= element.getBottom())))
					continue;
				if (left) {
					// Left requires the candidate's right edge to be at or before the current
					// element's x. With current x = 100, a candidate whose right edge is 100 is
					// kept and one at 101 is skipped.
					if (minX < element.getRight())
						continue;
				}
				if (right) {
					if (element.x < maxX)
						continue;
				}
				if (up) {
					if (lastY < element.getBottom())
						continue;
				}
				if (down) {
					if (element.y < lastMaxY)
						continue;
				}
				int distance = element.distanceToRect(minX, lastY, maxX, lastMaxY);
				if (distance < minDistance) {
					minDistance = distance;
					result = index;
				}
			}
		} else if (up) {
			for (int index = currentIndex - 1; index >= 0; index--) {
				Element element = clips[index];
				// Stops instead of skipping, so no element before the first one lying wholly above
				// minY is examined. The walk relies on list order following vertical order.
				if (element.getBottom() < minY)
					break;
				if (!isAccessible(element))
					continue;
				result = index;
				break;
			}
		} else if (down) {
			for (int index = currentIndex + 1; index < size; index++) {
				Element element = clips[index];
				if (element.y > maxY)
					break;
				if (!isAccessible(element))
					continue;
				result = index;
				break;
			}
		}
		if (result != -1)
			currentIndex = result;
		return result;
	}

	/**
	 * Works like the non-further case of findNearRect's neighbour method, but measures against the
	 * given rectangle and applies no direction filter. It still returns -1 when nothing is
	 * selected.
	 */
	public final int findNearRect(Placement rect, int minY, int maxY) {
		if (currentIndex == -1)
			return -1;
		int minX = rect.left;
		int maxX = (rect.left + rect.width);
		int lastY = rect.top;
		int lastMaxY = (rect.top + rect.height);
		int bestIndex = -1;
		int minDistance = 1000000;
		for (int index = 0; index < size; index++) {
			Element element = clips[index];
			if (!isAccessible(element))
				continue;
			if (!((element.y <= maxY) && (minY <= element.getBottom())))
				continue;
			int distance = element.distanceToRect(minX, lastY, maxX, lastMaxY);
			if (distance < minDistance) {
				minDistance = distance;
				bestIndex = index;
			}
		}
		if (bestIndex != -1)
			currentIndex = bestIndex;
		return bestIndex;
	}

	/**
	 * From here on isAccessible returns true for all elements, so a non-empty list selects index
	 * 0.
	 */
	public final void freeze() {
		frozen = true;
		selectFirst();
	}

	/**
	 * Existing elements are not trimmed; the limit takes effect on the next add.
	 */
	public final void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * If the selected element starts after maxY, it searches backwards; if it ends before minY, it
	 * searches forwards. It selects the first accessible element overlapping the band. When the
	 * selection already overlaps the band or no match is found, the selection is left unchanged.
	 */
	public final void seekNearest(int minY, int maxY) {
		if (currentIndex == -1)
			return;
		Element element = clips[currentIndex];
		if (maxY < element.y) {
			for (int i = currentIndex - 1; i >= 0; i--) {
				element = clips[i];
				if (!isAccessible(element))
					continue;
				if (!((element.y <= maxY) && (minY <= element.getBottom())))
					continue;
				currentIndex = i;
				return;
			}
		} else if (element.getBottom() < minY) {
			for (int i = currentIndex + 1; i < size; i++) {
				element = clips[i];
				if (!isAccessible(element))
					continue;
				if (!((element.y <= maxY) && (minY <= element.getBottom())))
					continue;
				currentIndex = i;
				return;
			}
		}
	}

	// Selects the visible element closest to the point (x, y).
	public final void seekNearestRect(int x, int y, int minY, int maxY) {
		if (currentIndex == -1)
			return;
		int minDistance = 1000000;
		for (int index = 0; index < size; index++) {
			Element element = clips[index];
			// Accessibility follows the same clear, send and check pattern as isAccessible, but
			// with forwardGate.
			boolean accessible = frozen;
			if (!frozen) {
				forwardGate.result = null;
				element.handle(forwardGate);
				accessible = (forwardGate.result != null);
			}
			if (!accessible)
				continue;
			if (!((element.y <= maxY) && (minY <= element.getBottom())))
				continue;
			// The gap is zero inside the element's horizontal span. With element.x = 10 and width
			// 20, x = 5 gives 5, x = 35 gives 5, and x = 20 gives 0. The vertical gap works the
			// same way, and the two gaps are added together.
			int distanceX = (x < element.x) ? (element.x - x)
					: (x > (element.x + element.getWidth())) ? (x - (element.x + element
							.getWidth())) : 0;
			int distanceY = (y < element.y) ? (element.y - y)
					: (y > (element.y + element.getHeight())) ? (y - (element.y + element
							.getHeight())) : 0;
			int distance = (distanceX + distanceY);
			if (distance < minDistance) {
				minDistance = distance;
				currentIndex = index;
			}
		}
	}

	/**
	 * Mouse down and mouse up, and clicks that carry a payload, reach the selected element only
	 * when the pointer lies inside it. Any other widget is delivered unconditionally. With no
	 * selection, nothing is delivered.
	 */
	public final void dispatchCurrent(Widget widget) {
		if (currentIndex >= 0) {
			Element element = clips[currentIndex];
			if ((widget.subtype == Codes.codeMouseDown)
					|| (widget.subtype == Codes.codeMouseUp)
					|| ((widget.subtype == Codes.codeMouseClick) && (widget.payload != null))) {
				if (!element.containsPoint(widget.pointerX(),
						widget.pointerY()))
					return;
			}
			element.handle(widget);
		}
	}

	public final void add(Element element) {
		if (element == null)
			throw new NullPointerException();
		synchronized (lock) {
			// Eviction runs before the selection check, so currentIndex = size refers to the slot
			// the new element takes. With capacity 3 and size 3, removeAt(0) leaves size 2 and the
			// new element lands at index 2.
			if ((capacity > 0) && (size >= capacity))
				removeAt(0);
			if ((currentIndex == -1) && (isAccessible(element)))
				currentIndex = size;
			ensureCapacity(size + 1);
			clips[size] = element;
			size++;
		}
		GameMain.relayoutReason = 13;
	}

	/**
	 * An index equal to size appends. The selection and any live cursor at or after index move up
	 * by one. Dead cursors are compacted first so they are not shifted.
	 */
	public final void insertAt(Element element, int index) {
		if (element == null)
			throw new NullPointerException();
		if ((index < 0) || (index > size))
			throw new NoSuchElementException("index=" + index);
		synchronized (lock) {
			if (currentIndex == -1) {
				if (isAccessible(element))
					currentIndex = index;
			} else if (currentIndex >= index)
				currentIndex++;
			ensureCapacity(size + 1);
			System.arraycopy(clips, index, clips, (index + 1), size - index);
			clips[index] = element;
			size++;
			compactCursors();
			for (int i = 0; i < cursorCount; i++) {
				if (cursors[i].index >= index)
					cursors[i].index++;
			}
		}
		GameMain.relayoutReason = 15;
	}

	/**
	 * Same as add, but before evicting, if the first element ends at or before the second's top,
	 * the scroll pane is scrolled by the distance between their tops. With first.y = 0, first
	 * bottom = 30 and second.y = 40, the pane scrolls by 40.
	 */
	public final void addEvicting(Element element, ScrollPane scrollPane) {
		if (element == null)
			throw new NullPointerException();
		synchronized (lock) {
			if ((capacity > 0) && (size >= capacity)) {
				if ((capacity > 1) && (currentIndex != -1) && (scrollPane != null)) {
					Element first = clips[0];
					Element second = clips[1];
					if (first.getBottom() <= second.y)
						scrollPane.scrollBy(second.y - first.y);
				}
				removeAt(0);
			}
			if ((currentIndex == -1) && (isAccessible(element))) {
				currentIndex = size;
			}
			ensureCapacity(size + 1);
			clips[size] = element;
			size++;
		}
		GameMain.relayoutReason = 14;
	}

	/**
	 * Clears the selection, then takes the lowest accessible index. The selection stays -1 when
	 * none is accessible.
	 */
	public final void selectFirst() {
		currentIndex = -1;
		for (int i = 0; i < size; i++) {
			Element element = clips[i];
			if (isAccessible(element)) {
				currentIndex = i;
				break;
			}
		}
	}

	/**
	 * Grows to exactly the requested length with no headroom, so each append past the current
	 * length reallocates and copies size elements. A request of 0 allocates nothing.
	 */
	public final void ensureCapacity(int capacity) {
		if (capacity < 0)
			throw new IllegalArgumentException();
		if (capacity == 0)
			return;
		synchronized (lock) {
			if (clips == null) {
				clips = new Element[capacity];
			} else if (clips.length < capacity) {
				Element[] newArray = new Element[capacity];
				System.arraycopy(clips, 0, newArray, 0, size);
				clips = newArray;
			}
		}
	}

	/**
	 * Reaches every element, with no accessibility or selection check.
	 */
	public final void dispatchAll(Widget widget) {
		for (int i = 0; i < size; i++)
			clips[i].handle(widget);
	}

	/**
	 * Cursors are untouched and no relayout reason is set. If the selected slot receives an
	 * element that is not accessible, the selection moves to the first accessible element.
	 */
	public final void replaceAt(Element element, int index) {
		if (element == null)
			throw new NullPointerException();
		if ((index < 0) || (index >= size))
			throw new NoSuchElementException("index=" + index);
		synchronized (lock) {
			clips[index] = element;
			if (currentIndex == -1) {
				if (isAccessible(element))
					currentIndex = index;
			} else if ((currentIndex == index) && (!isAccessible(element)))
				selectFirst();
		}
	}

	public final void selectLast() {
		currentIndex = -1;
		for (int i = (size - 1); i >= 0; i--) {
			Element element = clips[i];
			if (isAccessible(element)) {
				currentIndex = i;
				break;
			}
		}
	}

	/**
	 * Trims from the front the elements ending at or before viewStart, and from the back those
	 * starting at or after viewEnd. Everything between is dispatched. With view start 100 and size
	 * 50, an element whose bottom is 100 and one whose y is 150 are both skipped. Without a host,
	 * nothing is delivered.
	 */
	public final void dispatchRange(Widget widget) {
		if (widget.host != null) {
			int viewStart = widget.host.view.getViewStart();
			int viewEnd = (viewStart + widget.host.view.getViewSize());
			int minIndex = 0;
			int maxIndex = (size - 1);
			while (minIndex < size) {
				Element element = clips[minIndex];
				if (element.getBottom() <= viewStart)
					minIndex++;
				else
					break;
			}
			while (maxIndex >= 0) {
				Element element = clips[maxIndex];
				if (element.y >= viewEnd)
					maxIndex--;
				else
					break;
			}
			for (int index = minIndex; index <= maxIndex; index++) {
				Element element = clips[index];
				element.handle(widget);
			}
		}
	}

	public final void removeAt(int index) {
		if ((index < 0) || (index >= size))
			throw new NoSuchElementException("index=" + index);
		synchronized (lock) {
			size--;
			System.arraycopy(clips, (index + 1), clips, index, (size - index));
			// Clears the vacated last slot so the array no longer holds the shifted element.
			clips[size] = null;
			// Removing the selected element reselects the first accessible one; removing an
			// earlier element keeps the same element selected by lowering its index.
			if (currentIndex == index)
				selectFirst();
			else if (index < currentIndex)
				currentIndex--;
			compactCursors();
			for (int i = 0; i < cursorCount; i++) {
				if (cursors[i].index > index)
					cursors[i].index--;
				else if (cursors[i].index == index) {
					ListCursor cursor = cursors[i];
					cursor.index = -1;
				}
			}
		}
		GameMain.relayoutReason = 16;
	}

	public final int getLimit() {
		return capacity;
	}

	/**
	 * Reads the backing array without checking size, so only indices below size() give list
	 * elements.
	 */
	public final Element get(int index) {
		return clips[index];
	}

	/**
	 * Every cursor is invalidated, so its holder sees hasCurrent() return false.
	 */
	public final void clear() {
		synchronized (lock) {
			currentIndex = -1;
			size = 0;
			clips = null;
			for (int i = 0; i < cursorCount; i++) {
				ListCursor cursor = cursors[i];
				cursor.index = -1;
				cursors[i] = null;
			}
			cursorCount = 0;
		}
		GameMain.relayoutReason = 17;
	}

	/**
	 * Returns the live cursor already at this index if there is one; otherwise it creates one. The
	 * ListCursor constructor rejects indices outside 0..size-1 before the cursor array grows. The
	 * array grows by exactly one slot.
	 */
	public final ListCursor cursorAt(int index) {
		synchronized (lock) {
			compactCursors();
			for (int i = 0; i < cursorCount; i++) {
				if (cursors[i].index == index)
					return cursors[i];
			}
			ListCursor cursor = new ListCursor(index, this);
			int capacity = (cursorCount + 1);
			if (capacity < 0)
				throw new IllegalArgumentException();
			if (capacity != 0) {
				synchronized (lock) {
					if (cursors == null) {
						cursors = new ListCursor[capacity];
					} else if (cursors.length < capacity) {
						ListCursor newArray[] = new ListCursor[capacity];
						System.arraycopy(cursors, 0, newArray, 0, cursorCount);
						cursors = newArray;
					}
				}
			}
			cursors[cursorCount] = cursor;
			cursorCount++;
			return cursor;
		}
	}

	public final boolean isEmpty() {
		return (size == 0);
	}

	public final int size() {
		return size;
	}

	public final int getIndex() {
		return currentIndex;
	}

	@Override
	public final String toString() {
		return "CLASS{36}";
	}

}
