/*
 * A RecyclerView adapter for a list of drawable resource ids, with single selection shown by a
 * check mark. It works like ColorPickerAdapter: a click moves the selection and rebinds only the
 * old and new rows, and setSelectedIndex rebinds every row.
 */
package app.ui.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.resources.ItemViewIds;
import app.ui.resources.ItemLayoutIds;

public class ImagePickerAdapter extends RecyclerView.Adapter
{
	public static class ImageViewHolder extends RecyclerView.ViewHolder
	{
		ImageView imageView;
		ImageView checkView;

		LinearLayout itemContainer;

		public ImageViewHolder(View v)
		{
			super(v);

			this.imageView = (ImageView) v.findViewById(ItemViewIds.IMAGE_VIEW);
			this.checkView = (ImageView) v.findViewById(ItemViewIds.check_view);
			this.itemContainer = (LinearLayout) v.findViewById(ItemViewIds.item_container);
		}
	}

	Context context;
	int[] images;

	/**
	 * Only the row at this position shows its check mark. A click sets it to the clicked row, and
	 * setSelectedIndex sets it directly.
	 */
	int selectedIndex = 500;

	public ImagePickerAdapter(Context mContext, int[] images)
	{
		this.context = mContext;
		this.images = images;
	}

	public void bindItem(ImageViewHolder holder, final int position)
	{
		// Each entry in images must be a drawable resource id, because it is set directly as the
		// image resource.
		holder.imageView.setImageResource(images[position]);

		if (selectedIndex == position)
		{
			holder.checkView.setVisibility(View.VISIBLE);
		}
		else
			holder.checkView.setVisibility(View.INVISIBLE);

		holder.itemContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Notifying the old index before the assignment clears its check. The combined
				// assignment then stores the clicked position and rebinds that row.
				notifyItemChanged(selectedIndex);
				notifyItemChanged(selectedIndex = position);
			}
		});
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
	{
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(ItemLayoutIds.pickerItemLayout, viewGroup, false);
		ImageViewHolder vh = new ImageViewHolder(v);

		v.setId(position);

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
		return images.length;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each row has a view type of its own, so holders are never recycled across positions.
		// Every visible row therefore gets its own holder from onCreateViewHolder.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((ImageViewHolder) holder, position);
	}
}
