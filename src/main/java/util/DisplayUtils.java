package util;

import android.content.Context;

/** dp to px for the image-text widget. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Truncates toward zero: 10dp at density 2.75 gives 27px. */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
