package app.schema;

import app.serialization.Serializer;

public interface SerializerDescriptor extends Serializer {
    public static abstract class DefaultSerializers {
        /**
         * Ignores its argument and always returns the one shared zero-length array.
         */
        public static Serializer[] defaultChildSerializers(SerializerDescriptor SerializerDescriptor) {
            return EmptySerializers.EMPTY_SERIALIZERS;
        }
    }

    Serializer[] childSerializers();

    Serializer[] typeParametersSerializers();
}
