/*
 * Records one rectangle packed into a GlyphPage: its pixel size, its UV corners divided by
 * PAGE_SIZE, its page index (layer), and a used flag that eviction reads.
 */
package Mine.render;

public final class CacheEntry {
	public final int width;
	public final int height;
	public final float u1;
	public final float v1;
	public final float u2;
	public final float v2;
	public boolean used = true;
	public int layer;
	
	CacheEntry(int ix, int iy, int iw, int ih) {
		this.width = iw;
		this.height = ih;
		u1 = (float) ix / (float) GlyphPage.PAGE_SIZE;
		u2 = (float) (ix + iw) / (float) GlyphPage.PAGE_SIZE;
		v1 = (float) iy / (float) GlyphPage.PAGE_SIZE;
		v2 = (float) (iy + ih) / (float) GlyphPage.PAGE_SIZE;
	}
}
