/*
 * Marks the view's source as "!!Camera" and asks the activity to pick from the gallery for that
 * view.
 */
package app.dialog.state;

import Mine.Main.MiniBrowserActivity;
import app.ui.canvas.ContentView;

public final class CameraSession
{
	private static CameraSession current = null;
	private app.dialog.CameraStarter capture = null;

	public CameraSession(ContentView view)
	{
		view.setSource("!!Camera");
		MiniBrowserActivity.instance.pickFromGallery(view);
	}

	@Override
	public final String toString()
	{
		return "CLASS{107}";
	}


}
