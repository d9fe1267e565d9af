package values;

import app.format.FormatProvider;

/**
 * Строковое значение с нулевыми размерами.
 */
public final class EmptyValue extends StringValue
{
    private int reserved = 0;

    /**
     * Получение ширины прямоугольника, ограничивающего значение
     */
    @Override
    public final int measureWidth (FormatProvider format)
    {
            // Zero size in both directions, whatever the text or format.
            return 0;
    }

    /**
     * Получение высоты прямоугольника, ограничивающего значение
     */
    @Override
    public final int measureHeight (FormatProvider format)
    {
            return 0;
    }

    @Override
    public final int hashCode ()
    {
            // The +1 keeps this hash apart from a StringValue with the same text; equals already
            // separates them by class.
            return (text == null ? 0 : text.hashCode()) + 1;
    }

    @Override
    public final String toString ()
    {
            return "CLASS{18}";
    }
}
