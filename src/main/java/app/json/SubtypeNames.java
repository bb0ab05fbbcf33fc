/*
 * An annotation kept at runtime that carries a string array readable through reflection.
 */
package app.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SubtypeNames {
    String[] names();
}
