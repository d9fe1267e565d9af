/*
 * Lets implementers report whether they are visible and whether they are selected.
 */
package app.ui;

public interface Selectable {
   boolean isVisible();

   boolean isSelected();
}
