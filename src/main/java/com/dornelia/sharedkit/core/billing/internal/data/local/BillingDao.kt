/*
 * Maps four billing catalog tables (products, base plans, offers and pricing phases) between
 * SQLite rows and their entity classes through Room's connection API. Writes go through four
 * insert adapters, each binding entity fields to the positional parameters of an INSERT OR REPLACE
 * statement. Clears run a bare DELETE per table. Reads prepare a SELECT, resolve column positions
 * by name and rebuild entities row by row. Each fetch, store and delete call opens its own
 * connection scope through performSuspending, and each write is its own transaction, so writes to
 * several tables are grouped only inside replaceCatalog. The four flows re-run their query
 * whenever Room reports a write to their one table.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import billing2.BillingBasePlanEntity
import billing2.BillingDataSource
import billing2.BillingOfferEntity
import billing2.BillingPricingPhaseEntity
import billing2.BillingProductEntity
import app.catalog.ProductDetailsModel
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Concrete billing storage implementation backed by Room.
 *
 * Covers:
 * - Room database wiring
 * - product/base-plan/offer/pricing-phase reads
 * - insert/delete persistence operations
 * - transaction wrapping
 */
internal class BillingDao(
    private val database: RoomDatabase
) : BillingDataSource() {

    // region insert adapters

    private val __insertAdapterOfBillingProductEntity: EntityInsertAdapter<BillingProductEntity> =
        object : EntityInsertAdapter<BillingProductEntity>() {
            // The column list order fixes the positions that bind below must follow: productId is
            // 1 and lastFetchedAt is 6. With OR REPLACE, a new row that collides with a stored row
            // on the primary key or a unique constraint deletes the old row and inserts the new
            // one. Storing a product again therefore overwrites it, and if one list holds two
            // entities with the same key, the later one wins.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `billing_products` (`productId`,`productType`,`title`,`description`,`name`,`lastFetchedAt`) VALUES (?,?,?,?,?,?)"

            // Binds one entity to the prepared statement, and the adapter calls it once per list
            // element before stepping. Indexes are 1-based and must stay in step with createQuery
            // if a column is added or reordered.
            protected override fun bind(statement: SQLiteStatement, entity: BillingProductEntity) {
                statement.bindText(1, entity.productId)
                statement.bindText(2, entity.productType)
                statement.bindText(3, entity.title)
                statement.bindText(4, entity.description)
                // name is the only nullable product field, so it alone needs an explicit bindNull
                // branch; the text fields before it and lastFetchedAt are bound straight from
                // non-null properties.
                val _tmpName: String? = entity.name
                if (_tmpName == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpName)
                }
                // lastFetchedAt is stored as a 64-bit integer, the same type that fetchProduct and
                // fetchProducts read back with getLong.
                statement.bindLong(6, entity.lastFetchedAt)
            }
        }

    /**
     * Insert adapter for base-plan rows. Four of its seven columns are nullable, so most of bind
     * is null branching. fetchBasePlan, fetchBasePlans and basePlansFlow read the same seven
     * columns back by name.
     */
    private val __insertAdapterOfBillingBasePlanEntity: EntityInsertAdapter<BillingBasePlanEntity> =
        object : EntityInsertAdapter<BillingBasePlanEntity>() {
            // Seven placeholders for seven columns. id, productId and basePlanId are always bound
            // as text, and the other four may be NULL.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `billing_base_plans` (`id`,`productId`,`basePlanId`,`billingPeriod`,`priceFormatted`,`priceAmountMicros`,`priceCurrencyCode`) VALUES (?,?,?,?,?,?,?)"

            // Each nullable property is copied into a local before its null check, so the branch
            // tests and binds one stable value. This pattern repeats for billingPeriod,
            // priceFormatted, priceAmountMicros and priceCurrencyCode.
            protected override fun bind(statement: SQLiteStatement, entity: BillingBasePlanEntity) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.productId)
                statement.bindText(3, entity.basePlanId)
                val _tmpBillingPeriod: String? = entity.billingPeriod
                if (_tmpBillingPeriod == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpBillingPeriod)
                }
                val _tmpPriceFormatted: String? = entity.priceFormatted
                if (_tmpPriceFormatted == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpPriceFormatted)
                }
                // priceAmountMicros is a nullable Long here, unlike in pricing phases, so a
                // missing price is stored as SQL NULL rather than 0. The readers keep that
                // distinction by checking isNull before getLong.
                val _tmpPriceAmountMicros: Long? = entity.priceAmountMicros
                if (_tmpPriceAmountMicros == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpPriceAmountMicros)
                }
                val _tmpPriceCurrencyCode: String? = entity.priceCurrencyCode
                if (_tmpPriceCurrencyCode == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpPriceCurrencyCode)
                }
            }
        }

    /**
     * Insert adapter for offers. offerId is its one nullable column, and a NULL there is exactly
     * what fetchOffer selects on. A stored row without an offerId therefore becomes the row
     * fetchOffer returns for its product and base plan.
     */
    private val __insertAdapterOfBillingOfferEntity: EntityInsertAdapter<BillingOfferEntity> =
        object : EntityInsertAdapter<BillingOfferEntity>() {
            // Eight placeholders for eight columns, with hasFreeTrial and hasDiscount at positions
            // 7 and 8.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `billing_offers` (`id`,`productId`,`basePlanId`,`offerId`,`offerToken`,`pricingPhasesJson`,`hasFreeTrial`,`hasDiscount`) VALUES (?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: BillingOfferEntity) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.productId)
                statement.bindText(3, entity.basePlanId)
                // A null offerId is written as SQL NULL, not as an empty string. The lookup in
                // fetchOffer uses IS NULL, which would not match an empty string.
                val _tmpOfferId: String? = entity.offerId
                if (_tmpOfferId == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpOfferId)
                }
                // offerToken and pricingPhasesJson are non-null and bound as text directly. The
                // JSON is stored verbatim and is never parsed in this class.
                statement.bindText(5, entity.offerToken)
                statement.bindText(6, entity.pricingPhasesJson)
                // Booleans are stored as 0/1 integers
                statement.bindLong(7, if (entity.hasFreeTrial) 1L else 0L)
                // The readers treat any non-zero value as true, so this encoding round-trips: true
                // is written as 1 and reads back as true, false as 0 and back as false.
                statement.bindLong(8, if (entity.hasDiscount) 1L else 0L)
            }
        }

    /**
     * Insert adapter for pricing phases, the widest table at eleven columns. The readers sort
     * these rows by productId, basePlanId, offerId and phaseIndex.
     */
    private val __insertAdapterOfBillingPricingPhaseEntity: EntityInsertAdapter<BillingPricingPhaseEntity> =
        object : EntityInsertAdapter<BillingPricingPhaseEntity>() {
            // Eleven placeholders. phaseIndex at position 5 and billingCycleCount at position 10
            // are Ints widened to SQL integers.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `billing_pricing_phases` (`id`,`productId`,`basePlanId`,`offerId`,`phaseIndex`,`formattedPrice`,`priceAmountMicros`,`priceCurrencyCode`,`billingPeriod`,`billingCycleCount`,`recurrenceMode`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

            // Writes the eleven values in createQuery's order. Only offerId can be NULL; the other
            // ten come from non-null properties.
            protected override fun bind(statement: SQLiteStatement, entity: BillingPricingPhaseEntity) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.productId)
                statement.bindText(3, entity.basePlanId)
                // offerId may be null here, as in the offers table. When read back in ascending
                // order, a phase with a NULL offerId sorts before phases of the same base plan
                // that carry an offerId, because SQLite orders NULL below any text.
                val _tmpOfferId: String? = entity.offerId
                if (_tmpOfferId == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpOfferId)
                }
                // Widening Int to Long loses nothing, and the readers narrow the value back with
                // toInt, so any phaseIndex written here round-trips unchanged.
                statement.bindLong(5, entity.phaseIndex.toLong())
                statement.bindText(6, entity.formattedPrice)
                // Unlike on base plans, a phase's price in micros is non-null, so it is always
                // bound as an integer and never as NULL.
                statement.bindLong(7, entity.priceAmountMicros)
                statement.bindText(8, entity.priceCurrencyCode)
                statement.bindText(9, entity.billingPeriod)
                // billingCycleCount is widened from Int the same way. It and recurrenceMode are
                // stored exactly as given, with no checks in this class.
                statement.bindLong(10, entity.billingCycleCount.toLong())
                statement.bindText(11, entity.recurrenceMode)
            }
        }

    // endregion

    // region SQL clear/delete section

    protected override suspend fun deleteBasePlans() {
        
        // This empties billing_base_plans in its own write transaction. The other clear methods
        // touch their own tables in separate transactions, so clearing several tables is only
        // atomic when the caller wraps them together, as replaceCatalog does.
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection ->
            val _sql = "DELETE FROM billing_base_plans"
            // use closes the prepared statement even if step throws. One step is enough because
            // DELETE returns no rows. With no WHERE clause every row is removed, and on an already
            // empty table the statement still succeeds and changes nothing.
            _connection.prepare(_sql).use { _stmt ->
                _stmt.step()
            }
        }
    }

    /**
     * Empties billing_offers in its own write transaction and touches no other table.
     * Pricing-phase rows for the removed offers stay until deletePricingPhases runs. Any collector
     * of offersFlow re-queries after the commit and receives an empty list.
     */
    protected override suspend fun deleteOffers() {
        
        // inTransaction = true makes Room begin and commit a transaction around the block. If the
        // statement throws, the exception leaves performSuspending and nothing is committed.
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection ->
            val _sql = "DELETE FROM billing_offers"
            _connection.prepare(_sql).use { _stmt ->
                _stmt.step()
            }
        }
    }

    /**
     * Empties billing_pricing_phases on its own. Once Room sees the change, pricingPhasesFlow
     * re-emits an empty list.
     */
    protected override suspend fun deletePricingPhases() {
        
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection ->
            val _sql = "DELETE FROM billing_pricing_phases"
            // The statement is closed by use on both the success path and the exception path; an
            // exception still propagates to the caller.
            _connection.prepare(_sql).use { _stmt ->
                _stmt.step()
            }
        }
    }

    /**
     * Empties billing_products alone. It issues no delete against base plans, offers or phases, so
     * clearing the whole catalog takes all four clear calls.
     */
    protected override suspend fun deleteProducts() {
        
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection ->
            val _sql = "DELETE FROM billing_products"
            // Steps once and discards the result; the number of removed rows is not reported to
            // the caller.
            _connection.prepare(_sql).use { _stmt ->
                _stmt.step()
            }
        }
    }

    // endregion

    // region basePlan/offer/phase fetch section
    override suspend fun fetchBasePlan(productId: String, basePlanId: String): BillingBasePlanEntity? {

        // Looks up one base plan by the pair of productId and basePlanId, and returns null when no
        // row matches. isReadOnly lets Room use a reader connection, and no transaction is opened.
        // If several rows share the pair, LIMIT 1 keeps one of them, and without ORDER BY SQLite
        // does not define which one.
        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { _connection ->
            val _sql = "SELECT * FROM billing_base_plans WHERE productId = ? AND basePlanId = ? LIMIT 1"
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex = 1
                // Post-increment binds productId to placeholder 1 and basePlanId to placeholder 2,
                // matching their order in the WHERE clause. Swapping these two lines would swap
                // the filters.
                _stmt.bindText(_argIndex++, productId)
                _stmt.bindText(_argIndex++, basePlanId)
                // Column positions are looked up by name because the query uses SELECT *. If the
                // table lacks any of these seven columns, the call throws here before any row is
                // read.
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfBasePlanId = getColumnIndexOrThrow(_stmt, "basePlanId")
                val _columnIndexOfBillingPeriod = getColumnIndexOrThrow(_stmt, "billingPeriod")
                val _columnIndexOfPriceFormatted = getColumnIndexOrThrow(_stmt, "priceFormatted")
                val _columnIndexOfPriceAmountMicros = getColumnIndexOrThrow(_stmt, "priceAmountMicros")
                val _columnIndexOfPriceCurrencyCode = getColumnIndexOrThrow(_stmt, "priceCurrencyCode")
                var _result: BillingBasePlanEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    // The three key columns are read without a null check, because the entity
                    // declares them non-null.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpBasePlanId: String
                    _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId)
                    val _tmpBillingPeriod: String?
                    if (_stmt.isNull(_columnIndexOfBillingPeriod)) {
                        _tmpBillingPeriod = null
                    } else {
                        _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod)
                    }
                    val _tmpPriceFormatted: String?
                    if (_stmt.isNull(_columnIndexOfPriceFormatted)) {
                        _tmpPriceFormatted = null
                    } else {
                        _tmpPriceFormatted = _stmt.getText(_columnIndexOfPriceFormatted)
                    }
                    // isNull is checked before getLong because SQLite reads a NULL integer column
                    // as 0. Skipping the check would turn an unknown price into a zero price.
                    val _tmpPriceAmountMicros: Long?
                    if (_stmt.isNull(_columnIndexOfPriceAmountMicros)) {
                        _tmpPriceAmountMicros = null
                    } else {
                        _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros)
                    }
                    val _tmpPriceCurrencyCode: String?
                    if (_stmt.isNull(_columnIndexOfPriceCurrencyCode)) {
                        _tmpPriceCurrencyCode = null
                    } else {
                        _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode)
                    }
                    // The entity is built only when step found a row. Otherwise the else branch
                    // yields null, so an unknown pair never throws.
                    _result = BillingBasePlanEntity(id = _tmpId, productId = _tmpProductId, basePlanId = _tmpBasePlanId, billingPeriod = _tmpBillingPeriod, priceFormatted = _tmpPriceFormatted, priceAmountMicros = _tmpPriceAmountMicros, priceCurrencyCode = _tmpPriceCurrencyCode)
                } else {
                    _result = null
                }
                _result
            }
        }
    }

    /**
     * Returns the offer row for a product and base plan whose offerId is NULL, or null if there is
     * none. Rows that carry an offerId are never returned here, even when they are the only offers
     * for the pair. Example: with rows (p1, monthly, null) and (p1, monthly, intro),
     * fetchOffer(p1, monthly) returns the first row.
     */
    override suspend fun fetchOffer(productId: String, basePlanId: String): BillingOfferEntity? {

        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { _connection ->
            val _sql = "SELECT * FROM billing_offers WHERE productId = ? AND basePlanId = ? AND offerId IS NULL LIMIT 1"
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex = 1
                // Only two parameters are bound. The offerId condition is written into the SQL as
                // IS NULL, because "= ?" bound to null would match no row under SQL comparison
                // rules.
                _stmt.bindText(_argIndex++, productId)
                _stmt.bindText(_argIndex++, basePlanId)
                // All eight indexes are resolved once per call, before stepping, and used for the
                // single row.
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfBasePlanId = getColumnIndexOrThrow(_stmt, "basePlanId")
                val _columnIndexOfOfferId = getColumnIndexOrThrow(_stmt, "offerId")
                val _columnIndexOfOfferToken = getColumnIndexOrThrow(_stmt, "offerToken")
                val _columnIndexOfPricingPhasesJson = getColumnIndexOrThrow(_stmt, "pricingPhasesJson")
                val _columnIndexOfHasFreeTrial = getColumnIndexOrThrow(_stmt, "hasFreeTrial")
                val _columnIndexOfHasDiscount = getColumnIndexOrThrow(_stmt, "hasDiscount")
                var _result: BillingOfferEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpBasePlanId: String
                    _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId)
                    val _tmpOfferId: String?
                    if (_stmt.isNull(_columnIndexOfOfferId)) {
                        _tmpOfferId = null
                    } else {
                        _tmpOfferId = _stmt.getText(_columnIndexOfOfferId)
                    }
                    val _tmpOfferToken: String
                    _tmpOfferToken = _stmt.getText(_columnIndexOfOfferToken)
                    val _tmpPricingPhasesJson: String
                    _tmpPricingPhasesJson = _stmt.getText(_columnIndexOfPricingPhasesJson)
                    val _tmpHasFreeTrial: Boolean
                    val _tmp: Int
                    // The flag is read as a Long, narrowed to Int and compared with 0. Any
                    // non-zero stored value becomes true, so 1 and, for example, 2 both read as
                    // true; only 0 reads as false.
                    _tmp = _stmt.getLong(_columnIndexOfHasFreeTrial).toInt()
                    _tmpHasFreeTrial = _tmp != 0
                    val _tmpHasDiscount: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfHasDiscount).toInt()
                    _tmpHasDiscount = _tmp_1 != 0
                    // pricingPhasesJson comes back as the exact stored text. The separate
                    // billing_pricing_phases table is not consulted by this read.
                    _result = BillingOfferEntity(id = _tmpId, productId = _tmpProductId, basePlanId = _tmpBasePlanId, offerId = _tmpOfferId, offerToken = _tmpOfferToken, pricingPhasesJson = _tmpPricingPhasesJson, hasFreeTrial = _tmpHasFreeTrial, hasDiscount = _tmpHasDiscount)
                } else {
                    _result = null
                }
                _result
            }
        }
    }

    /**
     * Returns every base plan, sorted by productId and then basePlanId. An empty table gives an
     * empty list, not null. basePlansFlow runs the same SQL, so a one-shot read and the flow list
     * rows in the same order.
     */
    override suspend fun fetchBasePlans(): List<BillingBasePlanEntity> {

        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { _connection ->
            val _sql = "SELECT * FROM billing_base_plans ORDER BY productId, basePlanId"
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfBasePlanId = getColumnIndexOrThrow(_stmt, "basePlanId")
                val _columnIndexOfBillingPeriod = getColumnIndexOrThrow(_stmt, "billingPeriod")
                val _columnIndexOfPriceFormatted = getColumnIndexOrThrow(_stmt, "priceFormatted")
                val _columnIndexOfPriceAmountMicros = getColumnIndexOrThrow(_stmt, "priceAmountMicros")
                val _columnIndexOfPriceCurrencyCode = getColumnIndexOrThrow(_stmt, "priceCurrencyCode")
                // Rows are appended in cursor order, so the list keeps the ORDER BY sequence.
                val _result = mutableListOf<BillingBasePlanEntity>()
                // step returns false once the cursor passes the last row, which ends the loop. For
                // an empty table the body never runs.
                while (_stmt.step()) {
                    val _item: BillingBasePlanEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpBasePlanId: String
                    _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId)
                    val _tmpBillingPeriod: String?
                    if (_stmt.isNull(_columnIndexOfBillingPeriod)) {
                        _tmpBillingPeriod = null
                    } else {
                        _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod)
                    }
                    val _tmpPriceFormatted: String?
                    if (_stmt.isNull(_columnIndexOfPriceFormatted)) {
                        _tmpPriceFormatted = null
                    } else {
                        _tmpPriceFormatted = _stmt.getText(_columnIndexOfPriceFormatted)
                    }
                    val _tmpPriceAmountMicros: Long?
                    if (_stmt.isNull(_columnIndexOfPriceAmountMicros)) {
                        _tmpPriceAmountMicros = null
                    } else {
                        _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros)
                    }
                    val _tmpPriceCurrencyCode: String?
                    if (_stmt.isNull(_columnIndexOfPriceCurrencyCode)) {
                        _tmpPriceCurrencyCode = null
                    } else {
                        _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode)
                    }
                    _item = BillingBasePlanEntity(id = _tmpId, productId = _tmpProductId, basePlanId = _tmpBasePlanId, billingPeriod = _tmpBillingPeriod, priceFormatted = _tmpPriceFormatted, priceAmountMicros = _tmpPriceAmountMicros, priceCurrencyCode = _tmpPriceCurrencyCode)
                    _result.add(_item)
                }
                _result
            }
        }
    }

    /**
     * Returns all offers ordered by productId, basePlanId and offerId. SQLite sorts NULL before
     * any text in ascending order, so within one base plan the row with no offerId comes first.
     * Example: (p1, m, intro), (p1, m, null) and (a0, y, x) come back as (a0, y, x), (p1, m,
     * null), (p1, m, intro).
     */
    override suspend fun fetchOffers(): List<BillingOfferEntity> {

        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { _connection ->
            val _sql = "SELECT * FROM billing_offers ORDER BY productId, basePlanId, offerId"
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfBasePlanId = getColumnIndexOrThrow(_stmt, "basePlanId")
                val _columnIndexOfOfferId = getColumnIndexOrThrow(_stmt, "offerId")
                val _columnIndexOfOfferToken = getColumnIndexOrThrow(_stmt, "offerToken")
                val _columnIndexOfPricingPhasesJson = getColumnIndexOrThrow(_stmt, "pricingPhasesJson")
                val _columnIndexOfHasFreeTrial = getColumnIndexOrThrow(_stmt, "hasFreeTrial")
                val _columnIndexOfHasDiscount = getColumnIndexOrThrow(_stmt, "hasDiscount")
                val _result = mutableListOf<BillingOfferEntity>()
                // Builds one entity per row. Unlike fetchOffer, the result includes rows both with
                // and without an offerId.
                while (_stmt.step()) {
                    val _item: BillingOfferEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpBasePlanId: String
                    _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId)
                    val _tmpOfferId: String?
                    if (_stmt.isNull(_columnIndexOfOfferId)) {
                        _tmpOfferId = null
                    } else {
                        _tmpOfferId = _stmt.getText(_columnIndexOfOfferId)
                    }
                    val _tmpOfferToken: String
                    _tmpOfferToken = _stmt.getText(_columnIndexOfOfferToken)
                    val _tmpPricingPhasesJson: String
                    _tmpPricingPhasesJson = _stmt.getText(_columnIndexOfPricingPhasesJson)
                    val _tmpHasFreeTrial: Boolean
                    val _tmp: Int
                    // Uses the same non-zero-is-true rule as fetchOffer for both flags.
                    _tmp = _stmt.getLong(_columnIndexOfHasFreeTrial).toInt()
                    _tmpHasFreeTrial = _tmp != 0
                    val _tmpHasDiscount: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfHasDiscount).toInt()
                    _tmpHasDiscount = _tmp_1 != 0
                    _item = BillingOfferEntity(id = _tmpId, productId = _tmpProductId, basePlanId = _tmpBasePlanId, offerId = _tmpOfferId, offerToken = _tmpOfferToken, pricingPhasesJson = _tmpPricingPhasesJson, hasFreeTrial = _tmpHasFreeTrial, hasDiscount = _tmpHasDiscount)
                    _result.add(_item)
                }
                _result
            }
        }
    }

    /**
     * Returns all pricing phases sorted by productId, basePlanId, offerId and phaseIndex, so the
     * phases of one offer are contiguous and in phase order. Within a base plan, phases with a
     * NULL offerId come first. Example: (p1, m, null, 1), (p1, m, intro, 0) and (p1, m, null, 0)
     * are returned as (null, 0), (null, 1), (intro, 0).
     */
    override suspend fun fetchPricingPhases(): List<BillingPricingPhaseEntity> {

        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { _connection ->
            val _sql = "SELECT * FROM billing_pricing_phases ORDER BY productId, basePlanId, offerId, phaseIndex"
            // All eleven columns are resolved before the first step, so a missing column throws
            // even when the table is empty.
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfBasePlanId = getColumnIndexOrThrow(_stmt, "basePlanId")
                val _columnIndexOfOfferId = getColumnIndexOrThrow(_stmt, "offerId")
                val _columnIndexOfPhaseIndex = getColumnIndexOrThrow(_stmt, "phaseIndex")
                val _columnIndexOfFormattedPrice = getColumnIndexOrThrow(_stmt, "formattedPrice")
                val _columnIndexOfPriceAmountMicros = getColumnIndexOrThrow(_stmt, "priceAmountMicros")
                val _columnIndexOfPriceCurrencyCode = getColumnIndexOrThrow(_stmt, "priceCurrencyCode")
                val _columnIndexOfBillingPeriod = getColumnIndexOrThrow(_stmt, "billingPeriod")
                val _columnIndexOfBillingCycleCount = getColumnIndexOrThrow(_stmt, "billingCycleCount")
                val _columnIndexOfRecurrenceMode = getColumnIndexOrThrow(_stmt, "recurrenceMode")
                val _result = mutableListOf<BillingPricingPhaseEntity>()
                while (_stmt.step()) {
                    val _item: BillingPricingPhaseEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpBasePlanId: String
                    _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId)
                    val _tmpOfferId: String?
                    if (_stmt.isNull(_columnIndexOfOfferId)) {
                        _tmpOfferId = null
                    } else {
                        _tmpOfferId = _stmt.getText(_columnIndexOfOfferId)
                    }
                    val _tmpPhaseIndex: Int
                    // phaseIndex is read as a 64-bit integer and narrowed with toInt. Values
                    // written by the insert adapter started as an Int, so they always fit the
                    // narrowing.
                    _tmpPhaseIndex = _stmt.getLong(_columnIndexOfPhaseIndex).toInt()
                    val _tmpFormattedPrice: String
                    _tmpFormattedPrice = _stmt.getText(_columnIndexOfFormattedPrice)
                    val _tmpPriceAmountMicros: Long
                    // The pricing fields of a phase are read without isNull checks, because the
                    // phase entity declares them non-null.
                    _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros)
                    val _tmpPriceCurrencyCode: String
                    _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode)
                    val _tmpBillingPeriod: String
                    _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod)
                    val _tmpBillingCycleCount: Int
                    // billingCycleCount goes through the same Long-to-Int narrowing as phaseIndex.
                    _tmpBillingCycleCount = _stmt.getLong(_columnIndexOfBillingCycleCount).toInt()
                    val _tmpRecurrenceMode: String
                    _tmpRecurrenceMode = _stmt.getText(_columnIndexOfRecurrenceMode)
                    _item = BillingPricingPhaseEntity(id = _tmpId, productId = _tmpProductId, basePlanId = _tmpBasePlanId, offerId = _tmpOfferId, phaseIndex = _tmpPhaseIndex, formattedPrice = _tmpFormattedPrice, priceAmountMicros = _tmpPriceAmountMicros, priceCurrencyCode = _tmpPriceCurrencyCode, billingPeriod = _tmpBillingPeriod, billingCycleCount = _tmpBillingCycleCount, recurrenceMode = _tmpRecurrenceMode)
                    _result.add(_item)
                }
                _result
            }
        }
    }
    // endregion

    // region product fetch section
    override suspend fun fetchProduct(productId: String): BillingProductEntity? {

        // Looks up one product by id and returns null when it is absent. This is a plain read with
        // no transaction, and LIMIT 1 stops at the first matching row.
        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { _connection ->
            val _sql = "SELECT * FROM billing_products WHERE productId = ? LIMIT 1"
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex = 1
                // productId is the only parameter and is bound to placeholder 1.
                _stmt.bindText(_argIndex++, productId)
                // Six columns are resolved by name. These are the same six that the product insert
                // adapter writes.
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfProductType = getColumnIndexOrThrow(_stmt, "productType")
                val _columnIndexOfTitle = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLastFetchedAt = getColumnIndexOrThrow(_stmt, "lastFetchedAt")
                var _result: BillingProductEntity?
                if (_stmt.step()) {
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpProductType: String
                    _tmpProductType = _stmt.getText(_columnIndexOfProductType)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    // name is the only nullable product column, so it alone is checked with isNull
                    // before reading.
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpLastFetchedAt: Long
                    // lastFetchedAt is returned as the same 64-bit value that was bound on insert;
                    // this class does not interpret it.
                    _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
                    _result = BillingProductEntity(productId = _tmpProductId, productType = _tmpProductType, title = _tmpTitle, description = _tmpDescription, name = _tmpName, lastFetchedAt = _tmpLastFetchedAt)
                } else {
                    _result = null
                }
                _result
            }
        }
    }

    /**
     * Returns every product ordered by productId, or an empty list when the table is empty.
     * productsFlow runs the same SQL, so both give the same order.
     */
    override suspend fun fetchProducts(): List<BillingProductEntity> {

        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
        ) { _connection ->
            val _sql = "SELECT * FROM billing_products ORDER BY productId"
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfProductType = getColumnIndexOrThrow(_stmt, "productType")
                val _columnIndexOfTitle = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLastFetchedAt = getColumnIndexOrThrow(_stmt, "lastFetchedAt")
                // Each call builds a new list, so separate calls never share the list they return.
                val _result = mutableListOf<BillingProductEntity>()
                while (_stmt.step()) {
                    val _item: BillingProductEntity
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpProductType: String
                    _tmpProductType = _stmt.getText(_columnIndexOfProductType)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpLastFetchedAt: Long
                    _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
                    _item = BillingProductEntity(productId = _tmpProductId, productType = _tmpProductType, title = _tmpTitle, description = _tmpDescription, name = _tmpName, lastFetchedAt = _tmpLastFetchedAt)
                    _result.add(_item)
                }
                _result
            }
        }
    }
    // endregion

    // region insert section
    override protected suspend fun storeBasePlans(list: List<BillingBasePlanEntity>) {

        // Writes all the given base plans in one transaction. Either every row is inserted or
        // replaced, or, if any insert throws, none of them is kept. The adapter steps once per
        // element, so an empty list writes no rows. Because of INSERT OR REPLACE, storing a base
        // plan that already exists overwrites it instead of failing.
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection ->
            __insertAdapterOfBillingBasePlanEntity
                .insert(_connection, list)
        }
    }

    /**
     * Stores offers in one transaction with replace-on-conflict behaviour. Stored offers that are
     * missing from the list are left in place, so a full refresh has to call deleteOffers first.
     */
    override protected suspend fun storeOffers(list: List<BillingOfferEntity>) {

        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection ->
            __insertAdapterOfBillingOfferEntity
                .insert(_connection, list)
        }
    }

    /**
     * Inserts or replaces the given phases as one atomic batch. Their order in the list does not
     * affect readers, which sort by phaseIndex.
     */
    override protected suspend fun storePricingPhases(list: List<BillingPricingPhaseEntity>) {

        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection ->
            __insertAdapterOfBillingPricingPhaseEntity
                .insert(_connection, list)
        }
    }

    /**
     * Inserts or replaces products in one transaction. lastFetchedAt is written exactly as each
     * entity carries it, so the caller has to set it.
     */
    override protected suspend fun storeProducts(list: List<BillingProductEntity>) {

        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection ->
            __insertAdapterOfBillingProductEntity
                .insert(_connection, list)
        }
    }
    // endregion

    // region flow section
    override fun basePlansFlow(): Flow<List<BillingBasePlanEntity>> {

        // Returns a cold Flow. Each collector runs the query when collection starts and again
        // whenever Room reports a write to billing_base_plans, including the clears and stores in
        // this class. Writes to the other three tables do not trigger it, and each re-query runs
        // without its own transaction.
        return createFlow(
            db = database,
            inTransaction = false,
            tableNames = arrayOf("billing_base_plans"),
        ) { _connection ->
            val _sql = "SELECT * FROM billing_base_plans ORDER BY productId, basePlanId"
            // This row mapping matches fetchBasePlans and fetchBasePlan, so a change to the
            // table's columns has to be made in all three places.
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfBasePlanId = getColumnIndexOrThrow(_stmt, "basePlanId")
                val _columnIndexOfBillingPeriod = getColumnIndexOrThrow(_stmt, "billingPeriod")
                val _columnIndexOfPriceFormatted = getColumnIndexOrThrow(_stmt, "priceFormatted")
                val _columnIndexOfPriceAmountMicros = getColumnIndexOrThrow(_stmt, "priceAmountMicros")
                val _columnIndexOfPriceCurrencyCode = getColumnIndexOrThrow(_stmt, "priceCurrencyCode")
                // Each emission builds a new list from scratch, and nothing is reused between
                // re-queries.
                val _result = mutableListOf<BillingBasePlanEntity>()
                while (_stmt.step()) {
                    val _item: BillingBasePlanEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpBasePlanId: String
                    _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId)
                    val _tmpBillingPeriod: String?
                    if (_stmt.isNull(_columnIndexOfBillingPeriod)) {
                        _tmpBillingPeriod = null
                    } else {
                        _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod)
                    }
                    val _tmpPriceFormatted: String?
                    if (_stmt.isNull(_columnIndexOfPriceFormatted)) {
                        _tmpPriceFormatted = null
                    } else {
                        _tmpPriceFormatted = _stmt.getText(_columnIndexOfPriceFormatted)
                    }
                    val _tmpPriceAmountMicros: Long?
                    if (_stmt.isNull(_columnIndexOfPriceAmountMicros)) {
                        _tmpPriceAmountMicros = null
                    } else {
                        _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros)
                    }
                    val _tmpPriceCurrencyCode: String?
                    if (_stmt.isNull(_columnIndexOfPriceCurrencyCode)) {
                        _tmpPriceCurrencyCode = null
                    } else {
                        _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode)
                    }
                    _item = BillingBasePlanEntity(id = _tmpId, productId = _tmpProductId, basePlanId = _tmpBasePlanId, billingPeriod = _tmpBillingPeriod, priceFormatted = _tmpPriceFormatted, priceAmountMicros = _tmpPriceAmountMicros, priceCurrencyCode = _tmpPriceCurrencyCode)
                    _result.add(_item)
                }
                _result
            }
        }
    }

    override fun offersFlow(): Flow<List<BillingOfferEntity>> {

        // This flow re-queries only when billing_offers changes. Its ordering matches
        // fetchOffers.
        return createFlow(
            db = database,
            inTransaction = false,
            tableNames = arrayOf("billing_offers"),
        ) { _connection ->
            val _sql = "SELECT * FROM billing_offers ORDER BY productId, basePlanId, offerId"
            // The mapping matches fetchOffers column for column, including the non-zero-is-true
            // reading of both flags.
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfBasePlanId = getColumnIndexOrThrow(_stmt, "basePlanId")
                val _columnIndexOfOfferId = getColumnIndexOrThrow(_stmt, "offerId")
                val _columnIndexOfOfferToken = getColumnIndexOrThrow(_stmt, "offerToken")
                val _columnIndexOfPricingPhasesJson = getColumnIndexOrThrow(_stmt, "pricingPhasesJson")
                val _columnIndexOfHasFreeTrial = getColumnIndexOrThrow(_stmt, "hasFreeTrial")
                val _columnIndexOfHasDiscount = getColumnIndexOrThrow(_stmt, "hasDiscount")
                val _result = mutableListOf<BillingOfferEntity>()
                while (_stmt.step()) {
                    val _item: BillingOfferEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpBasePlanId: String
                    _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId)
                    val _tmpOfferId: String?
                    if (_stmt.isNull(_columnIndexOfOfferId)) {
                        _tmpOfferId = null
                    } else {
                        _tmpOfferId = _stmt.getText(_columnIndexOfOfferId)
                    }
                    val _tmpOfferToken: String
                    _tmpOfferToken = _stmt.getText(_columnIndexOfOfferToken)
                    val _tmpPricingPhasesJson: String
                    _tmpPricingPhasesJson = _stmt.getText(_columnIndexOfPricingPhasesJson)
                    val _tmpHasFreeTrial: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfHasFreeTrial).toInt()
                    _tmpHasFreeTrial = _tmp != 0
                    val _tmpHasDiscount: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfHasDiscount).toInt()
                    _tmpHasDiscount = _tmp_1 != 0
                    _item = BillingOfferEntity(id = _tmpId, productId = _tmpProductId, basePlanId = _tmpBasePlanId, offerId = _tmpOfferId, offerToken = _tmpOfferToken, pricingPhasesJson = _tmpPricingPhasesJson, hasFreeTrial = _tmpHasFreeTrial, hasDiscount = _tmpHasDiscount)
                    _result.add(_item)
                }
                _result
            }
        }
    }

    override fun pricingPhasesFlow(): Flow<List<BillingPricingPhaseEntity>> {

        // This flow re-queries only when billing_pricing_phases changes. Its ordering matches
        // fetchPricingPhases.
        return createFlow(
            db = database,
            inTransaction = false,
            tableNames = arrayOf("billing_pricing_phases"),
        ) { _connection ->
            val _sql = "SELECT * FROM billing_pricing_phases ORDER BY productId, basePlanId, offerId, phaseIndex"
            // This eleven-column mapping repeats fetchPricingPhases, so keep both in sync with the
            // pricing-phase insert adapter.
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfBasePlanId = getColumnIndexOrThrow(_stmt, "basePlanId")
                val _columnIndexOfOfferId = getColumnIndexOrThrow(_stmt, "offerId")
                val _columnIndexOfPhaseIndex = getColumnIndexOrThrow(_stmt, "phaseIndex")
                val _columnIndexOfFormattedPrice = getColumnIndexOrThrow(_stmt, "formattedPrice")
                val _columnIndexOfPriceAmountMicros = getColumnIndexOrThrow(_stmt, "priceAmountMicros")
                val _columnIndexOfPriceCurrencyCode = getColumnIndexOrThrow(_stmt, "priceCurrencyCode")
                val _columnIndexOfBillingPeriod = getColumnIndexOrThrow(_stmt, "billingPeriod")
                val _columnIndexOfBillingCycleCount = getColumnIndexOrThrow(_stmt, "billingCycleCount")
                val _columnIndexOfRecurrenceMode = getColumnIndexOrThrow(_stmt, "recurrenceMode")
                val _result = mutableListOf<BillingPricingPhaseEntity>()
                while (_stmt.step()) {
                    val _item: BillingPricingPhaseEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpBasePlanId: String
                    _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId)
                    val _tmpOfferId: String?
                    if (_stmt.isNull(_columnIndexOfOfferId)) {
                        _tmpOfferId = null
                    } else {
                        _tmpOfferId = _stmt.getText(_columnIndexOfOfferId)
                    }
                    val _tmpPhaseIndex: Int
                    // Uses the same narrowing to Int as fetchPricingPhases; values written through
                    // the adapter always fit.
                    _tmpPhaseIndex = _stmt.getLong(_columnIndexOfPhaseIndex).toInt()
                    val _tmpFormattedPrice: String
                    _tmpFormattedPrice = _stmt.getText(_columnIndexOfFormattedPrice)
                    val _tmpPriceAmountMicros: Long
                    _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros)
                    val _tmpPriceCurrencyCode: String
                    _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode)
                    val _tmpBillingPeriod: String
                    _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod)
                    val _tmpBillingCycleCount: Int
                    _tmpBillingCycleCount = _stmt.getLong(_columnIndexOfBillingCycleCount).toInt()
                    val _tmpRecurrenceMode: String
                    _tmpRecurrenceMode = _stmt.getText(_columnIndexOfRecurrenceMode)
                    _item = BillingPricingPhaseEntity(id = _tmpId, productId = _tmpProductId, basePlanId = _tmpBasePlanId, offerId = _tmpOfferId, phaseIndex = _tmpPhaseIndex, formattedPrice = _tmpFormattedPrice, priceAmountMicros = _tmpPriceAmountMicros, priceCurrencyCode = _tmpPriceCurrencyCode, billingPeriod = _tmpBillingPeriod, billingCycleCount = _tmpBillingCycleCount, recurrenceMode = _tmpRecurrenceMode)
                    _result.add(_item)
                }
                _result
            }
        }
    }

    override fun productsFlow(): Flow<List<BillingProductEntity>> {

        // This flow re-queries only when billing_products changes. Its ordering matches
        // fetchProducts.
        return createFlow(
            db = database,
            inTransaction = false,
            tableNames = arrayOf("billing_products"),
        ) { _connection ->
            val _sql = "SELECT * FROM billing_products ORDER BY productId"
            // Uses the same six-column mapping as fetchProducts and fetchProduct, with name as the
            // only nullable field.
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfProductType = getColumnIndexOrThrow(_stmt, "productType")
                val _columnIndexOfTitle = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLastFetchedAt = getColumnIndexOrThrow(_stmt, "lastFetchedAt")
                val _result = mutableListOf<BillingProductEntity>()
                while (_stmt.step()) {
                    val _item: BillingProductEntity
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpProductType: String
                    _tmpProductType = _stmt.getText(_columnIndexOfProductType)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpLastFetchedAt: Long
                    _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
                    _item = BillingProductEntity(productId = _tmpProductId, productType = _tmpProductType, title = _tmpTitle, description = _tmpDescription, name = _tmpName, lastFetchedAt = _tmpLastFetchedAt)
                    _result.add(_item)
                }
                _result
            }
        }
    }
    // endregion

    // region transaction section
    override suspend fun replaceCatalog(list: List<ProductDetailsModel>, timestamp: Long) {

        // Every write made by the superclass replaceCatalog runs inside this one transaction, so they
        // commit together or roll back together if anything throws. Observers of the flows below
        // are notified once, after the commit, and never see a half-replaced catalog.
        androidx.room.util.performInTransactionSuspending(
            db = database,
        ) {
            // This calls the superclass implementation, so the transaction wraps the shared
            // mapping logic rather than repeating it. Calling replaceCatalog without super here would
            // recurse into this override forever.
            super@BillingDao.replaceCatalog(list, timestamp)
        }
    }
    // endregion

    public companion object {
        /**
         * Returns an empty list. Every column in the four tables is plain text or integer and is
         * mapped by hand in this class, so no converter classes are declared as required.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
