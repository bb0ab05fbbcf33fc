/*
 * SelectionController calls it in order: onSelectionStarted, any number of onRangeChanged, then
 * onSelectionFinished. The set from getSelection, taken at the start, holds the states that
 * indexes return to when they leave the range. That set is dropped at finish, so range changes are
 * only valid between the two calls.
 */
package selection;

import java.util.Set;

/**
 * Turns a drag-select gesture into selection updates: the range from the start index to the
 * index under the finger takes the new state, and indexes that leave the range get their state
 * from before the gesture back.
 */
public class SelectionHelper {
    public enum Mode {
        Simple
    }

    public interface SelectionHandler {
        boolean isSelected(int index);

        void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart);

        Set getSelection();
    }

    public interface StartFinishedListener {
        void onSelectionStarted(int start, boolean originalSelectionState);

        void onSelectionFinished(int end);
    }

    private final SelectionHandler handler;
    private StartFinishedListener startFinishedListener;
    private Mode mode = Mode.Simple;
    /**
     * This set is queried with contains on boxed int indexes, so the handler's set must hold
     * Integer elements.
     */
    private Set original;

    public SelectionHelper(SelectionHandler handler) {
        this.handler = handler;
    }

    public SelectionHelper setStartFinishedListener(StartFinishedListener listener) {
        this.startFinishedListener = listener;
        return this;
    }

    public SelectionHelper setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    /** The start item has already taken its new state; the range follows it. */
    void onSelectionStarted(int start) {
        original = handler.getSelection();
        if (startFinishedListener != null) {
            startFinishedListener.onSelectionStarted(start, handler.isSelected(start));
        }
        // Reapplies the start item's current state, with calledFromOnStart set to true.
        handler.updateSelection(start, start, handler.isSelected(start), true);
    }

    /** newStart..newEnd is the range now covered; start holds the state the range takes. */
    void onRangeChanged(int start, int newStart, int newEnd, int oldStart, int oldEnd) {
        boolean state = handler.isSelected(start);
        // The loop walks the union of the old and new ranges. With start 5 selected, an old range
        // of 5..8 and a new range of 5..6, index 6 stays selected and 7 and 8 go back to their
        // state in original.
        for (int i = Math.min(oldStart, newStart); i <= Math.max(oldEnd, newEnd); i++) {
            if (i == start) {
                continue;
            }
            boolean inRange = i >= newStart && i <= newEnd;
            boolean target = inRange ? state : original.contains(i);
            // Only indexes whose state differs get an update, and each call updates one index.
            if (handler.isSelected(i) != target) {
                handler.updateSelection(i, i, target, false);
            }
        }
    }

    void onSelectionFinished(int end) {
        original = null;
        if (startFinishedListener != null) {
            startFinishedListener.onSelectionFinished(end);
        }
    }
}
