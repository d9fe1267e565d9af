package app.data;

import app.graphics.ImageAsset;

/**
 * NamedValue — ImageAsset that keeps the string it was created from.
 */
public final class NamedValue extends ImageAsset
{
    private final String value;

    /**
     * The same string goes to ImageAsset and is also kept here for getValue.
     */
    public NamedValue(String value)
    {
        super(value);
        this.value = value;
    }

    public final String getValue()
    {
        return value;
    }
}
