/*
 * A RecyclerView the recycler presenter configures through ImageTextRecyclerViewContract. It
 * starts out filling its parent; the presenter may then overwrite width, height and a uniform
 * margin. Every size change is reported back to the presenter, and touches for drag selection go
 * to a SelectionController registered as an item touch listener.
 */
package app.imagetext.recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import selection.SelectionController;

/** The list view: reports its size to the presenter and feeds touches to the drag selection. */
public class ImageTextRecyclerView extends RecyclerView implements ImageTextRecyclerViewContract {
    private final ImageTextRecyclerPresenterImpl presenter;

    public ImageTextRecyclerView(Context context, ImageTextRecyclerPresenterImpl presenter) {
        super(context);
        this.presenter = presenter;
        // Margin-capable params are set here because setRecyclerMargin casts the layout params to
        // MarginLayoutParams.
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the new width and height reach the presenter; the old ones are dropped.
        presenter.onSizeChanged(w, h);
    }

    @Override
    public void setRecyclerDimensionWidth(int width) {
        getLayoutParams().width = width;
    }

    @Override
    public void setRecyclerDimensionHeight(int height) {
        getLayoutParams().height = height;
    }

    @Override
    public void setRecyclerMargin(int margin) {
        ((MarginLayoutParams) getLayoutParams()).setMargins(margin, margin, margin, margin);
    }

    @Override
    public void setSelectionController(SelectionController controller) {
        // Each call adds one more listener; any added earlier stay registered.
        addOnItemTouchListener(controller);
    }
}
