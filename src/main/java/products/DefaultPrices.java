/*
 * Holds a fixed map from store product id to a ready-formatted price label, filled once by the
 * static initializer when the class loads; the private constructor keeps the class from being
 * instantiated.
 */
package products;

import java.util.HashMap;
import java.util.Map;

/** Prices shown until the store reports its own, by product id. */
public final class DefaultPrices {
    public static final Map<String, String> prices = new HashMap<>();

    static {
        // Values are display text, not amounts: the donation labels are whole dollars with no
        // cents.
        prices.put("sub_unlimited_weekly", "$1.99");
        prices.put("sub_unlimited_yearly", "$19.99");
        prices.put("unlimited_one_time", "$29.99");
        prices.put("avatar_frames", "$1.99");
        prices.put("editor_filters", "$1.99");
        prices.put("editor_sticker_pack_1", "$0.99");
        prices.put("editor_sticker_pack_2", "$0.99");
        prices.put("editor_sticker_pack_3", "$0.99");
        prices.put("editor_sticker_pack_4", "$0.99");
        prices.put("editor_sticker_pack_5", "$0.99");
        prices.put("donate_1_dollar", "$1");
        prices.put("donate_5_dollars", "$5");
        prices.put("donate_10_dollars", "$10");
        prices.put("donate_20_dollars", "$20");
    }

    private DefaultPrices() {
    }
}
