/*
 * Shares one zero-length serializer array, so callers that need no serializers avoid allocating
 * one.
 */
package app.schema;

import kotlinx.serialization.KSerializer;

public abstract class EmptySerializers {
    public static final KSerializer[] EMPTY_SERIALIZERS = new KSerializer[0];
}
