/*
 * Collects every premium view id in one class. Each is a non-final static int assigned from R when
 * the class first loads, so callers find views through these fields.
 */
package app.res;

import com.dorvinia.backgrounderaser.R;

/**
 * View ids of the premium screen (PaywallView's page and result dialog, PremiumActivity's reward
 * dialog), valued from R.
 */
public abstract class PremiumViewIds {
    /**
     * Page-level ids: the divider, back and terms buttons, title, headline, the container of the
     * feature rows, intro text and disclaimer.
     */
    public static int divider = R.id.premium_divider;
    public static int backButton = R.id.premium_back_button;
    public static int termsButton = R.id.premium_terms_button;
    public static int titleText = R.id.premium_title_text;
    public static int headlineText = R.id.premium_headline_text;
    public static int featureContainer = R.id.premium_feature_container;
    public static int introText = R.id.premium_intro_text;
    public static int disclaimer = R.id.premium_disclaimer;
    /**
     * The ribbon, sale and trial badges, the annual savings badge and label, and the upgrade
     * button with its hint.
     */
    public static int ribbon = R.id.premium_ribbon;
    public static int saleBadge = R.id.premium_sale_badge;
    public static int upgradeButton = R.id.premium_upgrade_button;
    public static int upgradeHint = R.id.premium_upgrade_hint;
    public static int trialBadge = R.id.premium_trial_badge;
    public static int annualSavingsBadge = R.id.premium_annual_savings_badge;
    public static int annualSavingsLabel = R.id.premium_annual_savings_label;
    /**
     * The monthly and yearly plans each have a card, plan button, label, status and title; monthly
     * adds a description, and yearly adds offer and price texts.
     */
    public static int monthlyCard = R.id.premium_monthly_card;
    public static int monthlyPlanButton = R.id.premium_monthly_plan_button;
    public static int monthlyPlanLabel = R.id.premium_monthly_plan_label;
    public static int monthlyStatus = R.id.premium_monthly_status;
    public static int monthlyTitle = R.id.premium_monthly_title;
    public static int monthlyDescription = R.id.premium_monthly_description;
    public static int yearlyCard = R.id.premium_yearly_card;
    public static int yearlyPlanButton = R.id.premium_yearly_plan_button;
    public static int yearlyPlanLabel = R.id.premium_yearly_plan_label;
    public static int yearlyStatus = R.id.premium_yearly_status;
    public static int yearlyTitle = R.id.premium_yearly_title;
    public static int annualOfferText = R.id.premium_annual_offer_text;
    public static int annualPriceText = R.id.premium_annual_price_text;
    /**
     * The lifetime plan has button, label, status and title ids but no card id.
     */
    public static int lifetimePlanButton = R.id.premium_lifetime_plan_button;
    public static int lifetimePlanLabel = R.id.premium_lifetime_plan_label;
    public static int lifetimeStatus = R.id.premium_lifetime_status;
    public static int lifetimeTitle = R.id.premium_lifetime_title;
    /**
     * Five fixed benefit slots, numbered 1 to 5.
     */
    public static int benefit1 = R.id.premium_benefit1;
    public static int benefit2 = R.id.premium_benefit2;
    public static int benefit3 = R.id.premium_benefit3;
    public static int benefit4 = R.id.premium_benefit4;
    public static int benefit5 = R.id.premium_benefit5;
    /**
     * The result dialog: title, message, Continue and Close buttons, a header with its spacer, and
     * a footer.
     */
    public static int resultTitle = R.id.premium_result_title;
    public static int resultMessage = R.id.premium_result_message;
    public static int resultContinueButton = R.id.premium_result_continue_button;
    public static int resultCloseButton = R.id.premium_result_close_button;
    public static int resultHeader = R.id.premium_result_header;
    public static int resultHeaderSpacer = R.id.premium_result_header_spacer;
    public static int resultFooter = R.id.premium_result_footer;
    /**
     * The reward dialog has the same shape as the result dialog, with a Watch button in place of
     * Continue.
     */
    public static int rewardTitle = R.id.premium_reward_title;
    public static int rewardMessage = R.id.premium_reward_message;
    public static int rewardWatchButton = R.id.premium_reward_watch_button;
    public static int rewardCloseButton = R.id.premium_reward_close_button;
    public static int rewardHeader = R.id.premium_reward_header;
    public static int rewardHeaderSpacer = R.id.premium_reward_header_spacer;
    public static int rewardFooter = R.id.premium_reward_footer;
}
