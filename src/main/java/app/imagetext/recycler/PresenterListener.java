/*
 * Defines the host callback of an image-text list and the single-method listener types for errors,
 * position changes, dismissals, removals and selection changes. Being separate one-method
 * interfaces, each can be supplied as a lambda for just the event a host needs.
 */
package app.imagetext.recycler;

import model.ImageTextItem;

/**
 * The host of an image-text list. Told the id of an item selected through setItemSelected; the
 * nested listeners are the optional ones the presenter's builder takes.
 */
public interface PresenterListener {
    void onItemSelected(int productId);

    interface ErrorListener {
        void onError(Exception e);
    }

    /** Told the adapter position now at the centre (centering lists) or first visible. */
    interface SelectedItemChangedListener {
        void onSelectedItemChanged(int position);
    }

    interface DismissListener {
        void onDismiss(int id);
    }

    interface ItemRemovedListener {
        void onItemRemoved(ImageTextItem item, int position);
    }

    /** Told the id of an item whose selection changed. */
    interface PickListener {
        void onItemPicked(int id);
    }
}
