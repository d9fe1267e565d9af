/*
 * Abstract StyleHandler subclass that only forwards its handler id upward.
 */
package Mine.cache;

import app.style.StyleHandler;

public abstract class BaseCache extends StyleHandler {

	public BaseCache(int handlerId) {
		super(handlerId);
	}

}
