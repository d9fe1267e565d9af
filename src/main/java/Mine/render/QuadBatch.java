/*
 * Collects 2D textured quads, colored rectangles, triangles and lines into CPU arrays, shifting
 * them by a running offset and clipping quads and rectangles to a rectangle. flush copies the
 * arrays into direct NIO buffers and issues one glDrawElements per run of consecutive commands
 * that share an id. Textured quads carry a non-negative id that a subclass turns into a GL texture
 * through textureFor; -1 marks colored triangles and rectangles, and -2 marks lines. A command
 * merges into the previous run only when the ids match, so alternating textures produce more draw
 * calls.
 */
package Mine.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class QuadBatch {
	/**
	 * Counted in floats, not vertices: 131072 floats hold 65536 two-float vertices, which matches
	 * the 16-bit index range.
	 */
	private int vertexCapacity = 131072;
	/**
	 * 6 * 131072 / 8 = 98304, because each quad uses 8 position floats and 6 indices.
	 */
	private int indexCapacity = 6 * vertexCapacity / 8;
	/**
	 * Upper bound on runs per flush; each change of id between consecutive commands starts a new
	 * run.
	 */
	private int commandCapacity = 4000;
	
	private float[] positions = new float[vertexCapacity];
	/**
	 * Shares the vertexPos index with positions; colored commands skip their slots here, which is
	 * harmless because the texture coordinate array is disabled for them.
	 */
	private float[] texCoords = new float[vertexCapacity];
	/**
	 * Stored as char, an unsigned 16-bit value, to match GL_UNSIGNED_SHORT in flush.
	 */
	private char[] indices = new char[indexCapacity];
	private int commandCount = 0;
	/**
	 * Number of indices in each run, which becomes the count passed to glDrawElements.
	 */
	private int commandSizes[] = new int[commandCapacity];
	private int commandTextures[] = new int[commandCapacity];
	/**
	 * Index of the next vertex; each new primitive's indices are relative to it.
	 */
	private int vertexBase = 0;
	private int vertexCount = 0;
	private int vertexPos = 0;
	private int indexPos = 0;
	private float offsetX = 0, offsetY = 0;
	/**
	 * The defaults span 0 to Float.MAX_VALUE, so nothing at non-negative coordinates is clipped
	 * until setClip is called.
	 */
	private float clipLeft = 0, clipRight = Float.MAX_VALUE, clipTop = 0, clipBottom = Float.MAX_VALUE;
	
	private FloatBuffer positionBuffer = ByteBuffer.allocateDirect(vertexCapacity * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(vertexCapacity * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private CharBuffer indexBuffer = ByteBuffer.allocateDirect(indexCapacity * 2).order(ByteOrder.nativeOrder()).asCharBuffer();
	/**
	 * Holds one int per vertex, indexed by vertexPos / 2; big-endian order makes the bytes read R,
	 * G, B, A.
	 */
	private IntBuffer colorBuffer = ByteBuffer.allocateDirect(vertexCapacity * 4 * 2).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
	
	protected abstract int textureFor(GL10 gl10, int i);
	
	public final void translate(float x, float y) {
		// Offsets accumulate, so nested translate calls add up until resetOffset.
		offsetX += x;
		offsetY += y;
	}

	public final void setClip(float l, float r, float t, float b) {
		// The clip is stored in absolute coordinates, so a later translate does not move it.
		clipLeft = offsetX + l; clipRight = offsetX + r;
		clipTop = offsetY + t; clipBottom = offsetY + b;
	}
	
	protected final void addTexturedQuad(float cornerLeft, float cornerTop, float cornerRight, float cornerBottom,
            float u1, float v1, float u2, float v2, int texture) {
		// The offset is applied first so the corners and the clip are compared in the same
		// absolute space.
		cornerLeft += offsetX; cornerRight += offsetX;
		cornerTop += offsetY; cornerBottom += offsetY;
		
		// Clipping; texture coordinates are cut in proportion.
		if(cornerLeft < clipLeft) {
			// A quad entirely left of the clip is dropped before anything is recorded.
			if(cornerRight < clipLeft) return;			
			// The texture coordinate is moved in proportion; for example, 25% clipped off the left
			// moves u1 by a quarter of the UV span.
			u1 += (u2 - u1) * (clipLeft - cornerLeft) / (cornerRight - cornerLeft);
			cornerLeft = clipLeft;
		}
		
		if(clipRight < cornerRight) {
			if(clipRight < cornerLeft) return;
			// Example: a quad from 0 to 100 with u from 0 to 1 and clipRight 80 gives u2 = 1 - 1 *
			// 20 / 100 = 0.8.
			u2 -= (u2 - u1) * (cornerRight - clipRight) / (cornerRight - cornerLeft);
			cornerRight = clipRight;
		}
		
		if(cornerTop < clipTop) {			
			if(cornerBottom < clipTop) return;
			v1 += (v2 - v1) * (clipTop - cornerTop) / (cornerBottom - cornerTop);			
			cornerTop = clipTop;
		}
		
		if(clipBottom < cornerBottom) {
			if(clipBottom < cornerTop) return;
			v2 -= (v2 - v1) * (cornerBottom - clipBottom) / (cornerBottom - cornerTop);			
			cornerBottom = clipBottom;			
		}
		
		// Extends the previous run when it uses the same texture, so that run's single draw call
		// covers this quad too.
		if(commandCount > 0 && commandTextures[commandCount - 1] == texture) {
			commandSizes[commandCount - 1] += 6;
		} else {
			commandSizes[commandCount] = 6;
			commandTextures[commandCount] = texture;
			commandCount ++;
		}
		
		// Vertices are top-left, top-right, bottom-left and bottom-right; the triangles are
		// (2,1,0) and (2,3,1).
		indices[indexPos ++] = (char) (vertexBase + 2);
		indices[indexPos ++] = (char) (vertexBase + 1);
		indices[indexPos ++] = (char) vertexBase;
		indices[indexPos ++] = (char) (vertexBase + 2);
		indices[indexPos ++] = (char) (vertexBase + 3);
		indices[indexPos ++] = (char) (vertexBase + 1);
		
		vertexCount += 2;
		// Each x and y goes into positions and the matching u and v into texCoords at the same
		// index, two floats per vertex.
		positions[vertexPos] = cornerLeft; texCoords[vertexPos ++] = u1;
		positions[vertexPos] = cornerTop; texCoords[vertexPos ++] = v1;
		positions[vertexPos] = cornerRight; texCoords[vertexPos ++] = u2;
		positions[vertexPos] = cornerTop; texCoords[vertexPos ++] = v1;
		positions[vertexPos] = cornerLeft; texCoords[vertexPos ++] = u1;
		positions[vertexPos] = cornerBottom; texCoords[vertexPos ++] = v2;
		positions[vertexPos] = cornerRight; texCoords[vertexPos ++] = u2;
		positions[vertexPos] = cornerBottom; texCoords[vertexPos ++] = v2;
		vertexBase += 4;		
	}
	
	public final void addTriangle(float x1, float y1, float x2, float y2, float x3, float y3, int argb) {
		x1 += offsetX; x2 += offsetX; x3 += offsetX;
		y1 += offsetY; y2 += offsetY; y3 += offsetY;
		
		// Triangles share id -1 with rectangles, since both are drawn as colored GL_TRIANGLES.
		if(commandCount > 0 && commandTextures[commandCount - 1] == -1) {
			commandSizes[commandCount - 1]+=3;
		} else {
			commandSizes[commandCount] = 3;
			commandTextures[commandCount] = -1;
			commandCount ++;
		}

		indices[indexPos ++] = (char) (vertexBase + 2);
		indices[indexPos ++] = (char) (vertexBase + 1);
		indices[indexPos ++] = (char) (vertexBase);
		
		vertexCount += 1;
		// Moves the RGB bytes up and forces alpha to 255; for example 0x80FF0000 becomes
		// 0xFF0000FF, opaque red, so the input alpha is dropped.
		int color = (argb << 8) | 255;
		// vertexPos / 2 is the index of the first vertex this command adds.
		colorBuffer.position(vertexPos / 2);
		colorBuffer.put(color);
		colorBuffer.put(color);
		colorBuffer.put(color);		
		positions[vertexPos ++] = x1;
		positions[vertexPos ++] = y1;
		positions[vertexPos ++] = x2;
		positions[vertexPos ++] = y2;
		positions[vertexPos ++] = x3;
		positions[vertexPos ++] = y3;

		vertexBase += 3;
	}

	public final void addRect(float cornerLeft, float cornerTop, float cornerRight, float cornerBottom, int argb) {
		cornerLeft += offsetX; cornerRight += offsetX;
		cornerTop += offsetY; cornerBottom += offsetY;

		// Clipping.
		if(cornerLeft < clipLeft) {
			if(cornerRight < clipLeft) return;
			cornerLeft = clipLeft;
		}
		if(clipRight < cornerRight) {
			if(clipRight < cornerLeft) return;
			cornerRight = clipRight;
		}
		if(cornerTop < clipTop) {			
			if(cornerBottom < clipTop) return;
			cornerTop = clipTop;
		}
		if(clipBottom < cornerBottom) {
			if(clipBottom < cornerTop) return;
			cornerBottom = clipBottom;
		}
		if(commandCount > 0 && commandTextures[commandCount - 1] == -1) {
			commandSizes[commandCount - 1] += 6;
		} else {
			commandSizes[commandCount] = 6;
			commandTextures[commandCount] = -1;
			commandCount ++;
		}
		
		indices[indexPos ++] = (char) (vertexBase + 2);
		indices[indexPos ++] = (char) (vertexBase + 1);
		indices[indexPos ++] = (char) (vertexBase);
		indices[indexPos ++] = (char) (vertexBase + 2);
		indices[indexPos ++] = (char) (vertexBase + 3);
		indices[indexPos ++] = (char) (vertexBase + 1);
		
		vertexCount += 2;
		int color = (argb << 8) | 255;
		colorBuffer.position(vertexPos / 2);
		colorBuffer.put(color);
		colorBuffer.put(color);
		colorBuffer.put(color);
		colorBuffer.put(color);
		
		positions[vertexPos ++] = cornerLeft;
		positions[vertexPos ++] = cornerTop;
		positions[vertexPos ++] = cornerRight;
		positions[vertexPos ++] = cornerTop;
		positions[vertexPos ++] = cornerLeft;
		positions[vertexPos ++] = cornerBottom;
		positions[vertexPos ++] = cornerRight;
		positions[vertexPos ++] = cornerBottom;
		vertexBase += 4;		
	}
	
	/**
	 * Adds a line segment, drawn as GL_LINES without clipping.
	 * 
	 * @param startX  Start vertex X
	 * @param startY  Start vertex Y
	 * @param endX    End vertex X
	 * @param endY    End vertex Y
	 * @param argb    Line Color
	 */
	public final void addLine(float startX, float startY, float endX, float endY, int argb) {
		startX += offsetX; endX += offsetX;
		startY += offsetY; endY += offsetY;

		// Lines get their own id, -2, because flush draws them as GL_LINES rather than triangles.
		if(commandCount > 0 && commandTextures[commandCount - 1] == -2) {
			commandSizes[commandCount - 1] += 2;
		} else {
			commandSizes[commandCount] = 2;
			commandTextures[commandCount] = -2;
			commandCount ++;
		}
		
		indices[indexPos ++] = (char) vertexBase;
		indices[indexPos ++] = (char) (vertexBase + 1);
		
		vertexCount += 1;
		int color = (argb << 8) | 255;
		colorBuffer.position(vertexPos / 2);
		colorBuffer.put(color);
		colorBuffer.put(color);		
		positions[vertexPos ++] = startX;
		positions[vertexPos ++] = startY;
		positions[vertexPos ++] = endX;
		positions[vertexPos ++] = endY;
		vertexBase += 2;		
	}
	
	/**
	 * Batch all buffers into the GL subsystem.
	 */
	public final void flush(GL10 gl10) {
		int indexBase = 0;
		
    	positionBuffer.position(0);
    	texCoordBuffer.position(0);
    	indexBuffer.position(0);

    	// Only the filled part of each array is copied into the direct buffers that GL reads.
    	positionBuffer.put(positions, 0, vertexPos);
    	texCoordBuffer.put(texCoords, 0, vertexPos);
    	indexBuffer.put(indices, 0, indexPos);
        
        // Bind the buffers and draw
        gl10.glEnable(GL10.GL_BLEND);
        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        positionBuffer.position(0);
        // Two floats per vertex; every command draws from this one pointer through its own
        // indices.
        gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, positionBuffer);   
        
        for(int i = 0; i < commandCount; i ++) {
        	// Colored commands use the per-vertex color array and turn texturing off.
        	if(commandTextures[i] == -1 || commandTextures[i] == -2) {
        		// Render colored.
            	gl10.glDisable(GL10.GL_TEXTURE_2D);
                gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);                
                colorBuffer.position(0);
                gl10.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);          
        	} else {
        		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                texCoordBuffer.position(0);
                gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        		gl10.glEnable(GL10.GL_TEXTURE_2D);
	            gl10.glActiveTexture(GL10.GL_TEXTURE0);
	            
	            // textureFor turns the stored id into a GL texture name.
	            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureFor(gl10, commandTextures[i]));
        	}
            
            // Runs were appended in order, so the sum of the earlier run sizes is where this run's
            // indices start.
            indexBuffer.position(indexBase);
            // Line commands are drawn as GL_LINES, everything else as triangles.
            if(commandTextures[i] != -2) gl10.glDrawElements(GL10.GL_TRIANGLES, commandSizes[i], GL10.GL_UNSIGNED_SHORT, indexBuffer);
            else gl10.glDrawElements(GL10.GL_LINES, commandSizes[i], GL10.GL_UNSIGNED_SHORT, indexBuffer);
            indexBase += commandSizes[i];
        }
                
        // Disable the client state before leaving
        gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);        
        // Only the geometry counters are reset; the offset and clip stay in force for the next
        // batch.
        vertexBase = vertexCount = vertexPos = indexPos = commandCount = 0;
	}

	public final void resetOffset() {
		// Clears the accumulated offset; the stored clip is unaffected.
		offsetX = offsetY = 0;
	}
}
