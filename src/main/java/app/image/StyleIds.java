package app.image;

import com.dorvinia.backgrounderaser.R;

/**
 * Static, reassignable fields, just like the other ID holders.
 */
public abstract class StyleIds {

    public static int colorLowerA = 2131886377, exitDialogTheme = 2131886399;

    // Screens: home, eraser, feather (descriptive names, valued from R)
    public static int dialogAnimation = R.style.dialogAnimation;
}
