package app.format;

import app.data.Persistable;
import values.Value;

/**
 * A theme: the styles and values that standard styles and integer values name by code.
 */
public interface FormatProvider extends Persistable {
	Style getStyle(int code);

	Value getValue(int code);

	/**
	 * The colour of the IntValue held under code, else defaultColor.
	 */
	default int getColor(int code, int defaultColor) {
		final Value value = getValue(code);
		// A value of another type under the code, such as a box, also gives defaultColor.
		return value instanceof values.IntValue ? ((values.IntValue) value).value : defaultColor;
	}
}
