package entitlement

import billing.BillingProduct
import billing2.BillingProductEntity
import billing2.groupProducts

/**
 * The product of a cached product row alone, without its base plans.
 */
fun BillingProductEntity.toBillingProduct(): BillingProduct =
    groupProducts(listOf(this), emptyList(), emptyList(), emptyList()).single()
