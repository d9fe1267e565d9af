/*
 * Wraps a direct float buffer in native byte order whose contents can be overwritten. setData
 * writes from position 0 and needs the capacity to hold all the data. The default constructor
 * gives zero capacity, so it cannot take any data.
 */
package fx.opengllib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class UpdatableBuffer {

    private FloatBuffer buffer;
    private int count=0;

    public UpdatableBuffer() {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(0);
        byteBuffer.order(ByteOrder.nativeOrder());
        buffer = byteBuffer.asFloatBuffer();
    }


    private UpdatableBuffer(final FloatBuffer buffer,final int count) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(buffer.limit()*4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.buffer = byteBuffer.asFloatBuffer();
        // Copies from the source's position to its limit, advancing both buffers; the new buffer's
        // position is left at the end, not rewound.
        this.buffer.put(buffer);
        this.count=count;
    }

    public final int getCount() {
        return count;
    }

    public final void setData(final float[] data){
        ((Buffer) buffer).position(0);
        buffer.put(data);
    }

    public final void clear(){
        ((Buffer) buffer).clear();
    }

    public final FloatBuffer getBuffer() {
        return buffer;
    }

    public final UpdatableBuffer clone(){
        ((Buffer) this.buffer).position(0);
        return new UpdatableBuffer(this.buffer, this.count);
    }

}
