package app.image2;

/**
 * References to layouts Id
 */

public abstract class LayoutIds {

    /**
     * This is a plain int layout id. It must match the id packaged with the app's layouts.
     */
    public static int layoutMain = 2131493045;
}
