/*
 * Callback for taps and long presses on list rows.
 */
package app.ui.common;

import android.view.View;

public interface ItemClickListener
{
	void onItemLongPress(View view, int position);

	void onItemClick(View view, int position);
}
