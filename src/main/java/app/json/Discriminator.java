package app.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Sets the discriminator key for a polymorphic type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Discriminator {
    /**
     * RUNTIME retention lets this value be read reflectively while running.
     */
    String discriminator();
}
