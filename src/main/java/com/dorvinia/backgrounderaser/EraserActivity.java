/*
 * Runs the background eraser. After layout, it decodes the intent's image to fit the eraser area
 * and keeps two copies: an immutable original and a mutable working copy. Touches on the image
 * become brush strokes, colour flood fills or restoring strokes, depending on EraserState.mode.
 * Every edit lands on workBitmap, either through workCanvas or through a pixel array, and the
 * image view is then invalidated. While a finger is down, the overlay view draws a magnifier of
 * workBitmap around the touch. The chosen checker background and the final cutout go out through
 * static fields.
 */
package com.dorvinia.backgrounderaser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayDeque;

import app.image.AnalyticsHelper;
import app.image.DrawableIds;
import app.image.EraserOverlayView;
import app.image.ErrorAnalyticsLogger;
import app.image2.DeviceInfo;
import app.image2.ImageUtils;

/**
 * The eraser screen. It shows the intent's image fitted to the screen over a checker pattern and
 * erases it by brush (mode 1) or by colour (mode 2), or restores the original (mode 3). Done hands
 * imageUri, erasedBitmap and backgroundIndex to FeatherActivity.
 */
public class EraserActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this screen; onDone sets it from the intent's data.
     */
    public static Uri imageUri;
    /**
     * Set by onDone to a mutable copy of workBitmap, never to workBitmap itself.
     */
    public static Bitmap erasedBitmap;
    /**
     * The checker pattern behind the image, 1 to 6.
     */
    public static int backgroundIndex = 1;
    /**
     * The magnifier's background, a square of the checker pattern.
     */
    public static Bitmap magnifierBitmap;

    /**
     * Colours whose channels all lie within this distance of the colour under the cross are
     * erased with it in mode 2.
     */
    static final int COLOR_TOLERANCE = 40;
    /**
     * One bitmap pixel spans two overlay pixels in the magnifier, and the brush outline there is
     * drawn at twice brushRadius.
     */
    private static final float MAGNIFIER_ZOOM = 2f;

    /**
     * Indexed by backgroundIndex - 1, so backgroundIndex 1 picks the first pattern.
     */
    private final int[] patterns = new int[]{DrawableIds.backgroundPattern1, DrawableIds.backgroundPattern2,
            DrawableIds.backgroundPattern3, DrawableIds.backgroundPattern4, DrawableIds.backgroundPattern5,
            DrawableIds.backgroundPattern6};

    private View eraserArea;
    private ImageView imageView;
    private EraserOverlayView overlayView;
    private Button eraseButton, colorEraseButton, restoreButton, shapeButton;
    private Bitmap originalBitmap;
    private Bitmap workBitmap;
    private Canvas workCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint magnifierPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Applies only to erasing; restore strokes are always round.
     */
    private boolean squareBrush = false;
    /**
     * Half the stroke width in bitmap pixels, converted from the seek bar's dp value.
     */
    private int brushRadius;
    private int magnifierSize;
    /**
     * The previous touch point in bitmap coordinates; each stroke segment runs from here to the
     * new point.
     */
    private float lastX, lastY;
    /**
     * Lets background_removal_started be logged once per screen instance, on the first touch down.
     */
    private boolean removalStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);

        getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().putBoolean("needForTut", false).apply();
        AnalyticsHelper.logEvent(this, "background_removal_opened", new Bundle());

        EraserState.mode = 1;
        // CLEAR sets every covered pixel to fully transparent, whatever the paint colour is.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // SRC together with the original's shader, set in loadImage, overwrites covered pixels
        // with the original's pixels at the same coordinates, alpha included.
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        magnifierSize = DeviceInfo.dpToPx(this, 150f);

        eraserArea = findViewById(R.id.eraserArea);
        imageView = findViewById(R.id.eraserImage);
        overlayView = new EraserOverlayView(this);
        ((ViewGroup) findViewById(R.id.rootLayout)).addView(overlayView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        eraseButton = findViewById(R.id.eraseButton);
        colorEraseButton = findViewById(R.id.colorEraseButton);
        restoreButton = findViewById(R.id.restoreButton);
        shapeButton = findViewById(R.id.brushShapeButton);
        eraseButton.setOnClickListener(v -> setMode(1));
        colorEraseButton.setOnClickListener(v -> setMode(2));
        restoreButton.setOnClickListener(v -> setMode(3));
        shapeButton.setOnClickListener(v -> {
            squareBrush = !squareBrush;
            shapeButton.setText(squareBrush ? R.string.brushSquare : R.string.brushRound);
        });
        // Starts in brush-erase mode with its button selected. EraserState.mode is static, so
        // without this call a reopened screen would keep the previous tool.
        setMode(1);

        SeekBar sizeBar = findViewById(R.id.brushSizeSeekBar);
        // The first radius comes from the layout's starting progress. Later changes go through the
        // listener, which treats progress 0 as 1 dp.
        brushRadius = DeviceInfo.dpToPx(this, sizeBar.getProgress());
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushRadius = DeviceInfo.dpToPx(EraserActivity.this, Math.max(1, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.backgroundButton).setOnClickListener(v -> {
            // Cycles through 1 to 6: with six patterns, 3 becomes 3 % 6 + 1 = 4, and 6 becomes 0 +
            // 1 = 1.
            backgroundIndex = backgroundIndex % patterns.length + 1;
            showBackground();
        });
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        findViewById(R.id.doneButton).setOnClickListener(v -> onDone());

        // The static index outlives earlier screens; a value outside 1 to 6 would index past
        // patterns in showBackground.
        if (backgroundIndex < 1 || backgroundIndex > patterns.length) {
            backgroundIndex = 1;
        }
        showBackground();
        // The area has its size only after layout, and the image is fitted to it.
        eraserArea.post(this::loadImage);
        imageView.setOnTouchListener(this::onImageTouch);
    }

    private void loadImage() {
        Uri uri = getIntent().getData();
        int areaWidth = eraserArea.getWidth();
        int areaHeight = eraserArea.getHeight();
        // A missing uri, or an area that has not been measured, skips decoding and ends the same
        // way as a failed decode: a toast, then finish.
        Bitmap decoded = uri == null || areaWidth <= 0 || areaHeight <= 0 ? null
                : ImageUtils.getBitmapFromUri(this, uri, areaWidth, areaHeight, new ErrorAnalyticsLogger());
        if (decoded == null) {
            Toast.makeText(this, R.string.imageLoadFailed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Fits the image inside the area and keeps its aspect ratio. In a 1080 by 1500 area, a
        // 4000 by 3000 image gets scale min(0.27, 0.5) = 0.27 and becomes 1080 by 810.
        float scale = Math.min((float) areaWidth / decoded.getWidth(), (float) areaHeight / decoded.getHeight());
        // At least 1 pixel, so a very thin image cannot round down to a zero size, which
        // createScaledBitmap rejects.
        int width = Math.max(1, Math.round(decoded.getWidth() * scale));
        int height = Math.max(1, Math.round(decoded.getHeight() * scale));
        // An immutable ARGB_8888 copy kept only as the source for restoring; edits go to
        // workBitmap alone.
        originalBitmap = Bitmap.createScaledBitmap(decoded, width, height, true).copy(Bitmap.Config.ARGB_8888, false);
        workBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A photo without alpha decodes as opaque; erased pixels must show as transparent.
        workBitmap.setHasAlpha(true);
        workCanvas = new Canvas(workBitmap);
        // CLAMP matters only outside the bitmap, where workCanvas cannot draw anyway.
        restorePaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The magnifier samples workBitmap; showMagnifier positions it through this shader's local
        // matrix.
        magnifierPaint.setShader(new BitmapShader(workBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        imageView.setImageBitmap(workBitmap);
    }

    private void setMode(int mode) {
        EraserState.mode = mode;
        eraseButton.setSelected(mode == 1);
        colorEraseButton.setSelected(mode == 2);
        restoreButton.setSelected(mode == 3);
    }

    private void showBackground() {
        // backgroundIndex is 1-based, and onCreate keeps it within 1 to 6 before this method first
        // runs.
        int pattern = patterns[backgroundIndex - 1];
        BitmapDrawable tile = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), pattern));
        tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        eraserArea.setBackground(tile);
        // Rebuilt on every background change, so the magnifier's backdrop matches the area's
        // pattern.
        magnifierBitmap = ImageUtils.createTiledBitmap(this, pattern, magnifierSize, magnifierSize, new ErrorAnalyticsLogger());
    }

    /**
     * The image is shown unscaled in the centre of its view, so a touch maps to the bitmap by the
     * centring offset alone.
     */
    private boolean onImageTouch(View view, MotionEvent event) {
        // Until loadImage has produced a bitmap, touches pass through unhandled.
        if (workBitmap == null) {
            return false;
        }
        // Converts the touch to bitmap coordinates. A 1080 px wide view showing an 800 px wide
        // bitmap gives an offset of 140, so x = 500 maps to 360. Points off the bitmap are kept,
        // and anything drawn there falls outside the canvas.
        float x = event.getX() - (view.getWidth() - workBitmap.getWidth()) / 2f;
        float y = event.getY() - (view.getHeight() - workBitmap.getHeight()) / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!removalStarted) {
                    removalStarted = true;
                    AnalyticsHelper.logEvent(this, "background_removal_started", new Bundle());
                }
                // The segment starts at the touch point itself, so the first stroke is a single
                // dab rather than a line from where the previous gesture ended.
                lastX = x;
                lastY = y;
                paintStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                paintStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Colour erase runs once, at the point where the finger lifts; the moves before it
                // only track the cross.
                if (EraserState.mode == 2) {
                    eraseColor((int) x, (int) y);
                }
                // Lift and cancel both send the overlay a zero brush radius, with false in the
                // flag that showMagnifier sets to true.
                overlayView.setOverlay(magnifierPaint, 0, false, true, squareBrush);
                return true;
            case MotionEvent.ACTION_CANCEL:
                overlayView.setOverlay(magnifierPaint, 0, false, true, squareBrush);
                return true;
            default:
                return true;
        }
        // Only down and move reach this line; lift and cancel have already returned.
        showMagnifier(view, event, x, y);
        return true;
    }

    private void paintStroke(float x, float y) {
        // In mode 2 nothing is drawn while moving; only the last point is updated below.
        if (EraserState.mode == 1 || EraserState.mode == 3) {
            Paint paint = EraserState.mode == 1 ? erasePaint : restorePaint;
            // Restore ignores squareBrush and always uses round caps and a circle.
            boolean square = EraserState.mode == 1 && squareBrush;
            paint.setStyle(Paint.Style.STROKE);
            // The stroke reaches brushRadius on each side of the line, matching the dab drawn
            // after it.
            paint.setStrokeWidth(2 * brushRadius);
            paint.setStrokeCap(square ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
            // Joins the previous point to this one, so fast moves leave no gaps between dabs.
            workCanvas.drawLine(lastX, lastY, x, y, paint);
            paint.setStyle(Paint.Style.FILL);
            // The filled dab gives the endpoint the brush's shape even on a down event, where the
            // line has zero length.
            if (square) {
                workCanvas.drawRect(x - brushRadius, y - brushRadius, x + brushRadius, y + brushRadius, paint);
            } else {
                workCanvas.drawCircle(x, y, brushRadius, paint);
            }
            imageView.invalidate();
        }
        lastX = x;
        lastY = y;
    }

    /**
     * Erases the pixel at (x, y) and every pixel joined to it, through its four neighbours, whose
     * colour is within COLOR_TOLERANCE of it. Transparent pixels stop the fill.
     */
    void eraseColor(int x, int y) {
        int width = workBitmap.getWidth();
        int height = workBitmap.getHeight();
        // A lift outside the bitmap does nothing.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // Works on a full pixel copy and writes it back once. For a 1080 by 810 bitmap, that is
        // 874,800 ints plus a boolean array of the same size.
        int[] pixels = new int[width * height];
        workBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every candidate is compared with this seed colour, not with its neighbour, so the fill
        // cannot drift along a gradient beyond COLOR_TOLERANCE.
        int seed = pixels[y * width + x];
        // Tapping a pixel that is already transparent does nothing.
        if (Color.alpha(seed) == 0) {
            return;
        }
        // A pixel is marked when it is queued, so it is queued at most once even though up to four
        // neighbours can reach it.
        boolean[] visited = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * width + x);
        visited[y * width + x] = true;
        while (!queue.isEmpty()) {
            int index = queue.poll();
            // Cleared pixels become transparent, and isSimilar rejects transparent pixels, so the
            // fill does not spread through them.
            pixels[index] = Color.TRANSPARENT;
            int px = index % width;
            int py = index / width;
            // -1 marks a neighbour beyond the edge. The column check stops index - 1 from wrapping
            // to the last pixel of the previous row.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int next : neighbours) {
                if (next >= 0 && !visited[next] && isSimilar(pixels[next], seed)) {
                    visited[next] = true;
                    queue.add(next);
                }
            }
        }
        workBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        imageView.invalidate();
    }

    private static boolean isSimilar(int color, int seed) {
        // Seed (200, 100, 50) against (230, 70, 90) gives differences of 30, 30 and 40, all at
        // most 40, so the pixel is erased. A difference of 41 in any one channel stops it. Alpha
        // is compared only against zero.
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= COLOR_TOLERANCE
                && Math.abs(Color.green(color) - Color.green(seed)) <= COLOR_TOLERANCE
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= COLOR_TOLERANCE;
    }

    /**
     * The magnifier sits in the top-left corner, or in the top-right one while the finger is under
     * the left box. It shows the image around the finger at MAGNIFIER_ZOOM.
     */
    private void showMagnifier(View view, MotionEvent event, float x, float y) {
        int[] imageOnScreen = new int[2];
        int[] overlayOnScreen = new int[2];
        view.getLocationOnScreen(imageOnScreen);
        overlayView.getLocationOnScreen(overlayOnScreen);
        // The finger's position in overlay coordinates, taken from the two views' screen offsets,
        // because the magnifier is placed on the overlay.
        float fingerX = imageOnScreen[0] - overlayOnScreen[0] + event.getX();
        float fingerY = imageOnScreen[1] - overlayOnScreen[1] + event.getY();
        // If magnifierSize is 450 px, a finger at (200, 300) lies inside the top-left box, so left
        // is false and the magnifier moves to the right corner.
        boolean left = !(fingerX < magnifierSize && fingerY < magnifierSize);
        float centreX = left ? magnifierSize / 2f : overlayView.getWidth() - magnifierSize / 2f;
        float centreY = magnifierSize / 2f;

        // Maps bitmap point (x, y) to the box centre at double size: a point 10 px right of the
        // touch lands 20 px right of the centre.
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        matrix.postScale(MAGNIFIER_ZOOM, MAGNIFIER_ZOOM);
        matrix.postTranslate(centreX, centreY);
        magnifierPaint.getShader().setLocalMatrix(matrix);
        // The brush outline's radius is scaled by the same zoom, so it matches the magnified
        // image.
        overlayView.setOverlay(magnifierPaint, (int) (brushRadius * MAGNIFIER_ZOOM), true, left, squareBrush);
    }

    /**
     * Hands a copy of the cutout on, so that FeatherActivity keeps it apart from this screen's
     * bitmap.
     */
    private void onDone() {
        // Until an image has loaded there is nothing to hand on, so Done does nothing.
        if (workBitmap == null) {
            return;
        }
        imageUri = getIntent().getData();
        erasedBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
        startActivity(new Intent(this, FeatherActivity.class));
    }
}
