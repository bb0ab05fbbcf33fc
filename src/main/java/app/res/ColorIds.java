package app.res;

import com.dorvinia.backgrounderaser.R;

/**
 * Colour ids of the premium screen, valued from R.
 */
public abstract class ColorIds {
    public static int accent = R.color.premium_accent;
}
