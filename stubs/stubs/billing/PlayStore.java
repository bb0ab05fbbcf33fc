// Stand-in for the Play Store's side of billing, read by the stand-in BillingClient: the catalogue
// of the app's configured products with their prices, and the one purchase a test may set for the
// next purchase flow to deliver. Nothing else ever delivers a purchase.
package stubs.billing;

import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.List;

public final class PlayStore {

    /** A product as the store lists it; billingPeriod and basePlanId are null for a one-time product. */
    public static final class Product {
        public final String productId;
        public final String type;
        public final String title;
        public final String name;
        public final String description;
        public final String basePlanId;
        public final String billingPeriod;
        public final String formattedPrice;
        public final long priceAmountMicros;
        public final String priceCurrencyCode;

        Product(String productId, String type, String name, String basePlanId, String billingPeriod,
                String formattedPrice, long priceAmountMicros) {
            this.productId = productId;
            this.type = type;
            this.title = name + " (Background Eraser)";
            this.name = name;
            this.description = name + " of Background Eraser";
            this.basePlanId = basePlanId;
            this.billingPeriod = billingPeriod;
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = "USD";
        }
    }

    public static final List<Product> PRODUCTS = Arrays.asList(
            new Product("dorvinia.backgrounderaser.monthlysubs", "subs", "Premium monthly",
                    "premium-monthlysubs", "P1M", "$4.99", 4_990_000L),
            new Product("dorvinia.backgrounderaser.yearlysubs", "subs", "Premium yearly",
                    "premium-yearlysubs", "P1Y", "$29.99", 29_990_000L),
            new Product("com.dorvinia.backgrounderaser.premium", "inapp", "Premium lifetime",
                    null, null, "$49.99", 49_990_000L));

    private static Purchase purchaseToDeliver;

    private PlayStore() {
    }

    /** For a test: the next purchase flow delivers this purchase instead of ending unpaid. */
    public static synchronized void setPurchaseToDeliver(Purchase purchase) {
        purchaseToDeliver = purchase;
    }

    /** The purchase set for the next flow, once; null when none was set. */
    public static synchronized Purchase takePurchaseToDeliver() {
        Purchase purchase = purchaseToDeliver;
        purchaseToDeliver = null;
        return purchase;
    }
}
