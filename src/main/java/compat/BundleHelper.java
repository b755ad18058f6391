package compat;

import android.os.Bundle;

import java.util.HashMap;

public final class BundleHelper {
    private BundleHelper() {
    }

    /** The product prices MainActivity saved under EXTRA_PRODUCT_PRICES, or null (API 33+). */
    public static HashMap<?, ?> readProductPrices(Bundle bundle) {
        return bundle.getSerializable("EXTRA_PRODUCT_PRICES", HashMap.class);
    }
}
