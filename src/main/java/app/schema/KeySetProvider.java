/*
 * Exposes a set of keys through a single method returning a raw Set.
 */
package app.schema;

import java.util.Set;

public interface KeySetProvider {
    Set keys();
}
