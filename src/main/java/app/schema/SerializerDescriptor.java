/*
 * Extends KSerializer with lists of child and type-parameter serializers. DefaultSerializers
 * supplies a default for the type-parameter list.
 */
package app.schema;

import kotlinx.serialization.KSerializer;

public interface SerializerDescriptor extends KSerializer {
    public static abstract class DefaultSerializers {
        /**
         * Ignores its argument and always returns the shared empty array, meaning no type
         * parameters.
         */
        public static KSerializer[] defaultTypeParametersSerializers(SerializerDescriptor serializer) {
            return EmptySerializers.EMPTY_SERIALIZERS;
        }
    }

    KSerializer[] childSerializers();

    KSerializer[] typeParametersSerializers();
}
