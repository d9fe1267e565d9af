package messages;

import app.data.Widget;

// Интерфейс обработчика сообщений
public interface Handler2
{
	public void handle (Widget message);
}
