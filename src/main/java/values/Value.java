/*
 * Base of the persisted values: subclasses supply size, body writing and body reading.
 * writeWithType and readValue put a one-byte type tag before the body so the reader knows which
 * subclass to build. readValue also keeps a static ten-entry cache, most recent first, and returns
 * an earlier equal instance instead of the freshly read one.
 */
package values;

import app.data.Persistable;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.util.ErrorReporter;
import app.format.FormatProvider;

import java.io.IOException;

/**
 * Представляет простейший блок данных. При чтении из потока поддерживается
 * кэш последних прочитанных значений.
 */
public abstract class Value implements Persistable
{
        /**
         * Измерение ширины отрисованного блока
         */
        public abstract int measureWidth (FormatProvider format);

        /**
         * Обращается к кэшу изображений по имени строкового значения.
         */
        public final void preloadImage ()
        {
                // Only string-based values name an image; other values, and a null text, do
                // nothing.
                if (this instanceof StringValue) {
                        final StringValue svalue = (StringValue)this;
                        if (svalue.text != null)
                        {
                    	    Mine.cache.ResourceCache.INSTANCE.getImage(svalue.text);
                        }
                }
        }

        @Override
        public final void write (ObjectWriter stream)
                throws IOException
        {
		writeBody(stream);
        }

        @Override
        public final void read (ObjectReader stream)
                throws IOException
        {
		readFrom(stream);
	}

        /**
         * Измерение высоты отрисованного блока
         */
        public abstract int measureHeight (FormatProvider format);

	/**
	 * Тело метода записи. Записывает себя в поток.
	 */
	public abstract void writeBody (ObjectWriter stream)
		throws IOException;
        
	/**
	 * Тело метода чтения. Считывает себя из потока.
	 */
	public abstract void readFrom (ObjectReader stream)
		throws IOException;

        /**
         * Записывает байт типа и, кроме конечного маркера, тело значения.
         */
        public final void writeWithType (ObjectWriter stream)
        {
            	try
		{
	            	// EmptyValue and RectValue extend StringValue, so they must be tested before
	            	// it or they would get tag 6; any other subclass gets tag 7, the end marker,
	            	// with no body.
	            	if (this instanceof IntegerValue) { stream.writeByte(1); }
			else if (this instanceof IntValue) { stream.writeByte(2); }
			else if (this instanceof PointValue) { stream.writeByte(3); }
                        else if (this instanceof EmptyValue) { stream.writeByte(4); }
			else if (this instanceof RectValue) { stream.writeByte(5); }
			else if (this instanceof StringValue) { stream.writeByte(6); }
			else { stream.writeByte(7); return; }
			writeBody(stream);
		}
		catch (Exception e)
		{
            		// Failures are reported, not thrown, so the caller cannot tell that the stream
            		// may hold a partial value.
            		ErrorReporter.reportWithMessage(this, e, "Ошибка вывода.");
		}
        }

	/**
	 * Читает байт типа и тело значения; равное значение из кэша
	 * возвращается вместо нового.
	 */
	public static Value readValue (ObjectReader stream)
	{
                Value value = null;
		try
		{
			final byte type = stream.readByte();
			switch (type)
			{
				case 1: value = new IntegerValue(); break;
				case 2: value = new IntValue(); break;
				case 3: value = new PointValue(); break;
                        	case 4: value = new EmptyValue(); break;
				case 5: value = new RectValue(); break;
				case 6: value = new StringValue(); break;
				// Tag 7 ends a sequence and returns null without touching the cache, as does an
				// unknown tag after it is reported.
				case 7: return null; // END VALUE
				default:
					ErrorReporter.reportMessage("BA_Main","Неопознанный номер фона("+type+")");
					return null;
			}
			value.readFrom(stream);
            		// The lookup compares the stored hash first and calls equals only when the
            		// hashes match.
            		final int hash = value.hashCode();
    			for (int i=0; i < cache.length; i++)
    			{
    				final CacheEntry entry = cache[i];
    				if (entry == null)
    					continue;
    				if (hash != entry.hash)
    					continue;
    				if (value.equals(entry.value))
    				{
    					// A hit moves its entry to the front by shifting entries 0 to i-1 down
    					// one; a hit at index 3 gives the order hit, 0, 1, 2, 4 and onward.
    					for (int j=i; j>0; j--)
					    cache[j] = cache[j-1];
					cache[0] = entry;
    					return entry.value;
    				}
    			}
    			// A miss shifts every entry down, dropping the last of the ten, and stores the new
    			// value at the front.
    			for (int i=cache.length-1; i>0; i--)
    			    cache[i] = cache[i-1];
    			cache[0] = new CacheEntry(value);
		}
		catch (Exception e)
		{
                	ErrorReporter.reportWithMessage("BA_Main",e,"Ошибка ввода.");
		}
		// On a hit callers get a shared instance, so changing its public fields affects later
		// reads of equal data; after an error the result may be null or only partly read.
		return value;
	}

        /**
         * Кэш последних прочитанных значений.
         */
        private static final CacheEntry[] cache = new CacheEntry[10];
}
