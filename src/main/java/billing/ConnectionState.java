/*
 * Five connection states; entries keeps declaration order, which also fixes each ordinal.
 */
package billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConnectionState {
    Idle,
    Connecting,
    Ready,
    Disconnected,
    Failed;

    private static final EnumEntries<ConnectionState> entries = EnumEntriesKt.enumEntries(values());
}
