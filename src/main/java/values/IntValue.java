package values;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.format.FormatProvider;

import java.io.IOException;

/**
 * Хранит простое целое число.
 */
public final class IntValue extends Value
{
        /**
         * Тело метода записи. Записывает себя в поток.
         */
        @Override
        public final void writeBody (ObjectWriter stream) throws IOException
        {
                // The body is the number alone, written as one int.
                stream.writeInt(this.value);
        }

        /**
         * Тело метода чтения. Считывает себя из потока.
         */
        @Override
        public final void readFrom (ObjectReader stream) throws IOException
        {
                this.value = stream.readInt();
        }

        /**
         * Получение ширины прямоугольника, ограничивающего значение.
         */
        @Override
        public final int measureWidth (FormatProvider format)
        {
                // Zero size in both directions, whatever the number.
                return 0;
        }

        /**
         * Получение высоты прямоугольника, ограничивающего значение.
         */
        @Override
        public final int measureHeight (FormatProvider format)
        {
                return 0;
        }

	@Override
	public final boolean equals (Object obj)
	{
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final IntValue that = (IntValue)obj;
		return this.value == that.value;
	}

	@Override
	public final int hashCode ()
	{
		// The number itself is the hash.
		return value;
	}

        @Override
        public final String toString()
        {
                return "CLASS{25}";
        }

        /**
         * Целое число.
         */
        public int value;
}
