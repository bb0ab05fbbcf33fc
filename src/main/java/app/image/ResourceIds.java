/*
 * Holds view ids as public static int fields, so other classes can refer to views by these names.
 * The fields fall into three groups: R-backed fields at the top, a long block of fixed integer
 * literals, and R-backed fields with descriptive names at the end. R-backed fields take whatever
 * value R has in the build, while the literal fields keep their numbers however the resource table
 * changes. No field is final, so any code can reassign one, and callers read the stored value at
 * run time instead of an inlined constant.
 */
package app.image;

import com.dorvinia.backgrounderaser.R;

/**
 * Abstract and holding only static members, so no instance can be created directly; every access
 * goes through the class name.
 */
public abstract class ResourceIds {
    // Read by AddBackgroundActivity, valued from R
    public static int exportButton = R.id.exportButton;
    public static int headerTitle = R.id.headerTitle;
    public static int toolsLabel = R.id.toolsLabel;
    public static int optionsLabel = R.id.optionsLabel;
    public static int alphaLabel = R.id.alphaLabel;
    public static int brandLabel = R.id.brandLabel;
    public static int watermarkLabel = R.id.watermarkLabel;
    public static int stickerLabel = R.id.stickerLabel;
    public static int effectsLabel = R.id.effectsLabel;
    public static int footerLabel = R.id.footerLabel;
    public static int watermarkLayout = R.id.watermarkLayout;
    public static int watermarkImage = R.id.watermarkImage;
    public static int watermarkText = R.id.watermarkText;
    public static int optionsLayout = R.id.optionsLayout;
    public static int toolsLayout = R.id.toolsLayout;
    public static int toggleButton = R.id.toggleButton;
    public static int slideLayout = R.id.slideLayout;
    public static int containerLayout = R.id.containerLayout;
    public static int flipButton = R.id.flipButton;
    public static int canvasLayout = R.id.canvasLayout;
    public static int canvasContainer = R.id.canvasContainer;
    public static int photoImageView = R.id.photoImageView;
    public static int filterImageView = R.id.filterImageView;
    public static int effectsTab = R.id.effectsTab;
    public static int effectsTabIcon = R.id.effectsTabIcon;
    public static int effectsTabLabel = R.id.effectsTabLabel;
    public static int stickersTab = R.id.stickersTab;
    public static int stickersTabIcon = R.id.stickersTabIcon;
    public static int stickersTabLabel = R.id.stickersTabLabel;
    public static int textButton = R.id.textButton;
    public static int textButtonIcon = R.id.textButtonIcon;
    public static int textButtonLabel = R.id.textButtonLabel;
    public static int stickerRecyclerView = R.id.stickerRecyclerView;
    public static int effectRecyclerView = R.id.effectRecyclerView;
    public static int alphaSeekBar = R.id.alphaSeekBar;
    public static int opacitySeekBar = R.id.opacitySeekBar;
    public static int contrastSeekBar = R.id.contrastSeekBar;
    public static int brightnessSeekBar = R.id.brightnessSeekBar;
    public static int saturationSeekBar = R.id.saturationSeekBar;
    public static int dialogTitle = R.id.dialogTitle;
    public static int dialogMessage = R.id.dialogMessage;
    public static int dialogSendButton = R.id.dialogSendButton;
    public static int dialogCloseButton = R.id.dialogCloseButton;

    /**
     * From here the values are plain literals the compiler cannot check against R, so a stale
     * number shows up only at run time, for example as a null from findViewById or a lookup of the
     * wrong view. Each statement declares several independent fields; sharing a line ties them
     * together neither in value nor in use.
     */
    public static int resourceUpperA0 = 2131296785, resourceUpperA = 2131296453, resourceUpperA1 = 2131297116;
    public static int exitMessage = 2131296787, resourceUpperB = 2131296454, resourceUpperB1 = 2131297117;
    public static int exitAdContainer = 2131296813, resourceUpperC = 2131296455, resourceUpperC1 = 2131297118;
    public static int cancelExitButton = 2131296824, resourceUpperD = 2131296456, resourceUpperD1 = 2131297119;
    public static int resourceUpperE0 = 2131296844, resourceUpperE = 2131296457, resourceUpperE1 = 2131297120;
    public static int resourceUpperF0 = 2131296845, resourceUpperF = 2131296458, resourceUpperF1 = 2131297121;
    public static int resourceUpperG0 = 2131296846, resourceUpperG = 2131296459, resourceUpperG1 = 2131297122;
    public static int resourceUpperH0 = 2131296847, resourceUpperH = 2131296511, resourceUpperH1 = 2131297124;
    public static int resourceUpperI0 = 2131296848, resourceUpperI = 2131296512, resourceUpperI1 = 2131297125;
    public static int resourceUpperJ0 = 2131296865, resourceUpperJ = 2131296525, resourceUpperJ1 = 2131297126;

    public static int resourceUpperK0 = 2131296866, resourceUpperK = 2131296573, resourceUpperK1 = 2131297127;

    public static int resourceUpperL0 = 2131296868, resourceUpperL = 2131296574, resourceUpperL1 = 2131297128;
    /**
     * premiumContainer, upgradeButton and privacyButton have descriptive names but are still
     * literals, so they need the same manual check as the fields around them whenever the
     * resources change.
     */
    public static int premiumContainer = 2131296894, resourceUpperM = 2131296575, resourceUpperM1 = 2131297130;
    public static int upgradeButton = 2131296900, resourceUpperN = 2131296576, resourceUpperN1 = 2131297132;
    public static int privacyButton = 2131296905, resourceUpperO = 2131296577, resourceUpperO1 = 2131297133;

    public static int resourceUpperP0 = 2131296914, exitTitle = 2131296626, resourceUpperP1 = 2131297134;

    public static int resourceUpperQ0 = 2131296916, resourceUpperQ = 2131296630, resourceUpperQ1 = 2131297135;

    public static int resourceUpperR0 = 2131296921, resourceUpperR = 2131296647, resourceUpperR1 = 2131297137;

    public static int resourceUpperS0 = 2131296922, resourceUpperS = 2131296651, resourceUpperS1 = 2131297138;

    public static int resourceUpperT0 = 2131296923, resourceUpperT = 2131296652, resourceUpperT1 = 2131297140;

    public static int resourceUpperU0 = 2131296924, resourceUpperU = 2131296653, resourceUpperU1 = 2131297141;

    public static int resourceUpperV0 = 2131296925, resourceUpperV = 2131296656, resourceUpperV1 = 2131297142;

    public static int resourceUpperW0 = 2131296926, resourceUpperW = 2131296657, resourceUpperW1 = 2131297143;

    public static int resourceUpperX0 = 2131296927, resourceUpperX = 2131296658, resourceUpperX1 = 2131297145;

    public static int resourceUpperY0 = 2131296928, resourceUpperY = 2131296664, resourceUpperY1 = 2131297146;

    public static int resourceUpperZ0 = 2131296929, resourceUpperZ = 2131296675, resourceUpperZ1 = 2131297147;

    /**
     * Rows from here declare up to four fields each. Every initializer is a separate constant, so
     * reordering fields within a statement changes no value.
     */
    public static int resourceLowerA0 = 2131296676, mainBanner = 2131296337, resourceLowerA1 = 2131296930, resourceLowerA2 = 2131297148;
    public static int resourceLowerB0 = 2131296677, resourceLowerB = 2131296402, resourceLowerB1 = 2131296931, resourceLowerB2 = 2131297151;
    public static int resourceLowerC0 = 2131296678, resourceLowerC = 2131296403, resourceLowerC1 = 2131296932, resourceLowerC2 = 2131297153;
    public static int resourceLowerD0 = 2131296684, resourceLowerD = 2131296404, resourceLowerD1 = 2131296933, resourceLowerD2 = 2131297154;
    public static int resourceLowerE0 = 2131296685, resourceLowerE = 2131296405, resourceLowerE1 = 2131296935, resourceLowerE2 = 2131297155;
    public static int resourceLowerF0 = 2131296686, resourceLowerF = 2131296428, resourceLowerF1 = 2131296936, resourceLowerF2 = 2131297157;
    public static int resourceLowerG0 = 2131296687, resourceLowerG = 2131296429, resourceLowerG1 = 2131296940, resourceLowerG2 = 2131297158;
    public static int resourceLowerH0 = 2131296688, resourceLowerH = 2131296430, resourceLowerH1 = 2131296941, resourceLowerH2 = 2131297159;
    public static int resourceLowerI0 = 2131296689, resourceLowerI = 2131296431, resourceLowerI1 = 2131296942, resourceLowerI2 = 2131297160;
    public static int resourceLowerJ0 = 2131296691, resourceLowerJ = 2131296432, resourceLowerJ1 = 2131296943, resourceLowerJ2 = 2131297161;

    public static int resourceLowerK0 = 2131296692, resourceLowerK = 2131296433, resourceLowerK1 = 2131296944, resourceLowerK2 = 2131297162;

    public static int resourceLowerL0 = 2131296697, resourceLowerL = 2131296434, resourceLowerL1 = 2131296955, resourceLowerL2 = 2131297163;
    public static int resourceLowerM0 = 2131296698, resourceLowerM = 2131296435, resourceLowerM1 = 2131296956, resourceLowerM2 = 2131297164;
    /**
     * mainBanner, cameraButton, galleryButton, helpButton, versionText, exitButton and homeTitle
     * in this stretch are literals too, despite their descriptive names.
     */
    public static int resourceLowerN0 = 2131296699, cameraButton = 2131296436, resourceLowerN1 = 2131296957, resourceLowerN2 = 2131297165;
    public static int resourceLowerO0 = 2131296700, resourceLowerO = 2131296438, resourceLowerO1 = 2131296981, versionText = 2131297186;

    public static int resourceLowerP0 = 2131296701, galleryButton = 2131296439, resourceLowerP1 = 2131296982, resourceLowerP2 = 2131297200;

    public static int resourceLowerQ0 = 2131296703, helpButton = 2131296440, resourceLowerQ1 = 2131296994, resourceLowerQ2 = 2131297201;

    public static int resourceLowerR0 = 2131296704, resourceLowerR = 2131296441, resourceLowerR1 = 2131297029, resourceLowerR2 = 2131297202;

    public static int resourceLowerS0 = 2131296706, resourceLowerS = 2131296442, resourceLowerS1 = 2131297030, exitButton = 2131297213;

    public static int resourceLowerT0 = 2131296707, resourceLowerT = 2131296446, resourceLowerT1 = 2131297032, resourceLowerT2 = 2131297214;

    public static int resourceLowerU = 2131296447, resourceLowerU1 = 2131297033, resourceLowerU2 = 2131297215;

    public static int resourceLowerV0 = 2131296736, resourceLowerV = 2131296448, resourceLowerV1 = 2131297066, resourceLowerV2 = 2131297216;

    public static int resourceLowerW0 = 2131296737, resourceLowerW = 2131296449, resourceLowerW1 = 2131297086, resourceLowerW2 = 2131297217;

    public static int resourceLowerX0 = 2131296738, resourceLowerX = 2131296450, resourceLowerX1 = 2131297113;

    public static int homeTitle = 2131296739, resourceLowerY = 2131296451, resourceLowerY1 = 2131297114;

    public static int resourceLowerZ0 = 2131296781, resourceLowerZ = 2131296452, resourceLowerZ1 = 2131297115;

    // Descriptive names, valued from R
    public static int rootLayout = R.id.rootLayout;
    /**
     * The values come from R again, so every name here must exist as an id in the resources, or
     * the build fails.
     */
    public static int backButton = R.id.backButton;
    public static int doneButton = R.id.doneButton;
    public static int titleText = R.id.titleText;
    public static int subtitleText = R.id.subtitleText;
    public static int previewImageId = R.id.previewImageId;
    public static int resultImageId = R.id.resultImageId;
    public static int containerId = R.id.containerId;
    public static int blurSeekBarId = R.id.blurSeekBarId;
    public static int optionFirst = R.id.optionFirst;
    public static int optionSecond = R.id.optionSecond;
    public static int optionThird = R.id.optionThird;
    /**
     * Holds a view id, while StringIds.feedbackTitle holds a string id. Passing the wrong one to a
     * view or string lookup fails or finds the wrong resource, so the qualifying class matters.
     */
    public static int feedbackTitle = R.id.feedbackTitle;
    public static int feedbackBody = R.id.feedbackBody;
    public static int feedbackSend = R.id.feedbackSend;
    public static int feedbackCancel = R.id.feedbackCancel;
}
