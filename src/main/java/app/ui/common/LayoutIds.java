/*
 * Maps the shared layouts to reassignable static fields.
 */
package app.ui.common;

import com.dorvinia.backgrounderaser.R;

public abstract class LayoutIds
{
	public static int itemLayout = R.layout.item_small_layout;
	public static int gridLayout = R.layout.item_grid_layout;
	public static int headerLayout = R.layout.item_header_layout;
	public static int dialogLayout = R.layout.dialog_layout;
}
