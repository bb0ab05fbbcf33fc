/*
 * Either callback ends a load: onViewEvent carries a ViewEvent, onAdFailed a message.
 */
package app.callbacks;

import models.ViewEvent;

/** Outcome of one in-house interstitial load. */
public interface AdEventListener {
    void onViewEvent(ViewEvent event);

    void onAdFailed(String message);
}
