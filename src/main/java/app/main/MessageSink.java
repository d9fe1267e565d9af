package app.main;

import app.data.Widget;

/**
 * Получатель сообщений, который можно привязать к игре
 */
interface MessageSink {
    public void handle(Widget message);

    /**
     * Called once the game is available to bind this sink to it.
     */
    public void onGame(GameMain game);
}
