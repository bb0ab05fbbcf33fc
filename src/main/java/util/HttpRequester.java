/*
 * Sends GET requests through one shared Volley queue. request hands the body string to
 * ResponseCallback.onResponse, or calls onFailure on any error, and requestImage hands over a
 * decoded bitmap. Both pass the URL through ServerSetting.url first. The queue is static and tied
 * to the application context: it is made on first use and rebuilt when a different application
 * context arrives.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.net.ServerSetting;

/**
 * GET requests on Volley for the in-house ads. Every URL goes through ServerSetting, so one
 * setting points the ad servers elsewhere. Answers arrive on the main thread.
 */
public class HttpRequester {

    public interface ResponseCallback {
        void onResponse(String response);

        void onFailure();
    }

    public interface ImageCallback {
        void onImage(Bitmap bitmap);
    }

    private static RequestQueue queue;
    private static Context queueContext;

    /**
     * Synchronized so that two first calls at once cannot build two queues. The old queue is
     * stopped before it is replaced, so it stops running its work.
     */
    private static synchronized RequestQueue queue(Context context) {
        Context app = context.getApplicationContext();
        if (queue == null || queueContext != app) {
            if (queue != null) {
                queue.stop();
            }
            queue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        return queue;
    }

    public void request(Context context, String url, ResponseCallback callback) {
        queue(context).add(new StringRequest(Request.Method.GET, ServerSetting.url(url),
                callback::onResponse, error -> callback.onFailure()));
    }

    /** Loads an image; a failed load leaves the caller's view as it was. */
    public void requestImage(Context context, String url, ImageCallback callback) {
        // A max width and height of 0 make Volley keep the bitmap at its full decoded size.
        queue(context).add(new ImageRequest(ServerSetting.url(url), callback::onImage, 0, 0,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, error -> { }));
    }
}
