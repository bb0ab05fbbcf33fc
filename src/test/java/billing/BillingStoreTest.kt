/*
 * Exercises the Room billing database: the catalogue written and read back through its DAO, an
 * entitlement snapshot committed and observed, and the migration from schema version 1 to 2. The
 * DAO tests use in-memory databases; the migration test needs a real file, because it reopens it
 * with plain SQLite to strip it back to version 1 before Room opens it again with the migration
 * added.
 */
package billing

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import app.catalog.ProductDetailsModel
import app.catalog.ProductItem
import app.catalog.SubscriptionOffer
import billing2.BillingEntitlementProductStatusEntity
import billing2.BillingEntitlementRefreshEntity
import billing2.BillingPurchaseEntity
import billing2.EntitlementMigrations
import billing2.groupProducts
import com.dornelia.sharedkit.core.billing.internal.data.local.CoreBillingDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Room store: catalogue, entitlement snapshot and the 1->2 migration. */
@RunWith(RobolectricTestRunner::class)
class BillingStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One pricing phase shared by the plan and its offer; 4_990_000 is the $4.99 price scaled by a
     * million.
     */
    private val phase = BillingPricingPhase("$4.99", 4_990_000L, "USD", "P1M", 0, RecurrenceMode.InfiniteRecurring)
    private val model = ProductDetailsModel(
        "monthly", ProductKind.SUBS, "Monthly", "Monthly premium", "Premium",
        listOf(
            ProductItem(
                "premium-monthly", "P1M", "$4.99", 4_990_000L, "USD",
                offers = listOf(SubscriptionOffer(null, "base-token", "[]", false, false, listOf(phase))),
                pricingPhases = listOf(phase),
            ),
        ),
    )

    // The app's own start opens core_billing.db, so the file tests use a name of their own.
    private fun open(): CoreBillingDatabase =
        Room.databaseBuilder(context, CoreBillingDatabase::class.java, "core_billing_test.db")
            .addMigrations(EntitlementMigrations.migration)
            .build()

    private fun openInMemory() = Room.inMemoryDatabaseBuilder(context, CoreBillingDatabase::class.java).build()

    @Test
    fun catalogueIsWrittenAndReadBackThroughTheDaos() = runBlocking {
        val db = openInMemory()
        val dao = db.getCatalogDao()
        dao.replaceCatalog(listOf(model), 1_000L)

        // groupProducts rebuilds the nested products from the four flat tables; the offer token is
        // not part of BillingOffer, so it is checked separately through fetchOffer.
        val products = groupProducts(dao.fetchProducts(), dao.fetchBasePlans(), dao.fetchOffers(), dao.fetchPricingPhases())
        val plan = BillingBasePlan(
            "premium-monthly", "P1M", "$4.99", 4_990_000L, "USD",
            listOf(BillingOffer(null, false, false, listOf(phase))), listOf(phase),
        )
        assertEquals(listOf(BillingProduct("monthly", ProductKind.SUBS, "Monthly", "Monthly premium", "Premium", listOf(plan))), products)
        assertEquals("base-token", dao.fetchOffer("monthly", "premium-monthly")?.offerToken)
        // lastFetchedAt holds the time handed to replaceCatalog, not the clock.
        assertEquals(1_000L, dao.fetchProduct("monthly")?.lastFetchedAt)
        // A new catalogue replaces the old one.
        dao.replaceCatalog(emptyList(), 2_000L)
        // Products and pricing phases are both empty after replacing with an empty list, so a
        // replace removes child rows as well as products.
        assertEquals(emptyList<Any>(), dao.productsFlow().first() + dao.pricingPhasesFlow().first())
        db.close()
    }

    @Test
    fun entitlementSnapshotIsCommittedAndReadBack() = runBlocking {
        val db = openInMemory()
        val dao = db.getEntitlementDao()
        val statuses = listOf(
            BillingEntitlementProductStatusEntity("monthly", "premium", true, 5L),
            BillingEntitlementProductStatusEntity("yearly", "premium", false, 5L),
        )
        val purchase = BillingPurchaseEntity("token", "monthly", "SUBS", "order", 4L, "Purchased", true, true, "{}", "sig", 5L)

        // The commit writes statuses, refresh record and purchases together and returns the
        // unlocked entitlements: here premium, from the one status marked true.
        val unlocked = dao.commitAuthoritativeEntitlementStatus(
            statuses, statuses, true, BillingEntitlementRefreshEntity(catalogFingerprint = "fp", refreshedAtMillis = 5L),
            listOf(purchase), "test",
        )

        assertEquals(setOf("premium"), unlocked)
        assertEquals(statuses, dao.observeEntitlements(listOf("monthly", "yearly")).first())
        assertEquals(listOf("premium"), dao.entitlementFlow.first())
        // The row read back carries id 1 and true in its last field, values the passed entity left
        // at their defaults, so the DAO fills them in on commit.
        assertEquals(BillingEntitlementRefreshEntity(1, "fp", 5L, true), db.getRefreshStateDao().observeRefreshState().first())
        db.close()
    }

    @Test
    fun version1DatabaseMigratesToVersion2() = runBlocking {
        // Creates the file at version 2 with a catalogue in it, then closes it so plain SQLite can
        // open the same file.
        open().apply { getCatalogDao().replaceCatalog(listOf(model), 1_000L) }.close()
        // Back to the version 1 schema: the two tables the migration adds are gone.
        SQLiteDatabase.openDatabase(context.getDatabasePath("core_billing_test.db").path, null, SQLiteDatabase.OPEN_READWRITE).apply {
            execSQL("DROP TABLE billing_entitlement_refresh_state")
            execSQL("DROP TABLE billing_entitlement_product_status")
            // Setting the user version to 1 makes Room treat the file as the old schema and run
            // EntitlementMigrations.migration on the next open.
            version = 1
        }.close()

        val db = open()
        // The catalogue rows survive the migration, and the entitlement tables it recreates start
        // empty.
        assertEquals(listOf("monthly"), db.getCatalogDao().fetchProducts().map { it.productId })
        assertNull(db.getRefreshStateDao().observeRefreshState().first())
        assertEquals(emptyList<Any>(), db.getEntitlementDao().requestProductDetails(listOf("monthly")))
        db.close()
    }
}
