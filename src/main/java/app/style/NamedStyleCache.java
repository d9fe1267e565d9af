package app.style;

import app.data.Persistable;
import app.data.Widget;

import app.cache.ObjectCache;

import messages.Codes;

/**
 * Keeps payloads in a named ObjectCache keyed by the decoded subtype.
 */
public final class NamedStyleCache extends StyleHandler
{
	private ObjectCache cache = new ObjectCache("UTMEM2");
	public NamedStyleCache(final int handlerId)
	{
		super(handlerId);
	}
	@Override
	public final void handle(Widget widget)
	{
		final String key = Codes.decode(widget.subtype);
		final Persistable stored = this.cache.getObject(key);
		// The stored value is read before the new payload is written, so result holds the previous
		// entry, not the incoming one.
		if (stored != null) {widget.result = stored;}
		if (widget.payload != null) {this.cache.putObject(key, (Persistable)widget.payload);}
	}
	@Override
	public final String toString()
	{
		return "CLASS{43}";
	}
}
