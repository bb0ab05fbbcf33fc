/*
 * Supplies ItemTouchHelper with drag-only movement flags and forwards the two adapter positions of
 * each move to the SwapListener.
 */
package selection;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.imagetext.InterstitialView;

/** Long-press drag in any direction; each move over a neighbour swaps the two. No swipe. */
public class DragCallback extends ItemTouchHelper.Callback {
    private final InterstitialView.SwapListener listener;

    public DragCallback(InterstitialView.SwapListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags of 0 mean ItemTouchHelper never swipes an item, so onSwiped is not reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        listener.swapItems(from.getAdapterPosition(), to.getAdapterPosition());
        // Returning true tells ItemTouchHelper the item now sits at the target's position, so the
        // listener must move it there in the adapter.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
