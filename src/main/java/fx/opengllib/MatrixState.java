package fx.opengllib;

import javax.microedition.khronos.opengles.GL10;

public final class MatrixState {

    /**
     * Both are 4x4 matrices stored as 16 floats.
     */
    public float[] modelView=new float[16];
    public float[] projection=new float[16];

    /**
     * gl must be a MatrixGL, or the cast throws ClassCastException.
     */
    private static void loadMatrix(final GL10 gl,final int mode,final float[] matrix){
        MatrixGL glt = (MatrixGL)gl;
        glt.glMatrixMode(mode);
        glt.copyMatrix(matrix);
    }

    public final void applyModelView(final GL10 gl){
        loadMatrix(gl, GL10.GL_MODELVIEW, modelView);
    }

    public final void applyProjection(final GL10 gl){
        loadMatrix(gl, GL10.GL_PROJECTION, projection);
    }
}
