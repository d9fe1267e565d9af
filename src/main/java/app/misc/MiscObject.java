package app.misc;

import app.format.DefaultFormatProvider;
import app.format.FormatProvider;
import app.format.Style;
import app.io.stream.FormatException;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import values.Value;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A theme as it travels (ObjectCodec code 11): styles and values by code. StandardStyle and
 * IntegerValue do not expect null, so a code this theme lacks is taken from the built-in theme.
 */
public class MiscObject implements FormatProvider {

	/**
	 * Created on the first lookup that misses.
	 */
	private static MiscObject builtIn;

	private final Hashtable styles = new Hashtable();
	private final Hashtable values = new Hashtable();

	@Override
	public final Style getStyle(int code) {
		Style style = (Style) styles.get(Integer.valueOf(code));
		// DefaultFormatProvider is the fallback itself; without this test a code it lacks would
		// call itself again without end instead of giving null.
		if (style == null && !(this instanceof DefaultFormatProvider)) {
			style = builtIn().getStyle(code);
		}
		return style;
	}

	@Override
	public final Value getValue(int code) {
		Value value = (Value) values.get(Integer.valueOf(code));
		if (value == null && !(this instanceof DefaultFormatProvider)) {
			value = builtIn().getValue(code);
		}
		return value;
	}

	protected final void putStyle(int code, Style style) {
		styles.put(Integer.valueOf(code), style);
	}

	protected final void putValue(int code, Value value) {
		values.put(Integer.valueOf(code), value);
	}

	private static MiscObject builtIn() {
		if (builtIn == null) {
			builtIn = new DefaultFormatProvider();
		}
		return builtIn;
	}

	/**
	 * Compact count, then (int code, typed style) pairs; the same for the values.
	 */
	@Override
	public void write(ObjectWriter out) throws IOException {
		// Entries follow the Hashtable's enumeration, not code order; read accepts any order.
		out.writeCompactInt(styles.size());
		for (Enumeration e = styles.keys(); e.hasMoreElements();) {
			Integer code = (Integer) e.nextElement();
			out.writeInt(code.intValue());
			((Style) styles.get(code)).writeWithType(out);
		}
		out.writeCompactInt(values.size());
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			Integer code = (Integer) e.nextElement();
			out.writeInt(code.intValue());
			((Value) values.get(code)).writeWithType(out);
		}
	}

	/**
	 * Replaces both tables; an entry that reads as null (an unknown type) is left out.
	 */
	@Override
	public void read(ObjectReader in) throws IOException {
		// Cleared first so nothing from an earlier read or earlier puts survives.
		styles.clear();
		values.clear();
		int count = in.readCompactInt();
		// A negative count can only come from a bad stream, so it stops here instead of skipping
		// the loop.
		if (count < 0) throw new FormatException("style count " + count);
		for (int i = 0; i < count; i++) {
			int code = in.readInt();
			Style style = Style.readWithType(in);
			if (style != null) putStyle(code, style);
		}
		count = in.readCompactInt();
		if (count < 0) throw new FormatException("value count " + count);
		for (int i = 0; i < count; i++) {
			int code = in.readInt();
			Value value = Value.readValue(in);
			if (value != null) putValue(code, value);
		}
	}

	/**
	 * Equal by content, so a built-in theme equals its copy read back from the store.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MiscObject)) return false;
		MiscObject other = (MiscObject) obj;
		// Hashtable equality compares codes and each entry by equals, so the entries' own equals
		// decide.
		return styles.equals(other.styles) && values.equals(other.values);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal tables give equal hashes.
		return styles.hashCode() ^ values.hashCode();
	}
}
