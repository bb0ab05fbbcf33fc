/*
 * Builds a multi-line report of the device's Build properties, each line a localized label looked
 * up through StringIds followed by the matching Build value, and converts density-independent
 * pixels to pixels using the display density. Both methods are static and keep no state, reading
 * everything from the passed Context and the Build fields.
 */
package app.image2;

import android.content.Context;
import android.os.Build;

public abstract class DeviceInfo {

    public static String getDeviceInfo(Context context) {
        // Lines are joined with "\n" and there is no trailing newline. Labels are appended as they
        // are, so any separator between a label and its value must come from the string resource,
        // except on the SDK and release lines, where a space is added.
        StringBuilder deviceReport = new StringBuilder()
                .append(context.getResources().getString(StringIds.brandLabel))
                .append(Build.BRAND)
                .append("\n")
                .append(context.getResources().getString(StringIds.deviceLabel))
                .append(Build.DEVICE)
                .append("\n")
                .append(context.getResources().getString(StringIds.displayLabel))
                .append(Build.DISPLAY)
                .append("\n")
                .append(context.getResources().getString(StringIds.hardwareLabel))
                .append(Build.HARDWARE)
                .append("\n")
                .append(context.getResources().getString(StringIds.hostLabel))
                .append(Build.HOST)
                .append("\n")
                .append(context.getResources().getString(StringIds.idLabel))
                .append(Build.ID)
                .append("\n")
                .append(context.getResources().getString(StringIds.manufacturerLabel))
                .append(Build.MANUFACTURER)
                .append("\n")
                .append(context.getResources().getString(StringIds.modelLabel))
                .append(Build.MODEL)
                .append("\n")
                .append(context.getResources().getString(StringIds.productLabel))
                .append(Build.PRODUCT)
                .append("\n")
                .append(context.getResources().getString(StringIds.tagsLabel))
                .append(Build.TAGS)
                .append("\n")
                .append(context.getResources().getString(StringIds.typeLabel))
                .append(Build.TYPE)
                .append("\n")
                .append(context.getResources().getString(StringIds.userLabel))
                .append(Build.USER)
                .append("\n")
                .append(context.getResources().getString(StringIds.cpuAbiLabel))
                .append(Build.CPU_ABI)
                .append("\n")
                .append(context.getResources().getString(StringIds.sdkLabel))
                .append(" ")
                .append(Build.VERSION.SDK)
                .append("\n")
                .append(context.getResources().getString(StringIds.releaseLabel))
                .append(" ")
                .append(Build.VERSION.RELEASE);
        return deviceReport.toString();
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero instead of rounding: with density 2.625, 10 dp gives
        // 26.25, which is returned as 26.
        return (int) (dp * density);
    }
}
