package billing2

import androidx.room.Dao

/**
 * The DAO of billing_purchases; the purchases are written by EntitlementSync's commit.
 */
@Dao
internal interface BillingPurchaseDao
