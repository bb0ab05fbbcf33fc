/*
 * Builds the overlay's view tree in code: a black full-screen frame stacking a loading label, an
 * ad image, a close button and a centred Go Pro panel. It moves between the loading, ad-shown and
 * finished states only by toggling child visibility. Button taps only call the listener and never
 * change the state, so the caller must call prepare, handleEvent or finish to move on. The field
 * shown holds the displayed ad and gates both the tap-through link and late image deliveries.
 */
package app.interstitial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvinia.backgrounderaser.R;

import app.config.InterstitialConfig;
import models.ViewEvent;
import util.HttpRequester;

/**
 * The full-screen overlay of an interstitial flow. prepare() shows it loading; handleEvent shows
 * an in-house ad (tap opens its link, Close ends the ad); finish() offers Go Pro or Continue.
 */
public class InterstitialOverlay {

    public interface InterstitialListener {
        void onGoProClicked();

        void onDismissClicked();

        void onAdFinished();
    }

    private final Context context;
    private final FrameLayout root;
    private final TextView loading;
    private final ImageView adImage;
    private final Button close;
    private final LinearLayout goProPanel;
    /**
     * One requester per overlay fetches the image of every ad it shows.
     */
    private final HttpRequester requester = new HttpRequester();
    /**
     * The displayed ad, or null while loading; set by handleEvent, cleared by prepare, and left
     * untouched by finish.
     */
    private ViewEvent shown;

    InterstitialOverlay(Context context, InterstitialListener listener, InterstitialConfig config) {
        this.context = context;
        root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.BLACK);
        // Being clickable, the frame consumes taps on its empty areas, so they do not reach views
        // beneath the overlay.
        root.setClickable(true);

        loading = new TextView(context);
        loading.setText(config.loadingText);
        loading.setTextColor(Color.WHITE);
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        adImage = new ImageView(context);
        adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tapping the image opens the ad's link; openAd ignores the tap when no ad or link is
        // present.
        adImage.setOnClickListener(v -> openAd());
        root.addView(adImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        close = new Button(context);
        close.setText(R.string.ads_close);
        // Close only notifies the listener and hides nothing; the caller decides whether finish or
        // prepare comes next.
        close.setOnClickListener(v -> listener.onAdFinished());
        // END gravity follows layout direction: top right in left-to-right layouts, top left in
        // right-to-left ones.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        goProPanel = new LinearLayout(context);
        goProPanel.setOrientation(LinearLayout.VERTICAL);
        goProPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(context);
        message.setText(R.string.ads_go_pro_message);
        message.setTextColor(Color.WHITE);
        goProPanel.addView(message);
        Button goPro = new Button(context);
        goPro.setText(R.string.ads_go_pro);
        goPro.setOnClickListener(v -> listener.onGoProClicked());
        goProPanel.addView(goPro);
        Button dismiss = new Button(context);
        dismiss.setText(R.string.ads_continue);
        dismiss.setOnClickListener(v -> listener.onDismissClicked());
        goProPanel.addView(dismiss);
        root.addView(goProPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Runs after every child exists, so a new overlay starts in the loading state with the
        // other children hidden.
        prepare();
    }

    public View getView() {
        return root;
    }

    /** Back to the loading state, ready to be shown again. */
    public void prepare() {
        shown = null;
        // Drops the previous ad's bitmap so it cannot appear before the next ad's image arrives.
        adImage.setImageDrawable(null);
        loading.setVisibility(View.VISIBLE);
        adImage.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        goProPanel.setVisibility(View.GONE);
    }

    /** Shows an in-house ad. */
    public void handleEvent(ViewEvent event) {
        shown = event;
        loading.setVisibility(View.GONE);
        adImage.setVisibility(View.VISIBLE);
        close.setVisibility(View.VISIBLE);
        goProPanel.setVisibility(View.GONE);
        // The image arrives later, so the callback checks that this event is still the one shown.
        // Example: after handleEvent(A) and then handleEvent(B), if A's bitmap arrives last, shown
        // is B and A's image is discarded; after prepare, shown is null and any pending image is
        // discarded.
        requester.requestImage(context, event.getAdImage(), bitmap -> {
            if (shown == event) {
                adImage.setImageBitmap(bitmap);
            }
        });
    }

    /** After the ad: offer Go Pro or Continue. */
    public void finish() {
        // shown is kept here, but the image is hidden, so it can no longer be tapped.
        loading.setVisibility(View.GONE);
        adImage.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        goProPanel.setVisibility(View.VISIBLE);
    }

    private void openAd() {
        // Without an ad or a non-empty link there is nothing to open, so the tap does nothing.
        if (shown == null || shown.getUrl() == null || shown.getUrl().isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shown.getUrl()));
        // NEW_TASK lets the activity start from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
