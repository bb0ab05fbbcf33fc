/*
 * Shows image URLs as thumbnails in a RecyclerView. Each row is a ThumbnailImageView built in
 * code. The URL list and the size list are read in parallel by position. The column count sets the
 * width of each thumbnail.
 */
package app.ui.common;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter
{
	private ArrayList<String> items;
	private ArrayList<ImageSize> itemInfos;

	Context context;

	/**
	 * Used until setData supplies a value, and passed to each row so that its width is the screen
	 * width divided by this count.
	 */
	int columns = AppSettings.getDefaultColumns();

	public ThumbnailAdapter(Context context)
	{
		this.context = context;
	}

	public void bindItem(ThumbnailViewHolder holder, int position)
	{
		// items and itemInfos must have the same length, since the size list is read by the same
		// position.
		String url = this.items.get(position);

		ImageSize imageSize = itemInfos.get(position);

		holder.thumbnail.setImage(url, imageSize, columns);
	}

	@Override
	public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ThumbnailViewHolder holder;
		ThumbnailImageView image;

		image = new ThumbnailImageView(context);

		holder = new ThumbnailViewHolder(image);

		return holder;
	}

	/**
	 * This doesn't notify the adapter, so a list that is already showing needs
	 * notifyDataSetChanged afterwards. It must also run before the first getItemCount, because
	 * that reads items.
	 */
	public void setData(ArrayList<String> items, ArrayList<ImageSize> itemInfo, int columns)
	{
		this.items = items;
		this.itemInfos = itemInfo;
		this.columns = columns;
	}

	@Override
	public int getItemCount()
	{
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((ThumbnailViewHolder) holder, position);
	}

	public static class ThumbnailViewHolder extends RecyclerView.ViewHolder
	{
		public ThumbnailImageView thumbnail;

		public ThumbnailViewHolder(ThumbnailImageView thumbnail)
		{
			super(thumbnail);

			this.thumbnail = thumbnail;
		}
	}
}
