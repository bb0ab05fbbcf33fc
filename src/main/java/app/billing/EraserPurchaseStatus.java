/*
 * Holds three independent purchase flags, monthly, yearly and lifetime, as an immutable value that
 * is set once in the constructor and read through getters. Equality, hashing and the string form
 * all use the same three fields, so two instances with matching flags behave as the same key in
 * hash maps and sets.
 */
package app.billing;

public final class EraserPurchaseStatus {

    private final boolean monthlyPurchased;
    private final boolean yearlyPurchased;
    private final boolean lifetimePurchased;

    public EraserPurchaseStatus(boolean monthlyPurchased, boolean yearlyPurchased, boolean lifetimePurchased) {
        this.monthlyPurchased = monthlyPurchased;
        this.yearlyPurchased = yearlyPurchased;
        this.lifetimePurchased = lifetimePurchased;
    }

    public final boolean getLifetimePurchased() {
        return lifetimePurchased;
    }

    public final boolean getMonthlyPurchased() {
        return monthlyPurchased;
    }

    public final boolean getYearlyPurchased() {
        return yearlyPurchased;
    }

    /**
     * Compares monthly, then yearly, then lifetime, and returns false at the first mismatch; the
     * instanceof test also returns false for null.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EraserPurchaseStatus)) {
            return false;
        }
        EraserPurchaseStatus eraserPurchaseStatus = (EraserPurchaseStatus) other;
        if (monthlyPurchased != eraserPurchaseStatus.monthlyPurchased) {
            return false;
        }
        if (yearlyPurchased != eraserPurchaseStatus.yearlyPurchased) {
            return false;
        }
        return lifetimePurchased == eraserPurchaseStatus.lifetimePurchased;
    }

    /**
     * Folds the flags using multiplier 31, with Boolean.hashCode giving 1231 for true and 1237 for
     * false; all true gives (1231*31+1231)*31+1231 = 1,222,383.
     */
    @Override
    public int hashCode() {
        return (((Boolean.hashCode(monthlyPurchased) * 31) + Boolean.hashCode(yearlyPurchased)) * 31)
                + Boolean.hashCode(lifetimePurchased);
    }

    @Override
    public String toString() {
        return "BackgroundEraserPurchaseStatus(monthlyPurchased=" + monthlyPurchased + ", yearlyPurchased="
                + yearlyPurchased + ", lifetimePurchased=" + lifetimePurchased + ')';
    }
}
