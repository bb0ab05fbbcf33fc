/*
 * Declares the Room schema at version 2 over eight entity tables and exposes four DAOs through
 * abstract getters that Room's generated subclass implements. The catalog, purchases, entitlements
 * and refresh state are reached only through these getters. Any change to the entity list or to a
 * table's shape needs the version raised, because Room checks the stored schema against this one
 * when it opens the database.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import billing2.BillingBasePlanEntity
import billing2.BillingDataSource
import billing2.BillingEntitlementEntity
import billing2.BillingEntitlementProductStatusEntity
import billing2.BillingEntitlementRefreshEntity
import billing2.BillingOfferEntity
import billing2.BillingPricingPhaseEntity
import billing2.BillingProductEntity
import billing2.BillingPurchaseDao
import billing2.BillingPurchaseEntity
import billing2.BillingRefreshStateDao
import billing2.EntitlementSync

/**
 * The billing catalog and entitlement cache; Room.databaseBuilder loads CoreBillingDatabase_Impl.
 */
@Database(
    entities = [
        BillingProductEntity::class, BillingBasePlanEntity::class, BillingOfferEntity::class,
        BillingPricingPhaseEntity::class, BillingPurchaseEntity::class, BillingEntitlementEntity::class,
        BillingEntitlementRefreshEntity::class, BillingEntitlementProductStatusEntity::class,
    ],
    version = 2,
)
internal abstract class CoreBillingDatabase : RoomDatabase() {
    abstract fun getCatalogDao(): BillingDataSource

    /**
     * Room supplies this from its generated code; BillingPurchaseDao_Impl is that implementation,
     * and it holds the database with no queries.
     */
    abstract fun getPurchaseDao(): BillingPurchaseDao

    abstract fun getEntitlementDao(): EntitlementSync

    abstract fun getRefreshStateDao(): BillingRefreshStateDao
}
