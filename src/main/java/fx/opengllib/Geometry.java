package fx.opengllib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The vertices and normals of a mesh, three floats each, kept in direct buffers for GL.
 */
public final class Geometry {

    private FloatBuffer vertices;
    private FloatBuffer normals;

    public final void setVertices(final float[] vertices) {
        this.vertices = fill(this.vertices, vertices);
    }

    public final void setNormals(final float[] normals) {
        this.normals = fill(this.normals, normals);
    }

    /**
     * Null until set.
     */
    final FloatBuffer getVertices() {
        return vertices;
    }

    final FloatBuffer getNormals() {
        return normals;
    }

    /**
     * Reuses the buffer while the length stays the same, as it does when an animation sets new
     * arrays every frame; the result is rewound for GL.
     */
    private static FloatBuffer fill(FloatBuffer buffer, final float[] data) {
        if (buffer == null || buffer.capacity() != data.length) {
            // Four bytes per float, so three vertices (9 floats) take 36 bytes. Direct memory in
            // native order is what GL can read.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length*4);
            byteBuffer.order(ByteOrder.nativeOrder());
            buffer = byteBuffer.asFloatBuffer();
        }
        ((Buffer) buffer).position(0);
        // Capacity equals data.length, so put fills the buffer exactly and the limit stays at the
        // array length, which the draw call uses to count vertices.
        buffer.put(data);
        ((Buffer) buffer).position(0);
        return buffer;
    }
}
