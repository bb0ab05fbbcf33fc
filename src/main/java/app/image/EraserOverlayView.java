/*
 * Draws a magnifier preview on the eraser screen in a 150dp square, either at the top-left or,
 * flush right, at the top-right. In that square it paints the shared
 * EraserActivity.magnifierBitmap, fills a circle over it with the caller's paint, marks the brush
 * extent in red and draws a frame image on top. init must run before drawing, because it sets the
 * sizes, the paints and the frame bitmap; the constructor calls it. setOverlay supplies the fill
 * paint, the brush size and the placement flags, then requests a redraw. onDraw also reads the
 * static EraserState.mode to choose the marker shape.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvinia.backgrounderaser.EraserActivity;
import com.dorvinia.backgrounderaser.EraserState;

import app.image2.DeviceInfo;

public class EraserOverlayView extends AppCompatImageView {

    Paint crossPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    private Bitmap scaledBitmap;

    /**
     * Side of the magnifier square in pixels (150dp). radius is half of it, so the circle centre
     * is (radius, radius) within the square.
     */
    int size;
    int radius;
    /**
     * Screen width captured once in init. It is used to place the square flush with the right
     * edge.
     */
    private int viewWidth;
    private Context context;
    /**
     * Half-extent of the brush marker in pixels, as passed to setOverlay.
     */
    private int strokeSize;
    /**
     * All three flags are read only in onDraw. visible gates any drawing, circular picks the
     * corner, and square picks the marker shape outside modes 2 and 3.
     */
    private boolean visible = false, circular = false, square = false;

    public EraserOverlayView(Context context) {
        super(context);
        fillPaint = null;
        strokePaint = null;
        // crossPaint must exist before init, because init configures it; strokePaint, by contrast,
        // is created inside init.
        crossPaint = new Paint();
        init(context);
    }

    public void init(Context context) {

        this.context = context;
        // Casts the context to Activity, so building this view with any other kind of Context
        // throws ClassCastException.
        viewWidth = ImageUtils.getWindowSize((Activity) context).getWidth();
        size = DeviceInfo.dpToPx(context, 150.0f);
        radius = DeviceInfo.dpToPx(context, 75.0f);

        crossPaint.setColor(Color.RED);
        crossPaint.setStrokeWidth((float) (DeviceInfo.dpToPx(getContext(), 1.0f) * 1.5D));
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeWidth((float) (DeviceInfo.dpToPx(getContext(), 2.0F) * 1.5D));
        // The decoded frame is replaced by a copy scaled to exactly size by size pixels, so it
        // lines up with the magnifier square.
        scaledBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.magnifierFrame);
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, size, size, true);
    }

    /**
     * Stores the settings and calls invalidate so onDraw repaints with them. A null paint hides
     * the overlay just as visible=false does.
     */
    public void setOverlay(Paint paint, int width, boolean visible, boolean circular, boolean square) {
        this.visible = visible;
        this.circular = circular;
        this.square = square;
        fillPaint = paint;
        strokeSize = width;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setOverlay has supplied a non-null paint while visible is true.
        if (visible && fillPaint != null) {

            // Magnifier in the top-left corner; otherwise in the top-right corner.
            if (circular) {
                canvas.drawBitmap(EraserActivity.magnifierBitmap, 0.0f, 0.0f, null);
                canvas.drawCircle(radius, radius, radius, fillPaint);

                // In modes 2 and 3 the marker is a circle plus a crosshair, and square is ignored.
                // For example, with radius 200 and strokeSize 20, the lines span x 180 to 220 and
                // y 180 to 220.
                if (EraserState.mode == 2 || EraserState.mode == 3) {
                    canvas.drawCircle(radius, radius, strokeSize, strokePaint);
                    canvas.drawLine(radius - strokeSize, radius, radius + strokeSize, radius, crossPaint);
                    canvas.drawLine(radius, radius - strokeSize, radius, radius + strokeSize, crossPaint);
                } else if (square) {
                    canvas.drawRect(radius - strokeSize, radius - strokeSize, radius + strokeSize, radius + strokeSize, strokePaint);
                } else {
                    canvas.drawCircle(radius, radius, strokeSize, strokePaint);
                }

                // The frame is drawn last so it sits above both the preview and the marker.
                canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, null);
            } else {
                // The right-hand placement shifts x by viewWidth - size for the square and by
                // viewWidth - radius for centres. For example, a width of 1080 with size 450 puts
                // the square at x 630.
                canvas.drawBitmap(EraserActivity.magnifierBitmap, viewWidth - size, 0.0f, null);
                canvas.drawCircle(viewWidth - radius, radius, radius, fillPaint);
                if (EraserState.mode == 2 || EraserState.mode == 3) {
                    canvas.drawCircle(viewWidth - radius, radius, strokeSize, strokePaint);
                    canvas.drawLine(viewWidth - radius - strokeSize, radius, viewWidth - radius + strokeSize, radius, crossPaint);
                    canvas.drawLine(viewWidth - radius, radius - strokeSize, viewWidth - radius, radius + strokeSize, crossPaint);
                } else if (square) {
                    canvas.drawRect(viewWidth - radius - strokeSize, radius - strokeSize, viewWidth - radius + strokeSize, radius + strokeSize, strokePaint);
                } else {
                    canvas.drawCircle(viewWidth - radius, radius, strokeSize, strokePaint);
                }

                canvas.drawBitmap(scaledBitmap, viewWidth - size, 0.0f, null);
            }
        }
    }
}
