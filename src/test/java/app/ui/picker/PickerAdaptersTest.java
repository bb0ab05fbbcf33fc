/*
 * Builds each picker adapter in a RecyclerView laid out by hand at 400x800, taps items in turn and
 * checks after each tap that only the tapped item shows its check view. The list gets id 77 so the
 * checks can show that the adapters give each item view its position as id and leave the list's
 * own id alone.
 */
package app.ui.picker;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.resources.ItemViewIds;
import com.dorvinia.backgrounderaser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on an item checks it alone; the item views, not the list, take the ids. */
@RunWith(RobolectricTestRunner.class)
public class PickerAdaptersTest {

    @Test
    public void colorPickerChecksTheTappedSwatchOnly() {
        RecyclerView list = list(new ColorPickerAdapter(RuntimeEnvironment.getApplication(),
                new String[]{"#FF0000", "#00FF00", "#0000FF"}));
        tapAndCheck(list, 1);
        tapAndCheck(list, 2);
    }

    @Test
    public void imagePickerChecksTheTappedImageOnly() {
        RecyclerView list = list(new ImagePickerAdapter(RuntimeEnvironment.getApplication(),
                new int[]{R.drawable.black, R.drawable.picker_check, R.drawable.black}));
        tapAndCheck(list, 0);
        tapAndCheck(list, 2);
    }

    private static RecyclerView list(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setId(77);
        // A vertical LinearLayoutManager at 800 pixels tall is expected to hold all three items,
        // so findViewByPosition finds each one.
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        layout(list);
        return list;
    }

    /**
     * The list has no window, so it is measured and laid out by hand at exactly 400x800;
     * tapAndCheck repeats this so views rebound after a tap are placed again.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
    }

    private static void tapAndCheck(RecyclerView list, int position) {
        // the item view is the layout's item_container
        list.getLayoutManager().findViewByPosition(position).performClick();
        layout(list);
        assertEquals(77, list.getId());
        // All three items are checked each time, so a tap that left an earlier choice checked
        // fails here; the second tap in each test covers exactly that.
        for (int i = 0; i < 3; i++) {
            View item = list.getLayoutManager().findViewByPosition(i);
            assertEquals(i, item.getId());
            assertEquals(i == position ? View.VISIBLE : View.INVISIBLE, item.findViewById(ItemViewIds.check_view).getVisibility());
        }
    }
}
