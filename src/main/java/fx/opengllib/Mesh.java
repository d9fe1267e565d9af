package fx.opengllib;

/**
 * One drawable item of a scene: its geometry, with the material and texture it is drawn with.
 */
public class Mesh {

    /**
     * May be null. Scene skips such a mesh when drawing.
     */
    private final Geometry geometry;

    /**
     * Material and texture carry nothing yet, so only the geometry is kept; it may be null.
     */
    public Mesh(final Geometry geometry, final Material material, final Texture texture) {
        this.geometry = geometry;
    }

    public final Geometry getGeometry() {
        return geometry;
    }
}
