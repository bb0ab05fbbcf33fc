/*
 * Holds static int copies of two animator resource ids, set from R when the class is first used.
 */
package common;

import com.dorvinia.backgrounderaser.R;

/**
 * The two watermark animators, which take turns on the badge and its hint.
 */
public abstract class AnimatorIds {
    public static int watermarkPrimary = R.animator.watermark_primary;
    public static int watermarkSecondary = R.animator.watermark_secondary;
}
