package billing;

import kotlin.coroutines.Continuation;

public interface PurchaseCallback {
    /**
     * A Kotlin suspend callback; handling of the verification data completes through the
     * Continuation.
     */
    Object onResult(BillingPurchaseVerificationData billingPurchaseVerificationData, Continuation continuation);
}
