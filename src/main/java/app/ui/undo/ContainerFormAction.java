package app.ui.undo;

import app.data.Widget;
import app.ui.canvas.ContentView;
import app.ui.canvas.Document;
import messages.Codes;

/**
 * Swaps the content of one view between two documents, rebuilding it through a reload widget.
 */
final class ContainerFormAction implements Action {
private final ContentView target;
private final Document from;
private Document to;
public ContainerFormAction(ContentView target, Document from, Document to) {
	this.target=target; this.from=from; this.to=to;
	}
public final void undo() {
	target.handle(new Widget(Codes.codeThis,  Codes.codeReload, from));
	}
public final boolean mergeWith(Action action) {
	// Only folds a later step on the same view whose target document is alpha-blended; the merged
	// step then redoes to that document but still undoes to the first one.
	if(action instanceof ContainerFormAction)
		if( ((ContainerFormAction)action).target == target &&
		    ((ContainerFormAction)action).to.isAlphaBlended())
			{ to=((ContainerFormAction)action).to; return true;}
	return false;
	}
public final void redo() {
	target.handle(new Widget(Codes.codeThis,  Codes.codeReload, to));
	}
public final String toString() {
	return "RContainerForm("+from+","+to+")";
	}
}
