package Mine.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad whose texture is backed by a bitmap rounded up to a power of two in each dimension, with
 * a canvas for drawing into it.
 */
public final class CanvasTexture extends QuadMesh {
	private int textureId;
	private Bitmap bitmap = null;
	private Canvas canvas = null;
	
	/**
	 * Creates a GL texture and a power-of-two sized bitmap canvas that backs a display element.
	 */
	public CanvasTexture (GL10 gl10, int width, int height) {
		// The last two arguments are the used fraction of the texture; for example, width 300
		// gives a 512 texture, so 300/512 ≈ 0.586.
		super(width, height, (float) width / (float) nextPowerOfTwo(width), (float) height / (float) nextPowerOfTwo(height));
		
		int w = nextPowerOfTwo(width);
		int h = nextPowerOfTwo(height);
		
		// Create and bind a texture.
		int textures[] = new int[1];
		gl10.glGenTextures(1, textures, 0);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// Set up texture parameters.
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, (float) GL10.GL_CLAMP_TO_EDGE);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, (float) GL10.GL_CLAMP_TO_EDGE);

		// Do some last minute setup tasks.
		gl10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		textureId = textures[0];
        // The bitmap uses the rounded size, not the requested one, so the canvas has spare room
        // beyond width and height.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        bitmap.eraseColor(0);
	}

	/**
	 * Calculates the smallest power-of-two that is strictly larger than n (1 when n is not positive).
	 * 
	 * @param n Integer to find power of
	 * @return Power-of-two integer larger than n
	 */
	private static int nextPowerOfTwo(int n) {
		// The result is always strictly greater than n: 300 gives 512, and 256 gives 512, not 256.
		// Zero or a negative n gives 1.
		int value = 1;
		
		while (n > 0) {
			n >>= 1;
			value <<= 1;
		}
		
		return value;
	}
	
	public final Canvas getCanvas() {
		return canvas;
	}
}
