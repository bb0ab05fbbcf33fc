/*
 * Loads a list of promoted apps from one of three server URLs, chosen by a name kept in default
 * SharedPreferences under Server_MoreApps, and renders it as a MoreAppsView inside a caller's
 * container. The constructor starts loadMoreAppsAd at once; a successful reply goes into the
 * static cachedResponse, and showMoreAppsAd builds the items and the view from that cache. The
 * AdState field links the two: a show that arrives before the reply sets AD_WAITING, and the reply
 * handler then renders with the activity, container, flag and style that show remembered. Failed
 * requests rotate the stored server and retry under a per-instance attempts budget, and item
 * clicks open the item's URL.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.MoreAppsModel;
import app.reporting.ErrorReporter;
import util.HttpRequester;
import views.MoreAppsView;
import views.MoreAppsViewBuilder;

public class InHouseMoreAppsAd implements MoreAppsView.OnItemClickListener {
    private HttpRequester requester=null;
    private final WeakReference contextRef,listenerRef;
    private final String packageName;
    /**
     * Static and read by showMoreAppsAd, so a successful reply fetched by any instance can be
     * rendered by every instance; a later failed reload does not clear it.
     */
    public static String cachedResponse;
    private final int maxAttempts=2;
    /**
     * Only ever increased, never reset, so the retry budget of 2 covers the constructor's load and
     * every reload triggered by showMoreAppsAd.
     */
    private int attempts=0;
    private  SharedPreferences.Editor prefsEditor;
    private  SharedPreferences prefs;
    private final String freeUrl="https://primary-ads.example/webservices/InHouseAds/MoreApps.php";
    private final String coolUrl="https://secondary-ads.example/webservices/InHouseAds/MoreApps.php";
    private final String fallbackUrl="https://tertiary-ads.example/adserver/webservices/InHouseAds/MoreApps.php";
    /**
     * AD_INIT until the first request, AD_LOADING while one is in flight, AD_WAITING when a show
     * is pending on a request, then AD_LOADED or AD_LOADING_FAILED.
     */
    public enum AdState{
        AD_INIT,
        AD_LOADING,
        AD_WAITING,
        AD_LOADED,
        AD_LOADING_FAILED,
    };

    /**
     * Rebuilt from cachedResponse by each showMoreAppsAd call and searched by onItemClick; null
     * until the first show that finds a cached reply.
     */
    private List moreAppsItems = null;
    /**
     * Set by showMoreAppsAd so a reply arriving in AD_WAITING can render later; weak, so a
     * finished activity or removed container is not kept reachable by this object.
     */
    private WeakReference activityRef = null, containerRef = null;
    private boolean fullScreen = false;
    private MoreAppsView adapter = null;
    private MoreAppsStyle style = null;
    private AdState state;
    public InHouseMoreAppsAd(Context context, String packageName, ErrorReporter listener) {
        this.contextRef=new WeakReference(context);
        this.listenerRef=new WeakReference(listener);
        this.packageName=packageName;
        state = AdState.AD_INIT;

        // Same server choice as InHouseInterstitialAd but under its own key, so the two ad types
        // can sit on different servers.
        if(contextRef!=null&&contextRef.get()!=null){
            prefs = PreferenceManager.getDefaultSharedPreferences((Context) contextRef.get());
            prefsEditor = prefs.edit();
            String server = prefs.getString("Server_MoreApps", null);
            String url=freeUrl;
            if(server==null){
                int randomNo = new Random().nextInt(2); // [0,1]
                if (randomNo == 0) {
                    server = "free";
                    prefsEditor.putString("Server_MoreApps", server);
                } else {
                    server = "cool";
                    prefsEditor.putString("Server_MoreApps", server);
                    url=coolUrl;
                }
                prefsEditor.apply();
                prefsEditor.commit();
            }
            else if (server.equalsIgnoreCase("free")) {
                url=freeUrl;
            }

            else if (server.equalsIgnoreCase("cool")) {
                url=coolUrl;
            }
            else if (server.equalsIgnoreCase("aegis")) {
                url=fallbackUrl;
            }
            else {
                url=coolUrl;
            }

            // Moves state from AD_INIT to AD_LOADING before the constructor returns.
            loadMoreAppsAd(url);


        } else if(listenerRef!=null&&listenerRef.get()!=null){
            ((ErrorReporter)listenerRef.get()).reportError(
                    new Exception("Context is null"),
                    "contextWeakReference.get() is null in InHouseMoreAppsAd constructor"
            );

        }
    }
    /**
     * Reports false when the context is gone, so no retry is made without one.
     */
    private boolean isNetworkAvailable() {
        if (contextRef.get()!= null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) ((Context)contextRef.get()).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }
    private void loadMoreAppsAd(String url){
        url=url+"?Package_Name="+packageName;
        if(requester==null){
            requester=new HttpRequester();
        }
        // Set before the request so a show arriving while it is in flight becomes AD_WAITING; with
        // no context the state stays AD_LOADING and nothing is sent.
        state = AdState.AD_LOADING;
        if(contextRef!=null&&contextRef.get()!=null){
            requester.request((Context) contextRef.get(),
                    url, new HttpRequester.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            if(response != null) {
                                try {
                                    JSONObject responseObject = new JSONObject(response);
                                    if (responseObject.optString("response").equals("success")) {
                                        // update the cache and show the ad
                                        cachedResponse = response;
                                        // cachedResponse is assigned first because showMoreAppsAd
                                        // renders only from the cache; if the activity or
                                        // container is gone, the reply is cached without
                                        // rendering.
                                        if(
                                                state == AdState.AD_WAITING &&
                                                        activityRef != null &&
                                                        containerRef != null &&
                                                        activityRef.get() != null &&
                                                        containerRef.get() != null)
                                            showMoreAppsAd(
                                                    (Activity) activityRef.get(),
                                                    (ViewGroup)containerRef.get(),
                                                    fullScreen,
                                                    style);
                                        // Set whether or not anything was shown, so a later show
                                        // call takes the cached path.
                                        state = AdState.AD_LOADED;

                                    } else {
                                        // A reply that is not success leaves cachedResponse as it
                                        // was, so an older successful reply may still be shown
                                        // later.
                                        state = AdState.AD_LOADING_FAILED;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    state = AdState.AD_LOADING_FAILED;
                                    if (listenerRef != null && listenerRef.get() != null) {
                                        ((ErrorReporter) listenerRef.get()).reportError(e, "JSONException");
                                    }
                                }
                            }else{
                                state = AdState.AD_LOADING_FAILED;
                            }
                        }
                        // If no retry is made, state becomes AD_LOADING_FAILED.
                        @Override
                        public void onFailure() {
                            // retry on another server
                            if (isNetworkAvailable() && attempts < maxAttempts) {
                                // Preferences are read again from the live context, while the
                                // write still goes through the editor created at construction.
                                prefs=PreferenceManager.getDefaultSharedPreferences((Context) contextRef.get());
                                String serverName = prefs.getString("Server_MoreApps", null);
                                String url = freeUrl;
                                // Trace from stored free: the first failure retries coolUrl with
                                // attempts 1, the second retries fallbackUrl with attempts 2, and
                                // a third leaves state AD_LOADING_FAILED; a stored aegis retries
                                // freeUrl without counting.
                                if(attempts == 1){
                                    prefsEditor.putString("Server_MoreApps", "aegis");
                                    attempts++;
                                    url = fallbackUrl;
                                }
                                else if (serverName.equalsIgnoreCase("free")) {
                                    prefsEditor.putString("Server_MoreApps", "cool");
                                    attempts++;
                                    url = coolUrl;
                                }
                                else if (serverName.equalsIgnoreCase("cool")) {
                                    prefsEditor.putString("Server_MoreApps", "free");
                                    attempts++;
                                    url = freeUrl;
                                }

                                else if (serverName.equalsIgnoreCase("aegis")) {
                                    prefsEditor.putString("Server_MoreApps", "free");
                                    url = freeUrl;
                                }
                                else {
                                    url = coolUrl;
                                }
                                prefsEditor.apply();
                                prefsEditor.commit();
                                loadMoreAppsAd(url);
                            } else {
                                state = AdState.AD_LOADING_FAILED;
                            }
                        }
                    });
        }else{
            // No request is made and state stays AD_LOADING, so a show in this case only moves it
            // to AD_WAITING.
            if(listenerRef!=null&&listenerRef.get()!=null){
                ((ErrorReporter)listenerRef.get()).reportError(
                        new Exception("Context is null"),
                        "contextWeakReference.get() is null in loadMoreAppsAd method"
                );
            }
        }
    }
    @Override
    public void onItemClick(int sequenceNo) {
        if(contextRef!=null&&contextRef.get()!=null){
            if(moreAppsItems == null)
                return;
            MoreAppsModel model = null;
            for(int i = 0; i < moreAppsItems.size(); i++){
                MoreAppsModel item = (MoreAppsModel)moreAppsItems.get(i);
                if(item.getSequenceNo() == sequenceNo){
                    model = item;
                    break;
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets startActivity run on a plain Context, which need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse(model != null ? model.getUrl() : null);
            intent.setData(uri);
            ((Context)contextRef.get()).startActivity(intent);
        }
    }
    /**
     * Fields are passed unchanged to MoreAppsViewBuilder; when no style is given, only fullScreen
     * reaches the builder.
     */
    public static class MoreAppsStyle{
        public String title = null;
        public int columns = -1;
        public int rows = -1;
        public float cornerRadius = -1;

        public String subtitle = null;
        public int iconSize = -1;
        public int padding = 0;
        public int spacing = 3;

        public int backgroundColor = Color.BLACK;
        public String fontFamily = null;
        public int textSize = 12;
    }
    public void showMoreAppsAd(Activity activity,
                               ViewGroup container,
                               boolean fullScreen,
                               InHouseMoreAppsAd.MoreAppsStyle style ){

        // Stored before the cache check, so a show made while loading or after a failed load keeps
        // its target for the reply handler.
        this.style = style;
        activityRef = new WeakReference(activity);
        containerRef = new WeakReference(container);
        this.fullScreen = fullScreen;

        if(cachedResponse != null){
            if( ((Activity)activityRef.get()).isFinishing() ||
                    ((Activity)activityRef.get()).isDestroyed())
                return;

            // populate the moreAppsItems from the cachedResponse
            moreAppsItems = new ArrayList();
            // Items added before a failing entry are kept: if the third entry lacks an integer
            // SequenceNo, getInt throws, the error is reported, and the first two are still shown.
            try {
                JSONObject responseObject = new JSONObject(cachedResponse);
                if (responseObject.optString("response").equals("success")) {
                    JSONArray jsonArray = responseObject.optJSONArray("data");
                    // A missing data array gives zero items, and the view is still built and added
                    // with an empty list.
                    int len  = jsonArray != null ? jsonArray.length() : 0;
                    for(int i = 0; i < len; i ++){
                        JSONObject moreAppsObject = jsonArray.getJSONObject(i);
                        MoreAppsModel moreAppsItem = new MoreAppsModel();
                        moreAppsItem.setId(moreAppsObject.getInt("Id"));
                        moreAppsItem.setAppIcon(moreAppsObject.optString("App_Icon"));
                        moreAppsItem.setAppName(moreAppsObject.optString("App_Name"));
                        moreAppsItem.setUrl(moreAppsObject.optString("URL"));
                        moreAppsItem.setSequenceNo(moreAppsObject.getInt("SequenceNo"));
                        moreAppsItem.setCreatedDate(moreAppsObject.optString("Created_Date"));
                        moreAppsItems.add(moreAppsItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listenerRef != null && listenerRef.get() != null) {
                    ((ErrorReporter) listenerRef.get()).reportError(e, "JSONException");
                }
            }

            // now create the view using populated moreAppsItems
            if(contextRef!=null&&contextRef.get()!=null) {
                if (style != null) {
                    adapter = MoreAppsViewBuilder.create((Context)contextRef.get(), this)
                            .setFullScreen(fullScreen)
                            .setTextSize(style.textSize)
                            .setBackgroundColor(style.backgroundColor)
                            .setSpacing(style.spacing)
                            .setPadding(style.padding)
                            .setCornerRadius(style.cornerRadius)
                            .setColumns(style.columns)
                            .setTitle(style.title)
                            .setIconSize(style.iconSize)
                            .setRows(style.rows)
                            .setSubtitle(style.subtitle)
                            .setFontFamily(style.fontFamily)
                            .build();

                } else {
                    adapter = MoreAppsViewBuilder.create((Context)contextRef.get(), this)
                            .setFullScreen(fullScreen)
                            .build();
                }
                // Each call adds a new view to container, so repeated shows stack views instead of
                // replacing one.
                adapter.setItems(moreAppsItems);
                container.addView(adapter.getView());
            } else{
                if(listenerRef!=null&&listenerRef.get()!=null){
                    ((ErrorReporter)listenerRef.get()).reportError(
                            new Exception("Context is null"),
                            "contextWeakReference.get() is null in showMoreAppAd method"
                    );
                }
            }

        }else{
            // Without a cached reply, a show during loading is parked as AD_WAITING; in the other
            // states other than AD_LOADING_FAILED nothing further happens.
            if(state == AdState.AD_LOADING)
                state = AdState.AD_WAITING;
            else if(state == AdState.AD_LOADING_FAILED) {
                if(contextRef!=null&&contextRef.get()!=null){
                    String serverName = prefs.getString("Server_MoreApps", null);
                    String url = freeUrl;
                    // The reload takes freeUrl only for a stored free and coolUrl for anything
                    // else, including aegis, leaving the stored name and attempts unchanged; its
                    // own failures may still retry while attempts is below 2.
                    if (serverName.equalsIgnoreCase("free")) {
                        url = freeUrl;
                    }
                    else {
                        url = coolUrl;
                    }
                    loadMoreAppsAd(url);
                    // This show is pending, so the reloaded ad renders into its container.
                    state = AdState.AD_WAITING;
                }

            }
        }

    }

}
