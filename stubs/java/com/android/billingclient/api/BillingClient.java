/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, 3.0 API), which no registry here
 * serves and which needs the Play Store. It has only the calls the app makes. It connects at once
 * and answers unpaid: no purchases, and product details, with their prices, of the ids asked for
 * that the store's table (StoreProducts) holds. Only a test's own call to grantPurchase gives it a
 * purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** Purchases this stand-in knows of; filled only by grantPurchase. */
    private static final List<Purchase> granted = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: a paid subscription to sku, bought now, not yet acknowledged. */
    public static Purchase grantPurchase(String sku) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("purchaseToken", "token-" + sku + "-" + System.nanoTime())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            synchronized (granted) {
                granted.add(purchase);
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's side, as the validation server asks it: the purchase of sku with token, or null. */
    public static Purchase heldPurchase(String sku, String token) {
        synchronized (granted) {
            for (Purchase purchase : granted) {
                if (purchase.getSku().equals(sku) && purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /** For tests only: forgets every granted purchase. */
    public static void clearPurchases() {
        synchronized (granted) {
            granted.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike Play Billing, which binds to the Play Store service and reports later, this marks the
     * client ready at once, posts OK to the main thread and never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * No purchase screen opens and activity is ignored: the listener gets OK with the first
     * granted purchase of the sku, or USER_CANCELED with null when none was granted, while the
     * call itself returns OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        Purchase bought = find(params.getSkuDetails().getSku());
        BillingResult outcome = result(bought != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
        List<Purchase> purchases = bought != null ? java.util.Collections.singletonList(bought) : null;
        handler.post(() -> listener.onPurchasesUpdated(outcome, purchases));
        return result(BillingResponseCode.OK);
    }

    /**
     * skuType is ignored here: every granted purchase comes back whatever its type, where Play
     * Billing returns only purchases of the asked type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        synchronized (granted) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(granted));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (!ready) {
            handler.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                String price = StoreProducts.price(sku);
                if (price == null) {
                    continue;
                }
                details.add(new SkuDetails(new JSONObject()
                        .put("productId", sku)
                        .put("type", params.getSkuType())
                        .put("title", sku)
                        .put("price", price)
                        .put("description", "")
                        .toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = BillingResponseCode.DEVELOPER_ERROR;
        synchronized (granted) {
            for (int i = 0; i < granted.size(); i++) {
                Purchase purchase = granted.get(i);
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    granted.set(i, purchase.acknowledged());
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult outcome = result(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(outcome));
    }

    private static Purchase find(String sku) {
        synchronized (granted) {
            for (Purchase purchase : granted) {
                if (purchase.getSku().equals(sku)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing's build throws when no listener was set or pending purchases were not
         * enabled; this build checks neither.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
