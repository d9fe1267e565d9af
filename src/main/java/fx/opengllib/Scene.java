package fx.opengllib;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the meshes of a model with the GL of the current frame, and posts the host's start and
 * stop tasks when the model starts and stops having something to show.
 */
public final class Scene {

    private final RenderHost host;
    private GL10 gl;
    private boolean showing;

    public Scene(final RenderHost host) {
        this.host = host;
    }

    /**
     * The renderer hands over its GL before each render call.
     */
    final void setGL(final GL10 gl) {
        // render uses this GL, so it must be set before the first render call.
        this.gl = gl;
    }

    /**
     * Sets the viewport and loads the matrices, then advances any animated mesh and draws each mesh
     * as triangles. A null model draws nothing.
     */
    public final void render(final ItemStore model, final int[] viewport, final MatrixState matrices) {
        // A null model and an empty model both count as having nothing to show.
        boolean any = model != null && model.size() > 0;
        // Tasks are posted only when this changes, not every frame. showing starts false, so an
        // empty first frame posts nothing. The start task goes to the UI handler and the stop task
        // to the render handler.
        if (any != showing) {
            showing = any;
            if (any) {
                host.getUiHandler().post(host.getStartTask());
            } else {
                host.getRenderHandler().post(host.getStopTask());
            }
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // viewport holds x, y, width and height, in that order.
        gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadMatrixf(matrices.projection, 0);
        // Modelview is selected last, so it stays the current mode after this frame.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadMatrixf(matrices.modelView, 0);
        // Checking any here keeps a null model from being read.
        for (int i = 0; any && i < model.size(); i++) {
            Mesh mesh = model.get(i);
            // The animation updates before its geometry is read, so this frame draws the new
            // arrays.
            if (mesh instanceof MorphAnimator) {
                ((MorphAnimator) mesh).update();
            }
            if (mesh.getGeometry() != null && mesh.getGeometry().getVertices() != null) {
                draw(mesh.getGeometry());
            }
        }
    }

    private void draw(final Geometry geometry) {
        FloatBuffer vertices = geometry.getVertices();
        FloatBuffer normals = geometry.getNormals();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        if (normals != null) {
            gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
            gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
        }
        // Three floats per vertex, so 18 floats give 6 vertices, which is two triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertices.limit() / 3);
        // Disabled after every draw, so a later mesh without normals never reads this mesh's
        // normal pointer.
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
