/*
 * Shrinks the text in one-pixel steps until every word fits the line width and the laid-out text
 * fits the height, then applies that size. The last size set from outside is the ceiling. Changes
 * to the text, the size or the view's dimensions all run fitText. fitText tries sizes on a copied
 * paint and writes the result through the superclass, so the result never becomes a new ceiling.
 */
package com.msl.textmodule;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shrinks its text until it fits the view's box. The size set on the view is the
 * largest it uses.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * This floor is converted to pixels for the display in fitText: 6sp is 18px at a scaled
     * density of 3.
     */
    private static final float MIN_TEXT_SIZE_SP = 6f;

    /**
     * This is the ceiling in pixels. It is 0 until a constructor or setTextSize records it, and
     * fitText does nothing while it is 0.
     */
    private float maxTextSize;
    private boolean resizing;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Only a size set from outside becomes the new ceiling; while resizing is set, the ceiling
        // is left alone.
        if (!resizing) {
            maxTextSize = getTextSize();
            fitText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout passes that keep the same size skip the search.
        if (w != oldw || h != oldh) {
            fitText();
        }
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // With no room, no text or no ceiling yet, the current size stays.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // The paint is a copy, so trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        // The text is split on runs of whitespace; leading whitespace adds an empty word, which
        // measures 0.
        String[] words = text.toString().split("\\s+");
        float size = maxTextSize;
        while (size > minSize) {
            paint.setTextSize(size);
            // Laid out as the view lays out its own text, so a size that fits here fits on screen
            StaticLayout layout;
            // StaticLayout.Builder and the break strategy and hyphenation getters need API 23.
            // Below that, the older constructor takes only spacing and padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                        .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                        .setIncludePad(getIncludeFontPadding())
                        .setBreakStrategy(getBreakStrategy())
                        .setHyphenationFrequency(getHyphenationFrequency())
                        .build();
            } else {
                layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                        getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            }
            // A word wider than the box would be split across lines, so each word is measured whole
            boolean wordsFit = true;
            for (String word : words) {
                if (paint.measureText(word) > width) {
                    wordsFit = false;
                }
            }
            if (wordsFit && layout.getHeight() <= height) {
                break;
            }
            // The search goes down one pixel per step: a 40px ceiling in a box that fits 32px
            // tries nine sizes.
            size -= 1f;
        }
        resizing = true;
        // If nothing fits, the loop stops at or below the floor and the floor is used: a ceiling
        // of 40.5 with a floor of 18 ends at 17.5 and is set as 18. A ceiling at or below the
        // floor skips the loop and is raised to the floor.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
        resizing = false;
    }
}
