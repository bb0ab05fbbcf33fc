/*
 * Stateless bitmap and size helpers. They convert dp to pixels, turn a drawable into a bitmap, fit
 * an aspect ratio into a box, read the system screen size, and fill a rectangle with a tiled
 * drawable. createTiledBitmap builds on drawableToBitmap.
 */
package app.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public abstract class ImageUtils
{
	public static int dpToPixels(Context context, int value)
	{
		// The ratio is the horizontal dpi over the 160 dpi baseline; for example, an xdpi of 320
		// gives 2, so a value of 2 becomes 4 pixels.
		float ratio = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

		return Math.round(value * ratio);
	}

	public static Bitmap drawableToBitmap(Context context, int drawable)
	{
		// The bitmap takes the drawable's intrinsic size, so the drawable needs a positive
		// intrinsic width and height, because createBitmap rejects sizes that are not positive.
		Drawable rocket = context.getResources().getDrawable(drawable);
		Canvas canvas = new Canvas();
		Bitmap bitmap = Bitmap.createBitmap(rocket.getIntrinsicWidth(), rocket.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		canvas.setBitmap(bitmap);
		rocket.setBounds(0, 0, rocket.getIntrinsicWidth(), rocket.getIntrinsicHeight());
		rocket.draw(canvas);

		return bitmap;
	}

	public static int[] computeScaledSize(float imageRatio, int width, int height)
	{
		// Example with ratio 2 in a 100×80 box: newWidth is 50 and fits within 80, so the result
		// is 100×50. With ratio 0.5, newWidth is 200 and doesn't fit, but scaledWidth is 40, so
		// the result is 40×80.
		float newWidth = width / imageRatio, scaledWidth = imageRatio * height;

		// Derive the height from the width if it fits, else the width from the height if that fits; otherwise keep both
		boolean heightFits = width <= width && newWidth <= height;
		boolean widthFits = scaledWidth <= width && height <= height;

		int dWidth = heightFits || !widthFits ? width : (int) scaledWidth;
		int dHeight = heightFits ? (int) newWidth : height;

		return new int[]{dWidth, dHeight};
	}

	public static int getScreenHeight()
	{
		// These read the system display metrics, not a context's, so they need no Context.
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth()
	{
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static Bitmap createTiledBitmap(Context context, int drawable, int width, int height)
	{
		Rect rect = new Rect(0, 0, width, height);

		Paint paint = new Paint();

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inScaled = false;

		Bitmap bitmap = ImageUtils.drawableToBitmap(context, drawable);

		// REPEAT on both axes tiles the drawable's bitmap from the origin across the whole
		// rectangle drawn below.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

		Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(finalBitmap);

		canvas.drawRect(rect, paint);

		return finalBitmap;
	}
}
