package messages;

import app.io.stream.ByteWriter;
import app.io.stream.CompactDataInput;

/**
 * Абстрактный слот обмена данными с потоками чтения и записи.
 */
public abstract class Slot
{
	/**
	 * Поток чтения.
	 */
	public CompactDataInput reader = null;

	/**
	 * Закрывает соединение слота.
	 */
	public abstract void disconnect ();

	/**
	 * Проверяет, готов ли слот.
	 */
	public abstract boolean isReady ();

	/**
	 * Поток записи.
	 */
	public ByteWriter writer = null;
}
