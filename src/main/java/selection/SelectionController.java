/*
 * Once armed, it claims the list's move events so that they reach onTouchEvent. There, each move
 * may scroll the list at its edges and then reports the new range to SelectionHelper. start is the
 * armed index and rangeStart..rangeEnd is the last range reported, so the helper is called only
 * when the range changes. An up or cancel, seen in either callback, ends the gesture once.
 */
package selection;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-select touch handling. onItemSelected(index) arms it; the finger then moving over other
 * items selects the range from that index, scrolling the list near its ends along the
 * orientation (0 horizontal, 1 vertical). Lifting the finger ends it.
 */
public class SelectionController implements RecyclerView.OnItemTouchListener {
    /**
     * The value is in pixels; it is both the width of the edge zone and the scroll distance per
     * move event.
     */
    private static final int SCROLL_STEP = 24;

    private SelectionHelper selectionHelper;
    /**
     * Any value other than 0 is treated as vertical.
     */
    private int orientation = 1;
    private boolean active = false;
    private int start = RecyclerView.NO_POSITION;
    private int rangeStart;
    private int rangeEnd;

    public SelectionController setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionController setSelectionHelper(SelectionHelper selectionHelper) {
        this.selectionHelper = selectionHelper;
        return this;
    }

    /**
     * setSelectionHelper must have run first, because the helper is called right away.
     */
    public void onItemSelected(int index) {
        active = true;
        start = rangeStart = rangeEnd = index;
        selectionHelper.onSelectionStarted(index);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!active) {
            return false;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Intercepting moves sends this event and the later events of the gesture to
            // onTouchEvent instead of to the item views.
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finish();
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finish();
            return;
        }
        if (!active || action != MotionEvent.ACTION_MOVE) {
            return;
        }
        float position = orientation == 0 ? e.getX() : e.getY();
        int length = orientation == 0 ? rv.getWidth() : rv.getHeight();
        // In an 800px-tall vertical list, y 10 scrolls up by 24px and y 790, past 776, scrolls
        // down by 24px, once per move event.
        if (position < SCROLL_STEP) {
            rv.scrollBy(orientation == 0 ? -SCROLL_STEP : 0, orientation == 0 ? 0 : -SCROLL_STEP);
        } else if (position > length - SCROLL_STEP) {
            rv.scrollBy(orientation == 0 ? SCROLL_STEP : 0, orientation == 0 ? 0 : SCROLL_STEP);
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        int index = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
        // Between items, or over a view with no adapter position, the range stays as it was.
        if (index == RecyclerView.NO_POSITION) {
            return;
        }
        // From start 5, a finger on 2 gives the range 2..5, and a finger on 8 gives 5..8.
        int newStart = Math.min(start, index);
        int newEnd = Math.max(start, index);
        if (newStart != rangeStart || newEnd != rangeEnd) {
            selectionHelper.onRangeChanged(start, newStart, newEnd, rangeStart, rangeEnd);
            rangeStart = newStart;
            rangeEnd = newEnd;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void finish() {
        // The guard makes a second up or cancel, arriving through the other callback, report
        // nothing.
        if (active) {
            active = false;
            selectionHelper.onSelectionFinished(rangeEnd);
        }
    }
}
