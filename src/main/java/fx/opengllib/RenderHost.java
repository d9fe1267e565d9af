/*
 * Gives tasks access to the host's two handlers and its start and stop runnables.
 */
package fx.opengllib;

import android.os.Handler;

public interface RenderHost {
	public Handler getUiHandler();
	public Runnable getStartTask();
	
	public Handler getRenderHandler();
	public Runnable getStopTask();
	
}
