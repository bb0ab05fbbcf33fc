/*
 * Checks a billing configuration and throws IllegalArgumentException at the first broken rule; if
 * nothing fails it returns without changing anything. The public validate method delegates to
 * validateRequest. That method first checks products: IDs must be non-blank and unique, and
 * entitlement IDs must be non-blank. Then, for each product, it checks that base-plan IDs are
 * non-blank and unique, and that active offer IDs are non-blank and unique.
 */
package billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class ProductValidator {

    public static final void validate(BillingConfig config) {
        validateRequest(config);
    }

    /**
     * The checks run in a fixed order, so a list holding both a blank and a duplicate product ID
     * reports the blank one. Kotlin isBlank treats empty and whitespace-only strings alike, so an
     * ID of " " fails.
     */
    private static final void validateRequest(BillingConfig config) {
        List<BillingProductConfig> products = config.getProducts();
        if (products != null && !products.isEmpty()) {
            for (BillingProductConfig productConfig : products) {
                if (StringsKt.isBlank(productConfig.getProductId())) {
                    throw new IllegalArgumentException("Product IDs must not be blank.");
                }
            }
        }
        // Uniqueness compares the distinct count with the full size: IDs [a, b, a] give 2 distinct
        // against 3 products, so this throws.
        Iterable productIterable = config.getProducts();
        Collection productIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(productIterable, 10));
        Iterator productIterator = productIterable.iterator();
        while (productIterator.hasNext()) {
            productIds.add(((BillingProductConfig) productIterator.next()).getProductId());
        }
        if (CollectionsKt.distinct((List) productIds).size() != config.getProducts().size()) {
            throw new IllegalArgumentException("Product IDs must be unique.");
        }
        // Entitlement IDs are only checked for blankness, so several products may share one
        // entitlement ID.
        List<BillingProductConfig> entitlementProducts = config.getProducts();
        if (entitlementProducts != null && !entitlementProducts.isEmpty()) {
            for (BillingProductConfig entitlementProduct : entitlementProducts) {
                if (StringsKt.isBlank(entitlementProduct.getEntitlementId())) {
                    throw new IllegalArgumentException("Entitlement IDs must not be blank.");
                }
            }
        }
        List<BillingProductConfig> productConfigs = config.getProducts();
        for (BillingProductConfig product : productConfigs) {
            List basePlans = product.getBasePlans();
            if (basePlans != null && !basePlans.isEmpty()) {
                Iterator basePlanIterator = basePlans.iterator();
                while (basePlanIterator.hasNext()) {
                    if (StringsKt.isBlank(((BasePlan) basePlanIterator.next()).getBasePlanId())) {
                        throw new IllegalArgumentException("Base-plan IDs must not be blank.");
                    }
                }
            }
            // The ID list is rebuilt for each product, so base-plan IDs only need to be distinct
            // within a product; the same ID may appear under different products.
            Iterable basePlanIterable = product.getBasePlans();
            List basePlanIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(basePlanIterable, 10));
            Iterator basePlanIdIterator = basePlanIterable.iterator();
            while (basePlanIdIterator.hasNext()) {
                basePlanIds.add(((BasePlan) basePlanIdIterator.next()).getBasePlanId());
            }
            if (CollectionsKt.distinct(basePlanIds).size() != product.getBasePlans().size()) {
                throw new IllegalArgumentException("Base-plan IDs must be unique within a product.");
            }
            // Base plans whose active offer ID is null are left out here, so any number of plans
            // may have no offer. Only non-null offer IDs go on to the blank and uniqueness checks.
            Iterable offerBasePlans = product.getBasePlans();
            List offerIds = new ArrayList();
            Iterator offerIterator = offerBasePlans.iterator();
            while (offerIterator.hasNext()) {
                String offerId = ((BasePlan) offerIterator.next()).getActiveOfferId();
                if (offerId != null) {
                    offerIds.add(offerId);
                }
            }
            if (offerIds != null && !offerIds.isEmpty()) {
                for (Object offerId : offerIds) {
                    if (StringsKt.isBlank((String) offerId)) {
                        throw new IllegalArgumentException("Offer IDs must not be blank.");
                    }
                }
            }
            // Two base plans of one product sharing offer ID x give [x, x], which is 1 distinct
            // against 2, and this throws.
            if (CollectionsKt.distinct(offerIds).size() != offerIds.size()) {
                throw new IllegalArgumentException("Offer IDs must be unique within a product.");
            }
        }
    }
}
