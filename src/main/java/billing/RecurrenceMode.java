/*
 * Four recurrence modes, Unknown last; entries keeps declaration order, which fixes each ordinal.
 */
package billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RecurrenceMode {
    FiniteRecurring,
    InfiniteRecurring,
    NonRecurring,
    Unknown;

    private static final EnumEntries<RecurrenceMode> entries = EnumEntriesKt.enumEntries(values());
}
