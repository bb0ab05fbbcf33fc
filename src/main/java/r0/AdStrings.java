/*
 * Holds a static int copy of the ad-loading string id, set from R when the class loads.
 */
package r0;

import com.dorvinia.backgrounderaser.R;

public abstract class AdStrings {
    public static int adLoading = R.string.ads_loading;
}
