/*
 * Keeps the premium string ids as non-final static ints taken from R at class load.
 */
package app.res;

import com.dorvinia.backgrounderaser.R;

/**
 * String ids of the premium screen, valued from R.
 */
public abstract class Strings {
    /**
     * Status texts for subscription, ownership and lifetime access, with month and year units and
     * a cancellation toast.
     */
    public static int subscriptionStatus = R.string.premium_subscription_status;
    public static int month = R.string.premium_month;
    public static int year = R.string.premium_year;
    public static int cancelToast = R.string.premium_cancel_toast;
    public static int ownedStatus = R.string.premium_owned_status;
    public static int lifetimeStatus = R.string.premium_lifetime_status;
    /**
     * Texts of the restore outcome: its title, found and not-found messages with a hint, and the
     * continue and close labels.
     */
    public static int restoreTitle = R.string.premium_restore_title;
    public static int restoreFound = R.string.premium_restore_found;
    public static int restoreNotFound = R.string.premium_restore_not_found;
    public static int restoreNotFoundHint = R.string.premium_restore_not_found_hint;
    public static int restoreContinue = R.string.premium_restore_continue;
    public static int close = R.string.premium_close;
    /**
     * Notices about the billing connection and about a plan that cannot be bought.
     */
    public static int billingDisconnected = R.string.premium_billing_disconnected;
    public static int planUnavailable = R.string.premium_plan_unavailable;
    public static int billingConnecting = R.string.premium_billing_connecting;
}
