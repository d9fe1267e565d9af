/*
 * Holds six GlyphPages and searches them in index order, both for lookups and for insertion,
 * returning the first hit.
 */
package Mine.render;

import android.graphics.Bitmap;

public final class PageSet {
    GlyphPage pages[] = new GlyphPage[6];

    public PageSet() {
        for(int i =0;i < pages.length; ++ i) pages[i] = new GlyphPage();
    }
    
    public final CacheEntry findEntry(Object key) {
    	for(int i = 0; i < pages.length; i ++) {
    		CacheEntry entry = pages[i].find(key);
    		if(entry != null) {
    			// The page index is stored in the entry as its layer, which later selects the
    			// texture.
    			entry.layer = i;
    			return entry;
    		}
    	}
    	
    	return null;
    }
    
    public final CacheEntry addBitmap(String key, int width, int height, Bitmap b) {
    	for(int i = 0; i < pages.length; i ++) {
    		CacheEntry entry = pages[i].addBitmap(key, width, height, b);
    		if(entry != null) {
    			entry.layer = i;
    			return entry;
    		}
    	}
    	
    	return null;
    }
}
