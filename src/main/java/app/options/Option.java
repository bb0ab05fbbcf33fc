/*
 * Defines a named option whose identity is only its non-empty key string; equals and hashCode
 * ignore the default value and the transformer. The default value is what Options.get returns when
 * nothing was put for the option. The transformer decides what the option adds to a digest, given
 * the key's UTF-8 bytes and the current value. The three factories differ only in default value
 * and transformer, and the no-op transformer leaves the digest unchanged.
 */
package app.options;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

public final class Option {
    private static final Transformer NO_OP_TRANSFORMER = new Transformer() {
        @Override
        public void transform(byte[] keyBytes, Object value, MessageDigest messageDigest) {
            // Leaves the digest unchanged.
        }
    };
    /**
     * UTF-8 bytes of the key, computed on first use. volatile makes a written array visible to
     * other threads; a race can compute it twice, and both results hold equal bytes.
     */
    private volatile byte[] keyBytes;
    private final String key;
    private final Object value;
    private final Transformer transformer;

    public interface Transformer {
        void transform(byte[] keyBytes, Object value, MessageDigest messageDigest);
    }

    private Option(String key, Object value, Transformer transformer) {
        // Rejects a null or empty key through Glide's Preconditions; the transformer is likewise
        // rejected when null.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.transformer = Preconditions.checkNotNull(transformer);
    }

    public static Option of(String key, Object value, Transformer transformer) {
        return new Option(key, value, transformer);
    }

    public static Option ofKey(String key) {
        return new Option(key, null, getNoOpTransformer());
    }

    public static Option withValue(String key, Object value) {
        return new Option(key, value, getNoOpTransformer());
    }

    private static Transformer getNoOpTransformer() {
        return NO_OP_TRANSFORMER;
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Option)) {
            return false;
        }
        // Two options with the same key are equal even when their defaults differ, so a map in
        // Options keeps only one of them.
        return this.key.equals(((Option) obj).key);
    }

    public void updateDigest(Object value, MessageDigest messageDigest) {
        this.transformer.transform(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{key='" + this.key + "\'}";
    }

    private byte[] getKeyBytes() {
        if (this.keyBytes == null) {
            this.keyBytes = this.key.getBytes(Key.CHARSET);
        }
        return this.keyBytes;
    }
}
