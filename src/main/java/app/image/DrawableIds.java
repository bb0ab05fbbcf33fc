package app.image;

import com.dorvinia.backgrounderaser.R;

/**
 * Drawable resource IDs grouped by letter into an upper set and a lower set. Each value must match
 * a drawable in the app's compiled resources, or lookups resolve to a different drawable or fail.
 * The fields are public and not final, so a reassignment changes the drawable for every caller
 * that reads the field.
 */
public abstract class DrawableIds {
    /**
     * Every upper letter has a base ID and a 0 variant. The base IDs and the 0 variants take
     * values from separate ranges, so they are not interleaved.
     */
    public static int drawableUpperA = 2131230884;
    public static int drawableUpperA0 = 2131231186;
    public static int drawableUpperB = 2131230885;
    public static int drawableUpperB0 = 2131231187;
    public static int drawableUpperC = 2131230948;
    public static int drawableUpperC0 = 2131231188;
    public static int drawableUpperD = 2131230950;
    public static int drawableUpperD0 = 2131231189;
    public static int drawableUpperE = 2131230951;
    public static int drawableUpperE0 = 2131231190;
    public static int drawableUpperF = 2131230952;
    public static int drawableUpperF0 = 2131231191;
    public static int drawableUpperG = 2131230972;
    public static int drawableUpperG0 = 2131231192;
    public static int drawableUpperH = 2131230973;
    public static int drawableUpperH0 = 2131231193;
    public static int drawableUpperI = 2131230974;
    public static int drawableUpperI0 = 2131231194;
    public static int drawableUpperJ = 2131230982;
    public static int drawableUpperJ0 = 2131231195;
    public static int drawableUpperK = 2131230983;
    public static int drawableUpperK0 = 2131231196;
    public static int drawableUpperL = 2131230986;
    public static int drawableUpperL0 = 2131231197;
    public static int drawableUpperM = 2131230988;
    public static int drawableUpperM0 = 2131231198;
    public static int drawableUpperN = 2131230989;
    public static int drawableUpperN0 = 2131231199;
    public static int drawableUpperO = 2131230993;
    public static int drawableUpperO0 = 2131231200;
    public static int drawableUpperP = 2131231009;
    public static int drawableUpperP0 = 2131231201;
    public static int drawableUpperQ = 2131231034;
    public static int drawableUpperQ0 = 2131231202;
    public static int drawableUpperR = 2131231035;
    public static int drawableUpperR0 = 2131231203;
    public static int drawableUpperS = 2131231040;
    public static int drawableUpperS0 = 2131231204;
    public static int drawableUpperT = 2131231044;
    public static int drawableUpperT0 = 2131231205;
    public static int drawableUpperU = 2131231045;
    public static int drawableUpperU0 = 2131231206;
    public static int drawableUpperV = 2131231048;
    public static int drawableUpperV0 = 2131231207;
    public static int drawableUpperW = 2131231115;
    public static int drawableUpperW0 = 2131231208;
    /**
     * Decoded by ImageUtils.createBadgeBitmap and scaled into the badge's left slot as its icon.
     * Changing this value changes the badge icon.
     */
    public static int drawableUpperX = 2131231132;
    public static int drawableUpperX0 = 2131231209;
    public static int drawableUpperY = 2131231138;
    public static int drawableUpperY0 = 2131231210;
    public static int drawableUpperZ = 2131231159;
    public static int drawableUpperZ0 = 2131231211;

    public static int drawableLowerA = 2131230858;
    public static int drawableLowerA0 = 2131231160;
    public static int drawableLowerA1 = 2131231212;
    public static int drawableLowerB = 2131230859;
    public static int drawableLowerB0 = 2131231161;
    public static int drawableLowerB1 = 2131231213;
    public static int drawableLowerC = 2131230860;
    public static int drawableLowerC0 = 2131231162;
    public static int drawableLowerC1 = 2131231214;
    public static int drawableLowerD = 2131230861;
    public static int drawableLowerD0 = 2131231163;
    public static int drawableLowerD1 = 2131231231;
    public static int drawableLowerE = 2131230862;
    public static int drawableLowerE0 = 2131231164;
    public static int drawableLowerE1 = 2131231232;
    public static int drawableLowerF = 2131230863;
    public static int drawableLowerF0 = 2131231165;
    public static int drawableLowerF1 = 2131231233;
    public static int drawableLowerG = 2131230864;
    public static int drawableLowerG0 = 2131231166;
    public static int drawableLowerG1 = 2131231234;
    public static int drawableLowerH = 2131230865;
    public static int drawableLowerH0 = 2131231167;
    public static int drawableLowerH1 = 2131231235;
    public static int drawableLowerI = 2131230866;
    public static int drawableLowerI0 = 2131231168;
    public static int drawableLowerI1 = 2131231236;
    public static int drawableLowerJ = 2131230867;
    public static int drawableLowerJ0 = 2131231169;
    public static int drawableLowerK = 2131230868;
    public static int drawableLowerK0 = 2131231170;
    public static int drawableLowerL = 2131230869;
    public static int drawableLowerL0 = 2131231171;
    public static int drawableLowerM = 2131230870;
    public static int drawableLowerM0 = 2131231172;
    public static int drawableLowerN = 2131230871;
    public static int drawableLowerN0 = 2131231173;
    public static int drawableLowerO = 2131230872;
    public static int drawableLowerO0 = 2131231174;
    public static int drawableLowerP = 2131230873;
    public static int drawableLowerP0 = 2131231175;
    public static int drawableLowerQ = 2131230874;
    public static int drawableLowerQ0 = 2131231176;
    public static int drawableLowerR = 2131230875;
    public static int drawableLowerR0 = 2131231177;
    public static int drawableLowerS = 2131230876;
    public static int drawableLowerS0 = 2131231178;
    public static int drawableLowerT = 2131230877;
    public static int drawableLowerT0 = 2131231179;
    public static int drawableLowerU = 2131230878;
    public static int drawableLowerU0 = 2131231180;
    public static int drawableLowerV = 2131230879;
    public static int drawableLowerV0 = 2131231181;
    public static int drawableLowerW = 2131230880;
    public static int drawableLowerW0 = 2131231182;
    public static int drawableLowerX = 2131230881;
    public static int drawableLowerX0 = 2131231183;
    public static int drawableLowerY = 2131230882;
    public static int drawableLowerY0 = 2131231184;
    public static int drawableLowerZ = 2131230883;
    public static int drawableLowerZ0 = 2131231185;

    // Screens: home, eraser, feather (descriptive names, valued from R)
    public static int backgroundPattern1 = R.drawable.background_pattern1;
    public static int backgroundPattern2 = R.drawable.background_pattern2;
    public static int backgroundPattern3 = R.drawable.background_pattern3;
    public static int backgroundPattern4 = R.drawable.background_pattern4;
    public static int backgroundPattern5 = R.drawable.background_pattern5;
    public static int backgroundPattern6 = R.drawable.background_pattern6;
    public static int optionEnabledBackground = R.drawable.option_enabled_background;
}
