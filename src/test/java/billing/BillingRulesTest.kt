/*
 * Checks billing rules on Room's in-memory database under Robolectric: a purchase whose signature
 * cannot be verified unlocks nothing, the product validator refuses duplicate ids, and the
 * versioned lock skips work whose version is stale. The gateway and acknowledger return fixed
 * successes so only verification decides each outcome, and the clock always reads 7.
 */
package billing

import android.util.Base64
import androidx.room.Room
import app.sync.LockResult
import app.sync.VersionedLock
import app.time.Clock
import com.dornelia.sharedkit.core.billing.internal.data.local.CoreBillingDatabase
import entitlement.Acknowledger
import entitlement.PurchaseRecord
import entitlement.PurchaseSync
import entitlement.SyncResult
import gateway.ActivePurchaseGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Purchase verification, config validation and the versioned lock. */
@RunWith(RobolectricTestRunner::class)
class BillingRulesTest {
    private val clock = Clock { 7L }
    /**
     * One unacknowledged subscription purchase for product monthly, shared by the refresh and sync
     * cases; only its signature is ever changed, through copy.
     */
    private val purchase = PurchaseRecord(
        "token", "monthly", ProductKind.SUBS, "order", 1L, PurchaseState.Purchased,
        false, true, """{"productId":"monthly"}""", "c2lnbmF0dXJl",
    )

    /**
     * With no products given, the config holds one subscription, monthly, granting premium, which
     * matches the purchase's product id.
     */
    private fun config(verifier: PurchaseCallback, vararg products: BillingProductConfig) =
        BillingConfig(products.toList().ifEmpty { listOf(BillingProductConfig("monthly", ProductKind.SUBS, "premium")) }, verifier)

    @Test
    fun purchaseWithBlankKeyOrBadSignatureIsRefused() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CoreBillingDatabase::class.java).build()
        // A blank key: the Play refresh fails and grants nothing.
        var state: EntitlementState = EntitlementState.Loading
        val gateway = object : ActivePurchaseGateway {
            override suspend fun queryPurchases() = Result.success(listOf(purchase))
        }
        // The manager reads and publishes its state through the two lambdas, so the local var
        // shows what it last stored.
        val refresh = app.sync.EntitlementManager(
            config(PlayPurchaseVerifier("")), gateway, db.getEntitlementDao(), clock, 10_000L, VersionedLock(), { state }, { state = it },
        )
        // The cast fails the test unless refresh returns Failure; its stage is signature
        // verification, and that same Failure is what was stored in state.
        val refreshed = refresh.refreshEntitlements() as EntitlementState.Failure
        assertEquals(BillingErrorCode.PURCHASE_SIGNATURE_INVALID, refreshed.failure.stage)
        assertEquals(refreshed, state)

        // A key that is no key, and a signature that is no signature: the purchase update is refused.
        val signature = Base64.encodeToString("other".toByteArray(), Base64.NO_WRAP)
        val events = mutableListOf<BillingEvent>()
        val acknowledger = object : Acknowledger {
            override suspend fun acknowledgePurchase(purchaseToken: String) = Result.success(Unit)
        }
        val sync = PurchaseSync(
            config(PlayPurchaseVerifier(Base64.encodeToString("no key".toByteArray(), Base64.NO_WRAP))),
            db.getEntitlementDao(), acknowledger, clock, VersionedLock(), emitEvent = { events += it },
        )
        // A refused purchase yields an empty SyncResult, one PurchaseFailed event at the signature
        // stage and an empty entitlement flow.
        assertEquals(SyncResult(emptySet(), 0), sync.syncPurchases(listOf(purchase.copy(signature = signature)), "test"))
        assertEquals(BillingErrorCode.PURCHASE_SIGNATURE_INVALID, (events.single() as BillingEvent.PurchaseFailed).failure.stage)
        assertEquals(emptyList<String>(), db.getEntitlementDao().entitlementFlow.first())
        // No refresh-state row is written either, so a refused sync leaves the store as it was
        // before.
        assertNull(db.getRefreshStateDao().observeRefreshState().first())
        db.close()
    }

    @Test
    fun validatorRejectsDuplicateIds() {
        val verifier = PlayPurchaseVerifier("")
        val plan = BasePlan("monthly", ProductKind.SUBS, "premium", RecurrenceMode.InfiniteRecurring, "intro")
        fun product(vararg plans: BasePlan) = BillingProductConfig("subs", ProductKind.SUBS, "premium", plans.toList())
        // The factory validates before it builds anything.
        fun rejection(config: BillingConfig) = assertThrows(IllegalArgumentException::class.java) {
            BillingClientFactory.create(RuntimeEnvironment.getApplication(), config, CoroutineScope(Job()))
        }.message
        // Distinct plan and offer ids pass.
        ProductValidator.validate(config(verifier, product(plan, plan.copy(basePlanId = "yearly", activeOfferId = "trial"))))

        // Two products with the same id fail first; one id repeated across plans fails as a
        // base-plan clash even with distinct offers, and distinct plans that share an offer id
        // fail as an offer clash, so offer ids must differ across all plans of a product.
        assertEquals("Product IDs must be unique.", rejection(config(verifier, product(), product())))
        assertEquals("Base-plan IDs must be unique within a product.", rejection(config(verifier, product(plan, plan.copy(activeOfferId = "trial")))))
        assertEquals("Offer IDs must be unique within a product.", rejection(config(verifier, product(plan, plan.copy(basePlanId = "yearly")))))
    }

    @Test
    fun supersededLockRunReportsSuperseded() = runBlocking {
        val lock = VersionedLock()
        // Each nextVersion call issues a newer version, so once current is taken, stale is
        // superseded: its block never runs and Superseded comes back, while current's block runs
        // and its value returns wrapped in Value.
        val stale = lock.nextVersion()
        val current = lock.nextVersion()
        var ran = false

        assertEquals(LockResult.Superseded, lock.runExclusive(stale) { ran = true })
        assertFalse(ran)
        assertEquals(LockResult.Value("done"), lock.runExclusive(current) { "done" })
    }
}
