package app.ui.canvas;

import app.ui.Element;

/**
 * Callback receiving the start, middle and end parts of a three-part layout.
 */
public interface ThreeArgListener {
    void onEvent(Element start, Element middle, Element end);
}
