/*
 * Fifteen billing failure codes, covering setup, product and offer lookup, purchase flow, queries,
 * entitlement caching and shutdown. The entries field holds them in declaration order, so
 * reordering the constants changes their ordinal values.
 */
package billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BillingErrorCode {
    CLIENT_NOT_READY,
    PRODUCT_NOT_FOUND,
    BASE_PLAN_NOT_FOUND,
    OFFER_NOT_FOUND,
    LAUNCH_REJECTED,
    PURCHASE_CANCELED,
    PURCHASE_SIGNATURE_INVALID,
    ACKNOWLEDGE_FAILED,
    QUERY_PRODUCTS_FAILED,
    QUERY_PURCHASES_FAILED,
    RESTORE_FAILED,
    ENTITLEMENT_CACHE_READ_FAILED,
    ENTITLEMENT_CACHE_WRITE_FAILED,
    ENTITLEMENT_REFRESH_TIMEOUT,
    MANAGER_STOPPED;

    private static final EnumEntries<BillingErrorCode> entries = EnumEntriesKt.enumEntries(values());
}
