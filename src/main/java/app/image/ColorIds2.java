package app.image;

import com.dorvinia.backgrounderaser.R;

/**
 * Color resource IDs read through ContextCompat.getColor. createBadgeBitmap uses textPrimary for the
 * badge fill and backgroundLight for its text.
 */
public abstract class ColorIds2 {
    public static int colorA = 2131099676;
    public static int colorB = 2131099679;
    public static int textPrimary = 2131099686;
    public static int colorE = 2131099690;
    public static int premiumDialogFooter = 2131099716;
    public static int colorG = 2131099791;
    public static int colorH = 2131099793;
    public static int backgroundLight = 2131100489;
    public static int colorJ = 2131100490;
    public static int colorK = 2131100491;

    // Descriptive names, valued from R
    public static int navigationBarColor = R.color.navigationBarColor;
    public static int statusBarColor = R.color.statusBarColor;

    // Premium screen (app.billing.PaywallView): descriptive names, valued from R
    public static int primaryText = R.color.premium_primary_text;
    public static int background = R.color.premium_background;
    public static int buttonFill = R.color.premium_button_fill;
    public static int divider = R.color.premium_divider;
}
