/*
 * Observes the single refresh-state row, singletonId 1, as a Flow that emits null while no such
 * row exists.
 */
package billing2

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
internal interface BillingRefreshStateDao {
    @Query("SELECT * FROM billing_entitlement_refresh_state WHERE singletonId = 1 LIMIT 1")
    fun observeRefreshState(): Flow<BillingEntitlementRefreshEntity?>
}
