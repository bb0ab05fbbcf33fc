/*
 * Seven public static int fields with fixed numeric values, non-final, held in an abstract class.
 */
package app.image;

public abstract class AttrIds {
    public static int attrA = 2130772018;
    public static int attrB = 2130772019;
    public static int attrC = 2130772020;
    public static int attrD = 2130772021;
    public static int attrE = 2130772022;
    public static int attrF = 2130772023;
    public static int attrG = 2130772024;
}
