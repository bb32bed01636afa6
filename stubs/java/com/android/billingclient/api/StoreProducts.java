/*
 * Part of the Google Play Billing stand-in (see BillingClient): the store's product table, one row
 * per product id of the app's catalogue (res/values/strings.xml, subscription_id_*), with the price
 * as the store shows it and the subscription period (ISO 8601).
 */
package com.android.billingclient.api;

import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;

public final class StoreProducts {

    private static final String[][] ROWS = {
            {"subscription_week", "3.99 $", "P1W"},
            {"subscription_1_month", "12.49 $", "P1M"},
            {"subscription_1_month_wot", "12.49 $", "P1M"},
            {"subscription_3_month", "21.99 $", "P3M"},
            {"subscription_6_month", "39.99 $", "P6M"},
            {"subscription_12_month", "59.99 $", "P1Y"},
            {"subscription_week_adaptation", "00.00 $", "P1W"},
            {"subscription_week_freq_shift", "00.00 $", "P1W"},
            {"subscription_week_lorranor", "00.00 $", "P1W"},
    };

    private StoreProducts() {
    }

    private static String[] row(String productId) {
        for (String[] row : ROWS) {
            if (row[0].equals(productId)) {
                return row;
            }
        }
        return null;
    }

    /** The store's price of productId, or null when the store doesn't sell it. */
    public static String price(String productId) {
        String[] row = row(productId);
        return row == null ? null : row[1];
    }

    /** When one period of productId bought at purchaseTime ends (ms), or 0 for an unknown product. */
    public static long expiry(String productId, long purchaseTime) {
        String[] row = row(productId);
        if (row == null) {
            return 0;
        }
        return Instant.ofEpochMilli(purchaseTime).atZone(ZoneOffset.UTC).plus(Period.parse(row[2])).toInstant().toEpochMilli();
    }
}
