package messages;

import app.data.Message;

// Интерфейс обработчика сообщений
public interface Handler2
{
	/**
	 * The parameter name notwithstanding, this receives a message.
	 */
	public void handle (Message widget);
}
