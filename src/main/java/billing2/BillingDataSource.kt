/*
 * Reads and rewrites a locally stored product catalog split over four Room tables: products, base
 * plans, offers and pricing phases. The Flow queries hand observers whole-table lists in a fixed
 * sort order, and the fetch queries return the same rows once or a single row by key. The delete
 * and store methods are protected, so outside callers change the tables only through
 * replaceCatalog. That method clears all four tables and refills them from catalog models, using
 * the row mappers to flatten each product's nested plans, offers and phases.
 */
package billing2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import app.catalog.ProductDetailsModel

@Dao
abstract class BillingDataSource {
    /**
     * Room emits the list again whenever the table changes, and the ORDER BY keeps the same data
     * in the same order.
     */
    @Query("SELECT * FROM billing_products ORDER BY productId")
    abstract fun productsFlow(): Flow<List<BillingProductEntity>>
    @Query("SELECT * FROM billing_base_plans ORDER BY productId, basePlanId")
    abstract fun basePlansFlow(): Flow<List<BillingBasePlanEntity>>
    @Query("SELECT * FROM billing_offers ORDER BY productId, basePlanId, offerId")
    abstract fun offersFlow(): Flow<List<BillingOfferEntity>>
    /**
     * Sorting by phaseIndex last keeps each offer's phases in billing order, and groupProducts
     * keeps that order because groupBy preserves input order.
     */
    @Query("SELECT * FROM billing_pricing_phases ORDER BY productId, basePlanId, offerId, phaseIndex")
    abstract fun pricingPhasesFlow(): Flow<List<BillingPricingPhaseEntity>>

    /**
     * Only replaceCatalog calls these deletes, in the order pricing phases, offers, base plans,
     * products.
     */
    @Query("DELETE FROM billing_pricing_phases")
    protected abstract suspend fun deletePricingPhases()
    @Query("DELETE FROM billing_offers")
    protected abstract suspend fun deleteOffers()
    @Query("SELECT * FROM billing_base_plans WHERE productId = :productId AND basePlanId = :basePlanId LIMIT 1")
    abstract suspend fun fetchBasePlan(productId: String, basePlanId: String): BillingBasePlanEntity?
    @Query("DELETE FROM billing_base_plans")
    protected abstract suspend fun deleteBasePlans()
    /**
     * Matches the offer row whose offerId is null, because "= NULL" never matches in SQL. Returns
     * null when no such row exists.
     */
    @Query("SELECT * FROM billing_offers WHERE productId = :productId AND basePlanId = :basePlanId AND offerId IS NULL LIMIT 1")
    abstract suspend fun fetchOffer(productId: String, basePlanId: String): BillingOfferEntity?
    @Query("DELETE FROM billing_products")
    protected abstract suspend fun deleteProducts()
    @Query("SELECT * FROM billing_base_plans ORDER BY productId, basePlanId")
    abstract suspend fun fetchBasePlans(): List<BillingBasePlanEntity>
    @Query("SELECT * FROM billing_offers ORDER BY productId, basePlanId, offerId")
    abstract suspend fun fetchOffers(): List<BillingOfferEntity>
    @Query("SELECT * FROM billing_pricing_phases ORDER BY productId, basePlanId, offerId, phaseIndex")
    abstract suspend fun fetchPricingPhases(): List<BillingPricingPhaseEntity>
    @Query("SELECT * FROM billing_products WHERE productId = :productId LIMIT 1")
    abstract suspend fun fetchProduct(productId: String): BillingProductEntity?
    @Query("SELECT * FROM billing_products ORDER BY productId")
    abstract suspend fun fetchProducts(): List<BillingProductEntity>
    /**
     * With REPLACE, a row that collides on a unique key overwrites the stored row instead of
     * failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun storeProducts(products: List<BillingProductEntity>)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun storeBasePlans(basePlans: List<BillingBasePlanEntity>)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun storeOffers(offers: List<BillingOfferEntity>)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun storePricingPhases(pricingPhases: List<BillingPricingPhaseEntity>)

    @Transaction
    open suspend fun replaceCatalog(products: List<ProductDetailsModel>, fetchedAt: Long) {
        // All four deletes finish, one after another, before the first store begins.
        deletePricingPhases()
        deleteOffers()
        deleteBasePlans()
        deleteProducts()

        // Every product row gets the same fetchedAt as its lastFetchedAt.
        storeProducts(
            products.map { product -> product.toProductEntity(lastFetchedAt = fetchedAt) },
        )
        // One row per ProductItem: product "p1" with items "monthly" and "yearly" gives ids
        // "p1:monthly" and "p1:yearly".
        storeBasePlans(
            products.flatMap { product ->
                product.productItems.map { item ->
                    item.toBasePlanEntity(productId = product.productId)
                }
            },
        )
        // Each offer row carries its parent ids, which groupProducts uses to put it back under the
        // right base plan.
        storeOffers(
            products.flatMap { product ->
                product.productItems.flatMap { item ->
                    item.offers.map { offer ->
                        offer.toOfferEntity(
                            productId = product.productId,
                            basePlanId = item.basePlanId,
                        )
                    }
                }
            },
        )
        // Holds both each base plan's own phases (offerId null) and every offer's phases, as
        // toPricingPhaseEntities builds them.
        storePricingPhases(
            products.flatMap { product ->
                product.productItems.flatMap { item ->
                    item.toPricingPhaseEntities(productId = product.productId)
                }
            },
        )
    }
}
