/*
 * Rewrites a URL against an optional base that is read from the system property on every call, so
 * a change to the property applies to the very next URL.
 */
package app.net;

/**
 * The one setting that points the app's servers (in-house ads, online backgrounds) at another
 * machine. Unset, every URL keeps its own host. Set (system property {@value #PROPERTY}, for
 * example http://127.0.0.1:8080), "https://host/path" becomes "BASE/host/path".
 */
public final class ServerSetting {

    public static final String PROPERTY = "app.server.base";

    private ServerSetting() {
    }

    public static String url(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        return base + "/" + url.replaceFirst("^https?://", "");
    }
}
