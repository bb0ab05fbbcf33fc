/*
 * A mutable holder with a no-argument constructor, filled one setter at a time. Until its setter
 * runs, a field is null, or 0 for id and sequenceNo. Code reading the holder gets the icon, name,
 * url and sequence number through the getters.
 */
package models;

/** One app of the "more apps" grid, as MoreApps.php serves it. */
public class MoreAppsModel {
    private int id;
    private String appIcon;
    private String appName;
    private String url;
    private int sequenceNo;
    private String createdDate;

    public void setId(int id) { this.id = id; }
    public void setAppIcon(String appIcon) { this.appIcon = appIcon; }
    public void setAppName(String appName) { this.appName = appName; }
    public void setUrl(String url) { this.url = url; }
    public void setSequenceNo(int sequenceNo) { this.sequenceNo = sequenceNo; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }

    public String getAppIcon() { return appIcon; }
    public String getAppName() { return appName; }
    public String getUrl() { return url; }
    public int getSequenceNo() { return sequenceNo; }
}
