/*
 * Handles gestures for a single view, configured through chained setters. One finger shifts the
 * view's translation by the distance moved since the down event. A second finger switches to pinch
 * scaling, and to rotation if enabled, measured against the pose recorded when it landed. An
 * optional GestureDetector sees every raw event first, and an optional Callback hears down and up
 * or cancel. Gesture state lives in fields, so one instance serves one view at a time.
 */
package com.dorvinia.backgrounderaser;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.image.AnglePoint;

/**
 * Touch listener that moves a view with one finger and scales and rotates it with two. Pointer
 * positions are taken in the parent's coordinates, so the view's own scale and rotation do not
 * feed back into the gesture.
 */
public class TouchListenerBuilder implements View.OnTouchListener {

    /** Told when a touch on the view starts and when it ends. */
    public interface Callback {
        void onTouchCallback(View v);

        void onTouchUpCallback(View v);
    }

    /**
     * Defaults: moving and scaling on, rotation off, scale clamped between 0.5 and 10.
     */
    private boolean movable = true;
    private boolean rotatable = false;
    private boolean scalable = true;
    private float minScale = 0.5f;
    private float maxScale = 10f;
    private Callback callback;
    private GestureDetector gestureDetector;

    /**
     * The pose when the current one-finger move began: its touch point and the view's translation.
     */
    private float downX, downY, startTranslationX, startTranslationY;
    /**
     * The pose when the second finger landed: the finger spacing, the scale and the rotation.
     */
    private float startDistance, startScale, startRotation;
    private final AnglePoint startVector = new AnglePoint();
    /**
     * True only between a second finger landing and one of the two lifting.
     */
    private boolean multiTouch;

    public TouchListenerBuilder setMovable(boolean movable) {
        this.movable = movable;
        return this;
    }

    public TouchListenerBuilder setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
        return this;
    }

    public TouchListenerBuilder setScalable(boolean scalable) {
        this.scalable = scalable;
        return this;
    }

    public TouchListenerBuilder setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public TouchListenerBuilder setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        return this;
    }

    public TouchListenerBuilder setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public TouchListenerBuilder setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector gets the untransformed event, in the view's own coordinates.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // Pointer positions in the parent's coordinates
        MotionEvent ev = MotionEvent.obtain(event);
        // At a view scale of 2, a finger moving 10 screen px moves only 5 px in the view's
        // coordinates. After this transform and offset it moves 10, so the view follows the finger
        // one to one.
        ev.transform(view.getMatrix());
        ev.offsetLocation(view.getLeft(), view.getTop());
        try {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    multiTouch = false;
                    startMove(view, ev);
                    if (callback != null) {
                        callback.onTouchCallback(view);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only the second finger starts a pinch. Rotation also runs only inside a
                    // pinch, so it needs scalable set as well.
                    if (scalable && ev.getPointerCount() == 2) {
                        multiTouch = true;
                        startDistance = distance(ev);
                        // Scale is read from X alone; this listener always sets X and Y together.
                        startScale = view.getScaleX();
                        startRotation = view.getRotation();
                        startVector.set(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays down continues the move from where it is
                    if (ev.getPointerCount() == 2) {
                        multiTouch = false;
                        // With exactly two fingers down, the one staying is index 1 if index 0
                        // lifted, else index 0. The move is re-based on it, so the view does not
                        // jump.
                        int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                        downX = ev.getX(remaining);
                        downY = ev.getY(remaining);
                        startTranslationX = view.getTranslationX();
                        startTranslationY = view.getTranslationY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (multiTouch && ev.getPointerCount() >= 2) {
                        // Fingers at the same point give zero spacing, which is skipped to avoid
                        // dividing by it. For example, spacing growing from 200 to 300 at scale 1
                        // gives 1.5; at scale 8 it would give 12, clamped to maxScale.
                        if (startDistance > 0) {
                            float scale = Math.max(minScale, Math.min(maxScale, startScale * distance(ev) / startDistance));
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }
                        if (rotatable) {
                            AnglePoint from = new AnglePoint();
                            from.set(startVector);
                            AnglePoint to = new AnglePoint();
                            to.set(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
                            // A NaN angle leaves the rotation unchanged.
                            float angle = AnglePoint.angleBetween(from, to);
                            if (!Float.isNaN(angle)) {
                                view.setRotation(startRotation + angle);
                            }
                        }
                    } else if (movable && !multiTouch) {
                        // getX() is the first pointer. With one finger, translation is the start
                        // translation plus the distance moved since the down event.
                        view.setTranslationX(startTranslationX + ev.getX() - downX);
                        view.setTranslationY(startTranslationY + ev.getY() - downY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    multiTouch = false;
                    if (callback != null) {
                        callback.onTouchUpCallback(view);
                    }
                    break;
                default:
                    break;
            }
        } finally {
            // Recycling in finally returns the obtained copy to the pool even if a callback
            // throws.
            ev.recycle();
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void startMove(View view, MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
    }

    /**
     * The spacing of the first two pointers, in parent coordinates.
     */
    private static float distance(MotionEvent ev) {
        float dx = ev.getX(1) - ev.getX(0);
        float dy = ev.getY(1) - ev.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
