/*
 * Builds a view tree in code from a MoreAppsViewBuilder's settings: a vertical root holding
 * optional title and subtitle TextViews above a GridLayout. The constructor lays out these fixed
 * parts once. setItems then sorts the models, caps them at rows × columns and fills the grid with
 * cells. Each cell loads its icon through the shared HttpRequester and passes taps to the
 * builder's listener. Builder sizes are in dp and go through dp() before use.
 */
package views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import models.MoreAppsModel;
import util.HttpRequester;

/**
 * The "more apps" grid: an optional title and subtitle over a grid of app icons with their names,
 * in SequenceNo order. Tapping an app reports its SequenceNo.
 */
public class MoreAppsView {

    public interface OnItemClickListener {
        void onItemClick(int sequenceNo);
    }

    private final Context context;
    private final MoreAppsViewBuilder style;
    private final LinearLayout root;
    private final GridLayout grid;
    private final Typeface typeface;
    /**
     * One requester serves all cells; each cell starts its own image request.
     */
    private final HttpRequester requester = new HttpRequester();

    MoreAppsView(Context context, MoreAppsViewBuilder style) {
        this.context = context;
        this.style = style;
        // Loaded once here. With a null font family, every TextView keeps the system font.
        typeface = style.fontFamily != null ? Typeface.createFromAsset(context.getAssets(), style.fontFamily) : null;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(style.backgroundColor);
        int padding = dp(style.padding);
        root.setPadding(padding, padding, padding, padding);
        // Full screen fills the parent vertically; otherwise the root wraps its content.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                style.fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        if (style.title != null) {
            // The title is 4 sp larger than the item text, e.g. 16 sp with the default 12.
            root.addView(text(style.title, style.textSize + 4));
        }
        if (style.subtitle != null) {
            root.addView(text(style.subtitle, style.textSize));
        }
        grid = new GridLayout(context);
        // A column count of 0 or below, such as the builder's -1, falls back to 4.
        grid.setColumnCount(style.columns > 0 ? style.columns : 4);
        root.addView(grid);
    }

    public View getView() {
        return root;
    }

    public void setItems(List<MoreAppsModel> items) {
        // Sorted on a copy, so the caller's list keeps its order.
        List<MoreAppsModel> sorted = new ArrayList<>(items);
        Collections.sort(sorted, Comparator.comparingInt(MoreAppsModel::getSequenceNo));
        int columns = grid.getColumnCount();
        // With rows set, at most rows × columns items are shown. For example, 2 rows × 4 columns
        // shows the first 8 by SequenceNo; otherwise every item is shown.
        int max = style.rows > 0 ? style.rows * columns : sorted.size();
        // Cleared first, so a second setItems replaces the cells instead of adding to them.
        grid.removeAllViews();
        for (int i = 0; i < sorted.size() && i < max; i++) {
            grid.addView(item(sorted.get(i)));
        }
    }

    private View item(MoreAppsModel model) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int spacing = dp(style.spacing);
        cell.setPadding(spacing, spacing, spacing, spacing);

        ImageView icon = new ImageView(context);
        int size = dp(style.iconSize > 0 ? style.iconSize : 56);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.DKGRAY);
        // A negative radius, such as the -1 default, means 8 dp; 0 gives square corners.
        shape.setCornerRadius(dp(style.cornerRadius >= 0 ? style.cornerRadius : 8));
        icon.setBackground(shape);
        // Clips the icon to the rounded background outline, so the picture takes the rounded
        // corners.
        icon.setClipToOutline(true);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        // The bitmap arrives later. Until then the cell shows the dark grey shape, and if the load
        // fails it keeps showing it.
        requester.requestImage(context, model.getAppIcon(), icon::setImageBitmap);

        TextView name = text(model.getAppName(), style.textSize);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        // Names are limited to the cell's width: the icon plus the padding on both sides.
        name.setMaxWidth(size + 2 * spacing);
        cell.addView(name);

        // Reports SequenceNo, not the position in the list, so a listener does not depend on the
        // sort or the cap.
        cell.setOnClickListener(v -> style.listener.onItemClick(model.getSequenceNo()));
        return cell;
    }

    private TextView text(String value, float sizeSp) {
        TextView text = new TextView(context);
        text.setText(value);
        text.setTextSize(sizeSp);
        text.setTextColor(Color.WHITE);
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        return text;
    }

    private int dp(float value) {
        // Truncates, so 2.5 px becomes 2.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
