/*
 * Holds layout resource ids as public static fields, so callers can refer to layouts by these
 * names. Some values are read from R; others are fixed integer literals.
 */
package app.image;

import com.dorvinia.backgrounderaser.R;

public abstract class LayoutIds {
    // Read by AddBackgroundActivity, valued from R
    public static int addBackgroundLayout = R.layout.activity_add_background;
    public static int errorDialogLayout = R.layout.error_dialog;

    /**
     * Literal ids are not linked to R, so the compiler cannot catch a stale value. Because no
     * field is final, any code can reassign them at run time.
     */
    public static int layoutLowerA = 2131492892;
    public static int layoutLowerB = 2131492896;


    public static int layoutLowerC = 2131492897;

    public static int mainLayout = 2131492898;

    public static int premiumLayout = 2131492899;

    public static int layoutLowerF = 2131492901;

    public static int layoutLowerG = 2131492931;

    public static int exitDialogLayout = 2131492932;

    public static int layoutLowerI = 2131492943;

    public static int layoutLowerJ = 2131492945;

    public static int layoutLowerK = 2131493036;

    // Descriptive names, valued from R
    public static int activity_feather = R.layout.activity_feather;
    public static int dialogLayout = R.layout.dialog_options;
    public static int feedbackDialogLayout = R.layout.dialog_feedback;
}
