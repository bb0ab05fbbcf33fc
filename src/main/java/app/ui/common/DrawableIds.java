/*
 * Maps the placeholder drawable to a reassignable static field.
 */
package app.ui.common;

import com.dorvinia.backgrounderaser.R;

public abstract class DrawableIds
{
	/**
	 * ThumbnailImageView paints this as its background until its image loads.
	 */
	public static int placeholderDrawable = R.drawable.black;
}
