/*
 * Holds a static int copy of one style resource id, set from R when the class loads.
 */
package common;

import com.dorvinia.backgrounderaser.R;

/**
 * Dialog window animation style. Public and non-final, like the other holders.
 */
public abstract class StyleIds {
    public static int dialogAnimation = R.style.dialog_Window_Animations;
}
