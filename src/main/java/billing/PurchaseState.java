/*
 * Three purchase states; entries lists Pending, Purchased, Unspecified in that order.
 */
package billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PurchaseState {
    Pending,
    Purchased,
    Unspecified;

    private static final EnumEntries<PurchaseState> entries = EnumEntriesKt.enumEntries(values());
}
