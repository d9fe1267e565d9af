/*
 * Records a change of a list cursor's current element from one Element to another, so undo and
 * redo can set either one back as current.
 */
package app.ui.undo;

import app.ui.Element;
import app.ui.canvas.RichTextBox;
import app.queue.ListCursor;

final class GroupAction implements Action {
private final ListCursor target;
private final Element from;
private Element to;
public GroupAction(ListCursor target, Element from, Element to) {
	this.target=target; this.from=from; this.to=to;
	}
public final void undo() {
	// Does nothing when the cursor has no current element.
	if(target.hasCurrent()) target.setCurrent(from);
	}
/**
 * Absorbs a later step on the same cursor only if its new element is an alpha-blended RichTextBox;
 * the merged step redoes to that element but still undoes to the first one.
 */
public final boolean mergeWith(Action action) {
	if(action instanceof GroupAction)
		if( ((GroupAction)action).target == target)
			if( ((GroupAction)action).to instanceof RichTextBox)
				if( ((RichTextBox)((GroupAction)action).to).isAlphaBlended())
					{ to=((GroupAction)action).to; return true; }
	return false;
	}
public final void redo() {
	if(target.hasCurrent()) target.setCurrent(to);
	}
public final String toString() {
	return "RGroup("+from+","+to+")";
	}
}
