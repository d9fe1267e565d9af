/*
 * Runs an endless loop on its own thread that ticks the owner's sender about every 10 ms, starting
 * as soon as it is constructed.
 */
package app.main;

import app.util.ErrorReporter;

/**
 * Фоновый поток, который каждые 10 мс вызывает обработку у владельца
 */
final class TickThread implements Runnable {
    private GameMain owner;

    public TickThread(GameMain owner) {
        this.owner = owner;
        new Thread(this).start();
    }

    @Override
    public final void run() {
        while (true) {
            try {
                Thread.sleep(10L);
            } catch (Exception ex) {
                // A failed sleep is only reported, so the tick below still runs and the thread
                // never exits.
                ErrorReporter.reportWithMessage(this, ex, "Ошибка. Пометка класса:");
            }

            try {
                this.owner.sender.tick();
            } catch (Exception ex) {
                this.owner.onError(ex);
            }
        }
    }
}
