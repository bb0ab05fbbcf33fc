/*
 * Global UI settings held in static fields that the rest of the UI reads and some of it changes at
 * run time: two font names, a default and a maximum column count, and an on/off flag. The class is
 * abstract and has only static members, so callers use it without creating an instance. It also
 * opens the categories screen for a result.
 */
package app.ui.common;

import android.app.Activity;
import android.content.Intent;

import com.quareto.backgroundsystem.CategoriesActivity;

public abstract class AppSettings
{
	/**
	 * Neither column count has a setter, so both keep these values unless this class changes them.
	 */
	private static int defaultColumns = 2, maxColumns = 4;

	private static String titleFontName = "Cronus Round.otf";
	private static String bodyFontName = "Quotable.otf";

	private static boolean enabled = true;

	public static String getTitleFontName()
	{
		return titleFontName;
	}

	public static String getBodyFontName()
	{
		return bodyFontName;
	}

	public static int getMaxColumns()
	{
		return maxColumns;
	}

	public static int getDefaultColumns()
	{
		return defaultColumns;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * The result comes back to the given activity's onActivityResult with this requestCode; the
	 * package name travels as the "packageName" extra.
	 */
	public static void openCategories(Activity activity, String packageName, int requestCode)
	{
		Intent i = new Intent(activity, CategoriesActivity.class);
		i.putExtra("packageName", packageName);
		activity.startActivityForResult(i, requestCode);
	}

	public static void setTitleFontName(String titleFont)
	{
		titleFontName = titleFont;
	}

	public static void setBodyFontName(String bodyFont)
	{
		bodyFontName = bodyFont;
	}

	public static void setEnabled(boolean enable)
	{
		enabled = enable;
	}
}
