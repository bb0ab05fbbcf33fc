/*
 * Fetches interstitial ad data over HTTP from one of three server URLs, choosing which by a server
 * name kept in default SharedPreferences under Server_Interstitial. The constructor reads or picks
 * that name and prefetches once through requestAd, which only stores a successful reply in the
 * static cachedResponse. loadInterstitialAd makes the same choice and calls fetchInterstitialAd,
 * which parses one ad with parseAd and reports it to an AdEventListener. On HTTP failure both
 * request paths rewrite the stored name and call themselves again, drawing on one attempts counter
 * per instance. The context and error reporter are held weakly, so each use checks they are still
 * alive.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.AdEventListener;
import models.ViewEvent;
import app.reporting.ErrorReporter;
import util.HttpRequester;

public class InHouseInterstitialAd {
    private HttpRequester requester=null;
    /**
     * Both referents are weak, so every use re-checks get() for null: a collected context stops
     * requests, while a collected reporter only silences error reports.
     */
    private final WeakReference contextRef,listenerRef;
    private final String packageName;
    /**
     * Static, so one value is shared by every instance; it is written only after a reply whose
     * response field equals success, and a failed or malformed reply leaves the previous value in
     * place.
     */
    public static String cachedResponse;
    /**
     * A retry is issued only while attempts is below 2, and attempts is only ever increased, never
     * reset, so one budget covers the constructor prefetch and every later loadInterstitialAd call
     * of the instance.
     */
    private final int maxAttempts=2;
    private int attempts=0;
    private  SharedPreferences.Editor prefsEditor;
    private  SharedPreferences prefs;
    /**
     * Stored names map to URLs as free to freeUrl, cool to coolUrl and aegis to fallbackUrl; any
     * other stored name is treated as cool.
     */
    private final String freeUrl="https://primary-ads.example/webservices/InHouseAds/Interstitial.php";
    private final String coolUrl="https://secondary-ads.example/webservices/InHouseAds/Interstitial.php";
    private final String fallbackUrl="https://tertiary-ads.example/adserver/webservices/InHouseAds/Interstitial.php";
    public InHouseInterstitialAd(Context context, String packageName, ErrorReporter listener) {
        this.contextRef=new WeakReference(context);
        this.listenerRef=new WeakReference(listener);
        this.packageName=packageName;

        // Without a live context no preferences can be read and no request is made; the failure
        // goes only to the reporter, if it is still alive.
        if(contextRef!=null&&contextRef.get()!=null){
            prefs = PreferenceManager.getDefaultSharedPreferences((Context) contextRef.get());
            prefsEditor = prefs.edit();
            String server = prefs.getString("Server_Interstitial", null);
            String url=freeUrl;

            if(server==null){
                // pick a server at random and remember it
                int randomNo = new Random().nextInt(2); // [0,1]
                if (randomNo == 0) {
                    server = "free";
                    prefsEditor.putString("Server_Interstitial", server);
                } else {
                    server = "cool";
                    prefsEditor.putString("Server_Interstitial", server);
                    url=coolUrl;
                }
                // Persisting the choice makes later instances and loadInterstitialAd calls start
                // from the same server until a failed request rewrites it.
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
            requestAd(url);

        }else if(listenerRef!=null&&listenerRef.get()!=null){
            ((ErrorReporter)listenerRef.get()).reportError(
                    new Exception("context is null"),
                    "contextWeakReference.get() is null in InHouseInterstitialAd constructor"
            );
        }
    }
    /**
     * With no context this reports true, so the retry branch still runs; requestAd then sends
     * nothing because it finds no context.
     */
    private boolean isNetworkAvailable() {
        if (contextRef.get()!= null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) ((Context)contextRef.get()).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return true;
        }
    }
    private void requestAd(String url){
        // The package name is appended as given as the only query parameter, so the incoming url
        // must carry no query string of its own.
        url=url+"?Package_Name="+packageName;
        if(requester==null){
            requester=new HttpRequester();
        }
        if(contextRef!=null&&contextRef.get()!=null){
            requester.request((Context) contextRef.get(),
                    url, new HttpRequester.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // A null reply is ignored; only a success reply replaces
                                // cachedResponse, and no caller is told either way.
                                if(response != null) {
                                    JSONObject responseObject = new JSONObject(response);
                                    if (responseObject.optString("response").equals("success")) {
                                        // update cache model
                                        cachedResponse = response;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listenerRef != null && listenerRef.get() != null) {
                                    ((ErrorReporter) listenerRef.get()).reportError(e, "JSONException");
                                }
                            }
                        }
                        @Override
                        public void onFailure() {
                            // retry on another server
                            if (isNetworkAvailable() && attempts < maxAttempts){
                                String serverName = prefs.getString("Server_Interstitial", null);
                                String url = freeUrl;

                                // Tested first, so the second retry goes to fallbackUrl whatever
                                // name is stored.
                                if(attempts == 1){
                                    prefsEditor.putString("Server_Interstitial", "aegis");
                                    attempts++;
                                    url = fallbackUrl;
                                }
                                else if (serverName.equalsIgnoreCase("free")) {
                                    prefsEditor.putString("Server_Interstitial", "cool");
                                    attempts++;
                                    url = coolUrl;
                                }
                                else if (serverName.equalsIgnoreCase("cool")) {
                                    prefsEditor.putString("Server_Interstitial", "free");
                                    attempts++;
                                    url = freeUrl;
                                }
                                else if (serverName.equalsIgnoreCase("aegis")) {
                                    // A stored aegis retries freeUrl and rewrites the name to free
                                    // without increasing attempts, so this retry is not charged
                                    // against maxAttempts.
                                    prefsEditor.putString("Server_Interstitial", "free");
                                    url = freeUrl;
                                }
                                else {
                                    // An unknown stored name retries coolUrl without touching the
                                    // preference or attempts.
                                    url = coolUrl;
                                }
                                // The new name is persisted before retrying, so the server tried
                                // next is also the one later loads start from.
                                prefsEditor.apply();
                                prefsEditor.commit();
                                requestAd(url);
                            }
                        }
                    });
        }
    }
    /**
     * Loads an ad for one caller. The outcome reaches callback through onViewEvent or onAdFailed.
     */
    private void fetchInterstitialAd(String url,AdEventListener callback){
        url=url+"?Package_Name="+packageName;
        if(requester==null){
            requester=new HttpRequester();
        }
        if(contextRef!=null&&contextRef.get()!=null){
            requester.request((Context) contextRef.get(),
                    url, new HttpRequester.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            // Every branch below ends in exactly one callback call: onViewEvent
                            // for a parsed ad, onAdFailed otherwise.
                            if(response != null) {
                                try {
                                    JSONObject responseObject = new JSONObject(response);
                                    // parseAd repeats this success check, so a null from it here
                                    // means the data array was missing or empty.
                                    if (responseObject.optString("response").equals("success")) {
                                        ViewEvent viewEvent = parseAd(response);
                                        if (viewEvent != null) {
                                            callback.onViewEvent(viewEvent);
                                        }else{
                                            callback.onAdFailed("Unable populate interstitial model");
                                        }
                                    }
                                    else{
                                        // The server's own response value is passed through; a
                                        // reply with response set to error yields Error from
                                        // Server : error.
                                        callback.onAdFailed("Error from Server : "+responseObject.optString("response"));
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply or an ad entry without an integer Id lands
                                    // here; the caller is told first, then the reporter.
                                    e.printStackTrace();
                                    callback.onAdFailed(e.getMessage());
                                    if (listenerRef != null && listenerRef.get() != null) {
                                        ((ErrorReporter) listenerRef.get()).reportError(e, "JSONException");
                                    }
                                }
                            }else{
                                callback.onAdFailed("Network Error: Response is Null");
                            }
                        }
                        @Override
                        public void onFailure() {
                            // retry on another server
                            if (isNetworkAvailable() && attempts < maxAttempts) {
                                String serverName = prefs.getString("Server_Interstitial", null);

                                String url = freeUrl;
                                if(attempts == 1){
                                    prefsEditor.putString("Server_Interstitial", "aegis");
                                    attempts++;
                                    url = fallbackUrl;
                                }
                                else if (serverName.equalsIgnoreCase("free")) {
                                    prefsEditor.putString("Server_Interstitial", "cool");
                                    attempts++;
                                    url = coolUrl;
                                }
                                else if (serverName.equalsIgnoreCase("cool")) {
                                    prefsEditor.putString("Server_Interstitial", "free");
                                    attempts++;
                                    url = freeUrl;
                                }
                                else if (serverName.equalsIgnoreCase("aegis")) {
                                    prefsEditor.putString("Server_Interstitial", "free");
                                    url = freeUrl;
                                }
                                else {
                                    url = coolUrl;
                                }
                                prefsEditor.apply();
                                prefsEditor.commit();
                                // The retry reports to the same callback.
                                fetchInterstitialAd(url, callback);

                            } else{
                                // Reached when offline or when the budget is spent; earlier
                                // failures were retried without telling the caller.
                                callback.onAdFailed("Network Error : Unable to fetch Data");
                            }
                        }
                    });
        }else{
            // Also reached from a retry if the context was collected between requests.
            callback.onAdFailed("contextWeakReference.get() is null in loadInterstitialAd");
        }
    }

    /**
     * Picks one entry of data uniformly at random, so with three ads the result is index 0, 1 or
     * 2; Id must be an integer or JSONException is thrown, while the other fields become empty
     * strings when absent.
     */
    private ViewEvent parseAd(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.optString("response").equals("success")){
            JSONArray jsonArray=jsonObject.optJSONArray("data");
            if(jsonArray!=null&&jsonArray.length()>0){
                int randomIndex = new Random().nextInt(jsonArray.length());
                JSONObject interstitialObject= jsonArray.getJSONObject(randomIndex);
                ViewEvent interstitialModel=new ViewEvent();
                interstitialModel.setId(interstitialObject.getInt("Id"));
                interstitialModel.setAdImage(interstitialObject.optString("Ad_Image"));
                interstitialModel.setPackageName(interstitialObject.optString("Package_Name"));
                interstitialModel.setUrl(interstitialObject.optString("URL"));
                interstitialModel.setRequestingApp(interstitialObject.optString("Requesting_App"));
                interstitialModel.setAccountName(interstitialObject.optString("Account_Name"));
                interstitialModel.setCreatedDate(interstitialObject.optString("Created_Date"));
                interstitialModel.setStatus(interstitialObject.optString("Status"));
                return interstitialModel;
            }
        }
        // Null covers a reply that is not success and a data array that is missing or empty.
        return null;

    }
    /**
     * Repeats the constructor's server choice but reads the stored name at call time, so a name
     * rewritten by an earlier failure takes effect here; the result goes to callback instead of
     * the static cache.
     */
    public void loadInterstitialAd(AdEventListener callback){
        if(contextRef!=null&&contextRef.get()!=null) {
            prefs = PreferenceManager.getDefaultSharedPreferences((Context) contextRef.get());
            prefsEditor = prefs.edit();
            String server = prefs.getString("Server_Interstitial", null);
            String url=freeUrl;
            if (server == null) {
                int randomNo = new Random().nextInt(2); // [0,1]
                if (randomNo == 0) {
                    server = "free";
                    prefsEditor.putString("Server_Interstitial", server);
                } else {
                    server = "cool";
                    prefsEditor.putString("Server_Interstitial", server);
                    url=coolUrl;
                }
                prefsEditor.apply();
                prefsEditor.commit();
            } else if (server.equalsIgnoreCase("free")) {
                url=freeUrl;
            } else if (server.equalsIgnoreCase("cool")) {
                url=coolUrl;
            }
            else if (server.equalsIgnoreCase("aegis")) {
                url=fallbackUrl;
            }
            else {
                url=coolUrl;
            }
            fetchInterstitialAd(url,callback);

        }else {
            if(listenerRef!=null&&listenerRef.get()!=null){
                ((ErrorReporter)listenerRef.get()).reportError(
                        new Exception("context is null"),
                        "contextWeakReference.get() is null in InHouseInterstitialAd constructor"
                );
            }
            // The callback hears of the missing context even when the reporter is gone, unlike the
            // constructor, which only reports.
            callback.onAdFailed("contextWeakReference.get() is null in InHouseInterstitialAd constructor");
        }
    }

}
