/*
 * Packs text labels and bitmaps into one PAGE_SIZE square ARGB bitmap, filling left to right in
 * rows, and maps each key to its CacheEntry. bindTexture creates the GL texture again whenever
 * Renderer.currentId() changes, and it uploads the whole bitmap again after any add marks the page
 * dirty. markAllUnused clears the used flags and find sets them again, so unusedArea measures what
 * has not been looked up since. clear lets the page be reused from its top-left corner.
 */
package Mine.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import app.graphics.Renderer;

public final class GlyphPage {
	/**
	 * Renderer id the current texture was created under; it starts at 0, so the first bind creates
	 * a texture unless the id is 0.
	 */
	private int boundVersion = 0;
	private boolean dirty = true;
	
	/**
	 * Static and not final; CacheEntry divides by it, so the UV values depend on it.
	 */
	static int PAGE_SIZE = 512;
	private Bitmap bitmap = null;
    private Canvas canvas = null;
    private int textureId;
    /**
     * Top-left corner of the next free slot in the current row.
     */
    private int cursorX = 0;
    private int cursorY = 0;
    /**
     * Height of the tallest entry in the current row; the next row starts below it plus 1px.
     */
    private int rowHeight = 0;
    /**
     * Keys are TextLabel objects from addLabel or strings from addBitmap; putting an existing key
     * again replaces its entry, but the old pixels stay on the page.
     */
    private HashMap entries = new HashMap();
    private static Paint paint = new Paint();
    
    static {
    	paint.setAntiAlias(false);
    }
    
    public GlyphPage() {
		bitmap = Bitmap.createBitmap(PAGE_SIZE, PAGE_SIZE, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public final int bindTexture(GL10 gl10) {
    	// A changed renderer id means the old texture name is no longer usable, so a new one is
    	// generated and the full bitmap is uploaded under it.
    	if(boundVersion != Renderer.currentId()) {
    		boundVersion = Renderer.currentId();
	        
    		int textures[] = new int[1];
    		gl10.glGenTextures(1, textures, 0);
    		gl10.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

    		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, (float) GL10.GL_CLAMP_TO_EDGE);
    		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, (float) GL10.GL_CLAMP_TO_EDGE);

    		gl10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    		dirty = false;
    		textureId = textures[0];
    	}
    	
    	// Set by each successful add; the whole page is uploaded again, not just the new region.
    	if(dirty) {
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    		dirty = false;
    	}
    	
    	return textureId;
    }
    
    public final CacheEntry addLabel(TextLabel label) {
    	int width = label.getWidth();
    	int height = label.getHeight();
    	
    	// Oversized labels are clamped, so a 600px wide label takes a 512px slot and is cropped.
    	if (width > PAGE_SIZE) width = PAGE_SIZE;
    	if (height > PAGE_SIZE) height = PAGE_SIZE;
    	
    	// advance to next bin if this line is saturated.
    	if (width > (PAGE_SIZE - cursorX)) {
    		cursorX = 0;
    		cursorY += rowHeight + 1;
    		rowHeight = 0;
    	}
    	
    	// Abort if we're out of space
    	if (width > (PAGE_SIZE - cursorX) || (height > PAGE_SIZE - cursorY)) return null;
        
    	// Reached only when the entry fits in the current row and in the remaining height.
    	CacheEntry entry = new CacheEntry(cursorX, cursorY, width, height);
    	label.draw(canvas, cursorX, cursorY);
    	entries.put(label, entry);

    	// 1px padding between entries
    	cursorX = cursorX + width + 1;
    	// Keeps the tallest height seen so the next row clears every entry in this row.
    	if(height > rowHeight) rowHeight = height;
    	dirty = true;
    	return entry;
    }
	
    public final CacheEntry find(Object key) {
    	CacheEntry entry = (CacheEntry)entries.get(key);	
		// A lookup marks the entry as used, which keeps its area out of unusedArea until the next
		// markAllUnused.
		if(entry != null) entry.used = true;
		return entry;
    }
	
	/**
	 * Same packing as addLabel, but it draws a bitmap at its own size, so a bitmap larger than
	 * the clamped size is cropped.
	 */
	public final CacheEntry addBitmap(String key, int width, int height, Bitmap b) {
    	if (width > PAGE_SIZE) width = PAGE_SIZE;
    	if (height > PAGE_SIZE) height = PAGE_SIZE;
    	
    	// advance to next bin if this line is saturated.
    	if (width > (PAGE_SIZE - cursorX)) {
    		cursorX = 0;
    		cursorY += rowHeight + 1;
    		rowHeight = 0;
    	}
    	
    	// Abort if we're out of space
    	if (width > (PAGE_SIZE - cursorX) || (height > PAGE_SIZE - cursorY)) return null;
        
    	CacheEntry entry = new CacheEntry(cursorX, cursorY, width, height);
    	// Drawn with the shared static paint, which has anti-aliasing off, at the bitmap's own
    	// size.
    	canvas.drawBitmap(b, cursorX, cursorY, paint);
    	entries.put(key, entry);

    	// 1px padding between entries
    	cursorX = cursorX + width + 1;
    	if(height > rowHeight) rowHeight = height;
    	dirty = true;
    	return entry;
    }

	public final void markAllUnused() {
		// Called at the start of each eviction cycle; later lookups mark entries used again.
		Iterator iter = entries.values().iterator();
		while(iter.hasNext()) {
			CacheEntry ent = (CacheEntry)iter.next();
			ent.used = false;
		}
	}
	
	/**
	 * Sums the area of entries not marked used since the last markAllUnused.
	 */
	public final int unusedArea() {
		int area = 0;
		Collection values = entries.values();
		Iterator iter = values.iterator();
		while(iter.hasNext()) {
			CacheEntry e = (CacheEntry)iter.next();
			// Example: unused entries of 10x20 and 5x5 give 200 + 25 = 225.
			if (!e.used) area += e.width * e.height;
		}
		return area;
	}

	public final void clear() {
		entries.clear();
		// Resetting the cursors lets packing start again at the top-left corner.
		cursorX = cursorY = rowHeight = 0;
		bitmap.eraseColor(0);
	}
	
	public final int count() {
		return entries.size();
	}
}
