/*
 * Holds 4x4 model-view and projection matrices (16 floats each) read back from GL. readMatrix
 * casts gl to MatrixGL, so it needs such a wrapper. It switches the matrix mode and leaves it
 * switched.
 */
package fx.opengllib;

import javax.microedition.khronos.opengles.GL10;

public final class MatrixState {

    public float[] modelView=new float[16];
    public float[] projection=new float[16];

    private static void readMatrix(final GL10 gl,final int mode,final float[] matrix){
        MatrixGL matrixGL = (MatrixGL)gl;
        matrixGL.glMatrixMode(mode);
        matrixGL.copyMatrix(matrix);
    }

    public final void readModelView(final GL10 gl){
        readMatrix(gl, GL10.GL_MODELVIEW, modelView);
    }

    public final void readProjection(final GL10 gl){
        readMatrix(gl, GL10.GL_PROJECTION, projection);
    }
}
