/*
 * Lets the recycler presenter size, lay out and wire its list without depending on the concrete
 * RecyclerView subclass. setLayoutManager and setAdapter match RecyclerView's own methods, so
 * ImageTextRecyclerView satisfies them by inheritance.
 */
package app.imagetext.recycler;

import androidx.recyclerview.widget.RecyclerView;

import selection.SelectionController;

/** What the recycler presenter sets on its list view. Sizes are px or MATCH_PARENT/WRAP_CONTENT. */
public interface ImageTextRecyclerViewContract {
    void setRecyclerDimensionWidth(int width);

    void setRecyclerDimensionHeight(int height);

    void setRecyclerMargin(int margin);

    void setLayoutManager(RecyclerView.LayoutManager layoutManager);

    void setAdapter(RecyclerView.Adapter adapter);

    void setSelectionController(SelectionController controller);
}
