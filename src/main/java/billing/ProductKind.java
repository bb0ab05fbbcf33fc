/*
 * Two product kinds, SUBS and INAPP, which entries lists in declaration order.
 */
package billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProductKind {
    SUBS,
    INAPP;

    private static final EnumEntries<ProductKind> entries = EnumEntriesKt.enumEntries(values());
}
