/*
 * An immutable named pose of a mesh, holding flat xyz vertex and normal arrays. Instances can only
 * be built inside this class, and clone copies both arrays, so the copy shares no data with the
 * original.
 */
package fx.opengllib;

public final class Keyframe {

    private String name;
    private float vertices[];
    private float normals[];

    private Keyframe(final String name, final float[] vertices) {
        this.name = name;
        this.vertices = vertices;
    }

    private Keyframe(final String name, final float[] vertices, final float[] normals) {
        this(name, vertices);
        this.normals = normals;
    }

    public final String getName() {
        return name;
    }

    public final float[] getVertices() {
        return vertices;
    }
    
    public final float[] getNormals() {
        return normals;
    }
    
    public final Object clone(){
        return new Keyframe(name, this.vertices.clone(), this.normals.clone());
    }

}
