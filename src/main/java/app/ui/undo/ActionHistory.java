package app.ui.undo;

import app.data.Widget;
import app.ui.Element;
import app.ui.canvas.ContentView;
import app.ui.canvas.Document;
import app.main.GameMain;
import messages.Codes;
import app.queue.ListCursor;
import app.view.GameView;

import java.util.Stack;

/**
 * Linear undo history: entries below cursor are applied, entries at or above it can be redone.
 */
public final class ActionHistory {
/**
 * Capacity scales with memory: five entries per mebibyte, so 64 MiB gives 320. If this computes to
 * 0 or less, the first record throws, because it tries to drop an oldest entry from the empty
 * stack.
 */
public static int maxHistory=(int)((GameView.getTotalMemory()*5)/(1024*1024));
private static final int backCode= Codes.encode("BCK");

private static final int saveBackCode= Codes.encode("SRDBKC");
private static final int saveFwdCode= Codes.encode("SRDFWC");

private int cursor=0;//count of applied actions: next undo is cursor-1, next redo is cursor
private final Stack actions=new Stack();//down to top: first,second,..last.
////////////////////////////////////////////////////////
private void record(Action action) {
	synchronized(actions) {
	while(cursor<actions.size()) actions.pop();
	// A merged step is not pushed, so cursor stays unchanged.
	if(!actions.empty()) if(((Action)actions.peek()).mergeWith(action)) return;
	// Dropping the oldest entry shifts all indices down by one, so cursor must drop with it.
	if(actions.size()>=maxHistory) { cursor--; actions.removeElementAt(0); }
	actions.push(action);
	cursor++;
	}//synchronized
	}

////////////////////////////////////////////////////////
public final void undo() {
	synchronized(actions) {
	// With nothing left to undo, a close widget is sent instead.
	if(cursor>0) { cursor--; ((Action)actions.elementAt(cursor)).undo(); }
	else if(cursor==0) Widget.gameHandler.handle(new Widget(Codes.codeThis,  Codes.codeClose, null));
	// Never lets the pending count go below zero.
	if(GameMain.instance.pendingRequests>0) GameMain.instance.pendingRequests--;
	Widget.serverSender.handle(new Widget(backCode, saveBackCode, null));
	}//syns
	// Set outside the lock; 1 marks an undo, 2 a redo.
	GameMain.relayoutReason=1;
	}
////////////////////////////////////////////////////////
public final void recordGroup(ListCursor target,Element from,Element to) {
	record(new GroupAction(target,from,to));
	}
public final void recordContainerForm(ContentView target,Document from, Document to) {
	record(new ContainerFormAction(target,from,to));
	}
////////////////////////////////////////////////////////
public final void redo() {
	synchronized(actions) {
	// Past the top there is nothing to redo, but the count and dispatch below still happen.
	if(cursor<actions.size())
		{ ((Action)actions.elementAt(cursor)).redo(); cursor++; }
	if(GameMain.instance.pendingRequests>0) GameMain.instance.pendingRequests--;
	Widget.serverSender.handle(new Widget(backCode, saveFwdCode, null));
	}//syns
	GameMain.relayoutReason=2;
	}
public final String toString() {return "CLASS{108}"; }
}
