/*
 * Lists the background categories for a package as a grid of square tiles and relays the image
 * path picked on the next screen back to its own caller. onCreate reads the package name, clears
 * the grid through initLayout and calls fetchCategories once. The response fills two parallel
 * lists of names and thumbnail URLs and attaches a new CategoryAdapter over them. A tap opens
 * BrowseBackgroundsActivity for that category with the same package name, and onActivityResult
 * forwards its result and closes this screen. CategoryAdapter is an inner class that shares the
 * activity's lists and sizes each tile from the screen width and the column count.
 */
package com.quareto.backgroundsystem;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.net.ServerSetting;
import app.ui.common.AppSettings;
import app.ui.common.ColorIds;
import app.ui.common.ImageUtils;
import app.ui.common.ItemClickListener;
import app.ui.common.LayoutIds;
import app.ui.common.RecyclerItemClickListener;
import app.ui.common.StringIds;
import app.ui.common.ViewIds;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * categoryNames and categoryThumbs are parallel: index i of each gives the title and image of
     * tile i, so both must always have the same length.
     */
    ArrayList categoryNames = new ArrayList();
    ArrayList categoryThumbs = new ArrayList();
    /**
     * True from the start of fetchCategories until its response or error handler runs; onCreate
     * checks it before making the request.
     */
    private boolean loading = false;
    StaggeredGridLayoutManager layoutManager;
    int spanCount = AppSettings.getDefaultColumns();

    CategoryAdapter adapter;
    String packageName;

    int scrollX = 0;
    int scrollY = 0;


    /**
     * Passed to startActivityForResult when a category is opened and matched in onActivityResult
     * to pick out the result from BrowseBackgroundsActivity.
     */
    int requestCode = 999;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*
         * Overriding activity result from BrowseBackgroundsActivity
         */
        if(requestCode == this.requestCode) {
            // The path is forwarded and this screen closes too, so both screens close after a
            // pick.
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
     * Landscape takes the maximum column count, portrait the default, and other orientation values
     * keep the current count.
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
            layoutManager.invalidateSpanAssignments();
        }

        // Tile size is fixed when a view holder is created, so a new adapter is built with the new
        // column count; setting it makes the RecyclerView create holders at the new width.
        adapter = new CategoryAdapter(getApplicationContext(), categoryNames, categoryThumbs);
        adapter.setSpanCount(spanCount);
        recyclerView.setAdapter(adapter);

        recyclerView.scrollTo(scrollX, scrollY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, ColorIds.accentColor));

        // On API 34 and lower the title bar is removed and the window made fullscreen, before
        // setContentView as requestWindowFeature needs.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(LayoutIds.gridLayout);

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

        // Only landscape changes spanCount here, otherwise the default column count stays; this
        // has to happen before initLayout builds the layout manager.
        Configuration newConfig = this.getResources().getConfiguration();
        /** Check the current orientation of the screen */
        if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = AppSettings.getMaxColumns();
        }

        // The package name is read before the request, because fetchCategories puts it in the
        // query and item taps pass it on.
        if(getIntent() != null) {
            packageName = getIntent().getStringExtra("packageName");
        }

        initLayout();

        if(!loading) {
            fetchCategories(packageName);
        }

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), recyclerView, new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped position indexes categoryNames at the same index used to bind
                        // the tile.
                        String category = (String)categoryNames.get(position);

                        Intent intent = new Intent(CategoriesActivity.this,
                                BrowseBackgroundsActivity.class);
                        // These two extras are the category and package name that
                        // BrowseBackgroundsActivity reads from its intent in onCreate.
                        intent.putExtra("DisplayCategoryName", category);
                        intent.putExtra("packageName", packageName);
                        startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public void onItemLongPress(View view, int position) {
                    }
                })
        );

        // Unlike the browse screen, this listener requests nothing more, because all categories
        // arrive in the single response; it only records the scroll values.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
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
     * Empties both lists and installs a new staggered layout manager with the current column
     * count; no adapter is attached until a non-empty response arrives.
     */
    public void initLayout() {
        categoryNames.clear();
        categoryThumbs.clear();

        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // Two density-independent pixels of padding around the grid, converted to pixels for this
        // screen.
        int padding = ImageUtils.dpToPixels(this,2);
        recyclerView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Sets loading, queues one GET for every category of the package and shows the loading views;
     * the response handler fills the lists and the error handler only reports.
     */
    public void fetchCategories(String packageName) {
        loading = true;

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String url = ServerSetting.url("https://backgrounds.example/ads/webservices/BackgroundSystem/GetCategories.php?PackageName="+packageName);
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

                            // If the JSON has no data array, optJSONArray returns null and
                            // length() throws, and the catch below shows the exception name in the
                            // header.
                            JSONArray dataArray = data.optJSONArray("data");
                            int rowCount = data.optInt("row_count");

                            /*
                             * Now take each entry of the JSON array and parse it
                             * */
                            if(dataArray.length() >  0) {
                                for(int i=0;i < dataArray.length();i++) {
                                    JSONObject eachData = dataArray.getJSONObject(i);

                                    categoryNames.add(eachData.optString("DisplayCategoryName"));
                                    categoryThumbs.add(eachData.optString("CategoryThumb"));
                                }

                                // A new adapter is created over the filled lists and given the
                                // column count before it is attached, so that onCreateViewHolder
                                // sizes the tiles correctly.
                                adapter = new CategoryAdapter(getApplicationContext(), categoryNames, categoryThumbs);
                                adapter.setSpanCount(spanCount);
                                recyclerView.setAdapter(adapter);
                            }

                            TextView textView = findViewById(ViewIds.headerView);
                            // A successful parse clears any earlier error text from the header.
                            textView.setText(" ");

                        } catch (Exception e) {
                            e.printStackTrace();

                            TextView textView = findViewById(ViewIds.headerView);
                            textView.setText(getResources().getString(StringIds.appNameString)+" "+e.getClass().getSimpleName()+". "+getResources().getString(StringIds.rateMessageString));
                        }

                        // The loading view is hidden and loading cleared whether the parse
                        // succeeded or failed.
                        View splashLayout = findViewById(ViewIds.listView);
                        splashLayout.setVisibility(View.GONE);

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

    /**
     * Stores the lists it is given as its own fields, so it reads whatever the activity has put in
     * them.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {

        ArrayList names = new ArrayList();
        ArrayList thumbs = new ArrayList();

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout container;
            public ImageView thumbnail;
            public TextView title;

            /**
             * The thumbnail and title views are looked up once per holder, so binding a recycled
             * holder needs no further lookups.
             */
            public CategoryViewHolder(RelativeLayout container) {
                super(container);

                this.container = container;
                this.thumbnail = container.findViewById(ViewIds.iconView);
                this.title = container.findViewById(ViewIds.headerView);
            }
        }

        /**
         * Stays at the default column count until setSpanCount is called; the activity calls it
         * before attaching the adapter, so the first holders use the right width.
         */
        int spanCount = AppSettings.getDefaultColumns();
        Context context;

        public CategoryAdapter(Context context, ArrayList names, ArrayList thumbs) {
            this.context = context;
            this.names = names;
            this.thumbs = thumbs;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Inflated with attachToRoot false, so the layout params set below decide the tile
            // size.
            RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.dialogLayout, viewGroup, false);

            int padding = ImageUtils.dpToPixels(context,2);

            // Tile width is the screen width divided by the columns, minus the padding: a 1080 px
            // screen with 3 columns and 5 px of padding gives 355 px. A zero column count falls
            // back to the full screen width instead of dividing.
            int w = ImageUtils.getScreenWidth()-padding;
            int h = ImageUtils.getScreenWidth();
            if(spanCount != 0) {
                w = ImageUtils.getScreenWidth() / spanCount - padding;
                h = ImageUtils.getScreenWidth() / spanCount;
            }

            // Width and height are both w, so every tile is square.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    w,
                    w);

            layoutParams.setMargins(padding,padding,padding,padding);

            relativeLayout.setLayoutParams(layoutParams);

            return new CategoryViewHolder(relativeLayout);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            bindCategory((CategoryViewHolder)viewHolder, position);
        }

        public void bindCategory(CategoryViewHolder categoryViewHolder, int position) {

            // The title and thumbnail URL come from the same index of the two parallel lists.
            String name = (String)this.names.get(position);
            String url = (String)this.thumbs.get(position);

            TextView title = categoryViewHolder.title;
            title.setText(name);
            ImageView thumbnail = categoryViewHolder.thumbnail;

            // Glide loads the thumbnail URL in the background and sets it into the holder's
            // ImageView.
            Glide.with(context).load(url).into(thumbnail);
        }

        @Override
        public int getItemCount() {
            // The count comes from the name list alone, so the thumbnail list must be at least as
            // long for binding to succeed.
            return names.size();
        }

        public void setSpanCount(int spanCount) {
            this.spanCount = spanCount;
        }
    }
}
