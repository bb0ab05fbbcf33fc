/*
 * Keeps the Play catalog in the database and exposes it as a flow: fetchCatalog writes and
 * catalogFlow reads. A successful fetch reaches collectors only through the table flows that
 * replaceCatalog changes, never through a return value.
 */
package app.catalog

import app.billing2.CatalogGateway
import app.time.Clock
import billing.BillingConfig
import billing.BillingProduct
import billing2.BillingDataSource
import billing2.groupProducts
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * The product catalog: fetched from Play for the configured products, kept in the database, and
 * read back from there.
 */
class CatalogRepository(
    private val config: BillingConfig,
    private val gateway: CatalogGateway,
    private val catalogDao: BillingDataSource,
    private val clock: Clock,
) {
    /**
     * The stored catalog, emitted again whenever one of its four tables changes.
     */
    val catalogFlow: Flow<List<BillingProduct>> =
        combine(
            catalogDao.productsFlow(),
            catalogDao.basePlansFlow(),
            catalogDao.offersFlow(),
            catalogDao.pricingPhasesFlow(),
        ) { products, basePlans, offers, pricingPhases ->
            groupProducts(products, basePlans, offers, pricingPhases)
        }

    /**
     * Queries Play and replaces the stored catalog. A failed query leaves the stored catalog as it
     * was.
     */
    suspend fun fetchCatalog() {
        // Each fetch queries all configured products at once. The stored rows are replaced in one
        // call stamped with clock.now(), and a failure is dropped without an event or an error.
        gateway.queryProductDetails(config.products)
            .onSuccess { products -> catalogDao.replaceCatalog(products, clock.now()) }
    }
}
