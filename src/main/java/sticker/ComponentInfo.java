/*
 * A plain holder read by StickerView.setComponentInfo. Width and height become RelativeLayout
 * params, so -1 and -2 act as match_parent and wrap_content; x, y and rotation go to the view's
 * setters, and resId goes to setImageResource. A new instance holds 0 in every number and a null
 * type.
 */
package sticker;

/**
 * Position, size, rotation and drawable of one sticker in its container.
 */
public class ComponentInfo {
    private float x;
    private float y;
    private int width;
    private int height;
    private float rotation;
    private int resId;
    private String type;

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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
