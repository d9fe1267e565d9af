package app.map;

/**
 * A layer entry's cell position (x, y) plus the entry's index in the layer table, set only by the
 * constructor.
 */
final class Cell
{
    Cell(final byte x, final byte y, final char entryIndex) {
        this.x = x;
        this.y = y;
        this.entryIndex = entryIndex;
    }
    
    public byte x;
    public byte y;
    public char entryIndex;
}
