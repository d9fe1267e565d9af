/*
 * A mutable three-component float vector that can be scaled in place to unit length.
 */
package app.map;

final class Vec3 {
    public Vec3(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public final void normalize() {
        // Example: (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0).
        final float length = (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        this.x /= length;
        this.y /= length;
        this.z /= length;
    }
    
    float x;
    float y;
    float z;
}
