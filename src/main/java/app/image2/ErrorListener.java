/*
 * Callback that receives a failure's throwable and a context message.
 */
package app.image2;

public interface ErrorListener {
    void onError(Throwable error, String message);
}
