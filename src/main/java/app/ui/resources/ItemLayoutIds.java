/*
 * Keeps the picker item layout id in a non-final static int assigned from R at class load.
 */
package app.ui.resources;

import com.dorvinia.backgrounderaser.R;

public abstract class ItemLayoutIds
{
	public static int pickerItemLayout = R.layout.picker_item_layout;
}
