/*
 * Builds and runs a RecyclerView of image-and-text items. The nested Builder gathers settings, and
 * the constructor checks which combinations are allowed, creates the ImageTextRecyclerView,
 * converts its size to pixels and installs a linear or grid layout manager. setItems stores the
 * item list and installs a new adapter, plus either drag-to-reorder or drag-to-select support and
 * a scroll listener. The adapter's callbacks come back here to create, size, bind, attach and
 * detach one InterstitialView per row. Selection, removal and swapping change the shared items
 * list in place, refresh the adapter and then call any listeners that are still reachable.
 * setItems must run before any method that reads items, and onSizeChanged supplies the parent size
 * that computeItemSize depends on.
 */
package app.imagetext.recycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import data.DataSource;
import app.imagetext.ImageTextPresenter;
import app.imagetext.InterstitialView;
import model.ImageTextItem;
import selection.DragCallback;
import selection.SelectionController;
import selection.SelectionHelper;
import app.image2.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation for ImageTextRecyclerView Presenter.
 */
public class ImageTextRecyclerPresenterImpl implements
    GoProListener,
    InterstitialView.RemoveListener,
    InterstitialView.CheckListener,
    InterstitialView.ClickListener,
    InterstitialView.SwapListener {

    /**
     * With SINGLE, choosing one item clears the selected flag on every other item. With MULTIPLE
     * on a list that is not draggable, setItems also turns on drag-to-select through
     * initSelection.
     */
    public enum SelectionType {
        SINGLE,
        MULTIPLE
    }

    /**
     * GRID is never combined with dragging: the constructor throws if both are requested.
     */
    public enum LayoutType {
        LINEAR,
        GRID
    }

    /**
     * Used only for LINEAR lists. A grid always goes through the GridLayoutManager constructor,
     * which is given no orientation.
     */
    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private boolean draggable = false;
    /**
     * When false, bindViewHolder gives every row MATCH_PARENT in both directions and does not call
     * computeItemSize.
     */
    private boolean hasItemSize = false;
    /**
     * firstVisiblePosition and lastVisiblePosition are refreshed in onScrolled only when centering
     * is off. firstVisiblePosition is the value reported when a user drag comes to rest.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;
    /**
     * Written by onScrolled: dx > 0 stores false and dx < 0 stores true. A dx of 0 leaves the
     * previous value.
     */
    private boolean isScrolledRight = false;
    /**
     * In centering mode, holds the adapter position of the child under the view's center, taken
     * while scrolling. It is passed to the selected-changed listener when the scroll goes idle.
     */
    private int prevPosition;

    private SelectionType selectionType;
    private boolean isSelectionEnabled = true;
    /**
     * Set only in the DRAGGING state and cleared on IDLE. Because of this, a scroll that only
     * settles, such as a programmatic smooth scroll, never reports a selected-item change.
     */
    private boolean isDragging = false;
    /**
     * Together with MULTIPLE selection and a non-draggable list, gates the call to
     * selectionController.onItemSelected in updateSelectionState.
     */
    private boolean shouldNotify;
    private LayoutType layoutType;
    private Orientation orientation;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * All listeners are held through WeakReference. A listener with no other strong reference can
     * be collected, after which every call site skips it, because each one checks get() for null.
     */
    private WeakReference selectListenerRef = null;
    private WeakReference dismissListenerRef = null;
    private WeakReference removeListenerRef = null;
    private WeakReference swapListenerRef = null;
    private WeakReference previewListenerRef = null;
    private WeakReference selectedChangedListenerRef = null;
    private WeakReference clickListenerRef = null;
    private WeakReference pickListenerRef = null;
    private WeakReference errorListenerRef;

    private WeakReference contextWeakRef;
    private WeakReference presenterListenerRef;
    private ItemSize itemSize;
    /**
     * For LINEAR lists, the parent length divided by this value gives the item length. For GRID
     * the constructor stores the span count here, so computeItemSize divides the parent width by
     * the column count.
     */
    private Float itemAspectRatio;
    /**
     * Both are zero until the first onSizeChanged, so any size computed before that is zero or
     * derived from zero.
     */
    private int parentWidth;
    private int parentHeight;

    /**
     * The caller's list itself is stored, so swaps, removals and selection flags change that same
     * object. Every position in this class indexes into it.
     */
    private ArrayList items;
    private ImageTextRecyclerAdapter adapter;
    /**
     * Only initSelection assigns this. updateSelectionState calls it only when selection is
     * MULTIPLE and the list is not draggable, which is exactly the case in which setItems runs
     * initSelection.
     */
    SelectionController selectionController;
    private ImageTextPresenter.Builder imageTextPresenter;

    private ImageTextRecyclerViewContract recyclerView;

    SelectionHelper selectionHelper;
    private LinearSnapHelper snapHelper;
    private boolean isRecyclerCentering;

    /**
     * Validates the builder, moves its settings into fields and builds the view and layout
     * manager. Every RuntimeException thrown here surfaces from Builder.build.
     */
    private ImageTextRecyclerPresenterImpl(Builder builder) {

        // The context and the presenter listener are checked first because everything below needs
        // the context.
        if (Builder.getContext(builder) == null) {
            throw new RuntimeException("Context should not be null");
        }

        if (Builder.getPresenterListener(builder) == null) {
            throw new RuntimeException("ImageTextRecyclerPresenterListener should not be null");
        }

        contextWeakRef = new WeakReference(Builder.getContext(builder));
        presenterListenerRef = new WeakReference(Builder.getPresenterListener(builder));
        // A listener left unset is held as an empty reference; the checks below refuse that
        // where the mode needs the listener.
        selectListenerRef = new WeakReference(builder.selectListener);
        dismissListenerRef = new WeakReference(builder.dismissListener);
        removeListenerRef = new WeakReference(builder.removeListener);
        swapListenerRef = new WeakReference(builder.swapListener);
        selectedChangedListenerRef = new WeakReference(builder.selectedChangedListener);
        clickListenerRef = new WeakReference(builder.clickListener);
        pickListenerRef = new WeakReference(builder.pickListener);
        errorListenerRef = new WeakReference(builder.errorListener);

        //Setting the Single ImageTextView Properties
        if (Builder.getImageTextBuilder(builder) != null) {
            // When a prebuilt ImageTextPresenter.Builder is supplied, only the checked and
            // unchecked bitmap settings from this builder are added to it. Otherwise
            // buildPresenter copies every per-item setting into a new one.
            applyPresenterBuilder(builder, Builder.getImageTextBuilder(builder));
        } else {
            buildPresenter(builder);
        }

        // These four fields must be set before the checks below, which read draggable,
        // selectionType and isRecyclerCentering.
        draggable = Builder.isDraggable(builder);
        selectionType = Builder.getSelectionType(builder);
        shouldNotify = Builder.isShouldNotify(builder);
        isRecyclerCentering = Builder.isCenteringEnable(builder);

        // A checkbox-style extra image with single selection is refused, and so is dragging in a
        // grid. Both are rejected before any view is created.
        if (selectionType == SelectionType.SINGLE && Builder.getExtraImageEnabled(builder)) {
            throw new RuntimeException("Do you really want to show Checkbox and only Single Select?");
        } else if (draggable && Builder.getLayoutType(builder).equals(LayoutType.GRID)) {
            throw new RuntimeException("Draggable not work with Grid. We can fix this issue in next release.");
        }

        if (draggable) {
            // The reference objects themselves are always created above, so in practice the test
            // is on get(). A draggable list with no swap listener throws here.
            if (swapListenerRef != null && swapListenerRef.get() == null) {
                throw new RuntimeException("ImageTextRecyclerItemsSwapListener should not be null in case of isDraggable true");
            }
        }

        if (isRecyclerCentering) {
            // A centering list must have a selected-changed listener, because centering reports
            // the settled center position through it.
            if (selectedChangedListenerRef != null && selectedChangedListenerRef.get() == null) {
                throw new RuntimeException("ImageTextRecyclerSelectedItemChangedListener should not be null in case of isRecyclerCenteringEnable true");
            }
        }


        //Setting the recyclerView properties
        recyclerView = new ImageTextRecyclerView((Context) contextWeakRef.get(), this);

        //Width
        if (Builder.getRecyclerWidth(builder) == GridLayoutManager.LayoutParams.MATCH_PARENT || Builder.getRecyclerWidth(builder) == GridLayoutManager.LayoutParams.WRAP_CONTENT) {
            // MATCH_PARENT and WRAP_CONTENT are negative sentinels and pass through unchanged. Any
            // other value goes through DeviceInfo.dpToPx first.
            recyclerView.setRecyclerDimensionWidth(Builder.getRecyclerWidth(builder));
        } else {
            recyclerView.setRecyclerDimensionWidth(DeviceInfo.dpToPx((Context) contextWeakRef.get(), Builder.getRecyclerWidth(builder)));
        }

        //Height
        if (Builder.getRecyclerHeight(builder) == GridLayoutManager.LayoutParams.MATCH_PARENT || Builder.getRecyclerHeight(builder) == GridLayoutManager.LayoutParams.WRAP_CONTENT) {
            recyclerView.setRecyclerDimensionHeight(Builder.getRecyclerHeight(builder));
        } else {
            recyclerView.setRecyclerDimensionHeight(DeviceInfo.dpToPx((Context) contextWeakRef.get(), Builder.getRecyclerHeight(builder)));
        }

        //Margin
        recyclerView.setRecyclerMargin(DeviceInfo.dpToPx((Context) contextWeakRef.get(), Builder.getInitialPosition(builder)));

        //Layout
        LinearLayoutManager layoutManager = null;
        if (Builder.getLayoutType(builder).equals(LayoutType.LINEAR)) {
            layoutType = LayoutType.LINEAR;
            // An aspect ratio wins over an item size. When both are set, itemSize is not stored,
            // and computeItemSize uses only the ratio.
            if (Builder.getItemAspectRatio(builder) != null) {
                itemAspectRatio = Builder.getItemAspectRatio(builder);
                hasItemSize = true;
            } else if (Builder.getItemSize(builder) != null) {
                itemSize = Builder.getItemSize(builder);
                hasItemSize = true;
            } else {
                hasItemSize = false;
            }

            orientation = Builder.getOrientation(builder);
            // This local int shadows the field assigned just above. The later this.orientation
            // check therefore still reads the enum, and any other value falls back to HORIZONTAL.
            int orientation = Builder.getOrientation(builder).equals(Orientation.HORIZONTAL) ? RecyclerView.HORIZONTAL :
                Builder.getOrientation(builder).equals(Orientation.VERTICAL) ? RecyclerView.VERTICAL :
                    RecyclerView.HORIZONTAL;
            // Overrides smoothScrollToPosition to use the faster, start-aligned scroller from
            // createSmoothScroller. The call is skipped when the context has been collected,
            // because the scroller is built from it.
            layoutManager = new LinearLayoutManager((Context) contextWeakRef.get(), orientation, false) {

                @Override
                public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {

                    if (contextWeakRef.get() != null) {
                        LinearSmoothScroller smoothScroller = createSmoothScroller();
                        smoothScroller.setTargetPosition(position);
                        startSmoothScroll(smoothScroller);
                    }

                }
            };

            // Snapping is attached only to horizontal linear lists. LinearSnapHelper settles on
            // the child nearest the center, and onSizeChanged later adds side padding so the first
            // and last items can also reach the center.
            if (isRecyclerCentering) {
                if (Builder.getLayoutType(builder).equals(LayoutType.LINEAR) && this.orientation == Orientation.HORIZONTAL) {
                    snapHelper = new LinearSnapHelper();
                    snapHelper.attachToRecyclerView((RecyclerView) getView());
                }
            }

        } else if (Builder.getLayoutType(builder).equals(LayoutType.GRID)) {
            // A grid always counts as sized. The span count becomes the divisor, so a span of 3 is
            // stored as 3.0f, and without an item size computeItemSize returns -1 by -1.
            hasItemSize = true;
            layoutType = LayoutType.GRID;
            itemAspectRatio = (float) Builder.getGridSpanCount(builder);

            if (Builder.getItemSize(builder) != null) {
                itemSize = Builder.getItemSize(builder);
            }

            // GridLayoutManager extends LinearLayoutManager, so it fits the same variable. It gets
            // the same smooth-scroll override as the linear case.
            layoutManager = new GridLayoutManager((Context) contextWeakRef.get(), Builder.getGridSpanCount(builder)) {

                @Override
                public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
                    Log.i("MultiSelect", "In Smooth Scrolling");
                    if (contextWeakRef.get() != null) {
                        LinearSmoothScroller smoothScroller = createSmoothScroller();
                        smoothScroller.setTargetPosition(position);
                        startSmoothScroll(smoothScroller);
                    }
                }
            };

        }

        if (layoutManager == null) {
            throw new RuntimeException("LayoutManager can not be null");
        }

        // Installed last, after the layout type, orientation and size fields it relies on have
        // been set.
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onItemClick(int position) {
        // Forwards the row click only if a click listener was given and is still reachable.
        if (clickListenerRef != null && clickListenerRef.get() != null) {
            ((InterstitialView.ClickListener) clickListenerRef.get()).onItemClick(position);
        }
    }

    @Override
    public View getView() {
        // Cast from the contract type to View. The RecyclerView casts elsewhere in this class rely
        // on the same object.
        return (View) recyclerView;
    }

    @Override
    public int getItemCount() {
        // items is null until setItems runs, so the adapter must not be attached before then.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        // Each row gets a new InterstitialView from the shared ImageTextPresenter.Builder, with
        // this presenter as its listener. The view is wrapped in a RelativeLayout whose size
        // setSize controls.
        InterstitialView imageTextView = imageTextPresenter.build(this);
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        View view = imageTextView.getView();
        // The item view must already carry RelativeLayout.LayoutParams. CENTER_IN_PARENT keeps it
        // centered when the wrapper is larger than it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
        relativeLayout.addView(view);
        ItemViewHolder temp = new ItemViewHolder(relativeLayout, imageTextView);
        return temp;

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A position outside the list is not bound. It is reported to the error listener if one is
        // set, and is otherwise ignored.
        if (items != null && !items.isEmpty() && position < items.size()) {
            final ItemViewHolder traverseHolder = (ItemViewHolder) holder;

            // The size is recomputed on every bind, so the full rebind after onSizeChanged applies
            // the new parent size to rows that already exist.
            if (hasItemSize) {

                ItemSize size = computeItemSize();
                traverseHolder.setSize((int) size.getWidth(), (int) size.getHeight());

            } else {
                traverseHolder.setSize(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }

            traverseHolder.
                getImageTextView().
                bind((ImageTextItem) items.get(position));

            // The view is resumed when selection is enabled and paused otherwise.
            if (isSelectionEnabled) {
                traverseHolder.getImageTextView().resume();
            } else {
                traverseHolder.getImageTextView().pause();
            }

            Log.i("call on", " onBindViewHolder " + traverseHolder.getImageTextView().getId());

        } else if (errorListenerRef != null && errorListenerRef.get() != null) {

            // The message tells a list that was never set apart from an index past the end. For
            // example, with 4 items and position 6 it reports size 4 and position 6.
            String message = items == null ?
                "onBindViewHolder: ImageTextRecyclerPresenterImpl - imageTextDataModelArrayList is null And position is " + position :
                "onBindViewHolder: ImageTextRecyclerPresenterImpl - imageTextDataModelArrayList is not null And size is " + items.size() + " And position is " + position;

            ((PresenterListener.ErrorListener) errorListenerRef.get()).onError(new RuntimeException(message));
        }
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder viewHolder) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        Log.i("call on", " onViewAttachedToWindow " + holder.getImageTextView().getId());
        // load on attach pairs with detach in onViewDetached, so a row's loading follows its time
        // on screen.
        holder.getImageTextView().load();
    }


    @Override
    public void onViewDetached(RecyclerView.ViewHolder viewHolder) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        Log.i("call on", " onViewDetachedFromWindow " + holder.getImageTextView().getId());
        holder.getImageTextView().detach();
    }


    @Override
    public void onSizeChanged(int w, int h) {
        // Acts only on a real change, so repeated layouts at the same size do not cause full
        // rebinds.
        if (parentWidth != w || parentHeight != h) {
            parentWidth = w;
            parentHeight = h;

            if (isRecyclerCentering && layoutType == LayoutType.LINEAR && orientation == Orientation.HORIZONTAL) {
                // Centering padding is half the parent width minus half the item width, on each
                // side. For example, with parent 1080 and item 300 it is 540 - 150 = 390 px, so
                // the first item can sit in the middle. Clip-to-padding is turned off so items
                // still draw across that padding.
                final ItemSize size = computeItemSize();
                ((RecyclerView) getView()).setClipToPadding(false);
                int padding = (int) (parentWidth / 2 - size.width / 2.0f);
                Log.i("parentWidth", parentWidth + " item size " + size.width + " " + padding);
                ((RecyclerView) getView()).setPadding(padding, 0, padding, 0);
            }

            // The adapter is null before setItems. After that every row is rebound so the new
            // sizes reach rows that already exist.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }


        }
    }

    @Override
    public void setItems(ArrayList items) {

        // Nothing happens if the context has been collected. Each call builds a new adapter over
        // the given list.
        if (contextWeakRef.get() != null) {
            this.items = items;
            adapter = new ImageTextRecyclerAdapter((Context) contextWeakRef.get(), this);
            recyclerView.setAdapter(adapter);

            // Draggable lists get reorder-by-drag through DragCallback and never get
            // drag-to-select. Only non-draggable MULTIPLE lists get drag-to-select.
            if (draggable) {
                // A later call replaces the helper of the one before.
                if (itemTouchHelper != null) {
                    itemTouchHelper.attachToRecyclerView(null);
                }
                ItemTouchHelper.Callback callback = new DragCallback(adapter);
                itemTouchHelper = new ItemTouchHelper(callback);
                // Attached to the same RecyclerView returned by getView.
                itemTouchHelper.attachToRecyclerView((RecyclerView) getView());
            } else if (selectionType != SelectionType.SINGLE) {
                initSelection();
            }

            ((RecyclerView) getView()).removeOnScrollListener(scrollListener);
            ((RecyclerView) getView()).addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    Log.i("INIDLESTATE", " DRAGGING " + recyclerView.getScrollState() + " " + isDragging);

                    // Only user drags and the settling that follows are tracked. Scroll events in
                    // any other state are ignored.
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {

                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            isDragging = true;
                        }

                        if (isRecyclerCentering) {

                            // The child under the middle point of the view is taken as the
                            // centered item, and its adapter position is kept until the scroll
                            // goes idle.
                            View centerView = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2, recyclerView.getHeight() / 2);
                            int centerPos = recyclerView.getChildAdapterPosition(centerView);

                            Log.i("INIDLESTATE_Snap", " centerPos " + centerPos + " prevPos " + prevPosition);

                            if (prevPosition != centerPos) {
                                prevPosition = centerPos;
                            }
                            // In centering mode the visible-range and direction tracking below is
                            // skipped.
                            return;
                        }

                        // The cast holds for both layout types, since GridLayoutManager is a
                        // LinearLayoutManager.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        }

                        // Check if scrolled to Right or Left
                        if (dx > 0) {
                            Log.i("Scrolled Right", "Right");
                            isScrolledRight = false;
                        } else if (dx < 0) {
                            Log.i("Scrolled Left", "left");
                            isScrolledRight = true;
                        }

                        Log.i("VisiblePosition1", firstVisiblePosition + " displayedEndPosition " + lastVisiblePosition + " dx " + dx + " dy " + dy);
                    }
                }


                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    Log.i("VisiblePosition", newState + "");

                    // Fires once per user drag when it comes to rest. Centering reports the
                    // centered position; otherwise it reports the first visible position saved
                    // during the scroll.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && isDragging) {
                        isDragging = false;

                        if (isRecyclerCentering) {
                            if (selectedChangedListenerRef != null && selectedChangedListenerRef.get() != null) {
                                ((PresenterListener.SelectedItemChangedListener) selectedChangedListenerRef.get()).onSelectedItemChanged(prevPosition);
                            }
                        } else if (selectedChangedListenerRef != null && selectedChangedListenerRef.get() != null) {
                            ((PresenterListener.SelectedItemChangedListener) selectedChangedListenerRef.get()).onSelectedItemChanged(firstVisiblePosition);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onItemPick(int id) {
        // The dismiss listener receives the id before the item is removed, so the item is still in
        // the list during that call.
        if (dismissListenerRef != null && dismissListenerRef.get() != null) {
            ((PresenterListener.DismissListener) dismissListenerRef.get()).onDismiss(id);
        }
        // A null URI makes the removal match by id.
        removeItemByIdOrUri(id, null);
    }

    @Override
    public void setItemSelected(final int position, boolean shouldUpdate) {
        // The value named position is passed on as an item id. selectItem compares it with getId
        // rather than using it as an index.
        selectItem(position, shouldUpdate, true);
    }

    @Override
    public void updateSelectionState(int position, boolean isSelected) {

        // Here too, position is compared with item ids. With duplicate ids the last match wins,
        // because the loop keeps overwriting selectedPos.
        int selectedPos = -1;

        // In SINGLE mode every item that does not match is cleared and refreshed. Unlike
        // selectItem, the matched row gets no notifyItemChanged and the presenter listener is not
        // called.
        for (int index = 0; index < items.size(); index++) {
            if (((ImageTextItem) items.get(index)).getId() == position) {
                selectedPos = index;
            } else if (selectionType == SelectionType.SINGLE) {
                ((ImageTextItem) (items.get(index))).setSelected(false);
                adapter.notifyItemChanged(index);
            }
        }
        if (selectedPos != -1) {
            ((ImageTextItem) (items.get(selectedPos))).setSelected(isSelected);
            notifyPickListener(((ImageTextItem) (items.get(selectedPos))).getId());
        }

        // The select listener is called even when no item matched, with the original value and
        // state.
        if (selectListenerRef != null && selectListenerRef.get() != null) {
            ((InterstitialView.CheckListener) selectListenerRef.get()).updateSelectionState(position, isSelected);
        }

        // Passes the index, not the id, to the controller.
        if (selectedPos != -1 && selectionType != SelectionType.SINGLE && !draggable && shouldNotify) {
            selectionController.onItemSelected(selectedPos);
        }
    }

    @Override
    public void swapItems(int from, int to) {
        Log.i("from Position", from + " toposition " + to);
        // from and to must both be valid indices, or Collections.swap throws before the adapter or
        // listener hear of the move.
        Collections.swap(items, from, to);
        adapter.notifyItemMoved(from, to);

        // The swap listener hears of the move only after the list and adapter already reflect it.
        if (swapListenerRef != null && swapListenerRef.get() != null) {
            ((InterstitialView.SwapListener) swapListenerRef.get()).swapItems(from, to);
        }
    }


    public static Builder newBuilder(Context context, PresenterListener presenterListener) {
        // The data source argument is passed as null.
        return new Builder(context, presenterListener, null);
    }

    /**
     * SNAP_TO_START aligns the target's leading edge with the list's start in both directions.
     * Speed is 10 ms per inch, where the library default uses 25. At 440 dpi that is about 0.0227
     * ms per pixel, so 1000 px takes about 23 ms.
     */
    private LinearSmoothScroller createSmoothScroller() {

        return new LinearSmoothScroller((Context) contextWeakRef.get()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 10f / displayMetrics.densityDpi;
            }
        };
    }

    /**
     * Only the checked and unchecked bitmap settings are layered onto a caller's builder, and each
     * set applies only when all five of its values are present. The unchecked offset and
     * showUnchecked are passed through even when null.
     */
    private void applyPresenterBuilder(Builder builder, ImageTextPresenter.Builder imageTextBuilder) {

        if (Builder.getCheckedBitmap(builder) != null && Builder.getCheckedWidth(builder) != null && Builder.getCheckedHeight(builder) != null && Builder.getCheckedGravity(builder) != null && Builder.getCheckedScale(builder) != null) {
            imageTextBuilder.setCheckedBitmap(Builder.getCheckedBitmap(builder), Builder.getCheckedWidth(builder), Builder.getCheckedHeight(builder), Builder.getCheckedGravity(builder), Builder.getCheckedScale(builder));
        }

        if (Builder.getUncheckedBitmap(builder) != null && Builder.getUncheckedWidth(builder) != null && Builder.getUncheckedHeight(builder) != null && Builder.getUncheckedGravity(builder) != null && Builder.getUncheckedScale(builder) != null) {
            imageTextBuilder.setUncheckedBitmap(Builder.getShowUnchecked(builder), Builder.getUncheckedBitmap(builder), Builder.getUncheckedWidth(builder), Builder.getUncheckedHeight(builder), Builder.getUncheckedGravity(builder), Builder.getUncheckedGravityOffset(builder), Builder.getUncheckedScale(builder));
        }
        imageTextPresenter = imageTextBuilder;
    }

    /**
     * Each setting is copied only when present, so the ImageTextPresenter builder keeps its own
     * value for anything left unset.
     */
    private void buildPresenter(Builder builder) {
        imageTextPresenter = ImageTextPresenter.builder((Context) contextWeakRef.get());

        if (Builder.getViewWidth(builder) != null) {
            imageTextPresenter.setViewWidth(Builder.getViewWidth(builder));
        }

        if (Builder.getImageWidth(builder) != null) {
            imageTextPresenter.setImageWidth(Builder.getImageWidth(builder));
        }

        if (Builder.getHeaderText(builder) != null) {
            imageTextPresenter.setHeaderText(Builder.getHeaderText(builder));
        }

        if (Builder.getShowCheckImage(builder) != null) {
            imageTextPresenter.setShowCheckImage(Builder.getShowCheckImage(builder));
        }

        if (Builder.getViewHeight(builder) != null) {
            imageTextPresenter.setViewHeight(Builder.getViewHeight(builder));
        }

        if (Builder.getViewPadding(builder) != null) {
            imageTextPresenter.setViewPadding(Builder.getViewPadding(builder));
        }

        if (Builder.getIconColor(builder) != null) {
            imageTextPresenter.setIconColor(Builder.getIconColor(builder));
        }

        // Only the horizontal value is tested, so a null vertical value is passed along with it.
        if (Builder.getPaddingHorizontal(builder) != null) {
            imageTextPresenter.setPadding(Builder.getPaddingHorizontal(builder), Builder.getPaddingVertical(builder));
        }

        // Keyed on the normal text color, so a null selected color is passed along with it.
        if (Builder.getTextColor(builder) != null) {
            imageTextPresenter.setTextColors(Builder.getSelectedTextColor(builder), Builder.getTextColor(builder));
        }

        if (Builder.getBorderColor(builder) != null && Builder.getBorderRadius(builder) != null && Builder.getBorderWidth(builder) != null) {
            imageTextPresenter.setBorder(Builder.getBorderWidth(builder), Builder.getBorderColor(builder), Builder.getBorderRadius(builder));
        }

        if (Builder.getScaleType(builder) != null) {
            imageTextPresenter.setScaleType(Builder.getScaleType(builder));
        }

        if (Builder.isCardMode(builder)) {
            imageTextPresenter.enableCardMode();
        }

        // The extra image also needs both image names. Its four margins are passed as they are,
        // null or not.
        if (Builder.getExtraImageEnabled(builder) != null && Builder.getButtonImageName(builder) != null && Builder.getExtraImageName(builder) != null) {
            imageTextPresenter.setExtraImage(Builder.getExtraImageEnabled(builder), Builder.getExtraImageName(builder), Builder.getButtonImageName(builder), Builder.getExtraMarginLeft(builder), Builder.getExtraMarginTop(builder), Builder.getExtraMarginRight(builder), Builder.getExtraMarginBottom(builder));
        }

        if (Builder.getVisible(builder) != null) {
            imageTextPresenter.setVisible(Builder.getVisible(builder));
        }

        if (Builder.getIconRes(builder) != null) {
            imageTextPresenter.setIconRes(Builder.getIconRes(builder));
        }

        // The item padding setting is applied as a margin.
        if (Builder.getItemPadding(builder) != null) {
            imageTextPresenter.setMargin(Builder.getItemPadding(builder));
        }

        if (Builder.getButtonWidth(builder) != null && Builder.getButtonHeight(builder) != null && Builder.getButtonGravity(builder) != null && Builder.getButtonBitmap(builder) != null && Builder.getButtonGravityOffset(builder) != null && Builder.getButtonPadding(builder) != null) {
            imageTextPresenter.setButtonImage(Builder.getButtonWidth(builder), Builder.getButtonHeight(builder), Builder.getButtonPadding(builder), Builder.getButtonBitmap(builder), Builder.getButtonGravity(builder), Builder.getButtonGravityOffset(builder));
        }

        if (Builder.getAnimation(builder) != null && Builder.getDisplayMode(builder) != null) {
            imageTextPresenter.setAnimation(Builder.getAnimation(builder), Builder.getDisplayMode(builder));
        }

        if (Builder.getTextLabel(builder) != null) {
            imageTextPresenter.setDrawableName(Builder.getTextLabel(builder));
        }

        // An empty identifier counts as unset. The builder's height and width are passed in width,
        // height order.
        if (Builder.getTextIdentifier(builder) != null && !Builder.getTextIdentifier(builder).equals("") && Builder.getTextHeight(builder) != null && Builder.getTextWidth(builder) != null) {
            imageTextPresenter.setTextResource(Builder.getTextIdentifier(builder), Builder.getTextWidth(builder), Builder.getTextHeight(builder));
        }

        // Same all-or-nothing rules as applyPresenterBuilder, applied to the new builder.
        if (Builder.getCheckedBitmap(builder) != null && Builder.getCheckedWidth(builder) != null && Builder.getCheckedHeight(builder) != null && Builder.getCheckedGravity(builder) != null && Builder.getCheckedScale(builder) != null) {
            imageTextPresenter.setCheckedBitmap(Builder.getCheckedBitmap(builder), Builder.getCheckedWidth(builder), Builder.getCheckedHeight(builder), Builder.getCheckedGravity(builder), Builder.getCheckedScale(builder));
        }

        if (Builder.getUncheckedBitmap(builder) != null && Builder.getUncheckedWidth(builder) != null && Builder.getUncheckedHeight(builder) != null && Builder.getUncheckedGravity(builder) != null && Builder.getUncheckedScale(builder) != null) {
            imageTextPresenter.setUncheckedBitmap(Builder.getShowUnchecked(builder), Builder.getUncheckedBitmap(builder), Builder.getUncheckedWidth(builder), Builder.getUncheckedHeight(builder), Builder.getUncheckedGravity(builder), Builder.getUncheckedGravityOffset(builder), Builder.getUncheckedScale(builder));
        }

        // Stroke colors need both colors and a width.
        if (Builder.getCheckedStrokeColor(builder) != null && Builder.getStrokeWidth(builder) != null && Builder.getUncheckedStrokeColor(builder) != null) {
            imageTextPresenter.setStrokeColors(Builder.getCheckedStrokeColor(builder), Builder.getUncheckedStrokeColor(builder), Builder.getStrokeWidth(builder));
        }

    }

    // Sets up drag-to-select handling for multiple selection.
    private void initSelection() {
        // The handler translates list positions into item flags. getSelection returns indices, not
        // ids, and isSelected reads the item at the given index.
        selectionHelper = new SelectionHelper(new SelectionHelper.SelectionHandler() {
            @Override
            public boolean isSelected(int position) {
                return ((ImageTextItem) items.get(position)).isSelected();
            }

            @Override
            public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                Log.i("updateSelection", " " + start + " , " + end + " , " + isSelected + " , " + calledFromOnStart);
                // Calls made at the start of a drag are ignored. Other calls cover start through
                // end inclusive; for example, start 2 and end 4 touches items 2, 3 and 4.
                if (!calledFromOnStart) {
                    for (; start <= end; start++) {
                        // Locked items keep their state, are not reported to the pick listener and
                        // are not refreshed.
                        if (!((ImageTextItem) items.get(start)).isLocked()) {
                            ((ImageTextItem) items.get(start)).setSelected(isSelected);
                            notifyPickListener(((ImageTextItem) items.get(start)).getId());
                            adapter.notifyItemChanged(start);
                        }
                    }
                }
            }

            @Override
            public Set getSelection() {
                HashSet selection = new HashSet<>();
                for (int index = 0; index < items.size(); index++) {
                    if (((ImageTextItem) items.get(index)).isSelected()) {
                        selection.add(index);
                    }
                }
                return selection;
            }
        }).setStartFinishedListener(new SelectionHelper.StartFinishedListener() {
            @Override
            public void onSelectionFinished(int end) {}

            @Override
            public void onSelectionStarted(int start, boolean originalSelectionState) {}
        }).setMode(SelectionHelper.Mode.Simple);
        // Passes 0 for a horizontal linear list and 1 for any other layout, including a grid.
        int scrollOrientation = layoutType == LayoutType.LINEAR && orientation == Orientation.HORIZONTAL ? 0 : 1;
        // Kept in the field for updateSelectionState and also handed to the view, which routes
        // touches to it.
        SelectionController controller = selectionController = new SelectionController().setOrientation(scrollOrientation).setSelectionHelper(selectionHelper);
        recyclerView.setSelectionController(controller);
    }

    /**
     * Select/Deselect the item with productId in the list.
     *
     * @param productId Product Id of the item that u want to select/Deselect.
     */
    private void selectItem(final int productId, boolean isSelect, boolean isToCallback) {
        int selectedPos = -1;

        for (int index = 0; index < items.size(); index++) {
            if (((ImageTextItem) items.get(index)).getId() == productId) {
                Log.i("Size", items.size() + " , " + index + " , " + productId);
                selectedPos = index;
            } else if (selectionType == SelectionType.SINGLE) {
                ((ImageTextItem) (items.get(index))).setSelected(false);
                adapter.notifyItemChanged(index);
            }
        }
        if (selectedPos != -1) {
            ((ImageTextItem) (items.get(selectedPos))).setSelected(isSelect);
            notifyPickListener(productId);
            // The matched row is refreshed here as well as in the clearing loop, so both the new
            // and the old selection redraw.
            adapter.notifyItemChanged(selectedPos);
        }


        // isToCallback lets callers change the state without reporting it to the presenter
        // listener.
        if (isToCallback && presenterListenerRef.get() != null) {
            ((PresenterListener) presenterListenerRef.get()).onItemSelected(productId);
        }
    }

    /**
     * Removes the Item from the list based on the productId/productUri
     *
     * @param productId  of the list Item
     * @param productUri of the list Item
     */
    private void removeItemByIdOrUri(final int productId, final Uri productUri) {
        int position = -1;

        for (int index = 0; index < items.size(); index++) {
            if (productUri != null) {
                if (((ImageTextItem) items.get(index)).getUri().equals(productUri)) {
                    position = index;
                }
            } else if (((ImageTextItem) items.get(index)).getId() == productId) {
                position = index;
            }
        }
        if (position != -1) {
            removeItemAt(position);
        }
    }


    @Override
    public void removeItemAt(int position) {

        // The item is read before removal so the listener receives it together with its old index.
        // An index out of range throws here, before the list is changed.
        ImageTextItem item = (ImageTextItem) items.get(position);
        Log.i("position remove", position + "");
        items.remove(position);
        // Every row is rebound rather than notifying a single removal, so positions shown after
        // the removed row are refreshed too.
        adapter.notifyDataSetChanged();

        if (removeListenerRef != null && removeListenerRef.get() != null) {
            ((PresenterListener.ItemRemovedListener) removeListenerRef.get()).onItemRemoved(item, position);
        }
    }

    private void notifyPickListener(int selectedId) {

        // Receives an item id on each selection change, whether from selectItem,
        // updateSelectionState or drag-selection.
        if (pickListenerRef != null && pickListenerRef.get() != null) {
            ((PresenterListener.PickListener) pickListenerRef.get()).onItemPicked(selectedId);
        }
    }

    /**
     * A horizontal linear list with ratio 2.5 in a 1000x400 parent gives 400x400. With item size
     * 300x200 it gives 600 wide by 400 high. A vertical linear list with size 300x200 gives 1000
     * by 666. A grid with 3 spans, width 1080 and size 100x150 gives 360x540. The result -1 by -1,
     * the value of LayoutParams.MATCH_PARENT, means fill the parent.
     */
    public ItemSize computeItemSize() {
        LayoutType layoutType = this.layoutType;
        int itemWidth;
        int itemHeight;

        if (layoutType == LayoutType.LINEAR) {
            if (itemAspectRatio != null) {
                if (orientation == Orientation.HORIZONTAL) {
                    // The division is in float and the cast truncates. A parent width of 1001 with
                    // ratio 2 gives 500.
                    itemWidth = (int) (parentWidth / itemAspectRatio);
                    itemHeight = parentHeight;
                } else {
                    itemWidth = parentWidth;
                    itemHeight = (int) (parentHeight / itemAspectRatio);
                }
            } else if (itemSize == null) {
                itemWidth = -1;
                itemHeight = -1;
            } else if (orientation == Orientation.HORIZONTAL) {
                // The width follows the parent height at the item's own proportions.
                itemWidth = (int) (parentHeight * itemSize.getWidth() / itemSize.getHeight());
                itemHeight = parentHeight;
            } else {
                itemWidth = parentWidth;
                itemHeight = (int) (itemWidth * itemSize.getHeight() / itemSize.getWidth());
            }
        } else if (layoutType == LayoutType.GRID && itemSize != null) {
            // For grids itemAspectRatio holds the span count
            itemWidth = (int) (parentWidth / itemAspectRatio);
            itemHeight = (int) (itemWidth * itemSize.getHeight() / itemSize.getWidth());
        } else {
            itemWidth = -1;
            itemHeight = -1;
        }
        return new ItemSize(itemWidth, itemHeight);
    }

    /**
     * Keeps the wrapper layout and the item view together, so binding can resize the wrapper and
     * drive the item view.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private InterstitialView imageTextView;
        private final RelativeLayout layout;

        ItemViewHolder(RelativeLayout parent, InterstitialView itemView) {
            super(parent);
            this.imageTextView = itemView;
            this.layout = parent;
        }

        InterstitialView getImageTextView() {
            return imageTextView;
        }

        void setSize(int width, int height) {
            // The wrapper receives new params on every call, replacing whatever it had before.
            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(width, height);
            layout.setLayoutParams(parentParams);
        }

    }

    /**
     * Builder class of {@link ImageTextRecyclerPresenterImpl}
     */
    public static class Builder {

        /**
         * Defaults: SINGLE selection, a horizontal linear list, MATCH_PARENT in both directions, 3
         * grid spans, notifications on, and dragging and centering off.
         */
        private final Context context;
        private final PresenterListener presenterListener;
        private boolean draggable = false;
        private int gridSpanCount = 3;
        private ItemSize itemSize;
        private SelectionType selectionType = SelectionType.SINGLE;
        private boolean shouldNotify = true;
        private LayoutType layoutType = LayoutType.LINEAR;
        private Orientation orientation = Orientation.HORIZONTAL;
        private int recyclerWidth = GridLayoutManager.LayoutParams.MATCH_PARENT;
        private int recyclerHeight = GridLayoutManager.LayoutParams.MATCH_PARENT;
        private Float itemAspectRatio;
        private boolean centeringEnable = false;
        private int initialPosition = 0;
        private Integer viewWidth, imageWidth, viewHeight, viewPadding, iconRes, iconColor, textColor, selectedTextColor, checkedStrokeColor,
            checkedGravity, checkedWidth, checkedHeight, uncheckedGravity, uncheckedWidth, uncheckedHeight, uncheckedGravityOffset, borderWidth,
            borderColor, borderRadius, strokeWidth, uncheckedStrokeColor, paddingHorizontal, paddingVertical, textWidth, textHeight, buttonWidth,
            buttonHeight, buttonGravity, buttonGravityOffset, buttonPadding, extraMarginLeft, extraMarginTop, extraMarginRight, extraMarginBottom,
            itemPadding;
        /**
         * In this declaration only extraImageEnabled gets the initializer. showCheckImage, visible
         * and showUnchecked start as null.
         */
        private Boolean showCheckImage, visible, showUnchecked, extraImageEnabled = false;
        private String headerText, textIdentifier, textLabel, buttonImageName, extraImageName;
        private boolean cardMode = false;
        private Bitmap checkedBitmap, uncheckedBitmap, buttonBitmap;
        private Float checkedScale, uncheckedScale;
        private ImageView.ScaleType scaleType;
        private ImageTextPresenter.Builder imageTextBuilder = null;
        private ImageTextPresenter.DisplayMode displayMode;
        private Animation animation;
        private InterstitialView.CheckListener selectListener;
        private PresenterListener.DismissListener dismissListener;
        private PresenterListener.ItemRemovedListener removeListener;
        private InterstitialView.SwapListener swapListener;
        private PresenterListener.SelectedItemChangedListener selectedChangedListener;
        private InterstitialView.ClickListener clickListener;
        private PresenterListener.PickListener pickListener;
        private PresenterListener.ErrorListener errorListener;

        static Context getContext(Builder builder) {
            // The static accessors let the outer constructor read a builder's fields. Boxed
            // settings that were never set come back as null.
            return builder.context;
        }

        static PresenterListener getPresenterListener(Builder builder) {
            return builder.presenterListener;
        }

        static boolean isDraggable(Builder builder) {
            return builder.draggable;
        }

        static boolean isCenteringEnable(Builder builder) {
            return builder.centeringEnable;
        }

        static Boolean getVisible(Builder builder) {
            return builder.visible;
        }

        static LayoutType getLayoutType(Builder builder) {
            return builder.layoutType;
        }

        static String getTextIdentifier(Builder builder) {
            return builder.textIdentifier;
        }

        static Integer getTextWidth(Builder builder) {
            return builder.textWidth;
        }

        static Integer getTextHeight(Builder builder) {
            return builder.textHeight;
        }

        static Integer getCheckedStrokeColor(Builder builder) {
            return builder.checkedStrokeColor;
        }

        static Float getItemAspectRatio(Builder builder) {
            return builder.itemAspectRatio;
        }

        static Orientation getOrientation(Builder builder) {
            return builder.orientation;
        }

        static Float getCheckedScale(Builder builder) {
            return builder.checkedScale;
        }

        static Bitmap getCheckedBitmap(Builder builder) {
            return builder.checkedBitmap;
        }

        static Integer getCheckedGravity(Builder builder) {
            return builder.checkedGravity;
        }

        static Integer getCheckedHeight(Builder builder) {
            return builder.checkedHeight;
        }

        static Integer getCheckedWidth(Builder builder) {
            return builder.checkedWidth;
        }

        static ItemSize getItemSize(Builder builder) {
            return builder.itemSize;
        }

        static int getRecyclerHeight(Builder builder) {
            return builder.recyclerHeight;
        }

        static ImageTextPresenter.DisplayMode getDisplayMode(Builder builder) {
            return builder.displayMode;
        }

        static int getRecyclerWidth(Builder builder) {
            return builder.recyclerWidth;
        }

        static boolean isShouldNotify(Builder builder) {
            return builder.shouldNotify;
        }

        static int getInitialPosition(Builder builder) {
            return builder.initialPosition;
        }

        static Integer getTextColor(Builder builder) {
            return builder.textColor;
        }

        static ImageView.ScaleType getScaleType(Builder builder) {
            return builder.scaleType;
        }

        static Integer getBorderColor(Builder builder) {
            return builder.borderColor;
        }

        static Integer getSelectedTextColor(Builder builder) {
            return builder.selectedTextColor;
        }

        static Integer getBorderRadius(Builder builder) {
            return builder.borderRadius;
        }

        static Integer getBorderWidth(Builder builder) {
            return builder.borderWidth;
        }

        static Integer getExtraMarginBottom(Builder builder) {
            return builder.extraMarginBottom;
        }

        static Integer getPaddingVertical(Builder builder) {
            return builder.paddingVertical;
        }

        static Integer getExtraMarginTop(Builder builder) {
            return builder.extraMarginTop;
        }

        static Integer getUncheckedStrokeColor(Builder builder) {
            return builder.uncheckedStrokeColor;
        }

        static Integer getExtraMarginLeft(Builder builder) {
            return builder.extraMarginLeft;
        }

        static SelectionType getSelectionType(Builder builder) {
            return builder.selectionType;
        }

        static Boolean getExtraImageEnabled(Builder builder) {
            return builder.extraImageEnabled;
        }

        static int getGridSpanCount(Builder builder) {
            return builder.gridSpanCount;
        }

        static String getButtonImageName(Builder builder) {
            return builder.buttonImageName;
        }

        static Boolean getShowCheckImage(Builder builder) {
            return builder.showCheckImage;
        }

        static Integer getExtraMarginRight(Builder builder) {
            return builder.extraMarginRight;
        }

        static Integer getPaddingHorizontal(Builder builder) {
            return builder.paddingHorizontal;
        }

        static Integer getStrokeWidth(Builder builder) {
            return builder.strokeWidth;
        }

        static String getHeaderText(Builder builder) {
            return builder.headerText;
        }

        static Integer getImageWidth(Builder builder) {
            return builder.imageWidth;
        }

        static Integer getItemPadding(Builder builder) {
            return builder.itemPadding;
        }

        static Integer getViewWidth(Builder builder) {
            return builder.viewWidth;
        }

        static String getExtraImageName(Builder builder) {
            return builder.extraImageName;
        }

        static Boolean getShowUnchecked(Builder builder) {
            return builder.showUnchecked;
        }

        static Bitmap getButtonBitmap(Builder builder) {
            return builder.buttonBitmap;
        }

        static String getTextLabel(Builder builder) {
            return builder.textLabel;
        }

        static Integer getButtonGravityOffset(Builder builder) {
            return builder.buttonGravityOffset;
        }

        static Float getUncheckedScale(Builder builder) {
            return builder.uncheckedScale;
        }

        static Integer getButtonPadding(Builder builder) {
            return builder.buttonPadding;
        }

        static Bitmap getUncheckedBitmap(Builder builder) {
            return builder.uncheckedBitmap;
        }

        static Integer getButtonHeight(Builder builder) {
            return builder.buttonHeight;
        }

        static Integer getUncheckedGravity(Builder builder) {
            return builder.uncheckedGravity;
        }

        static Integer getButtonGravity(Builder builder) {
            return builder.buttonGravity;
        }

        static Integer getUncheckedGravityOffset(Builder builder) {
            return builder.uncheckedGravityOffset;
        }

        static Integer getButtonWidth(Builder builder) {
            return builder.buttonWidth;
        }

        static Integer getUncheckedHeight(Builder builder) {
            return builder.uncheckedHeight;
        }

        static Integer getViewHeight(Builder builder) {
            return builder.viewHeight;
        }

        static Integer getUncheckedWidth(Builder builder) {
            return builder.uncheckedWidth;
        }

        static Integer getIconRes(Builder builder) {
            return builder.iconRes;
        }

        static boolean isCardMode(Builder builder) {
            return builder.cardMode;
        }

        static Integer getIconColor(Builder builder) {
            return builder.iconColor;
        }

        static ImageTextPresenter.Builder getImageTextBuilder(Builder builder) {
            return builder.imageTextBuilder;
        }

        static Integer getViewPadding(Builder builder) {
            return builder.viewPadding;
        }

        static Animation getAnimation(Builder builder) {
            return builder.animation;
        }

        public Builder setAnimation(Animation animation, ImageTextPresenter.DisplayMode displayMode) {
            // buildPresenter applies the animation only when a display mode is also given.
            this.animation = animation;
            this.displayMode = displayMode;
            return this;
        }

        public Builder setItemPadding(int itemPadding) {
            // Used by buildPresenter as the per-item margin.
            this.itemPadding = itemPadding;
            return this;
        }

        public Builder setTextLabel(String textLabel) {
            // Used by buildPresenter as the drawable name.
            this.textLabel = textLabel;
            return this;
        }

        public Builder setGridLayout(int spanCount, ItemSize itemSize) {
            // A null itemSize keeps any earlier value. Without one, grid rows bind at MATCH_PARENT
            // size.
            this.layoutType = LayoutType.GRID;
            this.gridSpanCount = spanCount;
            if (itemSize != null) {
                this.itemSize = itemSize;
            }
            return this;
        }

        public Builder setDraggable(boolean isDrag) {
            // The constructor requires a LINEAR layout and a swap listener when this is true.
            this.draggable = isDrag;
            return this;
        }

        public Builder setSizeLabel(String text, int textHeight, int textWidth) {
            // An empty text is not applied. The height and width stored here reach setTextResource
            // in width, height order.
            this.textIdentifier = text;
            this.textHeight = textHeight;
            this.textWidth = textWidth;
            return this;
        }

        public Builder setCenteringEnable(boolean centeringEnable) {
            // Snapping and side padding take effect only for horizontal linear lists. A
            // selected-changed listener becomes required.
            this.centeringEnable = centeringEnable;
            return this;
        }

        public Builder setInitialPosition(int initialPosition) {
            // The constructor treats this as dp and uses it as the recycler margin.
            this.initialPosition = initialPosition;
            return this;
        }

        public Builder setPadding(int horizontal, int vertical) {
            // Both values are always stored together, and buildPresenter tests only the horizontal
            // one.
            this.paddingHorizontal = horizontal;
            this.paddingVertical = vertical;
            return this;
        }

        public Builder setHeaderText(String headerText) {
            this.headerText = headerText;
            return this;
        }

        public Builder setImageWidth(int width) {
            this.imageWidth = width;
            return this;
        }

        public Builder setViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setIconColor(int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Builder setSelectionType(SelectionType selectionType) {
            // SINGLE cannot be combined with the extra image enabled. MULTIPLE enables
            // drag-to-select on non-draggable lists.
            this.selectionType = selectionType;
            return this;
        }

        /** LINEAR lists: the parent's length divided by this gives each item's length. */
        public Builder setItemAspectRatio(float itemAspectRatio) {
            // Ignored for grids, where the span count replaces it. For linear lists it takes
            // precedence over any item size.
            this.itemAspectRatio = itemAspectRatio;
            return this;
        }

        public Builder setSelectListener(InterstitialView.CheckListener listener) {
            // Called from updateSelectionState, even when no item's id matched.
            this.selectListener = listener;
            return this;
        }

        public Builder setDismissListener(PresenterListener.DismissListener listener) {
            // Called from onItemPick before the matching item is removed.
            this.dismissListener = listener;
            return this;
        }

        public Builder setRemoveListener(PresenterListener.ItemRemovedListener listener) {
            // Called after removal with the removed item and the index it had.
            this.removeListener = listener;
            return this;
        }

        /** Required for a draggable list. */
        public Builder setSwapListener(InterstitialView.SwapListener listener) {
            // Called after the list and adapter have been swapped.
            this.swapListener = listener;
            return this;
        }

        /** Required for a centering list. */
        public Builder setSelectedChangedListener(PresenterListener.SelectedItemChangedListener listener) {
            // Receives the center position when centering, or the first visible position
            // otherwise, once a user drag settles.
            this.selectedChangedListener = listener;
            return this;
        }

        public Builder setClickListener(InterstitialView.ClickListener listener) {
            // Receives the position passed to onItemClick.
            this.clickListener = listener;
            return this;
        }

        public Builder setPickListener(PresenterListener.PickListener listener) {
            // Receives the item id each time a selection flag is set.
            this.pickListener = listener;
            return this;
        }

        public Builder setErrorListener(PresenterListener.ErrorListener listener) {
            // Receives an exception only when a bind asks for a position outside the list.
            this.errorListener = listener;
            return this;
        }

        private Builder(Context context, PresenterListener presenterListener, DataSource dataSource) {
            // Null arguments are accepted here; the outer constructor rejects them when build
            // runs.
            this.context = context;
            this.presenterListener = presenterListener;
        }

        public ImageTextRecyclerPresenterImpl build() {
            // Every validation exception from the outer constructor is thrown from this call.
            return new ImageTextRecyclerPresenterImpl(this);
        }

    }
}
