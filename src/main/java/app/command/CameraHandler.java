package app.command;

import app.data.Persistable;
import app.graphics.ImageAsset;

/**
 * Keeps the last camera or gallery picture, scaled, for the resource "!!Camera".
 */
public final class CameraHandler
{
	/**
	 * Volatile so a picture set on one thread is seen by the thread that reads it.
	 */
	private static volatile ImageAsset picture = null;

	public static void setPicture(byte[] jpeg, int width, int height)
	{
		// Each call replaces the previous picture; only the last one is kept.
		picture = ImageAsset.decodeScaled(jpeg, width, height);
	}

	public static Persistable getPicture()
	{
		return picture;
	}
}
