package app.ui.common;

public abstract class DrawableIds
{
	/**
	 * Public and non-final, so callers can swap the thumbnail placeholder.
	 */
	public static int placeholderDrawable = R.drawable.black;
}
