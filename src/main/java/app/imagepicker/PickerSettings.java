/*
 * All implementers share one sizes array, an implicitly static final field whose elements can
 * still change. By default width and height are 0, so the fraction 1 keeps the image's own size.
 */
package app.imagepicker;

/**
 * The listener type that app.image2.ImageUtils.processCameraResult and processGalleryResult take.
 * sizes[0] and sizes[1] are the width and height that a picked bitmap is fitted to; while either
 * is 0, sizes[2] is used instead, as a fraction of the image's own size.
 */
public interface PickerSettings {
    float[] sizes = {0f, 0f, 1f};
}
