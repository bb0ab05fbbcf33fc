package app.image;

/**
 * Static, reassignable fields, just like the other ID holders.
 */
public abstract class ColorIds {

    public static int colorLowerA = 2131886377, colorLowerB = 2131886399;

}
