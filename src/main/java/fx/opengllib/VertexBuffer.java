/*
 * Wraps a direct float buffer in native byte order. The default constructor gives zero capacity.
 * clone rewinds the source and copies everything up to its limit into a new direct buffer with the
 * same count.
 */
package fx.opengllib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class VertexBuffer {

    private FloatBuffer buffer;
    private int count=0;

    public VertexBuffer() {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(0);
        byteBuffer.order(ByteOrder.nativeOrder());
        buffer = byteBuffer.asFloatBuffer();
    }


    private VertexBuffer(final FloatBuffer buffer,final int count) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(buffer.limit()*4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.buffer = byteBuffer.asFloatBuffer();
        // This advances the positions of both buffers, so both sit at the end after the copy.
        this.buffer.put(buffer);
        this.count=count;
    }

    public final int getCount() {
        return count;
    }

    public final void clear(){
        ((Buffer) buffer).clear();
    }

    public final FloatBuffer getBuffer() {
        return buffer;
    }

    public final VertexBuffer clone(){
        ((Buffer) this.buffer).position(0);
        return new VertexBuffer(this.buffer, this.count);
    }

}
