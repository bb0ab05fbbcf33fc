/*
 * Two constants, CACHE then PLAY; entries lists them in that order.
 */
package billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlayMode {
    CACHE,
    PLAY;

    private static final EnumEntries<PlayMode> entries = EnumEntriesKt.enumEntries(values());
}
