package app.assets;

import app.view.GameView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the application's bundled assets by path; a missing asset throws IOException.
 */
public final class AssetLoader
{
	public static InputStream open(String path) throws IOException
	{
		// Only forwards to openStream; both names take the same paths and throw the same
		// IOException.
		return openStream(path);
	}

	public static InputStream openStream(String path) throws IOException
	{
		if (GameView.context == null)
		{
			throw new IOException("no context for asset " + path);
		}
		// Asset paths are relative, so one leading slash is dropped: "/img/a.png" opens
		// "img/a.png".
		return GameView.context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
	}
}
