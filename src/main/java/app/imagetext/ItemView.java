/*
 * Lists every styling and content setter the card presenter applies to one card, so the presenter
 * can configure a card without holding Android widgets itself. The calls fall into layout (sizes,
 * padding, margin, gravity), text (size, font, caps, color, animation), check-mark and extra
 * images, card mode, and enabling or disabling the view. Images come through one setter per input
 * kind: drawable id, bitmap, Uri, server path, local path, raw resource or bytes.
 */
package app.imagetext;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

/**
 * The card view as ImageTextPresenter drives it. Sizes are px (or -1/-2 for match/wrap), gravities
 * are RelativeLayout rule verbs. Each image setter takes the placeholder and fallback drawable ids
 * (0 = none).
 */
public interface ItemView {

    void setViewButtonColorFilter(int color);

    void setExtraImageColorFilter(int color);

    void setTextSize(int size);

    void setTextViewGravity(int gravity);

    void setViewDimensionHeight(int height);

    void setViewDimensionWidth(int width);

    void setViewPadding(int padding);

    void setViewMargin(int margin);

    void setImageScaleType(ImageView.ScaleType scaleType);

    void setButtonSize(int width, int height, int padding);

    void setViewButtonBitmap(Bitmap bitmap);

    /**
     * Unlike setViewButtonGravity, this variant also takes an offset from the chosen gravity.
     */
    void setButtonGravityWithOffset(int gravity, int offset);

    void setViewButtonGravity(int gravity);

    /**
     * Sets the checked state from a bitmap with its own size, gravity and scale; setCheckedImage
     * further down sets it from a drawable id instead.
     */
    void setCheckedBitmap(Bitmap bitmap, int width, int height, int gravity, float scale);

    void setCheckImageSize(int width, int height, int padding, int textSize);

    void enableCheckImage();

    /**
     * Unlike setCheckedBitmap, the unchecked bitmap takes no gravity argument.
     */
    void setUncheckedImage(Bitmap bitmap, int width, int height, float scale);

    void setExtraImageGravityOffset(int gravity, int offset);

    void setExtraImageGravity(int gravity);

    void showExtraImage();

    void setTextAllCaps(boolean allCaps);

    void setTextFont(Typeface typeface);

    void enableCardMode();

    void setCardCornerRadiusInDP(int radius);

    void reset();

    void setText(String text);

    void clearText();

    /**
     * Takes a width and height but, unlike the source setters below, no placeholder or fallback
     * ids.
     */
    void setImageResource(int res, int width, int height);

    void startLoadingAnimation(Animation animation);

    void setTextAnimation(Animation animation);

    void clearImage();

    void showTextView();

    void enableView();

    void disableView();

    void setDrawableResource(int res, int placeholderRes, int fallbackRes);

    void setBitmap(Bitmap bitmap, int placeholderRes, int fallbackRes);

    /**
     * The only source setter with an animation flag and Glide RequestOptions, so per-request
     * options apply to Uri loads alone.
     */
    void setUri(Uri uri, int placeholderRes, int fallbackRes, boolean animated, RequestOptions options);

    void setServerPath(String path, int placeholderRes, int fallbackRes);

    void setLocalPath(String path, int placeholderRes, int fallbackRes);

    void setRawResource(int res, int placeholderRes, int fallbackRes);

    void setBytes(byte[] bytes, int placeholderRes, int fallbackRes);

    void setViewBackgroundDrawable(Drawable drawable);

    void setTextColor(int color);

    void setCheckedImage(int res);

    void setCheckedImageColorFilter(int color);

    void setUnCheckedImage(int res);

    void setUnCheckedImageColorFilter(int color);

    void showChecked();

    void showUnchecked();

    void clearLoadingAnimation();

    void setImageAnimation(Animation animation);

    void setImageTextAnimation(Animation animation);
}
