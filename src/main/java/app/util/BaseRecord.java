package app.util;

import app.data.Persistable;

/**
 * Base of the persistable records (elements and dimensions).
 */
public abstract class BaseRecord implements Persistable
{
}
