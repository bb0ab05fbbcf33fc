/*
 * Shows one text item as an auto-resizing TextView and keeps it in step with a TextInfo.
 * setTextInfo copies size, position, rotation, font, colours, shadow and text from the info into
 * the view and resets the scale to 1. getTextInfo writes the current on-screen box back into that
 * same info object, folding scaleX into width and height. Both methods share the textInfo field,
 * so the object passed to setTextInfo is the one later changed and returned. setBorderVisibility
 * switches a stroke that onDraw paints just inside the view's bounds.
 */
package text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.msl.textmodule.AutoResizeTextView;

/**
 * A text on the canvas, drawn from its TextInfo. getTextInfo reports where the text stands now, with
 * any scale from the touch listener folded into its size.
 */
public class TextOverlayView extends AutoResizeTextView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean borderVisible;
    /**
     * Starts as an empty TextInfo so getTextInfo has something to return before setTextInfo runs.
     * setTextInfo replaces it with the caller's object; it is not copied.
     */
    private TextInfo textInfo = new TextInfo();

    public TextOverlayView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Converts 2 dp to pixels, e.g. 2 × 3.0 = 6 px at density 3.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // The largest size: AutoResizeTextView shrinks the text until it fits the box
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
    }

    public TextInfo getTextInfo() {
        if (getWidth() == 0) {
            // Not laid out yet: it still stands where its info put it
            return textInfo;
        }
        // Both width and height are multiplied by scaleX; scaleY is not read.
        float scale = getScaleX();
        // Rounded to whole pixels. For example, width 200 at scale 1.5 gives 300, and the x below
        // moves by (200 - 300) / 2 = -50.
        int width = Math.round(getWidth() * scale);
        int height = Math.round(getHeight() * scale);
        // The scale pivots on the centre, so the scaled box starts half the change further in
        textInfo.setX(getX() + (getWidth() - width) / 2f);
        textInfo.setY(getY() + (getHeight() - height) / 2f);
        textInfo.setWidth(width);
        textInfo.setHeight(height);
        textInfo.setRotation(getRotation());
        return textInfo;
    }

    public void setTextInfo(TextInfo info) {
        // The caller's object is kept, so later getTextInfo calls overwrite its position and size.
        this.textInfo = info;
        setLayoutParams(new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight()));
        // The info's width and height already include any earlier scale, because getTextInfo
        // folded it in, so keeping the old scale would apply it twice.
        setScaleX(1f);
        setScaleY(1f);
        setX(info.getX());
        setY(info.getY());
        setRotation(info.getRotation());

        Typeface typeface = Typeface.DEFAULT;
        // A null or empty font name, or an asset that throws while loading, leaves the default
        // typeface.
        if (info.getFontName() != null && !info.getFontName().isEmpty()) {
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), info.getFontName());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        setTypeface(typeface);

        // Text alpha is a percentage here: 50 becomes round(50 × 255 / 100) = 128, replacing the
        // colour's own alpha.
        int textAlpha = Math.round(info.getTextAlpha() * 255 / 100f);
        setTextColor(Color.argb(textAlpha, Color.red(info.getTextColor()), Color.green(info.getTextColor()), Color.blue(info.getTextColor())));
        setShadowLayer(info.getShadowProgress(), 0, 0, info.getShadowColor());
        int bg = info.getBackgroundColor();
        // A fully transparent background colour stays transparent. Otherwise backgroundAlpha is
        // passed straight to Color.argb as the 0–255 alpha.
        setBackgroundColor(Color.argb(Color.alpha(bg) == 0 ? 0 : info.getBackgroundAlpha(), Color.red(bg), Color.green(bg), Color.blue(bg)));
        setText(info.getText());
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderVisible) {
            float half = borderPaint.getStrokeWidth() / 2;
            // Inset by half the stroke so the whole line falls inside the view. The scroll offsets
            // keep the rectangle on the visible area.
            canvas.drawRect(getScrollX() + half, getScrollY() + half, getScrollX() + getWidth() - half, getScrollY() + getHeight() - half, borderPaint);
        }
    }
}
