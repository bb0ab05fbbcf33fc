/*
 * Holds string resource ids as public static int fields, mixing R-backed entries with fixed
 * integer literals. The R-backed groups follow R automatically; the literal fields keep their
 * numbers however the resources change. Every field is non-final, so any code can reassign it, and
 * readers get the stored value at run time.
 */
package app.image;

import com.dorvinia.backgrounderaser.R;

public abstract class StringIds {
    // Read by AddBackgroundActivity, valued from R
    public static int appName = R.string.appName;
    public static int closeLabel = R.string.closeLabel;
    public static int emailSubjectPrefix = R.string.emailSubjectPrefix;
    public static int errorMessage = R.string.errorMessage;
    public static int errorTitle = R.string.errorTitle;
    public static int exportErrorPrefix = R.string.exportErrorPrefix;
    public static int feedbackPrompt = R.string.feedbackPrompt;
    public static int loadingMessage = R.string.loadingMessage;
    public static int savingMessage = R.string.savingMessage;
    public static int tryAgainHint = R.string.tryAgainHint;
    public static int versionLabel = R.string.versionLabel;
    public static int watermarkHint = R.string.watermarkHint;

    /**
     * Literal block: the compiler does not check these numbers against R, so a stale value shows
     * up only when the string is looked up, either as Resources.NotFoundException or as the wrong
     * text.
     */
    public static int stringUpperA = 2131820720;

    public static int stringUpperB = 2131820730;

    public static int stringUpperC = 2131820735;

    public static int stringUpperD = 2131820736;

    /**
     * premiumActive, like the other descriptive names in this block, such as helpMessage,
     * tutorialStart and privacyUnavailable, is a literal not linked to R.
     */
    public static int premiumActive = 2131820755;

    public static int stringUpperF = 2131820779;

    public static int helpMessage = 2131820782;

    public static int stringUpperH = 2131820845;

    public static int helpCancel = 2131820849;

    public static int premiumRewardClose = 2131820850;

    public static int stringUpperK = 2131820856;

    public static int tutorialStart = 2131820870;

    public static int stringUpperM = 2131820883;

    public static int stringUpperN = 2131820886;

    public static int stringUpperO = 2131820887;

    public static int stringUpperP = 2131820890;

    public static int stringUpperQ = 2131820891;

    public static int privacyUnavailable = 2131820893;

    public static int stringUpperS = 2131820896;

    public static int stringUpperT = 2131820912;

    public static int premiumRewardTitle = 2131820914;

    public static int premiumRewardMessage = 2131820915;

    // Read by ImageUtils.createBadgeBitmap and MailLauncher.
    public static int badgeText = R.string.badgeText;
    public static int noEmailApp = R.string.noEmailApp;

    public static int stringUpperW = 2131820916;

    public static int stringUpperX = 2131820917;

    public static int stringUpperY = 2131820920;

    public static int stringUpperZ = 2131820932;

    /**
     * Each statement here pairs two literal fields that share a declaration but are otherwise
     * unrelated; premiumMailAppName, premiumMailRecipient, premiumMailDoNotEdit and upgradeLabel
     * are literals as well.
     */
    public static int stringLowerA0 = 2131820933, premiumMailAppName = 2131820586;
    public static int stringLowerB0 = 2131820937, stringLowerB = 2131820587;
    public static int stringLowerC0 = 2131820950, stringLowerC = 2131820590;
    public static int stringLowerD0 = 2131820951, stringLowerD = 2131820593;
    public static int stringLowerE0 = 2131820955, stringLowerE = 2131820594;
    public static int stringLowerF0 = 2131820974, stringLowerF = 2131820645;
    public static int stringLowerG0 = 2131820975, premiumMailRecipient = 2131820656;
    public static int stringLowerH0 = 2131820988, stringLowerH = 2131820657;
    public static int stringLowerI0 = 2131820989, premiumMailDoNotEdit = 2131820662;
    public static int stringLowerJ0 = 2131820990, stringLowerJ = 2131820665;
    public static int tutorialMessage = 2131820991, stringLowerK = 2131820666;
    public static int tutorialTitle = 2131820992, stringLowerL = 2131820667;
    public static int stringLowerM0 = 2131821000, stringLowerM = 2131820669;
    public static int privacyOptions = 2131821002, stringLowerN = 2131820670;
    public static int stringLowerO0 = 2131821008, stringLowerO = 2131820671;
    public static int stringLowerP0 = 2131821033, stringLowerP = 2131820672;
    public static int stringLowerQ0 = 2131821034, stringLowerQ = 2131820673;
    public static int premiumRewardWatch = 2131821035, stringLowerR = 2131820674;
    public static int helpOpenSample = 2131821038, stringLowerS = 2131820675;
    public static int stringLowerT0 = 2131821041, stringLowerT = 2131820676;
    public static int stringLowerU0 = 2131821042, upgradeLabel = 2131820699;
    public static int helpTitle = 2131820705;
    public static int stringLowerW = 2131820714;
    public static int stringLowerX = 2131820717;
    public static int notAnImage = 2131820718;
    public static int stringLowerZ = 2131820719;

    // Descriptive names, valued from R
    public static int appNamePrefix = R.string.appNamePrefix;
    /**
     * From here the values are read from R again, so a string renamed or removed in the resources
     * breaks the build instead of failing at run time.
     */
    public static int appTitle = R.string.appTitle;
    public static int cancelLabel = R.string.cancelLabel;
    public static int deviceInfoLabel = R.string.deviceInfoLabel;
    public static int feedbackEmail = R.string.feedbackEmail;
    public static int exportFailedMessage = R.string.exportFailedMessage;
    public static int exportingMessage = R.string.exportingMessage;
    public static int feedbackHint = R.string.feedbackHint;
    /**
     * A string id. ResourceIds.feedbackTitle has the same name but holds a view id, so the
     * qualifying class decides which kind is used.
     */
    public static int feedbackTitle = R.string.feedbackTitle;
    public static int originalSizeLabel = R.string.originalSizeLabel;
    public static int reducedSizeLabel = R.string.reducedSizeLabel;
    public static int sendLabel = R.string.sendLabel;
    public static int smallSizeLabel = R.string.smallSizeLabel;
    public static int thankYouPrefix = R.string.thankYouPrefix;

    // Premium screen (app.billing.PaywallView): descriptive names, valued from R
    public static int headline = R.string.premium_headline;
    /**
     * The premium_ prefix exists only in the resource names: code uses headline or feature1, while
     * the resources are named premium_headline and so on.
     */
    public static int feature1 = R.string.premium_feature1;
    public static int feature2 = R.string.premium_feature2;
    public static int subtitleFormat = R.string.premium_subtitle_format;
    public static int savingsFormat = R.string.premium_savings_format;
    public static int annualFormat = R.string.premium_annual_format;
    public static int lifetimeFormat = R.string.premium_lifetime_format;
}
