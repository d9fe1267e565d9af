/*
 * Caches payloads by widget subtype. A message with a payload stores it and echoes it back as the
 * result, while one without gets the stored value or null. Each new instance publishes its table
 * as sharedTable.
 */
package app.style;

import app.data.Widget;

import java.util.Hashtable;

public final class CodeStyleCache extends StyleHandler
{
	private final Hashtable table = new Hashtable();
	public static Hashtable sharedTable = null;

	public CodeStyleCache(final int handlerId)
	{
		super(handlerId);
		sharedTable = table;
	}
	@Override
	public final void handle(Widget widget)
	{
		final Integer key = new Integer(widget.subtype);
		if (widget.payload != null) {
			this.table.put(key, widget.payload);
			widget.result = widget.payload;
		} else {widget.result = this.table.get(key);}
	}
}
