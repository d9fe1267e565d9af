/*
 * Marks the view's source as "!!Camera" and asks the activity to open the camera.
 */
package app.dialog;

import Mine.Main.MiniBrowserActivity;
import app.ui.canvas.ContentView;

public final class CameraStarter
{
	public CameraStarter(ContentView view)
	{
		view.setSource("!!Camera");
		MiniBrowserActivity.instance.openCamera();
	}


}
