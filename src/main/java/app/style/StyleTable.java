/*
 * Keeps numbered styles as FormatProviders in memory and mirrors them in an ObjectCache named
 * Style, under keys of the form s plus the id. The constructor loads the stored entries and makes
 * sure id 0 exists, falling back to a DefaultFormatProvider. handle dispatches on the widget
 * subtype to add, get, test, find the id of, remove or list styles, or to replace the default
 * style. Each add, remove or default replacement marks a relayout and requests a restart.
 */
package app.style;

import app.data.value.BooleanValue;
import app.data.value.IntValue;
import app.data.ItemList;
import app.data.Persistable;
import app.data.value.StringValue;
import app.data.Widget;
import app.format.DefaultFormatProvider;
import app.format.FormatProvider;
import app.main.GameMain;
import app.cache.ObjectCache;

import messages.Codes;

import java.util.Enumeration;
import java.util.Hashtable;

public final class StyleTable extends StyleHandler
{
	private final static int valueToken  = Codes.encode("value");
	private final static int addToken    = Codes.encode("add");
	private final static int getToken    = Codes.encode("get");
	private final static int getIdToken  = Codes.encode("getId");
	private final static int removeToken = Codes.encode("remove");
	private final static int idToken     = Codes.encode("id");
	private final static int ifToken     = Codes.encode("if");
	/**
	 * Maps Integer ids to FormatProviders; the entry under defaultKey, id 0, is the default style.
	 */
	private final Hashtable styles;
	private Integer defaultKey;
	private final ObjectCache styleStore;

	public StyleTable(final int handlerId)
	{
		super(handlerId);
		this.styles = new Hashtable();
		this.defaultKey = new Integer(0);
		this.styleStore = new ObjectCache("Style");
		// stored keys are a one-character prefix followed by the style id
		final String[] storedKeys = this.styleStore.getKeys();
		for (int i = 0; i < storedKeys.length; ++i)
		{
			try{
				// Example: the stored key "s12" loads as id 12. A key whose tail is not a number
				// is skipped after its stack trace is printed.
				final int styleID = Integer.parseInt(storedKeys[i].substring(1));
				final FormatProvider fp = (FormatProvider)this.styleStore.getObject(storedKeys[i]);
				if (fp != null) {this.styles.put(new Integer(styleID), fp);}
			} catch (final Exception e) {e.printStackTrace();}
		}
		// This runs after loading, so a stored style 0 takes precedence over the built-in default.
		if (!this.styles.containsKey(this.defaultKey)) {this.styles.put(this.defaultKey, new DefaultFormatProvider());}
	}
	/**
	 * Any change to the table sets a relayout reason and requests a restart.
	 */
	private static void notifyStyleChanged()
	{
		GameMain.relayoutReason = 21;
		GameMain.requestRestart();
	}
	public final FormatProvider getDefaultStyle()
	{
		return (FormatProvider)this.styles.get(this.defaultKey);
	}
	public final FormatProvider getStyle(final int key)
	{
		final FormatProvider fp = (FormatProvider)this.styles.get(new Integer(key));
		// Unknown ids fall back to style 0, so callers get the default rather than null as long as
		// style 0 exists.
		return fp == null ? (FormatProvider)this.styles.get(new Integer(0)) : fp;
	}
	@Override
	public final void handle(Widget widget)
	{
		if (widget.subtype == addToken)
		{
			// The payload must be a two-item list of id and style; anything else is ignored and no
			// result is set.
			if (widget.payload instanceof ItemList && ((ItemList)widget.payload).count() == 2)
			{
				final Persistable key = ((ItemList)widget.payload).getItem(0);
				final Persistable value = ((ItemList)widget.payload).getItem(1);
				int id;
				try
				{
					// Ids come as an IntValue or a numeric StringValue; any other key, or text
					// that does not parse, ends the call quietly.
					if (key instanceof IntValue) {id = ((IntValue)key).value;}
					else if (key instanceof StringValue) {id = Integer.parseInt(((StringValue)key).getValue());}
					else {return;}
				} catch (final Exception e) {return;}
				// A value that is not a FormatProvider is dropped, so nothing is stored and no
				// restart is requested.
				if (value instanceof FormatProvider)
				{
					final FormatProvider fp = (FormatProvider)value;
					this.styles.put(new Integer(id), fp);
					// The store key uses the same s prefix that the constructor strips.
					this.styleStore.putObject("s" + id, fp);
					StyleTable.notifyStyleChanged();
				}
			}
		} else if (widget.subtype == getToken)
		{
			int id;
			try
			{
				if (widget.payload instanceof IntValue) {id = ((IntValue)widget.payload).value;}
				else if (widget.payload instanceof StringValue) {id = Integer.parseInt(((StringValue)widget.payload).getValue());}
				else {return;}
			} catch (final Exception e) {return;}
			// An unknown id gives a null result here, unlike getStyle, which falls back to style 0.
			widget.result = this.styles.get(new Integer(id));
		}else if (widget.subtype == ifToken)
		{
			int id;
			try
			{
				if (widget.payload instanceof IntValue) {id = ((IntValue)widget.payload).value;}
				else if (widget.payload instanceof StringValue) {id = Integer.parseInt(((StringValue)widget.payload).getValue());}
				else {return;}
			} catch (final Exception e) {return;}
			// Reports, as a BooleanValue, whether the id has a style; the id is parsed the same
			// way as for get.
			widget.result = new BooleanValue(this.styles.get(new Integer(id)) != null);
		} else if (widget.subtype == getIdToken)
		{
			if (widget.payload instanceof FormatProvider)
			{
				final FormatProvider fp = (FormatProvider)widget.payload;
				final Enumeration e = this.styles.keys();
				// A linear search by equals. The first matching id in enumeration order wins, and
				// no match gives a null result.
				Integer key;
				do
				{
					if (!e.hasMoreElements()) {widget.result = null; return;}
					key = (Integer)e.nextElement();
				} while (!this.styles.get(key).equals(fp));
				widget.result = new IntValue(key.intValue());
			}
		} else if (widget.subtype == removeToken)
		{
			int id;
			try
			{
				if (widget.payload instanceof IntValue) {id = ((IntValue)widget.payload).value;}
				else if (widget.payload instanceof StringValue) {id = Integer.parseInt(((StringValue)widget.payload).getValue());}
				else {return;}
			} catch (final Exception e) {return;}
			// The stored copy goes too (a stored null, which the constructor skips). Removing id 0
			// also makes getDefaultStyle return null.
			this.styles.remove(new Integer(id));
			this.styleStore.putObject("s" + id, null);
			StyleTable.notifyStyleChanged();
		} else if (widget.subtype == idToken)
		{
			// Hashtable enumeration is unsorted, so the ids come back in no fixed order.
			final Enumeration e = this.styles.keys();
			final ItemList idList = new ItemList();
			while (e.hasMoreElements())
			{
				final Integer key = (Integer)e.nextElement();
				idList.addInt(key.intValue());
			}
			widget.result = idList;
		} else if (widget.subtype == valueToken)
		{
			if (widget.payload instanceof FormatProvider)
			{
				// Replaces the default style both in memory and in the store, under the key s0.
				this.styles.put(this.defaultKey, (FormatProvider)widget.payload);
				this.styleStore.putObject("s" + defaultKey, (FormatProvider)widget.payload);
				StyleTable.notifyStyleChanged();
			}
			// The result is the default style after any replacement, so a call without a style
			// payload simply reads it.
			widget.result = this.styles.get(this.defaultKey);
		}
	}
	public final int getDefaultKey()
	{
		return this.defaultKey.intValue();
	}
}
