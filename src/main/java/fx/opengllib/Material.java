package fx.opengllib;

/**
 * How a mesh's surface looks; it has no properties yet.
 */
public final class Material {
}
