/*
 * Defines the one schema step from version 1 to 2, which creates a one-row refresh state table
 * keyed by singletonId and a product status table keyed by productId. Callers reach the step only
 * through the migration property, which returns the same private instance each time.
 */
package billing2

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room migrations for the billing entitlement cache tables.
 */
internal object EntitlementMigrations {
    // Adds the entitlement refresh state and per-product status tables.
    private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        @Suppress("kotlin:S1192")
        override fun migrate(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS means the step does not fail when the table is already there, and any
            // existing rows are left in place.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `billing_entitlement_refresh_state` (\n" +
                    "    `singletonId` INTEGER NOT NULL,\n" +
                    "    `catalogFingerprint` TEXT NOT NULL,\n" +
                    "    `refreshedAtMillis` INTEGER NOT NULL,\n" +
                    "    `completeSnapshot` INTEGER NOT NULL,\n" +
                    "    PRIMARY KEY(`singletonId`)\n" +
                    ")",
            )
            // Because productId is the primary key, each product has one status row, while several
            // products may share an entitlementId.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `billing_entitlement_product_status` (\n" +
                    "    `productId` TEXT NOT NULL,\n" +
                    "    `entitlementId` TEXT NOT NULL,\n" +
                    "    `active` INTEGER NOT NULL,\n" +
                    "    `updatedAtMillis` INTEGER NOT NULL,\n" +
                    "    PRIMARY KEY(`productId`)\n" +
                    ")",
            )
        }
    }

    val migration: Migration
        get() = MIGRATION_1_2
}
