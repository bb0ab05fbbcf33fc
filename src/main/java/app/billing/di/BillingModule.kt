/*
 * Builds the billing client graph from an application context. It opens the Room database with the
 * entitlement migration and gives PlayBillingClient a factory lambda that makes a
 * PlayBillingGateway with the disconnect callback. One state flow and one lock are shared by the
 * refresh coordinator and the returned EntitlementManager. The manager runs in a child supervisor
 * scope of the caller's lifetime scope.
 */
package app.billing.di

import android.content.Context
import androidx.room.Room
import app.billing2.PlayBillingClient
import app.billing2.PlayBillingGateway
import app.sync.VersionedLock
import billing.BillingClientApi
import billing.BillingConfig
import billing.CoreBillingOptions
import billing.EntitlementState
import billing2.EntitlementMigrations
import com.dornelia.sharedkit.core.billing.internal.data.local.CoreBillingDatabase
import dispatch.BillingClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

internal object BillingModule {

    fun createBillingComponent(
        applicationContext: Context,
        config: BillingConfig,
        lifetimeScope: CoroutineScope,
        options: CoreBillingOptions,
    ): BillingClientApi {
        // Only the application context is passed on, so the database and gateway never keep a
        // shorter-lived context such as an Activity.
        val appContext = applicationContext.applicationContext
        // Room needs a migration that covers the on-disk schema version to open an older database,
        // which is why the entitlement migration is registered here.
        val database = Room.databaseBuilder(
            appContext,
            CoreBillingDatabase::class.java,
            "core_billing.db",
        )
            .addMigrations(EntitlementMigrations.migration)
            .build()
        val gateway = PlayBillingClient { onDisconnected ->
            PlayBillingGateway(
                context = appContext,
                onDisconnected = onDisconnected,
            )
        }
        // Child job of the lifetime scope's job, so the manager stops with it.
        val managerJob = SupervisorJob(lifetimeScope.coroutineContext[Job])
        // Adding the supervisor job replaces the lifetime scope's job and keeps its other
        // elements, so a failing child coroutine does not cancel its siblings.
        val managerScope = CoroutineScope(lifetimeScope.coroutineContext + managerJob)
        // Starts as Loading. The coordinator reads and writes this flow through the two lambdas
        // below, and the manager gets the same instance, so both see one state.
        val state = MutableStateFlow<EntitlementState>(EntitlementState.Loading)
        // The same lock instance goes to the coordinator and to the manager as
        // operationSerializer.
        val lock = VersionedLock()
        val synchronizer = app.sync.EntitlementManager(
            config = config,
            activePurchaseGateway = gateway,
            entitlementDao = database.getEntitlementDao(),
            clock = BillingClock,
            refreshTimeoutMillis = options.entitlementRefreshTimeoutMillis,
            operationSerializer = lock,
            currentState = { state.value },
            publishState = { state.value = it },
        )
        return EntitlementManager(
            config = config,
            database = database,
            gateway = gateway,
            clock = BillingClock,
            scope = managerScope,
            managerJob = managerJob,
            entitlementRefreshCoordinator = synchronizer,
            operationSerializer = lock,
            mutableEntitlementState = state,
        )
    }
}
