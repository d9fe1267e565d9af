/*
 * Packs four floats into a direct buffer in native byte order and rewinds it to position 0, so
 * readers start at the first value.
 */
package fx.opengllib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class BufferUtil {
	public static FloatBuffer createFloatBuffer(final float x,final float y,final float z, final float w) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(x);
		floatBuffer.put(y);
		floatBuffer.put(z);
		floatBuffer.put(w);
		((Buffer) floatBuffer).position(0);
		return floatBuffer;
	}
}
