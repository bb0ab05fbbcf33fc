/*
 * Shows a full-screen interstitial over an activity. A custom overlay view is attached to the
 * window's decor view first. Then either an in-house ad or a Google Mobile Ads interstitial is
 * loaded and shown, and when the ad ends the overlay is removed and the caller's callback is told.
 * When built with a fallback, the manager fetches a JSON ad config from one of three config
 * servers, remembers the chosen server in default shared preferences and moves to another server
 * on failure. The parsed config lives in a static field shared by all instances, and its counters
 * decide which ad source each request uses. The overlay, the in-house ad, the AdMob callbacks and
 * the load timer all end the flow through onAdFinished.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.AdEventListener;
import app.callbacks.GoProListener;
import app.callbacks.InterstitialCallback;

import app.config.InterstitialConfig;
import models.ViewEvent;

import app.interstitial.InterstitialOverlay;
import app.interstitial.InterstitialBuilder;

import app.reporting.ErrorReporter;
import util.HttpRequester;

public class InterstitialManager implements InterstitialOverlay.InterstitialListener, AdEventListener {
    /**
     * Held weakly so the manager does not keep the context or reporter alive; every use calls
     * get() again and checks it for null.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<ErrorReporter> listenerRef;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd = null;
    private InHouseInterstitialAd fallbackAd = null;
    /**
     * Allows up to three extra AdMob load attempts: a retry runs while loadRetryCount is 0, 1 or
     * 2, so the fourth failure in a row gives up.
     */
    private final int maxLoadRetries = 3;
    private int loadRetryCount = 0;
    /**
     * True from the start of an AdMob load until it succeeds or finally fails; the timer reads it
     * to decide whether to close, and scheduleAd does not start a second load while it is set.
     */
    private boolean isLoading;
    /**
     * Set when the latest timer fires; after that a late ad is kept rather than shown, and a final
     * load failure no longer closes anything, since the timer already did.
     */
    private boolean delayElapsed;
    /** Counts the timed flows, so only the timer of the latest one acts. */
    private int timedFlows = 0;
    /**
     * Mode 0 skips the ad entirely; mode 2 with a GoProListener callback keeps the overlay on
     * screen when the ad ends.
     */
    private int displayMode = 0;
    private InterstitialOverlay interstitialView = null;
    private ViewGroup container = null;
    /**
     * Raw weak reference to the caller's callback, cast to InterstitialCallback or tested for
     * GoProListener at each use; it stays null until loadAndShowInterstitial first runs.
     */
    private WeakReference callbackRef = null;
    private final String packageName;
    private final String adUnitId;
    private final String serverUrl = "https://ads-config-one.example/webservices/InHouseAds/AppConfig.php";
    private final String coolServerUrl = "https://ads-config-two.example/webservices/InHouseAds/AppConfig.php";
    private final String backupServerUrl = "https://ads-config-three.example/webservices/InHouseAds/AppConfig.php";
    private final int maxServerAttempts = 2;
    /**
     * Counts fallbacks within one failure chain; any response resets it to 0, and onFailure stops
     * once it reaches maxServerAttempts.
     */
    private int serverAttempt = 0;
    /**
     * Static, so a config fetched by any instance is seen by all; while it is null, shouldShowAd
     * returns false and the AdMob path is used.
     */
    public static AdConfig config;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private HttpRequester requester = null;

    public InterstitialManager(Context context, String adUnitId, String packageName, boolean createFallback, InterstitialConfig interstitialConfig, ErrorReporter listener
    ) {
        contextRef = new WeakReference(context);
        listenerRef = new WeakReference(listener);

        this.adUnitId = adUnitId;
        this.packageName = packageName;

        // Without a context neither the overlay nor the fallback is built, which leaves
        // interstitialView null.
        if (contextRef.get() != null) {
            interstitialView = InterstitialBuilder.create(contextRef.get(), this, interstitialConfig).build();

            // Config servers are contacted only when a fallback in-house ad is wanted; prefs and
            // prefsEditor are set only in this branch.
            if (createFallback) {
                fallbackAd = new InHouseInterstitialAd(contextRef.get(),packageName,listenerRef.get());

                prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
                prefsEditor = prefs.edit();

                // The first launch picks one of the two primary servers at random (50/50) and
                // stores the choice, so later launches reuse the same server until onFailure
                // switches it.
                String serverConfig = prefs.getString("Server_Config", null);
                String url;
                if (serverConfig == null) {
                    Random random = new Random();
                    url = serverUrl;
                    if (random.nextInt(2) == 0) {
                        prefsEditor.putString("Server_Config", "free");
                    } else {
                        prefsEditor.putString("Server_Config", "cool");
                        url = coolServerUrl;
                    }

                    prefsEditor.apply();
                    prefsEditor.commit();
                } else if (serverConfig.equalsIgnoreCase("free")) {
                    url = serverUrl;
                } else if (serverConfig.equalsIgnoreCase("cool")) {
                    url = coolServerUrl;
                } else if (serverConfig.equalsIgnoreCase("aegis")) {
                    url = backupServerUrl;
                } else {
                    url = coolServerUrl;
                }

                // The fetch is asynchronous, so until it answers, shouldShowAd sees the previous
                // or null config.
                fetchServerConfig(url);
            }
        }
    }


    /**
     * Shows a ad kept from an earlier late load at once; otherwise starts an asynchronous AdMob
     * load whose callbacks later show the ad, retry, or end the flow.
     */
    private void loadInterstitialAd(Activity activity) {
        // Create a new ad request and load the ad
        if (contextRef.get() != null) {
            if (interstitialAd != null) {
                showInterstitial(activity);
                return;
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            isLoading = true;

            com.google.android.gms.ads.interstitial.InterstitialAd.load(
                    contextRef.get(),
                    adUnitId,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        // Called when the interstitial ad is successfully loaded
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                            interstitialAd = ad;

                            // Every outcome of showing clears the reference, so a shown ad is
                            // never shown twice; dismissal and a failed show both end the flow
                            // through onAdFinished.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    interstitialAd = null;
                                    onAdFinished();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    interstitialAd = null;
                                    onAdFinished();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Cleared as soon as the ad appears; the flow still ends only
                                    // when the dismissal callback arrives.
                                    interstitialAd = null;
                                }
                            });
                            isLoading = false;

                            // If the timer already fired, the overlay is gone, so the ad stays in
                            // interstitialAd and the next loadInterstitialAd call shows it without
                            // a new load.
                            if (!delayElapsed) {
                                showInterstitial(activity);
                            }
                        }

                        // Called when the interstitial ad fails to load
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitialAd = null;

                            // Incrementing after the call works because load returns before its
                            // callback can run.
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && loadRetryCount < maxLoadRetries) {
                                loadInterstitialAd(activity);
                                loadRetryCount++;
                                return;
                            }

                            isLoading = false;

                            // Once the timer has fired it has already closed the flow, so a late
                            // final failure must not close it a second time.
                            if (!delayElapsed) {
                                onAdFinished();
                            }
                        }
                    });
            return;
        }
        // Without a context no load is attempted; the reporter is told and the flow closes at
        // once.
        if (listenerRef.get() != null) {
            listenerRef.get().report(new Exception("Context is null"), "contextWeakReference.get() is null in loadInterstitialAd method");
        }
        onAdFinished();
    }


    /**
     * Starts a timer after which an ad that is still loading is given up, then loads the ad.
     */
    private void scheduleAd(Activity activity, int delayMs) {
        delayElapsed = false;
        // Each call captures its own number: with two calls the flows are 1 and 2, so when the
        // first timer fires timedFlows is 2 and it returns without touching delayElapsed.
        int flow = ++timedFlows;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep runs on a plain background thread; if it is interrupted, nothing
                    // is posted and that flow never times out.
                    Thread.sleep(delayMs);
                    // Closes only if a load is still pending. It decides on the UI thread, where the
                    // load reports and views are removed, and a timer of an earlier flow does nothing.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (flow != timedFlows) {
                                return;
                            }
                            delayElapsed = true;
                            // If the activity is already finishing or destroyed, the timer leaves
                            // the flow alone even while a load is pending.
                            if (isLoading && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                onAdFinished();
                            }
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Load and show the interstitial ad
        if (!isLoading) loadInterstitialAd(activity);
    }

    /**
     * Removes the overlay first, then notifies the caller; without a live callback the caller is
     * not told and only the reporter hears of it.
     */
    private void closeInterstitial() {
        // Remove the interstitial view and call the onClosed method of the callback
        removeInterstitialView();
        if (callbackRef != null && callbackRef.get() != null) {
            ((InterstitialCallback) callbackRef.get()).onClosed();
        } else {
            if (listenerRef.get() != null)
                listenerRef.get().report(new Exception("interstitialAdCallback is null"), "interstitialAdCallbackWeakReference.get() is null in onCloseButtonClicked method");
        }
    }

    /**
     * Every branch either shows the ad, whose content callback later calls onAdFinished, or calls
     * onAdFinished directly.
     */
    private void showInterstitial(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            } else {
                onAdFinished();
            }
        } else {
            if (listenerRef.get() != null)
                listenerRef.get().report(new Exception("activity is null"), "(activity != null && !activity.isFinishing() && !activity.isDestroyed()) one of these is true in showInterstitial method");
            onAdFinished();
        }
    }


    /**
     * Decides per request between the in-house ad (true) and AdMob (false) and updates the
     * config's counters as a side effect, so each call counts as one request.
     */
    private boolean shouldShowAd() {

        if (config == null) return false;

        // Get current configuration
        int showIha = config.getShowIha();
        int maxImpressions = config.getMaxImpressions();
        int clicks = config.getClickCount();
        int impressions = config.getImpressionCount();

        // Check if IHA is disabled
        if (showIha == 0) {
            return false;
        }

        // Special condition: showIha = 2 -> 1 admob ad then 1 IHA ad
        if (showIha == 2) {
            if (impressions < 1) {
                config.setImpressionCount(impressions + 1); // Increment impression count
                return false; // Show AdMob ad
            } else {
                config.setImpressionCount(0); // Reset impression count
                return true; // Show IHA ad
            }
        }

        // Special condition: showIha = 4 -> Show all IHA ads
        if (showIha == 4) {
            return true;
        }

        // Default handling for other `showIha` values
        if (showIha + impressions < maxImpressions) {
            config.setImpressionCount(impressions + 1); // Increment impression count
            return false; // Show AdMob ad
        } else {
            if (impressions + clicks < maxImpressions) {
                config.setClickCount(clicks + 1); // Increment click count
                return true;   // Show IHA ad
            } else {
                // Reset counts after maxImpressions is reached
                config.setImpressionCount(1);
                config.setClickCount(0);
            }
        }

        return false; // Default to showing AdMob ad
    }


    /**
     * The package name is appended as a query parameter; the request runs only while the context
     * is alive, and its callbacks update the static config or retry another server.
     */
    private void fetchServerConfig(String url) {
        url += "?Package_Name=" + packageName;

        if (requester == null) requester = new HttpRequester();

        if (contextRef != null && contextRef.get() != null) {
            requester.request(contextRef.get(), url, new HttpRequester.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // A null response or a response without "success" leaves config unchanged.
                    if (response != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.optString("response").equals("success")) {
                                JSONArray dataArray = jsonResponse.optJSONArray("data");
                                int length = dataArray != null ? dataArray.length() : 0;

                                // Each element replaces config, so only the last element of data
                                // is kept; a missing or empty array keeps the previous config.
                                for (int i = 0; i < length; i++) {
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    config = new AdConfig(dataObject);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listenerRef.get() != null) {
                                listenerRef.get().report(e, "JSONException");
                            }

                        }
                    }
                    // Reset on any response, even one that failed to parse, so a later failure
                    // chain starts again with its full two fallbacks.
                    serverAttempt = 0;
                }

                @Override
                public void onFailure() {
                    // With no active network the chain stops without retrying; isNetworkAvailable
                    // returns true when the context is gone, but fetchServerConfig then sends
                    // nothing.
                    if (isNetworkAvailable() && serverAttempt < maxServerAttempts) {
                        String url;
                        String serverConfig = prefs.getString("Server_Config", null);
                        // Example from stored "free": the first server fails, attempt 0 switches
                        // to the second server ("cool", attempt 1); that fails and the backup is
                        // tried ("aegis", attempt 2); a third failure stops. The next launch
                        // starts at the backup, and if that fails, "aegis" moves to the first
                        // server without counting, so two counted fallbacks still follow.
                        if (serverAttempt == 1) {
                            url = backupServerUrl;
                            prefsEditor.putString("Server_Config", "aegis");
                            serverAttempt++;
                        } else if (serverConfig.equalsIgnoreCase("free")) {
                            url = coolServerUrl;
                            prefsEditor.putString("Server_Config", "cool");
                            serverAttempt++;
                        } else if (serverConfig.equalsIgnoreCase("cool")) {
                            url = serverUrl;
                            prefsEditor.putString("Server_Config", "free");
                            serverAttempt++;
                        }
                        else if (serverConfig.equalsIgnoreCase("aegis"))
                        {
                            url = serverUrl;
                            prefsEditor.putString("Server_Config", "free");
                        }
                        else
                        {
                            url = coolServerUrl;
                        }

                        prefsEditor.apply();
                        prefsEditor.commit();
                        fetchServerConfig(url);
                    }
                }
            });
        }
    }

    /**
     * container is set only by loadAndShowInterstitial, so before the first call this reports
     * instead of removing; clearing the key listener lifts the back-key block.
     */
    private void removeInterstitialView() {
        // Remove the interstitial view from the window or parent view
        if (container != null) {
            View view = interstitialView.getView();
            if (view != null) {
                container.removeView(view);
                view.setOnKeyListener(null);
            }
        } else {
            if (listenerRef.get() != null) {
                listenerRef.get().report(new Exception("viewGroup or interstitialView is null"), "viewGroup or interstitialView  is null in onCloseButtonClicked method");
            }
        }
    }


    /**
     * Reports true when the context is gone, so only a known missing network stops the server
     * fallback chain.
     */
    private boolean isNetworkAvailable() {
        if (contextRef.get() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            return activeNetwork != null && activeNetwork.isConnected();
        }
        return true;
    }

    /**
     * Loads and shows the interstitial ad.
     *
     * @param activity The activity in which the ad will be displayed.
     */
    public void loadAndShowInterstitial(Activity activity, int mode, InterstitialCallback callback) {
        // Stored before the mode check so mode 0 can notify the caller right away, without
        // attaching the overlay.
        this.callbackRef = new WeakReference<>(callback);
        this.displayMode = mode;

        if (mode == 0) {
            if (callbackRef.get() != null) {
                ((InterstitialCallback) callbackRef.get()).onClosed();
            }
            return;
        }

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (contextRef != null && contextRef.get() != null) {
                interstitialView.prepare();
                // The overlay is added to the activity's decor view so it covers the whole window,
                // and the system UI is switched to full screen.
                container = (ViewGroup) activity.getWindow().getDecorView();
                container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

                View view = interstitialView.getView();
                // addView rejects a view that already has a parent, so the overlay is first
                // detached from any earlier container, for example a previous activity's window.
                if (view.getParent() != null)
                    ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
                view.setFocusableInTouchMode(true);

                // Request focus on the interstitial view
                view.requestFocus();

                // Set a key listener to handle key events and prevent back button
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Returning true consumes the back key press so it cannot leave the screen
                        // while the overlay is up; other keys pass through.
                        return keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });

                // shouldShowAd runs only when fallbackAd exists, so its counters change only then;
                // the in-house ad reports back through onAdFailed or onAdFinished on this manager.
                if (fallbackAd != null && shouldShowAd()) {
                    fallbackAd.loadInterstitialAd(this);
                    return;
                }

                // If the ad is still loading once the delay has passed, the interstitial is closed.
                scheduleAd(activity, 10000);
                return;
            }

            // When the context is gone, the overlay is not attached and the callback is not
            // notified; only the reporter hears of it.
            if (listenerRef.get() != null)
                listenerRef.get().report(new Exception("context is null"), "contextWeakReference.get() is null in loadAndShowInterstitial method");
        } else {
            if (listenerRef.get() != null)
                listenerRef.get().report(new Exception("activity is null"), "(activity != null && !activity.isFinishing() && !activity.isDestroyed()) one of these is true in loadAndShowInterstitial method");
        }
    }

    @Override
    public void onGoProClicked() {
        if (listenerRef.get() != null) {
            listenerRef.get().logEvent(contextRef.get(), "go_pro_clicked");
        }
        removeInterstitialView();

        // Only a GoProListener callback learns of the click, and onClosed is not called on this
        // path.
        if (callbackRef != null && callbackRef.get() instanceof GoProListener) {
            ((GoProListener) callbackRef.get()).onGoPro();
        } else {
            if (listenerRef.get() != null)
                listenerRef.get().report(new Exception("interstitialAdCallback is null"), "interstitialAdCallbackWeakReference.get() is null in onGoProButtonClicked method");
        }
    }

    @Override
    public void onDismissClicked() {
        if (listenerRef.get() != null) {
            listenerRef.get().logEvent(contextRef.get(), "dismissed_clicked");
        }
        closeInterstitial();
    }

    @Override
    public void onViewEvent(ViewEvent event) {
        // Passes view events from the in-house ad through to the overlay; nothing happens when no
        // overlay was built.
        if (interstitialView != null) {
            interstitialView.handleEvent(event);
        }
    }

    @Override
    public void onAdFailed(String message) {
        // The failure message is ignored; a failed in-house ad ends the flow the same way a
        // finished one does.
        onAdFinished();
    }

    @Override
    public void onAdFinished() {
        // In mode 2 with a GoProListener callback, the overlay is finished but stays attached, so
        // onDismissClicked or onGoProClicked removes it later; every other case closes and
        // notifies the caller now.
        if (callbackRef != null && callbackRef.get() instanceof GoProListener) {
            if (this.displayMode == 2) {
                if (interstitialView != null) {
                    interstitialView.finish();
                }
                return;
            }

            closeInterstitial();
        } else
            closeInterstitial();
    }
}
