package Mine.render;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

import app.graphics.ImageAsset;
import values.RectValue;
import Mine.cache.ResourceCache;

/**
 * A quad batch whose texture index is a page index in its PageSet.
 */
public final class CachedBatch extends QuadBatch {
	private PageSet cache = new PageSet();

	@Override
	protected final int textureFor(GL10 gl10, int i) {
		return cache.pages[i].bindTexture(gl10);
	}
	
	public final int drawLabel(float x, float y, TextLabel label) {
		// Looked up by the label object itself.
		CacheEntry e = cache.findEntry(label);
		if(e == null) {
			// Store the label on the first page with room for it.
			PageSet set = cache;
			for(int i = 0; i < set.pages.length; i ++) {
				e = set.pages[i].addLabel(label);
				if(e != null) {
					e.layer = i;
					break;
				}
			}
		}
    	int width = 0;
    	
    	if(e != null) { 
    		// The label's marginX is taken off the drawing position; the returned width is the
    		// entry width, and 0 when no page had room.
    		x -= label.marginX;
    	    addTexturedQuad(x, y, x + e.width, y + e.height, e.u1, e.v1, e.u2, e.v2, e.layer);
    	    width = e.width;
    	}
    	
    	return width;
	}

	public final void evict() {
		PageSet set = cache;
		
		// Once page 4 holds entries, recycle pages until page 3 is empty.
		if(set.pages[4].count() > 0) {
			while(set.pages[3].count() > 0) {
				// Find the page with the largest unused area.
				int maxSize = set.pages[0].unusedArea();
				int maxIndex = 0;
				for(int j = 1; j < set.pages.length; j ++) {
					int nextSize = set.pages[j].unusedArea();
					if(nextSize > maxSize) {
						maxSize = nextSize;
						maxIndex = j;
					}
				}
				GlyphPage p = set.pages[maxIndex];
				
				// Shift over all pages so the worst page goes to the end.
				for(int j = maxIndex; j < set.pages.length - 1; j ++)
					set.pages[j] = set.pages[j + 1];
				// Moving pages changes layer indices, so entries found earlier keep stale layers
				// until their next lookup.
				set.pages[set.pages.length - 1] = p; // Hide it at the end.
			
				p.clear();
			}
		}
		
		// Mark every entry unused.
		for(int i = 0; i < set.pages.length; i ++)
			set.pages[i].markAllUnused();
	}
	
	public final void drawImage(float x, float y, ImageAsset image, String url) {
		CacheEntry entry = cache.findEntry(url);
		if(entry == null) {
			Bitmap bitmap = image.getBitmap();
			
			if(bitmap != null)
				entry = cache.addBitmap(url, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		}
		
		if(entry != null)
    	    addTexturedQuad(x, y, x + entry.width, y + entry.height, entry.u1, entry.v1, entry.u2, entry.v2, entry.layer);
	}

	public final void drawNinePatch(RectValue border, int width, int height) {
		CacheEntry entry = cache.findEntry(border.text);
		if(entry == null) {
			ImageAsset image = ResourceCache.INSTANCE.getImage(border.text);
			if(image == null) return;
			Bitmap bitmap = image.getBitmap();
			if(bitmap == null) return;
			entry = cache.addBitmap(border.text, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		}
		
		if(entry == null) return;
		int marginLeft = border.marginLeft;
		int marginRight = border.marginRight;
		int marginTop = border.marginTop;
		int marginBottom = border.marginBottom;
		int nativeWidth = entry.width;
		int nativeHeight = entry.height;
		
		// Converts native pixels into atlas texture units for this entry.
		float xScale = (entry.u2 - entry.u1) / (float) nativeWidth;
		float yScale = (entry.v2 - entry.v1) / (float) nativeHeight;
		
		// Clamp each dimension to at least the sum of its margins
		if(width < marginLeft + marginRight) width = marginLeft + marginRight;
		if(height < marginTop + marginBottom) height = marginTop + marginBottom;
		
		// Calculate number of pieces
		int middleXCount = nativeWidth - marginLeft - marginRight;
		int actualWidth = width - marginLeft - marginRight;
		// Ceiling division plus the two corners; for example, a middle of 10 and a target of 25
		// gives 3 + 2 = 5 columns.
		int columnCount = ((actualWidth + middleXCount - 1) / middleXCount) + 2;
		int lastColumn = columnCount - 1;
		int penultColumn = columnCount - 2;
		
		int middleYCount = nativeHeight - marginTop - marginBottom;
		int actualHeight = height - marginTop - marginBottom;
		int rowCount = ((actualHeight + middleYCount - 1) / middleYCount) + 2;
		int lastRow = rowCount - 1;
		int penultRow = rowCount - 2;
		
		// All our destination dimension arrays
		int columnPos[] = new int[columnCount];
		int columnWidths[] = new int[columnCount];
		int columnUPos[] = new int[columnCount];
		int rowPos[] = new int[rowCount];
		int rowHeights[] = new int[rowCount];
		int rowVPos[] = new int[rowCount];
		
		// Initialize transverse axis
		// First column and last column are corners
		columnPos[0] = 0; columnWidths[0] = marginLeft; columnUPos[0] = 0;
		for(int i = 1; i < lastColumn; i ++) {
			columnPos[i] = columnPos[i - 1] + columnWidths[i - 1];
			columnWidths[i] = middleXCount;
			columnUPos[i] = marginLeft;
		}
		columnPos[lastColumn] = width - marginRight; columnWidths[lastColumn] = marginRight; columnUPos[lastColumn] = nativeWidth - marginRight;
		
		// Shorten the penultimate piece by its overlap with the last one.
		if(columnPos[penultColumn] + columnWidths[penultColumn] > columnPos[lastColumn])
			columnWidths[penultColumn] -= columnPos[penultColumn] + columnWidths[penultColumn] - columnPos[lastColumn];

		// Initialize the vertical axis
		// Rows and columns are populated in the same way.
		rowPos[0] = 0; rowHeights[0] = marginTop; rowVPos[0] = 0;
		for(int i = 1; i < lastRow; i ++) {
			rowPos[i] = rowPos[i - 1] + rowHeights[i - 1];
			rowHeights[i] = middleYCount;
			rowVPos[i] = marginTop;
		}
		rowPos[lastRow] = height - marginBottom; rowHeights[lastRow] = marginBottom; rowVPos[lastRow] = nativeHeight - marginBottom;
		if(rowPos[penultRow] + rowHeights[penultRow] > rowPos[lastRow])
			rowHeights[penultRow] -= rowPos[penultRow] + rowHeights[penultRow] - rowPos[lastRow];
		
		// Render rows and columns from those position only arrays
		for(int r = 0; r < rowCount; r ++) {
			for(int c = 0; c < columnCount; c ++) {
				// Tiles are drawn in row order; each repeats the middle strip of the source image.
				addTexturedQuad(columnPos[c], rowPos[r], columnPos[c] + columnWidths[c], rowPos[r] + rowHeights[r],
						entry.u1 + columnUPos[c] * xScale,
						entry.v1 + rowVPos[r] * yScale,
						entry.u1 + (columnUPos[c] +columnWidths[c]) * xScale,
						entry.v1 + (rowVPos[r] + rowHeights[r]) * yScale, entry.layer);					
			}
		}

	}
}
