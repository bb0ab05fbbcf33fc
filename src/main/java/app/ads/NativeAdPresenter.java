/*
 * Loads one native ad through an AdLoader as soon as the presenter is built, and shows it in
 * whatever container showInContainer was last given. showInContainer acts on the current state: it
 * inflates a loaded ad at once, shows a grey placeholder while loading, or hides the container
 * after a final failure. When an ad arrives while a placeholder waits, the load callback inflates
 * it into that container. The presenter listens to the attach state of the latest container, and
 * that container leaving its window destroys the ad and clears the weak references to context and
 * container.
 */
package app.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;
import java.util.Objects;

import r0.AdStrings;
import r0.NativeAdLayout;
import r0.NativeAdViewIds;
import app.reporting.ErrorReporter;

public class NativeAdPresenter implements View.OnAttachStateChangeListener {

    /**
     * Stays null when the context was already gone at construction, and loadAd then only reports.
     */
    private AdLoader adLoader;
    /**
     * Holds the latest ad delivered by the load callback; destroy releases it.
     */
    private NativeAd nativeAd = null;
    private final WeakReference<Context> contextRef;
    private final WeakReference<ErrorReporter> listenerRef;
    /**
     * Counts reloads started by the failure listener over the presenter's whole life. It is never
     * reset, so with maxRetries 3 at most three failures in total are retried.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    private NativeAdState state;
    /**
     * Height given to the container when fixedHeight is set, converted by dpToPx; 300 dp at
     * density 2.0 becomes 600 px.
     */
    private final int adHeightDp = 300;
    /**
     * Null until the first showInContainer call, and set to null again by destroy.
     */
    private WeakReference<ViewGroup> containerRef = null;
    /**
     * Written by each showInContainer call and read later by inflateAndShowAd, so an ad that
     * arrives late uses the setting of the latest call.
     */
    boolean fixedHeight = false;



    /**
     * loadAd sets AD_LOADING. showInContainer moves AD_LOADING to AD_WAITING while a placeholder
     * is shown. The load callback sets AD_LOADED, and each failed load sets AD_LOADING_FAILED
     * before any retry sets AD_LOADING again, or AD_WAITING again when a container was waiting.
     */
    public enum NativeAdState {
        AD_INIT, AD_LOADING, AD_WAITING, AD_LOADED, AD_LOADING_FAILED
    }

    /**
     * Builds the loader with a callback for delivered ads and a listener for failures, then starts
     * the first request. Both callbacks share state, nativeAd and retryCount with showInContainer.
     */
    public NativeAdPresenter(Context context, String adUnitId, ErrorReporter listener) {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
        state = NativeAdState.AD_INIT;

        // Without a context no loader is built, so the loadAd call at the end only reports.
        if (contextRef.get() != null) {
            AdLoader.Builder builder = new AdLoader.Builder(contextRef.get(), adUnitId);

            adLoader = builder.forNativeAd(nativeAd -> {
                        // An ad arriving after destroy has no container left to show it.
                        if (contextRef.get() == null) {
                            nativeAd.destroy();
                            return;
                        }
                        // Stored before the state check because inflateAndShowAd reads this field,
                        // not the callback argument.
                        this.nativeAd = nativeAd;
                        if (state == NativeAdState.AD_WAITING) {
                            inflateAndShowAd();
                        }
                        // After either branch the state is AD_LOADED, so a later showInContainer
                        // inflates the stored ad at once.
                        state = NativeAdState.AD_LOADED;
                    }
            ).withAdListener(new AdListener() {
                                 @Override
                                 public void onAdFailedToLoad(LoadAdError loadAdError) {
                                     // The container is hidden on every failure, including ones
                                     // that are retried. A container that was waiting still waits
                                     // through the retry, and inflateAndShowAd shows it again.
                                     boolean waiting = state == NativeAdState.AD_WAITING;
                                     hideContainer();
                                     state = NativeAdState.AD_LOADING_FAILED;
                                     // loadAd sets AD_LOADING, and a waiting container then has
                                     // AD_WAITING restored. With retryCount at 0, 1 and 2 a
                                     // failure reloads; at 3 the state stays AD_LOADING_FAILED.
                                     if (retryCount < maxRetries) {
                                         loadAd();
                                         if (waiting) {
                                             state = NativeAdState.AD_WAITING;
                                         }
                                         retryCount++;
                                     }
                                 }

                                 @Override
                                 public void onAdImpression() {
                                 }

                             }
            ).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        } else {
            if (listenerRef.get() != null) {
                listenerRef.get().report(new Exception("Context is null"),
                        "contextWeakReference.get() is null in NativeAdvancedAd constructor");
            }
        }
        // The request starts here, so an ad can be loaded before any container is given.
        loadAd();
    }

    private int dpToPx(Context context, int dp) {
        // getSystem is static, so the density is the device display density; the context only
        // provides the route to it.
        final float scale = context.getResources().getSystem().getDisplayMetrics().density;
        // The result is truncated toward zero; 300 dp at density 2.75 gives 825 px.
        return (int) (dp * scale);
    }


    /**
     * Does nothing before the first showInContainer call or once the container has been collected.
     */
    private void hideContainer() {
        if (containerRef != null && containerRef.get() != null) {
            containerRef.get().setVisibility(View.GONE);
        }
    }


    private void loadAd() {
        if (adLoader != null) {
            // AD_LOADING is set before the request, so a showInContainer call made meanwhile shows
            // the placeholder.
            state = NativeAdState.AD_LOADING;
            AdRequest request = new AdRequest.Builder().build();
            adLoader.loadAd(request);
        } else {
            if (listenerRef.get() != null) {
                listenerRef.get().report(new Exception("adLoader is null"),
                        "adLoader is null in loadNativeAdvancedAd method");
            }
        }
    }

    /**
     * Runs when the latest container detaches. Afterwards contextRef.get() is null, so a late ad
     * is destroyed in the load callback and inflateAndShowAd only reports.
     */
    private void destroy() {

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }


        if (contextRef != null && contextRef.get() != null) {
            contextRef.clear();
        }

        if (containerRef != null && containerRef.get() != null) {

            containerRef.clear();
            containerRef = null;

        }
    }

    /**
     * Registers each asset view by its id, fills the headline and media, then shows or hides each
     * optional asset. Any exception, such as a missing id or a view of the wrong type, is
     * reported. The view is then left partly filled, and the caller still adds it.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {

        try {
            adView.setMediaView(adView.findViewById(NativeAdViewIds.mediaView));
            adView.setHeadlineView(adView.findViewById(NativeAdViewIds.headline));
            adView.setBodyView(adView.findViewById(NativeAdViewIds.body));
            adView.setCallToActionView(adView.findViewById(NativeAdViewIds.callToAction));
            adView.setIconView(adView.findViewById(NativeAdViewIds.icon));
            adView.setPriceView(adView.findViewById(NativeAdViewIds.price));
            adView.setStarRatingView(adView.findViewById(NativeAdViewIds.starRating));
            adView.setStoreView(adView.findViewById(NativeAdViewIds.store));
            adView.setAdvertiserView(adView.findViewById(NativeAdViewIds.advertiser));

            ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
            Objects.requireNonNull(adView.getMediaView()).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

            if (nativeAd.getBody() == null) {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            // A missing icon uses GONE and frees its space, while the other missing assets use
            // INVISIBLE and keep their layout space.
            if (nativeAd.getIcon() == null) {
                Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
            } else {
                ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) Objects.requireNonNull(adView.getStarRatingView())).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Comes after every asset view is registered and filled, so the ad is bound to the
            // finished view.
            adView.setNativeAd(nativeAd);

            VideoController vc = nativeAd.getMediaContent().getVideoController();

            // Video callbacks are set only when the media content actually holds video.
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception e) {
            if (listenerRef.get() != null) {
                listenerRef.get().report(e,
                        "Exception");
            }

        }
    }


    private void inflateAndShowAd() {
        if (contextRef != null && contextRef.get() != null) {
            LayoutInflater inflater = LayoutInflater.from(contextRef.get());
            // Inflated with no parent, so the view is not attached to anything yet and can be
            // added to the container below.
            NativeAdView adView = (NativeAdView) inflater.inflate(NativeAdLayout.nativeAdView, null);

            populateAdView(nativeAd, adView);

            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // If the container is gone, the view is built and populated but shown nowhere.
            if (containerRef != null && containerRef.get() != null) {
                if (fixedHeight) {
                    containerRef.get().getLayoutParams().height = dpToPx(contextRef.get(), adHeightDp);
                    containerRef.get().requestLayout();
                }
                // Clears the loading placeholder that showInContainer may have added before the ad
                // view goes in.
                containerRef.get().removeAllViews();
                containerRef.get().setVisibility(View.VISIBLE);
                containerRef.get().addView(adView);
            }
        } else {
            if (listenerRef.get() != null) {
                listenerRef.get().report(new Exception("Context is null"),
                        "contextWeakReference.get() is null in showNativeAdvancedAd method");
            }
        }
    }

    /**
     * Can be called again with a new container. The new container takes over the detach listener
     * and becomes the target of any pending inflation.
     */
    public void showInContainer(ViewGroup container, boolean hide, boolean fixedHeight) {

        // Only the latest container's detaching destroys the ad.
        if (containerRef != null && containerRef.get() != null) {
            containerRef.get().removeOnAttachStateChangeListener(this);
        }
        containerRef = new WeakReference<>(container);
        if (containerRef.get() != null) {
            containerRef.get().addOnAttachStateChangeListener(this);
        }
        this.fixedHeight = fixedHeight;

        // With hide set, the container is registered and hidden but the state is left as it is, so
        // a delivered ad is still stored for a later call.
        if (hide) {
            if (containerRef != null && containerRef.get() != null) {
                containerRef.get().setVisibility(View.GONE);
            }
        } else {
            // In AD_INIT or AD_WAITING no branch runs. A container given while another waits still
            // receives the ad, because inflateAndShowAd reads containerRef.
            if (nativeAd != null && state == NativeAdState.AD_LOADED) {
                inflateAndShowAd();
            } else if (state == NativeAdState.AD_LOADING) {
                if (containerRef != null && containerRef.get() != null) {
                    if (fixedHeight) {
                        containerRef.get().getLayoutParams().height = dpToPx(contextRef.get(), adHeightDp);
                        containerRef.get().requestLayout();
                    }
                    // The placeholder fills the container with grey text centred in it;
                    // inflateAndShowAd later replaces it.
                    containerRef.get().removeAllViews();
                    containerRef.get().setVisibility(View.VISIBLE);
                    containerRef.get().setBackgroundColor(Color.LTGRAY);
                    TextView textView = new TextView(contextRef.get());
                    textView.setText(contextRef.get().getResources().getText(AdStrings.adLoading));
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    containerRef.get().addView(textView);
                    // AD_WAITING tells the load callback to inflate into this container as soon as
                    // the ad arrives.
                    state = NativeAdState.AD_WAITING;
                }
            } else if (state == NativeAdState.AD_LOADING_FAILED) {
                // After the last retry has failed, nothing more will load, so the container stays
                // hidden.
                if (containerRef != null && containerRef.get() != null) {
                    containerRef.get().setVisibility(View.GONE);
                }
            }


        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Detaching the latest container ends the presenter's use; attaching does nothing in
        // return.
        destroy();
    }
}
