package app.json;

import kotlinx.serialization.SerialFormat;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;

/**
 * Joins Decoder and CompositeDecoder and adds a single getter returning SerialFormat.
 */
public interface PolymorphicTypeResolvable extends Decoder, CompositeDecoder {
    SerialFormat getFormat();
}
