package app.map;

import app.graphics.ImageAsset;

/**
 * Pairs an image with a fill colour and a border colour.
 */
final class Slot
{
    ImageAsset image;
    int fillColor;
    int borderColor;
    
    public Slot(final ImageAsset image, final int fillColor, final int borderColor) {
        this.image = image;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
    }
}
