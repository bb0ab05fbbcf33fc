package resources;

import com.dorvinia.backgrounderaser.R;

/** Animation ids of the image-text widget. */
public abstract class Anims {
    /** Runs on the placeholder while a card's image loads. */
    public static int loading = R.anim.imagetext_loading;
}
