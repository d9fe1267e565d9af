package app.script;

import app.data.Widget;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import widgets.Form;

// ===========================================================================
// Маркер конца цикла: записывает себя в result, и циклы while/repeat
// на этом прерываются.
// ===========================================================================

public final class EndMarker implements Form {
    /**
     * Has no state, so write and read move no bytes; any instance can stand for the marker.
     */
    public EndMarker() {}

    @Override
    public void handle(Widget w) {
        // Loops test result with instanceof, so setting it here ends the nearest enclosing while or
        // repeat after the current body pass.
        w.result = this;
    }

    @Override
    public void write(ObjectWriter o) {}

    @Override
    public void read(ObjectReader in) {}
}
