package app.main;

import app.data.ClipStack;
import app.data.Dimensions;

public final class ClassRecord {
    public int posX;
    public int posY;
    public boolean visible = false;
    public boolean menuPressed = false;
    public boolean centerPressed = false;
    public boolean tapped = false;
    public byte keyStepX;
    public byte keyStepY;

    public ClipStack renderer;
    public Dimensions pointerDown = null;
    public Dimensions pointerUp = null;
    public Dimensions pointerMove = null;

    /**
     * Assigned before values, so it must stay declared above that array.
     */
    private int capacity = 3;
    /**
     * Sized from capacity while the instance initializes, so it always holds exactly 3 slots;
     * count is tracked separately.
     */
    public final int[] values = new int[this.capacity];
    public int count = 0;

    @Override
    public final String toString() {
        return "CLASS{88}";
    }
}
