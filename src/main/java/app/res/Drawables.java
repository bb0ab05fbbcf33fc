/*
 * Keeps the drawable ids in non-final static ints assigned from R at class load.
 */
package app.res;

import com.dorvinia.backgrounderaser.R;

/**
 * Drawable ids of the premium screen, valued from R.
 */
public abstract class Drawables {
    public static int bullet = R.drawable.premium_bullet;
    public static int buttonBackground = R.drawable.premium_button_background;
}
