/*
 * Binds an array of drawable ids to a RecyclerView, one fixed-size ImageView tile per id. Taps are
 * forwarded, with the position and id, to a listener that may be set at any time. The tile factory
 * and holder are package-visible, so EffectAdapter builds identical tiles.
 */
package com.dorvinia.backgrounderaser;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image2.DeviceInfo;

/**
 * The sticker strip: one tile per drawable, reporting the tapped position and drawable.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.TileHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int stickerId);
    }

    private final Context context;
    /**
     * Indexed by adapter position; its length is the item count.
     */
    private final int[] stickerIds;
    private OnItemClickListener listener;

    public StickerAdapter(Context context, int[] stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(createTile(context));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(stickerIds[position]);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so a tile that has moved since binding reports its
            // current place; NO_POSITION drops the tap.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onItemClick(at, stickerIds[at]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerIds.length;
    }

    /** A square 64 dp tile, shared with EffectAdapter. */
    static ImageView createTile(Context context) {
        ImageView tile = new ImageView(context);
        // A 64 dp tile with 4 dp padding on each side leaves a 56 dp image area, which CENTER_CROP
        // fills.
        int size = DeviceInfo.dpToPx(context, 64);
        int pad = DeviceInfo.dpToPx(context, 4);
        // RecyclerView.LayoutParams, because the tile is a direct child of the list; the parent
        // passed to onCreateViewHolder is not used.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        tile.setLayoutParams(params);
        tile.setPadding(pad, pad, pad, pad);
        tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return tile;
    }

    /**
     * Holds only the tile; binding casts itemView back to ImageView.
     */
    static class TileHolder extends RecyclerView.ViewHolder {
        TileHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
