/*
 * Holds a static int copy of the native ad layout id, set from R when the class loads.
 */
package r0;

import com.dorvinia.backgrounderaser.R;

public abstract class NativeAdLayout {
    public static int nativeAdView = R.layout.ads_native_ad;
}
