/*
 * Holds mutable card state that is built by chaining. The constructor fixes id and text, and every
 * setter except setSelected returns the same item, so sources and flags can be set in one
 * expression. Setting one source leaves the others as they were, so an item can hold several
 * sources at once and the reading order decides which one shows. Nothing is validated: unset
 * sources stay null and unset flags stay false.
 */
package model;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.request.RequestOptions;

/**
 * One card's data: an id, a text and one image source (a drawable name, bitmap, uri, server path,
 * local path, raw resource name or asset path; the presenter takes the first one set, in that
 * order), plus its selected, loaded and locked state.
 */
public class ImageTextItem {
    /**
     * Like text, the id is fixed at construction, and no setter changes it.
     */
    private final int id;
    private final String text;
    private String drawableName;
    /**
     * The field keeps a reference to the bitmap passed in; this class neither copies it nor
     * recycles it.
     */
    private Bitmap bitmap;
    private Uri uri;
    /**
     * This field is written only by setUri, together with uri, so a later setUri replaces or
     * clears both at once.
     */
    private RequestOptions uriOptions;
    private String serverPath;
    private String localPath;
    private String rawName;
    private String assetPath;
    private boolean isNative;
    /**
     * setSelected returns void, so it can't sit inside a setter chain and has to be called on its
     * own.
     */
    private boolean selected;
    private boolean loaded;
    private boolean locked;

    public ImageTextItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getDrawableName() {
        return drawableName;
    }

    public ImageTextItem setDrawableName(String drawableName) {
        this.drawableName = drawableName;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageTextItem setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public RequestOptions getUriOptions() {
        return uriOptions;
    }

    /** options may be null; they are applied to the image request for the uri. */
    public ImageTextItem setUri(Uri uri, RequestOptions options) {
        this.uri = uri;
        this.uriOptions = options;
        return this;
    }

    public String getServerPath() {
        return serverPath;
    }

    public ImageTextItem setServerPath(String serverPath) {
        this.serverPath = serverPath;
        return this;
    }

    public String getLocalPath() {
        return localPath;
    }

    public ImageTextItem setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public String getRawName() {
        return rawName;
    }

    public ImageTextItem setRawName(String rawName) {
        this.rawName = rawName;
        return this;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public ImageTextItem setAssetPath(String assetPath) {
        this.assetPath = assetPath;
        return this;
    }

    public boolean isNative() {
        return isNative;
    }

    public ImageTextItem setNative(boolean isNative) {
        this.isNative = isNative;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ImageTextItem setLoaded(boolean loaded) {
        this.loaded = loaded;
        return this;
    }

    public boolean isLocked() {
        return locked;
    }

    public ImageTextItem setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }
}
