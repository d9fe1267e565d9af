/*
 * SwitchNode implements this package-level interface, so a SwitchNode can be passed anywhere a
 * messages.Handler2 is expected.
 */
package app.script;

import app.data.Widget;

// ===========================================================================
// Расширяет messages.Handler2, переобъявляя handle(Widget).
// ===========================================================================

public interface Handler2 extends messages.Handler2 {
    @Override
    void handle(Widget in);
}
