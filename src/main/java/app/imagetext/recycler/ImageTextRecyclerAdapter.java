/*
 * Bridges RecyclerView's adapter callbacks to ImageTextRecyclerPresenterImpl, which holds the
 * items and builds the views. The adapter keeps only the presenter reference, so holder creation,
 * binding, counting, attach and detach, and drag swaps each forward one-to-one.
 */
package app.imagetext.recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.imagetext.InterstitialView;

/** Hands every adapter call to the recycler presenter; drag moves become swapItems. */
public class ImageTextRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements InterstitialView.SwapListener {
    private final ImageTextRecyclerPresenterImpl presenter;

    public ImageTextRecyclerAdapter(Context context, ImageTextRecyclerPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return presenter.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        presenter.bindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The base adapter's handling runs first, then the presenter acts on the now-attached
        // holder.
        super.onViewAttachedToWindow(holder);
        presenter.onViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Same order as attach: the framework callback completes before the presenter is told.
        super.onViewDetachedFromWindow(holder);
        presenter.onViewDetached(holder);
    }

    @Override
    public void swapItems(int from, int to) {
        // Reached as a SwapListener; the presenter performs the actual reordering.
        presenter.swapItems(from, to);
    }
}
