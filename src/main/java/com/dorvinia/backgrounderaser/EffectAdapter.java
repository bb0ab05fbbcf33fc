/*
 * Fills a RecyclerView with one image tile per drawable id, using StickerAdapter's tile factory
 * and holder so both strips look alike. Taps go to a listener that may be set at any time after
 * construction.
 */
package com.dorvinia.backgrounderaser;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The background strip: the gallery, colour, camera and import tiles, then the bundled
 * backgrounds. It reports the tapped position and drawable.
 */
public class EffectAdapter extends RecyclerView.Adapter<StickerAdapter.TileHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int resId);
    }

    private final Context context;
    /**
     * Indexed by adapter position; its length is the item count.
     */
    private final int[] effectIds;
    private OnItemClickListener listener;

    public EffectAdapter(Context context, int[] effectIds, boolean filterFlag) {
        this.context = context;
        this.effectIds = effectIds;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StickerAdapter.TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerAdapter.TileHolder(StickerAdapter.createTile(context));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerAdapter.TileHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(effectIds[position]);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the tile was bound, so a tile
            // moved since binding reports where it is now. NO_POSITION, which is returned while an
            // item is being removed, drops the tap.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onItemClick(at, effectIds[at]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return effectIds.length;
    }
}
