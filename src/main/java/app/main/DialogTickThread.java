package app.main;

import app.util.ErrorReporter;

/**
 * Второй фоновый поток, который каждые 10 мс вызывает обработку у владельца
 */
final class DialogTickThread implements Runnable {
    private GameMain owner;

    public DialogTickThread(GameMain owner) {
        this.owner = owner;
        new Thread(this).start();
    }

    @Override
    public final void run() {
        // Same loop as the main tick thread, but it flushes the output; a failing tick goes to the
        // owner and the loop continues.
        while (true) {
            try {
                Thread.sleep(10L);
            } catch (Exception ex) {
                ErrorReporter.reportWithMessage(this, ex, "ERR FILE");
            }

            try {
                this.owner.sender.flush();
            } catch (Exception ex) {
                this.owner.onError(ex);
            }
        }
    }
}
