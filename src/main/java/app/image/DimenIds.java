package app.image;

/**
 * Dimension resource IDs. createBadgeBitmap scales dimenA (stroke), dimenB (corner radius) and
 * dimenC (icon inset) by aspectRatio.
 */
public abstract class DimenIds {
    // Read by AddBackgroundActivity, valued from R
    public static int watermarkMargin = com.dorvinia.backgrounderaser.R.dimen.watermarkMargin;
    public static int dimenA = 2131165737;
    public static int dimenB = 2131165739;
    public static int dimenC = 2131165740;
    public static int dimenD = 2131166016;
}
