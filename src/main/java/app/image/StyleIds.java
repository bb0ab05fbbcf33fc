/*
 * Two public static ints that other code reads and may reassign; dialogAnimation takes its value
 * from R, the other from a literal.
 */
package app.image;

import com.dorvinia.backgrounderaser.R;

/**
 * Static, reassignable fields, just like the other ID holders.
 */
public abstract class StyleIds {

    public static int exitDialogTheme = 2131886399;

    // Descriptive names, valued from R
    public static int dialogAnimation = R.style.dialogAnimation;
}
