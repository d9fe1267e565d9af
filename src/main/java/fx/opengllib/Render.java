/*
 * An Activity that shows a Scene through a continuously rendering GLSurfaceView driven by a
 * SceneRenderer. onCreate creates two handlers and registers the activity and renderer with
 * RenderRegistry. It then builds the scene and renderer and installs a MatrixGLWrapper on the
 * view. Through RenderHost it exposes the handlers and its start and stop tasks, and it forwards
 * pause and resume to the view.
 */
package fx.opengllib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class Render extends Activity implements RenderHost {

	private Scene scene;
	private GLSurfaceView glView;
	private SceneRenderer camera;

	private Handler uiHandler;

	@Override
	public final Handler getUiHandler() {
		return uiHandler;
	}

	@Override
	public final Runnable getStartTask() {
		return startTask;
	}

	@Override
	public final Handler getRenderHandler() {
		return renderHandler;
	}

	@Override
	public final Runnable getStopTask() {
		return stopTask;
	}

	private Handler renderHandler;
    
    /**
     * Both tasks are built with this activity when the instance is created, before onCreate runs.
     */
    private Runnable startTask = new StartTask(this);
    
    private Runnable stopTask = new StopTask(this);

    public final void logAndDraw() {
        // Indices 2 and 3 of the viewport array are logged as width and height.
        Log.v("viewport w", "" + camera.getViewport()[2]);
        Log.v("viewport h", "" + camera.getViewport()[3]);
        Log.v("modelview", " " + camera.getMatrices().modelView[0] + " " + camera.getMatrices().modelView[1] + " " + camera.getMatrices().modelView[2]);
        Log.v("projection", " " + camera.getMatrices().projection[0] + " " + camera.getMatrices().projection[1]  + " " + camera.getMatrices().projection[2]);

        // Renders the scene with the renderer's current model, viewport and matrices.
        scene.render(camera.getModel(), camera.getViewport(), camera.getMatrices());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        // Both handlers are created on the thread running onCreate, so both post to that thread's
        // looper.
        this.uiHandler = new Handler();
        this.renderHandler = new Handler();

        RenderRegistry.setActivity(this);

        scene = new Scene(this);

        camera = new SceneRenderer(scene);

        RenderRegistry.setRenderer(camera);

        glView = new GLSurfaceView(this);

        glView.setRenderer(camera);

        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
        glView.setGLWrapper(new MatrixGLWrapper(this));
        setContentView(glView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }
}
