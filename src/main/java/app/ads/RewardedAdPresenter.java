/*
 * Runs one rewarded-ad flow per loadAndShowRewardedAd call. It records the activity and callback,
 * puts the overlay over the decor view, starts a timer and requests a RewardedAd, showing it if
 * the load succeeds before the timer fires. The load, show and dismissal callbacks, the timer and
 * the failure paths all end the flow through onAdFinished. The reward listener sets rewardEarned,
 * which chooses the final callback. An ad already held is shown without a new request, and a load
 * still running from an earlier flow is reused rather than restarted.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import app.reward.AdCallback;
import app.reporting.ErrorReporter;
import app.config.InterstitialConfig;
import app.interstitial.InterstitialOverlay;
import app.interstitial.InterstitialBuilder;

/**
 * Shows a full-screen rewarded ad after adding interstitialView's view over the activity's decor
 * view, with a 10 s timeout. Every ending goes through onAdFinished and onCloseClicked. These
 * remove the overlay and report onAdClosed if a reward was earned, or onAdFailed otherwise.
 */
public class RewardedAdPresenter implements InterstitialOverlay.InterstitialListener {

    /**
     * Kept until it is dismissed or fails to show. An ad that loads after the timeout stays here,
     * and the next flow shows it at once.
     */
    private RewardedAd rewardedAd;

    private final WeakReference<Context> contextRef;
    private final WeakReference<ErrorReporter> listenerRef;
    private final String adUnitId;
    /**
     * Replaced by each flow. showRewardedAd and the timer act only while this activity is neither
     * finishing nor destroyed.
     */
    private WeakReference<Activity> activityRef = null;
    private boolean rewardEarned = false;
    /**
     * Set when the overlay is attached, and not cleared when the overlay is removed.
     */
    private ViewGroup decorView = null;
    private InterstitialOverlay interstitialView = null;
    private WeakReference<AdCallback> callbackRef = null;
    /**
     * Created once and passed to every show call, so the reward flag is set for whichever flow is
     * running.
     */
    private final OnUserEarnedRewardListener rewardListener;
    /**
     * 0 skips the ad and reports onAdClosed at once. Any other value shows the ad.
     */
    private int displayMode = 0;

    /**
     * Counts load retries over the presenter's life and is never reset, so at most three failed
     * loads in total are retried.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;

    /**
     * Set on the UI thread when the timer of the latest request fires. Once it is set, a late
     * successful load neither shows the ad nor ends the flow.
     */
    private boolean timeoutElapsed = false;
    /**
     * True from the first request until success or the final failure; retries keep it true. While
     * it is set, startTimeout starts no new load, and only then can the timer end the flow.
     */
    private boolean isLoading = false;
    /** Counts the timed requests, so only the timer of the latest one acts. */
    private int timedRequests = 0;



    public RewardedAdPresenter(Context context, String adUnitId, InterstitialConfig adConfig,
                               ErrorReporter listener) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        this.adUnitId = adUnitId;

        // Without a context, interstitialView stays null, and a later loadAndShowRewardedAd fails
        // inside its try block and only reports.
        if (contextRef.get() != null) {
            interstitialView = InterstitialBuilder.create(contextRef.get(), this, adConfig).build();
        }

        rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onRewardEarned();
                }
                // onCloseClicked reads this flag to choose between onAdClosed and onAdFailed.
                rewardEarned = true;
            }
        };
    }

    /**
     * If loadAndShowRewardedAd never attached the overlay, decorView is null and this only
     * reports.
     */
    private void hideRewardedAd() {
        if (decorView != null) {
            View view = interstitialView.getView();
            if (view != null) {
                decorView.removeView(view);
                // The same overlay view is reused by the next flow, so its back-key listener is
                // removed along with it.
                view.setOnKeyListener(null);
            }
        } else {
            if (listenerRef.get() != null) {
                listenerRef.get().report(new Exception("viewGroup or interstitialView is null"),
                        "viewGroup or interstitialView  is null in hideRewardedAd method");
            }
        }
    }

    private void loadRewardedAd() {
        if (contextRef.get() != null) {
            // An ad held from an earlier load is shown without a new request.
            if (rewardedAd != null) {
                showRewardedAd();
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                isLoading = true;
                RewardedAd.load(contextRef.get(), adUnitId, adRequest, new RewardedAdLoadCallback() {

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                rewardedAd = null;
                                onAdFinished();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                rewardedAd = null;
                                onAdFinished();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                if (callbackRef != null && callbackRef.get() != null) {
                                    callbackRef.get().onAdShown();
                                }
                            }
                        });
                        isLoading = false;

                        // After a timeout the loaded ad is kept rather than shown, because the
                        // timer has already ended this flow.
                        if (!timeoutElapsed) {
                            showRewardedAd();
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;

                        // A retry calls this method again, which keeps isLoading true. Once
                        // retryCount reaches 3, the next failure ends the flow unless the timer
                        // already has.
                        if (retryCount < maxRetries) {
                            loadRewardedAd();
                            retryCount++;
                        } else {
                            isLoading = false;
                            if (!timeoutElapsed) {
                                onAdFinished();
                            }
                        }


                    }
                });
            }
        } else {
            if (listenerRef.get() != null) {
                listenerRef.get().report(new Exception("Context is null"),
                        "contextWeakReference.get() is null in loadRewardedAd method");
            }
            // Without a context nothing can load, so the flow ends at once and reports onAdFailed
            // unless a reward was earned.
            onAdFinished();
        }

    }


    /**
     * The timer thread is not cancelled when the load finishes. It ends the flow only if loading
     * is still running and the activity is alive. It decides on the UI thread, where the load
     * reports and the overlay is removed, and a timer of an earlier request does nothing.
     */
    private void startTimeout(int timeoutMillis) {
        // Reset for the new flow before its timer starts.
        timeoutElapsed = false;
        // The timer captures its request number; a later call raises timedRequests, and older
        // timers then return at their check.
        int request = ++timedRequests;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeoutMillis);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (request != timedRequests) {
                                return;
                            }
                            timeoutElapsed = true;
                            if (isLoading && activityRef != null && activityRef.get() != null &&
                                    !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {
                                onAdFinished();
                            }
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // A load still running from an earlier flow is not restarted; its result is shown in this
        // flow.
        if (!isLoading) {
            loadRewardedAd();
        }
    }

    /**
     * Removes the overlay first, then reports one outcome. With no callback left, it only reports
     * to the error reporter.
     */
    private void onCloseClicked() {
        hideRewardedAd();

        if (callbackRef != null && callbackRef.get() != null) {
            if (rewardEarned) {
                callbackRef.get().onAdClosed();
            } else {
                callbackRef.get().onAdFailed("Rewarded ad not shown.");
            }
        } else {
            if (listenerRef.get() != null) {
                listenerRef.get().report(new Exception("interstitialAdCallback is null"),
                        "interstitialAdCallbackWeakReference.get() is null in onCloseButtonClicked method");
            }
        }
    }

    /**
     * Ends the flow at once when the activity is not active or no ad is held. Otherwise the
     * dismissal or show-failure callback ends it later.
     */
    private void showRewardedAd() {
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() &&
                !activityRef.get().isDestroyed()) {

            if (rewardedAd != null) {
                // Shows the ad over the activity, with the overlay still in place beneath it until
                // onAdFinished removes it.
                rewardedAd.show(activityRef.get(), rewardListener);
            } else {
                onAdFinished();
            }
        } else {
            if (listenerRef.get() != null) {
                listenerRef.get().report(new Exception("activity is null"),
                        "(activity != null && !activity.isFinishing() && !activity.isDestroyed()) one of these is true in showInterstitial method");
            }
            onAdFinished();
        }
    }


    /**
     * Logs the click and removes the overlay; no AdCallback method is called on this path.
     */
    @Override
    public void onGoProClicked() {
        if (listenerRef.get() != null) {
            listenerRef.get().logEvent(contextRef.get(), "go_pro_clicked");
        }
        hideRewardedAd();

        if (listenerRef.get() != null) {
            listenerRef.get().report(new Exception("interstitialAdCallback is null"),
                    "interstitialAdCallbackWeakReference.get() is null in onGoProButtonClicked method");
        }
    }


    @Override
    public void onDismissClicked() {

        Log.i("Sample_Premium_Log", "onCloseGoProButtonClicked(Rewarded): ");
        if (listenerRef.get() != null) {
            listenerRef.get().logEvent(contextRef.get(), "dismissed_clicked");
        }
        // Ends the flow the same way as onAdFinished, after logging the dismissal.
        onCloseClicked();
    }

    @Override
    public void onAdFinished() {
        onCloseClicked();
    }


    public void loadAndShowRewardedAd(Activity activity, int displayMode, AdCallback adCallback) {

        try {


            // Cleared for each flow, so a reward from an earlier flow does not count as earned in
            // this one.
            rewardEarned = false;
            activityRef = new WeakReference<>(activity);
            callbackRef = new WeakReference<>(adCallback);
            this.displayMode = displayMode;
            if (this.displayMode == 0) {
                if (callbackRef.get() != null) {
                    callbackRef.get().onAdClosed();
                }
            } else {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                    interstitialView.prepare();

                    // The overlay goes on the decor view so that it covers the whole window,
                    // including the app's own content.
                    decorView = (ViewGroup) activity.getWindow().getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    View view = interstitialView.getView();
                    // The overlay view is reused across flows, and addView throws if the view
                    // still has a parent.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    decorView.addView(view);
                    // Focus is needed for the key listener below to receive the back key.
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    // Swallow the back key while the overlay is shown
                    view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
                        }
                    });

                    // The timer ends the flow after 10000 ms if loading is still running.
                    startTimeout(10000);

                } else {
                    // With an inactive activity, only a report is made; no AdCallback method is
                    // called.
                    if (listenerRef.get() != null) {
                        listenerRef.get().report(new Exception("activity is null"),
                                "(activity != null && !activity.isFinishing() && !activity.isDestroyed()) one of these is true in loadAndShowInterstitial method");
                    }
                }
            }
        } catch (Exception e) {
            if (listenerRef.get() != null) {
                listenerRef.get().report(e,
                        "Exception");
            }
        }
    }

}
