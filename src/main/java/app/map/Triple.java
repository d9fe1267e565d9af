package app.map;

/**
 * Three bytes, all starting at zero.
 */
final class Triple {
    byte first;
    byte second;
    byte third;

    Triple() {
        this.first = 0;
        this.second = 0;
        this.third = 0;
    }
}
