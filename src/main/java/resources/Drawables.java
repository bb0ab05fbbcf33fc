/*
 * Holds static int copies of three drawable ids of the widget, set from R when the class loads.
 */
package resources;

import com.dorvinia.backgrounderaser.R;

/** Drawable ids of the image-text widget. */
public abstract class Drawables {
    /** A shape: the presenter casts it to GradientDrawable and sets stroke, fill and corners. */
    public static int itemBackground = R.drawable.imagetext_item_background;
    public static int defaultChecked = R.drawable.imagetext_default_checked;
    public static int defaultUnchecked = R.drawable.imagetext_default_unchecked;
}
