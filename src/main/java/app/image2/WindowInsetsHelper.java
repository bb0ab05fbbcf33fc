package app.image2;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Helper class for working with WindowInsets
 */

public abstract class WindowInsetsHelper {

    /**
     * Simple structure to hold padding
     */
    public static class Padding {
        /**
         * The fields are final, so a cached original kept in a view tag cannot change.
         */
        public final int left, top, right, bottom;

        public Padding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Applies insets to padding
     * @param original padding
     * @param insetLeft from WindowInsetsCompat
     * @param insetTop from WindowInsetsCompat
     * @param insetRight from WindowInsetsCompat
     * @param insetBottom from WindowInsetsCompat
     * @param sides flags describing which side needs inset: 1 left, 2 top, 4 right, 8 bottom
     * @return new padding with applied insets
     */
    public static Padding withInsets(Padding original, int insetLeft, int insetTop, int insetRight, int insetBottom, int sides) {
        // A side gets its inset only when its flag bit is set. Example: original left 16, inset 24
        // and sides 5 (left and right) give left 40, while top stays unchanged.
        return new Padding(
                applyInset(original.left, insetLeft, sides, 1),
                applyInset(original.top, insetTop, sides, 2),
                applyInset(original.right, insetRight, sides, 4),
                applyInset(original.bottom, insetBottom, sides, 8)
        );
    }

    private static int applyInset(int basePadding, int inset, int sides, int sideFlag) {
        if ((sides & sideFlag) == 0) {
            return basePadding;
        }
        return basePadding + inset;
    }

    /**
     * Sets listener and applies insets of padding
     * @param view to apply listener to
     * @param sides specifies needed sides
     * @param includeIme does IME needed
     */
    private static void attachInsetListener(View view, int sides, boolean includeIme) {
        // A null view is ignored.
        if (view == null) {
            return;
        }

        // The original padding is read once, before the listener is set. Every insets pass adds to
        // this base, so repeated passes never stack insets onto already-inset padding.
        final Padding originalPadding = getOriginalPadding(view);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            final Insets paddingInsets = getInsetsForPadding(insets, includeIme);

            final Padding updatedPadding = withInsets(
                    originalPadding,
                    paddingInsets.left,
                    paddingInsets.top,
                    paddingInsets.right,
                    paddingInsets.bottom,
                    sides);

            v.setPadding(
                    updatedPadding.left,
                    updatedPadding.top,
                    updatedPadding.right,
                    updatedPadding.bottom
            );
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });

        // This triggers a first pass for the new listener. A detached view waits until it is
        // attached.
        requestInsetsWhenAttached(view);
    }

    /**
     * Depending on sides flags sets listener and applies insets to padding
     * @param view to apply listener to
     * @param sides combination of 1 (left), 2 (top), 4 (right) and 8 (bottom)
     */
    public static void applySystemBarPadding(View view, int sides) {
        attachInsetListener(view, sides, false);
    }

    /**
     * Get padding of the view, sets tag with padding to view
     * @param view get padding of
     * @return padding of the view
     */
    private static Padding getOriginalPadding(View view) {
        // The tag keeps the padding from before any insets, so attaching again to the same view
        // reuses it instead of reading padding that already includes insets.
        final Object tag = view.getTag(ViewIds.paddingTagKey);
        if (tag instanceof Padding) {
            return (Padding) tag;
        }

        final Padding padding = new Padding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                view.getPaddingBottom());
        view.setTag(ViewIds.paddingTagKey, padding);

        return padding;
    }

    /**
     * Checks if view is attached to window. If so, requests insets, if not, sets a one-shot listener
     * that requests insets once the view is attached to window.
     *
     * @param view to set listener
     */

    private static void requestInsetsWhenAttached(View view) {
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override public void onViewAttachedToWindow(View v) {
                    // The listener is removed first, so the request is made on the first attach
                    // only.
                    v.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(v);
                }

                @Override public void onViewDetachedFromWindow(View v) {}
            });
        }
    }

    /**
     * Returns system bar and display cutout insets, with IME insets added if requested
     * @param insets to specify inset
     * @param includeIme to add ime flag to inset
     * @return requested insets
     */
    private static Insets getInsetsForPadding(WindowInsetsCompat insets, boolean includeIme) {
        // Per side, the result covers both the system bars and the display cutout. IME insets are
        // added only on request.
        int flags = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();

        if (includeIme) {
            flags |= WindowInsetsCompat.Type.ime();
        }

        return insets.getInsets(flags);
    }
}
