/*
 * An immutable pair of floats: the fields are public and final, and the getters return the same
 * values.
 */
package app.imagetext.recycler;

/** A width and height: an item's size in px, or the width:height ratio given to the builder. */
public class ItemSize {
    public final float width;
    public final float height;

    public ItemSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
