/*
 * Builds and drives a premium purchase screen: it inflates a layout, styles it in code, fills
 * three plan buttons from product selections held by a BillingManager, and starts purchases or a
 * restore check when buttons are tapped. attach() must run first: it binds views and click
 * handlers, records the bridge's current event sequence, registers a listener and calls refresh().
 * Each listener notification reruns refresh(), which re-reads products and ownership, redraws
 * buttons and labels, and acts once on any billing event newer than the recorded sequence. Restore
 * checks carry a request id, so only the latest callback, arriving while attached, opens the
 * result dialog. detach() unregisters the listener and drops pending work.
 */
package app.billing

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import app.image.ColorIds2
import app.image.StringIds

import app.res.ColorIds
import app.res.Drawables
import app.res.Layouts
import app.res.PremiumViewIds
import app.res.Strings

import billing.BillingEvent
import billing.ConnectionState
import billing.EntitlementRestoreResult
import billing.ProductKind

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Premium page: shows plan prices from the billing bridge, starts purchases
 * and checks for existing entitlements.
 */
class PaywallView(
    private val activity: Activity,
    private val bridge: BillingManager,
    private val callbacks: PaywallCallbacks,
) {
    /**
     * onPurchased receives the bridge's diagnostic report, after a completed purchase or when the user
     * continues from a found entitlement.
     */
    interface PaywallCallbacks {
        fun onTerms()
        fun onBack()
        fun onPurchased(diagnosticReport: String)
        fun onError()
    }

    /**
     * Text for the yearly card, built only by buildAnnualOffer: offer is the savings-percent line,
     * approxPrice is the yearly price spread over twelve months, and regularPrice is the full-year
     * subtitle used on the yearly plan button.
     */
    private data class AnnualPresentation(
        val offer: String,
        val approxPrice: String,
        val regularPrice: String,
    )

    /**
     * Store product identifiers passed to bridge.findSelection. refresh() also checks the two
     * subscription IDs against a billing period, and formatLifetimeLabel checks the in-app one
     * against ProductKind.INAPP.
     */
    private companion object {
        const val PRODUCT_SUBS_MONTHLY = "dorvinia.backgrounderaser.monthlysubs"
        const val PRODUCT_SUBS_ANNUAL = "dorvinia.backgrounderaser.yearlysubs"
        const val PRODUCT_INAPP_LIFETIME = "com.dorvinia.backgrounderaser.premium"
    }

    /**
     * Inflated once with no parent, so the same view tree is reused across attach calls. attach()
     * adds it to whichever container it is given.
     */
    private val rootView: View = LayoutInflater.from(activity).inflate(Layouts.paywall, null, false)
    private val boldTypeface = Typeface.createFromAsset(activity.assets, "cinzel-decorative-bold.ttf")

    /**
     * The three plan selections are written only by refresh() and read by the plan button click
     * handlers. Null means the plan failed validation, and its button is then disabled.
     */
    private var monthlySub: BackgroundEraserDisplayedSelection? = null
    private var yearlySub: BackgroundEraserDisplayedSelection? = null
    private var lifetimeSub: BackgroundEraserDisplayedSelection? = null
    /**
     * Highest billing event sequence already handled. refresh() reacts only to snapshots with a
     * larger sequence, so each event fires its callback or toast at most once.
     */
    private var lastEventSequence = 0L
    private var attached = false
    /**
     * Grows on every restore request and on detach. pendingRequestId holds the id of the one
     * request whose callback may still be acted on, or null when none is outstanding.
     */
    private var requestCounter = 0L
    private var pendingRequestId: Long? = null
    private var dialog: Dialog? = null

    /**
     * Every bridge notification reruns refresh(), whatever it reports. Registered in attach() and
     * removed in detach().
     */
    private val stateListener = BillingManager.PurchaseListener {
        refresh()
    }

    /**
     * Applies colours, sizes, fonts and default visibilities that the layout XML does not set, and
     * rebuilds the feature list. It is called from attach(), so a second attach clears and
     * recreates the feature rows rather than duplicating them.
     */
    private fun bindViews() {
        val textColor = ContextCompat.getColor(activity, ColorIds2.primaryText)
        val backgroundColor = ContextCompat.getColor(activity, ColorIds2.background)
        val buttonColor = ContextCompat.getColor(activity, ColorIds2.buttonFill)

        rootView.setBackgroundColor(backgroundColor)
        rootView.findViewById<View>(PremiumViewIds.divider)
            .setBackgroundColor(ContextCompat.getColor(activity, ColorIds2.divider))

        // The upgrade button and yearly status are filled with the button colour, so their text
        // below is set to the background colour to stay readable.
        tintBackground(PremiumViewIds.upgradeButton, buttonColor, buttonColor)
        tintBackground(PremiumViewIds.yearlyStatus, buttonColor, buttonColor)
        tintBackground(PremiumViewIds.monthlyCard, backgroundColor, buttonColor)
        tintBackground(PremiumViewIds.monthlyPlanButton, backgroundColor, buttonColor)
        tintBackground(PremiumViewIds.yearlyCard, backgroundColor, buttonColor)
        tintBackground(PremiumViewIds.termsButton, backgroundColor, Color.GRAY)

        rootView.findViewById<TextView>(PremiumViewIds.titleText).apply {
            setTextColor(backgroundColor)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            typeface = boldTypeface
        }
        rootView.findViewById<TextView>(PremiumViewIds.upgradeButton).apply {
            setTextColor(backgroundColor)
        }
        rootView.findViewById<TextView>(PremiumViewIds.yearlyStatus).apply {
            setTextColor(backgroundColor)
        }
        rootView.findViewById<TextView>(PremiumViewIds.monthlyStatus).apply {
            setTextColor(textColor)
        }
        rootView.findViewById<TextView>(PremiumViewIds.upgradeHint).apply {
            setTextColor(textColor)
        }

        // Resizes the back button to 30 dp square with a 10 dp start margin. For example, at
        // density 2.75, 30 dp becomes (82.5 + 0.5) = 83 px. The cast requires the button's parent
        // to be a RelativeLayout.
        rootView.findViewById<View>(PremiumViewIds.backButton).layoutParams =
            (rootView.findViewById<View>(PremiumViewIds.backButton).layoutParams as RelativeLayout.LayoutParams).apply {
                width = toPixels(30); height = toPixels(30); setMarginStart(toPixels(10)); leftMargin = toPixels(10)
            }

        rootView.findViewById<TextView>(PremiumViewIds.headlineText).apply {
            text = activity.getString(StringIds.headline)
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            typeface = boldTypeface
            visibility = View.VISIBLE
        }
        // Clears any previous content before adding a vertical list of two bullet rows centred in
        // the container.
        rootView.findViewById<RelativeLayout>(PremiumViewIds.featureContainer).apply {
            removeAllViews()
            val container = LinearLayout(activity)
            container.orientation = LinearLayout.VERTICAL
            container.gravity = Gravity.CENTER
            container.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
            for (feature in listOf(
                activity.getString(StringIds.feature1),
                activity.getString(StringIds.feature2),
            )) {
                container.addView(createFeatureRow(feature))
            }
            addView(container)
        }

        // Every view id listed must exist in the layout as a TextView, or findViewById returns
        // null and the typeface assignment fails.
        listOf(
            PremiumViewIds.titleText, PremiumViewIds.upgradeButton, PremiumViewIds.monthlyTitle,
            PremiumViewIds.yearlyStatus, PremiumViewIds.introText, PremiumViewIds.annualPriceText,
            PremiumViewIds.yearlyPlanLabel, PremiumViewIds.annualOfferText, PremiumViewIds.trialBadge,
            PremiumViewIds.yearlyTitle, PremiumViewIds.monthlyStatus, PremiumViewIds.lifetimeTitle,
            PremiumViewIds.monthlyPlanLabel, PremiumViewIds.monthlyDescription, PremiumViewIds.lifetimeStatus,
            PremiumViewIds.lifetimePlanLabel, PremiumViewIds.upgradeHint, PremiumViewIds.benefit1,
            PremiumViewIds.benefit2, PremiumViewIds.benefit3, PremiumViewIds.benefit4,
            PremiumViewIds.benefit5
        ).forEach { id ->
            rootView.findViewById<TextView>(id).typeface = boldTypeface
        }

        // Baseline visibilities. refresh() later overrides the two annual savings views, and
        // bindPlanLabels rewrites the status texts.
        rootView.findViewById<TextView>(PremiumViewIds.yearlyStatus).text = activity.getString(Strings.subscriptionStatus)
        rootView.findViewById<View>(PremiumViewIds.ribbon).visibility = View.VISIBLE
        rootView.findViewById<View>(PremiumViewIds.saleBadge).visibility = View.GONE
        rootView.findViewById<View>(PremiumViewIds.annualSavingsBadge).visibility = View.GONE
        rootView.findViewById<View>(PremiumViewIds.annualSavingsLabel).visibility = View.GONE
        rootView.findViewById<View>(PremiumViewIds.trialBadge).visibility = View.VISIBLE
        rootView.findViewById<TextView>(PremiumViewIds.monthlyStatus).text = activity.getString(Strings.subscriptionStatus)
        rootView.findViewById<View>(PremiumViewIds.monthlyStatus).visibility = View.VISIBLE
        rootView.findViewById<View>(PremiumViewIds.disclaimer).visibility = View.GONE
        rootView.findViewById<View>(PremiumViewIds.benefit1).visibility = View.VISIBLE
        rootView.findViewById<View>(PremiumViewIds.benefit2).visibility = View.VISIBLE
        rootView.findViewById<View>(PremiumViewIds.benefit3).visibility = View.VISIBLE
        rootView.findViewById<View>(PremiumViewIds.benefit4).visibility = View.VISIBLE
        rootView.findViewById<View>(PremiumViewIds.benefit5).visibility = View.VISIBLE
    }

    /**
     * mutate() gives this view its own copy of the drawable, so recolouring does not spread to
     * other views sharing the same background resource. The background must be a GradientDrawable,
     * or the cast throws. The stroke is 1.5 dp rounded to whole pixels.
     */
    private fun tintBackground(id: Int, fill: Int, stroke: Int) {
        (rootView.findViewById<View>(id).background.mutate() as GradientDrawable).apply {
            setColor(fill)
            setStroke(toPixelsF(1.5f), stroke)
        }
    }

    /**
     * Builds one horizontal row: a 15 dp bullet image, then a label with a 2 dp start gap, both
     * centred vertically. The row has 15 dp side margins.
     */
    private fun createFeatureRow(text: String): View {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.LEFT
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(toPixels(15), 0, toPixels(15), 0)
        lp.gravity = Gravity.LEFT
        row.layoutParams = lp

        val bullet = ImageView(activity)
        bullet.setImageResource(Drawables.bullet)
        val bulletLp = LinearLayout.LayoutParams(toPixels(15), toPixels(15))
        bulletLp.gravity = Gravity.CENTER_VERTICAL
        bullet.layoutParams = bulletLp
        row.addView(bullet)

        val label = TextView(activity)
        label.text = text
        label.setTextColor(ContextCompat.getColor(activity, ColorIds2.primaryText))
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        label.typeface = boldTypeface
        label.gravity = Gravity.LEFT
        val labelLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        labelLp.setMarginStart(toPixels(2))
        labelLp.gravity = Gravity.CENTER_VERTICAL
        label.layoutParams = labelLp
        row.addView(label)
        return row
    }

    /**
     * Recomputes the whole plan state from the bridge and redraws it. The monthly plan must be a
     * valid P1M subscription and the yearly plan a valid P1Y one. The yearly plan also needs a
     * positive saving over monthly pricing, while the lifetime plan is taken as found. It then
     * dispatches at most one new billing event.
     */
    private fun refresh() {
        val newMonthly = bridge.findSelection(PRODUCT_SUBS_MONTHLY)
            ?.takeIf { isMatchingSubscription(it, "P1M") }
        monthlySub = newMonthly

        val newYearly = bridge.findSelection(PRODUCT_SUBS_ANNUAL)
            ?.takeIf { isMatchingSubscription(it, "P1Y") }
        // Computed from the already-filtered monthly selection, so a rejected monthly plan also
        // hides the yearly offer.
        val annualPresentation = buildAnnualOffer(newYearly, newMonthly)
        // The yearly plan is only offered when it is cheaper than twelve months.
        yearlySub = newYearly.takeIf { annualPresentation != null }
        lifetimeSub = bridge.findSelection(PRODUCT_INAPP_LIFETIME)

        bindPlanButton(
            buttonId = PremiumViewIds.monthlyPlanButton,
            labelId = PremiumViewIds.monthlyPlanLabel,
            plan = monthlySub,
            text = monthlySub?.let { formatSubtitle(it, Strings.month) },
        )
        bindPlanButton(
            buttonId = PremiumViewIds.yearlyPlanButton,
            labelId = PremiumViewIds.yearlyPlanLabel,
            plan = yearlySub,
            text = annualPresentation?.regularPrice,
        )
        // Both savings views follow the annual presentation: they are shown when it exists and
        // gone when it is null.
        rootView.findViewById<View>(PremiumViewIds.annualSavingsLabel)
            .visibility = annualPresentation.visibility()
        rootView.findViewById<View>(PremiumViewIds.annualSavingsBadge)
            .visibility = annualPresentation.visibility()
        // When there is no annual offer, the offer and price texts keep whatever they last
        // displayed, but their badges are hidden above.
        annualPresentation?.let {
            rootView.findViewById<TextView>(PremiumViewIds.annualOfferText).text = it.offer
            rootView.findViewById<TextView>(PremiumViewIds.annualPriceText).text = it.approxPrice
        }
        bindPlanButton(
            buttonId = PremiumViewIds.lifetimePlanButton,
            labelId = PremiumViewIds.lifetimePlanLabel,
            plan = lifetimeSub,
            text = lifetimeSub?.let(::formatLifetimeLabel),
        )
        // Status rows show ownership computed from the bridge's premium product ids, independent
        // of whether each plan is currently purchasable.
        bindPlanLabels(EntitlementMapper.subscriptionFlags(bridge.getPremiumProductIds()))
        updateUpgradeButton()

        // A PurchaseAlreadyOwned event turns into a restore check instead of an error, so the user
        // can continue through the result dialog. Event kinds not listed are consumed without
        // effect, because the sequence is still advanced.
        bridge.getBillingEventSnapshot().let { state ->
            if (state.sequence > lastEventSequence) {
                lastEventSequence = state.sequence
                when (val event = state.event) {
                    is BillingEvent.PurchaseCompleted -> callbacks.onPurchased(bridge.getDiagnosticReport())
                    is BillingEvent.PurchaseCanceled -> showToast(Strings.cancelToast)
                    is BillingEvent.PurchaseAlreadyOwned -> startRestoreCheck()
                    is BillingEvent.PurchaseFailed -> callbacks.onError()
                    else -> {}
                }
            }
        }
    }

    /**
     * The yearly row's non-owned text uses the background colour because that row sits on a
     * button-coloured fill. An owned plan switches to the owned text in the accent colour.
     */
    private fun bindPlanLabels(flags: EraserPurchaseStatus) {
        val color = ContextCompat.getColor(activity, ColorIds2.primaryText)
        val ownedColor = ContextCompat.getColor(activity, ColorIds2.background)
        bindStatusRow(PremiumViewIds.yearlyStatus, flags.yearlyPurchased, Strings.subscriptionStatus, ownedColor)
        bindStatusRow(PremiumViewIds.monthlyStatus, flags.monthlyPurchased, Strings.subscriptionStatus, color)
        bindStatusRow(PremiumViewIds.lifetimeStatus, flags.lifetimePurchased, Strings.lifetimeStatus, color)
    }

    private fun bindStatusRow(viewId: Int, owned: Boolean, text: Int, color: Int) {
        rootView.findViewById<TextView>(viewId).apply {
            this.text = activity.getString(if (owned) Strings.ownedStatus else text)
            setTextColor(if (owned) ContextCompat.getColor(activity, ColorIds.accent) else color)
        }
    }

    /**
     * Enables the button only when the plan exists, the label text is non-blank and price and
     * currency are present. Otherwise the button is dimmed to 55% opacity and its label shows the
     * billing connection status instead of a price.
     */
    private fun bindPlanButton(buttonId: Int, labelId: Int, plan: BackgroundEraserDisplayedSelection?, text: String?) {
        val button = rootView.findViewById<View>(buttonId)
        val enabled = plan != null &&
            !text.isNullOrBlank() &&
            plan.priceAmountMicros != null &&
            plan.priceCurrencyCode != null
        button.isEnabled = enabled
        button.alpha = if (enabled) 1f else 0.55f
        rootView.findViewById<TextView>(labelId).text = if (!enabled) billingStatusText() else text
    }

    /**
     * Returns null when the price or the currency is missing or blank, which disables the plan
     * button. The price uses one decimal, so 4_990_000 micros becomes "5.0". The suffix is
     * upper-cased with Locale.US so the result does not depend on the device locale.
     */
    private fun formatSubtitle(plan: BackgroundEraserDisplayedSelection, suffix: Int): String? {
        val micros = plan.priceAmountMicros ?: return null
        val currency = plan.priceCurrencyCode?.takeIf { it.isNotBlank() } ?: return null
        return activity.getString(
            StringIds.subtitleFormat,
            currency,
            formatPrice(micros, 1),
            activity.getString(suffix).uppercase(Locale.US),
        )
    }

    /**
     * Returns null, and so hides the yearly plan, when either price is missing, the currencies
     * differ, either price is not positive, the rounded saving is zero or less, or the yearly
     * subtitle cannot be formatted.
     */
    private fun buildAnnualOffer(
        annual: BackgroundEraserDisplayedSelection?,
        monthly: BackgroundEraserDisplayedSelection?,
    ): AnnualPresentation? {
        val annualMicros = annual?.priceAmountMicros ?: return null
        val monthlyMicros = monthly?.priceAmountMicros ?: return null
        val currency = annual.priceCurrencyCode?.takeIf { it.isNotBlank() } ?: return null
        if (currency != monthly.priceCurrencyCode || annualMicros <= 0L || monthlyMicros <= 0L) {
            return null
        }

        // Worked example: monthly 4_990_000 and annual 29_990_000 micros give a twelve-month cost
        // of 59_880_000. The saving is (59_880_000 - 29_990_000) * 100 / 59_880_000 = 49.9, which
        // rounds half-up to 50%.
        val yearlyAtMonthlyRate = BigDecimal.valueOf(monthlyMicros).multiply(BigDecimal(12))
        val savingsPercent = yearlyAtMonthlyRate
            .subtract(BigDecimal.valueOf(annualMicros))
            .multiply(BigDecimal(100))
            .divide(yearlyAtMonthlyRate, 0, RoundingMode.HALF_UP)
            .intValueExact()
        if (savingsPercent <= 0) {
            return null
        }

        // approxPrice divides the annual price by 12 at two decimals, so 29_990_000 micros shows
        // as 2.50 per month.
        return AnnualPresentation(
            offer = activity.getString(StringIds.savingsFormat, savingsPercent),
            approxPrice = activity.getString(
                StringIds.annualFormat,
                currency,
                formatPrice(annualMicros, 2, 12),
                activity.getString(Strings.month).uppercase(Locale.US),
            ),
            regularPrice = formatSubtitle(annual, Strings.year) ?: return null,
        )
    }

    private fun AnnualPresentation?.visibility(): Int =
        if (this == null) View.GONE else View.VISIBLE

    /**
     * Null for anything but an in-app product, or when the price or currency is missing. Null
     * disables the lifetime button, and the lifetime click handler checks the same condition again
     * before purchasing. The price uses two decimals, so 49_990_000 micros becomes "49.99".
     */
    private fun formatLifetimeLabel(plan: BackgroundEraserDisplayedSelection): String? {
        if (plan.type != ProductKind.INAPP) {
            return null
        }
        val micros = plan.priceAmountMicros ?: return null
        val currency = plan.priceCurrencyCode?.takeIf { it.isNotBlank() } ?: return null
        return activity.getString(
            StringIds.lifetimeFormat,
            currency,
            formatPrice(micros, 2),
        )
    }

    /**
     * Only a base-plan subscription with no offer id passes. It also needs a non-blank formatted
     * price, a positive micros amount, a non-blank currency and exactly the expected ISO 8601
     * billing period, such as "P1M" or "P1Y".
     */
    private fun isMatchingSubscription(plan: BackgroundEraserDisplayedSelection, expectedPeriod: String) =
        plan.type == ProductKind.SUBS &&
            plan.basePlanId?.isNotBlank() == true &&
            plan.offerId == null &&
            !plan.formattedPrice.isNullOrBlank() &&
            plan.priceAmountMicros?.let { it > 0L } == true &&
            plan.priceCurrencyCode?.isNotBlank() == true &&
            plan.billingPeriod == expectedPeriod

    /**
     * Micros are converted to whole units exactly (divide by 10^6), then divided by the divisor
     * and rounded half-up to the given number of decimals. Formatting uses US symbols, so the
     * decimal separator is always a dot. Any decimals value other than 2 uses the one-decimal
     * pattern.
     */
    private fun formatPrice(amountMicros: Long, decimals: Int, divisor: Int = 1): String {
        val value = BigDecimal.valueOf(amountMicros)
            .divide(BigDecimal.valueOf(1_000_000L))
            .divide(BigDecimal.valueOf(divisor.toLong()), decimals, RoundingMode.HALF_UP)
        val pattern = if (decimals == 2) "0.00" else "0.0"
        return DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).format(value)
    }

    /**
     * Returns without doing anything when not attached, when a request is already in flight, or
     * while a result dialog is on screen. This keeps at most one check and one dialog active at a
     * time. The upgrade button is disabled until the callback clears the pending id.
     */
    private fun startRestoreCheck() {
        if (!attached || pendingRequestId != null || dialog?.isShowing == true) return

        val requestId = requestCounter + 1L
        requestCounter = requestId
        pendingRequestId = requestId
        updateUpgradeButton()

        bridge.runRestoreCheck { restore ->
            // Results of requests made before a detach or a newer request are ignored.
            if (!attached || pendingRequestId != requestId) return@runRestoreCheck
            pendingRequestId = null
            updateUpgradeButton()
            showResultDialog(restore)
        }
    }

    private fun purchase(plan: BackgroundEraserDisplayedSelection) {
        // A completed purchase reaches onPurchased through BillingEvent.PurchaseCompleted.
        bridge.launchPurchase(activity, plan) {}
    }

    /**
     * Any earlier dialog is dismissed first. An entitlement counts as found only on a Success
     * result that either reports active entitlements or coincides with bridge.isPremium(). Any
     * other result shows the not-found message plus its hint.
     */
    private fun showResultDialog(restore: EntitlementRestoreResult) {
        dialog?.dismiss()
        val hasActiveEntitlement = restore is EntitlementRestoreResult.Success &&
            (restore.hasActiveEntitlements || bridge.isPremium())

        val dialogView = LayoutInflater.from(activity).inflate(Layouts.resultDialog, null, false)
        val title = dialogView.findViewById<TextView>(PremiumViewIds.resultTitle)
        val message = dialogView.findViewById<TextView>(PremiumViewIds.resultMessage)
        val continueButton = dialogView.findViewById<TextView>(PremiumViewIds.resultContinueButton)
        val closeButton = dialogView.findViewById<TextView>(PremiumViewIds.resultCloseButton)
        title.setText(Strings.restoreTitle)
        title.setTextColor(ContextCompat.getColor(activity, ColorIds2.primaryText))
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        title.typeface = boldTypeface

        val messageText = when {
            hasActiveEntitlement -> activity.getString(Strings.restoreFound)
            else -> activity.getString(Strings.restoreNotFound).trim() + " " + activity.getString(Strings.restoreNotFoundHint)
        }
        message.text = messageText
        message.setTextColor(ContextCompat.getColor(activity, ColorIds2.primaryText))
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        message.typeface = boldTypeface
        continueButton.setText(Strings.restoreContinue)
        closeButton.setText(Strings.close)

        // The continue button appears only when an entitlement was found. Close is always shown.
        continueButton.visibility = if (hasActiveEntitlement) View.VISIBLE else View.GONE
        (listOf(continueButton) + listOf(closeButton)).forEach { button ->
            button.setTextColor(ContextCompat.getColor(activity, ColorIds2.primaryText))
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            button.typeface = boldTypeface
            button.setBackgroundResource(Drawables.buttonBackground)
            button.layoutParams = (button.layoutParams as ViewGroup.MarginLayoutParams).apply {
                height = toPixels(35)
                setMargins(toPixels(5), toPixels(5), toPixels(5), toPixels(5))
            }
        }
        dialogView.findViewById<View>(PremiumViewIds.resultHeader)
            .setBackgroundColor(ContextCompat.getColor(activity, ColorIds2.background))
        dialogView.findViewById<View>(PremiumViewIds.resultHeaderSpacer).setBackgroundColor(Color.TRANSPARENT)
        dialogView.findViewById<View>(PremiumViewIds.resultFooter)
            .setBackgroundColor(ContextCompat.getColor(activity, ColorIds2.buttonFill))

        // Not cancelable by back or outside touch, so the dialog closes only through its two
        // buttons. Each of them clears the dialog field only if it still points to this instance.
        val next = Dialog(activity)
        next.requestWindowFeature(Window.FEATURE_NO_TITLE)
        next.setCancelable(false)
        next.setCanceledOnTouchOutside(false)
        next.setContentView(dialogView)
        closeButton.setOnClickListener {
            next.dismiss()
            if (dialog === next) {
                dialog = null
            }
        }
        continueButton.setOnClickListener {
            next.dismiss()
            if (dialog === next) {
                dialog = null
            }
            callbacks.onPurchased(bridge.getDiagnosticReport())
        }
        // Stored before show() so startRestoreCheck sees it through isShowing. Size and
        // transparent background are applied to the window after show(). The width is 90% of the
        // screen, for example 972 px on a 1080 px wide display.
        dialog = next
        next.show()
        next.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((activity.resources.displayMetrics.widthPixels * 0.9f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The upgrade button starts a restore check. It is dimmed and disabled for as long as a
     * restore request is pending.
     */
    private fun updateUpgradeButton() {
        val button = rootView.findViewById<View>(PremiumViewIds.upgradeButton)
        button.isEnabled = pendingRequestId == null
        button.alpha = if (button.isEnabled) 1f else 0.55f
    }

    private fun showToast(messageId: Int) {
        Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show()
    }

    /**
     * Failed and Ready both show the plan-unavailable text, Disconnected has its own message, and
     * every other state shows the connecting text.
     */
    private fun billingStatusText(): String = when (bridge.getBillingState()) {
        ConnectionState.Disconnected -> activity.getString(Strings.billingDisconnected)
        ConnectionState.Failed -> activity.getString(Strings.planUnavailable)
        ConnectionState.Ready -> activity.getString(Strings.planUnavailable)
        else -> activity.getString(Strings.billingConnecting)
    }

    /**
     * The order matters here. The event sequence is recorded before the listener is added, so
     * events from before attach are never replayed. restorePurchases() is then requested and
     * refresh() paints the current state straight away instead of waiting for a notification.
     * ViewGroup.LayoutParams(-1, -1) is MATCH_PARENT in both directions.
     */
    fun attach(container: ViewGroup) {
        attached = true
        container.removeAllViews()
        container.addView(rootView, ViewGroup.LayoutParams(-1, -1))

        bindViews()

        rootView.findViewById<View>(PremiumViewIds.backButton).setOnClickListener {
            callbacks.onBack()
        }
        rootView.findViewById<View>(PremiumViewIds.termsButton).setOnClickListener {
            callbacks.onTerms()
        }
        rootView.findViewById<View>(PremiumViewIds.upgradeButton).setOnClickListener {
            startRestoreCheck()
        }
        // Click handlers read the plan fields at tap time, so a plan that refresh() has since
        // nulled out does nothing when tapped.
        rootView.findViewById<View>(PremiumViewIds.yearlyPlanButton).setOnClickListener {
            yearlySub?.let(::purchase)
        }
        rootView.findViewById<View>(PremiumViewIds.monthlyPlanButton).setOnClickListener {
            monthlySub?.let(::purchase)
        }
        rootView.findViewById<View>(PremiumViewIds.lifetimePlanButton).setOnClickListener {
            lifetimeSub?.takeIf { formatLifetimeLabel(it) != null }?.let(::purchase)
        }

        lastEventSequence = bridge.getBillingEventSnapshot().sequence
        bridge.addListener(stateListener)
        bridge.restorePurchases()
        refresh()
    }

    /**
     * After detach, startRestoreCheck refuses to start and refresh() is no longer triggered by the
     * bridge. The view stays inflated and can be attached again.
     */
    fun detach() {
        attached = false
        pendingRequestId = null
        // Bumping the counter while clearing pendingRequestId makes any runRestoreCheck callback
        // still in flight fail its id check and be dropped.
        requestCounter += 1L
        dialog?.dismiss()
        dialog = null
        bridge.removeListener(stateListener)
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding to nearest. For example, 1.5
     * at density 2.0 gives (3.0 + 0.5) → 3.
     */
    private fun toPixelsF(value: Float): Int =
        (value * activity.resources.displayMetrics.density + 0.5f).toInt()

    private fun toPixels(value: Int): Int =
        (value * activity.resources.displayMetrics.density + 0.5f).toInt()
}
