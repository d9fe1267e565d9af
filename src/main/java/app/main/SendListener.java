/*
 * Routes each message to the owner's message handler for sending.
 */
package app.main;

import app.util.ErrorReporter;
import app.data.Widget;
import messages.Handler2;

import java.io.IOException;

final class SendListener implements Handler2 {
    private GameMain owner;

    SendListener(GameMain owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(Widget message) {
        try {
            this.owner.messageHandler.send(message);
        } catch (IOException ex) {
            if (ErrorReporter.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }
}
