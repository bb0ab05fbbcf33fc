package com.dorvinia.backgrounderaser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pans a view with one finger and, when zoomable, scales it with two.
 */
public class ImageTouchListener {

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 5f;

    public View.OnTouchListener createFor(final boolean zoomable) {
        return new View.OnTouchListener() {
            private float lastX, lastY, startSpacing, startScale;
            private boolean scaling;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        scaling = false;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (zoomable && event.getPointerCount() == 2) {
                            startSpacing = spacing(event);
                            startScale = view.getScaleX();
                            scaling = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (scaling) {
                            // Panning stays off until every finger is lifted, so the view does not
                            // jump to the remaining finger.
                            if (event.getPointerCount() >= 2 && startSpacing > 0) {
                                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * spacing(event) / startSpacing));
                                view.setScaleX(scale);
                                view.setScaleY(scale);
                            }
                        } else {
                            view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                            view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
    }

    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
