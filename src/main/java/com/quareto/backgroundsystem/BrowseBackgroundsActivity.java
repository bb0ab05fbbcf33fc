/*
 * Shows a paged, staggered grid of background thumbnails for one category and returns the chosen
 * image path to the screen that opened it. onCreate reads the category and package name from the
 * intent, builds the grid through initLayout, and asks loadMore for the first page. loadMore lets
 * fetchBackgrounds run only when no request is pending and pages remain. Each response appends to
 * three parallel lists that share one index per image. Reaching the bottom of the list asks for
 * the next page. A tap either opens DisplayImageActivity, whose result onActivityResult relays, or
 * returns the path at once.
 */
package com.quareto.backgroundsystem;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import app.net.ServerSetting;
import app.ui.common.AppSettings;
import app.ui.common.ColorIds;
import app.ui.common.ImageSize;
import app.ui.common.ImageUtils;
import app.ui.common.ItemClickListener;
import app.ui.common.LayoutIds;
import app.ui.common.RecyclerItemClickListener;
import app.ui.common.StringIds;
import app.ui.common.ThumbnailAdapter;
import app.ui.common.ViewIds;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseBackgroundsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    String category;
    String packageName;
    /**
     * previewUrls, largeUrls and imageSizes are parallel lists: grid position i reads index i of
     * each, so they must grow together in the same order.
     */
    ArrayList previewUrls = new ArrayList();
    ArrayList largeUrls = new ArrayList();
    ArrayList imageSizes = new ArrayList();
    StaggeredGridLayoutManager layoutManager;
    /**
     * page is the 1-based page to request next and is advanced only by a response with at least
     * one hit; pageCount starts at 1 so the first request passes loadMore before any total is
     * known.
     */
    int page = 1;
    /**
     * perPage is both sent to the server and used as the divisor when pageCount is derived from
     * totalHits.
     */
    int perPage = 150;
    int pageCount = 1;
    int spanCount = AppSettings.getDefaultColumns();
    /**
     * loading is set in fetchBackgrounds and cleared in both the response and the error handler,
     * so loadMore ignores scroll events while a request is pending.
     */
    boolean loading = false;

    ThumbnailAdapter adapter;

    int scrollX = 0;
    int scrollY = 0;


    /**
     * The same code is passed to startActivityForResult and matched in onActivityResult to
     * recognise the result from DisplayImageActivity.
     */
    int requestCode = 999;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*
         * Overriding activity result from DisplayImageActivity
         */
        if(requestCode == this.requestCode) {
            // The chosen path is forwarded to this activity's caller and this screen closes as
            // well.
            if (resultCode == RESULT_OK && data != null) {

                String strFilePath = data.getStringExtra("ImagePath");

                Intent intent = new Intent();
                intent.putExtra("ImagePath", strFilePath);
                setResult(RESULT_OK, intent);

                finish();
            }
        }

    }
    /**
     * The activity handles rotation itself: landscape takes the maximum column count, portrait the
     * default, and any other orientation value keeps the current count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        /** Check if the orientation of the screen has changed */
        if (newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = AppSettings.getMaxColumns();
        }
        else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
            spanCount = AppSettings.getDefaultColumns();
        }

        if(layoutManager != null) {
            layoutManager.setSpanCount(spanCount);
            // A staggered grid remembers which column each item was placed in, so the assignments
            // are cleared to lay items out again across the new number of columns.
            layoutManager.invalidateSpanAssignments();
        }

        // The adapter already exists here because initLayout creates it during onCreate, even
        // before the first response; it gets the same lists with the new column count.
        adapter.setData(previewUrls, imageSizes, spanCount);

        adapter.notifyDataSetChanged();

        recyclerView.scrollTo(scrollX, scrollY);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, ColorIds.accentColor));

        // On API 34 and lower the title bar is removed and the window made fullscreen;
        // requestWindowFeature has to run before setContentView.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(LayoutIds.itemLayout);

        // On API 35 and higher the toolbar pads itself by the system bar insets, and only when
        // both the top and bottom insets are positive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            RelativeLayout relativeLayout = findViewById(ViewIds.toolbarView);
            relativeLayout.setOnApplyWindowInsetsListener((v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int navbarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

                if (statusBarHeight > 0 && navbarHeight > 0) {
                    v.setPadding(0, statusBarHeight, 0, navbarHeight);
                }
                return insets;
            });
        }

        recyclerView = findViewById(ViewIds.buttonView);
        recyclerView.setHasFixedSize(true);

        // Only landscape changes spanCount here, otherwise the default from the field stays; this
        // must come before initLayout, which builds the layout manager with spanCount.
        Configuration newConfig = this.getResources().getConfiguration();
        /** Check the current orientation of the screen */
        if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = AppSettings.getMaxColumns();
        }

        initLayout();

        if(getIntent() != null) {
            category = getIntent().getStringExtra("DisplayCategoryName");
            packageName = getIntent().getStringExtra("packageName");

            loadMore(packageName, category);

            TextView tvSubTitle = findViewById(ViewIds.subtitleView);
            tvSubTitle.setText(category);
        }

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), recyclerView, new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped position indexes largeUrls and imageSizes at the same index
                        // used for the preview.
                        String strImagePath = (String)largeUrls.get(position);

                        // AppSettings.isEnabled chooses between opening the preview screen and
                        // returning the large URL to the caller immediately.
                        if(AppSettings.isEnabled()) {
                            ImageSize imageSize = (ImageSize) imageSizes.get(position);
                            // Width over height of the preview, as computeScaledSize takes it, e.g.
                            // 640 wide and 427 high gives about 1.5. This is float division, so a
                            // zero height gives infinity rather than an exception.
                            float ratio = (float)imageSize.getWidth()/imageSize.getHeight();
                            Intent intent = new Intent(BrowseBackgroundsActivity.this, DisplayImageActivity.class);
                            intent.putExtra("largeImageUrl", strImagePath);
                            intent.putExtra("largeImageRatio", ratio);
                            startActivityForResult(intent, requestCode);
                        }

                        else {
                            Intent intent = new Intent();
                            intent.putExtra("ImagePath", strImagePath);
                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    }

                    @Override
                    public void onItemLongPress(View view, int position) {
                    }
                })
        );

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list cannot move further down,
                // including when all items fit on screen; loadMore's guards make repeated calls
                // while loading harmless.
                if (!recyclerView.canScrollVertically(1)) {
                    loadMore(packageName, category);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollX = dx;
                scrollY = dy;
            }
        });
    }

    /**
     * Resets paging and empties the three lists, then builds a new layout manager and adapter; the
     * adapter is attached to the RecyclerView only when the first page arrives.
     */
    public void initLayout() {
        page = 1;
        largeUrls.clear();
        previewUrls.clear();
        imageSizes.clear();

        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);

        // Two density-independent pixels of padding around the grid, converted to pixels for this
        // screen.
        int padding = ImageUtils.dpToPixels(this,2);
        recyclerView.setPadding(padding, padding, padding, padding);

        adapter = new ThumbnailAdapter(this);
    }

    /**
     * Fetches only when the next page is within pageCount and no request is pending, e.g. with
     * pageCount 3, requests stop after page 3 has loaded and page has become 4.
     */
    public void loadMore(String packageName, String category) {
        if(page <= pageCount && !loading) {
            fetchBackgrounds(packageName, category, page);
        }
    }

    /**
     * Marks a request as pending, queues a GET for one page and shows the loading views; the
     * listeners later run with this page number captured, so the field page can be updated from
     * it.
     */
    public void fetchBackgrounds(final String packageName, String category, final int page) {

        loading = true;

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Spaces in the category are replaced by %20 before the name is placed in the query
        // string.
        String url = ServerSetting.url("https://backgrounds.example/ads/webservices/BackgroundSystem/GetBackgrounds.php?Category="+category.replaceAll(" ","%20")+"&PackageName="+packageName+"&PageNo="+page+"&per_page="+perPage);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String)response);
                    }

                    public void handleResponse(String response) {
                        /*This code is executed if the server responds, whether or not the response contains data.*/
                        try {
                            JSONObject data = new JSONObject(response);

                            // If the JSON has no hits array, optJSONArray returns null and
                            // hits.length() throws; the catch below then shows the exception name
                            // in the header.
                            JSONArray hits = data.optJSONArray("hits");
                            int totalHits = data.optInt("totalHits");

                            /*
                             * Now take each entry of the JSON array and parse it
                             * */
                            if(hits.length() >  0) {
                                for(int i=0;i < hits.length();i++) {
                                    JSONObject eachData = hits.getJSONObject(i);

                                    previewUrls.add(eachData.optString("webformatURL"));

                                    largeUrls.add(eachData.optString("largeImageURL"));

                                    // Widths and heights arrive as strings and are parsed with
                                    // Integer.parseInt; a non-numeric value throws
                                    // NumberFormatException into the catch below.
                                    ImageSize imageSize = new ImageSize(Integer.parseInt(eachData.optString("webformatWidth")),
                                            Integer.parseInt(eachData.optString("webformatHeight")));

                                    imageSizes.add(imageSize);
                                }

                                // The first page attaches the adapter to the RecyclerView, and
                                // later pages only refresh it, since it is already attached.
                                if(page == 1) {
                                    adapter.setData(previewUrls, imageSizes, spanCount);
                                    recyclerView.setAdapter(adapter);

                                    BrowseBackgroundsActivity.this.page = page + 1;
                                    // Ceiling division: 320 total hits at 150 per page gives 2 + 1
                                    // = 3 pages, and 300 gives 2. If totalHits is missing, optInt
                                    // yields 0, pageCount becomes 0, and no further page is
                                    // requested.
                                    pageCount = (totalHits/perPage)+(totalHits%perPage > 0?1:0);
                                }

                                else {
                                    adapter.setData(previewUrls, imageSizes, spanCount);
                                    adapter.notifyDataSetChanged();

                                    BrowseBackgroundsActivity.this.page = page + 1;
                                }
                            }

                            TextView textView = findViewById(ViewIds.headerView);
                            // A successful parse clears any earlier error text from the header.
                            textView.setText(" ");

                        } catch (Exception e) {
                            e.printStackTrace();

                            TextView textView = findViewById(ViewIds.headerView);
                            textView.setText(getResources().getString(StringIds.appNameString)+" "+e.getClass().getSimpleName()+". "+getResources().getString(StringIds.rateMessageString));
                        }

                        // The loading view is hidden whether the parse succeeded or failed.
                        View splashLayout = findViewById(ViewIds.listView);
                        splashLayout.setVisibility(View.GONE);

                        // Cleared last, so that a new page can be requested only after this
                        // response has been fully handled.
                        loading = false;
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /*This code is executed if there is an error.*/
                TextView textView = findViewById(ViewIds.headerView);
                // A network or server failure shows the application name, the error class name and
                // a string resource in the header.
                textView.setText(getResources().getString(StringIds.appNameString)+" "+error.getClass().getSimpleName()+". "+getResources().getString(StringIds.rateMessageString));

                View splashLayout = findViewById(ViewIds.listView);
                splashLayout.setVisibility(View.GONE);

                loading = false;
            }
        });

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);

        // Both loading views are shown when the request is queued; the handlers hide only listView
        // afterwards.
        View splashLayout = findViewById(ViewIds.titleView);
        splashLayout.setVisibility(View.VISIBLE);

        splashLayout = findViewById(ViewIds.listView);
        splashLayout.setVisibility(View.VISIBLE);
    }
}
