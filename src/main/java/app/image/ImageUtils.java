/*
 * Static bitmap helpers. createBadgeBitmap draws a rounded badge with an icon and a label. It
 * sizes the label with findTextSize, whose binary search in searchTextSize tests each candidate
 * through checkTextFit, which uses isWordSeparator to reject sizes that split words. checkTextFit
 * changes the text size on the shared TextPaint, so the caller must set the chosen size
 * afterwards. overlayBitmap pins a second bitmap to the bottom-right of a first; isImageUri and
 * getWindowSize are independent lookups.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowInsets;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.image.StringIds;

import java.io.File;

public abstract class ImageUtils {

    /**
     * Binary search over sizes minTextSize to maxTextSize - 1. checkTextFit never returns 0, so
     * the loop runs until the bounds cross. A fitting probe raises min but keeps the previous
     * lower bound as the candidate; a failing probe lowers max and takes it as the candidate.
     */
    private static int searchTextSize(final int minTextSize, final int maxTextSize, final String text, final RectF targetDimensions, final TextPaint paint) {
        var min = minTextSize;
        var max = maxTextSize - 1;
        var targetTextSize = min;
        while (min <= max) {
            // Addition binds before the unsigned shift, so this halves min + max without going
            // negative on int overflow; 2 and 999 give a first probe of 500.
            targetTextSize = min + max >>> 1;
            final var sizeTest = checkTextFit(targetTextSize, text, targetDimensions, paint);
            if (sizeTest < 0) { // Make text bigger.
                final var lastMin = min;
                min = targetTextSize + 1;
                targetTextSize = lastMin;
            } else if (sizeTest > 0) { // Make text smaller.
                max = targetTextSize - 1;
                targetTextSize = max;
            } else { // Found it.
                break;
            }
        }
        return targetTextSize;
    }

    /**
     * True when the resolved MIME type contains "image"; the file-extension check runs only when
     * no MIME type is found.
     */
    public static Boolean isImageUri(Context context, Uri uri) {
        final var mimeType = app.image2.ImageUtils.getMimeType(context, uri, new ErrorAnalyticsLogger() {
            @Override
            public void onError(Throwable error, String logMessage) {
                new ErrorAnalyticsLogger().onError(error, logMessage);
            }
        });
        if (mimeType != null) {
            final var lowercase = mimeType.toLowerCase();
            if (lowercase != null && lowercase.contains("image"))
                return true;
        } else {
            // The path is rebuilt as a file URI so MimeTypeMap can take its extension, e.g. a path
            // ending in photo.JPG yields "jpg", which is accepted.
            final var lowercase = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString()).toLowerCase();
            if (lowercase != null && lowercase.contains("image"))
                return true;
            else
                return lowercase.contains("jpg") || lowercase.contains("jpeg") || lowercase.contains("png") || lowercase.contains("heic");
        }
        return false;
    }

    private static int findTextSize(final int min, final int max,
                             final String text, final RectF targetDimensions,
                             final TextPaint textPaint) {
        return searchTextSize(min, max, text, targetDimensions, textPaint);
    }

    /**
     * With canvasSize 900 the badge is 300 by 60, the text box is 240 by 60, and a 60 by 60 square
     * on the left is left for the icon.
     */
    public static Bitmap createBadgeBitmap(final Context context, final int canvasSize, final float aspectRatio) {
        final var badgeWidth = canvasSize / 3f;
        final var badgeHeight = 0.2f * badgeWidth;
        // Badge width minus a square of badge height reserved for the icon.
        final var rect = new Rect(
                0,
                0,
                (int) (badgeWidth - badgeHeight),
                (int) badgeHeight);
        final var badgeText = context.getResources().getString(StringIds.badgeText);
        final var textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = context.getResources().getDisplayMetrics().density;
        // checkTextFit leaves the paint at its last probed size, so the result must be applied
        // here before the final layout.
        textPaint.setTextSize(
                findTextSize(
                        2,
                        1000,
                        badgeText,
                        new RectF(rect.left, rect.top, rect.width(), rect.height()),
                        textPaint));
        textPaint.setColor(ContextCompat.getColor(context, ColorIds2.backgroundLight));
        // A zero blur radius removes any shadow layer.
        textPaint.setShadowLayer(0, 0, 0, android.graphics.Color.BLACK);
        final var layout = new StaticLayout(badgeText, textPaint, rect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        final var translationXY = Math.round(context.getResources().getDimension(DimenIds.badgeIconInset) * aspectRatio);
        final var cornerRadius = Math.round(context.getResources().getDimension(DimenIds.badgeCornerRadius) * aspectRatio);
        final var strokeWidth = Math.round(context.getResources().getDimension(DimenIds.badgeStrokeWidth) * aspectRatio);
        var iconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.badgeIcon);
        // The icon square is badge height minus the inset, so drawing it at half the inset centres
        // it in the left square.
        var scaledIcon = Bitmap.createScaledBitmap(iconBitmap, (int) (badgeHeight - translationXY), (int) (badgeHeight - translationXY), true);
        try {
            // The bitmap adds the stroke width to the badge size; any Error while drawing, such as
            // running out of memory, is printed and rethrown.
            final var bitmap = Bitmap.createBitmap((int) (badgeWidth + strokeWidth), rect.height() + strokeWidth, android.graphics.Bitmap.Config.ARGB_8888);
            final var canvas = new Canvas(bitmap);
            final var paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(context, ColorIds2.textPrimary));
            paint.setAntiAlias(true);
            final var bitmapRectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Fill is drawn first so the white outline stroked next stays on top.
            canvas.drawRoundRect(bitmapRectF, cornerRadius, cornerRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(android.graphics.Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(
                    new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    cornerRadius,
                    cornerRadius,
                    paint);
            // save/restore limits the text translation, so the icon is drawn in untranslated
            // coordinates.
            canvas.save();
            float textX = rect.left + badgeHeight;
            // Vertical centring uses whole pixels: a 60 px box and a 41 px layout give textY 9,
            // not 9.5.
            final var lineHeight = layout.getHeight();
            // Integer division, then widened to float.
            float textY = (rect.height() - lineHeight) / 2;
            canvas.translate(textX, textY);
            layout.draw(canvas);
            canvas.restore();
            canvas.drawBitmap(scaledIcon, translationXY / 2, translationXY / 2, null);
            scaledIcon.recycle();
            return bitmap;
        } catch (Error e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Usable size in pixels, or null if reading it throws.
     */
    @Nullable
    public static Size getWindowSize(final Activity activity) {
        try {
            // Below API 35 the display metrics give the display size; from API 35 the current
            // window bounds are used, minus system bar insets.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                final var displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                final var width = displayMetrics.widthPixels;
                final var height = displayMetrics.heightPixels;
                return new Size(width, height);
            } else {
                final var windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                final var boundsWidth = windowMetrics.getBounds().width();
                final var boundsHeight = windowMetrics.getBounds().height();
                final var insets = windowMetrics.getWindowInsets();
                // Bounds of 1080 by 2400 with a 100 px status bar and 150 px navigation bar give
                // 1080 by 2150; missing insets give 0 for both.
                return new Size(
                        insets != null
                                ? boundsWidth - insets.getInsets(WindowInsets.Type.systemBars()).left - insets.getInsets(WindowInsets.Type.systemBars()).right
                                : 0,
                        insets != null
                                ? boundsHeight - insets.getInsets(WindowInsets.Type.systemBars()).top - insets.getInsets(WindowInsets.Type.systemBars()).bottom
                                : 0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A break falls between words only when the character before it is a space or a hyphen.
     */
    private static boolean isWordSeparator(char beforeChar, char afterChar) {
        return beforeChar == ' ' || beforeChar == '-';
    }

    /**
     * New bitmap with first's size and config: first at the origin, second drawn over it at the
     * bottom-right corner.
     */
    public static Bitmap overlayBitmap(Bitmap first, Bitmap second) {
        final var bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), first.getConfig());
        final float widthFirst = first.getWidth();
        final float heightFirst = first.getHeight();
        final float widthSecond = second.getWidth();
        final float heightSecond = second.getHeight();
        var scaledSecond = second;
        final var ratioWidth = widthSecond / heightSecond;
        final var ratioHeight = heightSecond / widthSecond;
        // Second keeps its aspect ratio, fitted to first's width if wider, else to first's height
        // if taller. E.g. first 1000 by 800 and second 2000 by 500 give 1000 by 250 at (0, 550).
        if (widthSecond > widthFirst) {
            final var targetWidth = widthFirst;
            final var targetHeight = ratioHeight * targetWidth;
            scaledSecond = Bitmap.createScaledBitmap(second, (int) (targetWidth), (int) (targetHeight), false);
        } else if (heightSecond > heightFirst) {
            final var targetHeight = heightFirst;
            final var targetWidth = ratioWidth * targetHeight;
            scaledSecond = Bitmap.createScaledBitmap(second, (int) (targetWidth), (int) (targetHeight), false);
        }
        final var canvas = new Canvas(bitmap);
        canvas.drawBitmap(first, 0f, 0f, null);
        canvas.drawBitmap(
                scaledSecond,
                first.getWidth() - scaledSecond.getWidth(),
                first.getHeight() - scaledSecond.getHeight(),
                null
        );
        return bitmap;
    }

    /**
     * Returns 1 when text at this size is too big for the target and -1 when it fits.
     */
    private static int checkTextFit(final int min, final String text,
                             final RectF targetDimensions, final TextPaint paint) {
        paint.setTextSize(min);
        final var result = new RectF();
        // Laying out at the target width turns overflow into extra lines or words split across
        // lines.
        final var dimensions = new StaticLayout(
                /* CharSequence source */ text,
                /* TextPaint */ paint,
                /* int */ (int) targetDimensions.width(),
                /* Alignment */ Layout.Alignment.ALIGN_CENTER,
                /* float spacingMultiplier */ 1,
                /* float spacingAddition */ 0,
                /* boolean includepad */ true
        );
        result.bottom = dimensions.getHeight();
        final var textNumLines = dimensions.getLineCount();
        var maxLineWidth = -1;
        for (var i = 0; i < textNumLines; ++i) {
            var lineEndIndex = dimensions.getLineEnd(i);
            // The last line is skipped because its end is the text's end, where
            // charAt(lineEndIndex) would be out of range.
            var isNotLastLine = i < textNumLines - 1;
            if (isNotLastLine && lineEndIndex > 0
                    && !isWordSeparator(text.charAt(lineEndIndex - 1), text.charAt(lineEndIndex))) {
                // A word is broken across lines, so the text is too big
                return 1;
            }
            if (maxLineWidth < dimensions.getLineRight(i) - dimensions.getLineLeft(i)) {
                maxLineWidth = (int) dimensions.getLineRight(i) - (int) dimensions.getLineLeft(i);
            }
        }
        // Widest line by layout height at the origin; the target must contain it, edges included.
        result.right = maxLineWidth;
        result.offsetTo(0, 0);
        if (targetDimensions.contains(result)) {
            // Text fits
            return -1;
        }
        // Text does not fit
        return 1;
    }
}
