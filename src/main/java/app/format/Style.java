/*
 * Defines the base of persistable formats, each written as a type byte followed by a body and read
 * back through a table of type codes. readWithType builds the subclass, lets it read its fields
 * and then looks it up in a small move-to-front cache, so equal styles read repeatedly share one
 * instance. The plain Persistable read and write only report an error, so streams must use
 * writeWithType and readWithType as a pair.
 */
package app.format;

import app.data.Persistable;
import app.data.Widget;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.format.FormatProvider;
import app.util.ErrorReporter;

import java.io.IOException;

public abstract class Style implements Persistable {

	/**
	 * Holds the twenty most recently read or matched styles, the newest at index 0.
	 */
	private static final CacheEntry[] cache = new CacheEntry[20];

	public static Style readWithType(ObjectReader dI) throws IOException {
		byte type = dI.readByte();
		Style style;
		// Codes 1 to 6 pick a subclass; 15 and unknown codes return null without reading a body.
		switch(type) {
		case 1: style = new StandardStyle(); break;
		case 2: style = new ScriptLinkFormat(); break;
		case 3: style = new LinkTextFormat(); break;
		case 4: style = new SimpleFormat((byte) 0); break;
		case 5: style = new AlignFormat((byte) 0); break;
		case 6: style = new ColorTextFormat(); break;
		case 15:
			return null;
		default:
			ErrorReporter.reportMessage("ST_Main", "\u041d\u0435\u043e\u043f\u043e\u0437\u043d\u0430\u043d\u043d\u044b\u0439 \u043d\u043e\u043c\u0435\u0440 \u043e\u0448\u0438\u0431\u043a\u0438("+type+")");
			return null;
		}
		style.readFields(dI);
		// Попытка оптимизировать один экземпляр формата на несколько входов
		int hash = style.hashCode();
		int i = 0;
		while(true) {
			// On a miss, every entry shifts one place down, the last is lost, and the new style
			// goes to the front.
			if(i >= cache.length) {
				// Добавление в начало кэша
				for(int j = cache.length-1; j > 0; j--) {
					cache[j] = cache[j-1];
				}

				cache[0] = new CacheEntry(style);
				break;
			}
			CacheEntry entry = cache[i];
			// On a hit, the cached instance replaces the freshly read one and moves to the front;
			// the hash is compared first, so most non-matching entries skip equals.
			if(entry != null && hash==entry.hash &&  style.equals(entry.style)) {
				// Перемещение в начало кэша
				while(i > 0) {
					cache[i] = cache[i-1];
					i--;
				}
				cache[0] = entry;
				style = entry.style;
				break;
			}
			i++;
		}
		return style;
	}

	public abstract SimpleFormat resolve(FormatProvider provider);

	public abstract Style copy();

	public abstract void applyTo(Widget wApply);

	@Override
	public final void write(ObjectWriter dO) {
		ErrorReporter.reportMessage(this, "\u041d\u0435 \u043f\u0435\u0440\u0435\u0433\u0440\u0443\u0436\u0435\u043d\u044b\u0439 \u0432\u044b\u0432\u043e\u0434 \u0441\u0442\u0438\u043b\u044f." + 2);
	}

	@Override
	public final void read(ObjectReader dI) {
		ErrorReporter.reportMessage(this, "\u041d\u0435 \u043f\u0435\u0440\u0435\u0433\u0440\u0443\u0436\u0435\u043d\u044b\u0439 \u0432\u0432\u043e\u0434 \u0441\u0442\u0438\u043b\u044f." + 2);
	}

	public abstract boolean hasLink(boolean includeCurrent);

	public abstract LinkTextFormat findLink(FormatProvider pr);

	public abstract void writeBody(ObjectWriter dO) throws IOException;

	public abstract void readFields(ObjectReader dI) throws IOException;

	public abstract boolean isCurrentLink();

	public final void writeWithType(ObjectWriter dO) throws IOException {
		if(this instanceof StandardStyle) {
			dO.writeByte(1);
		}
		else if(this instanceof ScriptLinkFormat) {
			dO.writeByte(2);
		}
		else if(this instanceof LinkTextFormat) {
			dO.writeByte(3);
		}
		else if(this instanceof SimpleFormat) {
			dO.writeByte(4);
		}
		else if(this instanceof AlignFormat) {
			dO.writeByte(5);
		}
		else if(this instanceof ColorTextFormat) {
			dO.writeByte(6);
		}
		else {
			// Subclasses not listed here write 15 and no body, which readWithType reads back as
			// null.
			dO.writeByte(15);
			return;
		}
		writeBody(dO);
	}
}
