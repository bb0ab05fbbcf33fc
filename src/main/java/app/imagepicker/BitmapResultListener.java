/*
 * Gets the shared sizes array through PickerSettings, the type that the result processors accept.
 */
package app.imagepicker;

import android.graphics.Bitmap;

/**
 * Receives the picked image decoded to PickerSettings.sizes; null when it could not be loaded.
 */
public interface BitmapResultListener extends PickerSettings {
    void onBitmapLoaded(Bitmap bitmap);
}
