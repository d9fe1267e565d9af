package app.main;

import app.data.ClipStack;
import app.data.Dimensions;

public final class ClassRecord {
    public int posX;
    public int posY;
    public boolean visible = false;
    public boolean selected = false;
    public boolean locked = false;
    public boolean dirty = false;
    public byte kind;
    public byte mode;

    public ClipStack shape;
    public Dimensions linkA = null;
    public Dimensions linkB = null;
    public Dimensions linkC = null;

    /**
     * Assigned before values, so it must stay declared above that array.
     */
    private int maxDepth = 3;
    /**
     * Sized from maxDepth while the instance initializes, so it always holds exactly 3 slots;
     * count is tracked separately.
     */
    public final int[] values = new int[this.maxDepth];
    public int count = 0;

    @Override
    public final String toString() {
        return "CLASS{88}";
    }
}
