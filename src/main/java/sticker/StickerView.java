/*
 * Wraps an ImageView with the shared touch listener, whose down and up callbacks land here. On
 * down it tells the listener, raises the sticker above its siblings and shows the border; on up it
 * only tells the listener. onDraw draws the border on top of the image, and the layout comes from
 * a ComponentInfo.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvinia.backgrounderaser.TouchListenerBuilder;

/**
 * A sticker placed from its ComponentInfo. It moves, scales and rotates under the finger, shows a
 * border while selected and draws with the alpha set by the alpha bar (0 to 255).
 */
public class StickerView extends AppCompatImageView implements TouchListenerBuilder.Callback {

    /** Told when the sticker is touched and released. */
    public interface Listener {
        void onDelete();

        void onTouchDown(View v);

        void onTouchUp(View v);

        void onViewUriSelected(View view, Uri uri);
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean borderVisible;
    private int alphaProg = 255;
    private Listener listener;

    public StickerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3dp, which is 6px at density 2.
        borderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        setScaleType(ScaleType.FIT_CENTER);
        setOnTouchListener(new TouchListenerBuilder().setMovable(true).setRotatable(true).setCallback(this));
    }

    public void setComponentInfo(ComponentInfo info) {
        setLayoutParams(new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight()));
        setX(info.getX());
        setY(info.getY());
        setRotation(info.getRotation());
        setImageResource(info.getResId());
    }

    public void setStickerListener(Listener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    public void setAlphaProg(int alphaProg) {
        this.alphaProg = alphaProg;
        // Only the image takes this alpha; the border is drawn with its own paint at full opacity.
        setImageAlpha(alphaProg);
    }

    @Override
    public void onTouchCallback(View v) {
        if (listener != null) {
            listener.onTouchDown(this);
        }
        // bringToFront moves the sticker to be the last, topmost child of its parent.
        bringToFront();
        // Nothing in this class hides the border again; setBorderVisibility(false) must come from
        // outside.
        setBorderVisibility(true);
    }

    @Override
    public void onTouchUpCallback(View v) {
        if (listener != null) {
            listener.onTouchUp(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderVisible) {
            // A stroke is centred on the rectangle's edge, so insetting by half keeps it whole: a
            // 6px stroke on a 200x100 view is drawn from 3,3 to 197,97.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
