/*
 * Defines key objects that write their identity into a MessageDigest, sharing UTF-8 as the text
 * encoding.
 */
package app.options;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
    public static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Redeclaring equals and hashCode does not force an override, because Object already
     * implements both.
     */
    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

    void updateDigest(MessageDigest messageDigest);
}
