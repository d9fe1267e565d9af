/*
 * Keeps a Java-side copy of the fixed-function matrix state of a wrapped GL10, one float matrix
 * per matrix mode, each with its own push stack. Each matrix call first applies the same operation
 * to the copy through android.opengl.Matrix, then hands the original arguments to the wrapped GL.
 * The other calls pass straight through. Fixed-point variants are converted from 16.16 before they
 * reach the copy, while GL still gets the original ints. The copies, the stacks, the current mode
 * and two scratch arrays are plain instance state shared by all calls with no locking, so calls on
 * it belong on the thread that owns the GL context.
 */
package fx.opengllib;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL10 that forwards every call to the GL it wraps and keeps its own copy of the modelview,
 * projection and texture matrices, so they can be read back with copyMatrix.
 */
public final class MatrixGL implements GL10 {

    /**
     * Receives every call after the copy has been updated. Its state is what drawing actually
     * uses; the copy is only read back through copyMatrix.
     */
    private final GL10 gl;

    /**
     * Indexed by mode - GL_MODELVIEW: modelview, projection, texture; all start as identity, as in GL.
     */
    private final float[][] matrices = new float[3][16];
    /**
     * One stack per mode, in the same order as matrices. Each entry is a private clone taken at
     * push time, so later edits to the current matrix never reach a saved one.
     */
    private final List<Deque<float[]>> stacks = Arrays.asList(new ArrayDeque<float[]>(),
            new ArrayDeque<float[]>(), new ArrayDeque<float[]>());
    /**
     * Index into matrices and stacks, 0 to 2. It starts at 0 because GL starts in modelview mode.
     */
    private int mode = 0;

    /**
     * Scratch matrix for incoming buffers, converted fixed-point arrays and generated ortho or
     * frustum matrices, reused by every call to avoid allocating. Its contents are only valid
     * until the next matrix call.
     */
    private final float[] operand = new float[16];
    /**
     * A separate result array is needed because multiplyMM leaves its result undefined when it
     * overlaps an input. The current matrix cannot be both the left operand and the output.
     */
    private final float[] product = new float[16];

    public MatrixGL(final GL10 gl) {
        this.gl = gl;
        // New float arrays are all zeros, so each mirror is set to identity here to match GL's
        // initial state. A zero matrix would map every vertex to the origin.
        for (float[] matrix : matrices) {
            Matrix.setIdentityM(matrix, 0);
        }
    }

    /**
     * Copies the current matrix of the current matrix mode into the first 16 floats of matrix.
     */
    public final void copyMatrix(final float[] matrix) {
        // Reads the copy only, with no GL query; matrix needs at least 16 floats or arraycopy
        // throws. The layout is column-major like GL. For example, after glLoadIdentity and
        // glTranslatef(1, 2, 3), elements 12, 13 and 14 are 1, 2 and 3.
        System.arraycopy(matrices[mode], 0, matrix, 0, 16);
    }

    /**
     * GL fixed point is 16.16.
     */
    private static float toFloat(final int fixed) {
        // 65536 gives 1.0f, 32768 gives 0.5f and -98304 gives -1.5f.
        return fixed / 65536f;
    }

    /**
     * Reads 16 floats from the buffer's position without moving it.
     */
    private void readOperand(final FloatBuffer m) {
        for (int i = 0; i < 16; i++) {
            // Absolute get leaves the position where it was, so the same buffer handed on to GL
            // afterwards still starts at the matrix. Fewer than 16 floats from the position throws
            // IndexOutOfBoundsException before the copy or GL is touched.
            operand[i] = m.get(m.position() + i);
        }
    }

    private void readOperand(final IntBuffer m) {
        for (int i = 0; i < 16; i++) {
            // Same rule as the float buffer version, with each int converted from 16.16.
            operand[i] = toFloat(m.get(m.position() + i));
        }
    }

    private void readOperand(final int[] m, final int offset) {
        for (int i = 0; i < 16; i++) {
            // m[offset] through m[offset + 15] must exist. A bad offset throws before any state
            // changes, because the copy into matrices happens only after this loop.
            operand[i] = toFloat(m[offset + i]);
        }
    }

    /**
     * Post-multiplies the current matrix by m, as GL does.
     */
    private void multiply(final float[] m, final int offset) {
        // multiplyMM(result, lhs, rhs) computes lhs times rhs, here current times m. The new
        // matrix therefore applies m to a vertex before the existing transform, which is how
        // glMultMatrix composes.
        Matrix.multiplyMM(product, 0, matrices[mode], 0, m, offset);
        // Copied back instead of swapping references. product is reused scratch, so making it the
        // current matrix would let the next multiply overwrite it mid-calculation.
        System.arraycopy(product, 0, matrices[mode], 0, 16);
    }

    @Override
    public final void glMatrixMode(final int mode) {
        // Unknown modes are an error in GL and leave the mode unchanged.
        if (mode >= GL10.GL_MODELVIEW && mode <= GL10.GL_TEXTURE) {
            // GL_MODELVIEW, GL_PROJECTION and GL_TEXTURE are consecutive constants, so the
            // subtraction gives the index. For example, GL_PROJECTION minus GL_MODELVIEW is 1.
            this.mode = mode - GL10.GL_MODELVIEW;
        }
        // Forwarded even for an unknown mode, so the wrapped GL records its own error for
        // glGetError to report.
        gl.glMatrixMode(mode);
    }

    @Override
    public final void glLoadIdentity() {
        Matrix.setIdentityM(matrices[mode], 0);
        gl.glLoadIdentity();
    }

    @Override
    public final void glLoadMatrixf(final float[] m, final int offset) {
        // The copy is updated before GL is called. An array too short for offset plus 16 throws
        // here, so GL never sees the call and both sides stay in step.
        System.arraycopy(m, offset, matrices[mode], 0, 16);
        gl.glLoadMatrixf(m, offset);
    }

    @Override
    public final void glLoadMatrixf(final FloatBuffer m) {
        readOperand(m);
        // readOperand fills only the scratch array, so its 16 values must be copied out before a
        // later call overwrites them.
        System.arraycopy(operand, 0, matrices[mode], 0, 16);
        gl.glLoadMatrixf(m);
    }

    @Override
    public final void glLoadMatrixx(final int[] m, final int offset) {
        // The copy gets the converted floats, while GL below receives the original 16.16 ints.
        readOperand(m, offset);
        System.arraycopy(operand, 0, matrices[mode], 0, 16);
        gl.glLoadMatrixx(m, offset);
    }

    @Override
    public final void glLoadMatrixx(final IntBuffer m) {
        readOperand(m);
        System.arraycopy(operand, 0, matrices[mode], 0, 16);
        gl.glLoadMatrixx(m);
    }

    @Override
    public final void glMultMatrixf(final float[] m, final int offset) {
        // The caller's array is read directly at offset, so no scratch copy is needed for this
        // variant.
        multiply(m, offset);
        gl.glMultMatrixf(m, offset);
    }

    @Override
    public final void glMultMatrixf(final FloatBuffer m) {
        readOperand(m);
        // operand becomes the right operand of multiply. Since product is separate, the aliasing
        // rule of multiplyMM still holds.
        multiply(operand, 0);
        gl.glMultMatrixf(m);
    }

    @Override
    public final void glMultMatrixx(final int[] m, final int offset) {
        readOperand(m, offset);
        multiply(operand, 0);
        gl.glMultMatrixx(m, offset);
    }

    @Override
    public final void glMultMatrixx(final IntBuffer m) {
        readOperand(m);
        multiply(operand, 0);
        gl.glMultMatrixx(m);
    }

    @Override
    public final void glOrthof(final float left, final float right, final float bottom, final float top,
            final float zNear, final float zFar) {
        // orthoM writes the projection into operand, and multiply post-multiplies it onto the
        // current matrix, because glOrtho multiplies rather than replaces. For example,
        // glOrthof(-1, 1, -1, 1, -1, 1) on identity gives a diagonal of 1, 1, -1, 1, since the z
        // scale is -2/(zFar - zNear).
        Matrix.orthoM(operand, 0, left, right, bottom, top, zNear, zFar);
        multiply(operand, 0);
        gl.glOrthof(left, right, bottom, top, zNear, zFar);
    }

    @Override
    public final void glOrthox(final int left, final int right, final int bottom, final int top,
            final int zNear, final int zFar) {
        // Each of the six bounds is converted separately, so 65536 becomes 1.0 before orthoM sees
        // it.
        Matrix.orthoM(operand, 0, toFloat(left), toFloat(right), toFloat(bottom), toFloat(top),
                toFloat(zNear), toFloat(zFar));
        multiply(operand, 0);
        gl.glOrthox(left, right, bottom, top, zNear, zFar);
    }

    @Override
    public final void glFrustumf(final float left, final float right, final float bottom, final float top,
            final float zNear, final float zFar) {
        // Same pattern as glOrthof. For example, glFrustumf(-1, 1, -1, 1, 1, 10) on identity gives
        // element 0 = 2*1/2 = 1, element 10 = -11/9, element 11 = -1 and element 14 = -20/9.
        Matrix.frustumM(operand, 0, left, right, bottom, top, zNear, zFar);
        multiply(operand, 0);
        gl.glFrustumf(left, right, bottom, top, zNear, zFar);
    }

    @Override
    public final void glFrustumx(final int left, final int right, final int bottom, final int top,
            final int zNear, final int zFar) {
        Matrix.frustumM(operand, 0, toFloat(left), toFloat(right), toFloat(bottom), toFloat(top),
                toFloat(zNear), toFloat(zFar));
        multiply(operand, 0);
        gl.glFrustumx(left, right, bottom, top, zNear, zFar);
    }

    @Override
    public final void glTranslatef(final float x, final float y, final float z) {
        // This translateM overload works in place and post-multiplies, so only the fourth column
        // changes. On identity, glTranslatef(2, 0, 0) sets element 12 to 2.
        Matrix.translateM(matrices[mode], 0, x, y, z);
        gl.glTranslatef(x, y, z);
    }

    @Override
    public final void glTranslatex(final int x, final int y, final int z) {
        Matrix.translateM(matrices[mode], 0, toFloat(x), toFloat(y), toFloat(z));
        gl.glTranslatex(x, y, z);
    }

    @Override
    public final void glRotatef(final float angle, final float x, final float y, final float z) {
        // rotateM works in place and takes degrees like glRotatef, so the angle passes through
        // unchanged.
        Matrix.rotateM(matrices[mode], 0, angle, x, y, z);
        gl.glRotatef(angle, x, y, z);
    }

    @Override
    public final void glRotatex(final int angle, final int x, final int y, final int z) {
        // The angle is fixed point too: 90 degrees arrives as 5898240, which is 90 * 65536.
        Matrix.rotateM(matrices[mode], 0, toFloat(angle), toFloat(x), toFloat(y), toFloat(z));
        gl.glRotatex(angle, x, y, z);
    }

    @Override
    public final void glScalef(final float x, final float y, final float z) {
        // scaleM in place scales the first three columns. On identity, glScalef(2, 3, 4) gives a
        // diagonal of 2, 3, 4, 1.
        Matrix.scaleM(matrices[mode], 0, x, y, z);
        gl.glScalef(x, y, z);
    }

    @Override
    public final void glScalex(final int x, final int y, final int z) {
        Matrix.scaleM(matrices[mode], 0, toFloat(x), toFloat(y), toFloat(z));
        gl.glScalex(x, y, z);
    }

    @Override
    public final void glPushMatrix() {
        // Only the current mode's stack is pushed, as GL does, so a push in projection mode saves
        // nothing for modelview.
        stacks.get(mode).push(matrices[mode].clone());
        gl.glPushMatrix();
    }

    /**
     * Popping an empty stack is an error in GL and leaves the matrix as it is.
     */
    @Override
    public final void glPopMatrix() {
        // The check keeps ArrayDeque.pop from throwing NoSuchElementException on an empty stack.
        // GL is still called below, so it records its own underflow error.
        if (!stacks.get(mode).isEmpty()) {
            // The popped clone is copied into the existing array, so matrices[mode] stays the same
            // object and the clone is dropped.
            System.arraycopy(stacks.get(mode).pop(), 0, matrices[mode], 0, 16);
        }
        gl.glPopMatrix();
    }

    // The rest only forward.

    @Override
    public final void glActiveTexture(final int texture) {
        gl.glActiveTexture(texture);
    }

    @Override
    public final void glAlphaFunc(final int func, final float ref) {
        gl.glAlphaFunc(func, ref);
    }

    @Override
    public final void glAlphaFuncx(final int func, final int ref) {
        gl.glAlphaFuncx(func, ref);
    }

    @Override
    public final void glBindTexture(final int target, final int texture) {
        gl.glBindTexture(target, texture);
    }

    @Override
    public final void glBlendFunc(final int sfactor, final int dfactor) {
        gl.glBlendFunc(sfactor, dfactor);
    }

    @Override
    public final void glClear(final int mask) {
        gl.glClear(mask);
    }

    @Override
    public final void glClearColor(final float red, final float green, final float blue, final float alpha) {
        gl.glClearColor(red, green, blue, alpha);
    }

    @Override
    public final void glClearColorx(final int red, final int green, final int blue, final int alpha) {
        gl.glClearColorx(red, green, blue, alpha);
    }

    @Override
    public final void glClearDepthf(final float depth) {
        gl.glClearDepthf(depth);
    }

    @Override
    public final void glClearDepthx(final int depth) {
        gl.glClearDepthx(depth);
    }

    @Override
    public final void glClearStencil(final int s) {
        gl.glClearStencil(s);
    }

    @Override
    public final void glClientActiveTexture(final int texture) {
        gl.glClientActiveTexture(texture);
    }

    @Override
    public final void glColor4f(final float red, final float green, final float blue, final float alpha) {
        gl.glColor4f(red, green, blue, alpha);
    }

    @Override
    public final void glColor4x(final int red, final int green, final int blue, final int alpha) {
        gl.glColor4x(red, green, blue, alpha);
    }

    @Override
    public final void glColorMask(final boolean red, final boolean green, final boolean blue, final boolean alpha) {
        gl.glColorMask(red, green, blue, alpha);
    }

    @Override
    public final void glColorPointer(final int size, final int type, final int stride, final Buffer pointer) {
        gl.glColorPointer(size, type, stride, pointer);
    }

    @Override
    public final void glCompressedTexImage2D(final int target, final int level, final int internalformat, final int width, final int height, final int border, final int imageSize, final Buffer data) {
        gl.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, data);
    }

    @Override
    public final void glCompressedTexSubImage2D(final int target, final int level, final int xoffset, final int yoffset, final int width, final int height, final int format, final int imageSize, final Buffer data) {
        gl.glCompressedTexSubImage2D(target, level, xoffset, yoffset, width, height, format, imageSize, data);
    }

    @Override
    public final void glCopyTexImage2D(final int target, final int level, final int internalformat, final int x, final int y, final int width, final int height, final int border) {
        gl.glCopyTexImage2D(target, level, internalformat, x, y, width, height, border);
    }

    @Override
    public final void glCopyTexSubImage2D(final int target, final int level, final int xoffset, final int yoffset, final int x, final int y, final int width, final int height) {
        gl.glCopyTexSubImage2D(target, level, xoffset, yoffset, x, y, width, height);
    }

    @Override
    public final void glCullFace(final int mode) {
        // This mode selects faces to cull and never touches the mirrored matrix mode.
        gl.glCullFace(mode);
    }

    @Override
    public final void glDeleteTextures(final int n, final int[] textures, final int offset) {
        gl.glDeleteTextures(n, textures, offset);
    }

    @Override
    public final void glDeleteTextures(final int n, final IntBuffer textures) {
        gl.glDeleteTextures(n, textures);
    }

    @Override
    public final void glDepthFunc(final int func) {
        gl.glDepthFunc(func);
    }

    @Override
    public final void glDepthMask(final boolean flag) {
        gl.glDepthMask(flag);
    }

    @Override
    public final void glDepthRangef(final float zNear, final float zFar) {
        gl.glDepthRangef(zNear, zFar);
    }

    @Override
    public final void glDepthRangex(final int zNear, final int zFar) {
        gl.glDepthRangex(zNear, zFar);
    }

    @Override
    public final void glDisable(final int cap) {
        gl.glDisable(cap);
    }

    @Override
    public final void glDisableClientState(final int array) {
        gl.glDisableClientState(array);
    }

    @Override
    public final void glDrawArrays(final int mode, final int first, final int count) {
        // Here mode is a primitive type for drawing, unrelated to the mode field used to index
        // matrices.
        gl.glDrawArrays(mode, first, count);
    }

    @Override
    public final void glDrawElements(final int mode, final int count, final int type, final Buffer indices) {
        gl.glDrawElements(mode, count, type, indices);
    }

    @Override
    public final void glEnable(final int cap) {
        gl.glEnable(cap);
    }

    @Override
    public final void glEnableClientState(final int array) {
        gl.glEnableClientState(array);
    }

    @Override
    public final void glFinish() {
        gl.glFinish();
    }

    @Override
    public final void glFlush() {
        gl.glFlush();
    }

    @Override
    public final void glFogf(final int pname, final float param) {
        gl.glFogf(pname, param);
    }

    @Override
    public final void glFogfv(final int pname, final float[] params, final int offset) {
        gl.glFogfv(pname, params, offset);
    }

    @Override
    public final void glFogfv(final int pname, final FloatBuffer params) {
        gl.glFogfv(pname, params);
    }

    @Override
    public final void glFogx(final int pname, final int param) {
        gl.glFogx(pname, param);
    }

    @Override
    public final void glFogxv(final int pname, final int[] params, final int offset) {
        gl.glFogxv(pname, params, offset);
    }

    @Override
    public final void glFogxv(final int pname, final IntBuffer params) {
        gl.glFogxv(pname, params);
    }

    @Override
    public final void glFrontFace(final int mode) {
        gl.glFrontFace(mode);
    }

    @Override
    public final void glGenTextures(final int n, final int[] textures, final int offset) {
        gl.glGenTextures(n, textures, offset);
    }

    @Override
    public final void glGenTextures(final int n, final IntBuffer textures) {
        gl.glGenTextures(n, textures);
    }

    @Override
    public final int glGetError() {
        // Returns the wrapped GL's error. That includes errors from matrix calls the copy skipped,
        // such as an unknown mode or a pop on an empty stack.
        return gl.glGetError();
    }

    @Override
    public final void glGetIntegerv(final int pname, final int[] params, final int offset) {
        // Answered only by the wrapped GL. The copy is read back only through copyMatrix.
        gl.glGetIntegerv(pname, params, offset);
    }

    @Override
    public final void glGetIntegerv(final int pname, final IntBuffer params) {
        gl.glGetIntegerv(pname, params);
    }

    @Override
    public final String glGetString(final int name) {
        return gl.glGetString(name);
    }

    @Override
    public final void glHint(final int target, final int mode) {
        gl.glHint(target, mode);
    }

    @Override
    public final void glLightModelf(final int pname, final float param) {
        gl.glLightModelf(pname, param);
    }

    @Override
    public final void glLightModelfv(final int pname, final float[] params, final int offset) {
        gl.glLightModelfv(pname, params, offset);
    }

    @Override
    public final void glLightModelfv(final int pname, final FloatBuffer params) {
        gl.glLightModelfv(pname, params);
    }

    @Override
    public final void glLightModelx(final int pname, final int param) {
        gl.glLightModelx(pname, param);
    }

    @Override
    public final void glLightModelxv(final int pname, final int[] params, final int offset) {
        gl.glLightModelxv(pname, params, offset);
    }

    @Override
    public final void glLightModelxv(final int pname, final IntBuffer params) {
        gl.glLightModelxv(pname, params);
    }

    @Override
    public final void glLightf(final int light, final int pname, final float param) {
        gl.glLightf(light, pname, param);
    }

    @Override
    public final void glLightfv(final int light, final int pname, final float[] params, final int offset) {
        gl.glLightfv(light, pname, params, offset);
    }

    @Override
    public final void glLightfv(final int light, final int pname, final FloatBuffer params) {
        gl.glLightfv(light, pname, params);
    }

    @Override
    public final void glLightx(final int light, final int pname, final int param) {
        gl.glLightx(light, pname, param);
    }

    @Override
    public final void glLightxv(final int light, final int pname, final int[] params, final int offset) {
        gl.glLightxv(light, pname, params, offset);
    }

    @Override
    public final void glLightxv(final int light, final int pname, final IntBuffer params) {
        gl.glLightxv(light, pname, params);
    }

    @Override
    public final void glLineWidth(final float width) {
        gl.glLineWidth(width);
    }

    @Override
    public final void glLineWidthx(final int width) {
        gl.glLineWidthx(width);
    }

    @Override
    public final void glLogicOp(final int opcode) {
        gl.glLogicOp(opcode);
    }

    @Override
    public final void glMaterialf(final int face, final int pname, final float param) {
        gl.glMaterialf(face, pname, param);
    }

    @Override
    public final void glMaterialfv(final int face, final int pname, final float[] params, final int offset) {
        gl.glMaterialfv(face, pname, params, offset);
    }

    @Override
    public final void glMaterialfv(final int face, final int pname, final FloatBuffer params) {
        gl.glMaterialfv(face, pname, params);
    }

    @Override
    public final void glMaterialx(final int face, final int pname, final int param) {
        gl.glMaterialx(face, pname, param);
    }

    @Override
    public final void glMaterialxv(final int face, final int pname, final int[] params, final int offset) {
        gl.glMaterialxv(face, pname, params, offset);
    }

    @Override
    public final void glMaterialxv(final int face, final int pname, final IntBuffer params) {
        gl.glMaterialxv(face, pname, params);
    }

    @Override
    public final void glMultiTexCoord4f(final int target, final float s, final float t, final float r, final float q) {
        gl.glMultiTexCoord4f(target, s, t, r, q);
    }

    @Override
    public final void glMultiTexCoord4x(final int target, final int s, final int t, final int r, final int q) {
        gl.glMultiTexCoord4x(target, s, t, r, q);
    }

    @Override
    public final void glNormal3f(final float nx, final float ny, final float nz) {
        gl.glNormal3f(nx, ny, nz);
    }

    @Override
    public final void glNormal3x(final int nx, final int ny, final int nz) {
        gl.glNormal3x(nx, ny, nz);
    }

    @Override
    public final void glNormalPointer(final int type, final int stride, final Buffer pointer) {
        gl.glNormalPointer(type, stride, pointer);
    }

    @Override
    public final void glPixelStorei(final int pname, final int param) {
        gl.glPixelStorei(pname, param);
    }

    @Override
    public final void glPointSize(final float size) {
        gl.glPointSize(size);
    }

    @Override
    public final void glPointSizex(final int size) {
        gl.glPointSizex(size);
    }

    @Override
    public final void glPolygonOffset(final float factor, final float units) {
        gl.glPolygonOffset(factor, units);
    }

    @Override
    public final void glPolygonOffsetx(final int factor, final int units) {
        gl.glPolygonOffsetx(factor, units);
    }

    @Override
    public final void glReadPixels(final int x, final int y, final int width, final int height, final int format, final int type, final Buffer pixels) {
        gl.glReadPixels(x, y, width, height, format, type, pixels);
    }

    @Override
    public final void glSampleCoverage(final float value, final boolean invert) {
        gl.glSampleCoverage(value, invert);
    }

    @Override
    public final void glSampleCoveragex(final int value, final boolean invert) {
        gl.glSampleCoveragex(value, invert);
    }

    @Override
    public final void glScissor(final int x, final int y, final int width, final int height) {
        gl.glScissor(x, y, width, height);
    }

    @Override
    public final void glShadeModel(final int mode) {
        // Shading mode only; it does not affect which mirrored matrix is current.
        gl.glShadeModel(mode);
    }

    @Override
    public final void glStencilFunc(final int func, final int ref, final int mask) {
        gl.glStencilFunc(func, ref, mask);
    }

    @Override
    public final void glStencilMask(final int mask) {
        gl.glStencilMask(mask);
    }

    @Override
    public final void glStencilOp(final int fail, final int zfail, final int zpass) {
        gl.glStencilOp(fail, zfail, zpass);
    }

    @Override
    public final void glTexCoordPointer(final int size, final int type, final int stride, final Buffer pointer) {
        gl.glTexCoordPointer(size, type, stride, pointer);
    }

    @Override
    public final void glTexEnvf(final int target, final int pname, final float param) {
        gl.glTexEnvf(target, pname, param);
    }

    @Override
    public final void glTexEnvfv(final int target, final int pname, final float[] params, final int offset) {
        gl.glTexEnvfv(target, pname, params, offset);
    }

    @Override
    public final void glTexEnvfv(final int target, final int pname, final FloatBuffer params) {
        gl.glTexEnvfv(target, pname, params);
    }

    @Override
    public final void glTexEnvx(final int target, final int pname, final int param) {
        gl.glTexEnvx(target, pname, param);
    }

    @Override
    public final void glTexEnvxv(final int target, final int pname, final int[] params, final int offset) {
        gl.glTexEnvxv(target, pname, params, offset);
    }

    @Override
    public final void glTexEnvxv(final int target, final int pname, final IntBuffer params) {
        gl.glTexEnvxv(target, pname, params);
    }

    @Override
    public final void glTexImage2D(final int target, final int level, final int internalformat, final int width, final int height, final int border, final int format, final int type, final Buffer pixels) {
        gl.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    @Override
    public final void glTexParameterf(final int target, final int pname, final float param) {
        gl.glTexParameterf(target, pname, param);
    }

    @Override
    public final void glTexParameterx(final int target, final int pname, final int param) {
        gl.glTexParameterx(target, pname, param);
    }

    @Override
    public final void glTexSubImage2D(final int target, final int level, final int xoffset, final int yoffset, final int width, final int height, final int format, final int type, final Buffer pixels) {
        gl.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, pixels);
    }

    @Override
    public final void glVertexPointer(final int size, final int type, final int stride, final Buffer pointer) {
        // The vertex array goes straight to GL. Vertices are transformed there by the wrapped GL's
        // matrices, which this class keeps equal to the copy.
        gl.glVertexPointer(size, type, stride, pointer);
    }

    @Override
    public final void glViewport(final int x, final int y, final int width, final int height) {
        // Not mirrored: copyMatrix returns matrices only, and viewport state lives in the wrapped
        // GL alone.
        gl.glViewport(x, y, width, height);
    }
}
