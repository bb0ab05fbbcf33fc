/*
 * A mutable holder with a no-argument constructor, filled one setter at a time. Until set, each
 * field stays null, or 0 for id. Code reading the holder gets the ad image and url through the
 * getters.
 */
package models;

/** One in-house interstitial ad, as Interstitial.php serves it. */
public class ViewEvent {
    private int id;
    private String adImage;
    private String packageName;
    private String url;
    private String requestingApp;
    private String accountName;
    private String createdDate;
    private String status;

    public void setId(int id) { this.id = id; }
    public void setAdImage(String adImage) { this.adImage = adImage; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setUrl(String url) { this.url = url; }
    public void setRequestingApp(String requestingApp) { this.requestingApp = requestingApp; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }
    public void setStatus(String status) { this.status = status; }

    public String getAdImage() { return adImage; }
    public String getUrl() { return url; }
}
