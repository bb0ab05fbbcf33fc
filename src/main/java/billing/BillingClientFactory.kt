/*
 * Validates the config before building anything, so a bad product list fails early, then hands
 * construction of the billing client to the billing module.
 */
package billing

import android.content.Context
import app.billing.di.BillingModule
import kotlinx.coroutines.CoroutineScope

object BillingClientFactory {
    @JvmStatic
    fun create(
        applicationContext: Context,
        config: BillingConfig,
        lifetimeScope: CoroutineScope,
        options: CoreBillingOptions = CoreBillingOptions()
    ): BillingClientApi {
        ProductValidator.validate(config)
        // Passes the context's application context even when the caller supplies another kind of
        // Context.
        return BillingModule.createBillingComponent(
            applicationContext.applicationContext,
            config,
            lifetimeScope,
            options
        )
    }
}
