package app.map;

/**
 * Two bytes plus a character, set only by the constructor.
 */
final class Cell
{
    Cell(final byte first, final byte second, final char symbol) {
        this.first = first;
        this.second = second;
        this.symbol = symbol;
    }
    
    public byte first;
    public byte second;
    public char symbol;
}
