/*
 * Holds the view ids inside the native ad layout, one static int per ad part, so binding code can
 * find the media view, headline, body, icon and the rest.
 */
package r0;

import com.dorvinia.backgrounderaser.R;

public abstract class NativeAdViewIds {
    public static int mediaView = R.id.adMedia;
    public static int headline = R.id.adHeadline;
    public static int body = R.id.adBody;
    public static int callToAction = R.id.adCallToAction;
    public static int icon = R.id.adIcon;
    public static int price = R.id.adPrice;
    public static int starRating = R.id.adStarRating;
    public static int store = R.id.adStore;
    public static int advertiser = R.id.adAdvertiser;
}
