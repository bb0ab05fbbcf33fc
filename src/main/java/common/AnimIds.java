/*
 * Holds the resource ids of the slide and fade view animations as static ints, filled from R when
 * the class loads.
 */
package common;

import com.dorvinia.backgrounderaser.R;

/**
 * View animations of the add-background screen. Public and non-final, like the other holders.
 */
public abstract class AnimIds {
    public static int slideIn = R.anim.slide_in;
    public static int slideOut = R.anim.slide_out;
    public static int fadeIn = R.anim.fade_in;
    public static int fadeOut = R.anim.fade_out;
}
