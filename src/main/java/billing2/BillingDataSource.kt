package billing2

import kotlinx.coroutines.flow.Flow
import v1.ProductDetailsModel

internal abstract class BillingDataSource {
    abstract fun productsFlow(): Flow<List<BillingProductEntity>>
    abstract fun entitlementsFlow(): Flow<List<BillingEntitlementEntity>>
    abstract fun productStatusesFlow(): Flow<List<BillingEntitlementProductStatusEntity>>
    abstract fun refreshStateFlow(): Flow<BillingEntitlementRefreshEntity?>

    protected abstract suspend fun fetchProducts()
    protected abstract suspend fun fetchBasePlans()
    abstract suspend fun fetchBasePlan(productId: String, basePlanId: String)
    protected abstract suspend fun fetchOffers()
    abstract suspend fun fetchOffer(productId: String, basePlanId: String)
    protected abstract suspend fun fetchPricingPhases()
    abstract suspend fun fetchEntitlements()
    abstract suspend fun fetchProductStatuses()
    abstract suspend fun fetchRefreshState()
    abstract suspend fun fetchEntitlement(productId: String)
    abstract suspend fun clearCache()
    protected abstract suspend fun storeProducts(products: List<BillingProductEntity>)
    protected abstract suspend fun storeBasePlans(basePlans: List<BillingBasePlanEntity>)
    protected abstract suspend fun storeOffers(offers: List<BillingOfferEntity>)
    protected abstract suspend fun storePricingPhases(pricingPhases: List<BillingPricingPhaseEntity>)

    /**
     * Turns the nested catalog into four flat lists of rows linked by composite keys. Every
     * product row gets the same fetchedAt, and an empty list stores four empty lists.
     */
    suspend fun mapCatalog(products: List<ProductDetailsModel>, fetchedAt: Long) {
        // All four fetches finish, one after another, before the first store begins.
        fetchProducts()
        fetchBasePlans()
        fetchOffers()
        fetchPricingPhases()

        storeProducts(
            products.map { product -> product.toProductEntity(lastFetchedAt = fetchedAt) },
        )
        // Parent rows are stored before child rows: products, base plans, offers, then pricing
        // phases.
        storeBasePlans(
            products.flatMap { product ->
                product.productItems.map { item ->
                    item.toBasePlanEntity(productId = product.productId)
                }
            },
        )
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
        // This list holds both the base plan's own phases (offerId null) and every offer's phases.
        storePricingPhases(
            products.flatMap { product ->
                product.productItems.flatMap { item ->
                    item.toPricingPhaseEntities(productId = product.productId)
                }
            },
        )
    }
}
