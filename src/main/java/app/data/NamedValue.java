package app.data;

import app.graphics.ImageAsset;

/**
 * NamedValue — ImageAsset that keeps the asset path it was loaded from.
 */
public final class NamedValue extends ImageAsset
{
    private final String path;

    /**
     * The same path goes to ImageAsset and is also kept here for getPath.
     */
    public NamedValue(String path)
    {
        super(path);
        this.path = path;
    }

    public final String getPath()
    {
        return path;
    }
}
