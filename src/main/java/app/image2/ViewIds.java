/*
 * Holds integer view resource IDs. WindowInsetsHelper uses paddingTagKey as the tag key under
 * which it stores a view's first-captured original padding.
 */
package app.image2;

/**
 *  References to views Id
 */

public abstract class ViewIds {

    public static int resId7f090394 = 2131297172;
    public static int resId7f090397 = 2131297175;
    public static int resId7f090399 = 2131297177;
    public static int resId7f09039a = 2131297178;
    public static int resId7f09039c = 2131297180;
    public static int resId7f09039d = 2131297181;
    public static int resId7f09039e = 2131297182;
    public static int resId7f0903a0 = 2131297184;

    public static int paddingTagKey = 2131297060;
}
