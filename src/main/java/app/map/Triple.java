package app.map;

/**
 * A terrain cell: its height, texture id and shade, all starting at zero.
 */
final class Triple {
    byte height;
    byte texture;
    byte shade;

    Triple() {
        this.height = 0;
        this.texture = 0;
        this.shade = 0;
    }
}
