package app.map;

import app.graphics.ImageAsset;

/**
 * Pairs an image with an x and y position.
 */
final class Slot
{
    ImageAsset target;
    int x;
    int y;
    
    public Slot(final ImageAsset target, final int x, final int y) {
        this.target = target;
        this.x = x;
        this.y = y;
    }
}
