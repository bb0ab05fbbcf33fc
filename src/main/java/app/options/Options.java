/*
 * Maps Option objects to chosen values and serves as a Key, so equality, hash code and digest all
 * cover every stored pair. get falls back to the option's default when nothing was put for it.
 * updateDigest walks the entries in the map's index order and passes each stored value to its
 * option's transformer.
 */
package app.options;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.security.MessageDigest;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

public final class Options implements Key {
    /**
     * Glide's map variant that caches its own hash code, which hashCode here reuses.
     */
    private final ArrayMap values = new CachedHashCodeArrayMap();

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Options)) {
            return false;
        }
        return this.values.equals(((Options) obj).values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (int i = 0; i < this.values.size(); i++) {
            updateDigestEntry((Option) this.values.keyAt(i), this.values.valueAt(i), messageDigest);
        }
    }

    @Override
    public String toString() {
        return "Options{values=" + this.values + "}";
    }

    public Object get(Option option) {
        // Checks containsKey rather than a null result, so an explicit put of null returns null
        // instead of the option's default.
        if (this.values.containsKey(option)) {
            return this.values.get(option);
        }
        return option.getValue();
    }

    public void putAll(Options other) {
        // Entries from other replace entries here that have an equal option; other itself is not
        // modified.
        this.values.putAll((SimpleArrayMap) other.values);
    }

    private static void updateDigestEntry(Option option, Object value, MessageDigest messageDigest) {
        option.updateDigest(value, messageDigest);
    }

    /**
     * Returns this so calls can be chained. A second put with an equal option replaces the earlier
     * value.
     */
    public Options put(Option option, Object value) {
        this.values.put(option, value);
        return this;
    }
}
