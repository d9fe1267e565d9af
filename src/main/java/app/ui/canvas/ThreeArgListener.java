package app.ui.canvas;

import app.ui.Element;

/**
 * Callback receiving a source, target and context element.
 */
public interface ThreeArgListener {
    void onEvent(Element source, Element target, Element context);
}
