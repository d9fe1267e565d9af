package fx.opengllib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps the GL of the surface in a MatrixGL, so the renderer can read its matrices back.
 */
public final class MatrixGLWrapper implements GLSurfaceView.GLWrapper {

    /**
     * Wrapping needs nothing from the activity.
     */
    public MatrixGLWrapper(final Render render) {
    }

    @Override
    public final GL wrap(final GL gl) {
        // The GL from the surface must implement GL10, or this cast throws. Each call starts a new
        // MatrixGL with identity matrices and empty stacks.
        return new MatrixGL((GL10) gl);
    }
}
