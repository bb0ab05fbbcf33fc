/*
 * Shares PickerSettings with BitmapResultListener, so either can go to the result processors.
 */
package app.imagepicker;

import android.net.Uri;

/**
 * Receives the picked image as a Uri; null when the camera left no photo.
 */
public interface ImagePickerCallback extends PickerSettings {
    void onImagePicked(Uri uri);
}
