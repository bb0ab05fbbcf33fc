/*
 * A RecyclerView adapter for a list of colour strings. Each row shows a swatch and a check mark on
 * the selected row. A click on a row moves the selection there and rebinds only the old and the
 * new row. setSelectedIndex instead rebinds every row.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.resources.ItemViewIds;
import app.ui.resources.ItemLayoutIds;

public class ColorPickerAdapter extends RecyclerView.Adapter
{
	public static class ColorViewHolder extends RecyclerView.ViewHolder
	{
		ImageView colorView;
		ImageView checkView;

		LinearLayout itemContainer;

		public ColorViewHolder(View v)
		{
			super(v);

			this.colorView = (ImageView) v.findViewById(ItemViewIds.IMAGE_VIEW);
			this.checkView = (ImageView) v.findViewById(ItemViewIds.check_view);
			this.itemContainer = (LinearLayout) v.findViewById(ItemViewIds.item_container);
		}
	}

	Context context;
	String[] colors;

	/**
	 * A check shows only on the row whose position equals this value; a click or setSelectedIndex
	 * replaces it.
	 */
	int selectedIndex = 500;

	public ColorPickerAdapter(Context mContext, String[] colors)
	{
		this.context = mContext;
		this.colors = colors;
	}

	public void bindItem(ColorViewHolder holder, final int position)
	{
		// Color.parseColor throws IllegalArgumentException for a string it can't parse, for
		// example one that isn't in "#RRGGBB" form.
		holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));

		if (selectedIndex == position)
		{
			holder.checkView.setVisibility(View.VISIBLE);
		}
		else
			holder.checkView.setVisibility(View.INVISIBLE);

		// position is captured when the row is bound. This holds here because rows are never moved
		// or inserted.
		holder.itemContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The old row is notified before the assignment, so that it rebinds without its
				// check. The new index is then stored and its row is notified.
				notifyItemChanged(selectedIndex);
				notifyItemChanged(selectedIndex = position);
			}
		});
	}

	@Override
	public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
	{
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(ItemLayoutIds.pickerItemLayout, viewGroup, false);
		ColorViewHolder vh = new ColorViewHolder(v);

		v.setId(position);

		// The row takes no focus; clicks go through the listener on itemContainer instead.
		v.setFocusable(false);
		v.setFocusableInTouchMode(false);

		return vh;
	}

	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return colors.length;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each position is its own view type, so a holder is only ever reused for the same
		// position.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((ColorViewHolder) holder, position);
	}
}
