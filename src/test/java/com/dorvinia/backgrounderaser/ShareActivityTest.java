package com.dorvinia.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void ratingCardFeedbackOpensMailAndShowsThanks() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ShareActivity.class)
                .setData(Uri.parse("content://media/external/images/media/1"))
                .putExtra("from", "FeatherActivity")
                .putExtra("showTbg", true);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.feedbackOptionA).performClick();
        assertTrue(context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getBoolean("feedBack", false));
        ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertEquals(context.getString(R.string.feedbackEmail), mail.intent.getData().getSchemeSpecificPart().split("\\?")[0]);

        shadowOf(activity).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.feedbackLayoutId).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thanksLayout).getVisibility());
    }
}
