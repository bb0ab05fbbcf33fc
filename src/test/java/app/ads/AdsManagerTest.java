/*
 * Runs the real MainApplication's ads manager under Robolectric against a StubServer started once
 * per class. The server's base URL reaches ServerSetting through a system property, so every ad
 * request goes to the stub. Each test clears the static ad caches and builds a fresh Activity. The
 * Screen and Rewards listeners append callbacks to one shared log, and assertions compare its
 * text. Placements come from firebase.remoteconfig.* system properties, which are cleared after
 * each test. waitUntil idles the main looper while it polls, because callbacks on the main thread
 * only run when the looper is idled.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dorvinia.backgrounderaser.MainApplication;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.callbacks.GoProListener;
import app.common.AdPlacement;
import app.net.ServerSetting;
import app.reward.AdCallback;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.StubServer;

/** The ads as MainApplication builds them, against the stub ad servers (AppConfig: Show_IHA 2). */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * Shared by all tests. A host made to fail with fail(host, true) stays failing until
     * fail(host, false) restores it.
     */
    private static StubServer server;

    private MainApplication app;
    private Activity activity;
    /**
     * Both listeners append here in callback order, and tests compare its toString.
     */
    private final List<String> log = new ArrayList<>();
    private final Screen screen = new Screen();
    private final Rewards rewards = new Rewards();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.startDefault();
        // Set before any test runs, so the Application's own requests also go to the stub.
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() {
        // Answers of this test's own requests (sent as the Application started) are not in yet.
        InterstitialManager.config = null;
        InHouseInterstitialAd.cachedResponse = null;
        InHouseMoreAppsAd.cachedResponse = null;
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // setup() drives the Activity to resumed, so its window and decor view exist for overlays.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void clearPlacements() {
        // System properties are process-wide, so a placement set by one test would otherwise carry
        // into the next.
        System.clearProperty("firebase.remoteconfig." + AdPlacement.FEATHER_ACTIVITY_INTERSTITIAL);
        System.clearProperty("firebase.remoteconfig." + AdPlacement.PREMIUM_ACTIVITY_REWARDED);
    }

    @Test
    public void interstitialPlacementZeroContinuesAtOnceOtherwiseShowsThenContinues() throws Exception {
        // With no placement property, getInt returns its default 0. The test expects an immediate
        // "closed" and no overlay.
        showFeatherInterstitial();
        assertEquals("[closed]", log.toString());

        System.setProperty("firebase.remoteconfig." + AdPlacement.FEATHER_ACTIVITY_INTERSTITIAL, "1");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        showFeatherInterstitial();
        // Placement 1 adds exactly one overlay to the decor while the ad shows, and no new
        // callback has come in yet.
        assertEquals(children + 1, decor.getChildCount());
        assertEquals("[closed]", log.toString());
        // The second "closed" comes only after the ad finishes, and by then the overlay must be
        // gone from the decor.
        waitUntil(() -> log.size() == 2);
        assertEquals("[closed, closed]", log.toString());
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void inHouseInterstitialRendersServedAdThenOffersGoPro() throws Exception {
        // The interstitial config must be loaded before the alternation between AdMob and in-house
        // turns applies.
        waitUntil(() -> InterstitialManager.config != null);
        showAdMobTurn();

        app.adsManager.showInterstitial(activity, 2, screen);
        ViewGroup overlay = overlay();
        ImageView ad = waitForAd(overlay);
        // The asserted 320 is the width of the image the stub returns, showing that the served
        // bitmap reached the view.
        assertEquals(320, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());

        // Placement 2: closing the ad leaves the overlay up with the Go Pro offer.
        find(overlay, Button.class, "Close").performClick();
        // No callback yet: closing the ad alone does not end placement 2.
        assertEquals("[]", log.toString());
        find(overlay, Button.class, "Go Pro").performClick();
        assertEquals("[goPro]", log.toString());
        // Go Pro reports goPro and takes the overlay off the decor.
        assertNull(overlay.getParent());
    }

    @Test
    public void failedInHouseServerFallsOverToTheOtherAndStillShowsTheAd() throws Exception {
        waitUntil(() -> InterstitialManager.config != null && InHouseInterstitialAd.cachedResponse != null);
        showAdMobTurn();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String chosen = prefs.getString("Server_Interstitial", null);
        // Fails the host that the saved choice points to: "free" maps to primary-ads.example,
        // anything else to secondary-ads.example.
        String failing = "free".equals(chosen) ? "primary-ads.example" : "secondary-ads.example";
        server.fail(failing, true);
        try {
            app.adsManager.showInterstitial(activity, 1, screen);
            waitForAd(overlay());
            // The ad still shows, and the saved choice has switched to the other server.
            assertEquals("free".equals(chosen) ? "cool" : "free", prefs.getString("Server_Interstitial", null));
        } finally {
            // Restored in finally, so a failed assertion does not leave the host down for later
            // tests.
            server.fail(failing, false);
        }
    }

    @Test
    public void moreAppsRendersServedItemsInSequenceAndOpensOne() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        app.adsManager.showMoreAppsAd(activity, container, new InHouseMoreAppsAd.MoreAppsStyle());
        waitUntil(() -> container.getChildCount() == 1);

        List<String> names = new ArrayList<>();
        collectTexts(container, names);
        // Names appear in SequenceNo order, because MoreAppsView sorts the items before filling
        // the grid.
        assertEquals("[Photo Collage, Face Blur, Sticker Maker]", names.toString());

        ((View) find(container, TextView.class, "Face Blur").getParent()).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.faceblur", open.getDataString());
    }

    @Test
    public void moreAppsFailedRequestIsMadeAgainByTheNextShowAndRendersThere() throws Exception {
        waitUntil(() -> InHouseMoreAppsAd.cachedResponse != null);
        // Waits for the Application's own answer, then clears it so the requests below cannot
        // reuse it.
        InHouseMoreAppsAd.cachedResponse = null;
        String[] hosts = {"primary-ads.example", "secondary-ads.example", "tertiary-ads.example"};
        for (String host : hosts) {
            // All three hosts fail, so every request made in this stretch fails.
            server.fail(host, true);
        }
        try {
            // Offline, the failed request is not retried.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // Created while there is no active network and kept, so a later show on it can be
            // checked to request again.
            InHouseMoreAppsAd offline = new InHouseMoreAppsAd(app, app.getPackageName(), null);
            // The sleep and idle give any delayed work time to run while the hosts still fail.
            Thread.sleep(2000);
            shadowOf(Looper.getMainLooper()).idle();

            // A request that fails once its context is gone makes no retry.
            WeakReference<Context> gone = moreAppsOnAContextThatGoes();
            // Up to 50 collections 20 ms apart, about one second, for the wrapper to be collected.
            // The assert then shows nothing still holds it after its failed request.
            for (int i = 0; i < 50 && gone.get() != null; i++) {
                System.gc();
                Thread.sleep(20);
            }
            assertNull(gone.get());
            Thread.sleep(2000);
            shadowOf(Looper.getMainLooper()).idle();

            // The hosts recover before the offline instance is shown, so the request made by
            // showMoreAppsAd must succeed and render into the container.
            for (String host : hosts) {
                server.fail(host, false);
            }
            FrameLayout container = new FrameLayout(activity);
            offline.showMoreAppsAd(activity, container, false, null);
            waitUntil(() -> container.getChildCount() == 1);
        } finally {
            // Restored again, in case an assertion failed before the earlier restore.
            for (String host : hosts) {
                server.fail(host, false);
            }
        }
    }

    private WeakReference<Context> moreAppsOnAContextThatGoes() {
        // The wrapper is held only by this local, so after return the WeakReference is the test's
        // only link to it.
        Context context = new ContextWrapper(app);
        new InHouseMoreAppsAd(context, app.getPackageName(), null);
        return new WeakReference<>(context);
    }

    @Test
    public void rewardedAdReportsItsReward() throws Exception {
        System.setProperty("firebase.remoteconfig." + AdPlacement.PREMIUM_ACTIVITY_REWARDED, "1");
        // getInt reads the placement set just above, so the ad is shown with placement 1.
        app.adsManager.showRewardedAd(activity, app.adConfig.getInt(AdPlacement.PREMIUM_ACTIVITY_REWARDED, 0), rewards);
        // Waits for either ending, so a failure shows up in the log comparison rather than as a
        // timeout.
        waitUntil(() -> log.contains("closed") || log.contains("failed"));
        assertEquals("[shown, reward, closed]", log.toString());
    }

    @Test
    public void rewardedAdShowsThoughAnEarlierRequestsTimerEndsWhileItLoads() throws Exception {
        app.adsManager.showRewardedAd(activity, 1, rewards);
        // Idled once so the first request's callbacks land. The log is then cleared, so only the
        // second request's events count.
        shadowOf(Looper.getMainLooper()).idle();
        log.clear();
        Thread.sleep(5000);
        // The looper stays paused, so this ad is still loading when the first request's 10 s end.
        app.adsManager.showRewardedAd(activity, 1, rewards);
        // 5 s + 7 s = 12 s, so the first request's 10 s timer ends while the second ad loads. The
        // expected log shows the second ad still shows and rewards.
        Thread.sleep(7000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[shown, reward, closed]", log.toString());
    }

    @Test
    public void bannerAttachesToItsContainerUnlessAdsAreOff() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        BannerAd banner = app.adsManager.createBanner(container, 1, true);
        waitUntil(() -> container.getChildCount() == 1);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // removeBanner must take the AdView back out of its container.
        banner.removeBanner();
        assertEquals(0, container.getChildCount());

        app.adsManager.setAdsDisabled(true);
        // With ads disabled, createBanner returns null and hides the container, and an
        // interstitial reports "closed" at once.
        assertNull(app.adsManager.createBanner(container, 1, true));
        assertEquals(View.GONE, container.getVisibility());
        app.adsManager.showInterstitial(activity, 1, screen);
        assertEquals("[closed]", log.toString());
    }

    @Test
    public void inlineAdFillsItsContainer() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        activity.setContentView(container, new ViewGroup.LayoutParams(-1, -2));
        app.adsManager.showInlineAd(container, 1, true);
        waitUntil(() -> container.getChildAt(0) instanceof NativeAdView);
        // The headline is found by id through the Activity, so the NativeAdView must be attached
        // inside the content view.
        assertEquals("Ad", ((TextView) activity.findViewById(r0.NativeAdViewIds.headline)).getText().toString());
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void nativeAdShowsInAContainerHiddenBeforeAndOutlivesAnEarlierContainer() {
        LinearLayout root = new LinearLayout(activity);
        FrameLayout first = new FrameLayout(activity);
        FrameLayout second = new FrameLayout(activity);
        FrameLayout third = new FrameLayout(activity);
        root.addView(first);
        root.addView(second);
        root.addView(third);
        activity.setContentView(root);
        NativeAdPresenter presenter = new NativeAdPresenter(app, "unit", null);
        // Idled so that anything the presenter posted while being created runs before the first
        // show.
        shadowOf(Looper.getMainLooper()).idle();

        presenter.showInContainer(first, true, false);
        // Shown twice in the same container with different flags. Afterwards the container must
        // hold the NativeAdView and be visible.
        presenter.showInContainer(first, false, false);
        assertTrue(first.getChildAt(0) instanceof NativeAdView);
        assertEquals(View.VISIBLE, first.getVisibility());

        presenter.showInContainer(second, false, false);
        // first leaves the layout after second has been used, and the ad must still show in third.
        root.removeView(first);
        presenter.showInContainer(third, false, false);
        assertTrue(third.getChildAt(0) instanceof NativeAdView);
    }

    private void showFeatherInterstitial() {
        app.adsManager.showInterstitial(activity, app.adConfig.getInt(AdPlacement.FEATHER_ACTIVITY_INTERSTITIAL, 0), screen);
    }

    /** With Show_IHA 2 every other interstitial is AdMob's: take that turn and clear the log. */
    private void showAdMobTurn() throws Exception {
        // With Show_IHA 2, interstitial 1 here is AdMob's turn, so the next showInterstitial goes
        // to the in-house ad.
        app.adsManager.showInterstitial(activity, 1, screen);
        waitUntil(() -> log.size() == 1);
        log.clear();
    }

    private static ImageView waitForAd(ViewGroup overlay) throws InterruptedException {
        // Waits for a BitmapDrawable, which shows the downloaded bitmap has been set, not just
        // that the ImageView exists.
        waitUntil(() -> find(overlay, ImageView.class, null) != null
                && find(overlay, ImageView.class, null).getDrawable() instanceof BitmapDrawable);
        return find(overlay, ImageView.class, null);
    }

    private ViewGroup overlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The overlay is taken to be the decor's last child, the one added most recently.
        return (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
    }

    /**
     * Depth-first search for a visible view of the given type. When text is given, the view is
     * cast to TextView and must match exactly. Only the matched view's own visibility is checked,
     * so children of hidden groups are still searched.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
                && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, so texts come out in view-tree order; Buttons are TextViews and count too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Ten seconds, after which the loop fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Each pass idles the main looper; without this, results posted to the main thread
            // would never run and the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private class Rewards implements AdCallback {
        public void onRewardEarned() { log.add("reward"); }
        public void onAdShown() { log.add("shown"); }
        public void onAdClosed() { log.add("closed"); }
        public void onAdFailed(String message) { log.add("failed"); }
    }

    private class Screen implements GoProListener {
        @Override
        public void onGoPro() {
            log.add("goPro");
        }

        @Override
        public void onClosed() {
            log.add("closed");
        }
    }
}
