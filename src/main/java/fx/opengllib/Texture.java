package fx.opengllib;

/**
 * The image a mesh is drawn with; it has no properties yet.
 */
public final class Texture {
}
