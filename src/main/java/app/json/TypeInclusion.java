/*
 * Three constants; entries exposes them as Kotlin EnumEntries in declaration order.
 */
package app.json;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TypeInclusion {
    NONE,
    ALL_JSON_OBJECTS,
    POLYMORPHIC;

    private static final EnumEntries<TypeInclusion> entries = EnumEntriesKt.enumEntries(values());
}
