/*
 * Holds a single theme resource id as a mutable static literal that is not tied to R.
 */
package app.image;

public abstract class ThemeIds {

    public static int themeLowerA = 2132017158;
}
