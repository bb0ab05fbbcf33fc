/*
 * Robolectric tests of PremiumActivity wired to MainApplication's billing bridge, with PlayStore
 * configured for each test. The plan labels, buttons and dialogs fill in asynchronously, so every
 * test polls with waitFor, idling the main looper between checks, rather than asserting right
 * after setup. tearDown clears the delivered purchase and the reward property so that one test's
 * setup cannot leak into the next. Results are read from the screen, toasts and dialogs, from the
 * app's premium flags, and from the bridge's diagnostic report and event snapshot.
 */
package com.dorvinia.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import app.billing.BillingManager;
import app.common.AdPlacement;
import app.res.PremiumViewIds;
import billing.BillingErrorCode;
import billing.BillingEvent;
import com.android.billingclient.api.Purchase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.billing.PlayStore;

/** The premium screen as the app opens it: MainApplication's billing bridge on the Play stand-in and the Room store. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /**
     * System property named after the rewarded placement; setting it to "1" configures the reward
     * offer that the closing test checks.
     */
    private static final String REWARD_KEY = "firebase.remoteconfig." + AdPlacement.PREMIUM_ACTIVITY_REWARDED;

    @After
    public void tearDown() {
        PlayStore.setPurchaseToDeliver(null);
        System.clearProperty(REWARD_KEY);
    }

    @Test
    public void plansShowTheCataloguePrices() throws Exception {
        Activity activity = open(new Intent());
        // Only the lifetime label is waited on; the other labels are read directly once it shows
        // its price.
        waitFor(() -> text(activity, PremiumViewIds.lifetimePlanLabel).equals("USD 49.99 once"));
        assertEquals("USD 5.0 / MONTH", text(activity, PremiumViewIds.monthlyPlanLabel));
        assertEquals("USD 30.0 / YEAR", text(activity, PremiumViewIds.yearlyPlanLabel));
        assertEquals("Save 50%", text(activity, PremiumViewIds.annualOfferText));
        assertTrue(activity.findViewById(PremiumViewIds.monthlyPlanButton).isEnabled());
        // The screen draws its own header, so the theme shows no action bar above it
        assertNull(((PremiumActivity) activity).getSupportActionBar());
    }

    @Test
    public void buyingAPlanEndsUnpaidAndTheAppStaysNonPremium() throws Exception {
        Activity activity = openWithPlans(new Intent());
        activity.findViewById(PremiumViewIds.monthlyPlanButton).performClick();
        // With no purchase set to deliver, the launched purchase ends as cancelled.
        waitFor(() -> "Purchase cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // No support mail for a purchase that was only launched
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(app().isPremium());
        assertFalse(app().isPremiumUser());
    }

    @Test
    public void restoreReportsNothingToRestore() throws Exception {
        Activity activity = openWithPlans(new Intent());
        activity.findViewById(PremiumViewIds.upgradeButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(PremiumViewIds.resultMessage)).getText().toString()
                .startsWith("No purchase to restore was found."));
        assertEquals(View.GONE, dialog.findViewById(PremiumViewIds.resultContinueButton).getVisibility());
        // The report is the bridge's log, and a restore that finds no purchases logs total=0.
        assertTrue(app().billingBridge.getDiagnosticReport().contains("Active purchase restore completed; total=0"));
    }

    @Test
    public void aDeliveredPurchaseIsRefusedForItsSignature() throws Exception {
        Activity activity = openWithPlans(new Intent());
        // The delivered purchase carries a signature the bridge refuses, so the flow fails with
        // PURCHASE_SIGNATURE_INVALID and premium is never granted.
        PlayStore.setPurchaseToDeliver(new Purchase("{\"productId\":\"com.dorvinia.backgrounderaser.premium\","
                + "\"purchaseToken\":\"token-1\",\"orderId\":\"GPA.1\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"acknowledged\":false}", "c2lnbmF0dXJl"));
        activity.findViewById(PremiumViewIds.lifetimePlanButton).performClick();
        // The refusal reaches the screen as an error, which closes it.
        waitFor(activity::isFinishing);
        BillingEvent event = app().billingBridge.getBillingEventSnapshot().getEvent();
        // The cast assumes the latest event is PurchaseFailed; any other event type throws
        // ClassCastException and fails the test.
        assertEquals(BillingErrorCode.PURCHASE_SIGNATURE_INVALID, ((BillingEvent.PurchaseFailed) event).getFailure().getStage());
        assertFalse(app().isPremium());
    }

    @Test
    public void closingOffersTheRewardOnlyWhenOpenedForItAndConfigured() throws Exception {
        System.setProperty(REWARD_KEY, "1");
        PremiumActivity plain = open(new Intent());
        // Without the extra, back closes the screen at once and shows no dialog, even though the
        // reward is configured.
        plain.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(plain.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // With the extra, back shows the offer instead of finishing; closing the offer finishes
        // with RESULT_OK.
        PremiumActivity offered = open(new Intent().putExtra("showRewardVideoDialog", true));
        offered.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(offered.isFinishing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Watch a video", ((TextView) offer.findViewById(PremiumViewIds.rewardTitle)).getText().toString());
        offer.findViewById(PremiumViewIds.rewardCloseButton).performClick();
        assertTrue(offered.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offered).getResultCode());
        // The default of true makes this check fail unless isGetRewarded was explicitly put as
        // false.
        assertFalse(shadowOf(offered).getResultIntent().getBooleanExtra("isGetRewarded", true));
    }

    @Test
    public void theBridgeQueriesAgainAfterDisconnectAndConnect() throws Exception {
        BillingManager bridge = app().billingBridge;
        // The bridge connects when the app starts, so one completed query is expected before any
        // screen opens.
        waitFor(() -> queries(bridge) == 1);
        bridge.disconnect();
        bridge.connect();
        // The diagnostic report logs each completed product query.
        waitFor(() -> queries(bridge) == 2);
    }

    private static int queries(BillingManager bridge) {
        // The limit of -1 keeps trailing empty strings, so a match at the very end of the report
        // still counts; two matches give three pieces, and the result is 2.
        return bridge.getDiagnosticReport().split("ProductDetails query completed; billingState=Ready", -1).length - 1;
    }

    private static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    private static PremiumActivity open(Intent intent) {
        return Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
    }

    private static Activity openWithPlans(Intent intent) throws InterruptedException {
        Activity activity = open(intent);
        // Waits until both plan buttons are enabled, so a click is not made before they accept it.
        waitFor(() -> activity.findViewById(PremiumViewIds.lifetimePlanButton).isEnabled()
                && activity.findViewById(PremiumViewIds.monthlyPlanButton).isEnabled());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; Room answers on its own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; the final assert reports the failure if
        // the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
