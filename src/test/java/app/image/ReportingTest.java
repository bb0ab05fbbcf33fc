package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The mailed report and analytics through the allow-list. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mailLinkCarriesTheEncodedSubjectAndReport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String report = MailLinks.formatReport("Do not edit", MailLinks.randomHex(), "purchase-1");
        assertTrue(report.matches("Id: Do not edit\n\n[0-9a-f]{32}\n\nProcess Log: purchase-1"));

        assertTrue(MailLauncher.sendMail(activity, "help@example.com", "Eraser V2.9.2 26", report, 4444));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4444, started.requestCode);
        assertEquals(Intent.ACTION_SENDTO, started.intent.getAction());
        String link = started.intent.getData().toString();
        assertTrue(link.startsWith("mailto:help@example.com?cc=&subject=Eraser%20V2.9.2%2026&body="));
        assertEquals(report, Uri.decode(link.substring(link.indexOf("&body=") + 6)));
    }

    @Test
    public void withoutAMailAppTheReportIsShownInstead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(MailLauncher.sendMail(activity, "help@example.com", "Subject", "Body", 4444));
        assertEquals(context.getString(StringIds.noEmailApp), ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void onlyAllowListedEventsReachAnalytics() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        int before = analytics.getLoggedEvents().size();
        Bundle params = new Bundle();
        params.putString("output_type", "png");
        AnalyticsHelper.logEvent(context, "background_export_success", params);
        AnalyticsHelper.logEvent(context, "screen_tapped", new Bundle());

        List<FirebaseAnalytics.Event> events = analytics.getLoggedEvents();
        assertEquals(before + 1, events.size());
        FirebaseAnalytics.Event event = events.get(events.size() - 1);
        assertEquals("background_export_success", event.name);
        assertEquals("png", event.params.getString("output_type"));
    }

    @Test
    public void firstScreenIsLoggedOnceAndOnlyAfterAppOpen() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // The Application's own trackAppOpen may have run already: start from a first open.
        AnalyticsHelper.reset();
        context.getSharedPreferences("analytics_state", 0).edit().clear().commit();
        int before = analytics.getLoggedEvents().size();
        AnalyticsHelper.logFirstMeaningfulScreen(context);
        assertEquals(before, analytics.getLoggedEvents().size());

        AnalyticsHelper.trackAppOpen(context);
        AnalyticsHelper.logFirstMeaningfulScreen(context);
        AnalyticsHelper.logFirstMeaningfulScreen(context);
        List<FirebaseAnalytics.Event> events = analytics.getLoggedEvents();
        assertEquals(before + 2, events.size());
        assertEquals("app_opened", events.get(before).name);
        assertEquals("first_meaningful_screen_viewed", events.get(before + 1).name);
        assertEquals("new", analytics.getUserProperties().get("user_lifecycle_stage"));
    }
}
