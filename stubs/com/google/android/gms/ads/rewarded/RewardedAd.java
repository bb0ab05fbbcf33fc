/* Stand-in for Google Mobile Ads (not served here): only the members the app calls. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** A load always succeeds; show reports the ad shown, grants its reward, then dismisses it. */
public class RewardedAd {
    private FullScreenContentCallback callback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // With no callback set the posted calls throw, whereas the SDK shows a rewarded ad without
        // one.
        FullScreenContentCallback shown = callback;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> shown.onAdShowedFullScreenContent());
        main.post(() -> rewardListener.onUserEarnedReward(new RewardItem()));
        main.post(() -> shown.onAdDismissedFullScreenContent());
    }
}
