/*
 * Maps the accent colour to a reassignable static field.
 */
package app.ui.common;

import com.dorvinia.backgrounderaser.R;

public abstract class ColorIds
{
	public static int accentColor = R.color.colorAccent;
}
