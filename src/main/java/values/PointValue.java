/*
 * A Value holding an x and y pair that is written and read as two ints, x first, and compared
 * field by field; its measured size is fixed.
 */
package values;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.format.FormatProvider;

import java.io.IOException;

/**
 * Хранит пару целых чисел.
 */
public final class PointValue extends Value
{
        /**
         * Получение ширины прямоугольника, ограничивающего значение.
         */
        @Override
        public final int measureWidth (FormatProvider format)
        {
                // Width and height are always 3, whatever x and y hold or the format passed.
                return 3;
        }

        /**
         * Получение высоты прямоугольника, ограничивающего значение.
         */
        @Override
        public final int measureHeight (FormatProvider format)
        {
                return 3;
        }

	/**
	 * x-координата (может быть отрицательная).
	 */
	public int x;

	/**
	 * y-координата (может быть отрицательная).
	 */
	public int y;

	@Override
	public final void writeBody (ObjectWriter stream)
		throws IOException
	{
		stream.writeInt(x);
		stream.writeInt(y);
	}

	@Override
	public final void readFrom (ObjectReader stream)
		throws IOException
	{
		x = stream.readInt();
		y = stream.readInt();
	}

	@Override
	public final boolean equals (Object obj)
	{
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final PointValue that = (PointValue)obj;
		if (this.x != that.x)
			return false;
		return this.y == that.y;
	}

	@Override
	public final int hashCode ()
	{
		// XOR of the coordinates, for example x=5 and y=3 give 6; every point with x equal to y
		// hashes to 0, so equals still decides.
		return x ^ y;
	}

	@Override
	public final String toString ()
	{
		return "CLASS{22}";
	}
}
