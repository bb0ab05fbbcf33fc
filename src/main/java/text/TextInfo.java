/*
 * A plain mutable holder with a setter and a getter for each field and no checks. A new instance
 * has null text, fontName and backgroundDrawable (null, not "0"), and 0 in every number, which as
 * a colour int is fully transparent. Its properties match the bundle keys that TextActivity lists.
 */
package text;

/**
 * One text on the canvas: position and size in pixels, the text and its font file under assets/,
 * text colour with its alpha in percent, shadow colour and radius, background colour with its alpha
 * (0 to 255), the background drawable's name ("0" for none) and the rotation in degrees.
 */
public class TextInfo {
    private float x;
    private float y;
    private int width;
    private int height;
    private String text;
    private String fontName;
    /**
     * A colour int; the text's alpha in percent is kept apart from it, in textAlpha.
     */
    private int textColor;
    private int textAlpha;
    private int shadowColor;
    /**
     * TextActivity passes the matching shadowProg value to setShadowLayer as the radius in pixels.
     */
    private int shadowProgress;
    private String backgroundDrawable;
    private int backgroundColor;
    /**
     * This alpha runs from 0 to 255, unlike textAlpha in percent: half opacity is about 128 here
     * and 50 there.
     */
    private int backgroundAlpha;
    /**
     * Degrees as a float, such as -15.5. No range is enforced, so 370 and 10 are both kept as
     * given.
     */
    private float rotation;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProgress() {
        return shadowProgress;
    }

    public void setShadowProgress(int shadowProgress) {
        this.shadowProgress = shadowProgress;
    }

    public String getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(String backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
