/*
 * Drives the image-and-text card presenter, and the recycler presenter built from such cards,
 * inside a real Robolectric activity, checking what they show and which listener calls follow
 * clicks, drags, flings and removals. Every listener appends a readable line to the shared events
 * list, so a test asserts the exact calls and their order as a list of strings. setUp makes
 * AsyncTask work run inline, and idle() drains the main looper so layout and posted work finish
 * before assertions. Cards are read by child index: 0 is the image, 1 the text and 4 the check
 * image.
 */
package app.imagetext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.imagetext.recycler.ImageTextRecyclerPresenterImpl;
import app.imagetext.recycler.PresenterListener;
import model.ImageTextItem;

@RunWith(RobolectricTestRunner.class)
public class ImageTextWidgetTest {
    private final List<String> events = new ArrayList<>();
    // The widget holds its listeners weakly, so the test keeps them in fields.
    private final InterstitialView.CheckListener checkListener = (id, selected) -> events.add("check " + id + " " + selected);
    private final InterstitialView.ToggleListener toggleListener = (id, selected) -> events.add("toggle " + id + " " + selected);
    private final PresenterListener.SelectedItemChangedListener centredListener = position -> events.add("centred " + position);
    private final InterstitialView.ActionListener actionListener = id -> events.add("action " + id);
    private final PresenterListener presenterListener = id -> events.add("selected " + id);
    private final InterstitialView.SwapListener swapListener = (from, to) -> events.add("swap " + from + " " + to);
    private final PresenterListener.ItemRemovedListener removeListener = (item, position) -> events.add("removed " + item.getId() + " at " + position);
    private Activity activity;

    @Before
    public void setUp() {
        // Must run before any presenter starts AsyncTask work, so that work runs at once on the
        // calling thread instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every task already queued on the paused main looper; without it layout and posted work
     * would not have happened when a test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a card with the action and check listeners, hosts it in a new FrameLayout as the
     * activity content, binds the item and idles; each call replaces the previous content view.
     */
    private View showCard(ImageTextItem item) {
        ImageTextPresenter card = ImageTextPresenter.builder(activity).setActionListener(actionListener).build(checkListener);
        FrameLayout root = new FrameLayout(activity);
        root.addView(card.getView());
        activity.setContentView(root);
        card.bind(item);
        idle();
        return card.getView();
    }

    @Test
    public void cardShowsTextAndImageFromDrawableNameAndAsset() {
        // A drawable name resolves a resource and an asset path loads a file from assets; both
        // must leave a non-null image, and the width of 8 shows the asset's own bitmap was used.
        ViewGroup fromDrawable = (ViewGroup) showCard(new ImageTextItem(1, "Leaf").setDrawableName("imagetext_default_checked"));
        assertEquals("Leaf", ((TextView) fromDrawable.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, fromDrawable.getChildAt(1).getVisibility());
        assertNotNull(((ImageView) fromDrawable.getChildAt(0)).getDrawable());

        ViewGroup fromAsset = (ViewGroup) showCard(new ImageTextItem(2, "Sky").setAssetPath("imagetext_sample.png"));
        assertEquals("Sky", ((TextView) fromAsset.getChildAt(1)).getText().toString());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) fromAsset.getChildAt(0)).getDrawable();
        assertEquals(8, image.getBitmap().getWidth());
    }

    @Test
    public void clickTogglesSelectionAndTellsListeners() {
        View card = showCard(new ImageTextItem(7, "Star"));
        // Two clicks toggle selection on then off and report each state to the check listener; the
        // long click goes to the action listener instead, giving three events in that order.
        card.performClick();
        card.performClick();
        card.performLongClick();
        assertEquals(Arrays.asList("check 7 true", "check 7 false", "action 7"), events);
    }

    @Test
    public void nativeServerPathItemShowsItsText() {
        // A native item with a server path is checked only for its text, which is set on bind
        // without waiting for any image.
        ViewGroup card = (ViewGroup) showCard(new ImageTextItem(4, "Cloud").setServerPath("http://example.com/cloud.png").setNative(true));
        assertEquals("Cloud", ((TextView) card.getChildAt(1)).getText().toString());
    }

    @Test
    public void selectionSwitchesToTheCheckedColours() {
        // Colours are given checked first, unchecked second: unselected text is black, and after a
        // click the text is white and the background GradientDrawable turns blue.
        ImageTextPresenter card = ImageTextPresenter.builder(activity).setTextColors(Color.WHITE, Color.BLACK)
                .setBackgroundColors(Color.BLUE, Color.GRAY).build(checkListener);
        activity.setContentView(card.getView());
        card.bind(new ImageTextItem(5, "Sun"));
        TextView text = (TextView) ((ViewGroup) card.getView()).getChildAt(1);
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        card.getView().performClick();
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(Color.BLUE, ((GradientDrawable) card.getView().getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void checkImageTapGoesToTheToggleListener() {
        // With setShowCheckImage(true) child 4 is the check image; tapping it reports to the
        // toggle listener and not the check listener, so exactly one toggle event appears.
        ImageTextPresenter card = ImageTextPresenter.builder(activity).setShowCheckImage(true)
                .setToggleListener(toggleListener).build(checkListener);
        activity.setContentView(card.getView());
        card.bind(new ImageTextItem(3, "Moon"));
        ((ViewGroup) card.getView()).getChildAt(4).performClick();
        assertEquals(Arrays.asList("toggle 3 true"), events);
    }

    private ArrayList<ImageTextItem> items(int count) {
        // Ids start at 10, so position p holds id 10+p; the drag and removal expectations rely on
        // that mapping.
        ArrayList<ImageTextItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new ImageTextItem(10 + i, "Item " + i));
        }
        return items;
    }

    /**
     * Items are set before the view joins the activity; the idle then lays the list out so view
     * holders exist for findViewHolderForAdapterPosition.
     */
    private RecyclerView showList(ImageTextRecyclerPresenterImpl presenter, ArrayList<ImageTextItem> items) {
        presenter.setItems(items);
        activity.setContentView(presenter.getView());
        idle();
        return (RecyclerView) presenter.getView();
    }

    private static View card(RecyclerView list, int position) {
        // Each item view wraps the card as its first child, and clicks are sent to that inner
        // card.
        return ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    @Test
    public void singleSelectionListKeepsOneItemSelected() {
        ArrayList<ImageTextItem> items = items(3);
        RecyclerView list = showList(ImageTextRecyclerPresenterImpl.newBuilder(activity, presenterListener)
                .setItemAspectRatio(3f).build(), items);
        // All three items are expected to be laid out at once, each a third of the list's width.
        assertEquals(3, list.getChildCount());
        assertEquals(list.getWidth() / 3, list.getChildAt(0).getWidth());

        card(list, 0).performClick();
        assertTrue(items.get(0).isSelected());
        // Selecting item 2 clears item 0 in the model, so at most one item is selected; the flags
        // are read after an idle so any posted change has run.
        card(list, 2).performClick();
        idle();
        assertFalse(items.get(0).isSelected());
        assertTrue(items.get(2).isSelected());
    }

    @Test
    public void centringListUnderAHeaderReportsTheItemInItsMiddle() {
        ImageTextRecyclerPresenterImpl presenter = ImageTextRecyclerPresenterImpl.newBuilder(activity, presenterListener)
                .setItemAspectRatio(3f).setCenteringEnable(true).setSelectedChangedListener(centredListener).build();
        presenter.setItems(items(5));
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        // A 200-pixel header pushes the 150-pixel list down the page, so the list's own
        // coordinates differ from the window's; the touches below are dispatched to the list in
        // its own coordinates.
        page.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
        page.addView(presenter.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
        activity.setContentView(page);
        idle();

        RecyclerView list = (RecyclerView) presenter.getView();
        float y = list.getHeight() / 2f;
        // A drag from x 200 down to 100 in five moves of 20, then an up; two seconds of idling let
        // the fling and centring settle, after which only position 1 is reported as centred.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 100, MotionEvent.ACTION_MOVE, 200 - i * 20, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("centred 1"), events);
    }

    @Test
    public void dragReordersItemsAndTellsListener() {
        // A draggable build with only default options throws; the working build below adds an
        // aspect ratio and a swap listener.
        assertThrows(RuntimeException.class, () -> ImageTextRecyclerPresenterImpl.newBuilder(activity, presenterListener).setDraggable(true).build());
        ArrayList<ImageTextItem> items = items(3);
        RecyclerView list = showList(ImageTextRecyclerPresenterImpl.newBuilder(activity, presenterListener)
                .setItemAspectRatio(3f).setDraggable(true).setSwapListener(swapListener).build(), items);

        // Drag the first card onto the second through the list's own ItemTouchHelper.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
        // The drag runs along whichever axis the layout manager scrolls: one item length along it
        // and nothing across it.
        float dx = list.getLayoutManager().canScrollHorizontally() ? first.getWidth() : 0;
        float dy = dx == 0 ? first.getHeight() : 0;
        // After the down event, startDrag on the list's ItemTouchHelper, its first item
        // decoration, begins the drag directly, so no long-press timing is involved.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ((ItemTouchHelper) list.getItemDecorationAt(0)).startDrag(list.getChildViewHolder(first));
        for (int i = 1; i <= 2; i++) {
            // Two moves of 0.7 item lengths carry the card 1.4 items along, past the middle of the
            // second card, swapping positions 0 and 1 once: ids 10,11,12 become 11,10,12 in the
            // caller's own list.
            list.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x + dx * i * 0.7f, y + dy * i * 0.7f, 0));
        }
        assertArrayEquals(new int[]{11, 10, 12}, items.stream().mapToInt(ImageTextItem::getId).toArray());
        assertEquals(Arrays.asList("swap 0 1"), events);
    }

    @Test
    public void removalByIdDropsTheItem() {
        ArrayList<ImageTextItem> items = items(3);
        ImageTextRecyclerPresenterImpl presenter = ImageTextRecyclerPresenterImpl.newBuilder(activity, presenterListener)
                .setItemAspectRatio(3f).setRemoveListener(removeListener).build();
        RecyclerView list = showList(presenter, items);

        // onItemPick(11) removes that item from the caller's list too, and the remove listener
        // gets the item with its former position 1.
        presenter.onItemPick(11);
        idle();
        assertArrayEquals(new int[]{10, 12}, items.stream().mapToInt(ImageTextItem::getId).toArray());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("removed 11 at 1"), events);
    }
}
