/*
 * Two public static int fields with fixed values, non-final.
 */
package app.image;

public abstract class MiscIds {
    public static int miscA = 2130837513;
    public static int miscB = 2130837539;
}
