/*
 * Reads and writes the entitlement cache across three tables: product status rows, entitlement
 * rows with an active flag, and a refresh state row. The queries expose active entitlement ids and
 * product statuses as flows or as one-shot lists. The protected operations are used only by the
 * snapshot commit. That commit runs in one transaction: it writes statuses and purchases, clears
 * or deactivates entitlement rows, rebuilds the active entitlements from stored statuses, records
 * the refresh state, and returns the active ids.
 */
package billing2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * Entitlement cache operations and the commit of an authoritative entitlement snapshot.
 */
@Dao
internal abstract class EntitlementSync {
    /**
     * Inactive rows are left out, and the ids are returned sorted.
     */
    @get:Query("SELECT entitlementId FROM billing_entitlements WHERE active = 1 ORDER BY entitlementId")
    abstract val entitlementFlow: Flow<List<String>>

    /**
     * Returns only the rows whose productId is in the list, sorted by productId. Ids that have no
     * stored row are simply absent from the result.
     */
    @Query("SELECT * FROM billing_entitlement_product_status WHERE productId IN (:productIds) ORDER BY productId")
    abstract fun observeEntitlements(productIds: List<String>): Flow<List<BillingEntitlementProductStatusEntity>>

    /**
     * This is the one-shot form of the observeEntitlements query. The commit uses it to read
     * statuses back after writing them.
     */
    @Query("SELECT * FROM billing_entitlement_product_status WHERE productId IN (:productIds) ORDER BY productId")
    abstract suspend fun requestProductDetails(productIds: List<String>): List<BillingEntitlementProductStatusEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun saveEntitlements(entitlements: List<BillingEntitlementEntity>)

    /**
     * Always reads the row with singletonId 1, and returns null when that row is missing.
     */
    @Query("SELECT * FROM billing_entitlement_refresh_state WHERE singletonId = 1 LIMIT 1")
    protected abstract suspend fun loadRefreshState(): BillingEntitlementRefreshEntity?

    @Query("DELETE FROM billing_entitlement_product_status")
    protected abstract suspend fun fetchCatalogState()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun upsertProducts(productStatuses: List<BillingEntitlementProductStatusEntity>)

    /**
     * Sets active = 0 and stamps source and time on the listed entitlements only. The source may
     * be null.
     */
    @Query("UPDATE billing_entitlements SET active = 0, source = :source, updatedAt = :updatedAtMillis WHERE entitlementId IN (:entitlementIds)")
    protected abstract suspend fun saveProductStatuses(
        entitlementIds: List<String>,
        source: String?,
        updatedAtMillis: Long,
    )

    /**
     * Deletes every entitlement row, whether it is active or not.
     */
    @Query("DELETE FROM billing_entitlements")
    protected abstract suspend fun deleteStaleEntitlements()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun upsertEntitlements(purchases: List<BillingPurchaseEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun saveRefreshState(refreshState: BillingEntitlementRefreshEntity)

    /**
     * Persists one authoritative provider snapshot and returns the ids of the active entitlements.
     */
    @Transaction
    open suspend fun commitAuthoritativeEntitlementStatus(
        parsedProducts: List<BillingEntitlementProductStatusEntity>,
        activeProducts: List<BillingEntitlementProductStatusEntity>,
        refreshesCatalog: Boolean,
        refreshState: BillingEntitlementRefreshEntity,
        acknowledgedPurchases: List<BillingPurchaseEntity> = emptyList(),
        source: String? = null,
    ): Set<String> {
        // A catalog refresh writes every parsed product. Otherwise only the active products are
        // written, and the stored rows of other products stay as they were.
        val productsToUpsert = if (refreshesCatalog) parsedProducts else activeProducts
        // fetchCatalogState deletes all product status rows, so after a refresh the table holds
        // exactly the parsed products.
        if (refreshesCatalog) fetchCatalogState()
        if (productsToUpsert.isNotEmpty()) upsertProducts(productsToUpsert)
        if (acknowledgedPurchases.isNotEmpty()) upsertEntitlements(acknowledgedPurchases)

        // Ids are taken from every parsed product, including inactive ones.
        val productIds = parsedProducts.map { it.productId }
        val entitlementIds = parsedProducts.map { it.entitlementId }.distinct()
        // This read happens after the writes above, so it sees the rows just stored.
        val storedProducts = requestProductDetails(productIds)
        // A refresh wipes all entitlement rows. An incremental update instead marks the parsed
        // entitlements inactive, and the save below reactivates those that are still active.
        if (refreshesCatalog) {
            deleteStaleEntitlements()
        } else if (entitlementIds.isNotEmpty()) {
            saveProductStatuses(
                entitlementIds = entitlementIds,
                source = source,
                updatedAtMillis = refreshState.refreshedAtMillis,
            )
        }

        // Example: stored p1 (e1, active), p2 (e1, active) and p3 (e2, inactive) yield a single e1
        // entry built from p1, because rows come sorted by productId and distinctBy keeps the
        // first match. p3 is filtered out.
        val entitlements = storedProducts
            .filter(BillingEntitlementProductStatusEntity::active)
            .distinctBy(BillingEntitlementProductStatusEntity::entitlementId)
            .map { storedProduct ->
                val acknowledgedPurchase = acknowledgedPurchases.firstOrNull { purchase ->
                    purchase.productId == storedProduct.productId
                }
                // purchaseToken comes from the first acknowledged purchase with the same
                // productId, or is null when none matches.
                BillingEntitlementEntity(
                    entitlementId = storedProduct.entitlementId,
                    productId = storedProduct.productId,
                    purchaseToken = acknowledgedPurchase?.purchaseToken,
                    active = true,
                    source = source,
                    updatedAt = refreshState.refreshedAtMillis,
                )
            }
        // REPLACE brings entitlements deactivated above back with active = true and the new time.
        if (entitlements.isNotEmpty()) saveEntitlements(entitlements)

        // The previous state has to be read before saveRefreshState overwrites the single row.
        val previous = loadRefreshState()
        // A refresh always marks the snapshot complete. An incremental commit stays complete only
        // if the previous state was complete with the same fingerprint: previous F complete with
        // new F stays complete, but new G does not.
        saveRefreshState(
            refreshState.copy(
                completeSnapshot = refreshesCatalog ||
                    (previous?.catalogFingerprint == refreshState.catalogFingerprint &&
                        previous.completeSnapshot),
            ),
        )
        // The linked set keeps the entitlements in productId order.
        return entitlements.mapTo(linkedSetOf()) { entitlement -> entitlement.entitlementId }
    }
}
