/*
 * Wraps one AdView whose life is tied to a container. The constructor sizes the view, makes it the
 * container's only child, shows the container and starts the load. The owner forwards pause,
 * resume and destroy to the AdView, and removeBanner also detaches it and hides the container.
 */
package app.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** One AdMob banner, placed in its container at the top or the bottom. */
public class BannerAd {
    private final ViewGroup container;
    private final AdView adView;

    BannerAd(ViewGroup container, String adUnitId, boolean atTop) {
        this.container = container;
        adView = new AdView(container.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        // Clearing first means a second banner built on the same container replaces the first
        // instead of stacking under it.
        container.removeAllViews();
        // Top or bottom placement relies on FrameLayout gravity, so it takes effect when the
        // container is a FrameLayout.
        container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, atTop ? Gravity.TOP : Gravity.BOTTOM));
        container.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void pause() {
        adView.pause();
    }

    public void resume() {
        adView.resume();
    }

    public void destroy() {
        adView.destroy();
    }

    /** Takes the banner away for good, as when the user has gone premium. */
    public void removeBanner() {
        // The view is destroyed before it is removed, so the detached view no longer holds its ad.
        adView.destroy();
        container.removeView(adView);
        container.setVisibility(View.GONE);
    }
}
