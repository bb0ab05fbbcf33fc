/*
 * Holds the integer string resource IDs that DeviceInfo.getDeviceInfo passes to getString to label
 * each line of its report. The fields are public, static and not final, so any code can reassign
 * them, and getString then resolves whatever value they hold at that moment.
 */
package app.image2;

/**
 * References to strings id
 */
public abstract class StringIds {
    public static int brandLabel = 2131820604;
    public static int cpuAbiLabel = 2131820649;
    public static int deviceLabel = 2131820658;
    public static int displayLabel = 2131820660;
    public static int hardwareLabel = 2131820704;
    public static int hostLabel = 2131820715;
    public static int idLabel = 2131820659;
    public static int manufacturerLabel = 2131820756;
    public static int modelLabel = 2131820780;
    public static int productLabel = 2131820898;
    public static int sdkLabel = 2131820938;
    public static int stringRes7f110195 = 2131820949;
    public static int tagsLabel = 2131820973;
    public static int typeLabel = 2131821007;
    public static int userLabel = 2131821011;
    public static int stringRes7f1101db = 2131821019;
    public static int stringRes7f1101dd = 2131821021;
    public static int stringRes7f1101de = 2131821022;
    public static int stringRes7f1101df = 2131821023;
    public static int stringRes7f1101e0 = 2131821024;
    public static int releaseLabel = 2131821032;
}
