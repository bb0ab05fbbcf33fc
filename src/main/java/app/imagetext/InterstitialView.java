/*
 * Declares the operations the recycler presenter and card view call on one image-and-text card:
 * lifecycle calls, loading and binding an ImageTextItem, click and animation triggers, and the
 * card's id and root view. It also declares the single-method listeners a card or its list reports
 * to. Every listener callback carries int ids, never the card object.
 */
package app.imagetext;

import android.view.View;

import model.ImageTextItem;

/**
 * The card contract: what the card view and the recycler presenter call on one image+text card,
 * and the listeners a card and its list report to.
 */
public interface InterstitialView {

    void pause();

    void resume();

    void onCheckClick();

    void detach();

    void load();

    void bind(ImageTextItem item);

    void notifyLongClick();

    int getId();

    View getView();

    void onClick();

    void onAction();

    void notifyImageAction();

    void animateIn(boolean hasAnimation);

    /** Told the item id and its selection after a card click. */
    interface CheckListener {
        void updateSelectionState(int id, boolean selected);
    }

    /** Told the item id and its selection after a click on the check image. */
    interface ToggleListener {
        void onToggle(int id, boolean selected);
    }

    interface ClickListener {
        void onItemClick(int id);
    }

    interface ActionListener {
        void onAction(int id);
    }

    interface RemoveListener {
        void onItemPick(int id);
    }

    interface SwapListener {
        /**
         * ImageTextRecyclerAdapter implements this and passes both values unchanged to the
         * recycler presenter's swapItems.
         */
        void swapItems(int from, int to);
    }
}
