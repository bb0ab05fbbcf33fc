/*
 * Builds a card view in code and lets a presenter drive it through the ItemView methods. Six
 * children are added in a fixed stacking order, with the image at the bottom and the button on
 * top; four of them start hidden until the presenter configures them. Sizing goes through size,
 * which edits the current layout params, and placing through place, which swaps them for fresh
 * params with a single rule. Every image loader ends by calling presenter.animateIn with whether a
 * real image arrived.
 */
package app.imagetext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * The card: an image filling the view, a text line at the bottom, a button, a check image and two
 * badges (shown for loaded and not loaded items). Taps go back to the presenter: the card to
 * onClick, a long press to notifyLongClick, the button to notifyImageAction, the check image to
 * onCheckClick and the badges to onAction. Once an image is shown, animateIn is called.
 */
public class ImageTextView extends RelativeLayout implements ItemView {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final ImageTextPresenter presenter;
    private final ImageView imageView;
    private final TextView textView;
    private final ImageView checkedBadge;
    private final ImageView extraImage;
    private final ImageView checkImage;
    private final ImageView button;
    /**
     * Remembers showExtraImage, so showUnchecked can bring extraImage back after showChecked has
     * hidden it.
     */
    private boolean extraImageShown = false;

    public ImageTextView(Context context, ImageTextPresenter presenter) {
        super(context);
        this.presenter = presenter;
        setLayoutParams(new RelativeLayout.LayoutParams(MATCH, MATCH));
        // The order of the addChild calls sets the drawing order: later children draw over earlier
        // ones, so the button and check image sit above the image and text.
        imageView = addChild(new ImageView(context), MATCH, MATCH, CENTER_IN_PARENT);
        // addChild takes one rule, so the bottom alignment is added on the next line to the same
        // params.
        textView = addChild(new TextView(context), WRAP, WRAP, CENTER_HORIZONTAL);
        ((LayoutParams) textView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
        checkedBadge = addChild(new ImageView(context), WRAP, WRAP, CENTER_IN_PARENT);
        extraImage = addChild(new ImageView(context), WRAP, WRAP, CENTER_IN_PARENT);
        checkImage = addChild(new ImageView(context), WRAP, WRAP, ALIGN_PARENT_RIGHT);
        button = addChild(new ImageView(context), WRAP, WRAP, ALIGN_PARENT_LEFT);
        // These four become visible only through their own setters: button through
        // setViewButtonBitmap, checkImage through enableCheckImage, extraImage through
        // showExtraImage and checkedBadge through showChecked.
        for (View child : new View[]{checkedBadge, extraImage, checkImage, button}) {
            child.setVisibility(GONE);
        }
        setOnClickListener(v -> presenter.onClick());
        // Returning true consumes the long press, so the same gesture does not also call
        // presenter.onClick.
        setOnLongClickListener(v -> {
            presenter.notifyLongClick();
            return true;
        });
        button.setOnClickListener(v -> presenter.notifyImageAction());
        checkImage.setOnClickListener(v -> presenter.onCheckClick());
        // Both badges route to onAction, so the presenter gets the same call whichever badge was
        // tapped.
        checkedBadge.setOnClickListener(v -> presenter.onAction());
        extraImage.setOnClickListener(v -> presenter.onAction());
    }

    /**
     * The generic return type lets the constructor assign the typed child in one expression.
     */
    private <T extends View> T addChild(T child, int width, int height, int verb) {
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(verb);
        addView(child, params);
        return child;
    }

    private static void size(View view, int width, int height) {
        // Edits the params in place, so existing rules and margins survive, and setLayoutParams
        // then asks for a new layout. The view must already have params, which addChild and the
        // constructor provide.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Replaces the view's rules with one verb, the offset keeping it off the edges. */
    private static void place(View view, int verb, int offset) {
        // Only width and height carry over; earlier rules and margins are dropped. Example:
        // place(button, ALIGN_PARENT_RIGHT, 16) leaves the button right-aligned with 16 px on all
        // four sides, and any earlier left rule is gone.
        ViewGroup.LayoutParams old = view.getLayoutParams();
        LayoutParams params = new LayoutParams(old.width, old.height);
        params.addRule(verb);
        params.setMargins(offset, offset, offset, offset);
        view.setLayoutParams(params);
    }

    private void showImage() {
        // Restores full size, undoing a fixed size from setImageResource, and restores visibility
        // after clearImage.
        size(imageView, MATCH, MATCH);
        imageView.setVisibility(VISIBLE);
    }

    /** Shows a decoded bitmap, or the fallback drawable when decoding failed. */
    private void showDecoded(Bitmap bitmap, int fallbackRes) {
        showImage();
        // A failed decode shows fallbackRes. With fallbackRes 0 the image view keeps whatever it
        // held, and animateIn still gets false.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (fallbackRes != 0) {
            imageView.setImageResource(fallbackRes);
        }
        presenter.animateIn(bitmap != null);
    }

    private void loadWithGlide(Object model, int placeholderRes, int fallbackRes, boolean animated, RequestOptions options) {
        showImage();
        // The application context keeps the request out of the hosting activity's lifecycle; reset
        // clears it with the same context.
        RequestBuilder<Drawable> request = Glide.with(getContext().getApplicationContext()).load(model);
        // Options are applied first, so a non-zero placeholder or fallback given here overrides
        // one set in options; 0 means none.
        if (options != null) {
            request = request.apply(options);
        }
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes);
        }
        if (fallbackRes != 0) {
            request = request.error(fallbackRes);
        }
        if (!animated) {
            request = request.dontAnimate();
        }
        // Both listener methods return false, so Glide still puts the resource or error drawable
        // into imageView; the listener only reports success or failure to animateIn.
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                presenter.animateIn(false);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                presenter.animateIn(true);
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void setViewButtonColorFilter(int color) {
        button.setColorFilter(color);
    }

    @Override
    public void setExtraImageColorFilter(int color) {
        extraImage.setColorFilter(color);
    }

    @Override
    public void setTextSize(int size) {
        // Size is in sp, so it scales with the user's font setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextViewGravity(int gravity) {
        // The int is used as a RelativeLayout rule verb. place drops the bottom rule, so the next
        // line adds it back to keep the text on the bottom edge.
        place(textView, gravity, 0);
        ((LayoutParams) textView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
    }

    @Override
    public void setViewDimensionHeight(int height) {
        // Keeps the current width; setViewDimensionWidth below keeps the height instead.
        size(this, getLayoutParams().width, height);
    }

    @Override
    public void setViewDimensionWidth(int width) {
        size(this, width, getLayoutParams().height);
    }

    @Override
    public void setViewPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Needs the card's params to be MarginLayoutParams, as the constructor's RelativeLayout params
     * are; params of another type make the cast throw.
     */
    @Override
    public void setViewMargin(int margin) {
        ((MarginLayoutParams) getLayoutParams()).setMargins(margin, margin, margin, margin);
    }

    @Override
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    @Override
    public void setButtonSize(int width, int height, int padding) {
        // Padding is inside the fixed size, so more padding shrinks the drawn bitmap, not the
        // button.
        size(button, width, height);
        button.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void setViewButtonBitmap(Bitmap bitmap) {
        button.setImageBitmap(bitmap);
        // The only call that makes the button visible.
        button.setVisibility(VISIBLE);
    }

    @Override
    public void setButtonGravityWithOffset(int gravity, int offset) {
        place(button, gravity, offset);
    }

    @Override
    public void setViewButtonGravity(int gravity) {
        place(button, gravity, 0);
    }

    @Override
    public void setCheckedBitmap(Bitmap bitmap, int width, int height, int gravity, float scale) {
        checkedBadge.setImageBitmap(bitmap);
        // size runs before place because place copies the current width and height. Scaling then
        // enlarges the drawing around its centre without changing the laid-out size.
        size(checkedBadge, width, height);
        place(checkedBadge, gravity, 0);
        checkedBadge.setScaleX(scale);
        checkedBadge.setScaleY(scale);
    }

    /** The check image is an image only, so the text size has nothing to apply to. */
    @Override
    public void setCheckImageSize(int width, int height, int padding, int textSize) {
        size(checkImage, width, height);
        checkImage.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void enableCheckImage() {
        checkImage.setVisibility(VISIBLE);
    }

    @Override
    public void setUncheckedImage(Bitmap bitmap, int width, int height, float scale) {
        // Sets no placement: setExtraImageGravity or setExtraImageGravityOffset does that, and
        // size keeps their rule because it edits the params in place.
        extraImage.setImageBitmap(bitmap);
        size(extraImage, width, height);
        extraImage.setScaleX(scale);
        extraImage.setScaleY(scale);
    }

    @Override
    public void setExtraImageGravityOffset(int gravity, int offset) {
        place(extraImage, gravity, offset);
    }

    @Override
    public void setExtraImageGravity(int gravity) {
        place(extraImage, gravity, 0);
    }

    @Override
    public void showExtraImage() {
        extraImageShown = true;
        extraImage.setVisibility(VISIBLE);
    }

    @Override
    public void setTextAllCaps(boolean allCaps) {
        textView.setAllCaps(allCaps);
    }

    @Override
    public void setTextFont(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    @Override
    public void enableCardMode() {
        setClipToOutline(true);
        // The elevation is 4 dp converted to pixels, for example 11 px at density 2.75; clipping
        // follows the outline set by setCardCornerRadiusInDP.
        setElevation(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setCardCornerRadiusInDP(final int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle spans the view's width and height at the time the outline is
                // built, and radius is passed to setRoundRect unchanged.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    /** Clears the image, text and animations; background, colours and badges stay. */
    @Override
    public void reset() {
        // Cancels any pending Glide load, so a late result cannot land in the reused card.
        Glide.with(getContext().getApplicationContext()).clear(imageView);
        imageView.clearAnimation();
        textView.clearAnimation();
        imageView.setImageDrawable(null);
        textView.setText("");
        // Leaves the image view full size and visible for the next loader; the text view keeps its
        // visibility.
        showImage();
    }

    @Override
    public void setText(String text) {
        textView.setText(text);
        textView.setVisibility(VISIBLE);
    }

    @Override
    public void clearText() {
        textView.setText("");
        textView.setVisibility(GONE);
    }

    @Override
    public void setImageResource(int res, int width, int height) {
        // Sets a fixed size and makes no animateIn call; a later loader's showImage restores full
        // size.
        size(imageView, width, height);
        imageView.setImageResource(res);
    }

    @Override
    public void startLoadingAnimation(Animation animation) {
        imageView.startAnimation(animation);
    }

    @Override
    public void setTextAnimation(Animation animation) {
        textView.startAnimation(animation);
    }

    @Override
    public void clearImage() {
        imageView.setImageDrawable(null);
        // Stays GONE until the next loader or reset calls showImage.
        imageView.setVisibility(GONE);
    }

    @Override
    public void showTextView() {
        textView.setVisibility(VISIBLE);
    }

    @Override
    public void enableView() {
        setEnabled(true);
        button.setEnabled(true);
        button.setAlpha(1f);
    }

    @Override
    public void disableView() {
        // A disabled card no longer calls onClick or notifyLongClick, and the button is dimmed to
        // half alpha; the check image and badges keep their state.
        setEnabled(false);
        button.setEnabled(false);
        button.setAlpha(0.5f);
    }

    @Override
    public void setDrawableResource(int res, int placeholderRes, int fallbackRes) {
        showImage();
        // A resource image is set synchronously, so animateIn(true) follows at once.
        imageView.setImageResource(res);
        presenter.animateIn(true);
    }

    @Override
    public void setBitmap(Bitmap bitmap, int placeholderRes, int fallbackRes) {
        showDecoded(bitmap, fallbackRes);
    }

    @Override
    public void setUri(Uri uri, int placeholderRes, int fallbackRes, boolean animated, RequestOptions options) {
        loadWithGlide(uri, placeholderRes, fallbackRes, animated, options);
    }

    @Override
    public void setServerPath(String path, int placeholderRes, int fallbackRes) {
        // Glide resolves a String model itself, as a URL or a path, and this load is always
        // animated.
        loadWithGlide(path, placeholderRes, fallbackRes, true, null);
    }

    @Override
    public void setLocalPath(String path, int placeholderRes, int fallbackRes) {
        loadWithGlide(new File(path), placeholderRes, fallbackRes, true, null);
    }

    @Override
    public void setRawResource(int res, int placeholderRes, int fallbackRes) {
        // decodeStream returns null for an unreadable resource, which showDecoded turns into the
        // fallback.
        showDecoded(BitmapFactory.decodeStream(getResources().openRawResource(res)), fallbackRes);
    }

    @Override
    public void setBytes(byte[] bytes, int placeholderRes, int fallbackRes) {
        // bytes must not be null; an empty array decodes to null and takes the fallback path.
        showDecoded(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), fallbackRes);
    }

    @Override
    public void setViewBackgroundDrawable(Drawable drawable) {
        setBackground(drawable);
    }

    @Override
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * The checked and unchecked setters both write the same checkImage, so the last one called
     * decides what it shows.
     */
    @Override
    public void setCheckedImage(int res) {
        checkImage.setImageResource(res);
    }

    @Override
    public void setCheckedImageColorFilter(int color) {
        checkImage.setColorFilter(color);
    }

    @Override
    public void setUnCheckedImage(int res) {
        checkImage.setImageResource(res);
    }

    @Override
    public void setUnCheckedImageColorFilter(int color) {
        checkImage.setColorFilter(color);
    }

    @Override
    public void showChecked() {
        // The checked badge appears only if setCheckedBitmap gave it a bitmap; extraImage is
        // hidden in the checked state either way.
        checkedBadge.setVisibility(checkedBadge.getDrawable() != null ? VISIBLE : GONE);
        extraImage.setVisibility(GONE);
    }

    @Override
    public void showUnchecked() {
        checkedBadge.setVisibility(GONE);
        // extraImage comes back only if showExtraImage was called earlier.
        extraImage.setVisibility(extraImageShown ? VISIBLE : GONE);
    }

    @Override
    public void clearLoadingAnimation() {
        imageView.clearAnimation();
    }

    @Override
    public void setImageAnimation(Animation animation) {
        imageView.startAnimation(animation);
    }

    @Override
    public void setImageTextAnimation(Animation animation) {
        // One Animation object runs on both views, so they move in step.
        imageView.startAnimation(animation);
        textView.startAnimation(animation);
    }
}
