/*
 * Finds an image's orientation or type by offering the same input to a list of header parsers
 * until one gives a known answer. Each public entry point turns one input kind (file descriptor,
 * InputStream or ByteBuffer) into a small query object, and the shared loops firstOrientation and
 * firstType run that query over the parsers in order. Each query also repositions the input: file
 * queries open a new buffered stream per parser, stream queries mark once and reset after each
 * parser, and buffer queries rewind. Only the ByteBuffer type lookup takes no ArrayPool, since
 * parser.getType(ByteBuffer) is called without one.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.ByteBufferUtil;

/**
 * Static helpers that ask each header parser in turn for orientation or image type. The shared
 * source is rewound between attempts so every parser starts reading at the first byte.
 */
public abstract class ImageHeaderLookup {

    /**
     * Interface for specialized parsing of image orientation for specific
     * input types
     */
    private interface OrientationQuery {
        /**
         * Parses the image orientation from the provided data.
         *
         * @param parser    the specific image header parser for the input data type
         * @return          the orientation value or -1 if unknown
         * @throws IOException
         */
        int orientationFrom(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Interface for specialized parsing of image type for specific input types
     */
    private interface TypeQuery {
        /**
         * Parses the image type from the provided data.
         *
         * @param parser    the specific image header parser for the input data type
         * @return          the image type or UNKNOWN if not recognized
         * @throws IOException
         */
        ImageHeaderParser.ImageType typeFrom(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Orientation detector for file-based images
     */
    public static int getOrientation(final List parsers,
                        final ParcelFileDescriptorRewinder descriptorRewinder,
                        final ArrayPool byteArrayPool) throws IOException {
        // The descriptor is rewound before the file is opened and again in finally. The next
        // parser, or the caller, then sees the file from its start, even when a parser throws.
        return firstOrientation(parsers, new OrientationQuery() {
            @Override
            public int orientationFrom(ImageHeaderParser parser) throws IOException {
                // Declared outside try so finally can release it; it stays null if opening the
                // file throws, which the null check in finally handles.
                RecyclableBufferedInputStream bufferedInputStream = null;
                try {
                    // A new stream wraps the descriptor for each parser, so no buffered bytes from
                    // an earlier parser's read carry over.
                    bufferedInputStream =
                            new RecyclableBufferedInputStream(
                                    new FileInputStream(descriptorRewinder.rewindAndGet().getFileDescriptor()),
                                    byteArrayPool);
                    // The answer, including -1 for unknown, goes straight back to
                    // firstOrientation, which decides whether to try the next parser.
                    return parser.getOrientation(bufferedInputStream, byteArrayPool);
                } finally {
                    if (bufferedInputStream != null) {
                        // Returns the stream's buffer to byteArrayPool before the descriptor is
                        // rewound for the next attempt.
                        bufferedInputStream.release();
                    }
                    // The returned descriptor is discarded; the call is made only for its rewind.
                    descriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Orientation detector for stream-based images
     */
    public static int getOrientation(final List parsers, InputStream is,
                        final ArrayPool byteArrayPool) throws IOException {
        // A null stream reports -1 (unknown) without consulting any parser.
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        // reset() is needed between parsers. A stream without mark support is wrapped in a
        // buffered stream that adds it.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the stream here so that we can reset it later after each parse attempt in the utility
        // method
        is.mark(5242880);

        // The anonymous class needs an effectively final variable, and is may have been replaced
        // above.
        final InputStream finalIs = is;
        // The stream now supports mark and is marked at its current position, so every parser
        // starts where the caller left the stream, which need not be its first byte.
        return firstOrientation(parsers, new OrientationQuery() {
            @Override
            public int orientationFrom(ImageHeaderParser parser) throws IOException {
                try {
                    // Every parser reads this same stream instance, so each parser's reads advance
                    // it until the reset moves it back to the mark.
                    return parser.getOrientation(finalIs, byteArrayPool);
                } finally {
                    // Resetting in finally returns to the mark even when a parser throws. The
                    // reset can fail if a parser read past the mark limit.
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Orientation detector for ByteBuffer-based images
     */
    public static int getOrientation(final List parsers, final ByteBuffer byteBuffer,
                        final ArrayPool byteArrayPool) throws IOException {
        // A null buffer reports -1 (unknown) without consulting any parser.
        if (byteBuffer == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        // All parsers share byteBuffer itself rather than a duplicate, so each parser's reads move
        // its position.
        return firstOrientation(parsers, new OrientationQuery() {
            @Override
            public int orientationFrom(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(byteBuffer, byteArrayPool);
                } finally {
                    // The shared buffer goes through ByteBufferUtil.rewind after every attempt, whether the
                    // parser returned or threw.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first orientation other than -1, in list order. An empty list, or no parser
     * recognising the data, gives -1. An IOException from any parser ends the search and
     * propagates.
     */
    private static int firstOrientation(List parsers,
                         OrientationQuery orientationQuery) throws IOException {
        // size is read once, when the loop starts.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            // The list is raw, so each element is cast; an element that is not an
            // ImageHeaderParser throws ClassCastException here.
            ImageHeaderParser parser = (ImageHeaderParser) parsers.get(i);
            final int orientation = orientationQuery.orientationFrom(parser);
            // Example: for parsers [A, B, C] where A returns -1 and B returns 3, B's 3 is returned
            // after two calls and C is never asked.
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return orientation;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    /**
     * Type detector for file-based images
     */
    public static ImageHeaderParser.ImageType getType(final List parsers, final ParcelFileDescriptorRewinder descriptorRewinder,
                                                final ArrayPool byteArrayPool) throws IOException {
        // Works like the file-based orientation lookup: a new buffered stream per parser, released
        // and rewound in finally, so a parser that throws still leaves the descriptor at its
        // start.
        return firstType(parsers, new TypeQuery() {
            @Override
            public ImageHeaderParser.ImageType typeFrom(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream bufferedInputStream = null;
                try {
                    bufferedInputStream =
                            new RecyclableBufferedInputStream(
                                    new FileInputStream(descriptorRewinder.rewindAndGet().getFileDescriptor()),
                                    byteArrayPool);
                    // Unlike getOrientation, getType receives no ArrayPool; here the pool only
                    // backs the buffered stream.
                    return parser.getType(bufferedInputStream);
                } finally {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.release();
                    }
                    // The result of rewindAndGet is ignored; only the rewind matters.
                    descriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Type detector for stream-based images
     */
    public static ImageHeaderParser.ImageType getType(final List parsers, InputStream is,
                                                final ArrayPool byteArrayPool) throws IOException {
        // A null stream reports UNKNOWN without consulting any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // A stream without mark support cannot be reset between parsers, so it is wrapped in a
        // buffered stream, drawn from byteArrayPool, that provides it.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the stream here so that we can reset it later after each parse attempt in the utility
        // method
        is.mark(5242880);

        // An effectively final copy for the anonymous class, since is may have been reassigned
        // just above.
        final InputStream finalIs = is;
        return firstType(parsers, new TypeQuery() {
            @Override
            public ImageHeaderParser.ImageType typeFrom(ImageHeaderParser parser) throws IOException {
                try {
                    // Whatever the parser reports, UNKNOWN included, goes back to firstType, which
                    // decides whether the next parser is tried.
                    return parser.getType(finalIs);
                } finally {
                    // Resetting in finally gives the next parser the same starting position even
                    // after a failure.
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Type detector for ByteBuffer-based images
     */
    public static ImageHeaderParser.ImageType getType(final List parsers,
                                                final ByteBuffer byteBuffer) throws IOException {
        // A null buffer gives UNKNOWN and no parser is called.
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // Every parser reads the same buffer instance, not a duplicate.
        return firstType(parsers, new TypeQuery() {
            @Override
            public ImageHeaderParser.ImageType typeFrom(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(byteBuffer);
                } finally {
                    // Rewinding after each attempt, even one that threw, puts the position back at
                    // zero for the next parser.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first type other than UNKNOWN, in list order. An empty list gives UNKNOWN. An
     * IOException from any parser ends the search and propagates.
     */
    private static ImageHeaderParser.ImageType firstType(List parsers,
                                                 TypeQuery typeQuery) throws IOException {
        // The same early-exit loop as firstOrientation, with UNKNOWN as the miss value; for [A, B]
        // where A gives UNKNOWN and B a known type, B's type is returned after two calls.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = (ImageHeaderParser) parsers.get(i);
            final ImageHeaderParser.ImageType type = typeQuery.typeFrom(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        // Reached when the list is empty or every parser answered UNKNOWN.
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
