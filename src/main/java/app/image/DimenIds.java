package app.image;

/**
 * Dimension resource IDs. createBadgeBitmap scales badgeStrokeWidth, badgeCornerRadius and
 * badgeIconInset by aspectRatio.
 */
public abstract class DimenIds {
    // Read by AddBackgroundActivity, valued from R
    public static int watermarkMargin = com.dorvinia.backgrounderaser.R.dimen.watermarkMargin;
    public static int badgeStrokeWidth = 2131165737;
    public static int badgeCornerRadius = 2131165739;
    public static int badgeIconInset = 2131165740;
    public static int dimenD = 2131166016;
}
