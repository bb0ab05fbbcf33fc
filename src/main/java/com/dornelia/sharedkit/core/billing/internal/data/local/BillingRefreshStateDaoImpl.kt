/*
 * Exposes the single refresh-state row with singletonId 1 as a Flow that emits the mapped row, or
 * null when it is absent, and re-queries whenever billing_entitlement_refresh_state changes. Rows
 * are mapped column by column, turning the integer completeSnapshot back into a boolean. The
 * insert adapter holds the matching INSERT OR REPLACE statement for that table.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import billing2.BillingEntitlementRefreshEntity
import billing2.BillingRefreshStateDao
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal class BillingRefreshStateDaoImpl(
  __db: RoomDatabase,
) : BillingRefreshStateDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfBillingEntitlementRefreshEntity:
      EntityInsertAdapter<BillingEntitlementRefreshEntity> = RefreshStateInsertAdapter()

  init {
    this.__db = __db
  }

  /**
   * Each collection emits the current row first and emits again after any write to this table
   * through the same database, including writes made by BillingEntitlementDaoImpl.
   */
  public override fun observeRefreshState(): Flow<BillingEntitlementRefreshEntity?> {
    val _sql: String =
        "SELECT * FROM billing_entitlement_refresh_state WHERE singletonId = 1 LIMIT 1"
    return createFlow(__db, false, arrayOf("billing_entitlement_refresh_state")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are resolved by name because SELECT * gives no fixed order; a missing column
        // throws instead of reading the wrong one.
        val _columnIndexOfSingletonId: Int = getColumnIndexOrThrow(_stmt, "singletonId")
        val _columnIndexOfCatalogFingerprint: Int = getColumnIndexOrThrow(_stmt,
            "catalogFingerprint")
        val _columnIndexOfRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "refreshedAtMillis")
        val _columnIndexOfIsCompleteSnapshot: Int = getColumnIndexOrThrow(_stmt, "completeSnapshot")
        val _result: BillingEntitlementRefreshEntity?
        if (_stmt.step()) {
          val _tmpSingletonId: Int
          _tmpSingletonId = _stmt.getLong(_columnIndexOfSingletonId).toInt()
          val _tmpCatalogFingerprint: String
          _tmpCatalogFingerprint = _stmt.getText(_columnIndexOfCatalogFingerprint)
          val _tmpRefreshedAt: Long
          _tmpRefreshedAt = _stmt.getLong(_columnIndexOfRefreshedAt)
          val _tmpIsCompleteSnapshot: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCompleteSnapshot).toInt()
          // Any non-zero stored value reads as true.
          _tmpIsCompleteSnapshot = _tmp != 0
          _result =
              BillingEntitlementRefreshEntity(_tmpSingletonId, _tmpCatalogFingerprint,
              _tmpRefreshedAt,
              _tmpIsCompleteSnapshot)
        } else {
          // When no row has singletonId 1, the Flow emits null rather than failing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private class RefreshStateInsertAdapter :
      EntityInsertAdapter<BillingEntitlementRefreshEntity>() {
    /**
     * Bind indexes 1 to 4 follow the column order listed in this statement, with completeSnapshot
     * stored as 1 or 0.
     */
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `billing_entitlement_refresh_state` (`singletonId`,`catalogFingerprint`,`refreshedAtMillis`,`completeSnapshot`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement,
        entity: BillingEntitlementRefreshEntity) {
      statement.bindLong(1, entity.singletonId.toLong())
      statement.bindText(2, entity.catalogFingerprint)
      statement.bindLong(3, entity.refreshedAtMillis)
      val _tmp: Int = if (entity.completeSnapshot) 1 else 0
      statement.bindLong(4, _tmp.toLong())
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
