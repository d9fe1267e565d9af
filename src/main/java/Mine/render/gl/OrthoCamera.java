package Mine.render.gl;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

/**
 * Fixed-function orthographic camera whose bounds match the surface size in pixels, plus an
 * accumulated integer translation.
 */
public final class OrthoCamera {
    /** The translation in the x-axis. */
    private int translateX;

    /** The translation in the y-axis. */
    private int translateY;

    private int left;

    private int bottom;

    private int right;

    private int top;

    public OrthoCamera(GL10 gl, int width, int height) {
        // the view port covers the whole surface
        gl.glViewport(0, 0, width, height);

        // orthographic bounds centred on the origin
        left = -(width / 2);
        // Integer halving: a width of 481 gives left -240 and right 241, so the span still equals
        // the width.
        bottom = -(height / 2);
        right = left + width;
        top = bottom + height;

        applyProjection(gl);
    }

    /**
     * Applies the projection matrix.
     * 
     * @param gl
     *            The GL10 instance.
     */
    private void applyProjection(GL10 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The near and far planes are 4 and 5, matching the eye placed 4 units from the z = 0
        // plane.
        gl.glOrthof(left, right, bottom, top, 4.0F, 5.0F);

        // look from z = -4 towards z = 0 with the up vector along negative Y
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // The eye sits at (right, top) rather than the origin, so the visible area is shifted by
        // that offset.
        GLU.gluLookAt(gl, (right), (top), -4.0f, (right), (top), 0.0f, 0.0f,
                -1.0f, 0.0f);

        // Re-applies the stored translation after the projection is rebuilt.
        gl.glTranslatef(translateX, translateY, 0.0f);
    }

    /**
     * Resets the translation instance variables back to 0.
     * 
     * @param gl
     *            The GL10 instance.
     */
    public final void reset(GL10 gl) {
        translateX = 0;
        translateY = 0;
        applyProjection(gl);
    }

    /**
     * Translates the current projection matrix by Dx, Dy.
     * 
     * @param gl
     *            The GL10 instance.
     * @param Dx
     *            The relative x value to translate the matrix by.
     * @param Dy
     *            The relative y value to translate the matrix by.
     */
    public final void translate(GL10 gl, float Dx, float Dy) {
        // The stored total is truncated to int while GL receives the exact delta, so after a reset
        // fractional movement is lost.
        translateX = (int) (translateX + Dx);
        translateY = (int) (translateY + Dy);
        gl.glTranslatef(Dx, Dy, 0.0f);
    }

}
