/*
 * Gathers display settings in package-private fields that MoreAppsView reads directly; build then
 * hands the builder itself to a new MoreAppsView. create is the only way in, and it fixes the
 * context and click listener; every setter returns the builder for chaining. The view keeps this
 * builder as its style and reads rows, spacing, icon size, corner radius, text size and the
 * listener again on each setItems. Setters called after build therefore change later cells, but
 * not the title, subtitle, font, background, padding or column count.
 */
package views;

import android.content.Context;
import android.graphics.Color;

/**
 * Builds a MoreAppsView. A value of -1 (or null) keeps the view's own default: 4 columns, every
 * row, 56 dp icons with 8 dp corners, no title or subtitle, the system font.
 */
public class MoreAppsViewBuilder {
    final Context context;
    final MoreAppsView.OnItemClickListener listener;
    boolean fullScreen = false;
    /**
     * In sp. Item names use it as is, and the title adds 4.
     */
    float textSize = 12;
    int backgroundColor = Color.BLACK;
    /**
     * Padding in dp inside each grid cell, on all four sides.
     */
    int spacing = 3;
    /**
     * Padding in dp around the whole view.
     */
    int padding = 0;
    /**
     * -1 selects the view's 8 dp; any value of 0 or more is used as is.
     */
    float cornerRadius = -1;
    int columns = -1;
    String title = null;
    int iconSize = -1;
    int rows = -1;
    String subtitle = null;
    String fontFamily = null;

    private MoreAppsViewBuilder(Context context, MoreAppsView.OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static MoreAppsViewBuilder create(Context context, MoreAppsView.OnItemClickListener listener) {
        return new MoreAppsViewBuilder(context, listener);
    }

    public MoreAppsViewBuilder setFullScreen(boolean fullScreen) { this.fullScreen = fullScreen; return this; }
    public MoreAppsViewBuilder setTextSize(float textSize) { this.textSize = textSize; return this; }
    public MoreAppsViewBuilder setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; return this; }
    public MoreAppsViewBuilder setSpacing(int spacing) { this.spacing = spacing; return this; }
    public MoreAppsViewBuilder setPadding(int padding) { this.padding = padding; return this; }
    public MoreAppsViewBuilder setCornerRadius(float cornerRadius) { this.cornerRadius = cornerRadius; return this; }
    public MoreAppsViewBuilder setColumns(int columns) { this.columns = columns; return this; }
    public MoreAppsViewBuilder setTitle(String title) { this.title = title; return this; }
    public MoreAppsViewBuilder setIconSize(int iconSize) { this.iconSize = iconSize; return this; }
    public MoreAppsViewBuilder setRows(int rows) { this.rows = rows; return this; }
    public MoreAppsViewBuilder setSubtitle(String subtitle) { this.subtitle = subtitle; return this; }
    public MoreAppsViewBuilder setFontFamily(String fontFamily) { this.fontFamily = fontFamily; return this; }

    public MoreAppsView build() {
        return new MoreAppsView(context, this);
    }
}
