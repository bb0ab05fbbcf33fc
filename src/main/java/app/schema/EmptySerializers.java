package app.schema;

import app.serialization.Serializer;

public abstract class EmptySerializers {
    /**
     * One zero-length array shared by all callers. It has no slots, so nothing can be written into
     * it.
     */
    public static final Serializer[] EMPTY_SERIALIZERS = new Serializer[0];
}
