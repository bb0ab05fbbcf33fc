package app.ui.common;

import com.dorvinia.backgrounderaser.R;

public abstract class StringIds
{
	/**
	 * Public and non-final, so callers can substitute these strings.
	 */
	public static int appNameString = R.string.app_name;
	public static int rateMessageString = R.string.rateMessageString;
}
