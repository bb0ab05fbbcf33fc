/*
 * An image view that sizes itself to one grid column, keeping the image's aspect ratio, and then
 * loads its URL with Glide. The placeholder background shows until the load finishes.
 */
package app.ui.common;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class ThumbnailImageView extends AppCompatImageView
{
	String imageUrl;
	Context context;

	public ThumbnailImageView(Context mContext)
	{
		super(mContext);

		this.context = mContext;

		setBackgroundResource(DrawableIds.placeholderDrawable);
	}

	public void setImage(String imageUrl, ImageSize imageSize, int columns)
	{
		this.imageUrl = imageUrl;

		// A 2 dp padding is taken off the width and then also applied as a margin on all four
		// sides.
		int padding = ImageUtils.dpToPixels(context, 2);

		float imageHeight, imageWidth;

		imageWidth = imageSize.getWidth();
		imageHeight = imageSize.getHeight();

		// Example: screen width 1080, 2 columns and padding 4 give a width of 536. A 800×1200
		// image then gets a height of 1.5 × 536 = 804. The column count must not be zero.
		int newWidth = (ImageUtils.getScreenWidth() / columns) - padding;
		int newHeight = (int) ((imageHeight / imageWidth) * newWidth);

		ViewGroup.MarginLayoutParams p;

		p = new RecyclerView.LayoutParams(newWidth, newHeight);

		p.setMargins(padding, padding, padding, padding);

		this.setLayoutParams(p);
		// FIT_XY stretches the loaded image to the exact box computed above, which already matches
		// its aspect ratio.
		this.setScaleType(ImageView.ScaleType.FIT_XY);

		Glide.with(context).load(imageUrl).into(this);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
}
