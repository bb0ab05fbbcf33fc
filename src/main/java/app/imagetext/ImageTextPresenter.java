/*
 * Builds, styles and drives one selectable list item that shows text plus an image. The Builder
 * gathers sizes, colors, bitmaps, animations and listeners. The private constructor converts dp
 * sizes to pixels, looks up drawable names as resource ids and pushes all of it onto an
 * ImageTextView, holding the context and every listener only through weak references. bind stores
 * an ImageTextItem, then bindImage picks the item's first usable image source and starts a
 * LoadTask on a background thread, whose result reaches the view on the main thread.
 * applySelection redraws background, text color and check images for the selected state, and click
 * callbacks toggle selection or forward the item id to the listener that was set. The state field
 * stops a second load from starting while one is running, and detach cancels the current one.
 */
package app.imagetext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import model.ImageTextItem;
import resources.Anims;
import resources.Drawables;
import app.image2.DeviceInfo;

public class ImageTextPresenter implements InterstitialView {
    /**
     * Held weakly so this presenter does not keep the context alive; it is read at construction,
     * on every selection redraw and inside the background load.
     */
    private WeakReference<Context> contextRef;
    /**
     * Required listener, cast to InterstitialView.CheckListener in handleClick; it is the only
     * listener the constructor demands.
     */
    private WeakReference listenerRef;
    private int itemId;
    /**
     * Current selection, copied from the item in bind and flipped by handleClick and onCheckClick.
     */
    private boolean selected;
    private ItemView view;
    /**
     * Set only through the builder's enableCardMode; when true the constructor switches the view
     * into card mode.
     */
    private boolean cardStyle = false;
    /**
     * Corner radius already converted to pixels in the constructor, reused as the GradientDrawable
     * radius by applySelection.
     */
    private int cornerRadius = 0;
    /**
     * Item from the last bind; null until then, and bindImage and hasImageSource dereference it,
     * so bind must run before load.
     */
    private ImageTextItem imageInfo = null;
    /**
     * This and the two listeners below stay null when the builder had no such listener, so each
     * use checks both the reference and get().
     */
    private WeakReference checkedListener = null;
    private WeakReference clickListener = null;
    private WeakReference imageListener = null;
    private Animation animation = null;
    /**
     * Copied from the item in bind; picks showChecked or showUnchecked and decides whether
     * onAction forwards to the action listener or toggles.
     */
    private boolean loaded = false;
    /**
     * Load lifecycle; only RUNNING blocks bindImage from starting a new task.
     */
    private LoadState state;
    /**
     * Written by hasImageSource as a side effect and read by LoadTask.load to decide which source
     * block does work.
     */
    private ImageSource source;
    /**
     * Placeholder drawable id looked up from the builder's text resource name; 0 means no
     * placeholder, and it is passed along with each image handed to the view.
     */
    private int drawableRes;
    /**
     * Drawable id looked up from the builder's drawable name, or 0 when unset or unresolved;
     * passed to every view setter in deliverResult.
     */
    private int resId;
    /**
     * Most recent task; load polls its cancellation and detach cancels it.
     */
    private LoadTask loadTask;
    /**
     * True only when the builder's setBorder was called; gates the color filter calls in
     * applySelection.
     */
    private boolean hasColorFilter;
    /**
     * Flipped by pause and resume; bindImage and animateIn reapply it to the view whenever a
     * button bitmap exists.
     */
    private boolean viewEnabled;
    /**
     * This and the five fields below form checked/unchecked pairs that applySelection chooses
     * between.
     */
    private int uncheckedTextColor;
    private int checkedTextColor;
    private int uncheckedBgColor;
    private int checkedBgColor;
    private int uncheckedStrokeColor;
    private int checkedStrokeColor;
    private boolean hasCheckImage;
    /**
     * Check image ids; filled only when the extra image has non-zero width and height, with
     * Drawables defaults replacing any name that resolves to 0.
     */
    private int checkedImageRes;
    private int uncheckedImageRes;
    /**
     * Stroke width in dp, converted to pixels on every applySelection call.
     */
    private int strokeWidth;
    /**
     * When false, a click on an already selected item leaves it selected and only reports the
     * state.
     */
    private boolean toggleable;
    private boolean textAllCaps;
    private DisplayMode displayMode;
    private Bitmap buttonBitmap;
    private Animation inAnimation;
    private int checkedColorFilter;
    private int uncheckedColorFilter;
    private int extraColor;
    /**
     * Passed to view.setUri when a URI source is delivered.
     */
    private boolean animated;
    /**
     * Placeholder size in pixels, or -1/-2 passed through; both stay 0 unless a complete text
     * resource was given, and a 0 disables the placeholder.
     */
    int buttonWidth, buttonHeight;


    /**
     * Validates the required context and listener before anything else, so a failed build throws
     * RuntimeException without creating a view.
     */
    private ImageTextPresenter(Builder builder) {
        // Defaults set before validation, so the state machine always starts at INITIALIZED with
        // no source.
        state = LoadState.INITIALIZED;
        source = ImageSource.NOT_VALID;
        drawableRes = 0;
        resId = 0;
        hasColorFilter = false;
        viewEnabled = true;
        if (builder.getContext() == null) {
            throw new RuntimeException("context cannot be null");
        } else if (builder.getImageListener() == null) {
            throw new RuntimeException("imageTextListener cannot be null");
        }
        this.contextRef = new WeakReference<>(builder.getContext());
        this.listenerRef = new WeakReference<>(builder.getImageListener()); // required listener
        if (builder.getCheckListener() != null) {
            this.checkedListener = new WeakReference<>(builder.getCheckListener());
        }
        if (builder.getClickListener() != null) {
            this.clickListener = new WeakReference<>(builder.getClickListener());
        }
        if (builder.getActionListener() != null) {
            this.imageListener = new WeakReference<>(builder.getActionListener());
        }
        // The view gets this presenter as its callback target; every later step in the constructor
        // configures this one view.
        this.view = new ImageTextView(this.contextRef.get(), this);
        this.uncheckedTextColor = builder.getUncheckedTextColor();
        this.checkedTextColor = builder.getCheckedTextColor();
        this.uncheckedBgColor = builder.getUncheckedBgColor();
        this.checkedBgColor = builder.getCheckedBgColor();
        this.strokeWidth = builder.getStrokeWidth();
        this.uncheckedStrokeColor = builder.getUncheckedStrokeColor();
        this.checkedStrokeColor = builder.getCheckedStrokeColor();
        // textAllCaps is taken from setShowCheckImage, hasCheckImage from setExtraImage's first
        // argument and toggleable from setVisible; their defaults are false, false and true.
        this.textAllCaps = builder.getShowCheckImage();
        this.hasCheckImage = builder.getExtraImageEnabled();
        this.toggleable = builder.getVisible();
        this.displayMode = builder.getDisplayMode();
        this.buttonBitmap = builder.getButtonBitmap();
        this.inAnimation = builder.getAnimation();
        // animated and cardStyle below are both set only by enableCardMode, so they are either
        // both true or both false.
        this.animated = builder.getCardMode();
        this.cornerRadius = DeviceInfo.dpToPx(this.contextRef.get(), builder.getCardRadiusValue()); // using helper to convert dp to px
        this.cardStyle = builder.getCardSelectable();
        // hasExtraText is a Boolean, so it is null-checked before unboxing; it becomes true only
        // in setBorder, which also fills the three Integers unboxed below, so none of them is null
        // here.
        if (builder.getHasExtraText() != null && builder.getHasExtraText()) {
            this.hasColorFilter = builder.getHasExtraText();
            // Border width becomes the checked color filter, border color the unchecked filter and
            // border radius extraColor.
            this.checkedColorFilter = builder.getBorderWidth();
            this.uncheckedColorFilter = builder.getBorderColor();
            this.extraColor = builder.getBorderRadius();
            // Button and extra image both start with the checked filter; applySelection later
            // applies the filter for the actual state.
            this.view.setViewButtonColorFilter(checkedColorFilter);
            this.view.setExtraImageColorFilter(checkedColorFilter);
        }
        this.view.setTextSize(builder.getTextSize());
        this.view.setTextViewGravity(builder.getTextGravity());
        // -1 and -2 are passed through as they are, other sizes are in dp
        if (!(builder.getViewHeight() == -1 || builder.getViewHeight() == -2)) {
            // Example: the default height -1 goes straight to the view, while a height of 48 is
            // converted with dpToPx first.
            this.view.setViewDimensionHeight(DeviceInfo.dpToPx(this.contextRef.get(), builder.getViewHeight()));
        } else {
            this.view.setViewDimensionHeight(builder.getViewHeight());
        }
        if (!(builder.getViewWidth() == -1 || builder.getViewWidth() == -2)) {
            this.view.setViewDimensionWidth(DeviceInfo.dpToPx(this.contextRef.get(), builder.getViewWidth()));
        } else {
            this.view.setViewDimensionWidth(builder.getViewWidth());
        }
        this.view.setViewPadding(DeviceInfo.dpToPx(this.contextRef.get(), builder.getViewPadding()));
        this.view.setViewMargin(DeviceInfo.dpToPx(this.contextRef.get(), builder.getMargin()));
        this.view.setImageScaleType(builder.getScaleType());
        // The button is configured only when both sizes are non-zero and a bitmap exists; with the
        // defaults (-2, -2, null bitmap) it is skipped until setButtonImage supplies one.
        if (!(builder.getButtonWidthValue() == 0 || builder.getButtonHeightValue() == 0 || builder.getButtonBitmap() == null)) {
            this.view.setButtonSize((builder.getButtonWidthValue() == -1 || builder.getButtonWidthValue() == -2) ? builder.getButtonWidthValue() :
                            DeviceInfo.dpToPx(this.contextRef.get(), builder.getButtonWidthValue()),
                    (builder.getButtonHeightValue() == -1 || builder.getButtonHeightValue() == -2) ? builder.getButtonHeightValue() :
                            DeviceInfo.dpToPx(this.contextRef.get(), builder.getButtonHeightValue()),
                    DeviceInfo.dpToPx(this.contextRef.get(), builder.getButtonPadding()));
            this.view.setViewButtonBitmap(builder.getButtonBitmap());
            // An offset of -1, the builder default, selects plain gravity without an offset.
            if (builder.getButtonGravityOffset() != -1) {
                this.view.setButtonGravityWithOffset(builder.getButtonGravity(), builder.getButtonGravityOffset());
            } else {
                this.view.setViewButtonGravity(builder.getButtonGravity());
            }
        }
        // getIdentifier returns 0 when no drawable has that name, so resId stays 0 for an empty,
        // missing or unresolved name.
        if (!(builder.getDrawableName() == null || builder.getDrawableName().equals("") || this.contextRef.get() == null)) {
            this.resId = this.contextRef.get().getResources().getIdentifier(builder.getDrawableName(), "drawable", this.contextRef.get().getPackageName());
        }
        // The loading placeholder needs all four values; the defaults -2, -2 and an empty name
        // leave buttonWidth, buttonHeight and drawableRes at 0.
        if (builder.getTextWidth() != 0 && builder.getTextHeight() != 0 && builder.getTextIdentifier() != null && !builder.getTextIdentifier().equals("")) {
            this.buttonWidth = (builder.getTextWidth() == -1 || builder.getTextWidth() == -2) ? builder.getTextWidth() : DeviceInfo.dpToPx(this.contextRef.get(), builder.getTextWidth());
            this.buttonHeight = (builder.getTextHeight() == -1 || builder.getTextHeight() == -2) ? builder.getTextHeight() : DeviceInfo.dpToPx(this.contextRef.get(), builder.getTextHeight());
            // With the context gone, drawableRes stays 0, which bindImage reads as no placeholder.
            if (this.contextRef.get() != null) {
                this.drawableRes = this.contextRef.get().getResources().getIdentifier(builder.getTextIdentifier(), "drawable", this.contextRef.get().getPackageName());
            }

        }
        this.view.setTextAllCaps(this.textAllCaps);
        if (!(builder.getFontPath() == null || builder.getFontPath().equals(""))) {
            this.view.setTextFont(Typeface.createFromAsset(this.contextRef.get().getAssets(), builder.getFontPath()));
        }
        // cardStyle only comes from enableCardMode; cornerRadius passed here is already in pixels.
        if (this.cardStyle) {
            this.view.enableCardMode();
            this.view.setCardCornerRadiusInDP(this.cornerRadius);
        }

        // The checked overlay needs non-zero sizes and a bitmap; -1/-2 are kept, other sizes
        // converted from dp.
        if (builder.getCheckedWidth() != 0 && builder.getCheckedHeight() != 0 && builder.getCheckedBitmap() != null) {
            int width = (builder.getCheckedWidth() == -1 || builder.getCheckedWidth() == -2) ? builder.getCheckedWidth() : DeviceInfo.dpToPx(this.contextRef.get(), builder.getCheckedWidth());
            int height = (builder.getCheckedHeight() == -1 || builder.getCheckedHeight() == -2) ? builder.getCheckedHeight() : DeviceInfo.dpToPx(this.contextRef.get(), builder.getCheckedHeight());
            this.view.setCheckedBitmap(builder.getCheckedBitmap(), width, height, builder.getCheckedGravity(), builder.getCheckedScale());
        }

        // enableCheckImage runs whenever the flag is set, but sizes and resource ids are applied
        // only when both extra dimensions are non-zero; the defaults -2, -2 pass that test.
        if (this.hasCheckImage) {
            if (!(builder.getExtraWidth() == 0 || builder.getExtraHeight() == 0)) {
                this.view.setCheckImageSize((builder.getExtraWidth() == -1 || builder.getExtraWidth() == -2) ? builder.getExtraWidth() : DeviceInfo.dpToPx(this.contextRef.get(), builder.getExtraWidth()),
                        (builder.getExtraHeight() == -1 || builder.getExtraHeight() == -2) ? builder.getExtraHeight() : DeviceInfo.dpToPx(this.contextRef.get(), builder.getExtraHeight()),
                        DeviceInfo.dpToPx(this.contextRef.get(), builder.getExtraPadding()), builder.getExtraTextSize()
                );
                if (!(builder.getExtraImageName() == null || builder.getExtraImageName().equals(""))) {
                    checkedImageRes = this.contextRef.get().getResources().getIdentifier(builder.getExtraImageName(), "drawable", this.contextRef.get().getPackageName());
                }
                if (!(builder.getButtonImageName() == null || builder.getButtonImageName().equals(""))) {
                    this.uncheckedImageRes = this.contextRef.get().getResources().getIdentifier(builder.getButtonImageName(), "drawable", this.contextRef.get().getPackageName());
                }
                // Falls back to the default images when a name was empty or getIdentifier found
                // nothing.
                if (checkedImageRes == 0) {
                    checkedImageRes = Drawables.defaultChecked;
                }
                if (uncheckedImageRes == 0) {
                    uncheckedImageRes = Drawables.defaultUnchecked;
                }
            }
            this.view.enableCheckImage();
        }
        // The unchecked image also needs its explicit flag from setUncheckedBitmap, not just a
        // bitmap and non-zero sizes.
        if (builder.getHasUncheckedBitmap() && builder.getUncheckedWidth() != 0 && builder.getUncheckedHeight() != 0 && builder.getUncheckedBitmap() != null) {
            int width = (builder.getUncheckedWidth() == -1 || builder.getUncheckedWidth() == -2) ? builder.getUncheckedWidth() : DeviceInfo.dpToPx(this.contextRef.get(), builder.getUncheckedWidth());
            int height = (builder.getUncheckedHeight() == -1 || builder.getUncheckedHeight() == -2) ? builder.getUncheckedHeight() : DeviceInfo.dpToPx(this.contextRef.get(), builder.getUncheckedHeight());
            this.view.setUncheckedImage(builder.getUncheckedBitmap(), width, height, builder.getUncheckedScale());
            // As for the button, an offset of -1 selects plain gravity.
            if (builder.getUncheckedGravityOffset() != -1) {
                this.view.setExtraImageGravityOffset(builder.getUncheckedGravity(), builder.getUncheckedGravityOffset());
            } else {
                this.view.setExtraImageGravity(builder.getUncheckedGravity());
            }
            this.view.showExtraImage();
        }
    }

    /**
     * Toggles only when the item is unselected or toggleable, then reports the resulting state to
     * the required listener even if nothing changed. Example: toggleable false and selected true
     * leaves selection as is and sends (itemId, true). Nothing happens once that listener has been
     * collected.
     */
    private void handleClick() {
        Log.i("ViewHolders", "Item CLicked - ImageTextPresenter" + itemId);
        if (this.listenerRef.get() != null) {
            if (!this.selected || this.toggleable) {
                this.selected = !this.selected;
                applySelection(this.selected);
            }
            ((InterstitialView.CheckListener) this.listenerRef.get()).updateSelectionState(this.itemId, this.selected);
        }
    }

    /**
     * Resets the view, applies the item's text, then either starts an image load or, with no image
     * source, shows the text-only layout.
     */
    private void bindImage() {
        view.reset();
        boolean hasText = false;
        // Null or empty text clears the text view and leaves hasText false, so the text-only
        // branch below shows nothing extra.
        if (imageInfo.getText() != null && !imageInfo.getText().equals("")) {
            view.setText(imageInfo.getText());
            hasText = true;
        } else {
            view.clearText();
        }
        // hasImageSource also records which source to use in the source field, which the LoadTask
        // reads.
        if (hasImageSource()) {
            // While a load is RUNNING, a rebind starts no second task. state leaves RUNNING
            // through deliverResult, onCancelled, or detach().
            if (this.state != LoadState.RUNNING) {
                this.state = LoadState.RUNNING;
                // The placeholder needs all three values non-zero; -1 and -2 count as non-zero, so
                // pass-through sizes still show it.
                if (!(this.buttonWidth == 0) && !(this.buttonHeight == 0) && !(this.drawableRes == 0)) {
                    view.setImageResource(drawableRes, buttonWidth, buttonHeight);
                    // Loading animation kept in a field so animateIn can cancel it once the image
                    // arrives.
                    this.animation = AnimationUtils.loadAnimation(contextRef.get(), Anims.loading);
                    view.startLoadingAnimation(animation);
                }
                // In ONLY_TEXT mode the text animates right away; image modes animate later in
                // animateIn.
                if (this.displayMode == DisplayMode.ONLY_TEXT) {
                    view.setTextAnimation(inAnimation);
                }
                // A new task per load; load ignores the string argument.
                this.loadTask = new LoadTask();
                this.loadTask.execute(new String[]{""});
                // Returns before clearImage, so the text-only handling below runs only when there
                // is no image source.
                return;
            }
            return;
        }

        // Without an image source the image is cleared; the text animation then runs for ONLY_TEXT
        // or BOTH_IMAGE_TEXT, and ONLY_IMAGE gets none.
        view.clearImage();
        if (hasText) {
            view.showTextView();
            if (!(this.inAnimation == null || this.displayMode != DisplayMode.ONLY_TEXT)) {
                view.setTextAnimation(inAnimation);
            } else if (!(this.inAnimation == null || this.displayMode != DisplayMode.BOTH_IMAGE_TEXT)) {
                view.setTextAnimation(inAnimation);
            }
        }

        // Reapplies the pause/resume state recorded in viewEnabled to the button.
        if (buttonBitmap != null) {
            if (viewEnabled) {
                view.enableView();
            } else {
                view.disableView();
            }
        }

    }


    /**
     * Checks sources in a fixed priority and takes the first match: drawable name, bitmap, URI,
     * server path, local path, raw name, asset path. Raw and asset sources also need the context.
     * Example: an item with both a bitmap and a server path loads as BITMAP. With no match it
     * returns false and leaves source at its previous value, which no task reads because none is
     * started.
     */
    private boolean hasImageSource() {
        boolean hasSource = false;
        if (imageInfo.getDrawableName() != null && !imageInfo.getDrawableName().equals("")) {
            source = ImageSource.DRAWABLE;
            hasSource = true;
        }
        if (!hasSource && imageInfo.getBitmap() != null) {
            source = ImageSource.BITMAP;
            hasSource = true;
        }
        if (!hasSource && imageInfo.getUri() != null) {
            source = ImageSource.URI;
            hasSource = true;
        }
        if (!hasSource && imageInfo.getServerPath() != null && !imageInfo.getServerPath().equals("")) {
            source = ImageSource.SERVER_PATH;
            hasSource = true;
        }
        if (!hasSource && imageInfo.getLocalPath() != null && !imageInfo.getLocalPath().equals("")) {
            source = ImageSource.LOCAL_PATH;
            hasSource = true;
        }
        if (!hasSource && imageInfo.getRawName() != null && !imageInfo.getRawName().equals("") && contextRef.get() != null) {
            source = ImageSource.RAW_FOLDER;
            hasSource = true;
        }
        // Returns early when a source was found or there is no usable asset path; only otherwise
        // does ASSETS_FOLDER win.
        if (hasSource || imageInfo.getAssetPath() == null || imageInfo.getAssetPath().equals("") || contextRef.get() == null) {
            return hasSource;
        }
        source = ImageSource.ASSETS_FOLDER;
        return true;
    }

    /**
     * INITIALIZED at construction, RUNNING from bindImage, COMPLETE from deliverResult, CANCELLED
     * from onCancelled and DETACHED_FROM_WINDOW from detach.
     */
    public enum LoadState {
        INITIALIZED,
        RUNNING,
        CANCELLED,
        COMPLETE,
        DETACHED_FROM_WINDOW;
    }

    /**
     * NOT_VALID is only the initial value; hasImageSource replaces it with the matched source.
     */
    public enum ImageSource {
        NOT_VALID,
        DRAWABLE,
        BITMAP,
        URI,
        SERVER_PATH,
        LOCAL_PATH,
        RAW_FOLDER,
        ASSETS_FOLDER;
    }

    /**
     * load runs on the background thread and stores its result in the fields below; deliverResult
     * runs on the main thread and hands them to the view. Each run fills at most one field, since
     * only the block for the current source does work.
     */
    private class LoadTask extends AsyncTask<String, Boolean, Boolean> {
        byte[] bytes;
        Bitmap bitmap;
        Uri uri;
        Integer drawableId;
        String serverPath;
        String localPath;
        Integer rawId;

        /**
         * drawableId and rawId are not set here but start as null, being object fields.
         */
        private LoadTask() {
            this.bytes = null;
            this.bitmap = null;
            this.uri = null;
            this.serverPath = null;
            this.localPath = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Each non-null result field is handed to the view along with the placeholder id and
         * resId.
         */
        protected void deliverResult(Boolean loaded) {
            // If the context is gone or the result is false, nothing is shown. state still becomes
            // COMPLETE, so a later bind loads again.
            if (contextRef.get() != null && loaded) {
                if (drawableId != null) {
                    view.setDrawableResource(drawableId, drawableRes, resId);
                }
                if (bitmap != null) {
                    view.setBitmap(bitmap, drawableRes, resId);
                }
                if (uri != null) {
                    // The URI also carries the card-mode animation flag and the item's own URI
                    // options.
                    view.setUri(uri, drawableRes, resId, animated, imageInfo.getUriOptions());
                }
                if (serverPath != null) {
                    view.setServerPath(serverPath, drawableRes, resId);
                }
                if (localPath != null) {
                    view.setLocalPath(localPath, drawableRes, resId);
                }
                if (rawId != null) {
                    view.setRawResource(rawId, drawableRes, resId);
                }
                if (bytes != null) {
                    view.setBytes(bytes, drawableRes, resId);
                }
            }
            state = LoadState.COMPLETE;
        }

        /**
         * Polls cancellation before each source block so a cancelled task returns FALSE early. The
         * result is isValid, which turns false only when reading a native URI or local file
         * throws; an asset that cannot be opened returns FALSE directly.
         */
        protected Boolean load(String... params) {
            if (loadTask.isCancelled()) {
                return Boolean.FALSE;
            }
            if (source == ImageSource.DRAWABLE && contextRef.get() != null) {
                // Native items only log here and store nothing, so deliverResult shows nothing for
                // them.
                if (!imageInfo.isNative()) {
                    int identifier = contextRef.get().getResources().getIdentifier(imageInfo.getDrawableName(), "drawable", contextRef.get().getPackageName());
                    if (identifier != 0) {
                        drawableId = identifier;
                    }
                } else {
                    Log.e("ImageText", "Jni Native Interface is Null");
                }
            }
            if (loadTask.isCancelled()) {
                return Boolean.FALSE;
            }
            if (source == ImageSource.BITMAP) {
                bitmap = imageInfo.getBitmap();
            }
            if (loadTask.isCancelled()) {
                return Boolean.FALSE;
            }
            boolean isValid = true;
            if (source == ImageSource.URI) {
                if (!imageInfo.isNative()) {
                    uri = imageInfo.getUri();
                } else if (contextRef.get() != null) {
                    try {
                        byte[] imageBytes = ImageTextPresenter.readStream(contextRef.get().getContentResolver().openInputStream(imageInfo.getUri()));
                        if (imageBytes != null && imageBytes.length > 0) {
                            Log.e("ImageText", "Jni Native Interface is Null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isValid = false;
                    }
                }
            }
            if (loadTask.isCancelled()) {
                return Boolean.FALSE;
            }
            // A native server path, like the other native sources, stores nothing.
            if (source == ImageSource.SERVER_PATH) {
                boolean isNative = imageInfo.isNative();
                if (isNative) {
                    Log.e("ImageText", "Jni Native Interface is Null");
                } else {
                    this.serverPath = imageInfo.getServerPath();
                }
            }
            if (loadTask.isCancelled()) {
                return Boolean.FALSE;
            }
            if (source == ImageSource.LOCAL_PATH) {
                if (!imageInfo.isNative()) {
                    this.localPath = imageInfo.getLocalPath();
                } else {
                    try {
                        // readFileBytes catches its own I/O failures and returns null, so those
                        // leave isValid true; only other exceptions reach this catch.
                        byte[] imageBytes = readFileBytes(imageInfo.getLocalPath());
                        if (imageBytes != null && imageBytes.length > 0) {
                            Log.e("ImageText", "Jni Native Interface is Null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isValid = false;
                    }
                }
            }
            if (loadTask.isCancelled()) {
                return Boolean.FALSE;
            }
            // Raw resources are looked up by name in the raw folder; 0 from getIdentifier leaves
            // rawId null.
            if (source == ImageSource.RAW_FOLDER && contextRef.get() != null) {
                if (!imageInfo.isNative()) {
                    int identifier = contextRef.get().getResources().getIdentifier(imageInfo.getRawName(), "raw", contextRef.get().getPackageName());
                    if (identifier != 0) {
                        this.rawId = identifier;
                    }
                } else {
                    Log.e("ImageText", "Jni Native Interface is Null");
                }
            }
            if (loadTask.isCancelled()) {
                return Boolean.FALSE;
            }
            // Both branches return from inside their try; an IOException falls through to the
            // FALSE below.
            if (source == ImageSource.ASSETS_FOLDER && contextRef.get() != null) {
                if (imageInfo.isNative()) {
                    try {
                        InputStream assetStream = contextRef.get().getAssets().open(imageInfo.getAssetPath());
                        if (assetStream != null) {
                            // readStream closes the asset stream after reading it.
                            byte[] value = ImageTextPresenter.readStream(assetStream);
                            if (value != null && value.length > 0) {
                                Log.e("ImageText", "Jni Native Interface is Null");
                            }
                        }
                        return Boolean.valueOf(isValid);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        InputStream raw = contextRef.get().getAssets().open(imageInfo.getAssetPath());
                        if (raw != null) {
                            // BitmapFactory.decodeStream returns null for data it cannot decode;
                            // bitmap then stays null and the task still reports isValid, so
                            // nothing is shown.
                            Bitmap decoded = BitmapFactory.decodeStream(raw);
                            raw.close();
                            if (decoded != null) {
                                this.bitmap = decoded;
                            }
                        }
                        return Boolean.valueOf(isValid);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // the asset could not be opened
                return Boolean.FALSE;
            }
            return Boolean.valueOf(isValid);
        }

        @Override
        protected Boolean doInBackground(String... request) {
            // Runs off the main thread, so load must not touch the view.
            return load(request);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread only for tasks that were not cancelled.
            deliverResult(result);
        }

        @Override
        protected void onCancelled() {
            // Leaving RUNNING here lets the next bindImage start a fresh load.
            super.onCancelled();
            state = LoadState.CANCELLED;
        }
    }

    /**
     * Reads until end of stream in 1024-byte chunks and returns an empty array for an empty
     * stream. inStream is closed once it has been read to the end.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            // read returns the byte count, or -1 at end of stream; writing only len bytes keeps
            // short reads correct. Example: a 2500-byte stream is copied as 1024, 1024 and 452
            // bytes.
            int len = inStream.read(buffer);
            if (len == -1) {
                break;
            }
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        byte[] data = outStream.toByteArray();
        outStream.flush();
        outStream.close();
        return data;
    }


    /**
     * Sizes the buffer from File.length and fills it with a single read call; a missing file makes
     * FileInputStream throw FileNotFoundException, so the result is null rather than an exception.
     */
    private byte[] readFileBytes(String path) {
        File file = new File(path);
        // File.length is a long and is cast to int for the array size.
        byte[] buffer = new byte[((int) file.length())];
        try {
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
            stream.read(buffer, 0, buffer.length);
            stream.close();
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only way to get a Builder, since its constructor is private.
     */
    public static final Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Builds a fresh GradientDrawable from the shared background for each call, with stroke, fill
     * color and corner radius taken from the checked or unchecked set, then updates text color,
     * check image and color filter. The cast requires Drawables.itemBackground to be a gradient
     * shape, and contextRef must still hold the context.
     */
    public void applySelection(boolean selected) {
        this.selected = selected;
        if (selected) {
            if (this.view != null) {
                // mutate so that the shared drawable state of other items is not changed
                GradientDrawable selectedShape = (GradientDrawable) contextRef.get().getResources().getDrawable(Drawables.itemBackground).mutate();
                // Stroke width is converted from dp on every call; cornerRadius below is already
                // in pixels.
                selectedShape.setStroke(DeviceInfo.dpToPx(this.contextRef.get(), this.strokeWidth), this.checkedStrokeColor);
                selectedShape.setColor(checkedBgColor);
                selectedShape.setCornerRadius((float) this.cornerRadius);
                this.view.setViewBackgroundDrawable(selectedShape);
                this.view.setTextColor(this.checkedTextColor);
                if (hasCheckImage) {
                    view.setCheckedImage(checkedImageRes);
                }
                if (hasColorFilter) {
                    view.setCheckedImageColorFilter(checkedColorFilter);
                }
            }
        } else if (this.view != null) {
            GradientDrawable uncheckedShape = (GradientDrawable) contextRef.get().getResources().getDrawable(Drawables.itemBackground).mutate();
            uncheckedShape.setStroke(DeviceInfo.dpToPx(this.contextRef.get(), this.strokeWidth), this.uncheckedStrokeColor);
            uncheckedShape.setColor(uncheckedBgColor);
            uncheckedShape.setCornerRadius((float) this.cornerRadius);
            this.view.setViewBackgroundDrawable(uncheckedShape);
            this.view.setTextColor(this.uncheckedTextColor);
            if (hasCheckImage) {
                view.setUnCheckedImage(uncheckedImageRes);
            }
            if (hasColorFilter) {
                view.setUnCheckedImageColorFilter(uncheckedColorFilter);
            }
        }
    }

    /**
     * The flag keeps the button disabled across later binds and animateIn calls.
     */
    @Override
    public void pause() {
        this.viewEnabled = false;
        if (this.view != null) {
            this.view.disableView();
        }
    }

    /**
     * Counterpart of pause; later binds re-enable the button from the flag.
     */
    @Override
    public void resume() {
        this.viewEnabled = true;
        if (this.view != null) {
            this.view.enableView();
        }
    }

    /**
     * Applies the same toggle rule as handleClick but reports to the optional ToggleListener, and
     * does nothing at all, not even a toggle, when none is set or it has been collected.
     */
    @Override
    public void onCheckClick() {
        Log.i("ViewHolders", "Item CLicked - ImageTextPresenter" + itemId);
        if (this.checkedListener != null && this.checkedListener.get() != null) {
            if (!this.selected || this.toggleable) {
                this.selected = !this.selected;
                applySelection(this.selected);
            }
            ((InterstitialView.ToggleListener) this.checkedListener.get()).onToggle(this.itemId, this.selected);
        }
    }

    /**
     * cancel(true) may interrupt the background work, and onCancelled is then invoked directly, so
     * state passes through CANCELLED and ends at DETACHED_FROM_WINDOW; since that is not RUNNING,
     * the next bind starts a new load.
     */
    @Override
    public void detach() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.onCancelled();
        }
        state = LoadState.DETACHED_FROM_WINDOW;

    }

    /**
     * Reruns bindImage for the item already stored; a RUNNING load makes this a no-op for the
     * image.
     */
    @Override
    public void load() {
        bindImage();
    }

    /**
     * Stores the item first because bindImage and applySelection read those fields; selection
     * styling is applied after bindImage's view.reset.
     */
    @Override
    public void bind(ImageTextItem cardInfo) {
        this.itemId = cardInfo.getId();
        this.selected = cardInfo.isSelected();
        this.imageInfo = cardInfo;
        this.loaded = cardInfo.isLoaded();
        bindImage();
        applySelection(this.selected);
        if (this.loaded) {
            view.showChecked();
        } else {
            view.showUnchecked();
        }
    }

    /**
     * Only forwards the item id to the action listener; selection is unchanged.
     */
    @Override
    public void notifyLongClick() {
        if (this.imageListener != null && this.imageListener.get() != null) {
            ((ActionListener) this.imageListener.get()).onAction(this.itemId);
        }

    }

    @Override
    public int getId() {
        return this.itemId;
    }

    @Override
    public View getView() {
        // The stored ItemView is cast to View, so the view implementation has to be an Android
        // View.
        return (View) this.view;
    }

    /**
     * A set click listener takes precedence and receives only the id; without one the click
     * toggles selection through handleClick.
     */
    @Override
    public void onClick() {
        Log.i("ViewHolders", "Item CLicked - ImageTextPresenter" + itemId);
        if (this.clickListener == null || this.clickListener.get() == null) {
            handleClick();
        } else {
            ((InterstitialView.ClickListener) this.clickListener.get()).onItemClick(this.itemId);
        }

    }

    /**
     * Loaded items forward to the action listener and never toggle; unloaded items behave like a
     * plain click.
     */
    @Override
    public void onAction() {
        if (this.loaded) {
            if (this.imageListener != null && this.imageListener.get() != null) {
                ((InterstitialView.ActionListener) this.imageListener.get()).onAction(this.itemId);
            }
            return;
        }
        handleClick();
    }

    @Override
    public void notifyImageAction() {
        if (this.imageListener != null && this.imageListener.get() != null) {
            ((InterstitialView.ActionListener) this.imageListener.get()).onAction(this.itemId);
        }
    }

    /**
     * Stops the loading animation, runs the in-animation for the image modes (ONLY_TEXT animates
     * in bindImage instead) and reapplies the button's enabled state; hasAnimation false skips
     * only the in-animation.
     */
    @Override
    public void animateIn(boolean hasAnimation) {
        if (this.view != null && this.animation != null) {
            this.animation.cancel();
            this.view.clearLoadingAnimation();
        }
        if (this.inAnimation != null && hasAnimation) {
            if (this.displayMode == DisplayMode.ONLY_IMAGE) {
                this.view.setImageAnimation(this.inAnimation);
            }
            if (this.displayMode == DisplayMode.BOTH_IMAGE_TEXT) {
                this.view.setImageTextAnimation(this.inAnimation);
            }
        }
        if (this.buttonBitmap != null) {
            if (viewEnabled) {
                view.enableView();
            } else {
                view.disableView();
            }

        }
    }

    /**
     * ONLY_TEXT animates the text in bindImage, ONLY_IMAGE animates the image in animateIn, and
     * BOTH_IMAGE_TEXT animates text in bindImage and image and text together in animateIn.
     */
    public enum DisplayMode {
        ONLY_IMAGE,
        ONLY_TEXT,
        BOTH_IMAGE_TEXT
    }

    /**
     * Plain holder of settings read once by the presenter constructor; sizes are in dp except -1
     * and -2, which are passed through unchanged, and each setter returns this for chaining.
     */
    public final static class Builder {
        private final Context context;

        private int textSize = 12;
        private int textGravity = 14;
        /**
         * -1 passes through unconverted, like the other -1 and -2 size defaults below.
         */
        private int viewHeight = -1;
        private int viewWidth = -1;
        private int viewPadding = 0;
        private int checkedTextColor = Color.BLACK;
        private int uncheckedTextColor = Color.BLACK;
        private int checkedBgColor = Color.TRANSPARENT;
        private int uncheckedBgColor = Color.TRANSPARENT;
        private int checkedStrokeColor = -1;
        private int uncheckedStrokeColor = -1;
        private int strokeWidth = 0;
        private String fontPath = "";
        private boolean showCheckImage = false;
        private boolean extraImageEnabled = false;
        private String extraImageName = "";
        private String buttonImageName = "";
        /**
         * With -2 for both, the extra image size is applied whenever setExtraImage enables it
         * without sizes.
         */
        private int extraWidth = -2;
        private int extraHeight = -2;
        private int extraTextSize = 11;
        private int extraPadding = 5;
        private boolean visible = true;
        private int cardRadiusValue = 0;
        private int margin = 0;
        private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
        private int buttonWidthValue = -2;
        private int buttonHeightValue = -2;
        private int buttonPadding = 5;
        private Bitmap buttonBitmap = null;
        private int buttonGravity = 9;
        /**
         * -1 means plain gravity without an offset.
         */
        private int buttonGravityOffset = -1;
        private Animation animation = null;
        private String drawableName = "";
        private CheckListener imageListener;
        private ToggleListener checkListener = null;
        private ClickListener clickListenerValue = null;
        private ActionListener actionListener = null;
        private String textIdentifier = "";
        private int textWidth = -2;
        private int textHeight = -2;
        private DisplayMode displayMode = DisplayMode.ONLY_IMAGE;
        private Bitmap checkedBitmap = null;
        private int checkedWidth = -2;
        private int checkedHeight = -2;
        private int checkedGravity = 13;
        private float checkedScale = 1.0f;
        private boolean hasUncheckedBitmap = false;
        private Bitmap uncheckedBitmap = null;
        private int uncheckedWidth = -2;
        private int uncheckedHeight = -2;
        private int uncheckedGravity = 13;
        private int uncheckedGravityOffset = -1;
        private float uncheckedScale = 1.0f;
        /**
         * Kept as a Boolean and set to true only by setBorder.
         */
        private Boolean hasExtraText = Boolean.valueOf(false);
        /**
         * These three stay null until setBorder fills all of them.
         */
        private Integer borderWidth;
        private Integer borderColor;
        private Integer borderRadius;
        /**
         * Both flags are set together by enableCardMode and nowhere else.
         */
        private boolean cardMode = false;
        private boolean cardSelectable = false;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        // The five setters below carry the names the recycler presenter calls them by.
        public Builder setImageWidth(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Stores the font asset path, the same field setFontPath writes.
         */
        public Builder setHeaderText(String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        /**
         * Stores text gravity, the same field setTextGravity writes.
         */
        public Builder setIconColor(int textGravity) {
            this.textGravity = textGravity;
            return this;
        }

        /**
         * Writes the same two background colors as setBackgroundColors.
         */
        public Builder setPadding(int checkedBgColor, int uncheckedBgColor) {
            this.checkedBgColor = checkedBgColor;
            this.uncheckedBgColor = uncheckedBgColor;
            return this;
        }

        /**
         * Writes the same dp radius as setCardRadius.
         */
        public Builder setIconRes(int cardRadiusValue) {
            this.cardRadiusValue = cardRadiusValue;
            return this;
        }

        public Builder setToggleListener(ToggleListener checkListener) {
            this.checkListener = checkListener;
            return this;
        }

        public Builder setClickListener(ClickListener clickListener) {
            this.clickListenerValue = clickListener;
            return this;
        }

        public Builder setActionListener(ActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public Builder setCardRadius(int cardRadiusValue) {
            this.cardRadiusValue = cardRadiusValue;
            return this;
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder setViewPadding(int viewPadding) {
            this.viewPadding = viewPadding;
            return this;
        }

        public Builder setViewHeight(int viewHeight) {
            // -1 and -2 are used as they are, other values are in dp
            this.viewHeight = viewHeight;
            return this;
        }

        public Builder setViewWidth(int viewWidth) {
            // -1 and -2 are used as they are, other values are in dp
            this.viewWidth = viewWidth;
            return this;
        }

        /**
         * Names the placeholder drawable shown while an image loads, plus its size; the
         * constructor needs all three set with a non-empty name.
         */
        public Builder setTextResource(String Identifier, int textWidth, int textHeight) {
            this.textIdentifier = Identifier;
            this.textWidth = textWidth;
            this.textHeight = textHeight;
            return this;
        }

        /**
         * The bitmap is used only when both sizes are non-zero.
         */
        public Builder setCheckedBitmap(Bitmap checkedBitmap, int checkedWidth, int checkedHeight, int checkedGravity, float scale) {
            this.checkedBitmap = checkedBitmap;
            this.checkedWidth = checkedWidth;
            this.checkedHeight = checkedHeight;
            this.checkedGravity = checkedGravity;
            this.checkedScale = scale;
            return this;
        }

        /**
         * Sets the flag and all three values together, which the constructor relies on when it
         * unboxes them.
         */
        public Builder setBorder(int borderWidth, int borderColor, int borderRadius) {
            this.hasExtraText = Boolean.valueOf(true);
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
            this.borderRadius = borderRadius;
            return this;
        }

        public Builder setDrawableName(String drawableName) {
            this.drawableName = drawableName;
            return this;
        }

        /**
         * The animation and its display mode are stored together, so every animation comes with a
         * mode.
         */
        public Builder setAnimation(Animation animation, DisplayMode displayMode) {
            this.animation = animation;
            this.displayMode = displayMode;
            return this;
        }

        /**
         * Stores the required listener and constructs the presenter; a null context or listener
         * makes the constructor throw, and calling build again yields another independent
         * presenter.
         */
        public ImageTextPresenter build(final InterstitialView.CheckListener listener) {
            this.imageListener = listener;
            return new ImageTextPresenter(this);
        }

        /**
         * Stroke width is in dp; applySelection converts it.
         */
        public Builder setStrokeColors(int checked, int unchecked, int strokeWidth) {
            this.checkedStrokeColor = checked;
            this.uncheckedStrokeColor = unchecked;
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setTextGravity(int textGravity) {
            this.textGravity = textGravity;
            return this;
        }

        public Builder setTextColors(int checked, int unchecked) {
            this.checkedTextColor = checked;
            this.uncheckedTextColor = unchecked;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Read by the constructor into textAllCaps.
         */
        public Builder setShowCheckImage(boolean showCheckImage) {
            this.showCheckImage = showCheckImage;
            return this;
        }

        public Builder setBackgroundColors(int checkedBgColor, int uncheckedBgColor) {
            this.checkedBgColor = checkedBgColor;
            this.uncheckedBgColor = uncheckedBgColor;
            return this;
        }

        /**
         * Image names are looked up as drawables; empty or unresolved names fall back to the
         * default checked and unchecked images.
         */
        public Builder setExtraImage(boolean extraImageEnabled, String extraImageName, String buttonImageName, int extraWidth, int extraHeight, int padding, int textSize) {
            this.extraImageEnabled = extraImageEnabled;
            this.extraImageName = extraImageName;
            this.buttonImageName = buttonImageName;
            this.extraWidth = extraWidth;
            this.extraHeight = extraHeight;
            this.extraPadding = padding;
            this.extraTextSize = textSize;
            return this;
        }

        public Builder setFontPath(String fontName) {
            this.fontPath = fontName;
            return this;
        }

        /**
         * hasUncheckedBitmap must be true or the rest is ignored by the constructor.
         */
        public Builder setUncheckedBitmap(boolean hasUncheckedBitmap, Bitmap uncheckedBitmap, int uncheckedWidth, int uncheckedHeight, int uncheckedGravity, int uncheckedGravityOffset, float scale) {
            this.hasUncheckedBitmap = hasUncheckedBitmap;
            this.uncheckedBitmap = uncheckedBitmap;
            this.uncheckedWidth = uncheckedWidth;
            this.uncheckedHeight = uncheckedHeight;
            this.uncheckedGravity = uncheckedGravity;
            this.uncheckedGravityOffset = uncheckedGravityOffset;
            this.uncheckedScale = scale;
            return this;
        }

        /**
         * Width or height 0, or a null bitmap, leaves the button unconfigured.
         */
        public Builder setButtonImage(int buttonWidth, int buttonHeight, int buttonPadding, Bitmap buttonBitmap, int buttonGravity, int buttonGravityOffset) {
            this.buttonWidthValue = buttonWidth;
            this.buttonHeightValue = buttonHeight;
            this.buttonPadding = buttonPadding;
            this.buttonBitmap = buttonBitmap;
            this.buttonGravity = buttonGravity;
            this.buttonGravityOffset = buttonGravityOffset;
            return this;
        }

        /**
         * Turns on both card mode and card selection, which the constructor reads separately.
         */
        public Builder enableCardMode() {
            this.cardMode = true;
            this.cardSelectable = true;
            return this;
        }

        /**
         * These private getters are read only by the presenter constructor, which as the enclosing
         * class can reach them.
         */
        private boolean getCardMode() {
            return this.cardMode;
        }

        private Boolean getHasExtraText() {
            return this.hasExtraText;
        }

        private Integer getBorderWidth() {
            return this.borderWidth;
        }

        private Integer getBorderColor() {
            return this.borderColor;
        }

        private Integer getBorderRadius() {
            return this.borderRadius;
        }

        private CheckListener getImageListener() {
            return this.imageListener;
        }

        private ClickListener getClickListener() {
            return this.clickListenerValue;
        }

        private ActionListener getActionListener() {
            return this.actionListener;
        }

        private ToggleListener getCheckListener() {
            return this.checkListener;
        }

        private String getDrawableName() {
            return this.drawableName;
        }

        private int getCheckedTextColor() {
            return this.checkedTextColor;
        }

        private int getUncheckedTextColor() {
            return this.uncheckedTextColor;
        }

        private int getStrokeWidth() {
            return this.strokeWidth;
        }

        private Context getContext() {
            return this.context;
        }

        private boolean getShowCheckImage() {
            return this.showCheckImage;
        }

        private int getTextSize() {
            return this.textSize;
        }

        private int getCheckedBgColor() {
            return this.checkedBgColor;
        }

        private int getUncheckedBgColor() {
            return this.uncheckedBgColor;
        }

        private String getFontPath() {
            return this.fontPath;
        }

        private int getCheckedStrokeColor() {
            return this.checkedStrokeColor;
        }

        private int getUncheckedStrokeColor() {
            return this.uncheckedStrokeColor;
        }

        private int getTextGravity() {
            return this.textGravity;
        }

        private boolean getExtraImageEnabled() {
            return this.extraImageEnabled;
        }

        private String getExtraImageName() {
            return this.extraImageName;
        }

        private String getButtonImageName() {
            return this.buttonImageName;
        }

        private int getButtonWidthValue() {
            return this.buttonWidthValue;
        }

        private int getButtonHeightValue() {
            return this.buttonHeightValue;
        }

        private int getButtonPadding() {
            return this.buttonPadding;
        }

        private int getExtraWidth() {
            return this.extraWidth;
        }

        private int getExtraPadding() {
            return this.extraPadding;
        }

        private int getExtraHeight() {
            return this.extraHeight;
        }

        private int getExtraTextSize() {
            return this.extraTextSize;
        }

        private int getViewHeight() {
            return this.viewHeight;
        }

        private int getViewWidth() {
            return this.viewWidth;
        }

        private int getViewPadding() {
            return this.viewPadding;
        }

        private boolean getVisible() {
            return this.visible;
        }

        private int getCardRadiusValue() {
            return this.cardRadiusValue;
        }

        private int getMargin() {
            return this.margin;
        }

        private ImageView.ScaleType getScaleType() {
            return this.scaleType;
        }

        private Bitmap getButtonBitmap() {
            return this.buttonBitmap;
        }

        private int getButtonGravity() {
            return this.buttonGravity;
        }

        private int getButtonGravityOffset() {
            return this.buttonGravityOffset;
        }

        private Animation getAnimation() {
            return this.animation;
        }

        private DisplayMode getDisplayMode() {
            return this.displayMode;
        }

        private int getTextWidth() {
            return this.textWidth;
        }

        private int getTextHeight() {
            return this.textHeight;
        }

        private String getTextIdentifier() {
            return this.textIdentifier;
        }

        private Bitmap getCheckedBitmap() {
            return this.checkedBitmap;
        }

        private int getCheckedWidth() {
            return this.checkedWidth;
        }

        private int getCheckedHeight() {
            return this.checkedHeight;
        }

        private int getCheckedGravity() {
            return this.checkedGravity;
        }

        private float getCheckedScale() {
            return this.checkedScale;
        }

        private boolean getHasUncheckedBitmap() {
            return this.hasUncheckedBitmap;
        }

        private Bitmap getUncheckedBitmap() {
            return this.uncheckedBitmap;
        }

        private int getUncheckedWidth() {
            return this.uncheckedWidth;
        }

        private int getUncheckedHeight() {
            return this.uncheckedHeight;
        }

        private int getUncheckedGravity() {
            return this.uncheckedGravity;
        }

        private int getUncheckedGravityOffset() {
            return this.uncheckedGravityOffset;
        }

        private float getUncheckedScale() {
            return this.uncheckedScale;
        }

        private boolean getCardSelectable() {
            return this.cardSelectable;
        }
    }
}
