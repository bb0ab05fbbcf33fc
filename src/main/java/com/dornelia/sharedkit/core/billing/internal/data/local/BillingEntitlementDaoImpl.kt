/*
 * Stores and reads billing entitlements, product statuses, purchases and a refresh-state row in
 * SQLite through Room. Writes go through reusable INSERT OR REPLACE adapters or through UPDATE and
 * DELETE statements built here, and each runs on a writable connection inside a transaction. Reads
 * map rows back into entity objects, and two of them are returned as Flows that re-run whenever
 * their table changes. commitAuthoritativeEntitlementStatus wraps the base class logic in one
 * transaction, so the statements issued while it runs commit or roll back together. The only state
 * shared across calls is the RoomDatabase handle and the four stateless insert adapters.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import billing2.BillingEntitlementEntity
import billing2.BillingEntitlementProductStatusEntity
import billing2.BillingEntitlementRefreshEntity
import billing2.BillingPurchaseEntity
import billing2.EntitlementSync
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal class BillingEntitlementDaoImpl(
  __db: RoomDatabase,
) : EntitlementSync() {
  private val __db: RoomDatabase

  /**
   * Each adapter holds only its statement text and binding logic. One instance per entity type is
   * kept for the life of the DAO and is reused by every insert call.
   */
  private val __insertAdapterOfBillingEntitlementEntity: EntityInsertAdapter<BillingEntitlementEntity> =
      EntitlementInsertAdapter()

  private val __insertAdapterOfBillingEntitlementProductStatusEntity:
      EntityInsertAdapter<BillingEntitlementProductStatusEntity> = ProductStatusInsertAdapter()

  private val __insertAdapterOfBillingPurchaseEntity: EntityInsertAdapter<BillingPurchaseEntity> =
      PurchaseInsertAdapter()

  private val __insertAdapterOfBillingEntitlementRefreshEntity:
      EntityInsertAdapter<BillingEntitlementRefreshEntity> = EntitlementRefreshStateInsertAdapter()

  init {
    this.__db = __db
  }

  // Runs the base implementation inside a single database transaction.
  public override suspend fun commitAuthoritativeEntitlementStatus(
    parsedProducts: List<BillingEntitlementProductStatusEntity>,
    activeProducts: List<BillingEntitlementProductStatusEntity>,
    refreshesCatalog: Boolean,
    refreshState: BillingEntitlementRefreshEntity,
    acknowledgedPurchases: List<BillingPurchaseEntity>,
    source: String?,
  ): Set<String> = performInTransactionSuspending(__db) {
    // The result is whatever set the base implementation returns. If that code throws, the
    // transaction is rolled back, so no partial write from this call remains.
    super.commitAuthoritativeEntitlementStatus(
        parsedProducts, activeProducts,
        refreshesCatalog, refreshState, acknowledgedPurchases, source,
        )
  }

  /**
   * The SQL is built at call time because the IN list needs one placeholder per ID. Every matching
   * billing_entitlements row gets active = 0 plus the given source and timestamp. For example, IDs
   * [a, b, c] give IN (?,?,?), with source bound at 1, cachedAt at 2, and a, b and c at 3, 4 and
   * 5.
   */
  protected override suspend fun saveProductStatuses(
    activeEntitlementIds: List<String>,
    source: String?,
    cachedAt: Long,
  ) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE billing_entitlements SET active = 0, source = ")
    _stringBuilder.append("?")
    _stringBuilder.append(", updatedAt = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" WHERE entitlementId IN (")
    val _inputSize: Int = activeEntitlementIds.size
    // An empty list yields IN (), which SQLite treats as matching no row, so the update then
    // changes nothing.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The flags false, true request a writable connection inside a transaction.
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null source is bound as SQL NULL rather than skipped, so the source column is
        // overwritten with NULL.
        if (source == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, source)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, cachedAt)
        // List arguments start after the two fixed ones and follow list order, matching the
        // placeholders appended above.
        _argIndex = 3
        for (_item: String in activeEntitlementIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step runs the UPDATE, which returns no rows.
        _stmt.step()
      } finally {
        // The statement is closed in finally, so it is released even when binding or stepping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * There is no WHERE clause, so every row in billing_entitlements is removed whatever its active
   * flag or source.
   */
  protected override suspend fun deleteStaleEntitlements() {
    val _sql: String = "DELETE FROM billing_entitlements"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of billing_entitlement_product_status, using the same writable,
   * transactional path as the other writes.
   */
  protected override suspend fun fetchCatalogState() {
    val _sql: String = "DELETE FROM billing_entitlement_product_status"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the stored statuses for the given product IDs, sorted by productId. IDs with no row
   * are simply absent, and a duplicated input ID still matches its row only once, because IN tests
   * each row rather than each argument.
   */
  public override suspend fun requestProductDetails(productIds: List<String>):
      List<BillingEntitlementProductStatusEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM billing_entitlement_product_status WHERE productId IN (")
    val _inputSize: Int = productIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY productId")
    val _sql: String = _stringBuilder.toString()
    // The flags true, false request a read-only connection with no transaction, since the query
    // only reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in productIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column positions are looked up by name once, before the loop, because SELECT * leaves
        // their order to the table definition. A missing column throws instead of silently reading
        // another one.
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfEntitlementId: Int = getColumnIndexOrThrow(_stmt, "entitlementId")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<BillingEntitlementProductStatusEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: BillingEntitlementProductStatusEntity
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpEntitlementId: String
          _tmpEntitlementId = _stmt.getText(_columnIndexOfEntitlementId)
          val _tmpIsActive: Boolean
          val _tmp: Int
          // Booleans are stored as integers: 0 reads as false, and any other value, not only 1,
          // reads as true.
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item_1 =
              BillingEntitlementProductStatusEntity(_tmpProductId, _tmpEntitlementId,
              _tmpIsActive,
              _tmpUpdatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads at most the one row whose singletonId is 1, and returns null when no such row exists.
   */
  protected override suspend fun loadRefreshState(): BillingEntitlementRefreshEntity? {
    val _sql: String =
        "SELECT * FROM billing_entitlement_refresh_state WHERE singletonId = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
          _tmpIsCompleteSnapshot = _tmp != 0
          _result =
              BillingEntitlementRefreshEntity(_tmpSingletonId, _tmpCatalogFingerprint,
              _tmpRefreshedAt,
              _tmpIsCompleteSnapshot)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The getter builds a new Flow on every access. Each collector runs the query once, then again
   * after any write to billing_entitlements, and emits the active IDs in ascending order.
   */
  public override val entitlementFlow: Flow<List<String>>
    get() {
      val _sql: String =
          "SELECT entitlementId FROM billing_entitlements WHERE active = 1 ORDER BY entitlementId"
      return createFlow(__db, false, arrayOf("billing_entitlements")) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          val _result: MutableList<String> = mutableListOf()
          while (_stmt.step()) {
            val _item: String
            // Index 0 is used directly because the query selects only entitlementId.
            _item = _stmt.getText(0)
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }

  /**
   * Uses the same query and row mapping as requestProductDetails, but returns a Flow that re-runs
   * whenever billing_entitlement_product_status changes. The placeholder count is fixed from
   * productIds when the Flow is built, and the IDs are bound again on each re-run.
   */
  public override fun observeEntitlements(productIds: List<String>):
      Flow<List<BillingEntitlementProductStatusEntity>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM billing_entitlement_product_status WHERE productId IN (")
    val _inputSize: Int = productIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY productId")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("billing_entitlement_product_status")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in productIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfEntitlementId: Int = getColumnIndexOrThrow(_stmt, "entitlementId")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _result: MutableList<BillingEntitlementProductStatusEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: BillingEntitlementProductStatusEntity
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpEntitlementId: String
          _tmpEntitlementId = _stmt.getText(_columnIndexOfEntitlementId)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item_1 =
              BillingEntitlementProductStatusEntity(_tmpProductId, _tmpEntitlementId,
              _tmpIsActive,
              _tmpUpdatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Each entity is written with INSERT OR REPLACE, so a row that conflicts on a unique key is
   * replaced instead of the insert failing. An empty list writes nothing.
   */
  public override suspend fun saveEntitlements(entitlements: List<BillingEntitlementEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfBillingEntitlementEntity.insert(_connection, entitlements)
    }
  }

  protected override suspend fun upsertProducts(productStatuses: List<BillingEntitlementProductStatusEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfBillingEntitlementProductStatusEntity.insert(_connection, productStatuses)
    }
  }

  /**
   * Writes the given purchases into billing_purchases through the same replace-on-conflict path.
   */
  protected override suspend fun upsertEntitlements(purchases: List<BillingPurchaseEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfBillingPurchaseEntity.insert(_connection, purchases)
    }
  }

  /**
   * loadRefreshState only ever reads back the row with singletonId 1, so a state saved with any
   * other singletonId is not returned there.
   */
  protected override suspend fun saveRefreshState(refreshState: BillingEntitlementRefreshEntity) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfBillingEntitlementRefreshEntity.insert(_connection, refreshState)
    }
  }

  /**
   * The column order in this INSERT fixes bind indexes 1 to 6 in bind, so changing one requires
   * changing the other.
   */
  private class EntitlementInsertAdapter :
      EntityInsertAdapter<BillingEntitlementEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `billing_entitlements` (`entitlementId`,`productId`,`purchaseToken`,`active`,`source`,`updatedAt`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BillingEntitlementEntity) {
      statement.bindText(1, entity.entitlementId)
      statement.bindText(2, entity.productId)
      // purchaseToken and source are nullable and are bound as NULL when absent; the remaining
      // text fields are always bound as text.
      val _tmpPurchaseToken: String? = entity.purchaseToken
      if (_tmpPurchaseToken == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpPurchaseToken)
      }
      // Storing active as 1 or 0 lets the active = 1 filter in entitlementFlow match rows written
      // here.
      val _tmp: Int = if (entity.active) 1 else 0
      statement.bindLong(4, _tmp.toLong())
      val _tmpSource: String? = entity.source
      if (_tmpSource == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpSource)
      }
      statement.bindLong(6, entity.updatedAt)
    }
  }

  /**
   * Maps the four product-status fields to indexes 1 to 4. updatedAtMillis is the column that the
   * two product-status queries read back.
   */
  private class ProductStatusInsertAdapter :
      EntityInsertAdapter<BillingEntitlementProductStatusEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `billing_entitlement_product_status` (`productId`,`entitlementId`,`active`,`updatedAtMillis`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement,
        entity: BillingEntitlementProductStatusEntity) {
      statement.bindText(1, entity.productId)
      statement.bindText(2, entity.entitlementId)
      val _tmp: Int = if (entity.active) 1 else 0
      statement.bindLong(3, _tmp.toLong())
      statement.bindLong(4, entity.updatedAtMillis)
    }
  }

  /**
   * Binds eleven columns in the listed order. Only orderId is nullable, and the two booleans are
   * stored as 1 or 0.
   */
  private class PurchaseInsertAdapter : EntityInsertAdapter<BillingPurchaseEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `billing_purchases` (`purchaseToken`,`productId`,`productType`,`orderId`,`purchaseTime`,`purchaseState`,`acknowledged`,`autoRenewing`,`originalJson`,`signature`,`lastSeenAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BillingPurchaseEntity) {
      statement.bindText(1, entity.purchaseToken)
      statement.bindText(2, entity.productId)
      statement.bindText(3, entity.productType)
      val _tmpOrderId: String? = entity.orderId
      if (_tmpOrderId == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpOrderId)
      }
      statement.bindLong(5, entity.purchaseTime)
      statement.bindText(6, entity.purchaseState)
      val _tmp: Int = if (entity.acknowledged) 1 else 0
      statement.bindLong(7, _tmp.toLong())
      val _tmp_1: Int = if (entity.autoRenewing) 1 else 0
      statement.bindLong(8, _tmp_1.toLong())
      statement.bindText(9, entity.originalJson)
      statement.bindText(10, entity.signature)
      statement.bindLong(11, entity.lastSeenAt)
    }
  }

  /**
   * Uses the same statement and bindings as the refresh-state adapter in
   * BillingRefreshStateDaoImpl, so a row written by either DAO has the layout the other reads.
   */
  private class EntitlementRefreshStateInsertAdapter :
      EntityInsertAdapter<BillingEntitlementRefreshEntity>() {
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
    /**
     * The list is empty because every column here maps directly to text, an integer, or a boolean
     * stored as an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
