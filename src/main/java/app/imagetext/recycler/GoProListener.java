/*
 * Declares the recycler presenter's duties as a RecyclerView host: creating and binding view
 * holders, reporting the count, reacting to holder attach and detach and to size changes, and
 * owning the item list. ImageTextRecyclerAdapter and ImageTextRecyclerView forward their framework
 * callbacks to these methods.
 */
package app.imagetext.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The recycler presenter contract: what the host, the adapter and the recycler view call on
 * ImageTextRecyclerPresenterImpl.
 */
public interface GoProListener {
    View getView();

    int getItemCount();

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    void onViewAttached(RecyclerView.ViewHolder holder);

    void onViewDetached(RecyclerView.ViewHolder holder);

    void onSizeChanged(int width, int height);

    void setItems(ArrayList items);

    void setItemSelected(int id, boolean selected);

    void removeItemAt(int position);
}
