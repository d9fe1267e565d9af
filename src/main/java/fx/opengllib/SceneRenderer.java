package fx.opengllib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera of the 3-D view: keeps the viewport and the matrices it sets on the GL, and has the
 * registered activity draw the scene each frame. The GL must come through a MatrixGLWrapper.
 */
public final class SceneRenderer implements GLSurfaceView.Renderer {

    private final Scene scene;

    /**
     * x, y, width, height, as glViewport takes them.
     */
    private final int[] viewport = new int[4];
    private final MatrixState matrices = new MatrixState();

    /**
     * Nothing supplies a model yet, so it stays null and the scene draws nothing.
     */
    private ItemStore model;

    public SceneRenderer(final Scene scene) {
        this.scene = scene;
    }

    public final int[] getViewport() {
        return viewport;
    }

    public final MatrixState getMatrices() {
        return matrices;
    }

    public final ItemStore getModel() {
        return model;
    }

    /**
     * Depth test, and one directional light from the viewer so that normals show.
     */
    @Override
    public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        gl.glClearColor(0, 0, 0, 1);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);
        // A fourth component of 0 makes the light directional, shining from +z, the viewer's side,
        // toward the scene.
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, BufferUtil.createFloatBuffer(0, 0, 1, 0));
    }

    /**
     * Covers the whole surface, with a perspective projection of the same aspect ratio.
     */
    @Override
    public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        viewport[0] = 0;
        viewport[1] = 0;
        viewport[2] = width;
        viewport[3] = height;
        gl.glViewport(0, 0, width, height);
        // Clamped to 1 so a zero height does not divide by zero. 480 by 800 gives a ratio of 0.6,
        // so x runs from -0.6 to 0.6 at the near plane.
        float ratio = (float) width / Math.max(height, 1);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glFrustumf(-ratio, ratio, -1, 1, 1, 100);
        // Must come after the frustum, so the stored copy matches the projection the GL now uses.
        matrices.readProjection(gl);
    }

    /**
     * Places the eye 3 units back from the origin, then draws through Render.logAndDraw.
     */
    @Override
    public final void onDrawFrame(final GL10 gl) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -3);
        // Read after the translate, so the stored model-view includes the eye offset.
        matrices.readModelView(gl);
        // The scene gets this frame's GL before the activity draws through it.
        scene.setGL(gl);
        RenderRegistry.getActivity().logAndDraw();
    }
}
