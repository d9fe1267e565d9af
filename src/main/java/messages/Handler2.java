package messages;

import app.data.Widget;

// Интерфейс обработчика сообщений
public interface Handler2
{
	/**
	 * The parameter name notwithstanding, this receives a message.
	 */
	public void handle (Widget widget);
}
