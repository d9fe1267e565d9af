/*
 * Undoable step: undo and redo restore its two states, and mergeWith lets it absorb the following
 * step.
 */
package app.ui.undo;

public interface Action {
public void undo();
public boolean mergeWith(Action action);
public void redo();
}
