/*
 * Four callbacks; a failure carries only a message string, never an exception.
 */
package app.reward;

/** Outcome of one rewarded-ad request. */
public interface AdCallback {
    void onRewardEarned();

    void onAdShown();

    void onAdClosed();

    void onAdFailed(String message);
}
