/*
 * Keeps the three layout ids in non-final static ints assigned from R when the class first loads.
 */
package app.res;

import com.dorvinia.backgrounderaser.R;

/**
 * Layout ids of the premium screen and its dialogs, valued from R.
 */
public abstract class Layouts {
    public static int paywall = R.layout.premium_paywall;
    public static int resultDialog = R.layout.premium_result_dialog;
    public static int rewardDialog = R.layout.premium_reward_dialog;
}
