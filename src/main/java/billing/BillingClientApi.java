package billing;

import a3.j0_2;

import android.app.Activity;

import kotlin.coroutines.Continuation;

/**
 * Methods that take a Continuation are Kotlin suspend functions; from Java, results arrive through
 * that Continuation.
 */
public interface BillingClientApi {
    Object connect(Continuation continuation);

    Object launchPurchaseFlow(Activity activity, ProductSource productSource, Continuation continuation);

    Object queryProductDetails(String productId, Continuation continuation);

    Object queryPurchases(Continuation continuation);

    Object restorePurchases(Continuation continuation);

    void stop();

    a3.a0_2 entitlementFlow();

    j0_2 productDetailsFlow();

    j0_2 purchaseFlow();

    j0_2 purchaseUpdateFlow();
}
