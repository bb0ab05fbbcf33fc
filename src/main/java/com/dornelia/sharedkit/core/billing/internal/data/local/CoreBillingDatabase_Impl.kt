/*
 * Backs the billing Room database at schema version 2, covering eight tables for catalog products,
 * base plans, offers, pricing phases, purchases, entitlements, a refresh record and per-product
 * entitlement status. Room drives the calls in a fixed order: createAllTables builds a fresh file,
 * onPreMigrate runs before migrations, onValidateSchema compares the real schema with the expected
 * one after migrating, and onOpen prepares change tracking on the ready connection. The same eight
 * table names are repeated in the create, drop, validate, tracker and clear steps, so a table
 * added to one of them has to be added to all of them. Four DAO objects are built lazily from this
 * database and handed out through the getters, each registered with the type converters it
 * declares.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.dornelia.sharedkit.core.billing.internal.data.local.BillingDao
import billing2.BillingDataSource
import billing2.BillingPurchaseDao
import billing2.BillingRefreshStateDao
import billing2.EntitlementSync
import kotlin.reflect.KClass

/**
 * Concrete database class whose open delegate, invalidation tracker and DAO getters tie the schema
 * to the DAO objects; the suppressions only silence warnings for the casts and underscore-named
 * locals below.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
internal class CoreBillingDatabase_Impl : CoreBillingDatabase() {
  /**
   * Built on first use by getCatalogDao; Kotlin's default lazy is synchronized, so concurrent
   * first calls still yield one BillingDao bound to this database.
   */
  private val _catalogDao: Lazy<BillingDataSource> = lazy {
    BillingDao(this)
  }

  /**
   * Held as the concrete BillingPurchaseDao_Impl but returned through the BillingPurchaseDao
   * interface by getPurchaseDao.
   */
  private val _purchaseDao: Lazy<BillingPurchaseDao_Impl> = lazy {
    BillingPurchaseDao_Impl(this)
  }

  /**
   * Created once on first getEntitlementDao call and exposed as EntitlementSync.
   */
  private val _entitlementDao: Lazy<BillingEntitlementDaoImpl> = lazy {
    BillingEntitlementDaoImpl(this)
  }

  /**
   * Created once on first getRefreshStateDao call and exposed as BillingRefreshStateDao.
   */
  private val _refreshStateDao: Lazy<BillingRefreshStateDaoImpl> = lazy {
    BillingRefreshStateDaoImpl(this)
  }

  /**
   * Supplies Room with the schema hooks for version 2; the returned object is what Room uses to
   * create, drop, migrate and validate this file.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash must equal the value written into room_master_table below, because Room
    // compares the stored identity with this one when opening an existing file; the number 2 is
    // the schema version that decides whether migrations run.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "2a5b440b4d65032921094e02ed0586df", "a3662a21a82309533f1de41d4c1784c4") {
      // Runs only on a brand-new file; every statement uses IF NOT EXISTS, so running it against
      // tables that already exist does not fail.
      public override fun createAllTables(connection: SQLiteConnection) {
        // productId is the sole primary key, so fetching the same product again conflicts with its
        // existing row rather than adding a second one; name is the only nullable column here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `billing_products` (`productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `name` TEXT, `lastFetchedAt` INTEGER NOT NULL, PRIMARY KEY(`productId`))")
        // Rows are keyed by a separate id, so one productId can own many base plans; all price and
        // period columns may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `billing_base_plans` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `basePlanId` TEXT NOT NULL, `billingPeriod` TEXT, `priceFormatted` TEXT, `priceAmountMicros` INTEGER, `priceCurrencyCode` TEXT, PRIMARY KEY(`id`))")
        // Each index is created right after its table because CREATE INDEX fails on a table that
        // does not yet exist; this one serves lookups by productId alone or by productId plus
        // basePlanId.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_billing_base_plans_productId_basePlanId` ON `billing_base_plans` (`productId`, `basePlanId`)")
        // offerId is nullable while offerToken and pricingPhasesJson are required, so a
        // base-plan-level row can carry a token without an offer id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `billing_offers` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `basePlanId` TEXT NOT NULL, `offerId` TEXT, `offerToken` TEXT NOT NULL, `pricingPhasesJson` TEXT NOT NULL, `hasFreeTrial` INTEGER NOT NULL, `hasDiscount` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Because offerId may be NULL, a query comparing offerId = ? never matches those rows; SQL
        // needs IS NULL to find them, even though they are still stored in this index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_billing_offers_productId_basePlanId_offerId` ON `billing_offers` (`productId`, `basePlanId`, `offerId`)")
        // Unlike billing_base_plans, every price, period and recurrence column here is NOT NULL,
        // so inserting a phase without a price fails at the database level.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `billing_pricing_phases` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `basePlanId` TEXT NOT NULL, `offerId` TEXT, `phaseIndex` INTEGER NOT NULL, `formattedPrice` TEXT NOT NULL, `priceAmountMicros` INTEGER NOT NULL, `priceCurrencyCode` TEXT NOT NULL, `billingPeriod` TEXT NOT NULL, `billingCycleCount` INTEGER NOT NULL, `recurrenceMode` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_billing_pricing_phases_productId_basePlanId_offerId_phaseIndex` ON `billing_pricing_phases` (`productId`, `basePlanId`, `offerId`, `phaseIndex`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_billing_pricing_phases_productId_basePlanId` ON `billing_pricing_phases` (`productId`, `basePlanId`)")
        // purchaseToken is the key, so storing a purchase whose token is already present hits the
        // existing row; originalJson and signature are required text.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `billing_purchases` (`purchaseToken` TEXT NOT NULL, `productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `orderId` TEXT, `purchaseTime` INTEGER NOT NULL, `purchaseState` TEXT NOT NULL, `acknowledged` INTEGER NOT NULL, `autoRenewing` INTEGER NOT NULL, `originalJson` TEXT NOT NULL, `signature` TEXT NOT NULL, `lastSeenAt` INTEGER NOT NULL, PRIMARY KEY(`purchaseToken`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_billing_purchases_productId_productType` ON `billing_purchases` (`productId`, `productType`)")
        // Several entitlements may share one productId since only entitlementId is unique;
        // purchaseToken and source may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `billing_entitlements` (`entitlementId` TEXT NOT NULL, `productId` TEXT NOT NULL, `purchaseToken` TEXT, `active` INTEGER NOT NULL, `source` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`entitlementId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_billing_entitlements_productId_active` ON `billing_entitlements` (`productId`, `active`)")
        // The table holds its key, a catalog fingerprint, a refresh time and a completeSnapshot
        // flag, each NOT NULL; rows are distinguished only by singletonId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `billing_entitlement_refresh_state` (`singletonId` INTEGER NOT NULL, `catalogFingerprint` TEXT NOT NULL, `refreshedAtMillis` INTEGER NOT NULL, `completeSnapshot` INTEGER NOT NULL, PRIMARY KEY(`singletonId`))")
        // productId is the key here, so each product has at most one status row; a second insert
        // for the same productId conflicts instead of adding a row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `billing_entitlement_product_status` (`productId` TEXT NOT NULL, `entitlementId` TEXT NOT NULL, `active` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`productId`))")
        // Room's bookkeeping table; it is created with the schema but left out of dropAllTables,
        // the tracker and clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE with the fixed id keeps exactly one row, overwriting the stored
        // identity hash instead of adding another each time this runs.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2a5b440b4d65032921094e02ed0586df')")
      }

      // Used when Room rebuilds the file destructively; SQLite drops each table's indexes along
      // with it, so no DROP INDEX statements are needed, and room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `billing_products`")
        connection.execSQL("DROP TABLE IF EXISTS `billing_base_plans`")
        connection.execSQL("DROP TABLE IF EXISTS `billing_offers`")
        connection.execSQL("DROP TABLE IF EXISTS `billing_pricing_phases`")
        connection.execSQL("DROP TABLE IF EXISTS `billing_purchases`")
        connection.execSQL("DROP TABLE IF EXISTS `billing_entitlements`")
        connection.execSQL("DROP TABLE IF EXISTS `billing_entitlement_refresh_state`")
        connection.execSQL("DROP TABLE IF EXISTS `billing_entitlement_product_status`")
      }

      // No extra work after creation; the tables and identity row are already written by
      // createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Prepares the invalidation tracker on the opened connection so writes to the tracked tables
      // can notify observers; it must run before queries rely on change notifications.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Called before migrations run, so any full-text sync triggers are removed before table
      // shapes change; this schema declares no full-text tables.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // No post-migration work is needed; onValidateSchema does the checking.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in creation order, builds the expected shape, reads the actual one from the
      // connection and returns failure at the first mismatch, so later tables are not checked once
      // one fails.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Column maps are keyed by column name, and TableInfo equality compares these maps, so a
        // renamed, missing or retyped column makes the table unequal.
        val _columnsBillingProducts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The fourth argument is the column's position in the primary key: 1 marks the single key
        // column and 0 marks every other column.
        _columnsBillingProducts.put("productId", TableInfo.Column("productId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingProducts.put("productType", TableInfo.Column("productType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingProducts.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingProducts.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // The third argument is NOT NULL; false here matches the nullable name column created
        // above, and a mismatch in nullability alone fails validation.
        _columnsBillingProducts.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingProducts.put("lastFetchedAt", TableInfo.Column("lastFetchedAt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The foreign-key set is empty because no table declares foreign keys; a key added in SQL
        // but not here would fail the comparison.
        val _foreignKeysBillingProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBillingProducts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBillingProducts: TableInfo = TableInfo("billing_products", _columnsBillingProducts,
            _foreignKeysBillingProducts, _indicesBillingProducts)
        // Reads the live table's columns, foreign keys and indexes from SQLite so they can be
        // compared with the expected shape.
        val _existingBillingProducts: TableInfo = read(connection, "billing_products")
        // Example: after adding one field to the product entity without a migration, the expected
        // map has 7 columns but the file has 6, equals returns false, and opening stops with this
        // result.
        if (!_infoBillingProducts.equals(_existingBillingProducts)) {
          // The message names the table and its entity class, then prints the expected and found
          // shapes one after the other for diagnosing the mismatch.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |billing_products(com.dornelia.sharedkit.core.billing.internal.data.local.BillingProductEntity).
              | Expected:
              |""".trimMargin() + _infoBillingProducts + """
              |
              | Found:
              |""".trimMargin() + _existingBillingProducts)
        }
        // Same check for base plans; id is the key column, and the three price columns are
        // expected to be nullable.
        val _columnsBillingBasePlans: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBillingBasePlans.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingBasePlans.put("productId", TableInfo.Column("productId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingBasePlans.put("basePlanId", TableInfo.Column("basePlanId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingBasePlans.put("billingPeriod", TableInfo.Column("billingPeriod", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingBasePlans.put("priceFormatted", TableInfo.Column("priceFormatted", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingBasePlans.put("priceAmountMicros", TableInfo.Column("priceAmountMicros",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingBasePlans.put("priceCurrencyCode", TableInfo.Column("priceCurrencyCode",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBillingBasePlans: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBillingBasePlans: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index entries must match the created index by name, uniqueness (false), column order and
        // sort order, or validation fails even when the columns match.
        _indicesBillingBasePlans.add(TableInfo.Index("index_billing_base_plans_productId_basePlanId",
            false, listOf("productId", "basePlanId"), listOf("ASC", "ASC")))
        val _infoBillingBasePlans: TableInfo = TableInfo("billing_base_plans",
            _columnsBillingBasePlans, _foreignKeysBillingBasePlans, _indicesBillingBasePlans)
        val _existingBillingBasePlans: TableInfo = read(connection, "billing_base_plans")
        if (!_infoBillingBasePlans.equals(_existingBillingBasePlans)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |billing_base_plans(com.dornelia.sharedkit.core.billing.internal.data.local.BillingBasePlanEntity).
              | Expected:
              |""".trimMargin() + _infoBillingBasePlans + """
              |
              | Found:
              |""".trimMargin() + _existingBillingBasePlans)
        }
        // Offers carry eight expected columns, with offerId the only nullable one.
        val _columnsBillingOffers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBillingOffers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingOffers.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingOffers.put("basePlanId", TableInfo.Column("basePlanId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Nullable here to match the CREATE TABLE statement; turning it NOT NULL in the entity
        // alone would fail this check on existing files.
        _columnsBillingOffers.put("offerId", TableInfo.Column("offerId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingOffers.put("offerToken", TableInfo.Column("offerToken", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingOffers.put("pricingPhasesJson", TableInfo.Column("pricingPhasesJson", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingOffers.put("hasFreeTrial", TableInfo.Column("hasFreeTrial", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingOffers.put("hasDiscount", TableInfo.Column("hasDiscount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBillingOffers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBillingOffers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBillingOffers.add(TableInfo.Index("index_billing_offers_productId_basePlanId_offerId",
            false, listOf("productId", "basePlanId", "offerId"), listOf("ASC", "ASC", "ASC")))
        val _infoBillingOffers: TableInfo = TableInfo("billing_offers", _columnsBillingOffers,
            _foreignKeysBillingOffers, _indicesBillingOffers)
        val _existingBillingOffers: TableInfo = read(connection, "billing_offers")
        if (!_infoBillingOffers.equals(_existingBillingOffers)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |billing_offers(com.dornelia.sharedkit.core.billing.internal.data.local.BillingOfferEntity).
              | Expected:
              |""".trimMargin() + _infoBillingOffers + """
              |
              | Found:
              |""".trimMargin() + _existingBillingOffers)
        }
        // Pricing phases are checked for eleven required-or-optional columns and two indexes.
        val _columnsBillingPricingPhases: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBillingPricingPhases.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("productId", TableInfo.Column("productId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("basePlanId", TableInfo.Column("basePlanId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("offerId", TableInfo.Column("offerId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("phaseIndex", TableInfo.Column("phaseIndex", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("formattedPrice", TableInfo.Column("formattedPrice", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("priceAmountMicros", TableInfo.Column("priceAmountMicros",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("priceCurrencyCode", TableInfo.Column("priceCurrencyCode",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("billingPeriod", TableInfo.Column("billingPeriod", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("billingCycleCount", TableInfo.Column("billingCycleCount",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPricingPhases.put("recurrenceMode", TableInfo.Column("recurrenceMode",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBillingPricingPhases: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBillingPricingPhases: MutableSet<TableInfo.Index> = mutableSetOf()
        // Both indexes are listed because the file holds both; dropping either one from the
        // expected set without dropping it from the file would fail validation.
        _indicesBillingPricingPhases.add(TableInfo.Index("index_billing_pricing_phases_productId_basePlanId_offerId_phaseIndex",
            false, listOf("productId", "basePlanId", "offerId", "phaseIndex"), listOf("ASC", "ASC",
            "ASC", "ASC")))
        _indicesBillingPricingPhases.add(TableInfo.Index("index_billing_pricing_phases_productId_basePlanId",
            false, listOf("productId", "basePlanId"), listOf("ASC", "ASC")))
        val _infoBillingPricingPhases: TableInfo = TableInfo("billing_pricing_phases",
            _columnsBillingPricingPhases, _foreignKeysBillingPricingPhases,
            _indicesBillingPricingPhases)
        val _existingBillingPricingPhases: TableInfo = read(connection, "billing_pricing_phases")
        if (!_infoBillingPricingPhases.equals(_existingBillingPricingPhases)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |billing_pricing_phases(com.dornelia.sharedkit.core.billing.internal.data.local.BillingPricingPhaseEntity).
              | Expected:
              |""".trimMargin() + _infoBillingPricingPhases + """
              |
              | Found:
              |""".trimMargin() + _existingBillingPricingPhases)
        }
        // Purchases expect eleven columns, with orderId the only nullable one, plus the productId
        // and productType index.
        val _columnsBillingPurchases: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBillingPurchases.put("purchaseToken", TableInfo.Column("purchaseToken", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("productId", TableInfo.Column("productId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("productType", TableInfo.Column("productType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("orderId", TableInfo.Column("orderId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("purchaseTime", TableInfo.Column("purchaseTime", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("purchaseState", TableInfo.Column("purchaseState", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("acknowledged", TableInfo.Column("acknowledged", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("autoRenewing", TableInfo.Column("autoRenewing", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("originalJson", TableInfo.Column("originalJson", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("signature", TableInfo.Column("signature", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingPurchases.put("lastSeenAt", TableInfo.Column("lastSeenAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBillingPurchases: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBillingPurchases: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBillingPurchases.add(TableInfo.Index("index_billing_purchases_productId_productType",
            false, listOf("productId", "productType"), listOf("ASC", "ASC")))
        val _infoBillingPurchases: TableInfo = TableInfo("billing_purchases",
            _columnsBillingPurchases, _foreignKeysBillingPurchases, _indicesBillingPurchases)
        val _existingBillingPurchases: TableInfo = read(connection, "billing_purchases")
        if (!_infoBillingPurchases.equals(_existingBillingPurchases)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |billing_purchases(com.dornelia.sharedkit.core.billing.internal.data.local.BillingPurchaseEntity).
              | Expected:
              |""".trimMargin() + _infoBillingPurchases + """
              |
              | Found:
              |""".trimMargin() + _existingBillingPurchases)
        }
        // Entitlements expect purchaseToken and source to be nullable and index productId together
        // with active.
        val _columnsBillingEntitlements: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBillingEntitlements.put("entitlementId", TableInfo.Column("entitlementId", "TEXT",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlements.put("productId", TableInfo.Column("productId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlements.put("purchaseToken", TableInfo.Column("purchaseToken", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlements.put("active", TableInfo.Column("active", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlements.put("source", TableInfo.Column("source", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlements.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBillingEntitlements: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBillingEntitlements: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBillingEntitlements.add(TableInfo.Index("index_billing_entitlements_productId_active",
            false, listOf("productId", "active"), listOf("ASC", "ASC")))
        val _infoBillingEntitlements: TableInfo = TableInfo("billing_entitlements",
            _columnsBillingEntitlements, _foreignKeysBillingEntitlements,
            _indicesBillingEntitlements)
        val _existingBillingEntitlements: TableInfo = read(connection, "billing_entitlements")
        if (!_infoBillingEntitlements.equals(_existingBillingEntitlements)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |billing_entitlements(com.dornelia.sharedkit.core.billing.internal.data.local.BillingEntitlementEntity).
              | Expected:
              |""".trimMargin() + _infoBillingEntitlements + """
              |
              | Found:
              |""".trimMargin() + _existingBillingEntitlements)
        }
        // The refresh record has four required columns and no indexes.
        val _columnsBillingEntitlementRefreshState: MutableMap<String, TableInfo.Column> =
            mutableMapOf()
        _columnsBillingEntitlementRefreshState.put("singletonId", TableInfo.Column("singletonId",
            "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlementRefreshState.put("catalogFingerprint",
            TableInfo.Column("catalogFingerprint", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlementRefreshState.put("refreshedAtMillis",
            TableInfo.Column("refreshedAtMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlementRefreshState.put("completeSnapshot",
            TableInfo.Column("completeSnapshot", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBillingEntitlementRefreshState: MutableSet<TableInfo.ForeignKey> =
            mutableSetOf()
        val _indicesBillingEntitlementRefreshState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBillingEntitlementRefreshState: TableInfo =
            TableInfo("billing_entitlement_refresh_state", _columnsBillingEntitlementRefreshState,
            _foreignKeysBillingEntitlementRefreshState, _indicesBillingEntitlementRefreshState)
        val _existingBillingEntitlementRefreshState: TableInfo =
            read(connection, "billing_entitlement_refresh_state")
        if (!_infoBillingEntitlementRefreshState.equals(_existingBillingEntitlementRefreshState)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |billing_entitlement_refresh_state(com.dornelia.sharedkit.core.billing.internal.data.local.BillingEntitlementRefreshEntity).
              | Expected:
              |""".trimMargin() + _infoBillingEntitlementRefreshState + """
              |
              | Found:
              |""".trimMargin() + _existingBillingEntitlementRefreshState)
        }
        // Per-product status expects productId as the key column and no indexes.
        val _columnsBillingEntitlementProductStatus: MutableMap<String, TableInfo.Column> =
            mutableMapOf()
        _columnsBillingEntitlementProductStatus.put("productId", TableInfo.Column("productId",
            "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlementProductStatus.put("entitlementId",
            TableInfo.Column("entitlementId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlementProductStatus.put("active", TableInfo.Column("active", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBillingEntitlementProductStatus.put("updatedAtMillis",
            TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBillingEntitlementProductStatus: MutableSet<TableInfo.ForeignKey> =
            mutableSetOf()
        val _indicesBillingEntitlementProductStatus: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBillingEntitlementProductStatus: TableInfo =
            TableInfo("billing_entitlement_product_status",
            _columnsBillingEntitlementProductStatus, _foreignKeysBillingEntitlementProductStatus,
            _indicesBillingEntitlementProductStatus)
        val _existingBillingEntitlementProductStatus: TableInfo =
            read(connection, "billing_entitlement_product_status")
        if (!_infoBillingEntitlementProductStatus.equals(_existingBillingEntitlementProductStatus)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |billing_entitlement_product_status(com.dornelia.sharedkit.core.billing.internal.data.local.BillingEntitlementProductStatusEntity).
              | Expected:
              |""".trimMargin() + _infoBillingEntitlementProductStatus + """
              |
              | Found:
              |""".trimMargin() + _existingBillingEntitlementProductStatus)
        }
        // Reached only when all eight tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Lists the tables whose changes Room watches, so observable queries over them re-run after
   * writes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty because the schema has no full-text shadow tables and no views.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "billing_products",
        "billing_base_plans", "billing_offers", "billing_pricing_phases", "billing_purchases",
        "billing_entitlements", "billing_entitlement_refresh_state",
        "billing_entitlement_product_status")
  }

  /**
   * Passes false for the foreign-key flag because no table declares foreign keys; all eight tables
   * are emptied, while room_master_table keeps its identity row.
   */
  public override fun clearAllTables() {
    super.performClear(false, "billing_products", "billing_base_plans", "billing_offers",
        "billing_pricing_phases", "billing_purchases", "billing_entitlements",
        "billing_entitlement_refresh_state", "billing_entitlement_product_status")
  }

  /**
   * Maps each DAO type handed out by the getters to the converter classes its object needs, so
   * Room can check that the converters required at runtime are supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Keyed by the interface type getCatalogDao returns, while the converter list comes from the
    // BillingDao object it builds.
    _typeConvertersMap.put(BillingDataSource::class, BillingDao.getRequiredConverters())
    _typeConvertersMap.put(BillingPurchaseDao::class, BillingPurchaseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EntitlementSync::class, BillingEntitlementDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(BillingRefreshStateDao::class, BillingRefreshStateDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is empty, so no auto-migration specs are required from the builder.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so no automatic migrations exist for this schema; version changes are
   * not covered by this class.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override
      /**
       * Returns the single lazily built instance, so repeated calls share one BillingDao.
       */
      fun getCatalogDao(): BillingDataSource = _catalogDao.value

  /**
   * Returns one shared BillingPurchaseDao_Impl per database instance, built on first call.
   */
  public override fun getPurchaseDao(): BillingPurchaseDao = _purchaseDao.value

  /**
   * Returns one shared BillingEntitlementDaoImpl per database instance, built on first call.
   */
  public override fun getEntitlementDao(): EntitlementSync = _entitlementDao.value

  /**
   * Returns one shared BillingRefreshStateDaoImpl per database instance, built on first call.
   */
  public override fun getRefreshStateDao(): BillingRefreshStateDao = _refreshStateDao.value
}
