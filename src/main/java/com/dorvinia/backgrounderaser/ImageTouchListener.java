/*
 * Each call returns a new TouchListenerBuilder, so every view gets its own gesture state, with
 * scale kept between MIN_SCALE and MAX_SCALE, 0.5 and 5.
 */
package com.dorvinia.backgrounderaser;

import android.view.View;

/**
 * Pans a view with one finger and, when zoomable, scales it with two: a TouchListenerBuilder
 * without rotation.
 */
public class ImageTouchListener {

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 5f;

    public View.OnTouchListener createFor(final boolean zoomable) {
        return new TouchListenerBuilder()
                .setMovable(true)
                .setScalable(zoomable)
                .setMinScale(MIN_SCALE)
                .setMaxScale(MAX_SCALE);
    }
}
