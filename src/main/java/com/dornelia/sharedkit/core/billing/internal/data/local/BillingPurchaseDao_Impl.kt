/*
 * Implements BillingPurchaseDao over a RoomDatabase that it keeps but never queries, and its
 * companion reports that no type converters are needed.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local

import androidx.room.RoomDatabase
import billing2.BillingPurchaseDao
import kotlin.reflect.KClass

/**
 * Room DAO over billing_purchases; it declares no queries of its own.
 */
internal class BillingPurchaseDao_Impl(
  __db: RoomDatabase,
) : BillingPurchaseDao {
  private val __db: RoomDatabase = __db

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
