/*
 * Drives the backgrounds browser screens against a fresh stub server per test, whose base URL is
 * handed to the app through the ServerSetting system property. A plain caller activity asks
 * AppSettings to open the categories screen. Each later screen is built by Robolectric from the
 * intent the screen before it started, which its shadow records instead of launching. Network
 * answers arrive off the main thread, so tests poll with await, which sleeps and advances the main
 * looper until a condition holds. Results travel back up the chain by handing one activity's
 * result intent to its caller with receiveResult, as the system would.
 */
package com.quareto.backgroundsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.net.ServerSetting;
import app.ui.common.AppSettings;
import app.ui.common.ImageUtils;
import app.ui.common.ItemClickListener;
import app.ui.common.RecyclerItemClickListener;
import app.ui.common.ViewIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StubServer;

/** The online backgrounds browser as AddBackgroundActivity opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundsBrowserTest {

    /**
     * Holds the data folder built by the paging test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StubServer server;
    /**
     * Only serves as the activity that starts the categories screen, so that its shadow captures
     * the intent.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startDefault();
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
        // Each test starts with AppSettings disabled, where a tap on a background picks it at
        // once. whenEnabledTheFullViewConfirmsThePick turns it on to go through the full-size view
        // instead.
        AppSettings.setEnabled(false);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    @Test
    public void categoriesLoadAsNamedTiles() throws Exception {
        CategoriesActivity categories = openCategories();
        RecyclerView grid = categories.findViewById(ViewIds.buttonView);
        // Tiles exist only once the server's answer has been bound, so titles are read after the
        // grid holds all three.
        await(() -> grid.getChildCount() == 3);

        assertEquals("Nature", title(grid, 0));
        assertEquals("Night Sky", title(grid, 1));
        assertEquals("Sea", title(grid, 2));
        // On a successful load the header holds a single space, unlike the error text in
        // aServerErrorShowsTheErrorHeader.
        assertEquals(" ", header(categories));
    }

    @Test
    public void aTouchLiftedBelowTheTilesIsNeitherTapNorLongPress() throws Exception {
        CategoriesActivity categories = openCategories();
        RecyclerView grid = categories.findViewById(ViewIds.buttonView);
        await(() -> grid.getChildCount() == 3);
        List<String> presses = new ArrayList<>();
        // Installed by the test itself, so only this listener's callbacks are recorded in presses.
        grid.addOnItemTouchListener(new RecyclerItemClickListener(categories, grid, new ItemClickListener() {
            @Override
            public void onItemLongPress(View view, int position) {
                presses.add("long press " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                presses.add("tap " + position);
            }
        }));

        View tile = grid.getLayoutManager().findViewByPosition(0);
        float x = tile.getLeft() + tile.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // The press starts at the centre of tile 0 and lifts 50 ms later on the grid's last pixel
        // row, away from where it began.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, tile.getTop() + tile.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, grid.getHeight() - 1, 0));
        // One second of looper time is longer than the platform long-press timeout, so a pending
        // long press would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(new ArrayList<String>(), presses);
    }

    @Test
    public void aCategoryLoadsItsFirstPageThenTheNext() throws Exception {
        // The default server is replaced by one that serves the temporary folder built below.
        server.stop();
        File many = temp.newFolder("backgrounds", "Many");
        byte[] png = Files.readAllBytes(new File("stubs/server-data/backgrounds/Sea/1.png").toPath());
        // Writes 151 copies of one PNG, named 000.png to 150.png; the zero padding keeps name
        // order and number order the same. That is one more than the 150 items of the first page,
        // so the second page holds exactly one.
        for (int i = 0; i < 151; i++) {
            Files.write(new File(many, String.format("%03d.png", i)).toPath(), png);
        }
        // stub.data is set only around startDefault, so servers started later in other tests read
        // the default data again.
        System.setProperty("stub.data", temp.getRoot().getPath());
        server = StubServer.startDefault();
        System.clearProperty("stub.data");
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());

        // The temporary data has only the Many folder, so tile 0 is that category.
        BrowseBackgroundsActivity browse = openBrowse(openCategories(), 0);
        RecyclerView grid = browse.findViewById(ViewIds.buttonView);
        assertEquals(150, grid.getAdapter().getItemCount());

        // Jumping to the last item of the first page and flinging down brings the end of the list
        // into view, which must fetch the next page before the count reaches 151.
        grid.scrollToPosition(149);
        idle();
        grid.fling(0, 5000);
        await(() -> grid.getAdapter().getItemCount() == 151);
        // With both pages in (151 items at 150 per page makes two pages), the activity's counters
        // must read page 3 and pageCount 2.
        assertEquals(3, browse.page);
        assertEquals(2, browse.pageCount);
    }

    @Test
    public void rotationReLaysTheGrid() throws Exception {
        BrowseBackgroundsActivity browse = openBrowse(openCategories(), 0);
        RecyclerView grid = browse.findViewById(ViewIds.buttonView);
        Configuration landscape = new Configuration(browse.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calls the handler directly, so the same activity and grid are reused rather than
        // recreated.
        browse.onConfigurationChanged(landscape);
        idle();

        assertEquals(4, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Each tile's width is a quarter of the screen width less a 2 dp margin in pixels. For
        // example, with a screen width of 1080 and 6 pixels for 2 dp, a tile is 270 - 6 = 264
        // wide.
        assertEquals(ImageUtils.getScreenWidth() / 4 - ImageUtils.dpToPixels(browse, 2), grid.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void aPickReturnsItsImagePathThroughEachScreen() throws Exception {
        CategoriesActivity categories = openCategories();
        // Tile 1 is the Night Sky category, whose first background is tapped below.
        BrowseBackgroundsActivity browse = openBrowse(categories, 1);
        tap(browse.findViewById(ViewIds.buttonView), 0);

        // The space in the category name reaches the URL as %20.
        String url = server.baseUrl() + "/backgrounds.example/backgrounds/Night%20Sky/1.png";
        assertTrue(browse.isFinishing());
        assertEquals(url, shadowOf(browse).getResultIntent().getStringExtra("ImagePath"));
        // openBrowse only peeked at this intent, so it is still queued. Here it serves as the
        // request that browse answered, which lets receiveResult match it to the categories
        // screen.
        shadowOf(categories).receiveResult(shadowOf(categories).getNextStartedActivity(),
                shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        assertEquals(url, shadowOf(categories).getResultIntent().getStringExtra("ImagePath"));
    }

    @Test
    public void whenEnabledTheFullViewConfirmsThePick() throws Exception {
        // Turned on before the browse screen opens, so the tap below starts the full-size view
        // instead of finishing.
        AppSettings.setEnabled(true);
        BrowseBackgroundsActivity browse = openBrowse(openCategories(), 2);
        tap(browse.findViewById(ViewIds.buttonView), 0);

        Intent show = shadowOf(browse).getNextStartedActivity();
        String url = server.baseUrl() + "/backgrounds.example/backgrounds/Sea/1.png";
        assertEquals(url, show.getStringExtra("largeImageUrl"));
        // 48 x 32: width over height, as ImageUtils.computeScaledSize takes it
        assertEquals(1.5f, show.getFloatExtra("largeImageRatio", 0), 0.001f);
        DisplayImageActivity display = Robolectric.buildActivity(DisplayImageActivity.class, show).setup().get();
        // The confirm button is checked only after the image has loaded, which the hidden progress
        // bar signals.
        await(() -> display.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, display.confirmButton.getVisibility());

        display.confirmButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(display).getResultCode());
        // Hands the full view's result to browse as the answer to the intent it started, which
        // should finish browse with the same path.
        shadowOf(browse).receiveResult(show, Activity.RESULT_OK, shadowOf(display).getResultIntent());
        assertTrue(browse.isFinishing());
        assertEquals(url, shadowOf(browse).getResultIntent().getStringExtra("ImagePath"));
    }

    @Test
    public void aServerErrorShowsTheErrorHeader() throws Exception {
        // Every request to the backgrounds.example host now fails, so the category list cannot
        // load.
        server.fail("backgrounds.example", true);
        CategoriesActivity categories = openCategories();
        // The category list is hidden once the failed load has been handled; only then is the
        // header set.
        await(() -> categories.findViewById(ViewIds.listView).getVisibility() == View.GONE);

        assertEquals("Background Eraser ServerError. Please check your connection and try again.", header(categories));
    }

    private CategoriesActivity openCategories() {
        // The request code only has to be passed through; the shadow records the started intent
        // instead of launching it.
        AppSettings.openCategories(caller, caller.getPackageName(), 999);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
    }

    /**
     * The category tile at position is tapped only after the grid holds that many children, since
     * findViewByPosition gives null for a tile not yet laid out.
     */
    private BrowseBackgroundsActivity openBrowse(CategoriesActivity categories, int position) throws Exception {
        RecyclerView grid = categories.findViewById(ViewIds.buttonView);
        await(() -> grid.getChildCount() > position);
        tap(grid, position);
        Intent intent = shadowOf(categories).peekNextStartedActivity();
        BrowseBackgroundsActivity browse = Robolectric.buildActivity(BrowseBackgroundsActivity.class, intent).setup().get();
        RecyclerView list = browse.findViewById(ViewIds.buttonView);
        await(() -> list.getChildCount() > 0);
        return browse;
    }

    private static void tap(RecyclerView list, int position) {
        // Null, and then a NullPointerException, if the tile is not laid out yet; callers await
        // the grid first.
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down and up events fall on the same point 50 ms apart, well under the long-press
        // timeout, so the touch reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String title(RecyclerView grid, int position) {
        // Reads the title view inside one tile, not the screen's own header.
        return ((TextView) grid.getLayoutManager().findViewByPosition(position).findViewById(ViewIds.headerView)).getText().toString();
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(ViewIds.headerView)).getText().toString();
    }

    private static void idle() {
        // Moves the main looper's clock on by 20 ms, so posted work and delays shorter than that
        // run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Each round sleeps 10 ms of real time, so the server and background threads can answer, then
     * advances the looper 20 ms so their posted results are delivered. After at most 500 rounds,
     * about 5 s of sleep, the final assert fails the test instead of letting it go on with the
     * condition unmet.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
