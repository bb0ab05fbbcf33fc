/*
 * Keeps three view ids, under their R names as they stand, in non-final static ints assigned at
 * class load.
 */
package app.ui.resources;

import com.dorvinia.backgrounderaser.R;

public abstract class ItemViewIds
{
	public static int IMAGE_VIEW = R.id.IMAGE_VIEW;
	public static int check_view = R.id.check_view;
	public static int item_container = R.id.item_container;
}
